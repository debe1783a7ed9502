package com.renlalia.v2;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.uc.R;

/**
 * Takes a new account name and password and keeps them as the saved sign-in. LoginActivity then
 * signs in with them; an unknown name leads it on to the tribe choice and the account creation.
 */
public class RegisterActivity extends CustomizeActivity {

	/** The result LoginActivity waits for before it signs in with the saved name. */
	private static final int REGISTERED = 43;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.registeractivity);

		final EditText name = (EditText) findViewById(R.id.register_name);
		final EditText password = (EditText) findViewById(R.id.register_pwd);
		Button ok = (Button) findViewById(R.id.register_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String u = name.getText().toString().trim();
				String p = password.getText().toString().trim();
				if (u.length() == 0) {
					Utils.getToastShort(RegisterActivity.this, R.string.loading_48).show();
				} else if (p.length() == 0) {
					Utils.getToastLong(RegisterActivity.this, R.string.loading_49).show();
				} else {
					PreferenceManager.getDefaultSharedPreferences(RegisterActivity.this).edit()
							.putString(GamePreferenceActivity.getDefaultUsernameKeys(), u)
							.putString(GamePreferenceActivity.getDefaultPasswordKeys(), p).commit();
					setResult(REGISTERED);
					finish();
				}
			}
		});
		Button cancel = (Button) findViewById(R.id.register_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
