package com.renlalia.v2;

import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import stub.device.Device;
import stub.server.GameServer;

/** Test helper: starts the program with the stand-in's seeded account saved and runs it into the game scene. */
public class InGame {

	public static GameSceneActivity enter(Device device) throws Exception {
		GameServer.start();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(GamePreferenceActivity.getDefaultUsernameKeys(), "player")
				.putString(GamePreferenceActivity.getDefaultPasswordKeys(), "123456").commit();
		device.launch(LodingActivity.class);
		assertTrue(device.runUntilShown(ServerActivity.class, 30000));
		device.tap("Aurora");
		assertTrue(device.runUntilShown(GameSceneActivity.class, 30000));
		return (GameSceneActivity) device.current();
	}
}
