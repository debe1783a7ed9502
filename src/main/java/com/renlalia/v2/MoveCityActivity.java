/*
 * Lets the player move the current city to typed map coordinates. A slider or a text field sets a
 * float value from 0 to 35, and that value sets the gold cost; the move can instead be paid with
 * an item, or made random. The go button first checks for unfinished combat involving the current
 * city, then gold, then that both coordinates are filled, and only then fills fromId, toId and
 * distance and posts MOVECITY. dispactch handles each server reply by its code and sends the next
 * request, reloading the new city's data step by step before it switches the game scene to that
 * city.
 */
package com.renlalia.v2;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Account;
import com.renlalia.client.Build;
import com.renlalia.client.CombatQueue;
import com.renlalia.client.Goods;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.TaskItem;
import com.renlalia.client.User;
import com.renlalia.client.UserGoods;
import com.renlalia.client.WorldMapTile;
import com.renlalia.uc.R;
import com.renlalia.v2.application.MGameApplication;

import java.util.ArrayList;
import java.util.Map;

public class MoveCityActivity extends CustomizeActivity {

	/**
	 * Each code passed to Orderbroadcast.sendCommand comes back as msg.what in dispactch, so a
	 * code names the step that handles that reply, not the request it was sent with.
	 */
	private final int MOVECITY = 1;
	private final int RUSULTOK = 18;
	private final int GETCITYLIST = 2;
	private final int SHOWERROR = 6;
	private final int MOVECITY_OK = 7;
	private final int GETCITYLIST_OK = 8;
	private final int GETBUILDQUEUE = 9;
	private final int GETCITYTROPS = 10;
	private final int GETCOMQ = 11;
	private final int GETTSQ = 12;
	private final int GETCOSQ = 13;
	private final int GETCBQ = 14;
	private final int GETADDITION = 15;
	private EditText mEditorX;
	private EditText mEditorY;
	private int errorCode = 0;
	private User user;
	private Button btn_ok = null;
	private Button btn_back = null;
	private int fromId = 0;
	private int toId = 0;
	/**
	 * Float value sent with a normal move: 35 minus the slider progress at the moment go is
	 * pressed.
	 */
	private int distance = -1;
	private int newCityId = 0;
	private int userGoodsId = -1;
	private int goodsId = -1;
	/**
	 * Stays -1 when the intent has no isfy extra, and only then does the gold check before moving
	 * apply.
	 */
	int id;
	private boolean isRandom = false;
	
