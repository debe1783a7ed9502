/*
 * Shows one hero's detail screen: avatar, stat bars, talent, skill icons and six equipment slots,
 * plus controls for the owning user to rename, train, spend stat points and equip bag items.
 * onCreate reads the hero from the intent and posts message codes that are the cases of dispactch.
 * Outside "choose" mode these run GETGOOD, then GETGOODS when the goods catalogue is missing, then
 * GETWEAPONS, GETWEAPONSOK and, for the owner's active hero, GETUSERGOODS, and end in UPDATEUI,
 * which calls bindUI. The click handlers keep three shared pieces of state in step: hero (stat
 * edits are made on it in place), weapons (worn items, one per slot 1 to 6) and gs (the bag, where
 * slot 0 means unworn). Point edits go to the server only when show() closes the screen.
 */
package com.renlalia.v2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Goods;
import com.renlalia.client.Hero;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.TaskItem;
import com.renlalia.client.User;
import com.renlalia.client.UserGoods;
import com.renlalia.client.Weapon;
import com.renlalia.uc.R;
import com.renlalia.utils.CacheMgr;
import com.renlalia.widget.ActionItem;
import com.renlalia.widget.CustomDialog;
import com.renlalia.widget.HeroTalentView;
import com.renlalia.widget.MyGridView;
import com.renlalia.widget.QuickActionBar;
import com.renlalia.widget.QuickActionGridView;
import com.renlalia.widget.WidgetUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 英雄详细界面
 */
public class HeroMeActivity extends CustomizeActivity implements View.OnClickListener {
	/**
	 * The signed-in user from getCurrentUser(). It supplies the goods catalogue, tribe, task map
	 * and hero list, and its user id decides which owner-only controls bindUI wires.
	 */
	private User mUserEntity;
	// 英雄
	private Hero hero;

	/**
	 * Chooses the avatar background and the slot and body art in setHeroBox.
	 */
	int tribeId;

	// pp部
	TextView txt_att_value;
	TextView txt_attBonus_value;
	TextView txt_defBonus_value;
	TextView txt_resBonus_value;
	TextView txt_att_point;
	TextView txt_defBonus_point;
	TextView txt_attBonus_point;
	TextView txt_resBonus_point;

	EditText et;
	ProgressBar attPress;
	ProgressBar attBonusPress;
	ProgressBar defBonusPress;
	ProgressBar resPress;

	Button attPlusBtn;
	Button attBonusPlusBtn;
	Button defBonusPlusBtn;
	Button resBonusPlusBtn;

	Button attPlusBtn_p;//攻击点数减
	Button attBonusPlusBtn_p;//攻击加成点数减
	Button defBonusPlusBtn_p;//防御加成点数减
	Button resBonusPlusBtn_p;//采集加成点数减
	
	/**
	 * Stat values captured once in onCreate, before any edit. They are the floors for the minus
	 * buttons, so a visit can only take back points it added itself.
	 */
	int attBefore ;
	int attBonusBefore;
	int defBefore;
	int resBefore ;
	/**
	 * The "type" intent extra. The value "choose" skips the fetch chain and shows the recruit
	 * button that returns the hero id.
	 */
	String type;
	/**
	 * Set by any stat change in onClick. show() reads it to decide between asking to save and
	 * closing at once.
	 */
	private boolean changed=false;

	// 可用点数
	TextView availablePoint;
	LinearLayout toolBox1;
	LinearLayout toolBox2;
	LinearLayout toolBox3;
	LinearLayout toolBox4;
	LinearLayout toolBox5;
	LinearLayout toolBox6;
	TextView body;

