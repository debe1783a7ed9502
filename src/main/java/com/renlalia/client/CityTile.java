package com.renlalia.client;

/**
 * One piece of the city scene's layout: the image name, its grid cell, drawing layer and the
 * build point it belongs to (0 for scenery).
 */
public class CityTile {
	private String src;
	private Integer row;
	private Integer col;
	private Integer layer;
	private Integer pointID;

	public String getSrc() {
		return src;
	}
	public void setSrc(String src) {
		this.src = src;
	}
	public int getRow() {
		return row == null ? 0 : row;
	}
	public void setRow(Integer row) {
		this.row = row;
	}
	public int getCol() {
		return col == null ? 0 : col;
	}
	public void setCol(Integer col) {
		this.col = col;
	}
	public int getLayer() {
		return layer == null ? 0 : layer;
	}
	public void setLayer(Integer layer) {
		this.layer = layer;
	}
	public int getPointID() {
		return pointID == null ? 0 : pointID;
	}
	public void setPointID(Integer pointID) {
		this.pointID = pointID;
	}
}
