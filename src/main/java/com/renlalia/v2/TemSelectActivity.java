/*
 * Shows the name handed in as "defaultUsername". Join copies that name and the "defaultPassword"
 * extra into CacheMgr under the same keys, sets result JOINED and closes. Cancel closes without
 * setting a result, so the caller gets Android's default RESULT_CANCELED.
 */
package com.renlalia.v2;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.uc.R;
import com.renlalia.utils.CacheMgr;

/**
 * Joining the cross-server battlefield. Joining keeps the handed name and password in the cache
 * and answers 33, on which LoginActivity signs in with them.
 */
public class TemSelectActivity extends CustomizeActivity {

	private static final int JOINED = 33;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.temselectactivity);

		final String name = getIntent().getStringExtra("defaultUsername");
		final String password = getIntent().getStringExtra("defaultPassword");
		TextView user = (TextView) findViewById(R.id.temselect_name);
		user.setText(name);
		Button join = (Button) findViewById(R.id.temselect_join);
		join.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both values go into the cache before setResult and finish, so they are already
				// there when the caller handles the result.
				CacheMgr.addCache("defaultUsername", name);
				CacheMgr.addCache("defaultPassword", password);
				setResult(JOINED);
				finish();
			}
		});
		Button cancel = (Button) findViewById(R.id.temselect_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
