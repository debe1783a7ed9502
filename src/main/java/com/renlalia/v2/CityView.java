/*
 * Renders a city map as a staggered diamond grid of 29 rows by 12 columns on a SurfaceView and
 * lets the user drag it and tap tiles to open building screens. init copies the default tile
 * dictionary into four flat per-layer arrays of image keys and one array of build point ids, each
 * indexed by row * 12 + col. An inner ViewThread draws one full frame, then waits until redraw()
 * notifies it, so every change to offsets, selection or toggles must be followed by redraw().
 * Surface callbacks drive the lifecycle: creation loads the saved offsets and starts the thread, a
 * size change stores the new screen size and re-clamps, and destruction stops the thread and saves
 * state. The right-hand icon buttons get their positions while a frame is drawn, and touch
 * handling hit-tests against the positions from the last frame.
 */
package com.renlalia.v2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renlalia.broadcast.AppParam;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Build;
import com.renlalia.client.BuildQueue;
import com.renlalia.client.CityTile;
import com.renlalia.client.GameResource;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.PlatformInfo;
import com.renlalia.client.Screen;
import com.renlalia.client.User;
import com.renlalia.client.UserStatusInfo;
import com.renlalia.graphics.ZoomBitmap;
import com.renlalia.uc.R;
import com.renlalia.utils.PlayGuideUtils;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.widget.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import xiaoyi.earth.com.CommonUtils;

/**
 * Panning, selection and button positions are fields shared between the UI thread, which writes
 * them in touch and surface callbacks, and the drawing thread, which reads them in doDraw.
 */
