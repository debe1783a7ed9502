package com.renlalia.v2;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.uc.R;

/**
 * Forum entry of the quick menu: its title and a close button.
 */
public class ForumActivity extends CustomizeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forumactivity);
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
