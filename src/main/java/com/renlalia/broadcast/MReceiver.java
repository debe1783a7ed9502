package com.renlalia.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.renlalia.utils.APNUtil;
import com.renlalia.v2.GameSceneActivity;
import com.renlalia.v2.Utils;

/**
 * Device events while the game scene runs (time, battery, Wi-Fi, screen). When Wi-Fi goes off
 * and no other network is left, the scene is told (SHOWONNETEORK) so it can warn the user.
 */
public class MReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Utils.debug("MReceiver", String.valueOf(action));
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
					WifiManager.WIFI_STATE_UNKNOWN);
			if (state == WifiManager.WIFI_STATE_DISABLED
					&& !APNUtil.isNetworkAvailable(context)) {
				Orderbroadcast.forwardCommandPush(GameSceneActivity.class.getName(),
						GameSceneActivity.SHOWONNETEORK, null);
			}
		}
	}
}
