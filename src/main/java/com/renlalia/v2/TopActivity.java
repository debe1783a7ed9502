/*
 * onCreate attaches an empty adapter, then sends "userrank" once with request code GETRANK.
 * dispactch appends one row per ranking entry of the reply. Because rows are added through the
 * adapter, the list refreshes itself as they arrive.
 */
package com.renlalia.v2;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.UserRank;
import com.renlalia.uc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Player rankings: asks the server for "userrank" and lists the UserRank rows of the reply
 * (strs[0], a JSON array): rank, player and population.
 */
public class TopActivity extends CustomizeActivity {

	private final int GETRANK = 10;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.topactivity);
		((TextView) findViewById(R.id.title)).setText(R.string.top);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Sent after the adapter is attached, so a reply always has a list to fill.
		Orderbroadcast.sendCommand(this, GETRANK, "userrank");
	}

	@Override
	public void dispactch(Message msg, String[] strs) {
		// A reply with another code, or with null or empty strs, adds nothing.
		if (msg.what == GETRANK && strs != null && strs.length > 0) {
			Object parsed = JsonParseUtil.parse(strs[0], UserRank.class);
			// Anything parse returns that is not a List adds no rows.
			if (parsed instanceof List) {
				for (Object o : (List<?>) parsed) {
					// Each element is taken to be a UserRank, the class named in the parse call.
					UserRank r = (UserRank) o;
					adapter.add(getString(R.string.rank_row, r.getRankID(), r.getUsername(), r.getPopulation()));
				}
			}
		}
	}
}
