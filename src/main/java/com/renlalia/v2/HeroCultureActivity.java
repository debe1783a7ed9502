/*
 * Shows one hero's stats and runs its rename and culture steps. onCreate reads the hero from the
 * intent's "hero" extra and the current user, finds the fixed text views, then posts message 403,
 * the code that dispactch answers by calling bindUI to draw the whole screen. Buttons send
 * promotehero or modifyheroname commands through Orderbroadcast, and dispactch handles each reply:
 * it updates the shared hero, the preview fields and step, then pushes 403 so bindUI redraws from
 * that state. The step field decides whether btn_buf starts a new culture roll or answers the
 * preview of the last one.
 */
package com.renlalia.v2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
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
import com.renlalia.client.Hero;
import com.renlalia.client.User;
import com.renlalia.uc.R;
import com.renlalia.utils.CacheMgr;
import com.renlalia.widget.CustomDialog;

import java.text.DecimalFormat;

/**
 * Works as a small state machine over step: step 1 is the plain view, step 2 shows the previewed
 * gains held in the tmp fields, and every change of state goes through dispactch and then a
 * rebind.
 */
public class HeroCultureActivity extends CustomizeActivity  implements OnClickListener {
	
	
	/**
	 * Message codes: MODIFY_HERO_NAME asks dispactch to send the rename, MODIFY_HERO_NAME_OK tags
	 * that command's reply, and HERO_T tags every promotehero reply.
	 */
	private final int MODIFY_HERO_NAME                = 5;			
	private final int MODIFY_HERO_NAME_OK             = 6;
	private final int HERO_T              	          = 14;
	
	
	TextView availablePoint;
	Button btn_buf;
	Button btn_keep;
	
	ProgressBar attPress, attBonusPress, defBonusPress, resPress;  //新的威望值条；
	
	
	TextView txt_att_value,txt_attBonus_value, txt_defBonus_value, txt_resBonus_value; //用于展示的战功值（浮动值）；
	TextView txt_att_point,txt_defBonus_point, txt_attBonus_point, txt_resBonus_point;  //用于展示的威望值；
	
	
	TextView txt_ep_att,txt_ep_attBonus, txt_ep_defBonus, txt_ep_res;  //培养后的ep预览值
		
	/**
	 * Previewed gains from the last action 1 or 2 reply; they keep their older values when a reply
	 * carries fewer than four fields.
	 */
	int tmpAttack, tmpAttBonus, tmpDefBonus, tmpResBonus;
	
	private Hero hero; 
	private User mUserEntity;
	
	int step = 1;  //表示现在的加成状态：1是初始状态，2是培养过后，展示预览信息；
	
