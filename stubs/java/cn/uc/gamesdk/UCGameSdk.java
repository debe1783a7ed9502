// Stand-in for the UC game SDK's cn.uc.gamesdk.UCGameSdk (platform sign-in SDK; its services are
// not rebuilt). It initialises when the device has a network, signs in the device's own account
// without a sign-in screen and hands out that account's session id: the stand-in server's
// /uclogin issues it on the first sign-in (the device keeps it), and its /ucuser lookup turns it
// into a user id. Results reach the callbacks on the main thread, after the call returns, as the
// SDK's do.
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.exception.UCCallbackListenerNullException;
import cn.uc.gamesdk.exception.UCMissActivityException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.open.UCCallbackListener;
import cn.uc.gamesdk.open.UCLogLevel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UCGameSdk {

	/** The call succeeded. */
	public static final int SUCCESS = 0;
	/** Initialisation failed: no network. */
	public static final int INIT_FAIL = -100;
	/** The SDK is not initialised. */
	public static final int NO_INIT = -10;
	/** The user confirmed leaving the game. */
	public static final int SDK_EXIT = -702;
	/** The user chose to keep playing. */
	public static final int SDK_EXIT_CONTINUE = -703;
	/** The sign-in failed: its server did not answer. */
	public static final int LOGIN_FAIL = -600;

	/** The platform's sign-in, on this machine: the stand-in server. */
	private static final String LOGIN_URL = "http://127.0.0.1:18080/uclogin";

	private static final String PREFS = "uc_gamesdk";
	private static final String KEY_SID = "sid";

	private static final UCGameSdk sInstance = new UCGameSdk();

	private Context mContext = null;
	private boolean mInitialised = false;
	private String mSid = null;
	private UCCallbackListener<String> mLogoutListener = null;
	private Activity mFloatButtonActivity = null;
	private boolean mFloatButtonShown = false;
	private final Map<String, JSONObject> mExtendData = new HashMap<String, JSONObject>();

	public static UCGameSdk defaultSdk() {
		return sInstance;
	}

	public void initSdk(Context context, UCLogLevel logLevel, boolean debugMode,
			GameParamInfo params, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		if (listener == null) {
			throw new UCCallbackListenerNullException("init listener is null");
		}
		mContext = context.getApplicationContext();
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			mInitialised = false;
			post(listener, INIT_FAIL, "network unavailable");
		} else {
			mInitialised = true;
			post(listener, SUCCESS, "init success");
		}
	}

	public void setLogoutNotifyListener(UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		if (listener == null) {
			throw new UCCallbackListenerNullException("logout listener is null");
		}
		mLogoutListener = listener;
	}

	/**
	 * Signs in the device's account; the callback gets its session id, or LOGIN_FAIL.
	 */
	public void login(final UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		if (listener == null) {
			throw new UCCallbackListenerNullException("login listener is null");
		}
		if (!mInitialised) {
			post(listener, NO_INIT, "sdk not initialised");
			return;
		}
		final SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		new Thread(new Runnable() {
			public void run() {
				String sid = prefs.getString(KEY_SID, null);
				try {
					if (sid == null) {
						sid = new JSONObject(read(LOGIN_URL)).getString("sid");
						prefs.edit().putString(KEY_SID, sid).commit();
					}
				} catch (Exception e) {
					post(listener, LOGIN_FAIL, e.toString());
					return;
				}
				mSid = sid;
				post(listener, SUCCESS, sid);
			}
		}).start();
	}

	private static String read(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			c.disconnect();
		}
	}

	/**
	 * The session id of the signed-in account, or null when nobody is signed in.
	 */
	public String getSid() {
		return mSid;
	}

	public void logout() {
		mSid = null;
		if (mLogoutListener != null) {
			post(mLogoutListener, SUCCESS, "logout success");
		}
	}

	/**
	 * Asks whether to leave the game: SDK_EXIT when the user confirms, SDK_EXIT_CONTINUE when not,
	 * NO_INIT at once when the SDK was never initialised.
	 */
	public void exitSDK(Activity activity, final UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException, UCMissActivityException {
		if (listener == null) {
			throw new UCCallbackListenerNullException("exit listener is null");
		}
		if (activity == null) {
			throw new UCMissActivityException("activity is null");
		}
		if (!mInitialised) {
			post(listener, NO_INIT, "sdk not initialised");
			return;
		}
		new AlertDialog.Builder(activity).setMessage("Leave the game?")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.callback(SDK_EXIT, "exit");
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.callback(SDK_EXIT_CONTINUE, "continue");
					}
				}).show();
	}

	public void createFloatButton(Activity activity) {
		mFloatButtonActivity = activity;
		mFloatButtonShown = false;
	}

	public void showFloatButton(Activity activity, double x, double y) {
		if (activity != null && activity == mFloatButtonActivity) {
			mFloatButtonShown = true;
		}
	}

	public void destoryFloatButton(Activity activity) {
		if (activity == mFloatButtonActivity) {
			mFloatButtonActivity = null;
			mFloatButtonShown = false;
		}
	}

	public boolean isFloatButtonShown() {
		return mFloatButtonShown;
	}

	/**
	 * Keeps the last data the game reported for each type, e.g. "loginGameRole".
	 */
	public void submitExtendData(String type, JSONObject data) {
		synchronized (mExtendData) {
			mExtendData.put(type, data);
		}
	}

	public JSONObject getExtendData(String type) {
		synchronized (mExtendData) {
			return mExtendData.get(type);
		}
	}

	private static void post(final UCCallbackListener<String> listener, final int code, final String data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.callback(code, data);
			}
		});
	}
}
