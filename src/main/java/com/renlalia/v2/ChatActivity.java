/*
 * Shows one chat channel at a time from the lines Utils holds. The world and alliance buttons set
 * the ally flag and rebuild the list, and dispactch rebuilds it when either push arrives. bindUI
 * is the only place that chooses the source list and the channel label from that flag.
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
import com.renlalia.uc.R;

import java.util.List;

/**
 * The world and alliance lines the scene has collected, one channel at a time; a new line
 * (push 1360 world, 1251 alliance) refreshes the list.
 */
public class ChatActivity extends CustomizeActivity {

	private ListView list;
	/**
	 * The screen starts on the world channel; only the two channel buttons change it.
	 */
	private boolean ally = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chatactivity);

		list = (ListView) findViewById(R.id.chat_list);
		findViewById(R.id.chat_world).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ally = false;
				bindUI();
			}
		});
		findViewById(R.id.chat_ally).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ally = true;
				bindUI();
			}
		});
		findViewById(R.id.chat_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		bindUI();
	}

	@Override
	public void dispactch(Message msg, String[] strs) {
		// Either push refreshes whichever channel is currently showing, not just the channel the
		// push belongs to.
		if (msg.what == 1360 || msg.what == 1251) {
			// Posted so the scene has stored the line first.
			handler.post(new Runnable() {
				public void run() {
					bindUI();
				}
			});
		}
	}

	private void bindUI() {
		List<String> lines = ally ? Utils.getAllyMsgs() : Utils.getWorldMsgs();
		((TextView) findViewById(R.id.chat_channel)).setText(ally ? R.string.chat_ally
				: R.string.chat_world);
		// A new adapter on each call makes the list show the current contents of the list Utils
		// returns.
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
	}
}
