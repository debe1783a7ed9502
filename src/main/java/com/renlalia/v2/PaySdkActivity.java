package com.renlalia.v2;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.uc.R;

/**
 * Pay screen of the payment SDK channel. No payment service of that channel answers here, so
 * a payment stays unpaid and no gold is added.
 */
public class PaySdkActivity extends CustomizeActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.paysdkactivity);

		final TextView status = (TextView) findViewById(R.id.e1_pay_status);
		findViewById(R.id.e1_pay_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				status.setText(R.string.e1_pay_unpaid);
			}
		});
		findViewById(R.id.e1_pay_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
