/*
 * Titles the screen with the barracks tile's map coordinates, taken from the tile id. It then
 * lists, one name per line, every arm whose troop type equals the "armType" extra, and the close
 * button finishes the screen.
 */
package com.renlalia.v2;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.client.Arm;
import com.renlalia.client.Armies;
import com.renlalia.client.WorldMapTile;
import com.renlalia.uc.R;

/**
 * The barracks of a trading centre: the tile given as "pointID" and the troops of the
 * "armType" it trains.
 */
public class BarracksBuildActivity extends CustomizeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.barracksbuildactivity);
		int tileID = getIntent().getIntExtra("pointID", 0);
		int armType = getIntent().getIntExtra("armType", 0);
		((TextView) findViewById(R.id.title)).setText(getString(R.string.barracks)
				+ "(" + WorldMapTile.getX(tileID) + "," + WorldMapTile.getY(tileID) + ")");
		StringBuilder arms = new StringBuilder();
		for (Arm a : Armies.getArmList()) {
			// Arms are matched only by troop type. A missing extra defaults to 0, so only arms
			// whose troop type is 0 would be listed, possibly none.
			if (Armies.getTroopType(a.getID()) == armType) {
				arms.append(a.getName()).append('\n');
			}
		}
		((TextView) findViewById(R.id.text)).setText(arms);
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
