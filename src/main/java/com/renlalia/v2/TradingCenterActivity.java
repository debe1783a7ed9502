/*
 * Shows one map tile loaded as a TradingPort and lets the player rename it, collect from it, send
 * spies, conquerors or reinforcements to it, and queue the troops stationed there to march to
 * another city. Loading is a chain of message codes handled in dispactch: GETNPCCITY asks for the
 * tile, GETNPCCITYOK parses it into city and asks for troops, GETNPCTROOPS splits them into
 * myTroops_a and myTroops_b, and UPDATEUI then runs UpdateUI, which fills every view and installs
 * the final click listeners. Each server call passes Orderbroadcast.sendCommand the code whose
 * case in dispactch reads the reply's data array. UpdateUI and updateTroops rely on city, user and
 * isOwner set earlier in that chain, and a 24-hour collect cooldown is shown by the shared
 * countdown timer.
 */
package com.renlalia.v2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.ArmItem;
import com.renlalia.client.Armies;
import com.renlalia.client.BuildQueue;
import com.renlalia.client.CityInfo;
import com.renlalia.client.CityTroop;
import com.renlalia.client.CombatQueue;
import com.renlalia.client.GameResource;
import com.renlalia.client.Goods;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.TradingPort;
import com.renlalia.client.TroopsScienceQueue;
import com.renlalia.client.User;
import com.renlalia.client.WorldMapInfo;
import com.renlalia.client.WorldMapTile;
import com.renlalia.uc.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * The handler, progress dialog, dispactch hook, TAG, getCurrentUser and getGameResource used here
 * are not declared in this class and come from CustomizeActivity.
 */
public class TradingCenterActivity extends CustomizeActivity {
	private WorldMapInfo tileinfo = null;  
	
