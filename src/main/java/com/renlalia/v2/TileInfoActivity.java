package com.renlalia.v2;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.client.WorldMapInfo;
import com.renlalia.client.WorldMapTile;
import com.renlalia.uc.R;

import java.text.DecimalFormat;

/**
 * A world tile given as "tileID": its name (from the loaded map when known), coordinates, owner
 * and distance from the current city.
 */
public class TileInfoActivity extends CustomizeActivity {

	/**
	 * Title shown when the loaded map holds no name for the tile.
	 */
	protected int defaultTitle = R.string.tile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tileinfoactivity);
		int tileID = getIntent().getIntExtra("tileID", -1);
		WorldMapInfo info = WorldMapInfo.getTile(tileID);
		String name = info != null && info.getName() != null ? info.getName() : getString(defaultTitle);
		((TextView) findViewById(R.id.title)).setText(name + "(" + WorldMapTile.getX(tileID) + ","
				+ WorldMapTile.getY(tileID) + ")");
		StringBuilder text = new StringBuilder();
		if (info != null && info.hasUser()) {
			text.append(getString(R.string.tile_owner, info.getDname())).append('\n');
		}
		float dis = Combats.getDistance(getCurrentUser().getCurrentCity(), tileID);
		text.append(getString(R.string.tileinfo_label_distance)).append(new DecimalFormat("#.0").format(dis));
		((TextView) findViewById(R.id.text)).setText(text);
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
