/*
 * Renders a draggable map of diamond-shaped tiles on a SurfaceView and opens a build screen when a
 * building cell is tapped. init reads tile placements from an XML resource into 50-by-20 layer
 * arrays and numbers each building cell. The inner ViewThread paints one frame each time it is
 * woken, drawing background, large grid, normal grid, buildings, objects and a red selection
 * outline in that order. onTouchEvent updates the shared drag offset and last touch point, then
 * calls redraw to notify the thread. The grid, building and object passes each search for the tile
 * nearest the last touch and store it in the shared selection fields, so later passes can
 * overwrite what earlier ones stored. The surface callbacks and resume/pause start and stop the
 * thread, and saveState/loadState keep the pixel position and map id in the activity's
 * preferences.
 */
package com.renlalia.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renlalia.graphics.ZoomBitmap;
import com.renlalia.uc.R;
import com.renlalia.v2.application.MGameApplication;

import java.io.IOException;
import java.util.Hashtable;

import org.xmlpull.v1.XmlPullParserException;

public class TileView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Only saveState and loadState read or write these map id and pixel position values here.
	 */
	protected int mMapID;
	protected int mPixelX;
	protected int mPixelY;
	protected int mHeight;
	// 屏幕尺寸
	protected int mScreenWidth, mScreenHeight;
	// 建筑图层数组
	protected String mOutputBuildingList[][] = null;
	// 物件图层数组
	protected String mOutputObjectList[][] = null;
	
	/**
	 * Image key per cell from XML layer 2, drawn by drawNormalGrid; null means the cell is empty.
	 */
	protected String mOutputNormalGridList[][] = null;
	/**
	 * Image key per cell from XML layer 3, drawn by drawLargerGrid at double spacing.
	 */
	protected String mOutputLargerGridList[][] = null;
	
	/**
	 * Building number per cell: 1, 2, 3… in XML order for layer-1 tiles, and 0 for cells with no
	 * building.
	 */
	protected int mBuildPointList[][] = null;
	// 地图偏移的数值
	protected float mScreenOffsetX = 0.0f, mScreenOffsetY = 0.0f;
	// 平时调整偏移的数值
	protected float mTileDrawOffsetX = 0.0f, mTileDrawOffsetY = 0.0f;
	// 地图的总行数＝50，列数＝20
	protected int mTileCountRow = -1, mTileCountCol = -1;
	// tile的宽度和高度
	protected int mTileHeight = -1, mTileWidth = -1;

	/**
	 * Only drawNormalGrid sets this: the 1-based row-major cell number, so row 2, col 3 gives
	 * 2*20+3+1 = 44.
	 */
	protected int mTileSelectedId = 1;
	// 选中的行　列
	protected int mTileSelectedRow = 0, mTileSelectedCol = 0;
	// 选中的Tile的坐标
	protected float mTileSelectedX = 0, mTileSelectedY = 0;

	/**
	 * True from ACTION_DOWN until ACTION_UP; ACTION_MOVE only drags the map while it is set.
	 */
	protected boolean mIsMouseDown = false;
	// 第一次点之和现在的点的坐标
	protected float mFirstTouchX = 0.0f, mFirstTouchY = 0.0f, mLastTouchX = 0.0f, mLastTouchY = 0.0f;

	/**
	 * The draw passes check these switches once per cell on every frame.
	 */
	protected boolean mIsBasicGirdVisible = true, mIsLargerGirdVisible = false,

	mIsBasicTileVisible = true, mIsLargerTileVisible = true;

	protected boolean mIsBuildingVisible = true, mIsObjectVisible = true;
	private Bitmap mGroundworkImage;
	private ZoomBitmap mBackgroundImage;
	private boolean hasSurface;
	private SurfaceHolder holder;
	private ViewThread mySurfaceViewThread;
	/**
	 * The draw passes look up each cell's src string here. init stores one entry, under "bg".
	 */
	protected Hashtable<String, ZoomBitmap> mImageList = null;
	private Context mContext;
	

	/**
	 * The context is kept because saveState, loadState and the tap handler cast it to Activity.
	 */
	TileView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	private void init() {
		// Tile width and height come from the size of the caodi10 drawable, and every grid step
		// and border is derived from them.
		mTileWidth = new ZoomBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.caodi10)).getWidth();
		mTileHeight = new ZoomBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.caodi10)).getHeight();
		mGroundworkImage = BitmapFactory.decodeResource(this.getResources(), R.drawable.diji);
		// The arrays below are sized from these counts, so XML row values must be 0–49 and col
		// values 0–19.
		mTileCountRow = 50;
		mTileCountCol = 20;
		mImageList = new Hashtable<String, ZoomBitmap>();
		mImageList.put("bg", new ZoomBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.bg)));
		mOutputNormalGridList = new String[mTileCountRow][mTileCountCol];
		mOutputLargerGridList = new String[mTileCountRow][mTileCountCol];
		mOutputBuildingList = new String[mTileCountRow][mTileCountCol];
		mOutputObjectList = new String[mTileCountRow][mTileCountCol];
		mBuildPointList = new int[mTileCountRow][mTileCountCol];
		// 解析文件
		try {
			// The loop reads one parser event per pass and calls next at the end of each pass
			// until END_DOCUMENT. Only "tile" start tags change state.
			XmlResourceParser parser = this.getResources().getXml(R.xml.tileinfo);
			int curPointID = 0;
			while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlResourceParser.START_TAG) {
					String tname = parser.getName();
					if (tname.equals("tile")) {
						String source = null;
						// An empty src is stored as null, so the draw passes skip that cell.
						if (parser.getAttributeValue(null, "src").equals("")) {
							source = null;
						} else {
							source = parser.getAttributeValue(null, "src");
						}
						// A missing layer, row or col attribute defaults to 0.
						int layer = parser.getAttributeIntValue(null, "layer", 0);
						int row = parser.getAttributeIntValue(null, "row", 0);
						int col = parser.getAttributeIntValue(null, "col", 0);
						// Layer 0 holds objects, 1 buildings, 2 the normal grid and 3 the larger
						// grid. Any other layer value is ignored.
						switch (layer) {
						case 0:
							mOutputObjectList[row][col] = source;
							break;
						case 1:
							mOutputBuildingList[row][col] = source;
							// Pre-increment makes the first building 1, so 0 can mean "no
							// building". For example, the third building tag read gets 3.
							mBuildPointList[row][col] = ++curPointID;
							break;
						case 2:
							mOutputNormalGridList[row][col] = source;
							break;
						case 3:
							mOutputLargerGridList[row][col] = source;
							break;
						}
					}
				} else if (parser.getEventType() == XmlResourceParser.END_TAG) {

				} else if (parser.getEventType() == XmlResourceParser.TEXT) {
				}
				parser.next();
			}
			parser.close();

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.mBackgroundImage = new ZoomBitmap(BitmapFactory.decodeResource(this.getResources(), R.drawable.bg));
		// 注册SurfaceHolder.Callback接口
		holder = this.getHolder();
		// Without this registration surfaceCreated is never called, and the drawing thread never
		// starts.
		holder.addCallback(this);

		// resume only starts the thread once surfaceCreated has set this flag.
		hasSurface = false;
	}

	// 线程类ViewThread
	class ViewThread extends Thread {
		/**
		 * Exit flag: requestExitAndWait sets it true, and run keeps looping while it is false.
		 */
		private boolean running = false;

		/**
		 * Synchronized on the thread object so that wait() is legal. Each pass locks the canvas,
		 * draws, posts, then sleeps until redraw or requestExitAndWait calls notify, giving one
		 * frame per wake-up.
		 */
		@Override
		public synchronized void run() {
			SurfaceHolder surfaceHolder = TileView.this.holder;
			while (!running) {
				try {
					Canvas c = surfaceHolder.lockCanvas();
					try {
						this.doDraw(c);
					} finally {
						// lockCanvas can return null when the surface is not available, so only a
						// real canvas is unlocked.
						if (c != null) surfaceHolder.unlockCanvasAndPost(c);
					}
					this.wait();
				} catch (Exception e) {
					e.printStackTrace();
					try { this.wait(); } catch (InterruptedException ie) { }
				}
			}
		}

		/**
		 * Sets the flag before notify so the woken thread leaves its loop. join then blocks the
		 * caller, pause on the UI side, until run returns.
		 */
		public void requestExitAndWait() {
			running = true;
			synchronized (this) {
				notify();
			}
			try {
				join();
			} catch (InterruptedException ex) {

			}
		}

		public void onWindowResize(int w, int h) {

		}

		// 3. 画背景
		private void drawBackground(Canvas canvas) {
			// Covers a 50-by-20 rectangle with the bg image, stepping one tile width and height
			// per cell from (0,0). Unlike the other passes, it ignores the drag offset.
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			float drawX = 0f, drawY = 0f;
			for (int i = 0; i < mTileCountRow; ++i) {
				drawX = 0;
				for (int j = 0; j < mTileCountCol; ++j) {
					drawImage(canvas, mBackgroundImage.getBmp(), drawX, drawY, mBackgroundImage.getWidth(), mBackgroundImage.getHeight(), 0, 0);
					drawX += TileView.this.mTileWidth;
				}
				drawY += TileView.this.mTileHeight;
			}

		}

		// 4. 菱形网格
		protected void drawNormalGrid(Canvas canvas) {
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			// 起始x
			float drawX = mScreenOffsetX + mTileDrawOffsetX - TileView.this.mTileWidth / 2;
			// 起始y
			float drawY = mScreenOffsetY + mTileDrawOffsetY - TileView.this.mTileHeight;
			// 先初始化距离为0(这是屏幕坐标，不是实际地图坐标)
			float nearestDistance = 0;
			// tileID counts every cell, including empty ones, so it matches the row-major
			// numbering kept in mTileSelectedId.
			int tileID = 0;
			// 50
			for (int i = 0; i < TileView.this.mTileCountRow; ++i) {
				// 偶行
				if (i % 2 == 0) {
					// Even rows start half a tile further left than odd rows, and rows advance by
					// half a tile height, so the diamonds interlock. For a 64x32 tile with no
					// offset: row 0 starts at (-32,-32), row 1 at (0,-16), row 2 at (-32,0).
					drawX = mScreenOffsetX + mTileDrawOffsetX - TileView.this.mTileWidth / 2;
				}
				// 奇行
				else {
					drawX = mScreenOffsetX + mTileDrawOffsetX;
				}
				// 20
				for (int j = 0; j < TileView.this.mTileCountCol; ++j) {
					// 绘图编号+1
					tileID++;
					// 开关是否绘制图片
					if (mIsBasicTileVisible) {
						if (mOutputNormalGridList[i][j] != null) {
							String imgID = mOutputNormalGridList[i][j];
							ZoomBitmap zoomedBmp = mImageList.get(imgID);
							drawImage(canvas, zoomedBmp.getBmp(), drawX, drawY, zoomedBmp.getWidth(), zoomedBmp.getHeight(), 0, 0);
						}
					}
					// 开关是否绘制边框 用黄色画
					if (mIsBasicGirdVisible) {
						drawTileBorder(canvas, drawX, drawY, 1, Color.YELLOW);
					}
					// 看哪个tile的距离最小，并且记录下来
					float distance = getDistance(mLastTouchX, mLastTouchY, (drawX + TileView.this.mTileWidth / 2), drawY + TileView.this.mTileHeight / 2);
					// 距离是0,赋值
					if (nearestDistance == 0) {
						// The first cell only seeds the minimum and is not recorded. After that, a
						// strictly smaller distance to a tile centre replaces the selection, and
						// ties keep the earlier tile.
						nearestDistance = distance;
						// 如果上面的距离比现在还要大,就要被现在的距离给替换了
					} else if (nearestDistance > distance) {
						nearestDistance = distance;
						// 将最近的存储下来
						mTileSelectedX = drawX;
						mTileSelectedY = drawY;

						mTileSelectedRow = i;
						mTileSelectedCol = j;
						// Only this pass records the id. The later passes update row, column and
						// position but leave the id alone.
						mTileSelectedId = tileID;

					}
					drawX += TileView.this.mTileWidth;
				}
				drawY += TileView.this.mTileHeight / 2;
			}

		}

		// 5. 大块网格
		// 和上面类似，放大两倍
		protected void drawLargerGrid(Canvas canvas) {
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			float drawX = mScreenOffsetX + mTileDrawOffsetX - TileView.this.mTileWidth;
			float drawY = mScreenOffsetY + mTileDrawOffsetY - TileView.this.mTileHeight;
			float nearestDistance = 0;
			// 50
			for (int i = 0; i < TileView.this.mTileCountRow; ++i) {
				// 偶行
				if (i % 2 == 0) {
					// Same layout at twice the size. Even rows shift a full tile width, columns
					// step two widths, rows step one height, and the centre tested is (x+w, y+h).
					drawX = mScreenOffsetX + mTileDrawOffsetX - TileView.this.mTileWidth;
				} // 奇行
				else {
					drawX = mScreenOffsetX + mTileDrawOffsetX;
				}
				// 20
				for (int j = 0; j < TileView.this.mTileCountCol; ++j) {
					// 开关是否绘制图片
					if (mIsLargerTileVisible) {
						if (mOutputLargerGridList[i][j] != null) {
							String imgID = mOutputLargerGridList[i][j];
							ZoomBitmap zoomedBmp = mImageList.get(imgID);
							drawImage(canvas, zoomedBmp.getBmp(), drawX, drawY, zoomedBmp.getWidth(), zoomedBmp.getHeight(), 0, 0);
						}
					}
					if (mIsLargerGirdVisible) {
						// 开关是否绘制大边框 用蓝色画
						drawTileBorder(canvas, drawX, drawY, 2, Color.BLUE);
					}
					// 看哪个tile的距离最小，并且记录下来
					float distance = getDistance(mLastTouchX, mLastTouchY, (drawX + TileView.this.mTileWidth), drawY + TileView.this.mTileHeight);
					// 距离是0,赋值
					if (nearestDistance == 0) {
						nearestDistance = distance;
						// 如果上面的距离比现在还要大,就要被现在的距离给替换了
					} else if (nearestDistance > distance) {
						nearestDistance = distance;
						// 将最近的存储下来
						mTileSelectedX = drawX;
						mTileSelectedY = drawY;
						mTileSelectedRow = i;
						mTileSelectedCol = j;
					}
					drawX += TileView.this.mTileWidth * 2;
				}
				// 沿着y轴 画下一行
				drawY += TileView.this.mTileHeight;
			}
		}

		// 画物件
		protected void drawObject(Canvas canvas) {
			// 设置画笔的颜色
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			float drawX = mScreenOffsetX + mTileDrawOffsetX - TileView.this.mTileWidth / 2;
			float drawY = mScreenOffsetY + mTileDrawOffsetY - TileView.this.mTileHeight;
			float nearestDistance = 0;
			// Uses the same staggered layout and nearest-tile search as drawNormalGrid. Because
			// doDraw runs this pass last, its result is the selection most likely to stand when
			// setSelectedTile and isBuildable read it.
			for (int i = 0; i < TileView.this.mTileCountRow; ++i) {
				if (i % 2 == 0) {
					drawX = mScreenOffsetX + mTileDrawOffsetX - TileView.this.mTileWidth / 2;
				} else {
					drawX = mScreenOffsetX + mTileDrawOffsetX;
				}
				for (int j = 0; j < TileView.this.mTileCountCol; ++j) {
					if (mIsObjectVisible) {
						if (mOutputObjectList[i][j] != null) {
							String imgID = mOutputObjectList[i][j];
							ZoomBitmap zoomedBmp = mImageList.get(imgID);
							drawImage(canvas, zoomedBmp.getBmp(), drawX, drawY, zoomedBmp.getWidth(), zoomedBmp.getHeight(), 0, 0);
						}
					}

					// 看哪个tile的距离最小，并且记录下来
					float distance = getDistance(mLastTouchX, mLastTouchY, (drawX + TileView.this.mTileWidth / 2), drawY + TileView.this.mTileHeight / 2);
					// 距离是0,赋值
					if (nearestDistance == 0) {
						nearestDistance = distance;
						// 如果上面的距离比现在还要大,就要被现在的距离给替换了
					} else if (nearestDistance > distance) {
						nearestDistance = distance;
						// 将最近的存储下来
						mTileSelectedX = drawX;
						mTileSelectedY = drawY;
						mTileSelectedRow = i;
						mTileSelectedCol = j;
					}
					drawX += TileView.this.mTileWidth;
				}
				drawY += TileView.this.mTileHeight / 2;
			}

		}

		// 画建筑物
		protected void drawBuilding(Canvas canvas) {
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			float drawX = mScreenOffsetX + mTileDrawOffsetX - TileView.this.mTileWidth / 2;
			float drawY = mScreenOffsetY + mTileDrawOffsetY - TileView.this.mTileHeight;
			float nearestDistance = 0;
			for (int i = 0; i < TileView.this.mTileCountRow; ++i) {
				if (i % 2 == 0) {
					drawX = TileView.this.mScreenOffsetX + TileView.this.mTileDrawOffsetX - TileView.this.mTileWidth / 2;
				} else {
					drawX = TileView.this.mScreenOffsetX + TileView.this.mTileDrawOffsetX;
				}
				for (int j = 0; j < TileView.this.mTileCountCol; ++j) {
					// Building IDs were assigned in document order starting at 1. Cells without a
					// building hold 0, so the > 0 check excludes only empty cells.
					int originalID = mBuildPointList[i][j];
					if (mIsBuildingVisible && (originalID > 0)) {
						// A bitmap for this building number from the current user takes precedence
						// and is drawn at its own size. The XML image is used only when this
						// returns null.
						ZoomBitmap zoomedBmp = MGameApplication.Instance().getCurrentUser().getBuildSrcById(originalID);
						if (zoomedBmp != null) {
							canvas.drawBitmap(zoomedBmp.getBmp(), drawX, drawY, paint);
						} else {
							if (mOutputBuildingList[i][j] != null) {
								String imgID = mOutputBuildingList[i][j];
								zoomedBmp = mImageList.get(imgID);
								drawImage(canvas, zoomedBmp.getBmp(), drawX, drawY, zoomedBmp.getWidth(), zoomedBmp.getHeight(), 0, 0);
							}
						}
					}
					// The nearest-tile search runs for every cell, whether or not a building is
					// drawn there.
					float distance = getDistance(mLastTouchX, mLastTouchY, (drawX + TileView.this.mTileWidth / 2), drawY + TileView.this.mTileHeight / 2);
					// 距离是0,赋值
					if (nearestDistance == 0) {
						nearestDistance = distance;
						// 如果上面的距离比现在还要大,就要被现在的距离给替换了
					} else if (nearestDistance > distance) {
						nearestDistance = distance;
						// 将最近的存储下来
						mTileSelectedX = drawX;
						mTileSelectedY = drawY;
						mTileSelectedRow = i;
						mTileSelectedCol = j;
					}
					drawX += TileView.this.mTileWidth;
				}
				drawY += TileView.this.mTileHeight / 2;
			}
		}

		// 画选择框框

		protected void setSelectedTile(Canvas canvas) {
			// 距离最近的框框的x，y
			float drawX = mTileSelectedX;
			// Called last in doDraw, so the red outline uses the position stored by this frame's
			// passes.
			float drawY = mTileSelectedY;
			drawTileSelected(canvas, drawX, drawY, 1);
		}

		// 画选择框框
		private void drawTileSelected(Canvas canvas, float drawX, float drawY, int drawRate) {
			drawTileBorder(canvas, drawX, drawY, drawRate, Color.RED);

		}

		// 画编号
		private void drawTileNumber(Canvas canvas, float drawX, float drawY, int color, float number) {
			Paint paint = new Paint();
			paint.setColor(color);
			// 屏幕显示的时候就是这个坐标 x+0.5*小 y+0.5*小 不是地图上的
			canvas.drawText("" + number, drawX + TileView.this.mTileWidth / 2, drawY + TileView.this.mTileHeight / 2, paint);
		}

		// 6. 绘制文字 draw text
		protected void drawText(Canvas canvas) {
		}

		/**
		 * Copies the width-by-height region at (anchorX, anchorY) of the bitmap to the same size
		 * at (x,y), truncating to int. Example: x=10.7 and width 64 give dst left 10 and right 74,
		 * with no scaling.
		 */
		public void drawImage(Canvas canvas, Bitmap bmp, float x, float y, int width, int height, int anchorX, int anchorY) {
			Rect src = new Rect();// 图片 >>原矩形
			Rect dst = new Rect();// 屏幕 >>目标矩形
			// / 第1步:
			src.left = anchorX;
			src.top = anchorY;
			// right和bottom的坐标是紧贴着截取部分的右边缘和下边缘
			src.right = anchorX + width;
			src.bottom = anchorY + height;
			Paint paint = new Paint();
			// 第2步：
			dst.left = (int) x;
			dst.top = (int) y;
			dst.right = (int) (width + x);
			dst.bottom = (int) (height + y);
			// 第3步：画图片里面的东西
			canvas.drawBitmap(bmp, src, dst, paint);
		}

		// 2. draw
		public synchronized void doDraw(Canvas canvas) {

			// Clearing to black first stops pixels from the previous frame showing where the
			// dragged map no longer covers. Each later pass paints over the earlier ones.
			canvas.drawColor(Color.BLACK);
			drawBackground(canvas);
			drawLargerGrid(canvas);
			drawNormalGrid(canvas);
			drawBuilding(canvas);
			drawObject(canvas);
			setSelectedTile(canvas);
		}

		// 画出一个tile的边框
		public void drawTileBorder(Canvas canvas, float x, float y, int drawRate, int color) {
			Paint paint = new Paint();
			paint.setColor(color);
			canvas.drawLine(x + TileView.this.mTileWidth / 2 * drawRate, y, x + TileView.this.mTileWidth * drawRate, y + TileView.this.mTileHeight * drawRate / 2, paint);
			canvas.drawLine(x + TileView.this.mTileWidth * drawRate, y + TileView.this.mTileHeight * drawRate / 2, x + TileView.this.mTileWidth * drawRate / 2,
					y + TileView.this.mTileHeight * drawRate, paint);
			canvas.drawLine(x + TileView.this.mTileWidth * drawRate / 2, y + TileView.this.mTileHeight * drawRate, x, y + TileView.this.mTileHeight * drawRate / 2, paint);
			canvas.drawLine(x, y + TileView.this.mTileHeight * drawRate / 2, x + TileView.this.mTileWidth * drawRate / 2, y, paint);
		}
	}

	/**
	 * If the surface does not exist yet, the thread is only created here, and surfaceCreated
	 * starts it later.
	 */
	public void resume() {
		if (mySurfaceViewThread == null) {
			mySurfaceViewThread = new ViewThread();
			if (hasSurface == true) {
				mySurfaceViewThread.start();
			}
		}
	}

	public void pause() {
		if (mySurfaceViewThread != null) {
			mySurfaceViewThread.requestExitAndWait();
			mySurfaceViewThread = null;
		}
	}

	// SurfaceHolder.Callback接口的3个方法
	public void surfaceCreated(SurfaceHolder holder) {
		// Starts the drawing thread, creating it first if resume has not.
		hasSurface = true;
		if (mySurfaceViewThread == null) {
			mySurfaceViewThread = new ViewThread();
		}
		mySurfaceViewThread.start();
	}

	/**
	 * Stops and joins the thread through pause so that it no longer locks the canvas of a surface
	 * that is going away.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		pause();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if (mySurfaceViewThread != null)
			mySurfaceViewThread.onWindowResize(w, h);

	}

	// 重新绘制屏幕
	public void redraw() {
		// notify must hold the thread object's monitor. It wakes the wait in run to paint one
		// frame.
		if (mySurfaceViewThread != null) {
			synchronized (mySurfaceViewThread) {
				Utils.debug("CITY", "notify()");
				mySurfaceViewThread.notify();
			}
		}
	}

	// 存储游戏状态
	public void saveState() {
		// MODE_PRIVATE gives preferences that are private to this Activity. The context must be an
		// Activity.
		SharedPreferences.Editor editor = ((Activity) this.mContext).getPreferences(Activity.MODE_PRIVATE).edit();
		// These keys must match the ones read in loadState.
		editor.putInt("mPixelX", this.mPixelX);
		editor.putInt("mPixelY", this.mPixelY);
		editor.putInt("mMapID", this.mMapID);
		editor.commit();
	}

	public void loadState() {
		SharedPreferences savedData = ((Activity) this.mContext).getPreferences(Activity.MODE_PRIVATE);
		// A key that was never saved keeps the field's current value as the default.
		this.mPixelX = savedData.getInt("mPixelX", this.mPixelX);
		this.mPixelY = savedData.getInt("mPixelY", this.mPixelY);
		this.mMapID = savedData.getInt("mMapID", this.mMapID);
	}

	/**
	 * Reads the selection left by the most recent frame. It returns true when that cell has a
	 * building image and also copies that cell's building number into mPointID.
	 */
	private boolean isBuildable() {
		boolean ret = false;
		if (mOutputBuildingList[mTileSelectedRow][mTileSelectedCol] != null) {
			mPointID = mBuildPointList[mTileSelectedRow][mTileSelectedCol];
			ret = true;
		}
		return ret;
	}

	/**
	 * Stays -1 until a tap lands on a buildable cell.
	 */
	private int mPointID = -1;

	public void collisionDetect() {

	}

	public Thread getThread() {
		return mySurfaceViewThread;
	}

	// 触摸事件的重写 获取按下的那点的坐标
	public synchronized boolean onTouchEvent(MotionEvent event) {
		// Both coordinates feed the drag offset and the nearest-tile search of the next frame.
		float x = event.getX();
		float y = event.getY();
		Utils.debug("city", "onTouchEvent");
		switch (event.getAction()) {
		// touch down
		case MotionEvent.ACTION_DOWN:
			// Repaints before and after the touch point is stored, so the next frame selects the
			// tile under the finger.
			this.redraw();
			this.mFirstTouchX = x;
			this.mFirstTouchY = y;
			this.mLastTouchX = x;
			this.mLastTouchY = y;
			this.mIsMouseDown = true;
			this.redraw();
			break;
		case MotionEvent.ACTION_UP:
			this.mIsMouseDown = false;
			// Movement is measured from the down point, not from the last move, so that the
			// tap-versus-drag test covers the whole gesture.
			float moveX = x - this.mFirstTouchX;
			float moveY = y - this.mFirstTouchY;
			this.mFirstTouchX = 0;
			this.mFirstTouchY = 0;
			{

				// isBuildable() also sets mPointID as a side effect, and that value is sent to the
				// build screen under request code 1. mContext must be an Activity for this cast to
				// work. A lift more than 18 px from the down point ends a drag and opens nothing.
				if (Math.abs(moveX) <= 18 && Math.abs(moveY) <= 18 && isBuildable() == true) {
					this.redraw();
					Intent intent = new Intent();
					intent.setClass(mContext, BuildTabActivity.class);

					intent.putExtra("pointID", this.mPointID);
					((Activity) mContext).startActivityForResult(intent, 1);
				}
			}
			this.redraw();
			break;
		case MotionEvent.ACTION_MOVE:
			// Each move adds only the change since the previous event to the drag offset. For
			// example, a finger going from x=100 to 130 adds 30 and stores 130 as the last touch,
			// which also moves the point used for selection.
			if (this.mIsMouseDown) {
				if (this.mIsMouseDown) {
					float distX = x - this.mLastTouchX;
					float distY = y - this.mLastTouchY;
					// update new draw offset
					this.mTileDrawOffsetX = this.mTileDrawOffsetX + distX;
					this.mTileDrawOffsetY = this.mTileDrawOffsetY + distY;
					this.mLastTouchX = x;
					this.mLastTouchY = y;
				}
			}
			this.redraw();
			break;
		}
		// Returning true consumes the event, which Android requires in order to deliver the later
		// move and up events of the gesture.
		return true;
	}

	/**
	 * Straight-line distance; for example, (0,0) to (3,4) gives 5.
	 */
	private float getDistance(float x1, float y1, float x2, float y2) {
		double diffX = Math.pow(x1 - x2, 2);
		double diffY = Math.pow(y1 - y2, 2);
		return (float) Math.sqrt(diffX + diffY);
	}
}
