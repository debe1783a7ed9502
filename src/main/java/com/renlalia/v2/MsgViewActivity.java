package com.renlalia.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.uc.R;

/**
 * The mail thread handed by MailSystemViewActivity ("box_id", "name", "total"). Opening it reads
 * it, so the screen answers RESULT_OK with the thread's "box_id".
 */
public class MsgViewActivity extends CustomizeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.msgviewactivity);

		Intent data = new Intent();
		data.putExtra("box_id", getIntent().getIntExtra("box_id", -1));
		setResult(RESULT_OK, data);

		((TextView) findViewById(R.id.e1_msgview_name)).setText(getIntent().getStringExtra("name"));
		((TextView) findViewById(R.id.e1_msgview_total)).setText(getString(R.string.e1_msgview_total,
				getIntent().getIntExtra("total", 0)));
		findViewById(R.id.e1_msgview_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
