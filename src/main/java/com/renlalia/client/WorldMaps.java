package com.renlalia.client;

/**
 * Coordinate maths of the world map whose bounds the scene sets at start (setMapInfo): tile ids
 * run row by row from the top row (y = max) down, columns from min to max, and coordinates wrap
 * around at the edges. WorldMapTile hands its maths to this class on the small map.
 */
public class WorldMaps {
	private static WorldMaps instance;

	private int mapId = 1;
	private int max = 401;
	private int min = -400;
	private int speed = 24;

	public static synchronized WorldMaps instance() {
		if (instance == null) {
			instance = new WorldMaps();
		}
		return instance;
	}

	public synchronized void setMapInfo(int mapId, int max, int min, int speed) {
		this.mapId = mapId;
		this.max = max;
		this.min = min;
		this.speed = speed;
	}

	/** Columns (and rows) of the map. */
	public int getCountX() {
		return max - min + 1;
	}

	/** Wraps a coordinate that lies out of range by one map width. */
	public int check(int v) {
		if (v > max) {
			v = v - getCountX();
		} else if (v < min) {
			v = v + getCountX();
		}
		return v;
	}

	public int getX(int id) {
		return check(id % getCountX() - max);
	}

	public int getY(int id) {
		int x = getX(id);
		int row = (int) Math.ceil((double) (id - x) / getCountX());
		return check(max + 1 - row);
	}

	public int getID(int x, int y) {
		return (max + 1 - check(y)) * getCountX() + check(x) - max;
	}
}
