package com.renlalia.v2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.renlalia.client.WorldMapInfo;
import com.renlalia.client.WorldMapTile;
import com.renlalia.v2.application.MGameApplication;

import java.util.ArrayList;

/**
 * Draws the cells of the loaded world map (WorldMapTile.getWorldMap(), one list per row) as
 * plain rectangles: player-owned tiles red, wilderness green, trading centres gold, bases blue,
 * everything else grey, with the tile's name when it has one.
 */
public class WorldMapView extends View {

	private final Paint paint = new Paint();

	public WorldMapView(Context context) {
		super(context);
		paint.setTextSize(12);
	}

	public void redraw() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		WorldMapTile tile = MGameApplication.Instance().getWorldMapTile();
		if (tile == null || tile.getWorldMap() == null) {
			return;
		}
		// Before WorldMapTile.setSize has run the cell size is 0, so a fixed size stands in.
		int w = tile.getCellWidth() > 0 ? tile.getCellWidth() : 64;
		int h = tile.getCellHeight() > 0 ? tile.getCellHeight() / 2 : 32;
		ArrayList<ArrayList<WorldMapInfo>> rows = tile.getWorldMap();
		for (int r = 0; r < rows.size(); r++) {
			ArrayList<WorldMapInfo> row = rows.get(r);
			for (int c = 0; row != null && c < row.size(); c++) {
				WorldMapInfo cell = row.get(c);
				if (cell == null) {
					continue;
				}
				paint.setColor(cellColor(cell));
				canvas.drawRect(c * w, r * h, (c + 1) * w - 1, (r + 1) * h - 1, paint);
				if (cell.getName() != null) {
					paint.setColor(Color.WHITE);
					canvas.drawText(cell.getName(), c * w + 2, (r + 1) * h - 4, paint);
				}
			}
		}
	}

	private int cellColor(WorldMapInfo cell) {
		if (cell.hasUser()) {
			return Color.rgb(170, 40, 40);
		}
		int fid = cell.getFid() == null ? -1 : cell.getFid();
		if (fid == 0) {
			return Color.rgb(60, 130, 50);
		} else if (fid >= 9 && fid <= 11) {
			return Color.rgb(190, 150, 30);
		} else if (fid == 12 || fid == 13) {
			return Color.rgb(40, 80, 170);
		}
		return Color.GRAY;
	}
}
