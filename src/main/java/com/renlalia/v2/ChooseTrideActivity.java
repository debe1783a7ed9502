package com.renlalia.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.uc.R;

/**
 * Offers the three tribes of a new account. The choice goes back as the "tribe" extra (1 to 3)
 * with RESULT_OK; leaving with back gives RESULT_CANCELED.
 */
public class ChooseTrideActivity extends CustomizeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choosetrideactivity);

		int[] buttons = { R.id.tride_1, R.id.tride_2, R.id.tride_3 };
		int[] names = { R.string.register_rbCountry1, R.string.register_rbCountry2,
				R.string.register_rbCountry3 };
		for (int i = 0; i < buttons.length; i++) {
			final int tribe = i + 1;
			Button b = (Button) findViewById(buttons[i]);
			b.setText(names[i]);
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent data = new Intent();
					data.putExtra("tribe", tribe);
					setResult(RESULT_OK, data);
					finish();
				}
			});
		}
	}
}