	/**
	 * Codes for handler messages and for server replies. Orderbroadcast.sendCommand calls pass
	 * GETGOODS, GETUSERGOODS, GETWEAPONSOK, MODIFY_HERO_NAME_OK, HERO_T and HERO_T_S as reply
	 * codes, and dispactch switches on all of them.
	 */
	private final int UPDATEUI = 12;
	private final int GETHERO = 1;
	private final int MODIFY_HERO_NAME = 5;
	private final int MODIFY_HERO_NAME_OK = 6;
	private final int GETGOODS = 7;
	private final int GETUSERGOODS = 8;
	private final int GETGOOD = 9;
	private final int GETWEAPONS = 10;
	private final int GETWEAPONSOK = 11;
	/**
	 * Parsed from the "heroweapons" reply and null until it arrives. Each entry's slot (1 to 6)
	 * picks tools[slot - 1], and the equip, remove and result handlers add or remove entries here.
	 */
	private List<Weapon> weapons;
	/**
	 * The user's bag, taken from the "_user_goods" cache or the "usergoodslist" reply. An entry
	 * with slot 0 is unworn; equipping sets its slot and removing resets it to 0.
	 */
	ArrayList<UserGoods> gs;
	private final int HERO_T = 14;
	private final int HERO_T_S = 13;

	
	/**
	 * Popups built anew on each slot click. The click handlers keep these references so they can
	 * dismiss the popup that opened them.
	 */
	QuickActionGridView goodsPicker;
	QuickActionBar qaBar;
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hero_layout2);
		mUserEntity = getCurrentUser();
		// The "hero" extra must be a serialized Hero; every later step reads this object and edits
		// it in place.
		hero = (Hero) this.getIntent().getExtras().getSerializable("hero");
		attBefore=hero.getAttack();
		 attBonusBefore=hero.getAttBonus();
		 defBefore= hero.getDefBonus();
		 resBefore =hero.getResearch();
		 type=getIntent().getStringExtra("type");
			tribeId = getIntent().getIntExtra("tribe",-1);//接收英雄的军队Id
			// An intent without "tribe" falls back to the signed-in user's tribe, so the art
			// always has a tribe id.
			if(tribeId==-1)tribeId = mUserEntity.getTrideID();
		// pp部
		txt_att_value = (TextView) findViewById(R.id.hero_txt_att_value);
		txt_attBonus_value = (TextView) findViewById(R.id.hero_txt_attBonus_value);
		txt_defBonus_value = (TextView) findViewById(R.id.hero_txt_defBonus_value);
		txt_resBonus_value = (TextView) findViewById(R.id.hero_txt_resBonus_value);

		txt_att_point = (TextView) findViewById(R.id.hero_txt_att_point);
		txt_defBonus_point = (TextView) findViewById(R.id.hero_txt_defBonus_point);
		txt_attBonus_point = (TextView) findViewById(R.id.hero_txt_attBonus_point);
		txt_resBonus_point = (TextView) findViewById(R.id.hero_txt_resBonus_point);
	
		body= (TextView) findViewById(R.id.hero_tools_body);
		
		toolBox1 = (LinearLayout) findViewById(R.id.hero_tools_box_1);
		toolBox2 = (LinearLayout) findViewById(R.id.hero_tools_box_2);
		toolBox3 = (LinearLayout) findViewById(R.id.hero_tools_box_3);
		toolBox4 = (LinearLayout) findViewById(R.id.hero_tools_box_4);
		toolBox5 = (LinearLayout) findViewById(R.id.hero_tools_box_5);
		toolBox6 = (LinearLayout) findViewById(R.id.hero_tools_box_6);

		tools[0] = (ImageView) findViewById(R.id.hero_tools_1);
		tools[1] = (ImageView) findViewById(R.id.hero_tools_2);
		tools[2] = (ImageView) findViewById(R.id.hero_tools_3);
		tools[3] = (ImageView) findViewById(R.id.hero_tools_4);
		tools[4] = (ImageView) findViewById(R.id.hero_tools_5);
		tools[5] = (ImageView) findViewById(R.id.hero_tools_6);
		
		
		ImageView heroAvatar = (ImageView) findViewById(R.id.heros_active_icon);
		 heroAvatar.setImageDrawable(getGameResource().getHeroAvatar(hero.getM())); 
		 heroAvatar.setBackgroundDrawable(getGameResource().getHeroBgDrawable(tribeId));
		 // This runs after the body and box views are found above, because setHeroBox sets their
		 // backgrounds.
		 setHeroBox(tribeId);
		 ImageView  descView= (ImageView)findViewById(R.id.barracks_book);
		 descView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDesOfHeroSkill();
				}
			});
		
		MyGridView skillView = (MyGridView)findViewById(R.id.hero_skill_list);
		 // A transparent selector, so a selected cell shows no highlight.
		 skillView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		 skillView.setAdapter(new SkillAdapter(hero.getSkill()));
		 // This first UPDATEUI binds the screen at once. weapons and gs are still null then, so
		 // slots show empty and the bag-based actions return early until a later bind.
		 handler.sendEmptyMessage(UPDATEUI);
		 // In "choose" mode only a second bind follows. Otherwise GETGOOD starts the chain that
		 // loads goods, weapons and the bag before binding again.
		 if(type!=null&&type.equals("choose")){
			  handler.sendEmptyMessage(UPDATEUI);
		 }else{
			 handler.sendEmptyMessage(GETGOOD);  
		 }
	}

	/**
	 * Tribe 3 gets box2 backgrounds and tribe 2 gets box3. Any other id, including the -1 that
	 * onCreate never keeps, gets the tribe 1 body and box1.
	 */
	private void setHeroBox(int tribeId) {
		if(tribeId==3){
			 body.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.hero_t3_body, 0,0);	
			 
			 toolBox1.setBackgroundResource(R.drawable.hero_bg_box2);
			 toolBox2.setBackgroundResource(R.drawable.hero_bg_box2);
			 toolBox3.setBackgroundResource(R.drawable.hero_bg_box2);
			 toolBox4.setBackgroundResource(R.drawable.hero_bg_box2);
			 toolBox5.setBackgroundResource(R.drawable.hero_bg_box2);
			 toolBox6.setBackgroundResource(R.drawable.hero_bg_box2);
		}else if(tribeId==2){
			body.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.hero_t2_body, 0,0);	
			toolBox1.setBackgroundResource(R.drawable.hero_bg_box3);
			 toolBox2.setBackgroundResource(R.drawable.hero_bg_box3);
			 toolBox3.setBackgroundResource(R.drawable.hero_bg_box3);
			 toolBox4.setBackgroundResource(R.drawable.hero_bg_box3);
			 toolBox5.setBackgroundResource(R.drawable.hero_bg_box3);
			 toolBox6.setBackgroundResource(R.drawable.hero_bg_box3);
		}else{
			body.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.hero_t1_body, 0,0);	
			toolBox1.setBackgroundResource(R.drawable.hero_bg_box1);
			 toolBox2.setBackgroundResource(R.drawable.hero_bg_box1);
			 toolBox3.setBackgroundResource(R.drawable.hero_bg_box1);
			 toolBox4.setBackgroundResource(R.drawable.hero_bg_box1);
			 toolBox5.setBackgroundResource(R.drawable.hero_bg_box1);
			 toolBox6.setBackgroundResource(R.drawable.hero_bg_box1);
		}
		
	}


	/**
	 * Lists bag items that fit slot pos. Each must be known to the user's goods, made for that
	 * slot, unequipped (slot 0), of the user's own tribe and within the hero's real level. Does
	 * nothing when the bag is null or empty. If nothing matches, goodsPicker.show() is still called with an
	 * empty list.
	 */
	private void openQB(int pos,View v, int flag) {
		if(gs==null||gs.size()==0){
			return ;
		}
		
		// One listener is shared by every item. Each item's tag, an Object[] {bag entry, flag,
		// slot, goods}, tells it which item was picked.
		UserGoodsOnClick gClick = new UserGoodsOnClick();
		
		// The grid is anchored to v: the slot box that was clicked, or the slot's image when
		// replacing.
		goodsPicker = new QuickActionGridView(v,1);
		List<ActionItem> list = new ArrayList<ActionItem>();
		
		for (UserGoods g : gs) {
			Goods goods = mUserEntity.getGood(g.getGoodsId());
			if (goods != null 
					&& goods.getSlot() == pos
					&& g.getSlot() == 0 
					&& goods.getRaces() == mUserEntity.getTrideID() 
					&& hero.getRealLevel() >= goods.getReqLevel() 
				) {
				Drawable icon;
				// An item with a gem shows a composite icon. The gem's icon comes from
				// Goods.getGoodsIdByLevel(gem), is scaled to 25x25 and is drawn over the item
				// bitmap by WidgetUtils.createBitmap.
				if(g.getGem()>0){
					Bitmap itemBitmap = WidgetUtils.drawableToBitmap(getGameResource().getGoodsDrawable(goods.getID()));
					Bitmap gemBitmap = WidgetUtils.drawableToBitmap(getGameResource().getGoodsDrawable(Goods.getGoodsIdByLevel(g.getGem())));
					gemBitmap = WidgetUtils.zoomBitmap(gemBitmap,25,25);
					icon = new BitmapDrawable(WidgetUtils.createBitmap(itemBitmap,gemBitmap));
				}else{
					icon = goods.getGoodsDrawable();
				}
				// The tag order here is the one UserGoodsOnClick reads: index 0 is the bag entry,
				// 1 the flag sent to the server and 2 the slot.
				list.add(
						new ActionItem(new Object[]{g,flag,pos,goods}, goods.getName(),icon,gClick));
			}
		}

		goodsPicker.addActionItem(list);

		goodsPicker.show();

	}

	/**
	 * Shows a fixed help layout with one button that dismisses the dialog.
	 */
	private void showDesOfHeroSkill() {
		View view = LayoutInflater.from(this).inflate(R.layout.hero_skill_desc_layout, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(getString(R.string.new_12));
		builder.setView(view);
		AlertDialog dialog = builder.create();
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.tabhost_close),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * Equips the picked bag item on the hero in the chosen slot, then updates the server, the bag,
	 * the slot icon and weapons in that order.
	 */
	public class UserGoodsOnClick implements
	android.view.View.OnClickListener {

@Override
public void onClick(View v) {
Object[] obj = (Object[]) v.getTag();
if (obj != null) {
	UserGoods ug = (UserGoods) obj[0];
	// The slot travels as a boxed Object in the tag, so it is read back through toString() and
	// parsed. For slot 3 the icon goes to tools[2].
	int pos = Integer.parseInt(obj[2].toString());
	// First tells PropertyActivity, by command 6, the bag entry id and its new slot, then sends
	// "heroinventory" with the hero id and the flag from openQB.
	Orderbroadcast.forwardCommandPush(
			"com.renlalia.v2.drag.PropertyActivity", 6,
			new String[] { ug.getId().toString(), String.valueOf(pos) });
	Orderbroadcast.sendCommand("heroinventory", ug.getId(), 2,
			hero.getID(), obj[1], pos);

	// 修改背包
	for (int i = 0; i < gs.size(); i++) {
		if (gs.get(i).getId().intValue() == ug.getId().intValue()) {
			gs.get(i).setSlot(pos);
		}
	}
	if(ug.getGem()>0){
		Bitmap itemBitmap = WidgetUtils.drawableToBitmap(getGameResource().getGoodsDrawable(ug.getGoodsId()));
		Bitmap gemBitmap = WidgetUtils.drawableToBitmap(getGameResource().getGoodsDrawable(Goods.getGoodsIdByLevel(ug.getGem())));
		gemBitmap = WidgetUtils.zoomBitmap(gemBitmap,25,25);
		
		tools[pos - 1].setImageBitmap(WidgetUtils.createBitmap(itemBitmap,gemBitmap));
	}else{
		// A plain icon comes from the catalogue entry; openQB only lists items whose catalogue
		// entry exists.
		tools[pos - 1].setImageDrawable(mUserEntity.getGood(
			ug.getGoodsId()).getGoodsDrawable());
	}
	// A local Weapon record is added so a later tap on this slot finds it through checkWeapon and
	// opens the remove and replace bar instead of the picker.
	Weapon w = new Weapon();
	w.setGid(ug.getGoodsId());
	w.setHid(hero.getID());
	w.setSlot(pos);
	w.setUgid(ug.getId());
	weapons.add(w);
	// Equipping finishes task 17 if the user has it. The server gets status 3 and the local task
	// is set to 3 and removed from the map, so a second equip sends nothing.
	Map<Integer,TaskItem> map= getCurrentUser().getTaskMap();
	if(map!=null){
		TaskItem task = map.get(17);
		if(task!=null){
			Orderbroadcast.sendCommand("updatetaskstatus",task.getTaskID(),3);
			task.setTaskStatus(3);
			map.remove(17);
		}
	}
	
}
 // This sits outside the null-tag check, so the picker closes even when the tapped view carries no
 // tag.
 goodsPicker.dismissActionBar();
}
	}
	/**
	 * Handles the three actions built in ToolsOnClick: tag type 0 removes the worn item, 1 removes
	 * it and opens the picker for the same slot, and 2 opens GoodsActivity for it.
	 */
	public class WeaponOnClick implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The bar is closed first; the actions below work only from the tag and the slot
			// index.
			qaBar.dismissQuickActionBar();
			Object[] obj = (Object[]) v.getTag();
			if (obj != null) {
				Weapon w = (Weapon) obj[0];
				int type = Integer.parseInt(obj[1].toString());
				// Removal uses the same "heroinventory" command as equipping but with flag 2 and
				// the weapon's hero id. PropertyActivity is told slot "0", and the slot icon and
				// weapons entry are cleared.
				if (type == 0 || type == 1) {
					Orderbroadcast.forwardCommandPush(
							"com.renlalia.v2.drag.PropertyActivity",
							6,
							new String[] { w.getUgid().toString(), "0" });
					Orderbroadcast.sendCommand("heroinventory", w.getUgid(), 2,
							w.getHid(), 2, w.getSlot());
					tools[w.getSlot() - 1].setImageDrawable(null);
					weapons.remove(w);
				}

				// The bag entry is still marked worn when openQB builds its list, because the
				// reset to slot 0 comes after this call, so the removed item is not among the
				// replacement choices.
				if (type == 1) {
					// The bar and v with it are gone by now: the picker shows by the slot.
					openQB(w.getSlot(),tools[w.getSlot() - 1], 1);
				}
				
				if (type == 2) {
					UserGoods tag = null;
					// The loop has no break, so with duplicate ids the last match is sent; if none
					// matches, tag stays null.
					for (int i = 0; i < gs.size(); i++) {
						if (gs.get(i).getId().intValue() == w.getUgid().intValue()) {
							tag = gs.get(i);
						}
					}
					// Request code 100 brings the result back to onActivityResult. That method
					// clears the slot named in the result, but only when the result is RESULT_OK.
					Intent intent = new Intent(HeroMeActivity.this,GoodsActivity.class);
					intent.putExtra("__action", 3);
					intent.putExtra("heroid", hero.getID());
					intent.putExtra("hero_slot", w.getSlot());
					intent.putExtra("user_goods", tag);
					HeroMeActivity.this.startActivityForResult(intent,100);
					
				}

				// 修改背包: the info action leaves the item worn
				for (int i = 0; i < gs.size(); i++) {
					if (type != 2 && gs.get(i).getId().intValue() == w.getUgid().intValue()) {
						gs.get(i).setSlot(0);
					}
				}
			}

		}
	}

	/**
	 * Maps a tapped slot box to its slot number. A slot with a worn item opens a three-action bar;
	 * an empty slot opens the item picker.
	 */
	public class ToolsOnClick implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			// With no bag loaded, taps do nothing, even on slots that show a worn item.
			if(gs==null||gs.size()==0){
				return;
			}
			
			// The start value 2 only matters for a view whose id matches none of the six boxes;
			// each real box overwrites it.
			int pos = 2;
			if (v.getId() == R.id.hero_tools_box_1)
				pos = 1;
			if (v.getId() == R.id.hero_tools_box_2)
				pos = 2;
			if (v.getId() == R.id.hero_tools_box_3)
				pos = 3;
			if (v.getId() == R.id.hero_tools_box_4)
				pos = 4;
			if (v.getId() == R.id.hero_tools_box_5)
				pos = 5;
			if (v.getId() == R.id.hero_tools_box_6)
				pos = 6;
			
			
			Weapon w = checkWeapon(pos);
			if (w != null) {
				// Each action's tag is {weapon, type}, and WeaponOnClick reads type from index 1.
				qaBar = new QuickActionBar(v,1);
				qaBar.setEnableActionsLayoutAnim(true);
				
				WeaponOnClick wClick = new WeaponOnClick();
				qaBar.addActionItem(new ActionItem(new Object[]{w,0}, getResources().getString(R.string.new_101), getResources().getDrawable(R.drawable.tools_takedown), wClick));
				qaBar.addActionItem(new ActionItem(new Object[]{w,1}, getResources().getString(R.string.new_102), getResources().getDrawable(R.drawable.tools_replace), wClick));
				qaBar.addActionItem(new ActionItem(new Object[]{w,2}, getResources().getString(R.string.tt_16), getResources().getDrawable(R.drawable.tools_goodsinfo), wClick));
				qaBar.show();
			}else{
				openQB(pos,v, 1);	
			}
		
		}
		/**
		 * Returns the first weapon whose slot equals pos, or null when the slot is empty.
		 */
		private Weapon checkWeapon(int pos) {
			for (Weapon w : weapons) {
				if ((int) w.getSlot() == pos) {
					return w;
				}
			}

			return null;
		}

	}

	/**
	 * Builds skill icons from the hero's skill bit field and pads the grid with transparent cells.
	 */
	public class SkillAdapter extends BaseAdapter {
		public SkillAdapter(long skills) {
			super();
			// A skill counts only when every bit of its mask is set in skills, and its drawable
			// comes from the same index of heroDrawableArr.
			for (int i = 0; i < MConsCalculate.heroSkillArr.length; i++) {
				if ((MConsCalculate.heroSkillArr[i] & skills) == MConsCalculate.heroSkillArr[i]) {
					skillList.add(getResources().getDrawable(
							MConsCalculate.heroDrawableArr[i]));
				}
			}
			 // Pads to 9 cells; for example, 3 matching skills get 6 transparent cells. With 9 or
			 // more matches the loop does not run and nothing is padded.
			 int curCount= skillList.size();
			 for(int j=9-curCount;j>0;j--){
				 skillList.add(getResources().getDrawable(
				 R.drawable.transparent));
			 }
		}

		/**
		 * The field initializer runs before the constructor body, so the list already exists when
		 * the constructor fills it.
		 */
		ArrayList<Drawable> skillList = new ArrayList<Drawable>();

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView view;
			// New cells are 120x120 px ImageViews with 8 px padding; recycled cells only get their
			// drawable replaced.
			if (convertView == null) {
				view = new ImageView(HeroMeActivity.this);
				view.setScaleType(ImageView.ScaleType.FIT_CENTER);
				view.setLayoutParams(new AbsListView.LayoutParams(120, 120));
				view.setPadding(8, 8, 8, 8);
				view.setBackgroundResource(R.drawable.ground_tools);

			} else {
				view = (ImageView) convertView;
			}

			Drawable info = skillList.get(position);
			view.setImageDrawable(info);
			return view;
		}

		public final int getCount() {
			return skillList.size();
		}

		public final Object getItem(int position) {
			return skillList.get(position);
		}

		public final long getItemId(int position) {
			return position;
		}
	}

	// 工具
	ImageView[] tools = new ImageView[6];

	/**
	 * Binds every hero value and control. It can run more than once (onCreate, the fetch chain,
	 * training replies), and each run reads views and sets listeners again.
	 */
	void bindUI() {
		availablePoint = (TextView) findViewById(R.id.hero_remain_point);
		
		TextView name = (TextView) findViewById(R.id.hero_txt_name);
		// Quality 5 shows the name in a coloured font and every other quality shows it underlined;
		// both add Utils.getXYString of the city id.
		if(hero.getQuality()==5){
			name.setText(Html.fromHtml("<font  color='#871F78'>"+
		this.hero.getName() + Utils.getXYString(this.hero.getCityID())+"</font>" 
		));
		}else{
			name.setText(Html.fromHtml("<u>"+
			this.hero.getName() + Utils.getXYString(this.hero.getCityID())+"</u>" 
			));
		}
		// Renaming is offered only for the user's own active hero with quality below 2.
		if(hero.getUserID()==mUserEntity.getUserID()&&hero.getActive()&&hero.getQuality()<2){
			name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LinearLayout myLayout = new LinearLayout(HeroMeActivity.this);
				// The dialog's EditText is kept in a field because dispactch reads it twice: once
				// to send the name and again to show the accepted name.
				et = new EditText(HeroMeActivity.this);
				et.setBackgroundResource(R.drawable.comm_input);
				myLayout.addView(et, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
						HeroMeActivity.this).setTitle(
						HeroMeActivity.this.getResources().getString(
								R.string.txt_352)).setView(myLayout);
				builder.setPositiveButton(
						HeroMeActivity.this.getResources().getString(
								R.string.server_btnOK),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// A name that fails Utils.checkUserName only shows a toast; the
								// dialog still closes because its button dismisses it.
								if (Utils.checkUserName(et.getText()
										.toString())) {
									handler.sendEmptyMessage(MODIFY_HERO_NAME);
								} else {
									Toast.makeText(
											HeroMeActivity.this,
											HeroMeActivity.this.getResources()
													.getString(
															R.string.txt_353),
											Toast.LENGTH_SHORT).show();
								}
							}
						})
						.setNeutralButton(
								HeroMeActivity.this.getResources().getString(
										R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										dialog.cancel();
									}
								}).create();
				builder.show();
			}

		});
		}
        // Training is offered only for an active hero of this user, found in the user's hero list,
        // whose tm is 0.
        if(mUserEntity.getHeroById(hero.getID())!=null&&hero.getActive()&&hero.getTm()==0&&hero.getUserID()==mUserEntity.getUserID()){
        	((LinearLayout)findViewById(R.id.hero_buf_box)).setVisibility(View.VISIBLE);
        	final Button btn_buf = (Button) findViewById(R.id.hero_btn_buf);
        	final Button btn_buf2 = (Button) findViewById(R.id.hero_btn_buf2);
        	// Both training buttons follow one pattern: confirm, set tm locally, disable both
        	// buttons, then send "traininghero" with mode 1 or 2. A refusal in dispactch turns the
        	// buttons back on.
        	btn_buf.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String strPlus =getString(R.string.tex_21);
					CustomDialog.Builder builder = new CustomDialog.Builder(HeroMeActivity.this)
							.setTitle(getString(R.string.tex_19)).setMessage(strPlus);
					builder.setPositiveButton(HeroMeActivity.this.getResources().getString(R.string.server_btnOK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									hero.setTm(1);
									// A Date takes milliseconds, so 8*60*60*1000 = 28,800,000 ms
									// puts te eight hours after getCurrentTime().
									hero.setTe(new Date(MConsCalculate.getCurrentTime()+8*60*60*1000));
									btn_buf.setEnabled(false);
									btn_buf2.setEnabled(false);
									Orderbroadcast.sendCommand(HeroMeActivity.this,HERO_T,"traininghero",hero.getID(),1);
									dialog.dismiss();
								}
							});
					builder.setNeutralButton(HeroMeActivity.this.getResources().getString(R.string.server_btnCancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.cancel();
								}
							}).create();
					builder.show();
				}
			});
        	btn_buf2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String strPlus =getString(R.string.tex_22);
					CustomDialog.Builder builder = new CustomDialog.Builder( HeroMeActivity.this)
							.setTitle(getString(R.string.tex_20)).setMessage(strPlus);
					builder.setPositiveButton( HeroMeActivity.this.getResources()
									.getString(R.string.server_btnOK),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// Mode 2 uses HERO_T_S as the reply code, so its reply adds
									// different experience in dispactch.
									hero.setTm(2);
									hero.setTe(new Date(MConsCalculate.getCurrentTime()+8*60*60*1000));
									btn_buf.setEnabled(false);
									btn_buf2.setEnabled(false);
									Orderbroadcast.sendCommand(HeroMeActivity.this,HERO_T_S,"traininghero",hero.getID(),2);
									dialog.dismiss();
								}
							});
					builder.setNeutralButton(HeroMeActivity.this.getResources()
							.getString(R.string.server_btnCancel),new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton) {
									dialog.cancel();
								}}).create();
					builder.show();
				}
			});
        }

		TextView hpValue = (TextView) findViewById(R.id.hero_hp_value);
		hpValue.setText(this.hero.getHp() + "");
		ProgressBar hero_press_hp = (ProgressBar) findViewById(R.id.hero_press_hp);
		// The hp bar has a fixed maximum of 100; for example, hp 40 fills 40%.
		hero_press_hp.setMax(100);
		hero_press_hp.setProgress(this.hero.getHp());

		TextView expValue = (TextView) findViewById(R.id.hero_exp_value);
		expValue.setText(this.hero.getExp() + "");
		
		ProgressBar hero_press_exp = (ProgressBar) findViewById(R.id.hero_press_exp);
		// The experience bar shows progress within the current level: the bar spans from
		// levelToExp(level) to getNextLevelExp(). For example, with a start of 1000, next 1500 and
		// exp 1200, the maximum is 500 and the progress 200.
		hero_press_exp.setMax(this.hero.getNextLevelExp() - Hero.levelToExp(this.hero.getLevel()));
		hero_press_exp.setProgress(this.hero.getExp() - Hero.levelToExp(this.hero.getLevel()));

		attPress = (ProgressBar) findViewById(R.id.hero_press_att);
		attPress.setMax(this.hero.getMaxAttack());
		attPress.setProgress(this.hero.getAttack());

		attBonusPress = (ProgressBar) findViewById(R.id.hero_press_attBonus);
		attBonusPress.setMax(this.hero.getMaxAttBonus());
		attBonusPress.setProgress(this.hero.getAttBonus());

		defBonusPress = (ProgressBar) findViewById(R.id.hero_press_defBonus);
		defBonusPress.setMax(this.hero.getMaxDefBonus());
		defBonusPress.setProgress(this.hero.getDefBonus());

		resPress = (ProgressBar) findViewById(R.id.hero_press_resBonus);
		resPress.setMax(this.hero.getMaxResearch());
		resPress.setProgress(this.hero.getResearch());

		ImageButton closeBtn = (ImageButton) findViewById(R.id.hero_close);
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				show();
			}
		});

		TextView levelText = (TextView) findViewById(R.id.hero_txt_level);
		levelText.setText(this.hero.getRealLevel() + "");

		// 显示天赋
		HeroTalentView ht = (HeroTalentView) findViewById(R.id.hero_talent);
		ht.setTalent(this.hero.getTalent());
		attPlusBtn = (Button) findViewById(R.id.hero_btn_att);
		attBonusPlusBtn = (Button) findViewById(R.id.hero_btn_attBonus);
		defBonusPlusBtn = (Button) findViewById(R.id.hero_btn_defBonus);
		resBonusPlusBtn = (Button) findViewById(R.id.hero_btn_resBonus);
		
		attPlusBtn_p = (Button) findViewById(R.id.hero_btn_att_p);//攻击点数减
		attBonusPlusBtn_p = (Button) findViewById(R.id.hero_btn_attBonus_p);//攻击加成点数减
		defBonusPlusBtn_p = (Button) findViewById(R.id.hero_btn_defBonus_p);//防御加成点数减
		resBonusPlusBtn_p = (Button) findViewById(R.id.hero_btn_resBonus_p);//采集加成点数减

		ToolsOnClick toc = new ToolsOnClick();

		// 修改加点
		if (this.hero.getUserID() == mUserEntity.getUserID() ) {
			// For the owner, the buttons get their enabled state before their listeners. Other
			// users only see the point texts from setPointDesc, with no listeners.
			setPointBtns();
			attPlusBtn.setOnClickListener(this);
			attBonusPlusBtn.setOnClickListener(this);
			defBonusPlusBtn.setOnClickListener(this);
			resBonusPlusBtn.setOnClickListener(this);
			attPlusBtn_p.setOnClickListener(this);
			attBonusPlusBtn_p.setOnClickListener(this);
			defBonusPlusBtn_p.setOnClickListener(this);
			resBonusPlusBtn_p.setOnClickListener(this);

			toolBox1.setOnClickListener(toc);
			toolBox2.setOnClickListener(toc);
			toolBox3.setOnClickListener(toc);
			toolBox4.setOnClickListener(toc);
			toolBox5.setOnClickListener(toc);
			toolBox6.setOnClickListener(toc);
		}else{
			setPointDesc();
		}
		// Draws worn items into the slot images; it draws nothing while weapons is still null.
		setWeapons();
		
		if(type!=null&&type.equals("choose")){
			LinearLayout ly = (LinearLayout) findViewById(R.id.hero_recruit_box);
			ly.setVisibility(View.VISIBLE);

			Button btn_recruit = (Button) findViewById(R.id.hero_btn_recruit);
			btn_recruit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Recruiting returns the hero id to the caller with RESULT_OK and closes.
					Intent data = new Intent();
					data.putExtra("heroId", hero.getID());
					setResult(RESULT_OK, data);
					finish();
				}
			});
		}
	}

	/**
	 * Back goes through show() so pending point changes can be saved first.
	 */
	@Override
	public void onBackPressed() {
		show();
	}

	/**
	 * Shared by the back key and the close button. With point changes pending, OK sends
	 * "herodispoint" with the four current values, forwards the same values and closes. Cancel
	 * clears changed and stays, leaving the edited values on hero, so a later back closes without
	 * sending them.
	 */
	void show() {
		if (changed) {
			CustomDialog.Builder builder = new CustomDialog.Builder(
					HeroMeActivity.this).setTitle(
					HeroMeActivity.this.getString(R.string.msg_184)).setMessage(
					R.string.t_1);
			builder.setPositiveButton(
					HeroMeActivity.this.getResources().getString(R.string.server_btnOK),
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog, int whichButton) {
							Orderbroadcast.sendCommand("herodispoint", hero.getID(), hero
									.getAttack(), hero.getAttBonus(), hero
									.getDefBonus(), hero.getResearch());
							
							String[] points = {String.valueOf(hero.getID()), String.valueOf(hero.getAttack()), String.valueOf(hero.getAttBonus()), String.valueOf(hero.getDefBonus()), String.valueOf(hero.getResearch())};
							Orderbroadcast.forwardCommandPush(4875, points);
							changed = false;
							HeroMeActivity.this.finish();
							dialog.dismiss();
						}
					});
			builder.setNeutralButton(
					HeroMeActivity.this.getResources().getString(R.string.server_btnCancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							changed = false;
							dialog.cancel();
						}
					}).create();
			builder.show();

		} else {
			finish();
		}
	}

	/**
	 * Only sets images for slots that have a weapon; it does not clear slots that have none.
	 */
	private void setWeapons() {
		if (weapons != null && weapons.size() > 0) {
			for (Weapon w : weapons) {
				Bitmap itemBitmap = WidgetUtils.drawableToBitmap(getGameResource().getGoodsDrawable(w.getGid()));
				// The slot is 1-based and tools is 0-based, so slot 6 maps to tools[5].
				int p = w.getSlot() - 1;
				if(w.getGem()>0){
					Bitmap gemBitmap = WidgetUtils.drawableToBitmap(getGameResource().getGoodsDrawable(Goods.getGoodsIdByLevel(w.getGem())));
					gemBitmap = WidgetUtils.zoomBitmap(gemBitmap,25,25);
					p = w.getSlot() - 1;
					tools[p].setImageBitmap(WidgetUtils.createBitmap(itemBitmap,gemBitmap));
				}else{
					tools[p].setImageBitmap(itemBitmap);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Plus buttons act only while hero.hasPoints() and stop at each stat's maximum. Minus
		// buttons are not gated by hasPoints; they stop at the values captured in onCreate, so
		// only points added during this visit can be taken back. changed is set only when a value
		// actually moved.
		if (hero.hasPoints()) {
			// The secondary progress marks the edited value over the primary bar that bindUI set.
			if (attPlusBtn.getId() == v.getId()) {
				if (hero.getAttack()+1 <= hero.getMaxAttack()) {
					hero.setAttack(hero.getAttack()+1);
					attPress.setSecondaryProgress(hero.getAttack());
					changed=true;
				}
			}
			else if (attBonusPlusBtn.getId() == v.getId()) {
				if (hero.getAttBonus()+1 <= hero.getMaxAttBonus()) {
					hero.setAttBonus(hero.getAttBonus()+1);
					attBonusPress.setSecondaryProgress(hero
							.getAttBonus());
					changed=true;
				}
			}
			else if (defBonusPlusBtn.getId() == v.getId()) {
				if (hero.getDefBonus()+1 <= hero.getMaxDefBonus()) {
					hero.setDefBonus(hero.getDefBonus()+1);
					defBonusPress.setSecondaryProgress(hero
							.getDefBonus());
					changed=true;
				}
			}
			else if (resBonusPlusBtn.getId() == v.getId()) {
				if (hero.getResearch()+1 <= hero.getMaxResearch()) {
					hero.setResearch(hero.getResearch()+1);
					resPress.setSecondaryProgress(hero.getResearch());
					changed=true;
				}
			}
		}
		
		// Runs after the plus block, so a minus tap works even with no points free. For example,
		// with attBefore 10 and attack raised to 12, minus can be pressed twice.
		if (attPlusBtn_p.getId() == v.getId()) {
			if (hero.getAttack()-1 >= attBefore) {
				hero.setAttack(hero.getAttack()-1);
				attPress.setSecondaryProgress(hero.getAttack());
				changed=true;
			}
		}
		else if (attBonusPlusBtn_p.getId() == v.getId()) {
			if (hero.getAttBonus()-1 >= attBonusBefore) {
				hero.setAttBonus(hero.getAttBonus()-1);
				attBonusPress.setSecondaryProgress(hero
						.getAttBonus());
				changed=true;
			}
		}
		else if (defBonusPlusBtn_p.getId() == v.getId()) {
			if (hero.getDefBonus()-1 >= defBefore) {
				hero.setDefBonus(hero.getDefBonus()-1);
				defBonusPress.setSecondaryProgress(hero
						.getDefBonus());
				changed=true;
			}
		}
		else if (resBonusPlusBtn_p.getId() == v.getId()) {
			if (hero.getResearch()-1 >= resBefore) {
				hero.setResearch(hero.getResearch()-1);
				resPress.setSecondaryProgress(hero.getResearch());
				changed=true;
			}
		}
		// Called after every click, so enabled states and texts follow the new values at once.
		setPointBtns();
	}

	/**
	 * Enables the plus buttons while points are free and the minus buttons, then disables a plus
	 * button at its maximum and a minus button at its onCreate floor; then shows the usable points
	 * and refreshes the value texts.
	 */
	void setPointBtns() {
		// The minus buttons are all enabled first and then disabled one by one at their floors, so
		// the final state depends only on the current values.
		for (Button b : new Button[] { attPlusBtn, attBonusPlusBtn, defBonusPlusBtn, resBonusPlusBtn }) {
			b.setEnabled(hero.hasPoints());
		}
		for (Button b : new Button[] { attPlusBtn_p, attBonusPlusBtn_p, defBonusPlusBtn_p, resBonusPlusBtn_p }) {
			b.setEnabled(true);
		}
			if (hero.getAttack() >= hero.getMaxAttack()) {
				attPlusBtn.setEnabled(false);
			}
			if (hero.getAttack() <= attBefore) {
				attPlusBtn_p.setEnabled(false);
			}
			if (hero.getAttBonus() >= hero.getMaxAttBonus()) {
				attBonusPlusBtn.setEnabled(false);
			}
			if (hero.getAttBonus() <= attBonusBefore) {
				attBonusPlusBtn_p.setEnabled(false);
			}
			if (hero.getDefBonus() >= hero.getMaxDefBonus()) {
				defBonusPlusBtn.setEnabled(false);
			}
			if (hero.getDefBonus() <= defBefore) {
				defBonusPlusBtn_p.setEnabled(false);
			}
			if (hero.getResearch() >= hero.getMaxResearch()) {
				resBonusPlusBtn.setEnabled(false);
			}
			if (hero.getResearch() <= resBefore) {
				resBonusPlusBtn_p.setEnabled(false);
			}
			if (hero != null) {
				availablePoint.setText(String.format(this
						.getResources()
						.getString(R.string.new_79), hero
						.getUsablePoints()));
			}
			
		// Shows the usable-point line, which stays hidden for other users' heroes.
		availablePoint.setVisibility(View.VISIBLE);
		availablePoint.setText(String.format(this.getResources()
				.getString(R.string.new_79), hero.getUsablePoints()));
		
		// Refreshes the value and point texts so they match the edited stats.
		setPointDesc();
	}
	
	/**
	 * Each stat value line uses the new_91 format. Attack is passed as returned, and the three
	 * bonus values go through "0.##", which keeps up to two decimals and drops trailing zeros:
	 * 12.5 gives "12.5", 3.0 gives "3" and 1.234 gives "1.23".
	 */
	void setPointDesc() {
		DecimalFormat   df   =new   DecimalFormat("0.##");
		txt_att_value.setText(String.format(this.getResources().getString(R.string.new_91), hero.getAttackVal()));
		txt_attBonus_value.setText(String.format(this.getResources().getString(R.string.new_91), df.format(hero.getAttackBounsVal())));
		txt_defBonus_value.setText(String.format(this.getResources().getString(R.string.new_91), df.format(hero.getDefBounsVal())));
		txt_resBonus_value.setText(String.format(this.getResources().getString(R.string.new_91), df.format(hero.getResBounsVal())));
		
		// When the stat's expand value is above 0, the three-argument txt_385 format adds it after
		// current and max; otherwise new_80 shows only current and max.
		if (hero.getExpandAttack()>0) {
			txt_att_point.setText(String.format(this.getResources().getString(R.string.txt_385), hero.getAttack(), hero.getMaxAttack(), hero.getExpandAttack()));
		}
		else {
			txt_att_point.setText(String.format(this.getResources().getString(R.string.new_80), hero.getAttack(), hero.getMaxAttack()));
		}
		if (hero.getExpandAttBonus()>0) {
			txt_attBonus_point.setText(String.format(this.getResources().getString(R.string.txt_385), hero.getAttBonus(), hero.getMaxAttBonus(), hero.getExpandAttBonus()));
		}
		else {
			txt_attBonus_point.setText(String.format(this.getResources().getString(R.string.new_80), hero.getAttBonus(), hero.getMaxAttBonus()));
		}
		if (hero.getExpandDefBonus()>0) {
			txt_defBonus_point.setText(String.format(this.getResources().getString(R.string.txt_385), hero.getDefBonus(), hero.getMaxDefBonus(), hero.getExpandDefBonus()));
		}
		else {
			txt_defBonus_point.setText(String.format(this.getResources().getString(R.string.new_80), hero.getDefBonus(), hero.getMaxDefBonus()));
		}
		if (hero.getExpandResearch()>0) {
			txt_resBonus_point.setText(String.format(this.getResources().getString(R.string.txt_385), hero.getResearch(), hero.getMaxResearch(), hero.getExpandResearch()));
		}
		else {
			txt_resBonus_point.setText(String.format(this.getResources().getString(R.string.new_80), hero.getResearch(), hero.getMaxResearch()));
		}
	}

	/**
	 * Receives both local handler codes and server replies. For replies, strs[0] is either a JSON
	 * payload or a status that is "ok" on success.
	 */
	@Override
	public void dispactch(Message msg, String[] strs) {
		switch (msg.what) {
		// Sends the text in et. The OK case reads et again, so the name shown and stored is
		// whatever et holds when the reply arrives; a refusal keeps the old name.
		case MODIFY_HERO_NAME:
			Orderbroadcast.sendCommand(HeroMeActivity.this,
					MODIFY_HERO_NAME_OK, "modifyheroname",
					hero.getID(), et.getText().toString());
			break;
		case MODIFY_HERO_NAME_OK:
			if (!strs[0].equals("ok")) {
				Toast.makeText(HeroMeActivity.this, R.string.new_20, Toast.LENGTH_SHORT).show();
				break;
			}
			String newName = et.getText().toString();
			TextView name = (TextView) findViewById(R.id.hero_txt_name);
			name.setText(newName + Utils.getXYString(hero.getCityID()));
			hero.setName(newName);
			Toast.makeText(HeroMeActivity.this,
					HeroMeActivity.this.getResources().getString(R.string.txt_354),
					Toast.LENGTH_SHORT).show();
			break;
		// Stores the parsed catalogue on the user, then goes on to load weapons.
		case GETGOODS:
			mUserEntity.setListGoods((ArrayList<Goods>) JsonParseUtil.parse(
					strs[0], Goods.class));
			handler.sendEmptyMessage(GETWEAPONS);
			break;
		// Stores the freshly loaded bag and binds the screen.
		case GETUSERGOODS:
			gs = (ArrayList<UserGoods>) JsonParseUtil.parse(
					strs[0], UserGoods.class);
			handler.sendEmptyMessage(UPDATEUI);
			break;
		// The catalogue is fetched only when the user has none yet; otherwise the chain goes
		// straight to weapons.
		case GETGOOD:
			if (mUserEntity.getListGoods() == null) {
				Orderbroadcast.sendCommand(HeroMeActivity.this,
						GETGOODS, "goodslist", mUserEntity.getUserID());
			} else {
				handler.sendEmptyMessage(GETWEAPONS);
			}
			break;
		case GETWEAPONS:
			Orderbroadcast.sendCommand(HeroMeActivity.this,
					GETWEAPONSOK, "heroweapons", hero.getID());
			break;
		case GETWEAPONSOK:
			// Only the owner's active hero loads the bag, which enables equipping. Any other hero
			// goes straight to binding with gs as it is.
			weapons = (List<Weapon>) JsonParseUtil.parse(strs[0], Weapon.class);
			if (mUserEntity.getUserID() == hero.getUserID()&&hero.getActive()) {
				gs = (ArrayList<UserGoods>) CacheMgr.getCache("_user_goods", false);
				if(gs==null){
					Orderbroadcast.sendCommand(HeroMeActivity.this,
							GETUSERGOODS, "usergoodslist", "2");
				}else{
					
					handler.sendEmptyMessage(UPDATEUI);
				}
			}else{
				handler.sendEmptyMessage(UPDATEUI);
			}
			
			break;
		case UPDATEUI:
			bindUI();
			break;
		case HERO_T_S:
			if (strs[0].equals("ok"))// 特殊训练成功
			{
				// Mode 2 adds 3000 experience to the shown hero.
				hero.setExp(hero.getExp()+3000);
				Toast.makeText(HeroMeActivity.this, getString(R.string.tex_34,getString(R.string.tex_20)), Toast.LENGTH_SHORT)
						.show();
				// The user's stored copy of the hero gets tm 2, a new te and the updated
				// experience. The mask 512 is a single bit (2^9); when that bit is set in the
				// combined skills of worn bag items, te gets the other offset instead of eight
				// hours.
				Hero h = mUserEntity.getHeroById(hero.getID());
				h.setTm(2);
				if (checkGoodsSkills(getGoodSkills(),512)) {
					h.setTe(new Date(MConsCalculate.getCurrentTime()+Math.round(2.304E07)));
				}else{
					h.setTe(new Date(MConsCalculate.getCurrentTime()+8*60*60*1000));
				}
				
				h.setExp(hero.getExp());
				// After the forward command the screen is rebound so the new experience shows.
				Orderbroadcast.forwardCommandPush(4175, null);
				handler.sendEmptyMessage(UPDATEUI);
			} else {
				// On refusal tm goes back to 0 and the training buttons work again. The extra toast
				// appears only when a second field is present and equals "-59".
				hero.setTm(0);
				findViewById(R.id.hero_btn_buf).setEnabled(true);
				findViewById(R.id.hero_btn_buf2).setEnabled(true);
				if(strs.length >= 2 && strs[1].equals("-59")) {
					Toast.makeText(HeroMeActivity.this, getString(R.string.tex_34, getString(R.string.tex_37)), Toast.LENGTH_LONG).show();
				}
			}
			break;
		// The same flow as HERO_T_S with mode 1: 2000 experience on success, and the same refusal
		// handling, including the "-59" toast.
		case HERO_T:
			if (strs[0].equals("ok"))// 训练成功
			{
				hero.setExp(hero.getExp()+2000);
				Toast.makeText(HeroMeActivity.this, getString(R.string.tex_34,getString(R.string.tex_19)), Toast.LENGTH_SHORT)
						.show();
				Hero h = mUserEntity.getHeroById(hero.getID());
				h.setTm(1);
				if (checkGoodsSkills(getGoodSkills(),512)) {
					h.setTe(new Date(MConsCalculate.getCurrentTime()+Math.round(2.304E07)));
				}else{
					h.setTe(new Date(MConsCalculate.getCurrentTime()+8*60*60*1000));
				}
				h.setExp(hero.getExp());
				Orderbroadcast.forwardCommandPush(4275, null);
				handler.sendEmptyMessage(UPDATEUI);
			}
			else {
				hero.setTm(0);
				findViewById(R.id.hero_btn_buf).setEnabled(true);
				findViewById(R.id.hero_btn_buf2).setEnabled(true);
				if(strs.length >= 2 && strs[1].equals("-59")) {
					Toast.makeText(HeroMeActivity.this, getString(R.string.tex_34, getString(R.string.tex_37)), Toast.LENGTH_LONG).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * ORs the skill bits of every bag entry with slot above 0. For example, two worn items with
	 * skills 512 and 4 give 516.
	 */
	private	int getGoodSkills(){
		int goodsSkills = 0;
		if(gs != null){
			for(UserGoods g : gs){
				if(g.getSlot()>0){
					goodsSkills |= g.getSkill();
				}
			}
		}
		return goodsSkills;
	}
	
	/**
	 * True only when all bits of mask are set; checkGoodsSkills(516, 512) is true and
	 * checkGoodsSkills(4, 512) is false.
	 */
	private boolean checkGoodsSkills(int skills, int mask) {
		return (skills & mask) == mask;
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * Handles the GoodsActivity result for request 100. A positive "slot" clears that slot's icon
	 * and weapon, and the bag entry with id "guid" goes back to slot 0.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		Utils.debug("gameScene", "requestCode:"+requestCode+" resultCode:"+resultCode);
			if(resultCode == RESULT_OK && requestCode==100){
				int slot=data.getIntExtra("slot", -1);
				int guid=data.getIntExtra("guid", -1);
				if(slot>0&&weapons!=null){	
					tools[slot-1].setImageDrawable(null);
					// Stops after the first match; it stops because removing from a list during a
					// for-each and then going on throws ConcurrentModificationException.
					for (Weapon w : weapons) {
						if (w.getSlot() == slot) {
							weapons.remove(w);
							break;
						}
					}
					// getId() returns an Integer, so comparing it with the int guid unboxes it and
					// compares by value.
					for(int i=0; i<gs.size(); i++){
						if(gs.get(i).getId()==guid){
							gs.get(i).setSlot(0);
						}
					}
				}
			}
	}
}
