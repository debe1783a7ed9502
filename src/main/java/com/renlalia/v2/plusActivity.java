/*
 * Runs a shop screen where the player spends gold on boosts, blueprints, props, gold transfers,
 * instant finishes and top-ups, and can redeem a code. onCreate shows a spinner and posts
 * GETACCOUNT. dispactch then chains two requests: getaccount (its reply comes back as GETADDITION
 * and is parsed into account) and getaddition (its reply comes back as BINDUI and is parsed into
 * addition). BindUI then inflates the real layout, wires every button and starts a one-second
 * timer. Each purchase is sent through Orderbroadcast with a reply code. The matching dispactch
 * case reports the result and refetches the account, so initButton can re-enable buttons against
 * the new balance. The purchase dialog and the instant-finish path share the fields needcount,
 * initcount, max, message and type.
 */
package com.renlalia.v2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.demo.AlipayActivity;
import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Account;
import com.renlalia.client.Addition;
import com.renlalia.client.BuildQueue;
import com.renlalia.client.CityInfo;
import com.renlalia.client.CombatQueue;
import com.renlalia.client.GiftPackage;
import com.renlalia.client.Goods;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.TaskItem;
import com.renlalia.client.TroopsScienceQueue;
import com.renlalia.client.User;
import com.renlalia.client.UserGoods;
import com.renlalia.client.uc.PayUcActivity;
import com.renlalia.uc.R;
import com.renlalia.utils.CacheMgr;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.widget.CommInputDialog;
import com.renlalia.widget.CustomDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * handler, progress, TAG, getCurrentUser, getPayCode and getPfInfo are inherited and not declared
 * here; dispactch is the hook whose msg.what is the reply code given to
 * Orderbroadcast.sendCommand.
 */
public class plusActivity extends CustomizeActivity {
	/**
	 * Each constant is a reply code used as a case in dispactch, so all values must stay distinct;
	 * GETUSERT shares the value 5 with the literal 5 used for the nametouserid reply.
	 */
	public static final int GETACCOUNT = 1;
	private final int GETADDITION = 2;
	private final int NO_USER = 3;
	private final int ACTIVEOK = 4;
	private final int GETUSERT = 5;
	private final int PAYOK = 6;
	private final int PAY = 7;
	private final int BINDUI = 8;
	private final int PAY_OK = 9;
	private final int UPDATE = 30;// 更新账户
	private final int BUYPROP = 31;// 购买道具
	private final int UPDATEACOUNT = 32;// 更新金币
	private final int UPDATEGETADDITION = 33;
	private final int UPDATEGETADDITIONOK = 34;
	private final int CDKEYGIFT = 36;
	private final int GETVIPGIFTDICT = 37;
	private final int InsufficientBalance = 10;// 余额不足
	private final int FinishBuild = 15;
	private final int AirDrop_OK = 16;
	private final int shift_ok = 18;
	private final int LEDOU_SUCCESS_CODE=19;
	private final int LEDOU_FAILED_CODE=20;
	private final int LEDOU_CHECK_CODE = 28;
	private final int JOINCARD = 21;
	private final int FIRST_CHARGE_GIFT = 100;
	private final int BUY_ENGINEER_OK=120;
	
	/**
	 * Set once in onCreate; its city list, queues and task map are read and changed in place by
	 * several paths below.
	 */
	private User user;
	/**
	 * Replaced on every getaccount reply; getAmount is the gold balance that the prices and enable
	 * thresholds below are checked against.
	 */
	private Account account;
	/**
	 * Holds boost flags and end times; the tick reads this field on every run, so reassigning it
	 * in UPDATEGETADDITIONOK changes what the timer shows without a rebind.
	 */
	private Addition addition;
	/**
	 * Read in onCreate for the reflective SDK setup and the Turkish check, then overwritten in
	 * initPayButton, where 7 and 100 become 3.
	 */
	private int payId;
	
	/**
	 * True when payId is 23 or the default locale language is "tr"; initPayButton then replaces
	 * btn_pay's label and listener after its switch.
	 */
	private boolean isTurkey = false;
	
	/**
	 * These are looked up in initUserCity and stay null until BindUI runs, so enableButtons and
	 * initButton must not be called before the first bind.
	 */
	private Button attack_btn, defend_btn, wood_btn, clay_btn, iron_btn,
			food_btn, trade_btn,fBtn,btn_shift,btn_new_name,fBtn_yj,fBtn_wx;
	private Button plus_btn_star,plus_btn_sp,plus_btn_mp, plus_btn_lp, plus_btn_divert,plus_btn_free_war,plus_btn_holiday,plus_btn_stone,plus_btn_gift1,plus_btn_gift2,plus_btn_gift3,plus_engineer_btn,plus_btn_radar,plus_btn_ticket;
	private Button btn_firstcharge;/*首充*/
	/**
	 * Reassigned by every show call; the code-redeem listener declares a local b that shadows it.
	 */
	private CustomDialog.Builder b;
	/**
	 * Kept from the transfer dialog so that case 5 in dispactch can send transfer_gold with it
	 * after the name lookup returns a user id.
	 */
	int shiftNum;
	/**
	 * Null until BindUI, which is why the account-update cases check it before setting the balance
	 * text.
	 */
	TextView title;
	/**
	 * btn and c are read only in the JOINCARD reply case.
	 */
	Button btn;
	CustomDialog c;

	/**
	 * Price per unit for the open show dialog; the seek-bar listener and the confirm button
	 * multiply it by the chosen count.
	 */
	private int needcount = 0;
	/**
	 * String resource id for the price line, formatted with the total cost.
	 */
	private int message = 0;
	/**
	 * Minimum count for the current dialog; 3 for type 5, otherwise 1.
	 */
	private int initcount = 0;
	/**
	 * Seek-bar maximum chosen per type in show.
	 */
	private int max = 0;

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A bare layout with a centred ProgressBar stands in until initUserCity swaps in
		// plus_layout.
		LinearLayout l = new LinearLayout(this);
		
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		
		l.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		ProgressBar bar = new ProgressBar(this);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		p.gravity = Gravity.CENTER_HORIZONTAL;
		l.addView(bar, p);
		setContentView(l);
		user = getCurrentUser();
		payId = getPayCode();
		// An SDK object cached under "_sdk_objct" may already exist from an earlier instance; the
		// lifecycle methods below forward calls to whatever is cached there.
		Object objectPay = CacheMgr.getCache("_sdk_objct", false);
		