	private Button btn_back,btn_spy,btn_conquer,btn_reinforce;
	/**
	 * Tile shown here, taken from the tileID intent extra, or -1 when the extra is missing; every
	 * server command and the troop split use it.
	 */
	private int tileID;
	/**
	 * Title text built by UpdateUI from the type name or custom name, then "(rank)", then the
	 * coordinates for tiles held by a player; it is also sent as the name extra for spy and
	 * conquer.
	 */
	private String cityName;
	/**
	 * Message codes shared by handler messages and server replies; as case labels of the one
	 * switch in dispactch they must stay distinct from each other and from NPKACTIVITY.
	 */
	private final int  UPDATEUI = 10;
	private final int GETARMIES = 11;
	private final int GETNPCCITY = 13;
	private final int UPDATE = 14;
	private final int GETRESOURCE = 15;
	private final int CLOSEPROGRESS = 16;
	private final int MODIFY_TC_NAME = 17;
	private final int MODIFY_TC_NAME_OK = 18;
	private final int GETNPCCITYOK=19;
	private final int GETNPCTROOPS=20;
	private final int ADDQ=21;
    private final int COLLECTGOLD=22;
    private final int COLLECTGOLD_OK=23;
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if(countdown!=null)countdown.cancel();
		super.onDestroy();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// The intent is read before super.onCreate; only its tileID extra is used.
		Intent intent=getIntent();
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tradingpost_layout);
    	getWindow().setAttributes(Utils.getWinlayoutParams(TradingCenterActivity.this,0.78, 0.98));
    	tileID=intent.getIntExtra("tileID", -1);
        user = getCurrentUser();
        TextView txtPoint = (TextView) this.findViewById(R.id.wild_point);
		// Until the tile loads, the point line shows this tile's own coordinates.
		String xyString = Utils.getXYString(tileID);
		txtPoint.setText(xyString);
		TextView title = (TextView) this.findViewById(R.id.wild_title);
		title.setText(cityName);
		btn_back=(Button) findViewById(R.id.wild_btn_back);
		btn_spy=(Button) findViewById(R.id.wild_btn_spy);
		btn_conquer=(Button) findViewById(R.id.wild_btn_conquer);
		
		// Spy and conquer stay disabled until UpdateUI has a loaded city, because their final
		// listeners read city and the user's rank.
		btn_conquer.setEnabled(false);
		btn_spy.setEnabled(false);
		setEvents();
		// Starts the load chain; nothing below the header is filled until the GETNPCTROOPS reply
		// triggers UPDATEUI.
		handler.sendEmptyMessage(GETNPCCITY);
		
	}
	/**
	 * Null until GETNPCCITYOK parses the reply; that case closes the screen if parsing yields
	 * null, so through this chain UpdateUI runs only with a city set.
	 */
	TradingPort city=null;
	/**
	 * Current user; its status, military rank, current city and city list drive every permission
	 * check below.
	 */
	User user;
	private BarracksAdapter adapter;	
	/**
	 * Redraws the whole screen from city and the two troop lists. It runs again after every troop
	 * reload, so each step replaces what the last pass built: views are cleared, the countdown is
	 * swapped and listeners are set anew.
	 */
	void UpdateUI() {
		Hashtable<String, Integer> mImageList = getGameResource()
		.getCityTileImages();
		btn_spy.setEnabled(true);
		LinearLayout line = (LinearLayout) findViewById(R.id.wild_troops);
		line.removeAllViews();
		line.setGravity(Gravity.CENTER_HORIZONTAL);
		ImageView icon = (ImageView) this.findViewById(R.id.wild_icon);
		// Owner means the tile's user ID equals the current user's; every owner-only control below
		// keys on this flag.
		isOwner=city!=null&&city.getUserID()==user.getUserID();
		if (icon != null && city.getLevel() >= 0 && city.getLevel()<= 20) {
			icon
			.setImageDrawable(getResources()
					.getDrawable(
							mImageList
							.get("icon_lv"
									+ city.getLevel())));
		}
		// Default title by type: barracks levels 7 to 10 get their own strings, other barracks
		// levels txt_359, tower n_42, base n_43 and all other types txt_351. A non-empty name from
		// the server replaces any of these; an unnamed level-8 barracks at rank 3 shows the tt_89
		// text followed by "(3)".
		if(city.getOasisType()==TradingPort.OasisType_Barracks){
		switch(city.getLevel()){
		case 7:
			cityName=getString(R.string.tt_88);
			break;
		case 8:
			cityName=getString(R.string.tt_89);
			break;
		case 9:
			cityName=getString(R.string.tt_90);
			break;
		case 10:
			cityName=getString(R.string.tt_91);
			break;
		default:
			cityName=getString(R.string.txt_359);
			break;
		}
		}else if(city.getOasisType()==TradingPort.OasisType_Tower){
			cityName=getString(R.string.n_42);
		}else if(city.getOasisType()==TradingPort.OasisType_Base){
			cityName=getString(R.string.n_43);
		}else{
			cityName=getResources().getString(R.string.txt_351);
		}
		if(city.getName()!=null&&!city.getName().equals("")){
			cityName=city.getName();
		}
		int currentCity=user.getCurrentCity();
		// Distance from the user's current city to this tile; the "#.0" pattern prints 12.34 as
		// 12.3 and 0.5 as .5, since the # drops a zero integer part.
		float dis=Combats.getDistance(currentCity, tileID);
		DecimalFormat df=new DecimalFormat("#.0");
		TextView wild_distance=(TextView) findViewById(R.id.wild_distance);
		wild_distance.setText(getResources().getString(R.string.tileinfo_label_distance)+df.format(dis));
		cityName+="("+city.getMilitaryRank()+")";
		TextView title = (TextView) this.findViewById(R.id.wild_title);
		title.setText(cityName);
		// For a tile held by a player, the coordinates are added to the title and the point line
		// switches to the holder's name with the coordinates of city.getOwner().
		if (city.getUserID() > 0) {
			TextView txtPoint = (TextView) this.findViewById(R.id.wild_point);
			String xyString = "(" + WorldMapTile.getX(tileID) +
			"," + WorldMapTile.getY(tileID) + ")";
			cityName += xyString;
			title.setText(cityName);
			String playerName = String.format(getResources().getString(R.string.txt_356),city.getUsername())
			+"("+WorldMapTile.getX(city.getOwner())+","+WorldMapTile.getY(city
					.getOwner())+")";
			txtPoint.setText(playerName);
		}
		// Only the owner can rename: tapping the title opens a dialog, a name passing
		// Utils.checkUserName posts MODIFY_TC_NAME, and a failing one only shows txt_353.
		if(isOwner){
			title.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LinearLayout myLayout = new LinearLayout(TradingCenterActivity.this);
					// et is a field because MODIFY_TC_NAME and MODIFY_TC_NAME_OK read it after the
					// dialog has closed; each tap replaces it.
					et = new EditText(TradingCenterActivity.this);
					myLayout.addView(et, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					AlertDialog.Builder b = new AlertDialog.Builder(TradingCenterActivity.this).setTitle(getResources().getString(R.string.txt_352)).setView(myLayout);
					b.setPositiveButton(getResources().getString(R.string.server_btnOK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if(Utils.checkUserName(et.getText().toString()))handler.sendEmptyMessage(MODIFY_TC_NAME);
							else Toast.makeText(TradingCenterActivity.this, getResources().getString(R.string.txt_353), Toast.LENGTH_SHORT).show();
						}
					});
					b.setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
							
						}
					});
					b.create();
					b.show();
				}
			});
			
			// The owner gets no spy or conquer buttons, though their listeners are still set
			// below.
			btn_spy.setVisibility(View.GONE);
			btn_conquer.setVisibility(View.GONE);
		}
		// Reinforce appears for the owner and for any tile with a positive user ID. A newbie gets
		// msg_114 when the tile is someone else's, a normal user opens SendTroopsActivity with
		// type_id 2 and trad 1, and every other case, a newbie owner included, gets msg_163.
		if(isOwner||(!isOwner&&city.getUserID()>0)){
		btn_reinforce = (Button) this.findViewById(R.id.wild_btn_reinforce);
		btn_reinforce.setVisibility(View.VISIBLE);
		btn_reinforce.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (user.getStatus() == User.STATUS_NEWBIE
						&& city.getUserID() != user.getUserID()) {
					Utils.getToastShort(TradingCenterActivity.this,
							R.string.msg_114).show();
				} else if (user.getStatus() == User.STATUS_NORMAL) {
					Intent intent = new Intent();
					intent.putExtra("tileID", tileID);
					intent.putExtra("name", city.getName());
					intent.putExtra("type_id", 2);
					intent.putExtra("trad", 1);
					intent.setClass(TradingCenterActivity.this, SendTroopsActivity.class);
					startActivity(intent);
				} else {
					Utils.getToastShort(TradingCenterActivity.this,
							R.string.msg_163).show();
				}
			}
		});
		}//end of owner
		ImageView res_icon=(ImageView) findViewById(R.id.tradingcenter_resource_icon);
		TextView res_name=(TextView) findViewById(R.id.tradingcenter_resource_name);
		TextView res_level=(TextView) findViewById(R.id.tradingcenter_resource_level);
		TextView res_desc=(TextView) findViewById(R.id.tradingcenter_resource_desc);
		res_btn_impose=(Button) findViewById(R.id.tradingcenter_resource_impose);
		ImageView barracksIcon=(ImageView) findViewById(R.id.tradingcenter_barracks_icon);
		TextView barracksName=(TextView) findViewById(R.id.tradingcenter_barracks_name);
		TextView barracksLevel=(TextView) findViewById(R.id.tradingcenter_barracks_level);
		TextView barracksDesc=(TextView) findViewById(R.id.tradingcenter_barracks_desc);
		Button res_barracks_upgrade=(Button) findViewById(R.id.tradingcenter_barracks_upgrade);
		TextView attack_desc=(TextView) findViewById(R.id.tradingcenter_attack_info);
		View barracksLine = this.findViewById(R.id.wild_barracks_line);
		LinearLayout barracksBox = (LinearLayout) findViewById(R.id.wild_barracks_box);
		RelativeLayout barracksInfoBox = (RelativeLayout) findViewById(R.id.tradingcenter_barracks_info_box);
		// Visitors see the collect and upgrade buttons but cannot press them.
		if(!isOwner){
			res_btn_impose.setEnabled(false);
			res_barracks_upgrade.setEnabled(false);
		}
		LinearLayout attackInfoBox = (LinearLayout) findViewById(R.id.tradingcenter_attack_info_box);
		GameResource res = getGameResource();
		res_barracks_upgrade.setText(getResources().getString(R.string.txt_360));
		attack_desc.setText(String.format(getResources().getString(R.string.txt_361), "xx"));
		RelativeLayout tradingcenter_resource_box=(RelativeLayout) findViewById(R.id.tradingcenter_resource_box);
		final TextView res_desc2=(TextView) findViewById(R.id.tradingcenter_resource_desc2);
		res_desc2.setVisibility(View.VISIBLE);
		// Resource type: with enablePlus the button posts GETRESOURCE when pressed; without it no
		// listener is set and only the cooldown check below runs.
		if(city.getOasisType()==TradingPort.OasisType_Resource){
			tradingcenter_resource_box.setVisibility(View.VISIBLE);
			res_name.setText(getResources().getString(R.string.txt_362));
			res_level.setText(String.format(getResources().getString(R.string.txt_348), city.getLevel()));
			res_icon.setImageDrawable(res.getNamedResource("trading_center1"));
			res_btn_impose.setText(getResources().getString(R.string.txt_363));
			if(city.getEnablePlus()){
				res_btn_impose.setOnClickListener(new OnClickListener(){
					public  void onClick(View v){
						handler.sendEmptyMessage(GETRESOURCE);
					}
				});
			}else{
				// Imposing has a 24-hour cooldown: 24*60*60*1000 = 86,400,000 ms since the last
				// check. Only the owner gets a live countdown. For example, a last check 20 hours
				// ago starts a 4-hour timer that ticks every second and re-enables the button when
				// it finishes. A redraw replaces the running timer; closing the screen stops it.
				if(MConsCalculate.getCurrentTime()-city.getLastCheck().getTime()<24*60*60*1000){
					res_btn_impose.setEnabled(false);
					if(isOwner){
						final TextView res_timer=(TextView) findViewById(R.id.tradingcenter_resource_desc2);
						res_timer.setVisibility(View.VISIBLE);
						res_timer.setTextColor(Color.RED);
						if(countdown!=null)countdown.cancel();
						countdown=new CountDownTimer(city.getLastCheck().getTime()+24*60*60*1000-MConsCalculate.getCurrentTime(), 1000){

							// The countdown shows in red in place of the orbit line, which
							// comes back in green when it ends.
							@Override
							public void onTick(long millisUntilFinished) {
								res_timer.setText(Utils.getTime(millisUntilFinished));
								res_timer.setTextColor(Color.RED);
							}

							@Override
							public void onFinish() {
								res_btn_impose.setEnabled(true);
								res_timer.setText(String.format(getResources().getString(R.string.txt_365), city.getOrbit()));
								res_timer.setTextColor(Color.GREEN);
							}
							
						};
						countdown.start();
					}
				}
			}
			// The green or red enablePlus note is shown only to the owner; for a visitor colorDesc
			// stays empty, and the same holds in the two branches below.
			String colorDesc="";
			if(isOwner){
				if(city.getEnablePlus()){
					colorDesc="<font color='green'>"+getResources().getString(R.string.txt_366)+"</font>";
				}else{
					
					colorDesc="<font color='red'>"+getResources().getString(R.string.txt_367)+"</font>";
				}
			}
			// Html.fromHtml is needed because colorDesc carries font tags; txt_347 is filled with
			// the output for the tile's level.
			res_desc.setText(Html.fromHtml(String.format(getResources().getString(R.string.txt_347),MConsCalculate.getTradingCenterOutputByLevel(city.getLevel()))+colorDesc));
			res_desc2.setText(String.format(getResources().getString(R.string.txt_365), city.getOrbit()));
			res_desc2.setTextColor(Color.GREEN);
		}else if(city.getOasisType()==TradingPort.OasisType_Addition){
			tradingcenter_resource_box.setVisibility(View.VISIBLE);
			res_name.setText(getResources().getString(R.string.txt_364));
			res_level.setText(String.format(getResources().getString(R.string.txt_348), city.getLevel()));
			res_icon.setImageDrawable(res.getNamedResource("trading_center2"));
			String colorDesc="";
			if(isOwner){
				if(city.getEnablePlus()){
					colorDesc="<font color='green'>"+getResources().getString(R.string.txt_366)+"</font>";
				}else{
					
					colorDesc="<font color='red'>"+getResources().getString(R.string.txt_367)+"</font>";
				}
			}
			res_desc.setText(Html.fromHtml(String.format(getResources().getString(R.string.txt_350),city.getPlus(),colorDesc)));
			res_desc2.setText(String.format(getResources().getString(R.string.txt_365), city.getOrbit()));
			res_desc2.setTextColor(Color.GREEN);
			res_btn_impose.setVisibility(View.GONE);
		}else if(city.getOasisType()==TradingPort.OasisType_Barracks){
			tradingcenter_resource_box.setVisibility(View.VISIBLE);
			res_name.setText(getResources().getString(R.string.txt_359));
			res_level.setText(String.format(getResources().getString(R.string.txt_348), city.getLevel()));
			res_btn_impose.setText(getResources().getString(R.string.txt_363));
			if(city.getEnablePlus()){
				res_btn_impose.setOnClickListener(new OnClickListener(){
					public  void onClick(View v){
						if(city.getLevel()<7){
						handler.sendEmptyMessage(GETRESOURCE);
						}else{
							res_btn_impose.setEnabled(false);
							handler.sendEmptyMessage(COLLECTGOLD);
						}
					}
				});
			}else{
				res_btn_impose.setEnabled(false);
			}
			String colorDesc="";
			if(isOwner){
				if(city.getEnablePlus()){
					colorDesc="<font color='green'>"+getResources().getString(R.string.txt_366)+"</font>";
				}else{
					
					colorDesc="<font color='red'>"+getResources().getString(R.string.txt_367)+"</font>";
				}
			}
			String resDesc;
			// From level 7 the cooldown check runs whether or not enablePlus is set, so a button
			// enabled just above is disabled again while the cooldown lasts. The icon has one
			// image each for levels 7 to 10; any higher level sets no icon here.
			if(city.getLevel()>=7){
				res_btn_impose.setText(getString(R.string.msg_145));
				//是否冷却完成
				if(MConsCalculate.getCurrentTime()-city.getLastCheck().getTime()<24*60*60*1000){
					res_btn_impose.setEnabled(false);
					if(isOwner){
						final TextView res_timer=(TextView) findViewById(R.id.tradingcenter_resource_desc2);
						res_timer.setVisibility(View.VISIBLE);
						res_timer.setTextColor(Color.RED);
						if(countdown!=null)countdown.cancel();
						countdown=new CountDownTimer(city.getLastCheck().getTime()+24*60*60*1000-MConsCalculate.getCurrentTime(), 1000){

							// The countdown shows in red in place of the orbit line, which
							// comes back in green when it ends.
							@Override
							public void onTick(long millisUntilFinished) {
								res_timer.setText(Utils.getTime(millisUntilFinished));
								res_timer.setTextColor(Color.RED);
							}

							@Override
							public void onFinish() {
								res_btn_impose.setEnabled(true);
								res_timer.setText(String.format(getResources().getString(R.string.txt_365), city.getOrbit()));
								res_timer.setTextColor(Color.GREEN);
							}
							
						};
						countdown.start();
					}
				}
				city.getPlus().intValue();
				switch(city.getLevel()){
				case 7:
					res_icon.setImageDrawable(res.getNamedResource("trading_center7"));
					break;
				case 8:
					res_icon.setImageDrawable(res.getNamedResource("trading_center8"));
					break;
				case 9:
					res_icon.setImageDrawable(res.getNamedResource("trading_center9"));
					break;
				case 10:
					res_icon.setImageDrawable(res.getNamedResource("trading_center10"));
					break;
				}
				resDesc=getResources().getString(R.string.n_18)+colorDesc;
			}else{
				// Levels below 7 show the trading_center3 icon and the level-based output text.
				res_icon.setImageDrawable(res.getNamedResource("trading_center3"));
				//兵营
				resDesc=String.format(getResources().getString(R.string.txt_347),MConsCalculate.getTradingCenterOutputByLevel(city.getLevel()))+colorDesc;
				res_desc2.setText(String.format(getResources().getString(R.string.txt_365), city.getOrbit()));
				res_desc2.setTextColor(Color.GREEN);
			}
			res_desc.setText(Html.fromHtml(resDesc));
		}
		// Runs after every branch, so tower, base and other types also get the green orbit line.
		// When a countdown was started above, its ticks later overwrite this with the red timer.
		res_desc2.setText(String.format(getResources().getString(R.string.txt_365), city.getOrbit()));
		res_desc2.setTextColor(Color.GREEN);
		updateTroops();
		// Conquer is enabled only now, and this listener replaces the one from setEvents, because
		// both need city.
		btn_conquer.setEnabled(true);
		btn_conquer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A newbie, free-war or holiday user may conquer only their own or an unowned
				// tile. Above level 6 the tile level may exceed the user's rank by at most one:
				// level 9 is refused with txt_377 at rank 7 (9 > 8) and allowed at rank 8 (9 > 9
				// is false). Passing both checks opens SendTroopsActivity with type_id 512.
				if ((user.getStatus() == User.STATUS_NEWBIE
						|| user.getStatus() == User.STATUS_FREEWAR || user
						.getStatus() == User.STATUS_HOLIDAY)
						&& !(isOwner || (city.getUserID() <= 0))) {
					Utils.getToastShort(TradingCenterActivity.this, R.string.msg_114).show();
				}else if(city.getLevel()>6&&city.getLevel()>user.getMilitaryRank()+1){
					Toast.makeText(TradingCenterActivity.this, getResources().getString(R.string.txt_377), Toast.LENGTH_SHORT).show();		
				} else {
					Intent intent = new Intent();
					intent.putExtra("tileID", tileID);
					intent.putExtra("name", cityName);
					intent.putExtra("type_id", 512);
					intent.setClass(TradingCenterActivity.this,
							SendTroopsActivity.class);
					startActivity(intent);
				}
			}
		});
		// Replaces the empty spy listener installed by setEvents. Only a STATUS_NORMAL user can
		// send spies. Newbie, free-war and holiday get msg_114, and any other status gets
		// msg_163.
		btn_spy.setOnClickListener(new OnClickListener() {// 探子
					@Override
					public void onClick(View v) {
						if (user.getStatus() == User.STATUS_NEWBIE
								|| user.getStatus() == User.STATUS_FREEWAR || user
								.getStatus() == User.STATUS_HOLIDAY) {
							Utils.getToastShort(TradingCenterActivity.this, R.string.msg_114).show();
						} else if (user.getStatus() == User.STATUS_NORMAL) {
							// Same level rule as conquer; spies are sent with type_id 1.
							if(city.getLevel()>6&&city.getLevel()>user.getMilitaryRank()+1){
								Toast.makeText(TradingCenterActivity.this, getResources().getString(R.string.txt_377), Toast.LENGTH_SHORT).show();		
							}else{
							Intent intent = new Intent();
							intent.putExtra("tileID", tileID);
							intent.putExtra("name", cityName);
							intent.putExtra("type_id",1);
							intent.setClass(TradingCenterActivity.this,
									SendTroopsActivity.class);
							startActivity(intent);
							}
						} else {
							Utils.getToastShort(TradingCenterActivity.this,
									R.string.msg_163).show();
						}
					}
				});
			}

			
			

	/**
	 * Opens BarracksBuildActivity for this tile with armType 1 under request code 18; on SDK
	 * version 7 or older this screen also closes itself.
	 */
	void onTest(){
		Intent intent = new Intent();
		intent.setClass(this, BarracksBuildActivity.class);
		intent.putExtra("armType", 1);
		intent.putExtra("pointID",tileID);
		startActivityForResult(intent, 18);
		if(Utils.getAndroidSDKVersion()<=7)finish();
	}
    
	/**
	 * Results from request code 18, whether from here or from TroopsInfoActivity, are ignored and
	 * nothing is reloaded on return.
	 */
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
	}

	Bundle mapSendTroops;

	
    /**
     * Handled in the same dispactch switch as the other message codes.
     */
    private final static int NPKACTIVITY = 4874;
	EditText et;
	/**
	 * Kept as a field so the countdown, the barracks listener and GETRESOURCE can enable or
	 * disable it.
	 */
	Button res_btn_impose;
	/**
	 * Shared by the resource and barracks branches of UpdateUI; only one of those branches runs
	 * per redraw.
	 */
	CountDownTimer countdown;
	/**
	 * Troops whose city ID equals this tile, listed first in updateTroops; refilled on each
	 * GETNPCTROOPS reply.
	 */
	private ArrayList<CityTroop> myTroops_a = new ArrayList<CityTroop>();
	/**
	 * All other troops at this tile, grouped by city in updateTroops.
	 */
	private ArrayList<CityTroop> myTroops_b = new ArrayList<CityTroop>();


	/**
	 * Set by UpdateUI before updateTroops, which uses it to choose the troop adapter, show upkeep
	 * and draw the per-city send rows.
	 */
	private boolean isOwner = false;
	private boolean canSend=true;

	/**
	 * Rebuilds the rally list: first this tile's own troops with their upkeep, then, for the owner
	 * only, one block per city ID from Armies.getInCityIDs with a send row, grid and upkeep. A
	 * visitor sees upkeep as ???, and city groups are not drawn for a visitor but still count, so
	 * loading_92 appears only when both parts have no troops.
	 */
	protected void updateTroops() {
		user.getCityTroop();
		boolean hasRally = false;
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.rallpoint_content);
		// Clears the previous pass, since this runs after every reload.
		linearLayout.removeAllViewsInLayout();		
		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		if (myTroops_a.size() > 0) {
			addTitle(linearLayout,getResources().getString(R.string.txt_357));
			addLine(linearLayout);
			addTroopGrid(linearLayout, myTroops_a);
			if(isOwner)addTitle(linearLayout, getResources().getString(R.string.loading_89)+Armies.getUpkeepByCityTroops(myTroops_a));
			else addTitle(linearLayout, getResources().getString(R.string.loading_89)+"???");
			addLine(linearLayout);
			hasRally = true;
		}
		ArrayList<Integer> inCityIDs = Armies.getInCityIDs(myTroops_b, tileID); 
		for (Integer i : inCityIDs) {
			ArrayList<CityTroop> temp = Armies.getFromCityTroops(i, myTroops_b);
			if (temp.size() != 0) {
				if (isOwner) {
					CityInfo c = user.getCityInfo(i);
					if (c != null){
						addButton(linearLayout,i,tileID,getResources().getString(R.string.loading_90,c.getName()),temp);
					
					}else
						addButton(linearLayout,i,tileID,getResources().getString(R.string.loading_90, Utils.getXYString(i)),temp);
					
					addLine(linearLayout);
					addTroopGrid(linearLayout, temp);
					if(isOwner)addTitle(linearLayout, getResources().getString(R.string.loading_89)+Armies.getUpkeepByCityTroops(temp));
					else addTitle(linearLayout, getResources().getString(R.string.loading_89)+"???");
					addLine(linearLayout);
				}
				hasRally = true;
			}
		}

		if (!hasRally) {
			addTitle(linearLayout, getResources().getString(R.string.loading_92));
			addLine(linearLayout);
		}

	}
    
	/**
	 * Adds a centered label at size 14 in scaled pixels with 5-pixel top and bottom margins; it
	 * serves as heading, upkeep line and the label beside a send button.
	 */
	protected void addTitle(ViewGroup parent, String title) {
		TextView tv = new TextView(this);
		tv.setText(title);
		tv.setTextSize(14);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 5, 0, 5);
		tv.setLayoutParams(lp);
		parent.addView(tv,lp);
	}

	/**
	 * Adds a three-column grid over list; the owner gets the default TroopGridAdapter and visitors
	 * the one built with false. Utils.setGridViewHeight runs once the grid has its adapter and
	 * parent, and tapping an item opens TroopsInfoActivity with that troop's ID.
	 */
	protected void addTroopGrid(ViewGroup parent, ArrayList<CityTroop> list) {
		GridView gv = new GridView(this);
		TroopGridAdapter myTroopAdapter ;
		if(isOwner)
		myTroopAdapter = new TroopGridAdapter(this);
		else myTroopAdapter = new TroopGridAdapter(this, false);
		myTroopAdapter.setList(list);
		gv.setAdapter(myTroopAdapter);
		gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gv.setVerticalSpacing(10);
		gv.setHorizontalSpacing(10);
		gv.setNumColumns(3);
		
		parent.addView(gv, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		Utils.setGridViewHeight(gv);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Utils.debug(TAG,"setOnItemClickListener");
				CityTroop ct=null;
				// A tap on a position with no item does nothing.
				if(adapterView != null && adapterView.getItemAtPosition(position)!=null){
					ct=(CityTroop)adapterView.getItemAtPosition(position);
					if(ct!=null){
						Intent intent = new Intent();
						intent.setClass(TradingCenterActivity.this, TroopsInfoActivity.class);
						intent.putExtra("armId", ct.getTroopID());
						startActivityForResult(intent, 18);
					}
				}				
			}
		});
	}

	/**
	 * A one-pixel, full-width separator with 15-pixel margins above and below.
	 */
	protected void addLine(ViewGroup parent) {
		View v = new View(this);
		v.setBackgroundResource(R.drawable.listseparator);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 1);
		params.setMargins(0, 15, 0, 15);
		parent.addView(v,params);
	}
	/**
	 * Adds a row with a button and a title label. Only when cityId equals tileID does the button
	 * get the loading_94 text and a listener that queues troops from this tile to toCityId;
	 * updateTroops always passes tileID, with toCityId the city the group is listed under.
	 */
	public void addButton(ViewGroup parent,final int toCityId,final int cityId,String title,final ArrayList<CityTroop> troops){
		final Button btn = new Button(this);
		if(cityId==tileID){
		btn.setText(getResources().getString(R.string.loading_94));
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				btn.setEnabled(false);
				// canSend blocks a second "addcombatqueue" command while one is in flight. It is
				// only set back to true when the ADDQ reply arrives, which also reloads the troop
				// lists. The button itself stays disabled, because updateTroops rebuilds it.
				if(canSend){
					canSend=false;
				progress.setMessage(getResources().getString(R.string.loading_93));
				progress.show();
				// createCombat leaves the endpoints unset, so from, to and ID are set here before
				// the queue becomes JSON for the addcombatqueue command, whose reply arrives as
				// ADDQ.
				CombatQueue queue=createCombat(toCityId,cityId,troops);
				queue.setFromCityID(tileID);queue.setToCityID(toCityId);queue.setID(0);
				String jsonText=JsonParseUtil.conventObjectToJson(queue);
				Orderbroadcast.sendCommand(TradingCenterActivity.this, ADDQ, "addcombatqueue",new Object[]{jsonText});
				}
				
			}
			
		});
		}
		LinearLayout line = new LinearLayout(this);
		line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		btn.setBackgroundColor(Color.TRANSPARENT);
		btn.setTextColor(Color.WHITE);
		btn.setHighlightColor(4718274);
        btn.setSingleLine();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 5, 0, 5);
        btn.setLayoutParams(lp);
		line.addView(btn,lp);
		addTitle(line, title);
		parent.addView(line,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Builds a CombatQueue with march type 16, no hero, spy type 0, no catapults, zero resources
	 * and the troops' combined upkeep. Each CityTroop becomes an ArmItem with its ID, attack level
	 * and quantity and zero losses and captives, and the list is serialized by
	 * Combats.TroopsToString.
	 */
	private CombatQueue createCombat(int toCityId,int cityId,ArrayList<CityTroop> troops){
	    List<ArmItem> items=null;
		CombatQueue combat;
		combat=new CombatQueue();
        combat.setMarchType(16);

        int upkeep=Armies.getUpkeepByCityTroops(troops);
        items=new ArrayList<ArmItem>();
        for(CityTroop c:troops){
            ArmItem ai=new ArmItem();
            ai.setArmID(c.getTroopID());
            ai.setLevel(c.getAttackLevel());
            ai.setCountingLoss(0);
            ai.setQuantity(c.getQuantity());
            ai.setCaptives(0);
            items.add(ai);
        }    
        // Travel time comes from the two tiles' coordinates, the slowest speed among the troops
        // and the tournament square level.
        int tournamentLevel=Combats.getTournamentSquareLevel();
        int speed=Combats.GetSlowest(troops, false);
        Point to=new Point((WorldMapTile.getX(cityId)),(WorldMapTile.getY(cityId)));
        Point from=new Point((WorldMapTile.getX(toCityId)),(WorldMapTile.getY(toCityId)));
        int seconds= Combats.getTimeQuotientTurnier(from,to, speed, tournamentLevel);
        // Multiplying by 1000L keeps the product a long; 3,600 seconds puts arrival 3,600,000 ms
        // after the current time.
        Date arrivalTime=new Date(MConsCalculate.getCurrentTime()+seconds*1000L);
        
        combat.setHeroID(0);
        combat.setTroops(Combats.TroopsToString(items));
        combat.setResources("0|0|0|0");
        combat.setCompleted(false);
        combat.setUpkeep(upkeep);
        combat.setArrivalTime(new Date(arrivalTime.getTime()));
        combat.setCatapults("");
        combat.setSpyIntoType(0);
        combat.setID(0);
		return combat;
	}
	
	
	
	
	/**
	 * Installs the first listeners from onCreate, before city is loaded. Back closes the screen,
	 * spy does nothing, and the conquer listener here, with type_id 8, is replaced when UpdateUI
	 * enables the button.
	 */
	void setEvents() {
		
		btn_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// RESULT_CANCELED with no data, whether or not anything changed.
				setResult(RESULT_CANCELED,null);
				finish();
			}
		});
    	btn_spy.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				
			}
    	});
    	btn_conquer.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only free-war and holiday users are stopped here, and only on tiles with a
				// positive user ID; the level rule is the same as in UpdateUI.
				if (city!=null&&city.getUserID()!= null
						&& city.getUserID() > 0
						&& (user.getStatus() == User.STATUS_FREEWAR || user
								.getStatus() == User.STATUS_HOLIDAY)) {
					Utils.getToastShort(TradingCenterActivity.this, R.string.msg_114).show();
				}  else {
					if (city.getLevel()>6&&city.getLevel()>user.getMilitaryRank()+1) {
						Toast.makeText(TradingCenterActivity.this,
								getResources().getString(R.string.txt_377),
								Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent();
						intent.putExtra("tileID", tileID);
						intent.putExtra("name", cityName);
						intent.putExtra("type_id", 8);
						intent.setClass(TradingCenterActivity.this,
								SendTroopsActivity.class);
						startActivity(intent);
					}
				}
			}
		});
	}
	
	
	
	/**
	 * Plain holder of row views and a count, with no behaviour of its own.
	 */
	class Holder{
		public int count;
		public ImageView des;
		public TextView conscriptTotalTime;
		public TextView conscriptFirstTime;
		public TextView conscriptCount;
		public LinearLayout conscriptLayout;
		public TextView barracksName;
		public TextView barracksFood;
		public TextView barracksClay;
		public TextView barracksWood;
		public TextView barracksIron;
		public TextView barracksTime;
		public ImageView barracksIcon;
		public ProgressBar troop_attck_code;
		public ProgressBar troop_defend_a;
		public ProgressBar troop_defend_b;
		public TextView troops_defand;
		public TextView troops_attack;
		public TextView troops_speed;
		public TextView troop_power;
		public TextView troop_pep;
	}
	@Override
	public void dispactch(Message msg,String data[]) {
		switch(msg.what){
		case MODIFY_TC_NAME:		
			progress.setTitle(R.string.male);
			progress.show();	
			// Sends the tile ID and the text now in et; the reply comes back as MODIFY_TC_NAME_OK.
			Orderbroadcast.sendCommand(this, MODIFY_TC_NAME_OK,
					"tc_modify_name",
					new Object[] { tileID,et.getText().toString() });
			break;
		// The name is taken again from et when the reply arrives, not from the server; a refusal
		// keeps the old name. The rank suffix is re-added, but the coordinates that UpdateUI
		// appended for owned tiles are not.
		case MODIFY_TC_NAME_OK:	
			progress.dismiss();	
			// Unlike the collect replies, this check is case-sensitive.
			if(!data[0].equals("ok")){
				Toast.makeText(TradingCenterActivity.this, R.string.new_20, Toast.LENGTH_SHORT).show();
				break;
			}
			city.setName(et.getText().toString());
			cityName = city.getName();
			cityName += "(" + city.getMilitaryRank() + ")";
			TextView title = (TextView) this.findViewById(R.id.wild_title);
			title.setText(cityName);
			Toast.makeText(TradingCenterActivity.this, getResources().getString(R.string.txt_354), Toast.LENGTH_SHORT).show();
			break;
		
		case UPDATEUI:
			UpdateUI();
			break;
		case GETNPCCITYOK:
			// An unparsable tile closes the screen; otherwise troops are requested before anything
			// is drawn.
			city=(TradingPort)JsonParseUtil.parse(data[0], TradingPort.class);
			if(city==null){
				finish();
				break;
			}
			Orderbroadcast.sendCommand(this, GETNPCTROOPS,
					"getnpctroops",
					new Object[] { tileID });
			break;
		case GETNPCTROOPS:
			// Both lists are cleared first because this case runs again after every ADDQ; troops
			// on this tile go to myTroops_a and all others to myTroops_b.
			myTroops_a.clear();
			myTroops_b.clear();
			// An empty list leaves both lists empty, and updateTroops then shows loading_92.
			ArrayList<CityTroop> myTroops = (ArrayList<CityTroop>) JsonParseUtil
					.parse(data[0], CityTroop.class);
			for (CityTroop t : myTroops) {
				if (t.getCityID() == tileID) {
					myTroops_a.add(t);
				} else {
					myTroops_b.add(t);
				}
			}
			// Closes the progress dialog left open by a troop send, which waits for this reload.
			progress.dismiss();
			handler.sendEmptyMessage(UPDATEUI);
			break;
		// The addcombatqueue reply is not inspected: troops are reloaded and sending is allowed
		// again in every case.
		case ADDQ:
			Orderbroadcast.sendCommand(this, GETNPCTROOPS, "getnpctroops",
					new Object[] { tileID });
			canSend = true;
			break;
		case GETNPCCITY:
      		// Asks for the tile; the reply is parsed in GETNPCCITYOK.
      		Orderbroadcast.sendCommand(this,GETNPCCITYOK,"tradingcneter",new Object[] { tileID });
			break;
		case NPKACTIVITY:
			// data[0] picks the kind of result: "2" adds the integer in data[1] to
			// AirResourceActivity.total and toasts it, "1" only toasts data[1], "3" makes every
			// build and troop-science queue of the current city due now and closes, and "4" lists
			// goods. For "2", a non-numeric data[1] throws from parseInt.
			if(data[0].equals("2")){
				AirResourceActivity.total+=Integer.parseInt(data[1]);
				Utils.getToastShort(this, getString(R.string.txt_381,data[1])).show();
			}else if(data[0].equals("1")){
				Utils.getToastShort(this, getString(R.string.txt_380,data[1])).show();
			}else if(data[0].equals("3")){//加减速
				ArrayList<BuildQueue> buildQueues=user.getCityBuildQueue();
				if(buildQueues!=null){
					for(BuildQueue q:buildQueues){
						if(q.getTileID()==user.getCurrentCity())q.setDueTime(new Date(MConsCalculate.getCurrentTime()));
					}
				}	
				ArrayList<TroopsScienceQueue> ts=user.getTroopsScienceQueue();
				if(ts!=null){
					for(TroopsScienceQueue q:ts){
						if(q.getCityID()==user.getCurrentCity())q.setDueTime(new Date(MConsCalculate.getCurrentTime()));
					}
				}

				finish();
			}else if(data[0].equals("4")){
				// An absent or empty goods list just closes the screen.
				if(data.length<2||data[1].equals("")){
					finish();
				}else{
				Goods g;
				StringBuilder sb=new StringBuilder();
				String tip_format=getResources().getString(
						R.string.tt_14);
				// data[1] is read as "id,count;id,count". Each id is looked up with user.getGood,
				// and each count fills tip_format. An id unknown to the user is left out.
				for(String entry:data[1].split(";")){
				// Each entry needs a comma, since parts[1] is read; for "12,3;7,1", ids 12 and 7
				// are looked up with counts 3 and 1. A non-numeric id throws from Integer.valueOf.
				String parts[]=entry.split(",");
				g=user.getGood(Integer.valueOf(parts[0]));
				if(g!=null)sb.append(String.format(tip_format, parts[1],g.getName()));
				}
				Utils.getToastLong(this, getString(R.string.tt_15,sb.toString())).show();
				}
			}
		break;
		case COLLECTGOLD:
			// The button disabled by the barracks listener stays disabled after the reply.
			progress.show();
			Orderbroadcast.sendCommand(this, COLLECTGOLD_OK, "collectgold",new Object[] { tileID });
			break;
		case COLLECTGOLD_OK:
			progress.dismiss();
			// Success is checked case-insensitively; on failure only the code "-78" in data[1]
			// gets a message, tt_62, and any other failure shows nothing.
			if(data[0].toLowerCase().equals("ok")){
				Utils.getToastShort(this, R.string.tt_61).show();
			}else{
				if(data[1].equals("-78")){
					Utils.getToastShort(this, R.string.tt_62).show();
				}
			}
			break;
		case GETRESOURCE:
			// The button is disabled before sending, so a second press cannot send again while
			// waiting; the tc_getres reply arrives as CLOSEPROGRESS.
			res_btn_impose.setEnabled(false);
			progress.show();
			Orderbroadcast.sendCommand(this, CLOSEPROGRESS,
					"tc_getres",
					new Object[] { tileID });
			
			break;
		case CLOSEPROGRESS:
			progress.dismiss();
			// Only an "ok" reply, in any case, gives feedback with msg_197; the button stays
			// disabled and the screen is not reloaded.
			if(data[0].toLowerCase().equals("ok"))
			Utils.getToastShort(TradingCenterActivity.this, R.string.msg_197).show();
			break;
		case UPDATE:
			((LinearLayout) findViewById(R.id.conscript)).setVisibility(View.VISIBLE);
			break;
	
		}
		
	}
}
