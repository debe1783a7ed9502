package com.renlalia.client;

import android.os.Handler;
import android.os.Looper;

import com.renlalia.uc.R;
import com.renlalia.v2.application.MGameApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Shared settings, the game clock and the game's fixed tables.
 */
public class MConsCalculate {
	/** The settings of assets/config.properties (pay_code, channel, list_url, ...). */
	public static Map<String, String> propertiesMap = new HashMap<String, String>();

	/** Language code of the selected server. */
	public static String serverCode;
	public static boolean isOpen = false;
	public static boolean isOpenTrun = false;

	/** Skill bits of heroes (the goods skills of UserGoods) and the icon of each. */
	public static long[] heroSkillArr = { UserGoods.GoodsSkill_Dominator, UserGoods.GoodsSkill_Lucky,
			UserGoods.GoodsSkill_Dodge, UserGoods.GoodsSkill_Dispatch, UserGoods.GoodsSkill_Civil,
			UserGoods.GoodsSkill_Rebirth, UserGoods.GoodsSkill_Indestructible, UserGoods.GoodsSkill_Conquer,
			UserGoods.GoodsSkill_Greed, UserGoods.GoodsSkill_Talent, UserGoods.GoodsSkill_AP,
			UserGoods.GoodsSkill_Sunder };
	public static int[] heroDrawableArr = { R.drawable.ha_skill_1, R.drawable.ha_skill_2, R.drawable.ha_skill_3,
			R.drawable.ha_skill_4, R.drawable.ha_skill_5, R.drawable.ha_skill_6, R.drawable.ha_skill_7,
			R.drawable.ha_skill_8, R.drawable.ha_skill_9, R.drawable.ha_skill_10, R.drawable.ha_skill_11,
			R.drawable.ha_skill_12 };

	/** Gold needed for VIP levels 1 to 10. */
	private static final int[] VIP_AMOUNTS = { 100, 500, 1000, 2000, 5000, 10000, 20000, 50000, 100000, 200000 };

	/** Server time at login (ms, 0 before login) and the local clock at that moment. */
	private static long timeLogin = 0;
	private static long localAtLogin = 0;
	/** Milliseconds since login, brought up to date by setTimeFromLogin. */
	private static long timeFromLogin = 0;

	/** Hourly output of a resource field by level ("getoutput"). */
	private static Map<Integer, Integer> outputDict = new HashMap<Integer, Integer>();

	private static Maintenance maintenanceInfo;

	public static long getTimeLogin() {
		return timeLogin;
	}

	/** Takes the server time at login; the game clock runs on from it. */
	public static void setTimeLogin(long time) {
		timeLogin = time;
		localAtLogin = System.currentTimeMillis();
		timeFromLogin = 0;
	}

	public static void setTimeFromLogin() {
		if (timeLogin != 0) {
			timeFromLogin = System.currentTimeMillis() - localAtLogin;
		}
	}

	/** The game clock in ms: server time at login plus the time since; the local clock before login. */
	public static long getCurrentTime() {
		if (timeLogin == 0) {
			return System.currentTimeMillis();
		}
		setTimeFromLogin();
		return timeLogin + timeFromLogin;
	}

	/** MD5 of the UTF-8 text as 32 lowercase hex digits. */
	public static String getMD5Str(String text) {
		if (text == null) {
			text = "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void setOutputDict(Map<Integer, Integer> dict) {
		outputDict = dict;
	}

	public static Maintenance getMaintenanceInfo() {
		return maintenanceInfo;
	}

	public static void setMaintenanceInfo(Maintenance info) {
		maintenanceInfo = info;
	}

	/** The locale language of a saved language choice such as "en" or "zh_TW"; "" for none. */
	public static String getLangaugeKey(String userLanguage) {
		if (userLanguage == null) {
			return "";
		}
		String s = userLanguage.trim();
		int cut = s.indexOf('_') >= 0 ? s.indexOf('_') : s.indexOf('-');
		if (cut >= 0) {
			s = s.substring(0, cut);
		}
		return s.toLowerCase(Locale.US);
	}

	/** Gold needed for the VIP level, or -2037 when there is no such level. */
	public static int getVIPAmount(int vipLevel) {
		if (vipLevel < 1 || vipLevel > VIP_AMOUNTS.length) {
			return -2037;
		}
		return VIP_AMOUNTS[vipLevel - 1];
	}

	/** VIP level needed for a level of the VIP warehouse (building 34): one more every two levels. */
	public static int getVIPLvlByWarehouse(int level) {
		return level <= 2 ? 0 : (level - 1) / 2;
	}

	/** Resources a resource trading port of the level yields per day. */
	public static int getTradingCenterOutputByLevel(int level) {
		return level * 500;
	}

	/**
	 * Finishes the user's build queue entries that are due: the building gets the entry's level
	 * and goes back to idle (status 1); a building demolished to level 0 on a building point
	 * (above 18) is removed.
	 */
	public static void checkBuilds() {
		User user = MGameApplication.Instance().getCurrentUser();
		if (user == null || user.getCityBuilds() == null) {
			return;
		}
		long now = getCurrentTime();
		for (BuildQueue q : new ArrayList<BuildQueue>(user.getCityBuildQueue())) {
			if (q.getCompleted() || q.getDueTime() == null || q.getDueTime().getTime() > now) {
				continue;
			}
			q.setCompleted(true);
			Build b = user.getBuild(q.getTileID(), q.getPointID());
			if (b == null) {
				continue;
			}
			if (q.getBuildAction() == 2 && q.getLevel() <= 0 && q.getPointID() > 18) {
				user.removeCityBuildByPointId(q.getTileID(), q.getPointID());
			} else {
				b.setLevel(q.getLevel());
				b.setStatus(1);
				b.setDueTime(0L);
			}
		}
	}

	/**
	 * Marks the queue entries that are due as completed: builds (see checkBuilds), marches and
	 * troop researches. type 0 cleans every queue, 1 the builds, 2 the marches, 3 the researches.
	 * The work runs on the main thread, where the screens use the same lists.
	 */
	public static void cleanQueue(final int type) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				cleanDueQueues(type);
			}
		});
	}

	private static void cleanDueQueues(int type) {
		User user = MGameApplication.Instance() == null ? null : MGameApplication.Instance().getCurrentUser();
		if (user == null) {
			return;
		}
		long now = getCurrentTime();
		if (type == 0 || type == 1) {
			checkBuilds();
		}
		if ((type == 0 || type == 2) && user.getCombatQueue() != null) {
			for (CombatQueue q : new ArrayList<CombatQueue>(user.getCombatQueue())) {
				if (q != null && !q.getCompleted() && q.getArrivalTime() != null && q.getArrivalTime().getTime() <= now) {
					q.setCompleted(true);
				}
			}
		}
		if ((type == 0 || type == 3) && user.getTroopsScienceQueue() != null) {
			for (TroopsScienceQueue q : new ArrayList<TroopsScienceQueue>(user.getTroopsScienceQueue())) {
				if (!q.getCompleted() && q.getDueTime() != null && q.getDueTime().getTime() <= now) {
					q.setCompleted(true);
				}
			}
		}
	}
}
