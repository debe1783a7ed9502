// Stand-in for the payment SDK's com.alipay.sdk.pay.demo.AlipayActivity. No payment service is
// reached from here: the screen shows the account it was opened for, and paying answers "unpaid"
// (the result stays RESULT_CANCELED).
package com.alipay.sdk.pay.demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlipayActivity extends Activity {

	private TextView mStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);

		String userName = getIntent().getStringExtra("userName");
		int svrId = getIntent().getIntExtra("svrId", 0);
		String channel = getIntent().getStringExtra("channel");

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);

		TextView title = new TextView(this);
		title.setText("Alipay");
		title.setTextSize(20);
		root.addView(title);

		TextView account = new TextView(this);
		account.setText("Account: " + userName + "\nServer: " + svrId + "\nChannel: " + channel);
		root.addView(account);

		mStatus = new TextView(this);
		root.addView(mStatus);

		Button pay = new Button(this);
		pay.setText("Pay");
		pay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mStatus.setText("Unpaid: the payment was not completed.");
				setResult(RESULT_CANCELED);
			}
		});
		root.addView(pay);

		Button close = new Button(this);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(close);

		setContentView(root);
	}
}