public class CityView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Each of these arrays has one slot per tile, at index getTileId(row, col) - 1. A null key
	 * means that tile draws nothing in that layer.
	 */
	protected String[] mOutputBuildingList = null;
	protected String[] mOutputObjectList = null;
	protected String[] mOutputNormalGridList = null;
	protected String[] mOutputLargerGridList = null;
	/**
	 * A build point id of 0 means the tile takes no building. isBuildable and drawBuilding read
	 * it, and the ranges 1-39, 40-61 and 62-76 choose how a tile is drawn and which screen a tap
	 * opens.
	 */
	protected int[] mBuildPointList = null;
	protected float mScreenOffsetX = 0; // Screen center point to the tile grid's offset X.(Rendering Position)
	protected float mScreenOffsetY = 0; // Screen center point to the tile grid's offset Y.(Rendering Position)
	/**
	 * move, ACTION_MOVE and resetMaxDrawOffset keep X within [-mMaxDrawOffsetX, -mTileWidth/2] and
	 * Y within [-mMaxDrawOffsetY, 0].
	 */
	protected float mTileDrawOffsetX = 0; // This offset affect by moving mechanism.(Drawing tile position offset)
	protected float mTileDrawOffsetY = 0; // This offset affect by moving mechanism.(Drawing tile position offset)
	/**
	 * -1 until init assigns the fixed 29 x 12 grid.
	 */
	protected int mTileCountRow = -1; //Number of rows
	protected int mTileCountCol = -1; //Number of cols
	/**
	 * Tile size comes from the groundwork image in init.
	 */
	protected int mTileHeight = -1; 
	protected int mTileWidth = -1;

	protected int mHeight;
	protected int mScreenHeight;
	protected int mScreenWidth;

	/**
	 * The selected tile, as set by calcSeletedTileID or by the play guide during drawing. X and Y
	 * are its top-left corner on screen and move with the map while dragging.
	 */
	protected int mTileSelectedId = 1;
	protected int mTileSelectedRow = 0;
	protected int mTileSelectedCol = 0;
	protected float mTileSelectedX = 0;
	protected float mTileSelectedY = 0;
	
	/**
	 * True between ACTION_DOWN and ACTION_UP. While it is true, calcSeletedTileID picks a tile and
	 * drawNormalGrid draws the highlight.
	 */
	protected boolean mIsMouseDown = false;
	/**
	 * The first touch feeds isClicked. The last touch is the reference point for each drag delta
	 * and the point that tile selection measures from.
	 */
	protected float mFirstTouchX = 0;
	protected float mFirstTouchY = 0;
	protected float mLastTouchX = 0;
	protected float mLastTouchY = 0;
	
	protected boolean mIsBasicGirdVisible = false; // Normal Grid;
	protected boolean mIsLargerGirdVisible = false; // Larger Grid;
	protected boolean mIsBasicTileVisible = true;   // Normal Grid resource.
	protected boolean mIsLargerTileVisible = true;  // Larger Grid resource.
	protected boolean mIsBuildingVisible = true;    // Building
	protected boolean mIsObjectVisible = true;  // Object
	
	protected int mTileVisibleRowStart = 0;
	protected int mTileVisibleColStart = 0;
	
	//Key: image key; Value: ZoomBitmap
	protected Hashtable<String, ZoomBitmap> mImageList = null;
	/**
	 * isBuildable sets this point id and showUpgradeBuild reads it. It stays -1 until the first
	 * tap on a buildable tile.
	 */
	private int mPointID = -1 ;

    /**
     * Computed in init and resetMaxDrawOffset. With 128 x 64 tiles on an 800 x 480 screen, X =
     * 128*12 - 64 - 800 = 672 and Y = 64*29/2 - 64 - 480 = 384.
     */
    private float mMaxDrawOffsetX = 0; //Max possible right side draw offset ;-) 
    private float mMaxDrawOffsetY = 0; //Max possible bottom side draw offset ;-)
    
    protected boolean mIsButtonMessageDown = false; // test if the button "Message" is already clicked. 
    protected boolean mIsButtonReportDown = false;  // test if the button "Report" is already clicked. 
	/**
	 * Null while paused. pause drops it and resume or surfaceCreated creates a new one, because a
	 * finished Thread cannot be started again.
	 */
	private ViewThread mySurfaceViewThread;  
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed. resume starts the thread only while
     * this is true.
     */
    private boolean hasSurface;  
    private SurfaceHolder holder;  
    Boolean updateState = true ;
    private int drawType = 1;

	private ZoomBitmap mBackgroundImage;
	
	/**
	 * Static because the static initDrawBuilds reads it. init must assign it before calling
	 * initDrawBuilds.
	 */
	private static ZoomBitmap upgradeBitmap ;
	
	/**
	 * The order matters here: user and res must be set before anything reads them, and the
	 * groundwork image fixes the tile size that the offset limits use. Likewise, buildMap and
	 * upgradeBitmap must exist before initDrawBuilds runs. The surface callback is registered
	 * last.
	 */
	private void init(){
		this.setWillNotCacheDrawing(false);
		setWillNotDraw(false);
		Utils.debug("xxx --test");
		user = MGameApplication.Instance().getCurrentUser();
		res = MGameApplication.Instance().getGameResource();
		mGroundworkImage = res.getCityDiji();
		upgradeBitmap = res.getBuildUpgradeBitmap();
	    mTileWidth = mGroundworkImage.getWidth();
	    mTileHeight = mGroundworkImage.getHeight();
	    getScaledWidth(mTileWidth);
	    Screen screen = MGameApplication.Instance().getScreen();
	    if(screen.getScreenHeight() > 854 || screen.getScreenWidth() > 854){
	    	flag = true;
	    }
	    // 29 * 12 = 348 tiles, which sizes every per-tile array below.
	    mTileCountRow = 29;
	    mTileCountCol = 12;
        // The same formulas are repeated in resetMaxDrawOffset. Keep the two in step.
        mMaxDrawOffsetX = (mTileWidth * (mTileCountCol) - mTileWidth/2) - screen.getScreenWidth();
        mMaxDrawOffsetY = mTileHeight * mTileCountRow/2 - mTileHeight - screen.getScreenHeight(); 
        
        mImageList = MGameApplication.Instance().getGameResource().getCityTileImages();
    	mOutputNormalGridList = new String[mTileCountRow * mTileCountCol];
    	mOutputLargerGridList = new String[mTileCountRow * mTileCountCol];    	
    	mOutputBuildingList = new String[mTileCountRow * mTileCountCol];
    	mOutputObjectList = new String[mTileCountRow * mTileCountCol];    	
    	mBuildPointList = new int[mTileCountRow * mTileCountCol];
    	
    	ArrayList<CityTile> dict = MGameApplication.Instance().getGameResource().getDefaultCityTileDict() ;
		for(CityTile item : dict){
			// Converts the 0-based row and column to an array index. Row 2, col 5 gives id
			// 2*12+5+1 = 30, so the index is 29. If two items share a tile and layer, the later
			// one overwrites the earlier.
			int index = getTileId(item.getRow(), item.getCol()) - 1;
			// Layer 2 holds ground keys, 1 building keys plus a point id, 0 object keys and 3
			// larger-grid keys. Any other layer is ignored.
			switch(item.getLayer()){
				case 2:
					mOutputNormalGridList[index] = item.getSrc();
					break;
				case 1:
					mOutputBuildingList[index] = item.getSrc();
					// A point id of 0 or less leaves the tile unbuildable, because the array slot
					// stays 0.
					if(item.getPointID() > 0){
						mBuildPointList[index] = item.getPointID();
					}
					break;
				case 0:
					mOutputObjectList[index] = item.getSrc();
					break;
				case 3:
					mOutputLargerGridList[index] = item.getSrc();
					break;
				default:
					break;
			}
		}
		
		// Runs before initDrawBuilds, which then asks the same user for build images and Build
		// objects.
		user.initCityResourceBuilds();
        // The "bg" image is drawn under every tile in drawNormalGrid.
        mBackgroundImage = mImageList.get("bg");
        buildMap = new HashMap<Integer, DrawBuild>();
        initDrawBuilds();
        // Every right-column button is drawn and hit-tested at the size of this one icon.
        picButtonWidth = res.getCityIconByName("new_palyer").getWidth();
        picButtonHeight = res.getCityIconByName("new_palyer").getHeight();
        // 获取SurfaceHolder对象   
        holder = getHolder(); 
        // 设置当Surface创建、销毁时的回调接口为当前类  
        holder.setType(SurfaceHolder.SURFACE_TYPE_HARDWARE);
        // hasSurface stays false until surfaceCreated, so a resume before then creates the thread
        // without starting it.
        holder.addCallback(this);          
        this.hasSurface = false ;
	}
	
    public boolean isHasReport() {
        return hasReport;
    }

    public void setHasReport(boolean hasReport) {
        this.hasReport = hasReport;
    }

    public boolean isHasMessage() {
        return hasMessage;
    }

    public void setHasMessage(boolean hasMessage) {
        this.hasMessage = hasMessage;
    }

	/**
	 * Pans by the delta from (lx, ly) to (x, y), with the same clamping as ACTION_MOVE, and
	 * returns the clamped offsets. From -200 with lx = 300 and x = 250, X becomes -250. The
	 * selection moves only when that axis was not clamped.
	 */
	public float[] move(float lx,float ly,float x,float y)
	{		
    	MGameApplication.Instance().getScreen();
    	float distX = -lx+x;
    	float distY = -ly+y;
    	mTileDrawOffsetX += distX;
    	mTileDrawOffsetY += distY;
    	       	
        // With 128-px tiles the bound is -64, so the half-shifted first column still shows at the
        // left edge.
        if(mTileDrawOffsetX > -mTileWidth / 2)  // Let first column can show in the corner of screen
        {
        	//disable the dragging action
        	mTileDrawOffsetX = -mTileWidth / 2;        	
        }
        else
        { 
        	// At this point the offset is at most -mTileWidth/2, so its absolute value is its
        	// negation. This check is therefore the lower bound -mMaxDrawOffsetX.
        	if(Math.abs(mTileDrawOffsetX) > mMaxDrawOffsetX)
        	{
        		//disable the dragging action
        		mTileDrawOffsetX = -mMaxDrawOffsetX; // maximum offset.        		
        	}
        	else
        	{
        		// Shifting the highlight by the same delta keeps it over the same tile as the map
        		// moves.
        		mTileSelectedX += distX;
        	}
		}
        
        if(mTileDrawOffsetY > 0) 
        {
        	//disable the dragging action
        	mTileDrawOffsetY = 0;
        }
        else
        { 
        	if(Math.abs(mTileDrawOffsetY) > mMaxDrawOffsetY)
        	{
        		//disable the dragging action
        		mTileDrawOffsetY = -mMaxDrawOffsetY; // maximum offset.        		
        	}
        	else
        	{
        		mTileSelectedY += distY;
        	}
		}
    	// Updating the last touch here means the next call measures its delta from this point.
    	mLastTouchX = x;
    	mLastTouchY = y;
    	// The play guide gets the grid origin and size so it can locate buildings on screen.
    	PlayGuideUtils pg = MGameApplication.Instance().getCurrentGameSceneActivity().pg;
    	if(pg != null){
    		pg.pb.setBuildLoc(mScreenOffsetX + mTileDrawOffsetX,mScreenOffsetY + mTileDrawOffsetY,mTileWidth,mTileHeight,mTileCountRow,mTileCountCol);	
    	}
		Utils.debug("------cityView------", "------mTileDrawOffsetX=" + mTileDrawOffsetX + "----mTileDrawOffsetY=" + mTileDrawOffsetY + 
				"---mTileSelectedY="+mTileSelectedY+"-----mTileDrawOffsetX="+mTileDrawOffsetX);
		redraw();
		return new float[]{mTileDrawOffsetX,mTileDrawOffsetY};
	}
	
	/**
	 * Called from onWindowResize after the new screen size has been stored. It recomputes the
	 * limits, re-clamps the offsets without touching the selection, and places the button anchors.
	 * Until this first runs, all the anchors are 0.
	 */
	public void resetMaxDrawOffset(){
		Screen screen = MGameApplication.Instance().getScreen();
        mMaxDrawOffsetX = (mTileWidth * (mTileCountCol) - mTileWidth/2) - screen.getScreenWidth();
        mMaxDrawOffsetY = mTileHeight * mTileCountRow/2 - mTileHeight - screen.getScreenHeight();  
        if(mTileDrawOffsetX > -mTileWidth / 2)  // Let first column can show in the corner of screen
        {
        	//disable the dragging action
        	mTileDrawOffsetX = -mTileWidth / 2;        	
        }
        else
        { 
        	if(Math.abs(mTileDrawOffsetX) > mMaxDrawOffsetX)
        	{
        		//disable the dragging action
        		mTileDrawOffsetX = -mMaxDrawOffsetX; // maximum offset.        		
        	}
		}
        if(mTileDrawOffsetY > 0) 
        {
        	//disable the dragging action
        	mTileDrawOffsetY = 0;
        }
        else
        { 
        	if(Math.abs(mTileDrawOffsetY) > mMaxDrawOffsetY)
        	{
        		//disable the dragging action
        		mTileDrawOffsetY = -mMaxDrawOffsetY; // maximum offset.        		
        	}
		}

        // The two branches differ only in posY_up. With padding 10 and marginTop 115, portrait
        // gives 125 and landscape gives 115. posX_right is the screen width minus the button width
        // minus 10.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
        	posX_right = screen.getScreenWidth() - picButtonWidth - picButtonPadding;
    		posX_left = picButtonPadding;
    		posY_down = screen.getScreenHeight() - picButtonHeight - picButtonPadding ;
    		posY_up = marginTop;
        }else{
        	posX_right = screen.getScreenWidth() - picButtonWidth - picButtonPadding;
    		posX_left = picButtonPadding;
    		posY_down = screen.getScreenHeight() - picButtonHeight - picButtonPadding ;
    		posY_up = picButtonPadding + marginTop;
        }
		
	}
	
	private Context mContext;
	
	/**
	 * The context must be an Activity, because saveState, loadState and the screen launches cast
	 * it to Activity.
	 */
	CityView(Context context)
	{		
		super(context);
		mContext = context;
		init();
	}
	
    /**
     * Converts dp to px by multiplying by the display density: 100 at density 1.5 gives 150. It
     * reads metrics from the current game scene Activity and logs them.
     */
    public float getScaledWidth(int actWidth){
    	DisplayMetrics dm = new DisplayMetrics();
    	MGameApplication.Instance().getCurrentGameSceneActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
    	Utils.debug(Float.toString(actWidth / dm.density)+"*******************", String.valueOf(actWidth)+"********"+Float.toString(dm.density)+"***********"+dm.densityDpi+"*****"+dm.scaledDensity);
    	return actWidth * dm.density;

    }
	/**
	 * Walks the same staggered layout as the drawing code and, while the pointer is down, picks
	 * the tile whose centre is nearest the last touch point. The result goes into the
	 * mTileSelected fields. The return value is the number of tiles visited, which is 348.
	 */
	private synchronized int calcSeletedTileID()
	{
		float offsetX = mScreenOffsetX + mTileDrawOffsetX;
		float offsetY = mScreenOffsetY + mTileDrawOffsetY;
		float drawX = 0;
		float drawY = offsetY - mTileHeight;
		float mouseDistance = 0;
		int tileId = 0;
		
		for (int row = 0; row < mTileCountRow; row ++)
		{
			// Even rows start half a tile further left and each row sits half a tile lower. With
			// 128 x 64 tiles and offset X = -64, row 0 col 0 starts at x -128, row 1 col 0 starts
			// at x -64, and the centre is 64 px right of and 32 px below the start.
			if(row%2 == 0)
			{
				drawX=offsetX - mTileWidth/2;
			}
			else
			{
				drawX=offsetX;
			}
			
			for (int col = 0; col < mTileCountCol; col ++)
			{
				tileId++;				
				if (mIsMouseDown)
				{
					float curDistance = getDistance(mLastTouchX, mLastTouchY, drawX + mTileWidth / 2, drawY + mTileHeight / 2); 
					// The first tile only seeds the best distance. Each later tile that is
					// strictly closer replaces the selection.
					if (mouseDistance == 0)
					{
						mouseDistance = curDistance;
					}
					else if (mouseDistance > curDistance)
					{
						mouseDistance = curDistance;
						mTileSelectedX = drawX;
						mTileSelectedY = drawY;
						mTileSelectedRow = row;
						mTileSelectedCol = col;
						mTileSelectedId = tileId;
					}
				}
				
				drawX += mTileWidth;
			}				
			drawY += mTileHeight / 2;
		}				
		
		return tileId;		
	}
	
	/**
	 * Euclidean distance between the two points.
	 */
	private float getDistance(float x1, float y1, float x2, float y2)
	{
		return (float)Math.sqrt(Math.pow((x1 - x2), 2) + Math.pow((y1 - y2), 2));		 
	}
	
	public Thread getThread(){
		return mySurfaceViewThread;
	}
	
	/**
	 * nd_w and nd_h hold the size of the platform icon drawn at nd_py. drawTransparentButton
	 * recomputes posY3 to posY6 on every frame, and onTouchEvent hit-tests against them.
	 */
	int nd_w, nd_h ;
	float posX_left ;
	float posX_right ;
	float posY_down,posY_up;
	float posY3, posY4, posY5, posY6;
	boolean showBuildName = false;
	int picButtonWidth = 0 , picButtonHeight = 0 ;
	int picButtonPadding = 10;
	/**
	 * A touch counts as a tap when it moved at most 18 px on each axis from the first touch and
	 * lasted at most 200 ms. A move of 10,5 px in 150 ms is a tap, while 20 px or 250 ms is not.
	 * ACTION_UP calls this before it resets mFirstTouchX and mFirstTouchY.
	 */
	protected synchronized boolean isClicked(MotionEvent event)
	{
		boolean result = true;
		float _moveDistanceX = -mFirstTouchX + event.getX();
		float _moveDistanceY = -mFirstTouchY + event.getY();

		if( Math.abs(_moveDistanceX) > 18 || Math.abs(_moveDistanceY) > 18)
		{
			result =  false;
		}
		
		if( event.getEventTime() - event.getDownTime() > 200)
		{
			result =  false;
		}
	
		return result;
	}
	
	private void showUpgradeBuild(){
		Intent intent;
		
		// Because && binds tighter than ||, the last clause covers 40-61. Point 25 opens the
		// build-list screen if the user has no build there and the build tab screen if it does.
		// Request codes 1 and 2 let the Activity tell the results apart.
		if(user.hasPointBuild(this.mPointID) || this.mPointID <=18 || this.mPointID >= 40 && this.mPointID <= 61){
			intent = new Intent();
			intent.setClass(this.mContext, BuildTabActivity.class);
			intent.putExtra("pointID", this.mPointID);
			((Activity) mContext).startActivityForResult(intent, 1);
		}else if(this.mPointID > 61 && this.mPointID <= 76 ){
			// Within 62-76, point 71 opens the medical screen, 70 and 74 do nothing, and the
			// others show a toast.
			if(this.mPointID == 71){
				intent = new Intent();
				intent.setClass(this.mContext, MedicalTabActivity.class);
				((Activity) mContext).startActivityForResult(intent, 1);
			}else if(this.mPointID == 70 || this.mPointID == 74){
				
			}else{
				Toast.makeText(mContext, this.getResources().getString(R.string.txt_358), Toast.LENGTH_SHORT).show();
			}
		}else{
			intent = new Intent();
			intent.setClass(this.mContext, BuildListTabActivity.class);
			intent.putExtra("pointID", this.mPointID);
			((Activity) mContext).startActivityForResult(intent, 2);
		}
	}

    /**
     * Holds points 1-61 that have an image, keyed by point id. It is static, so every CityView
     * shares it, and initDrawBuilds rebuilds it.
     */
    static HashMap<Integer,DrawBuild> buildMap = null;
    /**
     * The render data for one building point. Width and height start at 200 x 100 and are replaced
     * by the size of the image actually drawn.
     */
    public static class DrawBuild{
        public int pointID = 0;
        public ZoomBitmap bmp = null;
        public Build build = null;

        public int bmpWidth = 200;
        public int bmpHeight = 100;
        public int hasText;
        public TextLine text;
    }
    /**
     * buildMap must already exist, which init ensures. Points with no image get no entry, so
     * drawBuilding's lookup returns null and skips them. Points 62-76 are never added here, so
     * drawBuilding falls back to their layer keys.
     */
    public static void initDrawBuilds(){
        buildMap.clear();
        for(int i = 1; i <= 61;i++){
            DrawBuild d = new DrawBuild();
            ZoomBitmap b = MGameApplication.Instance().getCurrentUser().getBuildSrcById2(i);
            if(b != null){
                d.pointID = i;
                d.bmp = b ;

                if(d.bmp != null){
                    d.bmpHeight = d.bmp.getHeight();
                    d.bmpWidth = d.bmp.getWidth();
                }
                d.build = MGameApplication.Instance().getCurrentUser().getBuild(i);
                // Status 2 is the same value that makes drawBuilding swap in upgradeBitmap, so the
                // stored size matches the image drawn.
                if(d.build != null && d.build.getStatus()== 2){
                	d.bmpHeight = upgradeBitmap.getHeight();
                	d.bmpWidth = upgradeBitmap.getWidth();
                }
                buildMap.put(i,d);
            }

        }
    }
	/**
	 * The slot for mouse click
	 */
	@Override  
    public synchronized boolean onTouchEvent(MotionEvent event) {  
    	// View coordinates drive panning and tile picking. Raw screen coordinates are compared
    	// with the button positions.
    	float x = event.getX();
		float y = event.getY();
		float xInScreen = event.getRawX();  
        float yInScreen = event.getRawY();
    	switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:  
	        	// Marks the right-hand strip, padding plus one button wide. A 480-px screen with
	        	// 64-px buttons gives 406 to 480. It is set only on ACTION_DOWN.
	        	isXArea = MGameApplication.Instance().getScreen().getScreenWidth() - ( picButtonPadding+ picButtonWidth ) <= xInScreen
			    		&& xInScreen <= MGameApplication.Instance().getScreen().getScreenWidth() ? true : false;
	        	// The free-war button is hit-tested only in free-war status, once its status info is
	        	// known, as it is drawn. Its dialog shows the time left until the status end time.
	        	if(user.getStatus() == User.STATUS_FREEWAR && MGameApplication.Instance().getCurrentGameSceneActivity().usi != null &&
				posY3 <= yInScreen && yInScreen <= picButtonHeight + posY3	
				&& isXArea){
					// The message shows the time left, computed as the status end time minus the
					// current time.
					UserStatusInfo statusInfo = MGameApplication.Instance().getCurrentGameSceneActivity().usi;
					CustomDialog.Builder b = new CustomDialog.Builder(mContext)
							.setTitle(mContext.getString(R.string.msg_184))
							.setMessage(mContext.getString(R.string.t_83,Utils.getTime(
									statusInfo.getEndTime().getTime() - MConsCalculate.getCurrentTime())));
			        b.setPositiveButton(getResources().getString(R.string.server_btnOK), new DialogInterface.OnClickListener() { 
			            public void onClick(DialogInterface dialog, int whichButton) { 
			            	// OK sends two commands to the game scene Activity. Because the branch
			            	// then breaks, no drag state is set and this touch does not pan the
			            	// map.
			            	Orderbroadcast.forwardCommandPush("com.renlalia.v2.GameSceneActivity", 41, null);
			            	Orderbroadcast.sendCommandName("com.renlalia.v2.GameSceneActivity", 
			            			45, "freewar", User.STATUS_FREEWAR, 2, 0);
			            	dialog.dismiss(); 
			            } 
			        }).setNeutralButton( getResources().getString(R.string.server_btnCancel), new DialogInterface.OnClickListener() { 
			            public void onClick(DialogInterface dialog, int whichButton) { 
			                dialog.cancel(); 
			            } 
			        }).create(); 
			        
			        b.show(); 	        		        
			        break;
				}else if((user.getStatus() == User.STATUS_NEWBIE || user.getStatus() == User.STATUS_LOCKED) && 
						posY4 <= yInScreen && yInScreen <= picButtonHeight + posY4 &&
						isXArea){
					// A locked user only gets an information dialog. Returning early skips drag
					// tracking.
					if(user.getStatus() == User.STATUS_LOCKED){
						CustomDialog.Builder b = new CustomDialog.Builder(mContext).setTitle(mContext.getString(R.string.msg_184))
						.setMessage(mContext.getString(R.string.msg_163));
						b.setPositiveButton(getResources().getString(R.string.server_btnOK), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						}).create();
						b.show();
						return true;
					}
					
					redraw();
					
					CustomDialog.Builder b = new CustomDialog.Builder(mContext)
							.setTitle(mContext.getString(R.string.tex_24));
					
			        CustomDialog c;

					LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					LinearLayout qaBarRoot = (LinearLayout)inflater.inflate(R.layout.flop_gridview3, null);
					ImageView icon = (ImageView)qaBarRoot.findViewById(R.id.flop_img);
					icon.setImageDrawable(MGameApplication.Instance().getGameResource().getTribeDrawableIc4(user.getTrideID()));
					b.setContentView(qaBarRoot);
					// The dialog is created before the listeners are attached so that the go4
					// listener can dismiss it.
					c = b.create();
					( (LinearLayout)qaBarRoot.findViewById(R.id.go4) ).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							c.dismiss();
							PlayGuideUtils p = new PlayGuideUtils(mContext,-1,-1);
							GameSceneActivity gs = (GameSceneActivity) mContext;
							p.setPanel(gs.mBottomPanel,gs.mTopPanel);
 							// The new guide gets the same three icon positions that
 							// drawTransparentButton hands to the scene's guide.
 							p.pi.iconloc[0][0] = posX_right;
		            		p.pi.iconloc[0][1] = posY4;
		            		p.pi.iconloc[1][0] = posX_right;
		            		p.pi.iconloc[1][1] = posY5;
		            		p.pi.iconloc[2][0] = posX_right;
		            		p.pi.iconloc[2][1] = posY6;
		            		p.pi.mTileWidth = picButtonWidth;
		            		p.pi.mTileHeight = picButtonHeight;
		            		p.showDialig();
						}
					});
					( (LinearLayout)qaBarRoot.findViewById(R.id.go3) ).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(mContext, NewPlayerActivity.class);
							((Activity) mContext).startActivity(intent);
						}
					});
					( (LinearLayout)qaBarRoot.findViewById(R.id.go_task_1) ).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(mContext, TaskTabActivity.class);
							((Activity) mContext).startActivity(intent);

						}
					});
					( (LinearLayout)qaBarRoot.findViewById(R.id.go2) ).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(mContext, ForumActivity.class);
							((Activity) mContext).startActivity(intent);
						}
					});
					b.setNeutralButton( getResources().getString(R.string.server_btnCancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) { 
							dialog.cancel(); 
						} 
					});

					c.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
						}
					});
					c.show();
		        	return true;
			        
			        
			        
				}else if(posY5 <= yInScreen && yInScreen <= picButtonHeight + posY5
						&& isXArea ){
					// drawBuilding reads this flag on the next frame to show or hide building
					// names.
					showBuildName = !showBuildName;
					Utils.debug("showBuildName:"+showBuildName);
					redraw();
					return true;
				}else if(posY6 <= yInScreen &&  yInScreen <= picButtonHeight + posY6			
						&& isXArea){
					Intent intent = new Intent();
					intent.setClass(mContext, ChatActivity.class);
					mContext.startActivity(intent);			        
					break;
				}else{
					// This uses the same test that decides whether the platform icon is drawn at
					// (posX_left, nd_py). Unlike the other buttons, this case falls through to the
					// normal touch handling below.
					PlatformInfo pfInfo = MGameApplication.Instance().getPfInfo();
					if(pfInfo.getPfUser().endsWith("png")){
						if(nd_py <= yInScreen && yInScreen <= picButtonHeight + nd_py
								&& xInScreen >= posX_left && xInScreen <= (posX_left + picButtonWidth)){

							CommonUtils.sendCommand(10002, pfInfo.getClassName(), mContext, 10007);
						}
					}
				}

	            // Starts drag tracking and selects the nearest tile at once, so the highlight
	            // appears while the finger is down.
	            mFirstTouchX = x;
	            mFirstTouchY = y;
	    		mLastTouchX = x;
	    		mLastTouchY = y;
	    		mIsMouseDown = true;
	    		calcSeletedTileID();
	    		redraw();
	            break;  
	        case MotionEvent.ACTION_MOVE:  
	        	// Touches consumed by a button on ACTION_DOWN never set mIsMouseDown, so they do
	        	// not pan the map.
	        	if (mIsMouseDown)
	            {
	            	float distX = -mLastTouchX + x;
	            	float distY = -mLastTouchY + y;
	            	mTileDrawOffsetX += distX;
	            	mTileDrawOffsetY += distY;
	            	
	                // The same clamping as in move(). Keep the two in step.
	                if(mTileDrawOffsetX > -mTileWidth / 2)  // Let first column can show in the corner of screen
	                {
	                	//disable the dragging action
	                	mTileDrawOffsetX = -mTileWidth / 2;        	
	                }
	                else
	                { 
	                	if(Math.abs(mTileDrawOffsetX) > mMaxDrawOffsetX)
	                	{
	                		//disable the dragging action
	                		mTileDrawOffsetX = -mMaxDrawOffsetX; // maximum offset.        		
	                	}
	                	else
	                	{
	                		mTileSelectedX += distX;
	                	}
	        		}
	                
	                if(mTileDrawOffsetY > 0) 
	                {
	                	//disable the dragging action
	                	mTileDrawOffsetY = 0;
	                }
	                else
	                { 
	                	if(Math.abs(mTileDrawOffsetY) > mMaxDrawOffsetY)
	                	{
	                		//disable the dragging action
	                		mTileDrawOffsetY = -mMaxDrawOffsetY; // maximum offset.        		
	                	}
	                	else
	                	{
	                		mTileSelectedY += distY;
	                	}
	        		}
	            	mLastTouchX = x;
	            	mLastTouchY = y;
	            }
	    		redraw();
	            break;  
	        case MotionEvent.ACTION_UP:  
	        	// The bottom strip holds the message button on the left (0-80 px) and the report
	        	// button on the right. Each clears its pressed flag only while hasMessage or
	        	// hasReport is set.
	        	if(MGameApplication.Instance().getScreen().getScreenHeight() - (picButtonPadding + picButtonWidth ) <= yInScreen &&
					yInScreen <= MGameApplication.Instance().getScreen().getScreenHeight() ){
					if(0 <= xInScreen && xInScreen <= 80 && isHasMessage()){
						//BEGIN 信息
						this.mIsButtonMessageDown = false;
				    	redraw();
				    	
					}else if(MGameApplication.Instance().getScreen().getScreenWidth() - ( picButtonPadding+ picButtonWidth ) <= xInScreen 
		    			&& xInScreen <= MGameApplication.Instance().getScreen().getScreenWidth()   && isHasReport()){
					    //BEGIN 报告
						this.mIsButtonReportDown = false;
				    	redraw();
					}
		        }
		        // Selection uses the last DOWN or MOVE position, not the coordinates of this
		        // event.
		        calcSeletedTileID();
		        // Because of short-circuiting, isBuildable runs only for a tap. It must run before
		        // showUpgradeBuild, because it is what sets mPointID.
		        if(isClicked(event) && isBuildable()){
		        	showUpgradeBuild();
		        }	        
		        
		        // Clearing these ends the drag and hides the highlight, unless the play guide is
		        // selecting a tile.
		        mIsMouseDown = false;
				mFirstTouchX = 0;
				mFirstTouchY = 0;
	    		redraw();
	            break;  
    	}
    	return true;   	
    }  

	public void collisionDetect()
    {
    	
    }
    
    /**
     * Type 1 is a level badge, 2 is an in-progress line of text and 3 is a badge plus an optional
     * name, as set by setTextLine. x and y are the tile's top-left corner.
     */
    public class TextLine{
    	public String text;
    	public float x;
    	public float y;
    	public int type;
    	public int level;
    }
    
	/**
	 * Saves the pan offsets and the selected row and column, but not the selected pixel position.
	 * The keys must match loadState. commit writes synchronously.
	 */
	public void saveState()
	{
		SharedPreferences savedData = ((Activity) mContext).getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = savedData.edit();
		editor.putFloat("mTileDrawOffsetY", mTileDrawOffsetY);
		editor.putFloat("mTileDrawOffsetX", mTileDrawOffsetX);
		editor.putInt("mTileSelectedCol", mTileSelectedCol);	
		editor.putInt("mTileSelectedRow", mTileSelectedRow);
		editor.commit();		
	}
	
	public void loadState()
	{
		// The current values act as defaults, so the first run keeps the values set in init. The
		// loaded offsets are not re-clamped until surfaceChanged calls resetMaxDrawOffset.
		SharedPreferences savedData = ((Activity) mContext).getPreferences(Activity.MODE_PRIVATE);
		mTileDrawOffsetX = savedData.getFloat("mTileDrawOffsetX", mTileDrawOffsetX);
		mTileDrawOffsetY = savedData.getFloat("mTileDrawOffsetY", mTileDrawOffsetY);
		mTileSelectedRow = savedData.getInt("mTileSelectedRow", mTileSelectedRow);
		mTileSelectedCol = savedData.getInt("mTileSelectedCol", mTileSelectedCol);
		
	}
	
	/**
	 * Tile ID (1-based) of the given row and column. 
	 * 
	 * @return Tile ID
	 */
	private int getTileId(int row, int col){
		// Row 3, col 4 gives 3*12+4+1 = 41.
		return row * mTileCountCol + col + 1;
	}

	/**
	 * Check if current touch tile can contain the build. 
	 * 
	 * @return boolean
	 */
	private boolean isBuildable()
	{
		boolean result = false;
		int selectedPointId = getTileId(mTileSelectedRow, mTileSelectedCol);
		// Reading the point also stores it in mPointID as a side effect, and showUpgradeBuild
		// depends on that.
		int point = this.mBuildPointList[selectedPointId-1];
		if(point > 0){
			mPointID = point;
			result = true;
		}
		return result;
	}
	
	private GameResource res;
	private User user;

	private boolean hasMessage;

	private boolean hasReport;
	/**
	 * The top margin, in px, for the first right-column button. The platform icon's top, nd_py, is
	 * 50 px below it at 165.
	 */
	int marginTop = 115 ;
	boolean flag = false ;
	boolean isXArea = false ;
	float nd_py = marginTop+50;

	/**
	 * Its size defines the tile size, and it is drawn over the selected tile when that tile's
	 * point allows it.
	 */
	private ZoomBitmap mGroundworkImage;  
    
    /**
     * Draws one frame per wake-up. The loop continues while running is false, and
     * requestExitAndWait sets it to true.
     */
    class ViewThread extends Thread{
        private boolean running = false;  
        private int index = 0;  
        boolean isSlect = false;
        /**
         * Filled during the building pass and drawn after every tile, so labels sit above all the
         * buildings.
         */
        ArrayList<TextLine> drowTexts = new ArrayList<TextLine>();
        int i = 0;
        @Override  
        public synchronized void run(){
        	SurfaceHolder surfaceHolder = holder;  
        	Canvas canvas;      		
            while (running == false) {  
                try {  
                    // Any exception in a frame, including an interrupted wait, is printed and the
                    // loop waits for the next redraw. A locked canvas is posted even if the frame fails.
                    canvas = surfaceHolder.lockCanvas();  
                    try {
                        Utils.debug(canvas.getDensity()+"---"); 
                        doDraw(canvas);  
                    } finally {
                        if (canvas != null) surfaceHolder.unlockCanvasAndPost(canvas);  
                    }
                    index++;  
                    if (index >= 4) {  
                        index = 0;  
                    }  
                    // 等待下一次重绘请求
                    this.wait();  
                } catch (Exception e) {  
                    // 打印异常信息  
                    e.printStackTrace();  
                    try { this.wait(); } catch (InterruptedException ie) { }
                }  
            }  
        }  
        /**
         * Sets the exit flag and wakes the thread, which ends once its current frame is done.
         */
        public void requestExitAndWait(){
        	// The flag is set before notify, so the woken thread sees it when the loop condition
        	// is checked and ends.
        	running = true; 
        	synchronized(this){ notify(); }
        }
        /**
         * Called on the UI thread from surfaceChanged. The screen size must be stored first,
         * because resetMaxDrawOffset reads it back.
         */
        public void onWindowResize(int w, int h) {  
        	MGameApplication.Instance().getScreen().setScreenWidth(w);
        	MGameApplication.Instance().getScreen().setScreenHeight(h);
            Utils.debug("onsize: width: " + w + " height:" + h);
            resetMaxDrawOffset() ;
        	redraw();
        }  
        Rect dst ;
        Rect src ;
        /**
         * Draws the "bg" tile, the ground key and an optional yellow border for every cell. It
         * then draws the groundwork image over the selected tile, but only while the pointer is
         * down or the guide is selecting.
         */
        protected void drawNormalGrid(final Canvas canvas, final float offsetX, final float offsetY)
    	{
    		float drawX = 0;
    		float drawY = 0;
    		
    		if(mIsBasicTileVisible)
    		{
    			drawX = offsetX - mTileWidth / 2;
    			drawY = offsetY - mTileHeight;
    			int tileId = 0;
    			
    			for (int row = 0; row < mTileCountRow; row ++)
    			{
    				if(row%2 == 0)
    				{
    					drawX=offsetX - mTileWidth/2;
    				}
    				else
    				{
    					drawX=offsetX;
    				}
    				
    				for (int col = 0; col < mTileCountCol; col ++)
    				{					
    	        		tileId++;
    	        		
    	        		drawImage(canvas,mBackgroundImage.getBmp(),drawX, drawY, mTileWidth, mTileHeight);
    	        		// Normal Grid Tile Resource.
    	        		if(mIsBasicTileVisible && mOutputNormalGridList[tileId - 1] != null)
    	    			{
    	        			String imageKey = mOutputNormalGridList[tileId - 1];
    	        			ZoomBitmap bitmap = mImageList.get(imageKey);
    	        			drawImage(canvas, bitmap.getBmp(), drawX, drawY, mTileWidth, mTileHeight);
    	    			}
    	        		
    					if(mIsBasicGirdVisible )
    		    		{
    		    			drawTileBorder(canvas, drawX, drawY, 1, Color.YELLOW);	    			
    		    		}					
    	        		
    					drawX += mTileWidth;
    				}
    				
    				drawY +=  mTileHeight/2;
    			}
    			
    			//selected tile graph.
    			PlayGuideUtils pg = MGameApplication.Instance().getCurrentGameSceneActivity().pg;
    			// While the guide has a selection, its current building's row, column and position
    			// override the touch selection for this and later frames.
    			if(pg != null && pg.pb.isSelected()){
    				mTileSelectedRow = pg.pb.buildid[pg.pb.current][0];
    				mTileSelectedCol = pg.pb.buildid[pg.pb.current][1];
    				mTileSelectedX = pg.pb.buildidloc[pg.pb.current][0];
    				mTileSelectedY = pg.pb.buildidloc[pg.pb.current][1];
    				
    				isSlect = true;
    			}else{
    				isSlect = false;
    			}

    			if(!mIsMouseDown && !isSlect)
    			{
    				return;
    			}
    			
    			int selectedPointId = getTileId(mTileSelectedRow, mTileSelectedCol);
    			int point = mBuildPointList[selectedPointId-1];
    			// Points 1-40 and above 61 get the groundwork overlay, and 41-61 do not. Point 12
    			// is drawn and point 45 is not.
    			if(point != 0 && (point >0 && point < 41 || point > 61)){
    				drawImage(canvas,mGroundworkImage.getBmp(),mTileSelectedX,mTileSelectedY,mTileWidth,mTileHeight);
    			}
    			
        	}
    	
    	}
        
        protected void drawObject(final Canvas canvas, final float offsetX, final float offsetY)
    	{
    		float drawX = 0;
    		float drawY = offsetY - mTileHeight ;
    		PointF centerPoint = null;
    		int tileId = 0;

    		for (int row = 0; row < mTileCountRow; row ++)
    		{
    			if(row%2 == 0)
    			{
    				drawX=offsetX - mTileWidth/2;
    			}
    			else
    			{
    				drawX=offsetX;
    			}

    			for (int col = 0; col < mTileCountCol; col ++)
    			{					
    				tileId++;
    				// object
    				if(mIsObjectVisible && mOutputObjectList[tileId - 1] != null)
    				{
    					String imageKey = mOutputObjectList[tileId - 1];
    					ZoomBitmap bitmap = mImageList.get(imageKey);
    					// Adjust draw position properly according to difference of tile width and bitmap image width.
    					centerPoint = new PointF();
    					// A 128-px tile with a 96-px bitmap puts the image 16 px right of the
    					// cell's left edge.
    					centerPoint.x = drawX + (mTileWidth - bitmap.getWidth()) / 2;
    					centerPoint.y = drawY;
    					drawImage(canvas, bitmap.getBmp(), centerPoint.x, centerPoint.y, bitmap.getWidth(), bitmap.getHeight());
    				}
    				
    				drawX +=  mTileWidth;
    			}
    			drawY += mTileHeight/2;
    		}
    	}
        
        /**
         * Draws buildings and objects tile by tile in row order, so lower rows paint over upper
         * ones. It then draws the collected labels on top.
         */
        protected void drawBuilding(final Canvas canvas, final float offsetX, final float offsetY)
    	{
        	drowTexts.clear();
    		float drawX = 0;
    		float drawY = offsetY - mTileHeight;
    		PointF centerPoint = null;
    		int tileId = 0;
    		
    		//图片 
    		ZoomBitmap bitmap = null ;
    		for (int row = 0; row < mTileCountRow; row ++)
    		{
    			if(row%2 == 0)
    			{
    				drawX=offsetX - mTileWidth/2;
    			}
    			else
    			{
    				drawX=offsetX;
    			}
    			
    			for (int col = 0; col < mTileCountCol; col ++)
    			{					
    				tileId++;
    				// building
    				int pointId = mBuildPointList[tileId-1];
    				if(pointId > 0 && pointId <= 76 && mIsBuildingVisible){
    					
    					// Points below 40 draw from buildMap only when a Build exists, using
    					// upgradeBitmap when the build's status is 2.
    					if(pointId< 40){//城内建筑
    						DrawBuild d = buildMap.get(pointId);
    						if(d != null && d.build != null){
    							if(d.build.getStatus() == 2){
    								bitmap = upgradeBitmap ;
    							}else{
    								bitmap = d.bmp ;
    							}
    							
    		            		
    							centerPoint = new PointF();
    							centerPoint.x = drawX ;
    							// Bottom-aligns the image with the cell. A 160-px image on a 64-px
    							// tile is drawn 96 px above the cell's top.
    							centerPoint.y = drawY - (bitmap.getHeight() - mTileHeight );
    							drawImage(canvas, bitmap.getBmp(), centerPoint.x, centerPoint.y, bitmap.getWidth(), bitmap.getHeight());
    							setTextLine(d.build,drawX,drawY);
    						}
    					}else if(pointId >= 40 && pointId <= 61 )	{//城外建筑
    						String imageKey = mOutputBuildingList[tileId - 1];
    						if(imageKey != null){
    							bitmap = mImageList.get(imageKey);
    							// Adjust draw position properly according to difference of tile width and bitmap image width.
    							centerPoint = new PointF();
    							centerPoint.x = drawX;
    							centerPoint.y = drawY- (bitmap.getHeight() - mTileHeight );
    							drawImage(canvas, bitmap.getBmp(), centerPoint.x, centerPoint.y, bitmap.getWidth(), bitmap.getHeight());
    						}
    					}else if(pointId == 71){
    						String imageKey = "build_hospital" ;
    						bitmap = mImageList.get(imageKey);
    						centerPoint = new PointF();
    						centerPoint.x = drawX;
    						centerPoint.y = drawY - (bitmap.getHeight() - mTileHeight );
    						drawImage(canvas, bitmap.getBmp(), centerPoint.x, centerPoint.y, bitmap.getWidth(), bitmap.getHeight());
    					}else if(pointId == 74){

    					}else if(pointId >= 61 && pointId <= 76){
    						DrawBuild d = buildMap.get(pointId);
    						bitmap = null;
    						if(d != null && d.bmp != null){
    							bitmap = d.bmp ;
    						}else{
    							String imageKey = mOutputBuildingList[tileId - 1];
    							if(imageKey != null){
    								bitmap = mImageList.get(imageKey);
    							}
    						}

    						if(bitmap != null){
    							centerPoint = new PointF();
    							centerPoint.x = drawX;
    							centerPoint.y = drawY - (bitmap.getHeight()-mTileHeight );	
    							drawImage(canvas, bitmap.getBmp(), centerPoint.x, centerPoint.y, bitmap.getWidth(), bitmap.getHeight());
    						}	
    					}

    				}

    				if(mIsObjectVisible && mOutputObjectList[tileId - 1] != null)
    				{
    					String imageKey = mOutputObjectList[tileId - 1];
    					bitmap = mImageList.get(imageKey);
    					// Adjust draw position properly according to difference of tile width and bitmap image width.
    					centerPoint = new PointF();
    					centerPoint.x = drawX + (mTileWidth - bitmap.getWidth()) / 2;
    					centerPoint.y = drawY;					
    					drawImage(canvas, bitmap.getBmp(), centerPoint.x, centerPoint.y, bitmap.getWidth(), bitmap.getHeight());
    				}
    				
    				drawX +=  mTileWidth;
    			}
    			drawY += mTileHeight/2;
    		}
    		
            for(TextLine l : drowTexts){
            	if(l.type == 1 || l.type == 3){
            		// The badge image key is built from the level, so a level with no matching
            		// image key has no badge to draw. The badge is centred on the tile and shifted
            		// 50 px right.
            		bitmap = mImageList.get("icon_lv"+l.level);
            		
            		float x = l.x + mTileWidth / 2
                			- (bitmap.getWidth()/2)
            				;
            		float y = l.y - ((- mTileHeight + (float)bitmap.getHeight() ) );
            		
            		drawImage(canvas, bitmap.getBmp(), x+50, y, 
            				bitmap.getWidth(), bitmap.getHeight());
            		if(showBuildName){
            			drawText(canvas, l.x - 50, l.y - 15, Color.YELLOW,19, l.text);
            		}
            	}else{
            		// Type 2 text is offset 65 x 30 px, scaled by the zoom factors, from the tile
            		// origin.
            		drawText(canvas, l.x - 65*AppParam.mZoomX, l.y - 30*AppParam.mZoomY, Color.YELLOW,22, l.text);
            	}
            }
    	}
        
    	/**
    	 * A build gets a type-1 badge by default. With status 2 and a queue entry, it becomes
    	 * type-2 text showing the name, the level change and the time left. With status 1, it
    	 * becomes type 3 with its name.
    	 */
    	private void setTextLine(Build b,float drawX,float drawY){
    		if(b != null){
    	        TextLine line = new TextLine();
    	        line.text = ""+b.getLevel() ;
    	        line.x = drawX;
    	        line.y = drawY ;
    	        line.type = 1;
    	        line.level =  b.getLevel();
    	        
        		if(b.getStatus() == 2){
        			BuildQueue q = user.getBuildQueue(b.getPointID());
        			if(q != null){
        				String level2 = "";
        				if(q.getBuildAction() == 1){
        					// Build action 1 shows the step up: a queue level of 5 gives "4>5".
        					// Other actions show "q+1<q", so a queue level of 3 gives "4<3".
        					level2 = String.format("%d>%d",(q.getLevel() -1),q.getLevel());
        				}else{
        					level2 = String.format("%d<%d",(q.getLevel() + 1),q.getLevel());
        				}
        				line.y = drawY + mTileHeight /2 - 15;
        				line.x = drawX - 30;
        				// Due seconds are multiplied by 1000L so the millisecond value is computed
        				// in long and cannot overflow int.
        				line.text = String.format("%s %s %s",b.getBuildName(),level2,Utils.getTime(q.getDueSecond()*1000L));
        				line.type = 2;
        			}

        		}
        		else if(b.getStatus() == 1){
        			line.text = String.format("%s",b.getBuildName());
        			line.type = 3;
        		}
        		    
        		drowTexts.add(line);
    		}
    	}
        
    	/**
    	 * Outlines the stored selected position in red at scale 1.
    	 */
    	protected void setSelectedTile(final Canvas canvas)
    	{
        	float drawX = mTileSelectedX;
        	float drawY = mTileSelectedY;

    		//tile
    		drawTileSelected(canvas, drawX, drawY, 1);
    	}	
    	
    	private void drawTileSelected(Canvas canvas, float drawX, float drawY, int zoomRate)
    	{
    		drawTileBorder(canvas, drawX, drawY, zoomRate, Color.RED );
    		
    	}
    	
    	/**
    	 * Draws the number at the tile centre in the Paint's default text size.
    	 */
    	private void drawBuildLevel(Canvas canvas, float x, float y, int color,int num){
    		Paint p = new Paint();
            p.setColor(color);		
            p.setAntiAlias(true);

            canvas.drawText("" + num , x + (mTileWidth / 2) , y + (mTileHeight / 2), p);
    	}

    	/**
    	 * The caller passes a tile's top-left corner, and half a tile is added to reach its
    	 * centre. The font is scaled by mBmpZoom, so 22 at 1.5 gives 33.
    	 */
    	protected void drawText(Canvas canvas, float x, float y, int color, int fontSize, String text)
    	{
    		Paint p = new Paint();
            p.setColor(color);		
            p.setAntiAlias(true);
            p.setTextSize(fontSize * AppParam.mBmpZoom);
            canvas.drawText(text, x + (mTileWidth / 2) , y + (mTileHeight / 2), p);		
    	}
    	
        /**
         * Scales the whole bitmap into a w x h rectangle at (x, y). A null source rect means the
         * whole bitmap, and x and y are truncated to int.
         */
        public void drawImage(Canvas canvas, Bitmap bitmap, float x, float y, int w, int h){
        	src = null;
        	dst = new Rect();
        	dst.left = (int) x;
        	dst.top = (int) y;
        	dst.right = (int) x + w;
        	dst.bottom = (int) y + h;
        	Paint paint = new Paint();
        	canvas.drawBitmap(bitmap, src, dst, paint);
        	src = null;
        	dst = null;
        }
        
        /**
         * The order sets the layering: black clear, ground, buildings and labels, buttons, then
         * queue text. drawTransparentButton also recomputes posY3 to posY6, which the touch
         * hit-tests use.
         */
        public synchronized void doDraw(Canvas canvas) {          	
        	canvas.drawColor(Color.BLACK);
        	float offsetX = mScreenOffsetX + mTileDrawOffsetX;
			float offsetY = mScreenOffsetY + mTileDrawOffsetY;
        	drawNormalGrid(canvas, offsetX, offsetY);
        	drawBuilding(canvas, offsetX, offsetY);     
        	drawTransparentButton(canvas);	
        	
        	drawQueneInfo(canvas);

			if(Utils.isDebug()){
				try {
					PackageInfo info = MGameApplication.Instance().getPackageManager().getPackageInfo(MGameApplication.Instance().getPackageName(), 0);
					String verStr = "Ver:" + info.versionName + " Code:" + info.versionCode;
					Paint p = new Paint();
		            p.setColor(Color.GREEN);		
		            p.setAntiAlias(true);
		            p.setTextSize(24*AppParam.mBmpZoom);

		            canvas.drawText(verStr , 10 , MGameApplication.Instance().getScreen().getScreenHeight()/2 - (int)(24*AppParam.mBmpZoom), p);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			// The guide gets the same origin that this frame was drawn with.
			PlayGuideUtils pg = MGameApplication.Instance().getCurrentGameSceneActivity().pg;
    		if(pg != null){
    			pg.pb.setBuildLoc(offsetX,offsetY,mTileWidth,mTileHeight,mTileCountRow,mTileCountCol);	
    		}
        	
        }  

        /**
         * One line per queue entry. The first baseline is 48 + 22*zoomY, which is 70 at zoom 1,
         * and each following line is 28*zoomY lower. Entries with more than one element are drawn
         * as white, red and white segments, with each segment's width measured by getTextBounds
         * plus a 5-px gap.
         */
        private void drawQueneInfo(Canvas canvas){
        	Paint p = new Paint();
            p.setAntiAlias(true);
            p.setTextSize(22*AppParam.mBmpZoom);
            float x = posX_left;
			float y = 48 + (22*AppParam.mZoomY);
			Rect rect = null;
    		List<Object[]> listqueue = MGameApplication.Instance().getCurrentGameSceneActivity().getShowQueue();
			int size = listqueue.size();

			if(size > 0){
				for (Object[] objs : listqueue) {
					p.setColor(Color.WHITE);

					if(objs.length > 1){
						rect = new Rect();
						p.getTextBounds(String.valueOf(objs[0]), 0, String.valueOf(objs[0]).length(), rect);
						
						String str = String.valueOf(objs[0]);
						canvas.drawText(str,x,y,p);
						float tempx = (rect.right + x - rect.left) + 5;
						p.setColor(Color.RED);
						canvas.drawText(String.valueOf(objs[1]),tempx,y,p);
						p.getTextBounds(String.valueOf(objs[1]), 0, String.valueOf(objs[1]).length(), rect);
						tempx = tempx + (rect.right - rect.left) + 5;
						p.setColor(Color.WHITE);
						canvas.drawText(String.valueOf(objs[2]),tempx,y,p);
					}else{
						canvas.drawText(String.valueOf(objs[0]),x,y,p);
					}
					
					y += 28*AppParam.mZoomY;
				}
				
			}
        }
        
        /**
         * Stacks the buttons down the right edge from posY_up, and each optional icon pushes the
         * later ones down by padding plus height. With posY_up 125, 64-px buttons and 10-px
         * padding, free-war and newbie give 125, 199, 273 and 347. With neither, the positions are
         * 125 for posY3 and posY4, then 125 and 199.
         */
        private void drawTransparentButton(Canvas canvas){
    		posY3 = posY_up ;
    		posY4 = 0 ;
    		posY5 = 0 ;
    		posY6 = 0 ;
    		
    		UserStatusInfo statusInfo = MGameApplication.Instance().getCurrentGameSceneActivity().usi ;
    		if(statusInfo != null && user.getStatus() == User.STATUS_FREEWAR){
    			ZoomBitmap bmp2 = res.getCityIconByName("city_nowar");
    	        drawImage(canvas, bmp2.getBmp(), posX_right , posY3, picButtonWidth, picButtonHeight);
    	        posY4 = picButtonPadding + picButtonHeight ;
    		}

    		
			PlatformInfo pfInfo = MGameApplication.Instance().getPfInfo();
			if(pfInfo.getPfUser().endsWith("png")){
				ZoomBitmap bmp2 = res.getCityIconByName(pfInfo.getPfUser());
		        nd_w = bmp2.getWidth();
		        nd_h = bmp2.getHeight();
		        drawImage(canvas, bmp2.getBmp(), posX_left , nd_py, nd_w, nd_h);
			}
			//受限 和 新手引导
			posY4 += posY3;
			if(user.getStatus() == User.STATUS_LOCKED || user.getStatus() == User.STATUS_NEWBIE){
				ZoomBitmap bmp2 ;
				if(user.getStatus() == User.STATUS_LOCKED){
					bmp2 = res.getCityIconByName("city_lock");
				}else{
					bmp2 = res.getCityIconByName("new_palyer");
				}
				drawImage(canvas, bmp2.getBmp(), posX_right , posY4, picButtonWidth, picButtonHeight);
				posY5 = picButtonPadding + picButtonHeight ;
			}
			
			posY5 += posY4;
			ZoomBitmap bmp2 = res.getCityIconByName("btn_showname");
	        drawImage(canvas, bmp2.getBmp(), posX_right , posY5, picButtonWidth, picButtonHeight);
	        Utils.debug("posY5:"+posY5);
	        posY6 = picButtonPadding + picButtonHeight ;
	        posY6 += posY5;
	        drawImage(canvas, res.getCityIconByName("btn_chat").getBmp(), posX_right , posY6 , picButtonWidth, picButtonHeight);
			
			PlayGuideUtils pg = MGameApplication.Instance().getCurrentGameSceneActivity().pg;
			if(pg != null){
				// The guide receives the positions of the locked/newbie, show-name and chat
				// buttons.
				pg.pi.iconloc[0][0] = posX_right;
        		pg.pi.iconloc[0][1] = posY4;
        		pg.pi.iconloc[1][0] = posX_right;
        		pg.pi.iconloc[1][1] = posY5;
        		pg.pi.iconloc[2][0] = posX_right;
        		pg.pi.iconloc[2][1] = posY6;
        		pg.pi.mTileWidth = picButtonWidth;
        		pg.pi.mTileHeight = picButtonHeight	;
			}
        }
        
    	/**
    	 * Draws the tile's diamond through the top-middle, right-middle, bottom-middle and
    	 * left-middle points, scaled by zoomRate.
    	 */
    	public void drawTileBorder(Canvas canvas, float posX, float posY, int zoomRate, int color){
    		Paint p = new Paint();
            p.setColor(color);		

            canvas.drawLine(posX + (mTileWidth / 2 * zoomRate), posY, 
            		posX + (mTileWidth * zoomRate), posY + (mTileHeight * zoomRate / 2), p);
            canvas.drawLine( posX + (mTileWidth * zoomRate), posY + (mTileHeight * zoomRate / 2), 
            		posX + (mTileWidth * zoomRate / 2), posY + (mTileHeight * zoomRate), p);
            canvas.drawLine(posX + (mTileWidth * zoomRate / 2), posY + (mTileHeight * zoomRate), 
            		posX, posY + (mTileHeight * zoomRate / 2), p);
            canvas.drawLine(posX, posY + (mTileHeight * zoomRate / 2), 
            		posX + (mTileWidth * zoomRate / 2), posY, p);

    	}
    }
    
    /**
     * Does nothing until a thread exists. Notifying requires the thread's monitor, which the
     * synchronized block takes.
     */
    public void redraw(){
    	if(mySurfaceViewThread == null){
    		return;
    	}
    	synchronized(mySurfaceViewThread){
    		mySurfaceViewThread.notify();
    	}
    }
    
    
    /**
     * Drops the reference after asking the thread to exit, so that resume builds a new one.
     */
    public void pause()
    {
		if (mySurfaceViewThread != null) {
			mySurfaceViewThread.requestExitAndWait();
			mySurfaceViewThread = null;
		}
    }
    
	/**
	 * Starts the thread only if the surface exists. Otherwise surfaceCreated starts the thread
	 * created here.
	 */
	public void resume() {
		if (mySurfaceViewThread == null) {
			mySurfaceViewThread = new ViewThread();
			if (hasSurface == true){
				mySurfaceViewThread.start();
			}
		}
	}
	
	
	// 当Surface发生改变的时候被调用  
    @Override  
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mySurfaceViewThread != null) {  
            mySurfaceViewThread.onWindowResize(width, height);
        }
    }  

    // 当Surface第一次创建后会立即调用该函数  
    @Override  
    public void surfaceCreated(SurfaceHolder holder) {
    	// Loads the saved offsets before the thread starts, so the first frame uses them.
    	loadState();
        hasSurface = true;  
    	// Reuses a thread that resume created but could not start. hasSurface was false at that
    	// point, so that thread has not been started yet.
    	if(mySurfaceViewThread == null){
        	mySurfaceViewThread = new ViewThread();
    	}
    	mySurfaceViewThread.start();
    }  

    // 当Surface被摧毁前会调用该函数  
    @Override  
    public void surfaceDestroyed(SurfaceHolder holder) {  
        // hasSurface is cleared first so that a resume cannot start a thread against a surface
        // that is going away. State is saved after the thread is told to stop.
        hasSurface = false;
        pause();
        saveState();
        
    }  

}
