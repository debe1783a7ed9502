package com.renlalia.v2;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalia.client.AllyChat;
import com.renlalia.client.Client;
import com.renlalia.client.JsonToEntity;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.PlatformInfo;
import com.renlalia.client.WorldMapTile;
import com.renlalia.client.WorldMessage;
import com.renlalia.uc.R;
import com.renlalia.utils.APNUtil;
import com.renlalia.v2.application.MGameApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Static helpers shared by the screens: logging, toasts, settings, time and coordinate text,
 * tab indicators, window sizes, and the chat lines kept for the chat screens.
 */
public class Utils {
	private static final String TAG = "renlalia";

	/** Settings file in the assets, read once by loadProperties. */
	public static final String CONFIG_FILE = "config.properties";

	/** Chat lines kept for the chat screens; the oldest line goes when the limit is reached. */
	private static final int MAX_MSGS = 100;
	private static final ArrayList<String> worldMsgs = new ArrayList<String>();
	private static final ArrayList<String> allyMsgs = new ArrayList<String>();

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	/** The tag is a String, or any object whose class name serves as the tag. */
	public static void debug(Object tag, String msg) {
		String t;
		if (tag == null) {
			t = TAG;
		} else if (tag instanceof String) {
			t = (String) tag;
		} else {
			t = tag.getClass().getSimpleName();
		}
		Log.d(t, String.valueOf(msg));
	}

	/** True when the settings say "debug=true". */
	public static boolean isDebug() {
		return "true".equalsIgnoreCase(MConsCalculate.propertiesMap.get("debug"));
	}

	public static Toast getToastShort(Context context, int resId) {
		return Toast.makeText(context, resId, Toast.LENGTH_SHORT);
	}

	public static Toast getToastShort(Context context, CharSequence text) {
		return Toast.makeText(context, text, Toast.LENGTH_SHORT);
	}

	public static Toast getToastLong(Context context, int resId) {
		return Toast.makeText(context, resId, Toast.LENGTH_LONG);
	}

	public static Toast getToastLong(Context context, CharSequence text) {
		return Toast.makeText(context, text, Toast.LENGTH_LONG);
	}

	/**
	 * Reads assets/config.properties into MConsCalculate.propertiesMap and fills the platform
	 * settings from it. A null pfInfo is created here; when the context is the application the
	 * object is stored there, where getPfInfo() finds it.
	 */
	public static void loadProperties(Context context, PlatformInfo pfInfo) {
		Properties p = new Properties();
		InputStream in = null;
		try {
			in = context.getAssets().open(CONFIG_FILE);
			p.load(new InputStreamReader(in, "UTF-8"));
		} catch (IOException e) {
			Log.e(TAG, "cannot read " + CONFIG_FILE, e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		for (String key : p.stringPropertyNames()) {
			MConsCalculate.propertiesMap.put(key, p.getProperty(key).trim());
		}
		if (pfInfo == null) {
			pfInfo = new PlatformInfo();
		}
		pfInfo.load(MConsCalculate.propertiesMap);
		if (context instanceof MGameApplication) {
			((MGameApplication) context).setPfInfo(pfInfo);
		}
	}

	/**
	 * Ends the program: the server connection is closed and the process is ended. The code tells
	 * in the log which path asked for it.
	 */
	public static void exitApp(int code) {
		Log.i(TAG, "exitApp " + code);
		MGameApplication app = MGameApplication.Instance();
		if (app != null) {
			Client c = app.getClient();
			if (c != null) {
				c.disconnect();
			}
		}
		Process.killProcess(Process.myPid());
	}

	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static boolean isNetworkAvailable(Context context) {
		return APNUtil.isNetworkAvailable(context);
	}

	/**
	 * GET on url. Element 0 of the result is the body, element 1 the HTTP status. A status other
	 * than 200 throws, so a caller can try again.
	 */
	public static List executeHttpGet(String url, boolean useCaches) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setUseCaches(useCaches);
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " for " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			List<Object> list = new ArrayList<Object>();
			list.add(out.toString("UTF-8"));
			list.add(Integer.valueOf(status));
			return list;
		} finally {
			conn.disconnect();
		}
	}

	/** A duration in milliseconds as "HH:mm:ss", with "Nd " in front from one day on. */
	public static String getTime(long millis) {
		long s = millis < 0 ? 0 : millis / 1000;
		long d = s / 86400;
		s = s % 86400;
		String hms = String.format(Locale.US, "%02d:%02d:%02d", s / 3600, (s % 3600) / 60, s % 60);
		if (d > 0) {
			return d + "d " + hms;
		}
		return hms;
	}

	/** A point in time as "yyyy-MM-dd HH:mm:ss". */
	public static String getTime(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
	}

