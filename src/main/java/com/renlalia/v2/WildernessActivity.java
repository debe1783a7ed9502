/*
 * Shows one wilderness map tile in a window sized as a dialog: its coordinates, a fixed title, an
 * icon picked from the tile's troop strength and a grid of those troops. onCreate shows a spinner
 * and posts GETNPCCITY to the inherited handler. dispactch then asks the server for the tile's NPC
 * city, tagging the reply with GETARMIES, parses that reply into the shared city field and posts
 * UPDATEUI. UpdateUI swaps the spinner for the icon and grid and enables the attack button.
 * Nothing in this class enables the conquer button.
 */
package com.renlalia.v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.CityTroop;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.NPCCity;
import com.renlalia.client.WorldMapTile;
import com.renlalia.graphics.ZoomBitmap;
import com.renlalia.uc.R;
import com.renlalia.v2.application.MGameApplication;

import java.util.ArrayList;
import java.util.Hashtable;

public class WildernessActivity extends CustomizeActivity {	
	private Button btn_back;
	private Button btn_attack;
	private Button btn_conquer;	
	private String cityName;
	/**
	 * Holds -1 when the intent carries no "tileID". It feeds the coordinate label, the server
	 * request and the send-troops screen.
	 */
	private int tileID;
	
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);		
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this); 
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = this.getIntent();
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.wilderness_layout);
		this.getWindow().setAttributes(Utils.getWinlayoutParams(this, 0.78, 0.98));
		tileID = intent.getIntExtra("tileID", -1);
		cityName = this.getResources().getString(R.string.txt_304);
		
		
		TextView txtPoint = (TextView)this.findViewById(R.id.wild_point);
		// Converts the tile id into map coordinates and shows them as "(x,y)".
		String pointText = "("+WorldMapTile.getX(tileID)+","+ WorldMapTile.getY(tileID) +")";
		txtPoint.setText(pointText);
		TextView title = (TextView)this.findViewById(R.id.wild_title);
		title.setText(cityName);

		//fresh troops	
		LinearLayout line = (LinearLayout)this.findViewById(R.id.wild_troops);
		line.setGravity(Gravity.CENTER_HORIZONTAL);
		// Placeholder while the city loads; UpdateUI removes it with removeAllViews.
		ProgressBar bar = new ProgressBar(this);
		line.addView(bar);

		btn_back = (Button)findViewById(R.id.wild_btn_back);
		btn_attack = (Button)findViewById(R.id.wild_btn_attack);
		btn_conquer = (Button)findViewById(R.id.wild_btn_conquer);		
		// Both stay disabled until UpdateUI runs, so no troops can be sent before the city data
		// has arrived.
		btn_conquer.setEnabled(false);
		btn_attack.setEnabled(false);
		setEvents();
		// Starts the GETNPCCITY → GETARMIES → UPDATEUI chain handled in dispactch.
		handler.sendEmptyMessage(GETNPCCITY);
	}

	void setEvents(){
		btn_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				WildernessActivity.this.setResult(Activity.RESULT_CANCELED,null);
				WildernessActivity.this.finish();    				
			}
		});
		btn_attack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("tileID", tileID);
				intent.putExtra("name", cityName);
				intent.putExtra("type_id", 8);
				intent.setClass(WildernessActivity.this,SendTroopsActivity.class);
				WildernessActivity.this.startActivity(intent);    			    				
			}
		});
		btn_conquer.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Used both as handler message codes and, for GETARMIES, as the code the server reply comes
	 * back under.
	 */
	final private int UPDATEUI = 10;
	final private int GETARMIES = 11;
	final private int GETNPCCITY = 13;		
	/**
	 * Null until the GETARMIES reply is parsed. When set, GETNPCCITY skips the server request and
	 * redraws directly.
	 */
	private NPCCity city = null;

	/**
	 * Sums troop quantities to choose the icon, using strict thresholds. For example, troops of 30
	 * and 40 give 70, which is over 50, so the icon is icon_lv2; exactly 50 gives icon_lv1, and
	 * 401 gives icon_lv5. If city is null, the container is left empty and the icon is unchanged.
	 */
	void UpdateUI(){
		Hashtable<String, Integer> tileImages = MGameApplication.Instance().getGameResource().getCityTileImages();

		btn_attack.setEnabled(true);

		ImageView icon = (ImageView)findViewById(R.id.wild_icon);
	
		LinearLayout line = (LinearLayout)this.findViewById(R.id.wild_troops);
		line.removeAllViews();
		line.setGravity(Gravity.CENTER_HORIZONTAL);
		int total = 0;
		if(city != null){
			for( CityTroop c : city.getTroops() ){
				total+=c.getQuantity();
			}
			if( total > 400 ){
				icon.setImageResource(tileImages.get("icon_lv5"));
			}else if( total >200 ){
				icon.setImageResource(tileImages.get("icon_lv4"));
			}else if( total >100) {
				icon.setImageResource(tileImages.get("icon_lv3"));
			}else if( total >50 ) {
				icon.setImageResource(tileImages.get("icon_lv2"));
			}else {
				icon.setImageResource(tileImages.get("icon_lv1"));
			}			
			addTroopGrid(line,  city.getTroops() );
		}
	}

	/**
	 * Builds a three-column grid over the troop list. Tapping a troop opens TroopsInfoActivity for
	 * its id with request code 18.
	 */
	protected void addTroopGrid(ViewGroup parent,ArrayList<CityTroop> troops){
		GridView gv = new GridView(this); 
		TroopGridAdapter myTroopAdapter = new TroopGridAdapter(this);
		myTroopAdapter.setList(troops);
		gv.setAdapter(myTroopAdapter);
		gv.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gv.setVerticalSpacing(10);
		gv.setHorizontalSpacing(10);
		gv.setNumColumns(3);
		parent.addView( gv , new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		gv.setOnItemClickListener(
				new AdapterView.OnItemClickListener(){
					public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {
						Utils.debug(TAG,"setOnItemClickListener");
						if( adapterView != null && adapterView.getItemAtPosition(position)!=null ){
							CityTroop ct = ((CityTroop)adapterView.getItemAtPosition(position));
							if ( ct != null ){
								Intent intent = new Intent();
								intent.setClass(WildernessActivity.this, TroopsInfoActivity.class);
								intent.putExtra("armId", ct.getTroopID());
								startActivityForResult(intent,18);

							}							
						}
					}
				});

	}
	
	/**
	 * Appends a separator that spans the parent's width and is 1 pixel high.
	 */
	protected void addLine(ViewGroup parent){
		View v = new View(this);
		v.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.listseparator));
		ViewGroup.LayoutParams params =new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1);
		parent.addView(v,params);
	}

	@Override
	public void dispactch(Message msg,String []params) {
		switch( msg.what ){
		case GETNPCCITY:{
			// Only the first request goes to the server; later GETNPCCITY messages reuse the
			// parsed city.
			if( city == null ){
				Orderbroadcast.sendCommand(this, GETARMIES, "getnpccity", new Object[]{tileID});
			}else{
				handler.sendEmptyMessage(UPDATEUI);
			}
			break;
		}
		case GETARMIES:
			// params[0] carries the server's JSON reply for "getnpccity".
			city = (NPCCity)JsonParseUtil.parse(params[0], NPCCity.class);
			handler.sendEmptyMessage(UPDATEUI);
			break;
		case UPDATEUI:
			UpdateUI();
			break;
		}
	}

}
