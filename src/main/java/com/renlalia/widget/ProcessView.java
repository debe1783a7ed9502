/*
 * Draws a loading screen on a SurfaceView: a background scaled to the screen, a progress bar whose
 * filled width follows the public process percentage, and a loading caption with a cycling dot
 * suffix. A TutorialThread created in the constructor and started in surfaceCreated redraws the
 * view every 400 ms while its flag is set. Other code raises process from outside. Once process
 * reaches 100, the thread stops looping and sends message 2 to the activity's eventHandler.
 * surfaceDestroyed clears the flag and joins the thread before dropping the reference.
 */
package com.renlalia.widget;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renlalia.uc.R;
import com.renlalia.v2.LodingActivity;
import com.renlalia.v2.Utils;

@SuppressLint("WrongCall")
public class ProcessView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Percentage from 0 to 100, read by the drawing thread on every frame; it sets the filled bar
	 * width and ends the redraw loop at 100.
	 */
	public int process=0;
	private TutorialThread thread;
	Bitmap processBitmap;	
	Bitmap seekBmp;
	Bitmap bgBmp;
	Bitmap processBackground;
	Bitmap centered;
	Paint paint, paint2;
	/**
	 * The starting values are replaced in initBitmap; k is the frame counter that chooses how many
	 * dots follow the caption.
	 */
	int startX=90,startY=150,wordX=100,k=0;
	public String loadingDesc="";
	int width=200;
	LodingActivity activity;
	int type;
	String dot1=".",dot2="..",dot3="....";
	/**
	 * The caption and bitmaps are prepared before the thread is created, so the first frame drawn
	 * has everything it needs.
	 */
	public ProcessView(LodingActivity activity,int type) {
		super(activity);
		this.activity=activity;
		loadingDesc=getResources().getString(R.string.loading);
		initBitmap();
		getHolder().addCallback(this);	
		thread=new TutorialThread(getHolder(), this);
		this.type=type;
	}

	public void initBitmap() {
		paint = new Paint();
		paint.setTextSize(32);
		paint.setColor(Color.YELLOW);
		paint.setAntiAlias(true);
		Typeface font = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
		paint.setTypeface(font);	
		paint2 = new Paint();
		paint2.setColor(Color.BLUE);		
		processBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.progressbar);
		processBackground= BitmapFactory.decodeResource(getResources(), R.drawable.progressbar_bg);
		
		seekBmp= BitmapFactory.decodeResource(getResources(), R.drawable.seek_thumb);
		// The portrait or landscape background is chosen once here, from the orientation reported
		// by Utils.ScreenOrient.
		if(Utils.ScreenOrient(activity)==Configuration.ORIENTATION_PORTRAIT)
			bgBmp= BitmapFactory.decodeResource(getResources(), R.drawable.main_2037_v);
		else
			bgBmp= BitmapFactory.decodeResource(getResources(), R.drawable.main_2037_h);
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		   
		// The bar track is centred horizontally and sits three bar heights above the bottom edge;
		// for a 1080x1920 screen and a 600x30 track, startX = 240 and startY = 1830.
		startY=displayMetrics.heightPixels-processBackground.getHeight()*3;
		startX=(displayMetrics.widthPixels-processBackground.getWidth())/2;
		width=startX*3;
		// The caption starts at a fifth of the screen width, for example 216 px on a 1080 px
		// screen.
		wordX=(int)(displayMetrics.widthPixels*0.2);
		// Stretch the background to fill the screen
		int bgWidth = bgBmp.getWidth();
		int bgHeight = bgBmp.getHeight();
		int newWidth = displayMetrics.widthPixels;
		int newHeight=displayMetrics.heightPixels;
		// Width and height are scaled separately, so the background fills the screen exactly but
		// its aspect ratio is not kept.
		float scaleWidth = ((float) newWidth) / bgWidth; // Scaling width
		float scaleHeight = ((float) newHeight) / bgHeight; // Scaling Height

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		centered = Bitmap.createBitmap(bgBmp, 0, 0, bgWidth, bgHeight,
				matrix, true);			
		
	}

	public void onDraw(Canvas canvas) {		 
		canvas.drawBitmap(centered, 0, 0, paint);
		canvas.drawBitmap(processBackground, startX, startY, paint);
		// The multiplication comes before the division, so integer math keeps small percentages; a
		// 400 px bar at 35 gives 400*35/100 = 140 px.
		int newWidth=processBitmap.getWidth()*process/100;
		// Draws only the leftmost newWidth columns of the bar bitmap at full scale, cropping the
		// image rather than stretching it over the track.
		drawImage(canvas, processBitmap, startX, startY, newWidth,processBitmap.getHeight(), 0, 0);
		
		// The caption sits 32 px below the bottom of the bar, and k = 0..3 selects no suffix or
		// one of the three dot strings.
		if(k==0){
			canvas.drawText(loadingDesc, wordX, startY+processBitmap.getHeight()+32, paint);
		}else if(k==1){
			canvas.drawText(loadingDesc+dot1, wordX, startY+processBitmap.getHeight()+32, paint);
		}else if(k==2){
			canvas.drawText(loadingDesc+dot2, wordX, startY+processBitmap.getHeight()+32, paint);
		}else{
			canvas.drawText(loadingDesc+dot3, wordX, startY+processBitmap.getHeight()+32, paint);
		}
		// k runs 0, 1, 2, 3, 0, so at 400 ms per frame the dot animation repeats every 1.6 s.
		k=(++k)%4;
	}

	/**
	 * Copies the w x h region that starts at (bx, by) in the bitmap into a region of the same size
	 * at (x, y), so nothing is scaled; x and y are truncated to int.
	 */
	public void drawImage(Canvas canvas, Bitmap mBitmap, float x, float y,
			int w, int h, int bx, int by) {
		Rect src = new Rect();// region of the source bitmap
		Rect dst = new Rect();// region on the canvas

		src.left = bx;
		src.top = by;
		src.right = bx + w;
		src.bottom = by + h;
		dst.left = (int) x;
		dst.top = (int) y;
		dst.right = (int) (w + x);
		dst.bottom = (int) (h + y);
		canvas.drawBitmap(mBitmap, src, dst, paint);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * The thread made in the constructor is reused unless pause has cleared it; the flag must be
	 * true before start, or run exits at once.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		if(thread==null)thread=new TutorialThread(getHolder(), this);
		thread.setFlag(true);
		thread.start();
	}

	/**
	 * Creates and starts a new thread only when no thread reference is held.
	 */
	public void resume(){
		if(thread==null){			
			thread = new TutorialThread(getHolder(), this);
			thread.start();
		}
	}
	
	/**
	 * Only drops the reference; the running loop is stopped through setFlag in surfaceDestroyed.
	 */
	public void pause() {
		if (thread != null) {
			thread = null;
		}
	}
	
	/**
	 * Clears the loop flag and then joins, retrying on interrupt, so no frame touches the surface
	 * after this returns.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		thread.setFlag(false);
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		pause();
	}
	
	class TutorialThread extends Thread {
		/**
		 * Milliseconds to sleep between frames.
		 */
		private int span = 400;
		private SurfaceHolder surfaceHolder;
		private ProcessView processView;
		/**
		 * Loop condition for run; the UI thread sets it through setFlag, and run clears it once
		 * progress reaches 100.
		 */
		private boolean flag = false;

		public TutorialThread(SurfaceHolder surfaceHolder,
				ProcessView processView) {
			this.surfaceHolder = surfaceHolder;
			this.processView = processView;
		}

		public void setFlag(boolean flag) {
			this.flag = flag;
		}

		@Override
		public void run() {			
			while (flag) {				
				Canvas c = null;
				try {
					// If lockCanvas gives no canvas, the exception from drawing is caught and
					// logged, and that frame is skipped.
					c = surfaceHolder.lockCanvas();
					synchronized (surfaceHolder) {
						processView.onDraw(c);						
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The canvas is posted only when one was locked; posting it is what puts the
					// frame on screen.
					if (c != null)
						surfaceHolder.unlockCanvasAndPost(c);
				}

				
				// The check comes after drawing, so the full bar is shown before the completion
				// message; clearing the flag means the message is sent only once.
				if (processView.process >= 100) {
					flag = false;	
					processView.activity.eventHandler.sendEmptyMessage(2); 
				}
				try {
					Thread.sleep(span);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}		
		}
	}
}