	/**
	 * Milliseconds from a server time text: "/Date(ms+0800)/" as the JSON dates are written, or
	 * a plain number. Other text gives 0.
	 */
	public static long getParseTime(String text) {
		if (text == null) {
			return 0;
		}
		Matcher m = Pattern.compile(JsonToEntity.DATE_PATTERN).matcher(text);
		if (m.matches()) {
			return Long.parseLong(m.group(1));
		}
		try {
			return Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The map coordinates of a tile id, as "(x,y)". */
	public static String getXYString(int tileId) {
		return "(" + WorldMapTile.getX(tileId) + "," + WorldMapTile.getY(tileId) + ")";
	}

	/**
	 * A name for a hero or a trading post: 1 to 16 letters, digits or underscores (any
	 * script).
	 */
	public static boolean checkUserName(String name) {
		if (name == null) {
			return false;
		}
		String n = name.trim();
		return n.length() >= 1 && n.length() <= 16 && n.matches("[\\p{L}\\p{N}_]+");
	}

	/**
	 * Key/value text such as "s=3,t=2" (pairs split by ',', ';' or '&', key and value by '='
	 * or ':'), or a JSON object.
	 */
	public static HashMap<String, String> GetDictForString(String text) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (text == null) {
			return map;
		}
		String t = text.trim();
		if (t.startsWith("{")) {
			try {
				JSONObject o = new JSONObject(t);
				Iterator<String> keys = o.keys();
				while (keys.hasNext()) {
					String k = keys.next();
					map.put(k, o.optString(k));
				}
			} catch (Exception e) {
				Log.w(TAG, "GetDictForString: " + t);
			}
			return map;
		}
		for (String pair : t.split("[,;&]")) {
			String[] kv = pair.split("[=:]", 2);
			if (kv.length == 2 && kv[0].trim().length() > 0) {
				map.put(kv[0].trim(), kv[1].trim());
			}
		}
		return map;
	}

	public static void closeKeyboard(Activity activity) {
		View v = activity.getCurrentFocus();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	public static int ScreenOrient(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	/** The activity's window attributes sized to the given shares of the screen. */
	public static WindowManager.LayoutParams getWinlayoutParams(Activity activity, double width,
			double height) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.width = (int) (dm.widthPixels * width);
		lp.height = (int) (dm.heightPixels * height);
		lp.gravity = Gravity.CENTER;
		return lp;
	}

	/** Gives a grid inside a scrolling layout the height of all its rows. */
	public static void setGridViewHeight(GridView gv) {
		ListAdapter adapter = gv.getAdapter();
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		int cols = gv.getNumColumns() > 0 ? gv.getNumColumns() : 1;
		int rows = (adapter.getCount() + cols - 1) / cols;
		View item = adapter.getView(0, null, gv);
		item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		ViewGroup.LayoutParams lp = gv.getLayoutParams();
		int h = item.getMeasuredHeight() * rows + gv.getVerticalSpacing() * (rows - 1)
				+ gv.getPaddingTop() + gv.getPaddingBottom();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
		} else {
			lp.height = h;
		}
		gv.setLayoutParams(lp);
	}

	/** Adds a tab whose indicator shows the icon above the label. */
	public static void setIndicator(TabHost tabHost, String tag, int iconId, String label,
			Intent intent) {
		tabHost.addTab(tabHost.newTabSpec(tag)
				.setIndicator(indicatorView(tabHost.getContext(), iconId, label))
				.setContent(intent));
	}

	/**
	 * Adds the "close" tab; the host finishes when it is chosen. Its content comes from the host
	 * when the host makes tab contents, else it is an empty view.
	 */
	public static void setCloseIndicator(final TabHost tabHost) {
		final Context context = tabHost.getContext();
		TabHost.TabContentFactory factory;
		if (context instanceof TabHost.TabContentFactory) {
			factory = (TabHost.TabContentFactory) context;
		} else {
			factory = new TabHost.TabContentFactory() {
				public View createTabContent(String tag) {
					return new View(context);
				}
			};
		}
		tabHost.addTab(tabHost.newTabSpec("close")
				.setIndicator(indicatorView(context, android.R.drawable.ic_menu_close_clear_cancel,
						context.getString(R.string.close)))
				.setContent(factory));
	}

	private static View indicatorView(Context context, int iconId, String label) {
		LinearLayout l = new LinearLayout(context);
		l.setOrientation(LinearLayout.VERTICAL);
		l.setGravity(Gravity.CENTER);
		ImageView icon = new ImageView(context);
		icon.setImageResource(iconId);
		l.addView(icon);
		TextView text = new TextView(context);
		text.setText(label);
		text.setGravity(Gravity.CENTER);
		l.addView(text);
		return l;
	}

	/** The scale the engine last reported for a view (city or world), 1 until then. */
	public static float getMapScale(int view) {
		return mapPrefs().getFloat("map_scale_" + view, 1f);
	}

	public static void setMapScale(int view, float scale) {
		mapPrefs().edit().putFloat("map_scale_" + view, scale).commit();
	}

	private static SharedPreferences mapPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(MGameApplication.Instance());
	}

	/** Fills a notification built with the plain constructor: title, text and tap action. */
	public static void setLatestEventInfo(Notification n, Context context, CharSequence title,
			CharSequence text, PendingIntent intent) {
		n.extras.putCharSequence(Notification.EXTRA_TITLE, title);
		n.extras.putCharSequence(Notification.EXTRA_TEXT, text);
		n.contentIntent = intent;
	}

	public static void addWorldMsg(WorldMessage msg) {
		String name = msg.getType() == 1 ? MGameApplication.Instance().getString(
				R.string.label_system) : String.valueOf(msg.getUsername());
		addLine(worldMsgs, name + ": " + msg.getContent());
	}

	public static void addAllyMsg(AllyChat msg) {
		addLine(allyMsgs, msg.getUsername() + ": " + msg.getContent());
	}

	/** A copy of the world chat lines, oldest first. */
	public static List<String> getWorldMsgs() {
		synchronized (worldMsgs) {
			return new ArrayList<String>(worldMsgs);
		}
	}

	/** A copy of the alliance chat lines, oldest first. */
	public static List<String> getAllyMsgs() {
		synchronized (allyMsgs) {
			return new ArrayList<String>(allyMsgs);
		}
	}

	private static void addLine(ArrayList<String> list, String line) {
		synchronized (list) {
			list.add(line);
			if (list.size() > MAX_MSGS) {
				list.remove(0);
			}
		}
	}
}
