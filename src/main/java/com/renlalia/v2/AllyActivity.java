/*
 * Shows the alliance id from the launching intent in the info line. When that id is the signed-in
 * user's own alliance, it also shows the alliance name and a note that the alliance is the user's.
 * The close button finishes the screen.
 */
package com.renlalia.v2;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.client.User;
import com.renlalia.uc.R;

/**
 * The alliance handed in the "allyId" extra; the user's own alliance shows its name.
 */
public class AllyActivity extends CustomizeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.allyactivity);

		int allyId = getIntent().getIntExtra("allyId", 0);
		User user = getCurrentUser();
		TextView name = (TextView) findViewById(R.id.ally_name);
		TextView info = (TextView) findViewById(R.id.ally_info);
		info.setText(getString(R.string.ally_id, allyId));
		// The allyId != 0 test stops a missing extra, which defaults to 0, from matching a user
		// whose ally id is also 0.
		if (allyId != 0 && allyId == user.getAllyID()) {
			name.setText(user.getAllyName());
			info.append("\n" + getString(R.string.ally_mine));
		}
		findViewById(R.id.ally_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
