package com.renlalia.v2;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.renlalia.uc.R;

/**
 * Preference screen of the saved sign-in. Its keys name the account and the password that
 * LoginActivity keeps in the default shared preferences.
 */
public class GamePreferenceActivity extends PreferenceActivity {

	private static final String DEFAULT_USERNAME_KEY = "pref_default_username_key";
	private static final String DEFAULT_PASSWORD_KEY = "pref_default_password_key";

	public static String getDefaultUsernameKeys() {
		return DEFAULT_USERNAME_KEY;
	}

	public static String getDefaultPasswordKeys() {
		return DEFAULT_PASSWORD_KEY;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		EditTextPreference account = new EditTextPreference(this);
		account.setKey(DEFAULT_USERNAME_KEY);
		account.setTitle(R.string.pref_account);
		screen.addPreference(account);
		setPreferenceScreen(screen);
	}
}
