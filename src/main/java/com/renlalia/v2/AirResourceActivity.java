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
		((TextView) findViewById(R.id.e2_title)).setText(R.string.e2_air_resource);
		((TextView) findViewById(R.id.e2_text)).setText(getString(R.string.e2_air_total, total));
		findViewById(R.id.e2_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
