// Stand-in for the channel platform bridge xiaoyi.earth.com.CommonUtils, through which the game
// sends commands to the sign-in platform named by its settings (PlatformInfo.getClassName()).
// No platform is installed here: the bridge keeps the platform's toolbar state and login state
// itself, turns a platform login result into the caller's messages, and keeps every command it
// received in a list a test can read.
package xiaoyi.earth.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommonUtils {

	/** A command aimed at the platform from an activity: args = {Context, subcommand, ...}. */
	public static final int CMD_ACTIVITY = 10002;
	/** The game session ends: the platform signs the user out. */
	public static final int CMD_LOGOUT = 10003;

	/** Subcommand: a platform login screen returned; args continue {Handler, okWhat, outWhat, Intent, resultCode}. */
	public static final int SUB_LOGIN_RESULT = 10005;
	/** Subcommand: show the platform toolbar. */
	public static final int SUB_SHOW_TOOLBAR = 10007;
	/** Subcommand: hide the platform toolbar. */
	public static final int SUB_HIDE_TOOLBAR = 10008;

	/** Extra of the platform login result that carries the platform user id. */
	public static final String EXTRA_USER_ID = "userId";

	private static final List<String> sCommands = new ArrayList<String>();
	private static boolean sToolbarShown = false;
	private static String sUserId = null;

	public static void sendCommand(int command, String className, Object... args) {
		synchronized (CommonUtils.class) {
			sCommands.add(command + " " + className + " " + Arrays.toString(args));
		}
		if (command == CMD_LOGOUT) {
			synchronized (CommonUtils.class) {
				sUserId = null;
				sToolbarShown = false;
			}
		} else if (command == CMD_ACTIVITY && args.length >= 2) {
			int sub = ((Integer) args[1]).intValue();
			if (sub == SUB_SHOW_TOOLBAR || sub == SUB_HIDE_TOOLBAR) {
				synchronized (CommonUtils.class) {
					sToolbarShown = sub == SUB_SHOW_TOOLBAR;
				}
			} else if (sub == SUB_LOGIN_RESULT && args.length >= 7) {
				loginResult((Handler) args[2], ((Integer) args[3]).intValue(),
						((Integer) args[4]).intValue(), (Intent) args[5],
						((Integer) args[6]).intValue());
			}
		}
	}

	/**
	 * A signed-in result sends okWhat with the user id as obj; anything else sends outWhat.
	 */
	private static void loginResult(Handler handler, int okWhat, int outWhat, Intent data, int resultCode) {
		String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
		if (resultCode == Activity.RESULT_OK && userId != null && userId.length() > 0) {
			synchronized (CommonUtils.class) {
				sUserId = userId;
			}
			handler.sendMessage(handler.obtainMessage(okWhat, userId));
		} else {
			handler.sendEmptyMessage(outWhat);
		}
	}

	public static synchronized boolean isToolbarShown() {
		return sToolbarShown;
	}

	public static synchronized String getUserId() {
		return sUserId;
	}

	/**
	 * The commands received so far, oldest first, as "command className [args]".
	 */
	public static synchronized List<String> getCommands() {
		return new ArrayList<String>(sCommands);
	}
}
