package com.renlalia.v2;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.uc.R;

/**
 * A player opened from the embassy's invitation list: the "username" it is given and a close
 * button.
 */
public class HeroActivity extends CustomizeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.heroactivity);
		((TextView) findViewById(R.id.title)).setText(getIntent().getCharSequenceExtra("username"));
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
