package com.renlalia.widget;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.renlalia.client.MConsCalculate;
import com.renlalia.uc.R;
import com.renlalia.v2.LodingActivity;
import com.renlalia.v2.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The update check of the loading screen. It reads the version info from the "version_url"
 * setting, a JSON object {"versionCode": n, "versionName": "...", "url": "..."}, and compares
 * versionCode with the app's own. No newer version: the loading screen goes on (message 1). A
 * newer one: a dialog names it and its download address, and its button closes the app
 * (message 9). No answer: a dialog offers to try again (message 10) or to close (message 9).
 */
public class MyAutoUpdate {
	private static final String TAG = "MyAutoUpdate";
	private static final int GO_ON = 1;
	private static final int CLOSE = 9;
	private static final int RETRY = 10;
	private static final int TIMEOUT = 10000;

	private final LodingActivity activity;

	public MyAutoUpdate(LodingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Runs the check on the calling thread and quits looper at its end, so the thread that
	 * prepared it can finish.
	 */
	public void check(Looper looper) {
		try {
			JSONObject info = new JSONObject(fetch(MConsCalculate.propertiesMap.get("version_url")));
			int remote = info.getInt("versionCode");
			int local = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0).versionCode;
			Utils.debug(TAG, "version here " + local + ", offered " + remote);
			if (remote > local) {
				offer(info.optString("versionName", String.valueOf(remote)),
						info.optString("url", ""));
			} else {
				activity.eventHandler.sendEmptyMessage(GO_ON);
			}
		} catch (IOException e) {
			failed(e);
		} catch (JSONException e) {
			failed(e);
		} catch (PackageManager.NameNotFoundException e) {
			failed(e);
		} finally {
			if (looper != null) {
				looper.quit();
			}
		}
	}

	/** Checks again on a new thread. */
	public void retryCheck() {
		new Thread() {
			public void run() {
				Looper.prepare();
				check(Looper.myLooper());
				Looper.loop();
			}
		}.start();
	}

	private String fetch(String address) throws IOException {
		if (address == null) {
			throw new IOException("no version_url setting");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private void offer(final String versionName, final String url) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity)
						.setTitle(R.string.update_title)
						.setMessage(activity.getString(R.string.update_message, versionName, url))
						.setCancelable(false)
						.setPositiveButton(R.string.update_close,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										activity.eventHandler.sendEmptyMessage(CLOSE);
									}
								}).show();
			}
		});
	}

	private void failed(Exception e) {
		Utils.debug(TAG, "check failed: " + e);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity)
						.setTitle(R.string.check_failed_title)
						.setMessage(R.string.check_failed_message)
						.setCancelable(false)
						.setPositiveButton(R.string.retry,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										activity.eventHandler.sendEmptyMessage(RETRY);
									}
								})
						.setNegativeButton(R.string.update_close,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										activity.eventHandler.sendEmptyMessage(CLOSE);
									}
								}).show();
			}
		});
	}
}
