/*
 * Looks up the arm for "armId", which is -1 when the extra is missing. With a match, the screen
 * shows the arm's name and upkeep. With no match, the title shows the raw id and the text view
 * keeps whatever its layout holds.
 */
package com.renlalia.v2;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.client.Arm;
import com.renlalia.client.Armies;
import com.renlalia.uc.R;

/**
 * The troop type given as "armId": its name and upkeep.
 */
public class TroopsInfoActivity extends CustomizeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.troopsinfoactivity);
		int armId = getIntent().getIntExtra("armId", -1);
		Arm arm = Armies.getArm(armId);
		TextView title = (TextView) findViewById(R.id.title);
		if (arm != null) {
			title.setText(String.valueOf(arm.getName()));
			((TextView) findViewById(R.id.text)).setText(getString(R.string.troop_upkeep, arm.getUpkeep()));
		} else {
			// Example: a missing extra shows "-1" as the title.
			title.setText(String.valueOf(armId));
		}
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
