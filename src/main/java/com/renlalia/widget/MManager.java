package com.renlalia.widget;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Keeps the Wi-Fi radio awake while the game runs, so the connection to the game server is not
 * dropped when the screen turns off. GameService makes one when it starts; a server move takes
 * the lock again before it reconnects.
 */
public class MManager {

	private static WifiManager.WifiLock wifiLock;

	public MManager(Context context) {
		opWifiLock(context);
	}

	/**
	 * Takes the Wi-Fi lock if it is not held yet. The lock is not reference counted, so calling
	 * this again does nothing.
	 */
	public static synchronized void opWifiLock(Context context) {
		if (wifiLock == null) {
			WifiManager wm = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			if (wm == null) {
				return;
			}
			wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "renlalia_game");
			wifiLock.setReferenceCounted(false);
		}
		if (!wifiLock.isHeld()) {
			wifiLock.acquire();
		}
	}
}
