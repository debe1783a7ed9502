package com.renlalia.v2;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.uc.R;

/**
 * Pay screen of the PayPal channel. No payment service of that channel answers here, so a payment
 * stays unpaid and no gold is added. The other channels' pay screens are this screen under their
 * own title.
 */
public class PayPalPayActivity extends CustomizeActivity {

	protected int titleId = R.string.paypal_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.paypalpayactivity);
		((TextView) findViewById(R.id.pay_title)).setText(titleId);

		final TextView status = (TextView) findViewById(R.id.pay_status);
		findViewById(R.id.pay_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				status.setText(R.string.pay_unpaid);
			}
		});
		findViewById(R.id.pay_close).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
