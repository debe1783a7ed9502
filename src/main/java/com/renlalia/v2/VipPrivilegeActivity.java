/*
 * Fills a list of VIP levels from MConsCalculate, with a header showing the current user's VIP
 * value. The close button finishes the screen. Everything is built once in onCreate, and no server
 * command is sent.
 */
package com.renlalia.v2;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.client.MConsCalculate;
import com.renlalia.uc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The VIP levels with the gold each one needs, and the user's own level.
 */
public class VipPrivilegeActivity extends CustomizeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vipprivilegeactivity);

		TextView current = (TextView) findViewById(R.id.vip_current);
		current.setText(getString(R.string.vip_current, getCurrentUser().getVip()));
		// -2037 marks a level the table does not hold.
		List<String> lines = new ArrayList<String>();
		// Levels are read from 1 and stop at 10 or at the first missing one. For example, if level
		// 4 is missing, only levels 1 to 3 appear even when level 5 exists.
		for (int lvl = 1; lvl <= 10 && MConsCalculate.getVIPAmount(lvl) != -2037; lvl++) {
			lines.add(getString(R.string.vip_level, lvl, MConsCalculate.getVIPAmount(lvl)));
		}
		ListView list = (ListView) findViewById(R.id.vip_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
		findViewById(R.id.vip_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
