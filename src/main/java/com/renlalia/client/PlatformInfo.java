package com.renlalia.client;

import android.content.Context;

import java.util.Map;

/**
 * The platform settings of this build (who publishes it, where its server list is, how its
 * sign-in and payment go), filled by Utils.loadProperties from assets/config.properties.
 */
public class PlatformInfo {
	private int pfId;
	private int channel;
	private String listUrl = "";
	private String className = "";
	private String actionName = "";
	private String pfUser = "";
	private String downURL;
	private String token;
	private boolean login;
	private boolean pfHide;
	private boolean saveActive;
	private Context activity;

	/** Takes the values of the settings keys; a missing key keeps the value held. */
	public void load(Map<String, String> p) {
		pfId = toInt(p.get("pf_id"), pfId);
		channel = toInt(p.get("channel"), channel);
		listUrl = toText(p.get("list_url"), listUrl);
		className = toText(p.get("class_name"), className);
		actionName = toText(p.get("action_name"), actionName);
		pfUser = toText(p.get("pf_user"), pfUser);
		login = toBoolean(p.get("is_login"), login);
		pfHide = toBoolean(p.get("pf_hide"), pfHide);
		saveActive = toBoolean(p.get("save_active"), saveActive);
	}

	private static int toInt(String v, int def) {
		try {
			return v == null ? def : Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static String toText(String v, String def) {
		return v == null ? def : v.trim();
	}

	private static boolean toBoolean(String v, boolean def) {
		return v == null ? def : "true".equalsIgnoreCase(v.trim());
	}

	/** The platform id the game server knows this build by. */
	public int getPfId() {
		return pfId;
	}

	public int getChannel() {
		return channel;
	}

	/** Address of the server list (JSON array of servers). */
	public String getListUrl() {
		return listUrl;
	}

	/** The platform's own class that CommonUtils drives; empty when the platform has none. */
	public String getClassName() {
		return className;
	}

	/** The intent action of the platform's payment screen. */
	public String getActionName() {
		return actionName;
	}

	/** The platform's user-centre icon (an image name ending in "png"), empty for none. */
	public String getPfUser() {
		return pfUser;
	}

	/** True when the platform signs the user in itself (no own login form). */
	public boolean isLogin() {
		return login;
	}

	/** True when the platform's floating button is hidden and shown with the game scene. */
	public boolean isPfHide() {
		return pfHide;
	}

	/** True when the platform needs the start screen (setActivity). */
	public boolean isSaveActive() {
		return saveActive;
	}

	public void setActivity(Context activity) {
		this.activity = activity;
	}

	/** Where a new version of the program is fetched from. */
	public void setDownURL(String downURL) {
		this.downURL = downURL;
	}

	/** The platform's sign-in token for this session. */
	public void setToken(String token) {
		this.token = token;
	}
}