		if(payId!=10){
			// Only payId 12 loads the SDK class by name. The class is built by reflection, and
			// init receives this activity, the handler and the two result codes, so its outcomes
			// arrive as LEDOU_SUCCESS_CODE or LEDOU_FAILED_CODE messages.
			if(payId==12){
				try
				{
					Utils.debug(TAG,"yuyou:"+objectPay);
					Class<?> sdkClass = Class.forName("yygame.com.YunyouUtils");
					objectPay = sdkClass.newInstance();
					sdkClass.getMethod("init", Context.class,Handler.class,int.class,int.class).invoke(objectPay,this,handler,LEDOU_SUCCESS_CODE,LEDOU_FAILED_CODE);
					// Caching happens only if init did not throw; any reflective failure is
					// printed and the screen continues without the SDK.
					CacheMgr.addCache("_sdk_objct", objectPay);
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
	
		String language = Locale.getDefault().getLanguage();
		if (payId==23||language.equals("tr")) {
			isTurkey = true;
		}
		// Starts the GETACCOUNT to GETADDITION to BINDUI chain that ends in BindUI.
		handler.sendEmptyMessage(GETACCOUNT);
	}

	/**
	 * Called with false before each purchase so repeat taps cannot send a second request, and with
	 * true at the start of initButton. plus_btn_divert, plus_btn_free_war and btn_new_name are not
	 * in this list, so they keep whatever state they last had.
	 */
	void enableButtons(boolean enable) {
		attack_btn.setEnabled(enable);
		defend_btn.setEnabled(enable);
		wood_btn.setEnabled(enable);
		clay_btn.setEnabled(enable);
		iron_btn.setEnabled(enable);
		food_btn.setEnabled(enable);
		trade_btn.setEnabled(enable);
		fBtn.setEnabled(enable);
		fBtn_yj.setEnabled(enable);
		fBtn_wx.setEnabled(enable);
		
		btn_shift.setEnabled(enable);
		plus_btn_star.setEnabled(enable);
		plus_btn_holiday.setEnabled(enable);
		plus_btn_sp.setEnabled(enable);
		plus_btn_mp.setEnabled(enable);
		plus_btn_lp.setEnabled(enable);
		plus_btn_stone.setEnabled(enable);
		plus_btn_gift1.setEnabled(enable);
		plus_btn_gift2.setEnabled(enable);
		plus_btn_gift3.setEnabled(enable);
		plus_engineer_btn.setEnabled(enable);
		plus_btn_ticket.setEnabled(enable);
		plus_btn_radar.setEnabled(enable);
	}

	void BindUI() {
		// Both getaccount and getaddition replies must have been parsed; BINDUI arrives after
		// GETADDITION, so normally both are set.
		if(account==null||addition==null){
			return;
		}
		progress.dismiss();
		// Replaces the spinner layout, so every findViewById below resolves against plus_layout;
		// calling BindUI again inflates a fresh layout and rewires it.
		initUserCity();
		// 界面头部
		title = (TextView) findViewById(R.id.plus_title);
		title.setText(getResources().getString(R.string.loading_83,
				account.getAmount()));

		// These views are captured by the tick below; each bind captures the views of its own
		// layout.
		TextView attack_time = (TextView) findViewById(R.id.plus_txt_attack_time);
		TextView defend_time = (TextView) findViewById(R.id.plus_txt_defend_time);
		TextView wood_time = (TextView) findViewById(R.id.plus_txt_wood_time);
		TextView food_time = (TextView) findViewById(R.id.plus_txt_food_time);
		TextView clay_time = (TextView) findViewById(R.id.plus_txt_clay_time);
		TextView iron_time = (TextView) findViewById(R.id.plus_txt_iron_time);

		initPayButton();
		fBtn.setOnClickListener(nowFinishListener);
		fBtn_yj.setOnClickListener(nowFinishListener);
		fBtn_wx.setOnClickListener(nowFinishListener);
		// Asks for the next engineer slot, numbered getExtBuilding()+1; the BUY_ENGINEER_OK case
		// raises the local count on "ok" and rebinds.
		plus_engineer_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				enableButtons(false);
				progress.show();/*购买*/
				Orderbroadcast.sendCommand(plusActivity.this,
						BUY_ENGINEER_OK, "buyengineer",user.getExtBuilding()+1);
				
			}
		});
		// finish closes this screen right after launching the trade screen.
		trade_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(plusActivity.this,
						BalanceActivity.class);
				startActivityForResult(intent, 2);
				finish();
			}
		});
		// Every boost button sends its own command with ACTIVEOK. A "-8" reply shows the
		// low-balance toast and refetches gold; "ok" refetches both gold and boost times.
		attack_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enableButtons(false);
				progress.show();/*购买*/
				Orderbroadcast.sendCommand(plusActivity.this,
						ACTIVEOK, "activeattack");
			}
		});
		// 改名
		btn_new_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens AllyCreateActivity with createname set to 1 and closes this screen.
				enableButtons(false);
				
				Intent intent = new Intent();
				intent.setClass(plusActivity.this,
					AllyCreateActivity.class);
				intent.putExtra("createname", 1);
				startActivityForResult(intent, 777);
				finish();
			}
		});
		// 防御
		defend_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enableButtons(false);
				progress.show();/*购买*/
				Orderbroadcast.sendCommand(plusActivity.this,
						ACTIVEOK, "activedefend");
			}
		});
		// 伐木
		wood_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enableButtons(false);
				progress.show();
				Orderbroadcast.sendCommand(plusActivity.this,
						ACTIVEOK, "activewood");
			}
		});
		// 采石
		clay_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enableButtons(false);
				progress.show();
				Orderbroadcast.sendCommand(plusActivity.this,
						ACTIVEOK, "activeclay");
			}
		});
		// 炼铁
		iron_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enableButtons(false);
				progress.show();
				Orderbroadcast.sendCommand(plusActivity.this,
						ACTIVEOK, "activeiron");
			}
		});
		// 农田
		food_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enableButtons(false);
				progress.show();
				Orderbroadcast.sendCommand(plusActivity.this,
						ACTIVEOK, "activefood");
			}
		});
		// 转移城市
		plus_btn_divert.setOnClickListener(new View.OnClickListener() {
			// The move-city screen gets the current balance as the "gold" extra.
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(plusActivity.this,
						MoveCityActivity.class);
				intent.putExtra("gold", account.getAmount());
				startActivityForResult(intent,
						666);
				finish();
			}
		});
		
		plus_btn_free_war.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				show(6);
			}
		});
		
		/** 转移金币 */
		if (account.getAmount() > 0) {
			// initButton has already set this from the same balance; this only enables, never
			// disables.
			btn_shift.setEnabled(true);
		}
		// field ends up holding the reflected mShowing flag of the dialog, looked up on
		// CustomDialog's superclass for each click.
		btn_shift.setOnClickListener(new View.OnClickListener() {
			Field field;

			@Override
			public void onClick(View v) {

				// Example: amount 100, pie 20 gives 80 available, and the title offers 100-20-5 =
				// 75. The check rejects any balance of 5 or less, or no gold beyond pie.
				if (account.getAmount() - account.getPie() <= 0
						|| account.getAmount() <= 5) {
					Utils.getToastShort(
							plusActivity.this,
							getString(
									R.string.msg_208,
									0)).show();
					return;
				}
				LayoutInflater inflater = LayoutInflater
						.from(plusActivity.this);
				final View view = inflater.inflate(
						R.layout.gold_shift_layout, null);
				CustomDialog.Builder b = new CustomDialog.Builder(
						plusActivity.this)
						.setTitle(
								getResources().getString(
										R.string.msg_200,
										account.getAmount() - account.getPie()
												- 5));
				b.setContentView(view);
				final CustomDialog a = b.create();

				try {
					// If the lookup throws, field stays null; field.set in the handlers below then
					// throws, the generic catch swallows it, and neither button acts.
					field = a.getClass().getSuperclass()
							.getDeclaredField("mShowing");
					field.setAccessible(true);
				} catch (Exception e) {
				}
				b.setPositiveButton(
						getResources()
								.getString(R.string.msg_205),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
								EditText ed = (EditText) view
										.findViewById(R.id.shift_name);
								String shift_name = ed.getText().toString();
								try {
									// mShowing goes to false before validating and back to true
									// only on a sent request or on cancel, just before dismiss.
									field.set(a, false);
									if (shift_name.trim()
											.equals("")) {
										Utils.getToastShort(
														plusActivity.this,
														R.string.msg_206)
												.show();
									} else {
										ed = (EditText) view
												.findViewById(R.id.shift_num);

										String s = ed.getText()
												.toString();
										if (s.trim().length() == 0) {
											Utils.getToastShort(
															plusActivity.this,
															R.string.msg_207)
													.show();

										} else {
											// Non-digits or values past int range throw
											// NumberFormatException, handled at the catch below
											// with the balance toast.
											shiftNum = Integer
													.parseInt(s);
											if (shiftNum == 0) {
												Utils.getToastShort(
														plusActivity.this,
														R.string.msg_207)
														.show();
												return;
											}

											// Five gold is kept on top of the sent amount: with 80
											// available, 75 passes and 76 fails.
											if (shiftNum + 5 > account
													.getAmount()
													- account.getPie()) {
												Utils.getToastShort(
																plusActivity.this,
																getString(
																		R.string.msg_208,
																		account.getAmount()
																				- account
																						.getPie()))
														.show();
											} else {
												
												// Only resolves the name here, with reply code 5;
												// case 5 in dispactch sends the actual transfer_gold
												// with shiftNum once the id is known.
												Orderbroadcast.sendCommand(plusActivity.this, 5, "nametouserid", shift_name);
												field.set(a,
														true);
												// Stays disabled until an account refresh runs
												// initButton.
												btn_shift.setEnabled(false);
												dialog.dismiss();
											}
										}
									}
								} catch (NumberFormatException e) {
									Utils.getToastShort(plusActivity.this, getString(R.string.msg_208,
											account.getAmount() - account.getPie())).show();
								} catch (Exception e) {
								}
							}
						});
				b.setNeutralButton(
						getResources().getString(
								R.string.server_btnCancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
								try {
									// Restores the flag so dismiss closes the dialog.
									field.set(a, true);
									dialog.dismiss();
								} catch (Exception e) {
								}
							}
						});
				a.show();
			}
		});
		// Each prop button opens show with its own type: 1 star, 2 sp, 3 mp, 4 lp, 5 holiday, 6
		// free war, 7 stone, 8 to 10 gifts, 11 radar, 12 ticket.
		plus_btn_star.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
			   show(1);
			}
		});
		
		plus_btn_holiday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {				
				   show(5);
			}
		});
		
		plus_btn_sp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
			    show(2);
			}
		});
		plus_btn_mp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                show(3);
			}
		});
		plus_btn_lp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 show(4);
			}
		});	
		
		plus_btn_stone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				show(7);
			}
		});	
		
		plus_btn_gift1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				show(8);
			}
		});	
		
		plus_btn_gift2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				show(9);
			}
		});	
		
		plus_btn_gift3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				show(10);
			}
		});	
		
		// 雷达
		plus_btn_radar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				show(11);
			}
		});	
		// 保护券
		plus_btn_ticket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				show(12);
			}
		});	
		// Removing the previous tick first keeps repeated binds from stacking several timers;
		// onDestroy removes it too.
		handler.removeCallbacks(tick);
		// The assignment inside the call stores the new Runnable in tick, so later removals find
		// it.
		handler.postDelayed(tick = new Runnable() {
			@Override
			public void run() {

				// Only active boosts get their remaining-time text updated; inactive ones keep the
				// layout text.
				if (addition.isPlusAttack()) {
					long attack = addition.getLastPlusAttack();
					attack_time.setText(Utils.getTime(attack));
				}
				if (addition.isPlusDefend()) {
					long defend = addition.getLastPlusDefend();
					defend_time.setText(Utils.getTime(defend));
				}
				if (addition.isPlusWood()) {
					long wood = addition.getLastPlusWood();
					wood_time.setText(Utils.getTime(wood));
				}
				if (addition.isPlusClay()) {
					long clay = addition.getLastPlusClay();
					clay_time.setText(Utils.getTime(clay));
				}
				if (addition.isPlusIron()) {
					long iron = addition.getLastPlusIron();
					iron_time.setText(Utils.getTime(iron));
				}
				if (addition.isPlusFood()) {
					long food = addition.getLastPlusFood();
					food_time.setText(Utils.getTime(food));
				}
				// Reschedules itself every second until removed.
				handler.postDelayed(this, 1000);
			}
		}, 1000);
	}

	/** The boost timers' tick of the latest binding. */
	private Runnable tick;

	/**
	 * Builds a count-picking purchase dialog. First it runs per-type blocks, then fills needcount,
	 * initcount, max and message from the switch, and on confirm sends the command that matches
	 * type.
	 */
	private void show(final int type){
		// For 3 and 4 the purchase is refused if any owned good's effect matches that type (9991
		// for 3, 9990 for 4), or if the user already has 9 or more cities.
		if(type ==3 ||type==4){
			ArrayList<UserGoods> userGoods = (ArrayList<UserGoods>) CacheMgr.getCache("_user_goods", false);
			boolean istuzhi = false;
			for(int i=0;i<userGoods.size();i++){
				Goods g = user.getGood(userGoods.get(i).getGoodsId());
				if(type == 3 && g.getEffect()==9991){
					istuzhi  = true;
					break;
				}
				if(type == 4 && g.getEffect()==9990){
					istuzhi  = true;
					break;
				}
			}
			if(istuzhi){
				Utils.getToastLong(this, getString(R.string.t_114,type == 3?8:9)).show();
				return;
			}
			
			int cityNum = user.getCityInfoList().size();
			if(cityNum>=9){
				Utils.getToastLong(this, getString(R.string.t_115,cityNum==8?8:9)).show();
				return;
			}
			
		}
		
		// For 5 and 6 the purchase is refused while any combat queue entry from one of the user's
		// cities has a march type other than 16 or 32.
		if(type ==5 || type == 6){
			boolean isSendCombat = false;
			ArrayList<CombatQueue> combatqueue = user.getCombatQueue();
			if (combatqueue != null) {
				for (int i = 0; i < combatqueue.size(); i++) {
					if (user.isMyCity(combatqueue.get(i).getFromCityID())) {
						if(combatqueue.get(i).getMarchType()!=16&& combatqueue.get(i).getMarchType()!=32){
							isSendCombat = true;
							break;
						}
						
					}
				}
			}
			
			if(isSendCombat){
				Utils.getToastShort(plusActivity.this, R.string.t_110).show();
				return;
			}
		}
		
		LayoutInflater li = LayoutInflater.from(this);
		final View view = li.inflate(R.layout.plus_prop_trading, null);
		TextView tvName = (TextView) view
				.findViewById(R.id.barrack_create_name);
		final SeekBar sb = (SeekBar) view
				.findViewById(R.id.barrack_create_count_bar);
		final EditText et = (EditText) view
				.findViewById(R.id.barrack_create_count_num);
		// Display only; the count is set by the seek bar and mirrored here by onProgressChanged.
		et.setEnabled(false);
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// On release, counts below initcount snap back to initcount. Counts the balance
				// can't cover drop to amount / needcount: for type 5 (10 each, minimum 3) with 45
				// gold, dragging to 7 gives 70 > 45, so the bar is set to 4.
				int count = seekBar.getProgress();
				if (count <= initcount) {
					et.setText(String.valueOf(initcount));
					count = initcount;
					sb.setProgress(initcount);
				}
				if ((needcount * count) > account.getAmount()) {
					et.setText(String.valueOf(account.getAmount()
							/ needcount));
					sb.setProgress(account.getAmount() / needcount);
				}

				tvName.setText(getString(message, needcount * count));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				et.setText(String.valueOf(seekBar.getProgress()));
			}

		});
		int titleRes=R.string.t_46;

		// Defaults used when type matches no case below.
		initcount = 1;
		max = 10;
		// The per-type prices here agree with the thresholds in initButton, for example 100 for
		// type 3 and 300 for types 4, 11 and 12.
		switch (type) {
		case 1:
			message = R.string.t_51;
			titleRes=R.string.t_46;
			needcount = 5;
			max = 1;
			break;
		case 2:
			message = R.string.t_52;
			titleRes=R.string.t_46;
			needcount = 5;
			max = 1;
			break;
		case 3:
			message = R.string.t_53;
			titleRes=R.string.t_46;
			needcount = 100;
			max = 1;
			break;
		case 4:
			message = R.string.t_54;
			titleRes=R.string.t_46;
			needcount = 300;
			max = 1;
			break;
		case 5:
			message = R.string.t_75;
			titleRes=R.string.t_74;
			needcount = 10;
			initcount = 3;
			max = 7;
			break;
		case 6:
			message = R.string.t_80;
			titleRes=R.string.t_81;
			needcount = 1;
			max = 16;
			break;
			
		case 7:
			message = R.string.n_6;
			titleRes=R.string.t_46;
			needcount = 2;
			max = 10;
			break;
			
		case 8:
			message = R.string.n_7;
			titleRes=R.string.t_46;
			needcount = 5;
			max = 10;
			break;
			
		case 9:
			message = R.string.n_8;
			titleRes=R.string.t_46;
			needcount = 15;
			max = 10;
			break;
			
		case 10:
			message = R.string.n_9;
			titleRes=R.string.t_46;
			needcount = 30;
			max = 10;
			break;
		case 11://雷达
			message = R.string.t_45;
			titleRes=R.string.t_46;
			needcount = 300;
			max = 10;
			break;
		case 12://保护券
			message = R.string.t_45;
			titleRes=R.string.t_46;
			needcount = 300;
			max = 10;
			break;
		}
		
		// Setting the progress fires onProgressChanged, which fills the count field with
		// initcount.
		sb.setMax(max);
		sb.setProgress(initcount);
		// The first price line shows the cost of one unit.
		tvName.setText(getString(message, needcount));
		b = new CustomDialog.Builder(this)
				.setTitle(getString(titleRes))
				.setContentView(view);
		b.setPositiveButton(
				getResources().getString(
						R.string.t_45),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int whichButton) {
						// Rechecks at confirm time, since the bar can also be moved by taps
						// without a release clamp.
						if ((sb.getProgress()) < initcount) {
							Utils.getToastShort(
									plusActivity.this,
									getString(
											R.string.t_47,initcount)).show();
						} else if ((sb.getProgress() * needcount) > account
								.getAmount()) {
							Utils.getToastShort(
									plusActivity.this,
									R.string.t_48).show();
						} else {
							// Dialog types 1 to 4 are sent as blueprint kinds 3, 4, 1 and 2.
							if (type<5) {
								int userType=0;
								switch (type) {
								case 1:
									userType=3;
									break;
								case 2:
									userType=4;
									break;
								case 3:
									userType=1;
									break;
								case 4:
									userType=2;
									break;

								}
								Orderbroadcast.sendCommand(
										plusActivity.this,
										BUYPROP, "buyblueprint",
										userType);
							} else if(type==5||type==6){
								// Free war and holiday go to GameSceneActivity instead of this
								// screen: command 41, then freewar with the status constant, 1 and
								// the chosen count. This screen then closes.
								Orderbroadcast.forwardCommandPush("com.renlalia.v2.GameSceneActivity", 41, null);
								Orderbroadcast.sendCommandName("com.renlalia.v2.GameSceneActivity", 45, "freewar",(type == 6?User.STATUS_FREEWAR:User.STATUS_HOLIDAY),1,sb.getProgress());
								finish();
							}else if(type>6&&type<11){/*石头与礼包*/
								
								// Gift sizes 8, 9 and 10 become chest kinds 1, 2 and 3; type 7
								// buys stones and does not use buytype.
								int buytype = 1;
								if(type==8){/*小*/
									buytype = 1;
								}else if(type==9){/*中*/
									buytype = 2;
								}else if(type==10){/*大*/
									buytype = 3;
								}
								
								if(type==7){
									Orderbroadcast.sendCommand(plusActivity.this,
											BUYPROP, "buystone",sb.getProgress());
								}else{/*礼包*/
									Orderbroadcast.sendCommand(plusActivity.this,
											BUYPROP, "buychest",buytype,sb.getProgress());									
								}
							}else if(type==11){/*雷达*/
								/*购买雷达*/
								Orderbroadcast.sendCommand(plusActivity.this, 
										BUYPROP, "buyitem", "resradar",sb.getProgress());
							}else if(type==12){/*保护券*/
								/*购买保护券*/
								Orderbroadcast.sendCommand(plusActivity.this, 
										BUYPROP, "buyitem", "protectedticket",sb.getProgress());
							}
						}
						// Runs on every path, so a failed check closes the dialog after its toast.
						dialog.dismiss();
					}
				});
		b.setNeutralButton(
				getResources().getString(R.string.server_btnCancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int whichButton) {
						dialog.cancel();
					}
				}).create();
		b.show();
	}

	
	/**
	 * Hides every pay button, then shows one according to payId, sets up the first-charge and
	 * redeem buttons, and finally makes boxPaypal visible.
	 */
	private void initPayButton() {
		Button btn_cdkey = (Button) findViewById(R.id.btn_cdkey);
		Button btn_pay = (Button) findViewById(R.id.plus_btn_pay);
		Button btn_paypal = (Button) findViewById(R.id.plus_btn_paypal);
		Button btn_alipay = (Button) findViewById(R.id.plus_btn_alipay);
		Button btn_91pay = (Button) findViewById(R.id.plus_btn_91pay);
		Button objectLoDouBtn = (Button) findViewById(R.id.plus_btn_ledou);
		
		btn_firstcharge= (Button)findViewById(R.id.plus_btn_firstcharge);
		btn_firstcharge.setVisibility(View.GONE);
		
		// The reply, GETVIPGIFTDICT, decides whether btn_firstcharge becomes visible.
		Orderbroadcast.sendCommand(this, GETVIPGIFTDICT, "vipgiftdict");
		
		LinearLayout boxPaypal = (LinearLayout) findViewById(R.id.plus_paypalbox);
		LinearLayout boxLeDou = (LinearLayout) findViewById(R.id.plus_lin_ledou);
		 
		btn_91pay.setVisibility(View.GONE);
		btn_alipay.setVisibility(View.GONE);
		btn_pay.setVisibility(View.GONE);
		btn_paypal.setVisibility(View.GONE);
		boxPaypal.setVisibility(View.GONE);
		
		// svrId is passed to several payment intents as "svrId".
		final int svrId = MGameApplication.Instance().getServer()
				.getSelectedServer().getSvrId();
		// The remap writes the field, so later reads of payId also see 3.
		if(payId == 7){
			payId=3;
		}
		
		if(payId == 100){
			payId=3;
		}
		switch (payId) {
		case 1:
			btn_paypal.setVisibility(View.VISIBLE);
			btn_pay.setVisibility(View.GONE);
			btn_paypal.setText("支付");
			btn_paypal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(plusActivity.this,AlipayActivity.class);
					String channel = MConsCalculate.propertiesMap
							.get("channel");
					intent.putExtra("channel", channel);
					intent.putExtra("userName", user.getUsername());
					intent.putExtra("svrId", svrId);
					startActivity(intent);
				}
			});
			break;
		case 2:/*91支付*/
			btn_91pay.setVisibility(View.VISIBLE);
			btn_91pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction("com.renlalia.android.91pay");
					intent.putExtra("userid", user.getUserID());
					intent.putExtra("svrId", svrId);
					startActivityForResult(intent, 91);
				}
			});
			break;
		case 3:/*paypal*/
			boxPaypal.setVisibility(View.VISIBLE);
			btn_paypal.setVisibility(View.VISIBLE);
			btn_paypal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(plusActivity.this,PayPalPayActivity.class);
					startActivity(intent);
				}
			});
			break;
		case 4:
			btn_paypal.setVisibility(View.VISIBLE);
			btn_pay.setVisibility(View.GONE);
			btn_paypal.setText("支付");
			btn_paypal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			break;
		case 6:
			btn_paypal.setVisibility(View.VISIBLE);
			btn_pay.setVisibility(View.GONE);
			btn_paypal.setText("支付");
			btn_paypal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			break;
		case 8: // 支付宝
		case 9: // 支付宝
			btn_alipay.setVisibility(View.VISIBLE);
			btn_alipay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction("com.renlalia.v2.android.aipay2");
					String channel_ = MConsCalculate.propertiesMap
							.get("channel");
					intent.putExtra("channel", channel_);
					intent.putExtra("userName", user.getUsername());
					intent.putExtra("svrId", svrId);
					startActivityForResult(intent, 92);
				}
			});
			break;
		case 13:
			btn_paypal.setVisibility(View.VISIBLE);
			btn_pay.setVisibility(View.GONE);
			btn_paypal.setText("支付");
			btn_paypal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(plusActivity.this,NduoPayActivity.class);
					startActivity(intent);
				}
			});
			break;
		case 20:
			btn_paypal.setVisibility(View.VISIBLE);
			btn_pay.setVisibility(View.GONE);
			btn_paypal.setText("支付");
			btn_paypal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			break;
		case 21:/*Pass9*/
			btn_pay.setVisibility(View.VISIBLE);
			btn_pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction("com.renlalia.v2.pass9.pay");
					intent.putExtra("userid", user.getUserID());
					intent.putExtra("svrId", svrId);
					startActivity(intent);
				}
			});
			break;
		case 22:/*PaySDK*/
			btn_pay.setVisibility(View.VISIBLE);
			btn_pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(plusActivity.this,PaySdkActivity.class);
					startActivity(intent);
				}
			});
			break;
		case 25:
			btn_pay.setVisibility(View.VISIBLE);
			btn_pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			break;
		case 26:/*HTC*/
			btn_pay.setVisibility(View.VISIBLE);
			btn_pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(plusActivity.this,HTCSdkActivity.class);
					startActivity(intent);
				}
			});
			break;
		case 27: // UC
			btn_paypal.setVisibility(View.VISIBLE);
			btn_pay.setVisibility(View.GONE);
			btn_paypal.setText("支付");
			btn_paypal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(plusActivity.this,PayUcActivity.class);
					startActivityForResult(intent,111);
				}
			});
			break;
		case 37:
			btn_pay.setVisibility(View.VISIBLE);
			btn_pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			break;
		case 46:
			btn_pay.setVisibility(View.VISIBLE);
			btn_pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(plusActivity.this, FamobilePayUI.class), 1110);
				}
			});
			break;
		// Any payId without its own case launches the action name from getPfInfo with user id,
		// name, server id and channel.
		default:
			btn_pay.setVisibility(View.VISIBLE);
			btn_pay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(getPfInfo().getActionName());
					intent.putExtra("userid", user.getUserID());
					intent.putExtra("username", user.getUsername());
					intent.putExtra("svrId", svrId);
					intent.putExtra("channel",String.valueOf(getPfInfo().getChannel()));
					startActivity(intent);
				}
			});
			break;
		}
		
		// Runs after the switch, so it overrides whatever btn_pay listener a case set.
		if (isTurkey){
			btn_pay.setVisibility(View.VISIBLE);
			btn_pay.setText("ödeme");
			btn_pay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(plusActivity.this,WallApiActivity.class);
					startActivity(intent);
				}
			});
		}
		
		btn_firstcharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(plusActivity.this,
						firstchargeActivity.class);
				startActivityForResult(intent,
						FIRST_CHARGE_GIFT);
			}
		});
		
		btn_cdkey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title =getString(R.string.n_37);
				CommInputDialog.Builder b = new CommInputDialog.Builder(plusActivity.this,title);
				final CommInputDialog d = b.create();
				b.setPositiveButton(new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String cdk = b.getInput().trim();
						// Input is trimmed first; anything under 4 characters is refused with a
						// toast and the dialog closes.
						if(cdk.equals("") || cdk.length() < 4 ){
							Utils.getToastLong(plusActivity.this, getString(R.string.n_38)).show();
							d.dismiss();
						}
						else{
							progress.show();
							Orderbroadcast.sendCommand(plusActivity.this, 
									CDKEYGIFT,
									"cdkey", cdk);
							d.dismiss();
						}
					}
				});
			
				d.show();
			}
		});
		
		// Overrides the earlier GONE, so this box shows for every payId.
		boxPaypal.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the boost timer so it no longer posts to views of a destroyed screen.
		handler.removeCallbacks(tick);
		
		
		// Forwards onDestroy to the cached SDK object by reflection; any failure, including a
		// missing method, is ignored.
		Object objectLoDou = CacheMgr.getCache(
				"_sdk_objct", false);
		if(objectLoDou!=null){
			try
			{
				objectLoDou.getClass().getMethod("onDestroy")
				.invoke(objectLoDou);
				Utils.debug(TAG,"onDestroy objectLoDou");
			}
			catch (Exception e){}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Object objectLoDou = CacheMgr.getCache(
				"_sdk_objct", false);
		if(objectLoDou!=null){
			try
			{
				// Forwarded on every onStart, not once, as a call to the object's
				// onCreate(Activity).
				objectLoDou.getClass().getMethod("onCreate",Activity.class)
				.invoke(objectLoDou,this);
				Utils.debug(TAG,"onCreate objectLoDou");
			}
			catch (Exception e){}
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		Object objectLoDou = CacheMgr.getCache(
				"_sdk_objct", false);
		if(objectLoDou!=null){
			try
			{
				objectLoDou.getClass().getMethod("onResume")
				.invoke(objectLoDou);
				Utils.debug(TAG,"onResume objectLoDou");
			}
			catch (Exception e){}
		}
	}
	
	/**
	 * Except for requests 92 and 93, every result ends by refetching the account, which runs the
	 * whole chain again and rebuilds the layout in BindUI.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from the request codes 92 and 93 only show a toast when resultCode is 902, and
		// return without any refresh.
		if(requestCode==92 || requestCode ==93){
			if(resultCode==902 ){
				Utils.getToastShort(this, R.string.tt_111).show();
			}
			return;
		}
		if(requestCode ==FIRST_CHARGE_GIFT ){
			Orderbroadcast.sendCommand(this, GETVIPGIFTDICT, "vipgiftdict");
		}
		// On RESULT_OK the type extra and a time-based id from makeOrderId are reported with
		// PAYOK.
		if(requestCode == 10000  && resultCode == RESULT_OK)
		{
			Utils.debug("充值GoodlePlay");
			Utils.debug("充值GoodlePlay [type]:"+data.getIntExtra("type", 0)+"ProductId:"+data.getStringExtra("ProductId"));
			Orderbroadcast.sendCommand(plusActivity.this, PAYOK,
					"paypal",data.getIntExtra("type", 0),makeOrderId(),5);
		}
		// 2402 is turned into GETACCOUNT by dispactch.
		if(requestCode == 1110 && resultCode == 1111){
			Toast.makeText(this, "onActivityResult", Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessage(2402);
		}
		
		
		// Any result that carries data, including 10000 and 1110, also sends gfan_pay with its
		// productId, description and serial extras.
		if (data!=null) {
			Orderbroadcast.sendCommand(this, PAYOK,
					"gfan_pay", data.getStringExtra("productId"),data.getStringExtra("description"), data.getStringExtra("serial"));
			handler.sendEmptyMessage(PAY);
		}
		handler.sendEmptyMessage(GETACCOUNT);
	}

	void showInsufficientBalance() {
		Utils.getToastShort(this,
				R.string.loading_85).show();
	}

	void initUserCity() {
		// Inflating plus_layout here drops the spinner view; all button fields are looked up
		// again, so they always point into the current layout.
		setContentView(R.layout.plus_layout);
		attack_btn = (Button) findViewById(R.id.plus_btn_attack);
		defend_btn = (Button) findViewById(R.id.plus_btn_defend);
		wood_btn = (Button) findViewById(R.id.plus_btn_wood);
		clay_btn = (Button) findViewById(R.id.plus_btn_clay);
		iron_btn = (Button) findViewById(R.id.plus_btn_iron);
		food_btn = (Button) findViewById(R.id.plus_btn_food);
		trade_btn = (Button) findViewById(R.id.plus_btn_trade);
		fBtn = (Button) findViewById(R.id.plus_btn_nowfinish);
		fBtn_yj = (Button) findViewById(R.id.plus_btn_nowfinish_yj);
		fBtn_wx = (Button) findViewById(R.id.plus_btn_nowfinish_wx);
		plus_btn_divert = (Button) findViewById(R.id.plus_btn_divert);
		plus_btn_free_war = (Button) findViewById(R.id.plus_btn_free_war);
		btn_shift = (Button) findViewById(R.id.btn_shift);

		plus_btn_star = (Button) findViewById(R.id.plus_btn_star);
		plus_btn_holiday = (Button) findViewById(R.id.plus_btn_holiday);
		plus_btn_sp = (Button) findViewById(R.id.plus_btn_sp);
		plus_btn_mp = (Button) findViewById(R.id.plus_btn_mp);
		plus_btn_lp = (Button) findViewById(R.id.plus_btn_lp);
		btn_new_name = (Button) findViewById(R.id.plus_new_name);
		plus_btn_stone = (Button) findViewById(R.id.plus_btn_stone);
		plus_btn_gift1 = (Button) findViewById(R.id.plus_btn_gift1);
		plus_btn_gift2 = (Button) findViewById(R.id.plus_btn_gift2);
		plus_btn_gift3 = (Button) findViewById(R.id.plus_btn_gift3);
		plus_engineer_btn = (Button) findViewById(R.id.plus_engineer_btn);
		plus_btn_radar = (Button) findViewById(R.id.plus_btn_radar);//雷达
		plus_btn_ticket = (Button) findViewById(R.id.plus_btn_ticket);//保护券
		
		
		// initButton needs the button fields above and the parsed account.
		initButton();
		findViewById(R.id.plus_paypal_).setVisibility(
				 View.GONE);
		
		//跨服战场不显示免战和休假
		if( MGameApplication.Instance().getServer().currentServerIsCrossBattlefield()){
			((LinearLayout)findViewById(R.id.plus_lin_free_war)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.plus_lin_holiday)).setVisibility(View.GONE);
		}
			// Copies the boost end times from addition onto every city object of the user.
			ArrayList<CityInfo> citys = user.getCityInfoList();
			for (CityInfo c : citys) {
				c.setLastPlus(addition.getLastPlus());
				c.setLastPlusAttack(addition.getLastPlusAttack());
				c.setLastPlusClay(addition.getLastPlusClay());
				c.setLastPlusDefend(addition.getLastPlusDefend());
				c.setLastPlusFood(addition.getLastPlusFood());
				c.setLastPlusIron(addition.getLastPlusIron());
				c.setLastPlusWood(addition.getLastPlusWood());
			}
	}

	/**
	 * 获取需要消耗的金币
	 */
	private int getBuyEngineerGold(int count){
		// Price doubles per slot: 1 costs 300, 2 costs 600, 3 costs 1200, 4 costs 2400; any other
		// count returns 0.
		int result=0;
		if(count == 1){
			result = 300;
		}else if(count==2){
			result=600;
		}else if(count==3){
			result=1200;
		}else if(count==4){
			result=2400;
		}
		
		
		return result;
	}
	
	/**
	 * Sets button states from the balance after first enabling everything. Example: 120 gold
	 * leaves mp and gift3 enabled but lp, radar and ticket disabled, and an engineer slot 2 (600)
	 * disabled.
	 */
	private void initButton() {
		enableButtons(true);
		int count = account.getAmount();
		if (count < 1) {
			plus_btn_free_war.setEnabled(false);
		}
		
		// 中型
		if (count < 100) {
			plus_btn_mp.setEnabled(false);
		}
		// 大型
		if (count < 300) {
			plus_btn_lp.setEnabled(false);
		}

		if (count < 5) {
			attack_btn.setEnabled(false);
			defend_btn.setEnabled(false);
			plus_btn_star.setEnabled(false);
			wood_btn.setEnabled(false);
			clay_btn.setEnabled(false);
			iron_btn.setEnabled(false);
			food_btn.setEnabled(false);
			plus_btn_sp.setEnabled(false);
			plus_btn_divert.setEnabled(false);
			plus_btn_gift1.setEnabled(false);
		}
		
		// Any status above normal blocks free war and holiday whatever the balance.
		if(user.getStatus() > User.STATUS_NORMAL){
			plus_btn_free_war.setEnabled(false);
			plus_btn_holiday.setEnabled(false);
		}
		
		if (count < 2) {
			trade_btn.setEnabled(false);
			fBtn.setEnabled(false);
			fBtn_yj.setEnabled(false);
			fBtn_wx.setEnabled(false);
			plus_btn_stone.setEnabled(false);
		}
		// 为零不能转移
		if (count <= 0) {
			btn_shift.setEnabled(false);
		}
		
		if(count<10){
			plus_btn_holiday.setEnabled(false);
		}
		
		if (count < 15) {
			plus_btn_gift2.setEnabled(false);
		}
		if (count < 30) {
			plus_btn_gift3.setEnabled(false);
		}
		
		// 雷达
		if (count < 300) {
			plus_btn_radar.setEnabled(false);
			plus_btn_ticket.setEnabled(false);
		}
		
		
		
		TextView desc = (TextView)findViewById(R.id.plus_engineer_desc);
		desc.setText(getString(R.string.plus_engineer_desc,user.getExtBuilding()));
		TextView engTitle = (TextView) findViewById(R.id.plus_engineer_title);
		/*最大为4个*/
		if(user.getExtBuilding()>=4){
			// At 4 or more slots the buy button is hidden and the title switches to the other
			// string.
			engTitle.setText(getString(R.string.plus_engineer_title2));
			plus_engineer_btn.setVisibility(View.GONE);
		}else{
			// The next slot's price is both the enable threshold and a title argument.
			int needGolds = getBuyEngineerGold(user.getExtBuilding()+1);
			if(count<needGolds){
				plus_engineer_btn.setEnabled(false);	
			}
			engTitle.setText(getString(R.string.plus_engineer_title,user.getExtBuilding()+1,needGolds));
		}
		
	}

	/**
	 * strs holds the reply fields: strs[0] is usually the payload or "ok"/"err", and strs[1] is
	 * the error code when strs[0] is "err".
	 */
	@Override
	public void dispactch(Message msg, String[] strs) {
		switch (msg.what) {
		// The progress dialog is dismissed first, then getaccount is sent with GETADDITION as its
		// reply code.
		case GETACCOUNT:
			if (progress.isShowing())
				progress.dismiss();
			Orderbroadcast.sendCommand( this, GETADDITION, "getaccount");
			break;
		// After the account is parsed, getaddition is requested, with its reply going to BINDUI.
		case GETADDITION:
			account = (Account) JsonParseUtil.parse(strs[0],
					Account.class);
			Orderbroadcast.sendCommand(this, BINDUI, "getaddition");
			break;
		case NO_USER:
			Toast.makeText(this, getString(R.string.loadind_01),
					Toast.LENGTH_SHORT).show();
			break;
		case PAY:
			progress.show();
			break;
		case ACTIVEOK:
			// Any reply other than "-8" or "ok" leaves the buttons disabled, as set before
			// sending.
			String r = strs[0];
			if (r.equals("-8")) {
                 handler.sendEmptyMessage(InsufficientBalance);
				// the gold shown was stale: fetch it, which enables the buttons again
				Orderbroadcast.sendCommand(this, UPDATEACOUNT, "getaccount");
			} else if (r.equals("ok")) {
				Orderbroadcast.sendCommand(this, UPDATEGETADDITION, "getaccount");
			}
			break;
		case BINDUI:
			addition = (Addition) JsonParseUtil.parse(strs[0],
					Addition.class);			
			BindUI();
			break;
		case InsufficientBalance:
			showInsufficientBalance();
			break;
		// The reply to nametouserid: -1 means no user matched the name, so no transfer is sent.
		case 5:
			int userId = Integer.parseInt(strs[0]);
			if(userId==-1){
				handler.sendEmptyMessage(NO_USER);
				break;
			}
			Orderbroadcast.sendCommand(this, shift_ok, "transfer_gold",
					userId,shiftNum);
			break;
		// progress is shown after GETACCOUNT is posted; the GETACCOUNT case dismisses it when it
		// runs.
		case shift_ok:
			Toast.makeText(this, getString(R.string.msg_209),
					Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessage(GETACCOUNT);
			progress.show();
			break;
		// Only error "-83" gets a toast; other errors are silent. Success updates local queues
		// through nowFinish, which closes the screen.
		case FinishBuild:
			if (strs[0].equals("err")) {
				String m = strs[1];
				if(m.equals("-83")){
					Utils.getToastLong(this, getString(R.string.t_137)).show();
				}
			}else{
				nowFinish();
			}
			break;
		case AirDrop_OK:
			initButton();
			progress.dismiss();
			
			if (strs[0].equals("ok")) {
				// Adds 10 to the static total on AirResourceActivity.
				AirResourceActivity.total+=10;
				Utils.getToastShort(this, R.string.msg_182).show();
				handler.sendEmptyMessage(GETACCOUNT);
				progress.show();
				
			}
			break;
		// UPDATE, UPDATEACOUNT and UPDATEGETADDITION all replace account and re-run initButton
		// without rebuilding the layout.
		case UPDATE:
			account = (Account) JsonParseUtil.parse(strs[0],
					Account.class);
			if (title != null) {
				title.setText(getResources().getString(
						R.string.loading_83, account.getAmount()));
			}
			initButton();
			if (progress.isShowing())
				progress.dismiss();
			break;
		case PAYOK:
			if (progress.isShowing())
				progress.dismiss();
			Utils.getToastLong(this, R.string.new_18).show();
			break;
		case UPDATEACOUNT:
			account = (Account) JsonParseUtil.parse(strs[0],
					Account.class);
			if (title != null) {
				title.setText(getResources().getString(
						R.string.loading_83, account.getAmount()));
			}
			
			initButton();
			progress.dismiss();
			break;
		// After the gold refresh, boost times are refetched; UPDATEGETADDITIONOK stores them and
		// copies them to the cities, and the running tick picks them up from the field.
		case UPDATEGETADDITION:
			account = (Account) JsonParseUtil.parse(strs[0],
					Account.class);
			if (title != null) {
				title.setText(getResources().getString(
						R.string.loading_83, account.getAmount()));
			}
			initButton();
			Orderbroadcast.sendCommand(this, UPDATEGETADDITIONOK, "getaddition");
			break;
		case UPDATEGETADDITIONOK:
			if (progress.isShowing())
				progress.dismiss();
			addition = (Addition) JsonParseUtil.parse(strs[0],
					Addition.class);			
			
			ArrayList<CityInfo> citys = user.getCityInfoList();
			for (CityInfo c : citys) {
				c.setLastPlus(addition.getLastPlus());
				c.setLastPlusAttack(addition.getLastPlusAttack());
				c.setLastPlusClay(addition.getLastPlusClay());
				c.setLastPlusDefend(addition.getLastPlusDefend());
				c.setLastPlusFood(addition.getLastPlusFood());
				c.setLastPlusIron(addition.getLastPlusIron());
				c.setLastPlusWood(addition.getLastPlusWood());
			}
			break;
		// PAY_OK is the reply to gfan_pay from the SDK paths and only refreshes gold.
		case PAY_OK:	
			Orderbroadcast.sendCommand(this, UPDATE, "getaccount");
			break;
		// msg.arg1 and the first element of msg.obj, which must be an Object[], are the gfan_pay
		// arguments.
		case LEDOU_SUCCESS_CODE:
			Orderbroadcast.sendCommand(this, PAY_OK,
					"gfan_pay", msg.arg1,
					((Object[]) msg.obj)[0],-1);
			break;
		// Sends one gfan_pay per count in arg2, adding the index to the id: with id "A" and arg2 3
		// it sends "A0", "A1", "A2".
		case LEDOU_CHECK_CODE:
			for(int i=0;i<msg.arg2;i++){
				Orderbroadcast.sendCommand(this, PAY_OK,
						"gfan_pay", msg.arg1,
						((Object[]) msg.obj)[0]+""+i, -1);
			}
			break;
			
		// Error codes "-80", "-81" and "-82" each map to a toast; other codes show nothing. On
		// success the parsed gift list goes to CdkeyActivity.
		case CDKEYGIFT:
			if (progress.isShowing())
				progress.dismiss();
			if (strs[0].equals("err")) {
				Utils.debug(".........status:" + strs[0] + ".." + strs[1]);
				String m = strs[1];
				Utils.debug("........." + m);
				if(m.equals("-80")){
					Utils.getToastLong(this,
							getString(R.string.n_38)).show();
				}
				if(m.equals("-81")){
					Utils.getToastLong(this,
							getString(R.string.n_39)).show();
				}
				if(m.equals("-82")){
					Utils.getToastLong(this,
							getString(R.string.n_41)).show();
				}
			}else{
				ArrayList<GiftPackage> gps = (ArrayList<GiftPackage>)JsonParseUtil.parse(strs[0],GiftPackage.class);
				Intent intent = new Intent(plusActivity.this,CdkeyActivity.class);
				intent.putExtra("gps", gps);
				startActivity(intent);
				
			}
			break;
		case 2402:
			handler.sendEmptyMessage(GETACCOUNT);
			break;
		// The reply is a comma list of key:value pairs. Only key "0" counts: value "0" shows the
		// first-charge button and any other value hides it, so "0:0,1:1" shows it.
		case GETVIPGIFTDICT:
			Utils.debug("VIP礼包按钮激活"+strs[0]);
			String[] arr= strs[0].split(",");
			for(int i=0;i<arr.length;i++){
				String[] temp = arr[i].split(":");
				Utils.debug("VIP礼包按钮激活temp[0]"+temp[0]);
				if(temp.length>=2 && temp[0].equals("0")){
					if(temp[1].equals("0")){
						btn_firstcharge.setVisibility(View.VISIBLE);
					}else{
						btn_firstcharge.setVisibility(View.GONE);
					}
				}
					
					Utils.debug("VIP礼包按钮激活"+arr[i]);
			}
			break;
		// On "ok" the owned-goods list is requested again, which is where show reads effects from.
		case BUYPROP:
			if (strs[0].equals("ok")) {
				Orderbroadcast.sendCommand("usergoodslist", "0");
				Utils.getToastShort(this, R.string.t_49).show();
			} else {
				Utils.getToastShort(this, R.string.t_50).show();
			}
			// Always refetches gold, whose UPDATEACOUNT case re-enables buttons and dismisses the
			// progress shown next.
			Orderbroadcast.sendCommand(this, UPDATEACOUNT, "getaccount");
			progress.show();
			break;
			
		// GETACCOUNT leads to a full rebind, so the engineer title and price reflect the new slot
		// count.
		case BUY_ENGINEER_OK:
			if (strs[0].equals("ok")) {
				user.setExtBuilding(user.getExtBuilding()+1);
			}
			
			handler.sendEmptyMessage(GETACCOUNT);
			break;
			
		case JOINCARD:
			progress.dismiss();
			if(strs[0].equals("ok")){
				c.dismiss();
				Utils.getToastShort(this, R.string.new_18).show();
				handler.sendEmptyMessage(GETACCOUNT);
			}else{
				
				btn.setEnabled(true);
				
				// An error code in strs[2] is read only when there are more than two fields; for
				// -4, strs[1] equal to "-66" picks t_12, otherwise t_13.
				if(strs.length>2){
					int errcode = Integer.parseInt(strs[2]);
					int errCodeMessage=-1;
					switch (errcode) {
					case -4:
						if(strs[1].equals("-66")){
							errCodeMessage=R.string.t_12;
						}else{
							errCodeMessage=R.string.t_13;
						}
						
						break;
					case -5:
						errCodeMessage=R.string.t_13;
						break;
					case -3:
						errCodeMessage=R.string.t_11;
						break;
					case -2:
						errCodeMessage=R.string.t_10;
						break;
					case -1:
						errCodeMessage=R.string.t_9;
						break;
					case 1:
						errCodeMessage=R.string.t_18;		
					}
					
					if(errCodeMessage!=-1){
						Utils.getToastShort(this, errCodeMessage).show();
					}
				}	
			}
			break;

		}
	}

	/**
	 * Checks locally that the current city has something to finish for the current type, before
	 * nowfinish is sent.
	 */
	private boolean canNowFinish() {
		// Type 2 looks at troop and science queues, and any uncompleted entry in the current city
		// counts.
		if (type == 2) {
			ArrayList<TroopsScienceQueue> ts = user.getTroopsScienceQueue();
			if (ts != null) {
				for (TroopsScienceQueue q : ts) {
					if (q.getCityID() == user.getCurrentCity()
							&& !q.getCompleted()) {
						return true;
					}
				}
			}
		} else {
			ArrayList<BuildQueue> buildQueues = user.getCityBuildQueue();
			if (buildQueues != null) {
				for (BuildQueue q : buildQueues) {
					if (q.getTileID() == user.getCurrentCity()) {
						// Type 1 counts build entries whose action is not 3, and type 3 counts
						// only those with action 3; completed entries never count.
						if (type == 1) {
							if (q.getBuildAction() == 3) {
								continue;
							}
						} else if (q.getBuildAction() != 3) {
							continue;
						}
						if (q.getCompleted()) {
							continue;
						}
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Runs after the server accepts nowfinish: sets matching local queue entries due now, updates
	 * the label and closes the screen.
	 */
	void nowFinish() {
		TextView ftime = (TextView) findViewById(R.id.plus_txt_ftime);
		// Every troop or science entry in the current city gets the new due time, completed or
		// not.
		if (type == 2) {
			ArrayList<TroopsScienceQueue> ts = user.getTroopsScienceQueue();
			if (ts != null) {
				for (TroopsScienceQueue q : ts) {
					if (q.getCityID() == user.getCurrentCity()) {
						q.setDueTime(new Date(MConsCalculate.getCurrentTime()));
					}
				}
				ftime.setText(getResources().getString(R.string.t_91));
			}
		} else {
			ArrayList<BuildQueue> buildQueues = user.getCityBuildQueue();
			if (buildQueues != null) {
				for (BuildQueue q : buildQueues) {
					if (q.getTileID() == user.getCurrentCity()) {
						// Selects the same action split as canNowFinish, without the completed
						// check.
						if (type == 1?q.getBuildAction()!=3:q.getBuildAction() == 3) {
							q.setDueTime(new Date(MConsCalculate.getCurrentTime()));
						}
					}
				}
				ftime.setText(getResources()
						.getString(type == 1 ? R.string.loading_87 : R.string.t_92));
			}
		}
		finish();
	}
	
	/**
	 * Zero until a finish button is clicked; the FinishBuild reply reads whatever value the last
	 * click left.
	 */
	private int type = 0;
	
	/**
	 * Shared by fBtn, fBtn_yj and fBtn_wx, which map to types 1, 2 and 3 by view id.
	 */
	View.OnClickListener nowFinishListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// For fBtn, task 4 in the task map is marked status 3 and removed before canNowFinish
			// runs, so this happens even when nothing can be finished.
			if(v.getId()==fBtn.getId()){
				type=1;
				Map<Integer,TaskItem> taskMap = user.getTaskMap();
				if (taskMap!=null) {
					TaskItem task = taskMap.get(4);
					if (task!=null) {
						Orderbroadcast.sendCommand("updatetaskstatus", task.getTaskID(),3);
						task.setTaskStatus(3);
						taskMap.remove(4);
					}
				}
			}else if(v.getId()==fBtn_yj.getId()){/*研究*/
				// The research button does the same with task 26.
				type=2;
				Map<Integer,TaskItem> taskMap = user.getTaskMap();
				if (taskMap!=null) {
					TaskItem task = taskMap.get(26);
					if (task!=null) {
						Orderbroadcast.sendCommand("updatetaskstatus", task.getTaskID(),3);
						task.setTaskStatus(3);
						taskMap.remove(26);
					}
				}
			}else{
				type=3;
			}
			// Refusing here avoids a server call when the local queues show nothing to speed up.
			if (!canNowFinish()) {
				Utils.getToastShort(plusActivity.this,
						R.string.t_102).show();
				return;
			}
			// The reply code FinishBuild sends the result back to dispactch.
			Orderbroadcast.sendCommand(plusActivity.this, FinishBuild, "nowfinish",user.getCurrentCity(),type);
		}
	};
	
	/**
	 * Builds an id from the current time, used by the onActivityResult branch for request 10000.
	 */
	public String makeOrderId()
	 {
		 Date now=new Date();
		 // Fields are joined with no padding or separators, and Date's getters give years since
		 // 1900, a zero-based month and getDay as the weekday; hours 1 with minutes 23, and hours
		 // 12 with minutes 3, both produce "123".
		 return String.format("%d%d%d%d%d%d", now.getYear(),now.getMonth(),now.getDay(),now.getHours(),now.getMinutes(),now.getSeconds());
	 }
}
