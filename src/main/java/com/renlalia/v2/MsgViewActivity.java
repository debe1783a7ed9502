package com.renlalia.v2;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.client.MsgInfo;
import com.renlalia.client.MsgThread;
import com.renlalia.uc.R;
import com.renlalia.utils.CacheMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * The mail thread handed by MailSystemViewActivity: its sender and size from the extras ("name",
 * "total") and the messages of thread "box_id" that the client holds (the thread the list brought,
 * kept as "_msg_thread"). Opening it reads it, so the screen answers RESULT_OK with the thread's
 * "box_id".
 */
public class MsgViewActivity extends CustomizeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msgviewactivity);

		int boxId = getIntent().getIntExtra("box_id", -1);
		Intent data = new Intent();
		data.putExtra("box_id", boxId);
		setResult(RESULT_OK, data);

		((TextView) findViewById(R.id.msgview_name)).setText(getIntent().getStringExtra("name"));
		((TextView) findViewById(R.id.msgview_total)).setText(getString(R.string.msgview_total,
				getIntent().getIntExtra("total", 0)));
		List<String> lines = new ArrayList<String>();
		Object thread = CacheMgr.getCache("_msg_thread");
		if (thread instanceof MsgThread && ((MsgThread) thread).getID() == boxId) {
			for (MsgInfo m : ((MsgThread) thread).getMessages()) {
				lines.add(DateFormat.format("yy/MM/dd HH:mm", m.getReceived()) + "\n" + m.getContent());
			}
		}
		((ListView) findViewById(R.id.mail_msgview_list)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, lines));
		findViewById(R.id.msgview_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
