/*
 * Keeps parsed map rows and converts between tile ids and x/y coordinates. setSize turns the
 * screen size and tile size into how many cells fit each way. queryMap doubles those counts into a
 * requested area and broadcasts a "map2" command centred on a tile id. processJSONToModel stores
 * parsed rows. The static conversions treat the world as a grid from -400 to 401 on each axis that
 * wraps at its edges, and switch to WorldMaps when the shared isMiniMap flag is set.
 */
package com.renlalia.client;

import android.content.Context;
import android.graphics.Point;

import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.v2.Utils;
import com.renlalia.v2.application.MGameApplication;

import java.util.ArrayList;

/***
 * 世界地图
 * 
 */

public class WorldMapTile {
	
	private ArrayList<ArrayList<WorldMapInfo>> worldMap;

	public ArrayList<ArrayList<WorldMapInfo>> getWorldMap() {
		return worldMap;
	}

	public void setWorldMap(ArrayList<ArrayList<WorldMapInfo>> worldMap) {
		this.worldMap = worldMap;
	}
	
	private int cellWidth;
	private int cellHeight;
	private float cellCountX;
	private float cellCountY;

	public int getCellWidth() {
		return cellWidth;
	}

	public int getCellHeight() {
		return cellHeight;
	}

	public float getCellCountX() {
		return cellCountX;
	}

	public void setCellCountX(float cellCountX) {
		this.cellCountX = cellCountX;
	}

	public float getCellCountY() {
		return cellCountY;
	}

	public void setCellCountY(float cellCountY) {
		this.cellCountY = cellCountY;
	}

	public void setSize(int tileWidth, int tileHeight) {
		this.cellWidth = tileWidth;
		this.cellHeight = tileHeight;
		int width = MGameApplication.Instance().getScreen().getScreenWidth();
		int height = MGameApplication.Instance().getScreen().getScreenHeight();
		this.setCellCountX((float) width / getCellWidth() + 1);
		// Rows are counted by half the tile height. Example: an 800x480 screen with 100x50 tiles
		// gives 800/100+1 = 9 columns and 480/25+2 = 21.2 rows.
		this.setCellCountY((float) height / (getCellHeight() / 2) + 2);
	}
	
	/**
	 * Recomputes the counts for the current screen size, using the cell size stored by setSize.
	 */
	public void reSize() {
		int width = MGameApplication.Instance().getScreen().getScreenWidth();
		int height = MGameApplication.Instance().getScreen().getScreenHeight();
		this.setCellCountX((float) width / getCellWidth() + 1);
		this.setCellCountY((float) height / (getCellHeight() / 2) + 2);
	}
	
	private int mapCellId = 0;
	
	public synchronized int getMapCellId() {
		return mapCellId;
	}
	
	public synchronized void setMapCellId(int id) {
		mapCellId = id;
	}
	
	
	public float getMapCountX() {
		// Covers the counted cells on both sides of the centre, plus the centre itself. Example: 9
		// gives 19, and 21.2 gives 43.4.
		return this.cellCountX * 2 + 1;
	}

	public float getMapCountY() {
		return this.cellCountY * 2 + 1;
	}

	public void queryMap(Context context, int id, int dstKey) {
		mapCellId = id;
		
		// The area is sent as a rounded width*height string, e.g. "19*43", followed by the centre
		// id.
		Orderbroadcast.sendCommand(context, dstKey, "map2", new Object[] {
				Math.round(getMapCountX())+"*"+Math.round(getMapCountY()), id });
		Utils.debug("/map2 "+Math.round(getMapCountX())+"*"+Math.round(getMapCountY())+" "+id);
	}
	
	public void moveTo(int id) {
	}
	 private Client client;
	public WorldMapTile(Client client) {
		this.mapCellId = 0;
		this.client = client;
	}
	
	/**
	 * Static and shared: while this is true, every conversion below delegates to
	 * WorldMaps.instance().
	 */
	public static  boolean isMiniMap=false;
	public static final int MAX_X = 401;
	public static final int MIN_X = -400;
	public static final int MAX_Y = 401;
	public static final int MIN_Y = MIN_X;
	
	/**
	 * Wraps by one period of 802 only, so 402 becomes -400 and -401 becomes 401. Values further
	 * out than one period stay out of range.
	 */
	public static int check(int v) {
		if(isMiniMap){
			v=WorldMaps.instance().check(v);
		}else{
		if (v > MAX_X) {
			v = v - WorldMapTile.getCountX();
		} else if (v < MIN_X) {
			v = v + WorldMapTile.getCountX();
		}
		}
		return v;
	}

	public static int getX(int p) {
		if(isMiniMap){
			return WorldMaps.instance().getX(p);
		}
		// Example: id 802 gives 802 % 802 - 401 = -401, which wraps to 401.
		int p1 = p % WorldMapTile.getCountX() - MAX_X;
		return check(p1);
	}

	public static int getCountX() {
		return MAX_X - MIN_X + 1;
	}

	public static int getY(int p) {
		if(isMiniMap){
			return WorldMaps.instance().getY(p);
		}
		int x = getX(p);
		// Rows are counted down from the top. Id 802 with x 401 gives ceil(401/802) = 1, so y =
		// 402 - 1 = 401.
		float v1 = (float) Math.ceil(((double) (p - x) / getCountX()));
		float v = MAX_Y + 1 - v1;
		return check((int) v);
	}

	public static int getID(int x, int y) {
		if(isMiniMap){
			return WorldMaps.instance().getID(x, y);
		}
		// Inverse of getX and getY. Example: x 0, y 0 gives 402*802 + 0 - 401 = 322003, and getX
		// and getY of 322003 give back 0 and 0.
		return (MAX_Y + 1 - check(y)) * getCountX() + check(x) - MAX_X;
	}
	
	public static Point GetFirstTilePoint(int tileID, int width) {
		int x = getX(tileID);
		int y = getY(tileID);
		// Returns the corner with the lowest x and y of a width-wide square centred on the tile;
		// width 5 gives an offset of 2. The corner is not wrapped, so near an edge it can lie
		// outside -400 to 401.
		int r = (width - 1) / 2;
		return new Point(x - r, y - r);
	}
	
	/**
	 * dir 0 is +y, 1 is +x, 2 is -y and 3 is -x. Any other dir returns the same tile.
	 */
	public static int getNextID(int tileID, int step, int dir) {
		int x = getX(tileID);
		int y = getY(tileID);
		switch (dir) {
		case 0:
			// Each move is wrapped, so stepping +1 in x from x 401 lands on -400.
			y = check(y + step);
			break;
		case 1:
			x = check(x + step);
			break;
		case 2:
			y = check(y - step);
			break;
		case 3:
			x = check(x - step);
			break;
		}
		return getID(x, y);
	}
	
	public static Point GetFirstTilePoint(int tileID, int widthX, int widthY) {
		int x = getX(tileID);
		int y = getY(tileID);
		int rx = (widthX - 1) / 2;
		// Each axis uses its own half-width, so widthX 5 and widthY 3 give offsets 2 and 1.
		int ry = (widthY - 1) / 2;
		return new Point(x - rx, y - ry);
	}
	
	public synchronized void processJSONToModel(String json) {
		// The field names p, s, fid, t and ew are handed to the parser in this order. The parsed
		// rows replace the stored map whole.
		ArrayList<ArrayList<WorldMapInfo>> rows = (ArrayList<ArrayList<WorldMapInfo>>) JsonParseUtil.parseCompact(json,WorldMapInfo.class,
				new String[] {"p","s","fid","t","ew"});
		this.setWorldMap(rows);
	}

}
