package com.renlalia.v2;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.device.Device;
import stub.server.GameServer;

/** Test helper: starts the program with the stand-in's seeded account saved and runs it into the game scene. */
public class InGame {

	public static GameSceneActivity enter(Device device) throws Exception {
		GameServer.start();
		save("player");
		return scene(device);
	}

	/** Saves the account (password 123456) as the one the login fills in. */
	public static void save(String name) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(GamePreferenceActivity.getDefaultUsernameKeys(), name)
				.putString(GamePreferenceActivity.getDefaultPasswordKeys(), "123456").commit();
	}

	/** Runs the program from its start, with the saved account, into the game scene. */
	public static GameSceneActivity scene(Device device) {
		device.launch(LodingActivity.class);
		assertTrue(device.runUntilShown(ServerActivity.class, 30000));
		device.tap("Aurora");
		assertTrue(device.runUntilShown(GameSceneActivity.class, 30000));
		return (GameSceneActivity) device.current();
	}

	/** The view under v that shows the text, hidden or not; null if none. */
	public static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** Taps the button of the latest dialog that shows the label. */
	public static void tapInDialog(Device device, String label) {
		Dialog d = ShadowDialog.getLatestDialog();
		View b = find(d.getWindow().getDecorView(), label);
		assertNotNull(label + " in " + Device.texts(d.getWindow().getDecorView()), b);
		b.performClick();
		device.step();
	}
}