	private LinearLayout gold_lin_view;
	private LinearLayout gold_lin_txt;
	private TextView gold_detail;
	/**
	 * Gold balance taken from the intent, or from the getaccount reply when the intent gives none;
	 * it is never fetched for a random move.
	 */
	private int gold;	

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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.move_city_layout);
		getWindow().setAttributes(
				Utils.getWinlayoutParams(this, 0.88d, 0.98d));

		user = getCurrentUser();

		btn_ok = (Button) findViewById(R.id.move_city_btn_go);
		btn_back = (Button) findViewById(R.id.move_city_btn_back);
		mEditorX = (EditText) findViewById(R.id.move_city_x);
		mEditorY = (EditText) findViewById(R.id.move_city_y);
		// A map position passed in fills both coordinate fields; y is written only when x is
		// present.
		int x = getIntent().getIntExtra("x", -1);
		int y = getIntent().getIntExtra("y", -1);
		if(x != -1){
			mEditorX.setText(String.valueOf(x));
			mEditorY.setText(String.valueOf(y));
		}
		
		
		id = getIntent().getIntExtra("isfy", -1);

		progress.setCanceledOnTouchOutside(false);
		userGoodsId = getIntent().getIntExtra("usergoodsid", -1);
		goodsId	= getIntent().getIntExtra("goodsid", -1);
		
		Goods goods = user.getGood(goodsId);
		
		gold_lin_view = (LinearLayout)findViewById(R.id.gold_lin_view);
		gold_lin_txt  = (LinearLayout)findViewById(R.id.gold_lin_txt);
		gold_detail   = (TextView)findViewById(R.id.move_float_gold_1);
		
		// Goods with effect 9986 turn the screen into a random move: the gold views are hidden and
		// no float or cost is used.
		if(goods!=null && goods.getEffect() == 9986){
			gold_lin_view.setVisibility(View.GONE);
			gold_lin_txt.setVisibility(View.GONE);
			gold_detail.setVisibility(View.GONE);
			this.isRandom = true;
		}
		
		if (!this.isRandom) {
			gold = getIntent().getIntExtra("gold", -1);
			if (gold == -1)
				Orderbroadcast.sendCommand(this, GETADDITION, "getaccount");
		}

		setEvent();

	}

	TextView tv_float;
	TextView tv_gold;
	EditText editText1;

	void setEvent() {
		
		btn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tv_float = (TextView) findViewById(R.id.move_float_);
		tv_gold = (TextView) findViewById(R.id.move_float_gold);
		editText1 = (EditText) findViewById(R.id.editText1);
		// The label starts at the full float of 35, which matches zero slider progress.
		tv_float.setText(getString(R.string.tex_40, 35));

		final SeekBar sb = (SeekBar) findViewById(R.id.move_float_seekBar);
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {

				// Only user drags are copied into the text field. setProgress from the text
				// watcher also calls this listener, with fromUser false, and would otherwise
				// rewrite the text while it is being typed.
				if (fromUser) {
					tv_float.setText(getString(R.string.tex_40, 35 - value));
					// Cost is 180 minus five per float point: progress 10 gives float 25 and a
					// cost of 55, and float 0 costs 180.
					tv_gold.setText(String.valueOf(180 - (35 - value) * 5));
					editText1.setText(String.valueOf(35 - value));
					editText1.setSelection(editText1.getText().toString()
							.length());
				}

			}

		});

		editText1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int typed = 0;
				// An empty field counts as 0, so clearing it shows a cost of 180 and puts the
				// slider at 35.
				if (s.length() != 0)
					typed = Integer.parseInt(s.toString());
				if (typed > 35) {
					// Above 35 the first two characters are replaced, so 40 becomes 35; the
					// watcher then runs again on the new text and updates the label, cost and
					// slider.
					s.replace(0, 2, "35");
				} else if (typed >= 0) {
					tv_float.setText(getString(R.string.tex_40, typed));
					tv_gold.setText(String.valueOf(180 - typed * 5));
					sb.setProgress(35 - typed);
				}
			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean isCombat = false;

				// a city with an unfinished combat cannot be moved
				ArrayList<CombatQueue> combatList = user.getCombatQueue();
				// Stops at the first uncompleted combat whose source or target is the current
				// city.
				for (int i = 0; i < combatList.size(); i++) {

					if (combatList.get(i).getCompleted())
						;
					else {
						if (combatList.get(i).getFromCityID().intValue() == user
								.getCurrentCity()
								|| combatList.get(i).getToCityID().intValue() == user
										.getCurrentCity()) {
							isCombat = true;
							break;
						}
					}
				}

				if (isCombat) {
					Utils.getToastShort(MoveCityActivity.this, R.string.t_108).show();
				} else {
					
					//黄金不足
					if(id==-1 && userGoodsId<=0 && gold<180-(35 - sb.getProgress()) * 5 && !isRandom){
						// Reached only with no isfy extra, no item and no random move, when gold
						// is below the cost for the current slider position; the button stays
						// enabled.
						Utils.getToastShort(MoveCityActivity.this, getString(R.string.t_111,gold)).show();
						return;
					}
					if (!mEditorX.getText().toString().equals("")
							&& !mEditorY.getText().toString().equals("")) {
						;
					} else {
						return;
					}
					// Stays disabled until a failed move, where SHOWERROR enables it again; a
					// successful move finishes the activity instead.
					btn_ok.setEnabled(false);

					int x = Integer.parseInt(mEditorX.getText().toString());
					int y = Integer.parseInt(mEditorY.getText().toString());
					Utils.debug("move city ", "x:" + x + "y:" + y);

					fromId = MoveCityActivity.this.user.getCurrentCity();

					// toId is the tile id of the typed coordinates; the move request carries it
					// together with fromId, the city that is current now.
					toId = WorldMapTile.getID(x, y);

					distance = 35 - sb.getProgress();
					handler.sendEmptyMessage(MOVECITY);
				}
			}

		});

		if (userGoodsId > 0) {

			// With an item the move costs no gold: the float is forced to 0, both inputs are
			// locked and the item's image is shown.
			sb.setProgress(sb.getMax());
			sb.setEnabled(false);
			tv_float.setText(getString(R.string.tex_40, 0));
			editText1.setText(String.valueOf(0));
			tv_gold.setText(String.valueOf(0));
			editText1.setEnabled(false);

			LinearLayout ll = (LinearLayout) findViewById(R.id.tools_box);
			ll.setVisibility(View.VISIBLE);
			ImageView iv = (ImageView) findViewById(R.id.tools_img);
			iv.setImageDrawable(user.getGood(goodsId).getGoodsDrawable());
		}

	}

	@Override
	public void dispactch(Message msg, String[] strs) {

		// after a successful move the new city's data is reloaded step by step
		switch (msg.what) {
		case GETADDITION:
			
			// Reply to the getaccount request from onCreate; a reply that does not parse leaves
			// gold unchanged.
			Account account = (Account) JsonParseUtil.parse(strs[0],Account.class);
			if(account!=null)
			 gold = account.getAmount();
			break;
		case GETCBQ:

			Orderbroadcast.sendCommand(this, RUSULTOK, "combatqueue");
			break;

		case GETCOSQ:

			Orderbroadcast.sendCommand(this, GETCBQ, "usercitymilitarysciences");
			break;

		case GETTSQ:

			Orderbroadcast.sendCommand(this, GETCOSQ, "usertroopssciencequeue");
			break;

		case GETCOMQ:

			Orderbroadcast.sendCommand(this, GETTSQ,"getconscriptionqueue");
			break;

		case GETCITYTROPS:

			Orderbroadcast.sendCommand(this, GETCOMQ, "getcitytroops");
			break;

		case GETBUILDQUEUE:

			// The citybuildlist reply replaces the user's city builds before the queue requests
			// that follow.
			ArrayList<Build> builds = (ArrayList<Build>) JsonParseUtil.parse(strs[0], Build.class);
			MGameApplication.Instance().getCurrentUser().SetCityBuilds(builds);
			Orderbroadcast.sendCommand(this, GETCITYTROPS, "getuserbuildqueue");
			break;

		case GETCITYLIST_OK:

			// Makes the new city current before the reload chain starts.
			user.setCurrentCity(newCityId);
			
			progress.setMessage(getResources().getString(R.string.txt_339));
		
			Orderbroadcast.sendCommand(this, GETBUILDQUEUE, "citybuildlist");

			break;
		
		case SHOWERROR:

			progress.dismiss();
			MConsCalculate.isOpenTrun = true;
			// Only codes -19 and -20 get their own message; any other error just closes the
			// progress dialog and enables the button again.
			if (errorCode == -19) {

				Utils.getToastShort(this, R.string.txt_341).show();

			}
			if (errorCode == -20) {

				Utils.getToastShort(this, R.string.txt_342).show();

			}

			btn_ok.setEnabled(true);

			break;
		
		case MOVECITY_OK:
			
			if (strs[0].equals("ok")) {

				 // Completes the task keyed 10 if it is still in the map: it reports status 3,
				 // marks the task locally and removes it, so this happens only once.
				 Map<Integer, TaskItem> map= user.getTaskMap();
					if(map!=null ){
						TaskItem task=map.get(10);
						if(task!=null){
							Orderbroadcast.sendCommand("updatetaskstatus", task.getTaskID(),3);
					    	task.setTaskStatus(3);
					    	map.remove(10);
						}
					}
							// One unit of the item used for the move is taken from the user's
							// goods.
							if(userGoodsId!=-1){
						    	UserGoods.removeUG(userGoodsId,1);
						    }
									
							// The second reply field is the new city's id, which GETCITYLIST_OK
							// and RUSULTOK both read.
							newCityId = Integer.parseInt(strs[1]);

					handler.sendEmptyMessage(GETCITYLIST);

				}else if (strs[0].equals("err")) {

					errorCode = Integer.parseInt(strs[1]);

					handler.sendEmptyMessage(SHOWERROR);

				}


			break;

		case GETCITYLIST:

			progress.setMessage(getResources().getString(R.string.txt_338));

			Orderbroadcast.sendCommand(this, GETCITYLIST_OK, "citylist");

			break;

		case MOVECITY:

			// Cleared here and set back to true on failure or at the end of the reload chain.
			MConsCalculate.isOpenTrun = false;
			progress.setMessage(getResources().getString(R.string.txt_337));
			progress.show();

			// A random move sends the item id but no distance.
			if(isRandom){
				Orderbroadcast.sendCommand(this, MOVECITY_OK, "movecityrandom",fromId,toId,userGoodsId);
				return ;
			}
			
			// An item move adds the item id after the distance; a gold move sends only the two
			// cities and the distance.
			if (userGoodsId > 0 )
				Orderbroadcast.sendCommand(this, MOVECITY_OK, "newmove",fromId,toId,distance,userGoodsId);
			else
				Orderbroadcast.sendCommand(this, MOVECITY_OK, "newmove",fromId,toId,distance);

			break;
			
		case RUSULTOK:

			progress.dismiss();

			// Last step of the chain: the game scene opens the new city, the activity closes and
			// PropertyActivity receives code 20 with ok.
			user.setCurrentCity(newCityId);
			MGameApplication.Instance().getGameScene().gotoCity(newCityId);

			MConsCalculate.isOpenTrun = true;

			finish();

			Orderbroadcast.forwardCommandPush("com.renlalia.v2.drag.PropertyActivity",
		            20,new String[] { "ok" });

			break;

		}

	}

}
