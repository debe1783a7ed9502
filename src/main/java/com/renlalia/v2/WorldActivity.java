/*
 * Full-screen world map screen that hosts a WorldMapView and centres it on the tile passed in the
 * intent or else on the user's current city. The activity registers as a command listener on the
 * client. When a "map" command arrives, serverCommand stores the JSON on the EventHandler and
 * posts UPDATE_MAP_COMPLETED. That message loads the JSON into the WorldMapTile model, copies the
 * cached draw offsets, redraws and hides the progress indicator. UPDATE_MAP_DATA only shows the
 * indicator. Touches go straight to the map view, and Back is swallowed with a toast.
 */
package com.renlalia.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.renlalia.activity.CommonActivity;
import com.renlalia.client.GameResource;
import com.renlalia.client.WorldMapTile;
import com.renlalia.uc.R;

public class WorldActivity extends CommonActivity {

	public static final String tag = "WorldActivity";
	public static final int UPDATE_MAP_DATA = 0;
	public static final int UPDATE_MAP_COMPLETED = 1;


	
	private WorldMapView view;

	



	protected float mTileDrawOffsetX = 0.0f;

	protected float mTileDrawOffsetY = 0.0f;

	/**
	 * Copied into mTileDrawOffsetX/Y each time map data finishes loading.
	 */
	protected float mTileDrawOffsetXCache = 0.0f;

	protected float mTileDrawOffsetYCache = 0.0f;

	protected boolean mIsMouseDown = false;

	protected float mFirstTouchX = 0.0f;

	protected float mFirstTouchY = 0.0f;

	protected float mLastTouchX = -0.0f;

	protected float mLastTouchY = -0.0f;

	protected float mTileSelectedX = 0.0f;

	protected float mTileSelectedY = 0.0f;

	protected int mTileSelectedId = 0;


	String fps = "FPS:N/A";

	// 地形资源
	protected GameResource mapResource;
	/**
	 * Created on the looper of the thread running onCreate, so map updates run there.
	 */
	private EventHandler eventHandler;


	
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

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCurrentActivityFlag( 2 );
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		// Must come before setContentView; it enables setProgressBarIndeterminateVisibility.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);	

		if( this.getClient() == null ){
			Utils.debug("world","getClient() is null");
		}
		// Registration is what routes server commands such as "map" into serverCommand.
		this.getClient().addCommandListener(this);

		// 1. set view
		this.setContentView(R.layout.world_layout);
		this.view = new WorldMapView(this);
		this.getLayoutInstance(R.id.world_view).addView(view);
		this.showBottomPanel(R.id.world_linearlayout);

		this.view.redraw();

		//有坐标参数时定位到该坐标，否则定位到当前城市
		int point = getIntent().getIntExtra("point", -1);
		// -1 means no "point" extra was given, so the map falls back to the current city.
		if( point != -1 ){
			this.getWorldMapTile().setMapCellId(getPoint(point));
		}else{
			this.getWorldMapTile().setMapCellId(getPoint(this.getCurrentUser().getCurrentCity()));
		}
		// 2. get data
		this.mapResource = this.getGameResource();

		// 3. set handler
		this.eventHandler = new EventHandler(Looper.myLooper());
		this.eventHandler.obtainMessage();
		
		this.eventHandler.sendEmptyMessage(UPDATE_MAP_DATA);
		setProgressBarIndeterminateVisibility(true);
	}
	/**
	 * Shifts the target up and left so it is not drawn at the top-left corner, using the rounded
	 * visible cell counts minus 1 in X and minus 3 in Y. For example, counts of 10.4 and 8.6 round
	 * to 10 and 9, giving shifts of 9 and 6, so target (50,40) becomes the cell id of (41,34).
	 */
	private int getPoint(int point){
		int screenCellCountX = Math.round(this.getWorldMapTile().getCellCountX())-1;
		int screenCellCountY = Math.round(this.getWorldMapTile().getCellCountY())-3;
		int x = WorldMapTile.getX(point);
		int y = WorldMapTile.getY(point);
		return WorldMapTile.getID(x - screenCellCountX, y- screenCellCountY);
	}
	@Override
	public void onBackPressed() {
		// Returns without calling super, so Back never finishes this activity.
		Utils.getToastShort(this, R.string.msg_64).show();
		return;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = newConfig.orientation;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return this.view.onTouchEvent(event);
	}

	/**
	 * Distance between the first two pointers, so the event must hold at least two. For example,
	 * pointers at (0,0) and (3,4) give 5.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Stores the average of the first two pointer positions in point.
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
		

	// 事件线程子类
	private class EventHandler extends Handler {
		
		public EventHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Written by serverCommand before UPDATE_MAP_COMPLETED is posted, and read when that
		 * message is handled.
		 */
		private String json = null;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_MAP_DATA:
			{
				setProgressBarIndeterminateVisibility(true);
			}
			break;

			case UPDATE_MAP_COMPLETED:
			{

				// 加载数据
				if( this.json != null && this.json.length() > 0 )
					getWorldMapTile().processJSONToModel(json);

				mTileDrawOffsetY = mTileDrawOffsetYCache;

				mTileDrawOffsetX = mTileDrawOffsetXCache;

				view.redraw();
				setProgressBarIndeterminateVisibility(false);
			}
			break;
			}
		}

	}

	/**
	 * Request code 1 is the one onActivityResult treats as a successful favourite.
	 */
	private void showTileInfo(int targetMapCellId) {
		Intent intent = new Intent();
		intent.setClass(this, TileInfoActivity.class);
		intent.putExtra("tileID",targetMapCellId);
		this.startActivityForResult(intent,1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Utils.debug("onActivityResult", "requestCode:"+requestCode+" resultCode:"+resultCode);
		// Results other than RESULT_OK are ignored for every request code.
		if( resultCode == Activity.RESULT_OK ){
			if( requestCode == 1 ){
				//收藏成功
				new AlertDialog.Builder(this).setTitle(
						this.getResources().getString(R.string.tileinfo_favorite_ok)).create().show();	
			}		
			// Request code 3 returns a "point" extra; the map is recentred on it through getPoint.
			if( requestCode == 3 ){
				//自动定位
				int point = data.getIntExtra("point", -1);
				if( point != -1 ){
					this.getWorldMapTile().setMapCellId(getPoint(point));
					this.eventHandler.obtainMessage();
					this.eventHandler.sendEmptyMessage(UPDATE_MAP_DATA);
				}
			}
		} 

	}

	// 两点之间距离公式
	private float getDistance(float end_x, float end_y, float near_x,
			float near_y) {
		// For example, (4,6) to (1,2) gives sqrt(9+16) = 5.
		return (float) Math.sqrt(Math.pow(end_x - near_x, 2)
				+ Math.pow(end_y - near_y, 2));
	}


	@Override
	public void serverCommand(String cmdName, String[] params) {
		// Only the "map" command is handled; params[0] is its JSON.
		if( cmdName.equals("map") ){
			this.eventHandler.json = params[0];
			// Posting through the handler makes the model update run on the handler's looper
			// instead of the calling thread.
			Message msg  = this.eventHandler.obtainMessage();
			msg.what =  UPDATE_MAP_COMPLETED;
			this.eventHandler.sendMessage(msg);
		}
	}


}
