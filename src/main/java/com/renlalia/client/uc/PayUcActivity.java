package com.renlalia.client.uc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renlalia.client.User;
import com.renlalia.uc.R;
import com.renlalia.v2.application.MGameApplication;

/**
 * The UC payment screen. The UC payment service is not reached here, so a payment answers
 * unpaid: the screen says so and closes with RESULT_CANCELED and no data, which the caller
 * takes as nothing bought.
 */
public class PayUcActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payucactivity);
		setResult(RESULT_CANCELED);

		User user = MGameApplication.Instance().getCurrentUser();
		((TextView) findViewById(R.id.payuc_account)).setText(getString(R.string.payuc_account,
				user.getUsername(), MGameApplication.Instance().getServer().getSelectedServer().getName()));

		final TextView status = (TextView) findViewById(R.id.payuc_status);
		((Button) findViewById(R.id.payuc_pay)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				status.setText(R.string.payuc_unpaid);
			}
		});
		((Button) findViewById(R.id.payuc_close)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
