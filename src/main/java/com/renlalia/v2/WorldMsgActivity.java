package com.renlalia.v2;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.uc.R;

import java.util.List;

/**
 * The world messages the scene has collected; a new one (push 1360) refreshes the list.
 */
public class WorldMsgActivity extends CustomizeActivity {

	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worldmsgactivity);
		list = (ListView) findViewById(R.id.worldmsg_list);
		bindUI();
	}

	@Override
	public void dispactch(Message msg, String[] strs) {
		if (msg.what == 1360) {
			// Posted so the scene has stored the message first.
			handler.post(new Runnable() {
				public void run() {
					bindUI();
				}
			});
		}
	}

	private void bindUI() {
		List<String> lines = Utils.getWorldMsgs();
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
		((TextView) findViewById(R.id.worldmsg_empty)).setVisibility(lines.isEmpty() ? View.VISIBLE
				: View.GONE);
	}
}
