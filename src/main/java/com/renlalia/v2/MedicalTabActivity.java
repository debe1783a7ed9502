package com.renlalia.v2;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.uc.R;

/**
 * The hospital at city point 71. The client holds no hospital data, so it shows its title and a close button.
 */
public class MedicalTabActivity extends CustomizeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.medicaltabactivity);
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
