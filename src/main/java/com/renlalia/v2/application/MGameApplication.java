/*
 * Holds the game's process-wide state: a static instance that components reach through Instance(),
 * with session strings, platform info, network objects, the current scene and resources, each read
 * and written through getters and setters. onCreate sets the instance before any other startup
 * step, so code run during those steps can already call Instance(). It then loads properties,
 * clears the cache, installs the crash handler and sets up AppParam. Further methods change the
 * shared Resources configuration for locale and display size, pick a download URL from a bundled
 * config file, and report the package name and version.
 */
package com.renlalia.v2.application;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.renlalia.broadcast.AppParam;
import com.renlalia.client.Client;
import com.renlalia.client.GameResource;
import com.renlalia.client.IGameScene;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.PlatformInfo;
import com.renlalia.client.Screen;
import com.renlalia.client.Server;
import com.renlalia.client.User;
import com.renlalia.client.WorldMapTile;
import com.renlalia.utils.CacheMgr;
import com.renlalia.v2.GameSceneActivity;
import com.renlalia.v2.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Properties;

public class MGameApplication extends Application {

	private static MGameApplication instance;

	private String userId;
	private String gameId;
	private String key;
	private String time;
	private String pkgString;
	private PlatformInfo pfInfo;

	public PlatformInfo getPfInfo() {
		return pfInfo;
	}

	public void setPfInfo(PlatformInfo pfInfo) {
		this.pfInfo = pfInfo;
	}

	public String getCurrentUserId() {
		return userId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}


	public String getPkgString() {
		return pkgString;
	}

	public void setPkgString(String pkgString) {
		this.pkgString = pkgString;
	}

	private IGameScene gameScene;
	private User user;
	/**
	 * Unlike the other session objects, the client is held in a static field, though it is still
	 * read and written through the instance accessors.
	 */
	private static Client client;
	private Server server;
	private WorldMapTile worldMapTile;
	private Screen screen;

	private GameResource gameResource;
	NotificationManager notificationManager;
	private boolean isFirstLogin = false;

	private GameSceneActivity currentGameSceneActivity = null;

	/**
	 * Returns null until onCreate has run.
	 */
	public static MGameApplication Instance() {
		return instance;
	}

	public boolean isFirstLogin() {
		return isFirstLogin;
	}

	public void setIsFirstLogin(boolean isFirstLogin) {
		this.isFirstLogin = isFirstLogin;
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		Utils.debug("MGameApplication", "onConfigurationChanged");
	}

