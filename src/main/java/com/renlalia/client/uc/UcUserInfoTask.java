/*
 * Runs the UC user lookup in an AsyncTask. doRequest first cancels any earlier lookup, then
 * answers null at once when there is no network, and otherwise starts a LookupTask whose result
 * goes to the listener. Each instance holds at most one lookup in mTask, so a new request replaces
 * the old one.
 */
package com.renlalia.client.uc;

import android.content.Context;
import android.os.AsyncTask;

import com.renlalia.utils.APNUtil;
import com.renlalia.v2.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Looks up the UC user id of a session id at UCSdkConfig.userInfoUrl, off the main thread. The
 * listener hears the answer on the main thread unless the lookup was cancelled first.
 */
public class UcUserInfoTask {

	/**
	 * Milliseconds, applied to both connecting and reading, so one lookup can wait about 30
	 * seconds in all before it fails.
	 */
	private static final int TIMEOUT = 15000;

	private LookupTask mTask = null;

	public static UcUserInfoTask newInstance() {
		return new UcUserInfoTask();
	}

	public void doRequest(Context context, String sid, UcUserInfoListener listener) {
		doCancel();
		if (!APNUtil.isNetworkAvailable(context)) {
			listener.onGotUserId(null);
			return;
		}
		mTask = new LookupTask(listener);
		mTask.execute(sid);
	}

	public void doCancel() {
		if (mTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so a replaced lookup never reaches its
			// listener.
			mTask.cancel(true);
			mTask = null;
		}
	}

	private static class LookupTask extends AsyncTask<String, Void, String> {

		private final UcUserInfoListener listener;

		LookupTask(UcUserInfoListener listener) {
			this.listener = listener;
		}

		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection c = null;
			try {
				URL url = new URL(UCSdkConfig.userInfoUrl + "?sid="
						+ URLEncoder.encode(params[0] == null ? "" : params[0], "UTF-8"));
				c = (HttpURLConnection) url.openConnection();
				c.setConnectTimeout(TIMEOUT);
				c.setReadTimeout(TIMEOUT);
				// Any status other than 200 gives null, the same result as a network or parse
				// failure.
				if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = c.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int n;
				while ((n = in.read(buf)) > 0) {
					body.write(buf, 0, n);
				}
				in.close();
				// A missing ucid key gives "", while failures give null.
				return new JSONObject(body.toString("UTF-8")).optString("ucid", "");
			} catch (Exception e) {
				Utils.debug("UcUserInfoTask", "lookup failed: " + e);
				return null;
			} finally {
				if (c != null) {
					c.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(String userId) {
			listener.onGotUserId(userId);
		}
	}
}
