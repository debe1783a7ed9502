package com.renlalia.v2;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.uc.R;

/**
 * Air drops: shows how much the screens that collect air drops have added to total.
 */
public class AirResourceActivity extends CustomizeActivity {

	/**
	 * Running total of collected air drops, raised by the screens that collect them.
	 */
	public static int total = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.airresourceactivity);
		((TextView) findViewById(R.id.title)).setText(R.string.air_resource);
		((TextView) findViewById(R.id.text)).setText(getString(R.string.air_total, total));
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
