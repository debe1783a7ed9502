/*
 * Lists each of the current user's cities as its name followed by "(x,y)", with the coordinates
 * taken from the city's tile id. A tap makes that city the current one, moves the game scene there
 * and closes the screen. The row texts and the cities list are built in the same order, so a row's
 * position is also its index in cities.
 */
package com.renlalia.v2;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.client.CityInfo;
import com.renlalia.client.WorldMapTile;
import com.renlalia.uc.R;
import com.renlalia.v2.application.MGameApplication;

import java.util.ArrayList;

/**
 * The user's cities. A choice becomes the current city and the scene goes there.
 */
public class PlaceTabActivity extends CustomizeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.placetabactivity);
		((TextView) findViewById(R.id.title)).setText(R.string.places);
		// Final because the click listener reads it. It must stay in step with rows, or a tap
		// would open the wrong city.
		final ArrayList<CityInfo> cities = getCurrentUser().getCityInfoList();
		ArrayList<String> rows = new ArrayList<String>();
		for (CityInfo c : cities) {
			int id = c.getTileID();
			rows.add(c.getName() + "(" + WorldMapTile.getX(id) + "," + WorldMapTile.getY(id) + ")");
		}
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The city's tile id is what both setCurrentCity and gotoCity receive.
				int cityId = cities.get(position).getTileID();
				getCurrentUser().setCurrentCity(cityId);
				MGameApplication.Instance().getGameScene().gotoCity(cityId);
				finish();
			}
		});
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