	@Override
	public void onLowMemory() {
		Utils.getToastShort(MGameApplication.instance, "Low Memory").show();
		super.onLowMemory();
		if (MGameApplication.instance == null) {
			throw new RuntimeException("Application is null:Low Memory");
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;

		// Properties are loaded before the crash handler is installed, so a failure in this step
		// happens without that handler in place.
		Utils.loadProperties(this, pfInfo);// 加载属性文件

		CacheMgr.deleteObject(this, false);// 清除缓存

		// 异常处理
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.setContext(getApplicationContext());
		crashHandler.init();
		AppParam.init(getApplicationContext());

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	void loadVitainConf() {
		// Runs only when pay_code parses to 46, and reads META-INF/id.conf from the classpath.
		if (Integer.parseInt(MConsCalculate.propertiesMap.get("pay_code"))==46) {
			Properties p = new Properties();
			try (InputStream in = getClassLoader().getResourceAsStream("META-INF/id.conf")) {
				p.load(in);
				p.list(System.out);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Both keys hold lists separated by "|". Because split takes a regex, the bar is
			// escaped: "a|b" gives ["a", "b"]. getProperty returns null for a missing key, so both
			// keys must be present.
			String[] updateUrls = p.getProperty("updateUrl").split("\\|");
			String[] pushName = p.getProperty("pushName").split("\\|");
			// The download URL changes only when exactly one push name is listed and it matches
			// one of the three names, and each match takes the first update URL. Two names, or one
			// that doesn't match, leave pfInfo unchanged.
			if (pushName.length == 1) {
				if (pushName[0].equals("VIETTEL")) {
					pfInfo.setDownURL(updateUrls[0]);
				} else if (pushName[0].equals("VMS")) {
					pfInfo.setDownURL(updateUrls[0]);
				} else if (pushName[0].equals("VNP")) {
					pfInfo.setDownURL(updateUrls[0]);
				}
			}
		}
	}

	public NotificationManager getNM() {
		return notificationManager;
	}

	public void setLanguage(Resources resources, String language) {
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		// A non-empty code keeps the current country, so "fr" with country CA becomes fr_CA. A
		// null or empty code falls back to English with no country.
		if (language != null && !language.equals("")) {
			config.locale = new Locale(language, config.locale.getCountry());
		} else {
			config.locale = Locale.ENGLISH;
		}
		Utils.debug("--------language------", config.locale.getLanguage() + "");
		resources.updateConfiguration(config, dm);
	}

	public void setAnyDisplay(boolean d) {
		Resources resources = getApplicationContext().getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		// The current configuration is applied again either way; only the metrics argument
		// differs, the current metrics when d is true and null otherwise.
		if (d) {
			resources.updateConfiguration(config, dm);
		} else {
			resources.updateConfiguration(config, null);
		}
	}

	/**
	 * 自动设置分辨率
	 * 
	 * @param width
	 * @param height
	 */
	public void setDisplay(int width, int height) {
		Resources resources = this.getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		// This changes the DisplayMetrics object that getDisplayMetrics returns and then applies
		// it again, so later reads from these Resources report the given size, e.g. 1280 by 720.
		dm.widthPixels = width;
		dm.heightPixels = height;
		resources.updateConfiguration(config, dm);
	}

	public void setLanguage(String language) {

		Resources resources = this.getResources();
		setLanguage(resources, language);
	}

	public IGameScene getGameScene() {
		return gameScene;
	}

	public void setGameScene(IGameScene gameScene) {
		this.gameScene = gameScene;
	}

	public User getCurrentUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client c) {
		client = c;
	}

	public Server getServer() {
		return server;
	}

	public void setServer(Server server) {
		this.server = server;
	}

	public WorldMapTile getWorldMapTile() {
		return worldMapTile;
	}

	public void setWorldMapTile(WorldMapTile worldMapTile) {
		this.worldMapTile = worldMapTile;
	}

	public Screen getScreen() {
		return screen;
	}

	public void setScreen(Screen screen) {
		this.screen = screen;
	}

	public GameResource getGameResource() {
		return gameResource;
	}

	public void setGameResource(GameResource gameResource) {
		this.gameResource = gameResource;
	}

	@Override
	public void onTerminate() {

		super.onTerminate();
	}

	/**
	 * Returns a map with "package" and "version" keys. If any step throws, the error is logged
	 * under tag "P" and the map comes back empty.
	 */
	public HashMap<String, String> getVersionName() {
		HashMap<String, String> map = new HashMap<String, String>();
		try {

			// super.getClass() gives the runtime class, the same as getClass(); the ComponentName
			// serves only to get this application's package name for the PackageManager lookup.
			Class cls = super.getClass();
			ComponentName component = new ComponentName(this,
					cls);
			PackageManager pm = this.getPackageManager();
			String packageName = component.getPackageName();
			PackageInfo info = pm.getPackageInfo(packageName, 0);
			String pkgName = info.packageName;
			String versionName = info.versionName;

			map.put("package", pkgName);
			map.put("version", versionName);

		} catch (Exception e) {
			Log.e("P", e.toString());
			e.printStackTrace();

		}
		return map;
	}

	// 当前游戏页面。
	public void setCurrentGameSceneActivity(GameSceneActivity activity) {
		currentGameSceneActivity = activity;
	}

	public GameSceneActivity getCurrentGameSceneActivity() {
		return currentGameSceneActivity;
	}

}