	/**
	 * EditText of the most recent rename dialog, created fresh on each click; dispactch reads it
	 * both when sending the rename and when applying the reply.
	 */
	EditText et;
	
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);   //无标题
		this.setContentView(R.layout.hero_layout3);
		
		
		this.mUserEntity = this.getCurrentUser();
		// The intent must carry extras with a Serializable Hero under "hero"; without extras
		// getExtras returns null and this line throws. dispactch edits this object and, after
		// promotehero replies, stores it in CacheMgr under _update_hero.
		this.hero = (Hero)this.getIntent().getExtras().getSerializable("hero");
		
		
		//主界面元素
		txt_att_value = (TextView)this.findViewById(R.id.hero_txt_att_value) ;
		txt_attBonus_value = (TextView)this.findViewById(R.id.hero_txt_attBonus_value) ;
		txt_defBonus_value = (TextView)this.findViewById(R.id.hero_txt_defBonus_value) ;
		txt_resBonus_value = (TextView)this.findViewById(R.id.hero_txt_resBonus_value) ;
		txt_att_point = (TextView)this.findViewById(R.id.hero_txt_att_point) ;
		txt_defBonus_point = (TextView)this.findViewById(R.id.hero_txt_defBonus_point) ;
		txt_attBonus_point = (TextView)this.findViewById(R.id.hero_txt_attBonus_point) ;
		txt_resBonus_point = (TextView)this.findViewById(R.id.hero_txt_resBonus_point) ;
		
		
		//底部元素
		txt_ep_att = (TextView)this.findViewById(R.id.hero_btn_att) ;
		txt_ep_attBonus = (TextView)this.findViewById(R.id.hero_btn_attBonus) ;
		txt_ep_defBonus = (TextView)this.findViewById(R.id.hero_btn_defBonus) ;
		txt_ep_res = (TextView)this.findViewById(R.id.hero_btn_resBonus) ;
		
		//关闭按钮
		Button btn_close = (Button)this.findViewById(R.id.close);
		btn_close.setOnClickListener(
				new OnClickListener(){
					@Override
					public void onClick(View v) {
						finish();
					}
				}
				);
		
		// bindUI writes into the text views found above, so the first draw goes through message
		// 403 only after they are set.
		handler.sendEmptyMessage(403);
	}
	/**
	 * Redraws the full screen from hero and step; it runs again after each ok promotehero reply,
	 * so each call attaches fresh listeners and rewrites the preview texts.
	 */
	void bindUI(){
		availablePoint = (TextView)this.findViewById(R.id.hero_remain_point);
		btn_buf = (Button)   this.findViewById(R.id.hero_btn_buf);
		btn_keep= (Button)   this.findViewById(R.id.btn_keep);
		
		setPointBtns(); //设置属性值与威望值的显示；
		
		//培养后的预览状态：显示新的加成值
		if(step==2){
			// Step 2 enables btn_buf again after a roll and shows each previewed gain with a plus
			// sign, e.g. tmpAttack 5 shows as +5.
			btn_buf.setEnabled(true);
			btn_keep.setVisibility(View.VISIBLE);
			
			btn_buf.setText(R.string.txt_387);
			
			this.txt_ep_att.setText("+" + tmpAttack);
			this.txt_ep_attBonus.setText("+" + tmpAttBonus);
			this.txt_ep_defBonus.setText("+" + tmpDefBonus);
			this.txt_ep_res.setText("+" + tmpResBonus);
			
		}
		
		// Step 1 hides the keep button and clears any preview texts left from an earlier step 2.
		if(step ==1){
			
			btn_keep.setVisibility(View.GONE);
			btn_buf.setText(R.string.txt_388);
			
			this.txt_ep_att.setText("");
			this.txt_ep_attBonus.setText("");
			this.txt_ep_defBonus.setText("");
			this.txt_ep_res.setText("");
		}
			
		TextView name = (TextView)findViewById(R.id.hero_txt_name);
		// Quality 5 names are coloured and all others underlined; both get the city suffix from
		// Utils.getXYString.
		if(hero.getQuality() == 5){
			name.setText(Html.fromHtml("<font  color='#871F78'>"+hero.getName()+Utils.getXYString(hero.getCityID())+"</font>"));
		}
		else{
			name.setText(Html.fromHtml("<u>"+hero.getName()+Utils.getXYString(hero.getCityID())+"</u>"));
		}
		
		//修改武将名
		if(hero.getUserID() == this.mUserEntity.getUserID() && hero.getActive()){
			name.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LinearLayout myLayout = new LinearLayout(HeroCultureActivity.this);
					et = new EditText(HeroCultureActivity.this);
					et.setBackgroundResource(R.drawable.comm_input);
					myLayout.addView(et,new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
			                ViewGroup.LayoutParams.WRAP_CONTENT));
					AlertDialog.Builder b = new AlertDialog.Builder(HeroCultureActivity.this)
					.setTitle(HeroCultureActivity.this.getResources().getString(R.string.txt_352))
					.setView(myLayout); 
					
					b.setPositiveButton(HeroCultureActivity.this.getResources().getString(R.string.server_btnOK),
							new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int whichButton) {
			                    	// An invalid name only shows a toast; a valid one posts
			                    	// MODIFY_HERO_NAME, the code dispactch turns into the request.
			                    	if(Utils.checkUserName(et.getText().toString())){
			                    		handler.sendEmptyMessage(MODIFY_HERO_NAME);
			                    	}else{
			                    		Toast.makeText(HeroCultureActivity.this,
				                    		HeroCultureActivity.this.getResources().getString(R.string.txt_353)
				                    		,Toast.LENGTH_SHORT).show();
			                    	}
			                    }
			                })
			        .setNeutralButton(HeroCultureActivity.this.getResources().getString(R.string.cancel),
			        	new DialogInterface.OnClickListener() {
					    	public void onClick(DialogInterface dialog, int whichButton) {
					    		dialog.cancel();
					    }
					}).create();
					b.show();
					
				}
			});
		}
		
		//觉醒 洗点监听事件
		if(mUserEntity.getHeroById(hero.getID()) != null && hero.getUserID() == this.mUserEntity.getUserID()){
			((LinearLayout)findViewById(R.id.hero_buf_box)).setVisibility(View.VISIBLE);
			
			// This listener is attached only when the hero is in the current user's own list and
			// belongs to that user, the same test that shows the culture box.
			btn_buf.setOnClickListener(new OnClickListener(){
				
				@Override
				public void onClick(View v) {
					if(step == 1){
						String strPlus = getString(R.string.txt_389);
						CustomDialog.Builder b = new CustomDialog.Builder(HeroCultureActivity.this)
						.setTitle(getString(R.string.txt_390))
						.setMessage(strPlus);
						b.setPositiveButton(HeroCultureActivity.this.getResources().getString(R.string.server_btnOK),
								new DialogInterface.OnClickListener() {
				                    // Confirming sends action 1. btn_buf stays disabled until a
				                    // reply: an ok rebinds the screen, and bindUI enables it again
				                    // only in step 2; a refusal enables it again.
				                    public void onClick(DialogInterface dialog, int whichButton) {
				                    	
				                    	//培养后按钮失效，等待服务器返回；
				                    	btn_buf.setEnabled(false);											
				                    	Orderbroadcast.sendCommand(HeroCultureActivity.this,HERO_T,"promotehero",hero.getID(),1);
				                    	dialog.dismiss();
				                    	
				                    }
				                });
						b.setNeutralButton(HeroCultureActivity.this.getResources().getString(R.string.server_btnCancel),
					        new DialogInterface.OnClickListener() {
						    	public void onClick(DialogInterface dialog, int whichButton) {
						    		dialog.cancel();
						    	}
						}).create();
						b.show();
					}
					// In step 2 the same button sends action 8 at once, with no confirm dialog;
					// its reply saves the returned ep and returns to step 1.
					if(step == 2){
						Orderbroadcast.sendCommand(HeroCultureActivity.this,HERO_T,"promotehero",hero.getID(),8);
					}
				}
				
			});
		}
		
		btn_keep.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				
				// The reply to action 9 only sets step back to 1, dropping the preview without
				// changing the hero.
				Orderbroadcast.sendCommand(HeroCultureActivity.this,HERO_T,"promotehero",hero.getID(),9);
			}
		});
		
		//hp
		TextView hpValue = (TextView)findViewById(R.id.hero_hp_value);
		hpValue.setText(""+hero.getHp());
		ProgressBar hero_press_hp = (ProgressBar)findViewById(R.id.hero_press_hp);
		// HP is drawn against a fixed maximum of 100.
		hero_press_hp.setMax(100);
		hero_press_hp.setProgress(hero.getHp());
		//Exp
		TextView expValue = (TextView)findViewById(R.id.hero_exp_value);
		expValue.setText(""+hero.getExp());
		ProgressBar hero_press_exp = (ProgressBar)findViewById(R.id.hero_press_exp);
		// The exp bar covers only the current level: with levelToExp(level) 1000, next level 1500
		// and exp 1200, max is 500 and progress 200.
		hero_press_exp.setMax(hero.getNextLevelExp()-Hero.levelToExp(hero.getLevel()));
		hero_press_exp.setProgress(hero.getExp()-Hero.levelToExp(hero.getLevel()));
		
		//attack
		attPress = (ProgressBar)findViewById(R.id.hero_press_att);
		attPress.setMax(hero.getMaxAttack());
		attPress.setProgress(hero.getAttack());
		
		attBonusPress = (ProgressBar)findViewById(R.id.hero_press_attBonus);
		attBonusPress.setMax(hero.getMaxAttBonus());
		attBonusPress.setProgress(hero.getAttBonus());
		
		defBonusPress = (ProgressBar)findViewById(R.id.hero_press_defBonus);
		defBonusPress.setMax(hero.getMaxDefBonus());
		defBonusPress.setProgress(hero.getDefBonus());
		
		resPress = (ProgressBar)findViewById(R.id.hero_press_resBonus);
	    resPress.setMax(hero.getMaxResearch());
	    resPress.setProgress(hero.getResearch());
	    
		
		ImageButton closeBtn = (ImageButton)findViewById(R.id.hero_close);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView levelText = (TextView)findViewById(R.id.hero_txt_level);
		levelText.setText(""+hero.getRealLevel());
		
		//天赋星级：整星数与是否有半星
		boolean hasHalfStar = false;
		// Talent maps to half-star units above 1: talent 1.5 gives 15 - 10 = 5, which is odd, so a
		// half star, and 5 / 2 = 2 full stars; the switch then fills stars 1 and 2 and puts the
		// half star in slot 3.
		if((int)((hero.getTalent()*10) - 10)%2!=0){
			hasHalfStar = true;
		}
		int  fullStars = (int)((hero.getTalent()*10) - 10)/2;
		Drawable fullStar =getResources().getDrawable(R.drawable.rating_1);
		int halfStarId = -1;  //半星所在的控件id
		
		// Cases fall through on purpose, so every star at or below fullStars is filled. The first
		// case reached with a half star records the slot after the highest full one. A fullStars
		// outside 0 to 5 matches no case and changes no star.
		switch(fullStars){
		case 5:((ImageView)findViewById(R.id.hero_txt_talent_5)).setImageDrawable(fullStar);
		case 4:((ImageView)findViewById(R.id.hero_txt_talent_4)).setImageDrawable(fullStar);
				if(hasHalfStar){halfStarId = R.id.hero_txt_talent_5;}
		case 3:((ImageView)findViewById(R.id.hero_txt_talent_3)).setImageDrawable(fullStar);
				if(hasHalfStar && halfStarId == -1){halfStarId = R.id.hero_txt_talent_4;}
		case 2:((ImageView)findViewById(R.id.hero_txt_talent_2)).setImageDrawable(fullStar);
				if(hasHalfStar && halfStarId == -1){halfStarId = R.id.hero_txt_talent_3;}
		case 1:((ImageView)findViewById(R.id.hero_txt_talent_1)).setImageDrawable(fullStar);
				if(hasHalfStar && halfStarId == -1){halfStarId = R.id.hero_txt_talent_2;}
		case 0:
				if(hasHalfStar){
					if(halfStarId == -1){halfStarId = R.id.hero_txt_talent_1;}
					Drawable halfStar =getResources().getDrawable(R.drawable.rating_3);
					((ImageView)findViewById(halfStarId)).setImageDrawable(halfStar);
				}
		}	
		
		
		ImageView heroAvatar = (ImageView)findViewById(R.id.heros_active_icon);
		heroAvatar.setImageDrawable(this.getGameResource().getHeroAvatar(hero.getM()));
	}
	
	

	@Override
	public void onClick(View v) {
		
	}
	
	void setPointBtns(){
		// The pattern keeps at most two decimals and drops trailing zeros, so 12.50 shows as 12.5
		// and 4.0 as 4; the attack value is passed to its format unrounded.
		DecimalFormat df = new DecimalFormat("0.##");
		this.txt_att_value.setText(String.format(getResources().getString(R.string.new_91),hero.getAttackVal()));
		this.txt_attBonus_value.setText(String.format(getResources().getString(R.string.new_91),df.format(hero.getAttackBounsVal())));
		this.txt_defBonus_value.setText(String.format(getResources().getString(R.string.new_91),df.format(hero.getDefBounsVal())));
		this.txt_resBonus_value.setText(String.format(getResources().getString(R.string.new_91),df.format(hero.getResBounsVal())));

		// Each stat uses the three-value txt_385 format when its expand amount is positive, else
		// the two-value new_80 format with current and max.
		if(hero.getExpandAttack() > 0){
			this.txt_att_point.setText(String.format(getResources().getString(R.string.txt_385),hero.getAttack(),hero.getMaxAttack(),hero.getExpandAttack()));
		}else{
			this.txt_att_point.setText(String.format(getResources().getString(R.string.new_80),hero.getAttack(),hero.getMaxAttack()));
		}
		
		if(hero.getExpandAttBonus() > 0){
			this.txt_attBonus_point.setText(String.format(getResources().getString(R.string.txt_385),hero.getAttBonus(),hero.getMaxAttBonus(),hero.getExpandAttBonus()));
		}else{
			this.txt_attBonus_point.setText(String.format(getResources().getString(R.string.new_80),hero.getAttBonus(),hero.getMaxAttBonus()));
		}
		
		if(hero.getExpandDefBonus() > 0){
			this.txt_defBonus_point.setText(String.format(getResources().getString(R.string.txt_385),hero.getDefBonus(),hero.getMaxDefBonus(),hero.getExpandDefBonus()));
		}else{
			this.txt_defBonus_point.setText(String.format(getResources().getString(R.string.new_80),hero.getDefBonus(),hero.getMaxDefBonus()));
		}
		
		if(hero.getExpandResearch() > 0){
			this.txt_resBonus_point.setText(String.format(getResources().getString(R.string.txt_385),hero.getResearch(),hero.getMaxResearch(),hero.getExpandResearch()));
		}else{
			this.txt_resBonus_point.setText(String.format(getResources().getString(R.string.new_80),hero.getResearch(),hero.getMaxResearch()));
		}
	}

	/**
	 * Handles local messages and command replies by msg.what; in a reply, strs[0] is "ok" on
	 * success and the later fields carry the result.
	 */
	@Override
	public void dispactch(Message msg, String[] strs) {
		
		switch(msg.what){
		case MODIFY_HERO_NAME:
			// The name is read from et when the request is sent and again when the reply arrives,
			// so both cases depend on the dialog's EditText still holding the entered text. A
			// refusal keeps the old name.
			Orderbroadcast.sendCommand(HeroCultureActivity.this,MODIFY_HERO_NAME_OK,"modifyheroname",hero.getID(),et.getText().toString());
			break;
		case MODIFY_HERO_NAME_OK:
			if(!strs[0].equals("ok")){
				Toast.makeText(HeroCultureActivity.this, R.string.new_20, Toast.LENGTH_SHORT).show();
				break;
			}
			String newName = et.getText().toString();
			TextView name = (TextView)findViewById(R.id.hero_txt_name);
			// The new name is set as plain text, so the quality colour or underline from bindUI is
			// not applied again until the next bindUI.
			name.setText(newName+Utils.getXYString(hero.getCityID()));
			hero.setName(newName);
			Toast.makeText(HeroCultureActivity.this, getResources().getString(R.string.txt_354),Toast.LENGTH_SHORT).show();
			break;
		case HERO_T:
			if(strs[0].equals("ok")){
				// strs[1] carries the action the reply answers; Integer.valueOf throws if it is
				// not a number.
				int action = Integer.valueOf(strs[1]);
				
				//点中培养之后后更新加成数据；
				if(action == 1 || action == 2){
					// split takes a regex, so the bar is escaped; "5|3|0|2" gives gains 5, 3, 0
					// and 2. With fewer than four fields step still becomes 2, but the older tmp
					// values are shown.
					String parts[] = strs[2].split("\\|");   //这里返回模拟的预览数据
					if(parts.length >= 4){
						tmpAttack    = Integer.valueOf(parts[0]);
						tmpAttBonus  = Integer.valueOf(parts[1]);
						tmpDefBonus  = Integer.valueOf(parts[2]);
						tmpResBonus  = Integer.valueOf(parts[3]);
					}
					step = 2;//改变步骤
					
				}
				
				//如果选择保留结果，回到初始状态，同时更新信息;
				if(action == 8){
					
					// The reply's third field becomes the hero's ep; the preview values are not
					// used here.
					hero.setEp(strs[2]);
					step = 1;
				}
				
				//放弃保留结果，只改变状态；
				if(action == 9){
					step = 1;
				}
				
				// Every ok reply, whatever the action, stores the hero in the cache and pushes
				// 403, so bindUI redraws from the new step.
				CacheMgr.addCache("_update_hero", hero); 
				Orderbroadcast.forwardCommandPush(403, null);
				
			}else{
				// Step and the preview values stay as they were, so the screen keeps its current
				// state.
				btn_buf.setEnabled(true);
			}
			
			break;
		// 403 is the redraw code posted by onCreate and pushed after each ok promotehero reply.
		case 403:
			this.bindUI();
			break;
		}
	}
}
