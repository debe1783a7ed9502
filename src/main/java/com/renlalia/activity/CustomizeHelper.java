package com.renlalia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.renlalia.client.Client;
import com.renlalia.client.MConsCalculate;
import com.renlalia.socket.event.CommandEvent;
import com.renlalia.socket.listener.CommandListener;
import com.renlalia.uc.R;
import com.renlalia.v2.Utils;
import com.renlalia.v2.application.CrashHandler;
import com.renlalia.v2.application.MGameApplication;

/**
 * What CustomizeActivity, CustomizeListActivity and CustomizeTabActivity share. They extend
 * different Activity classes, so each keeps thin members that call these.
 */
final class CustomizeHelper {

	private CustomizeHelper() {
	}

	/** Sets the chosen language, registers the screen as command listener and returns its progress dialog. */
	static <T extends Activity & CommandListener> ProgressDialog create(T screen) {
		String userLanguage = PreferenceManager.getDefaultSharedPreferences(screen).getString(
				"pref_default_language_key", "err");
		if (!userLanguage.equals("err")) {
			MGameApplication.Instance().setLanguage(MConsCalculate.getLangaugeKey(userLanguage));
		}
		ProgressDialog progress = new ProgressDialog(screen);
		progress.setCanceledOnTouchOutside(false);
		Utils.debug(screen.getClass().getName(), "onCreate");

		Client c = MGameApplication.Instance().getClient();
		if (c != null) {
			c.addCommandListener(screen);
		}
		CrashHandler.getInstance().setContext(screen);
		return progress;
	}

	static void destroy(CommandListener screen, ProgressDialog progress) {
		Client c = MGameApplication.Instance().getClient();
		if (c != null) {
			c.removeCommandListener(screen);
		}
		dismiss(progress);
	}

	/**
	 * 1970 is a failed request, 2872 closes the progress dialog and 3873 answers a payment;
	 * false for the rest, which go to dispactch.
	 */
	static boolean handle(Context context, ProgressDialog progress, int what, String[] strs) {
		if (what == 1970) {
			dismiss(progress);
			if (strs != null && strs.length > 0) {
				if (strs[0].equals("-63")) {
					Utils.getToastShort(context, R.string.str_48).show();
				} else if (strs[0].equals("-64")) {
					Utils.getToastShort(context, R.string.str_49).show();
				} else {
					Utils.getToastLong(context, R.string.new_20).show();
				}
			}
		} else if (what == 2872) {
			dismiss(progress);
		} else if (what == 3873) {
			dismiss(progress);
			if (strs != null && strs.length > 0) {
				if (strs[0].equals("1")) {
					Utils.getToastLong(context, R.string.new_27).show();
				} else if (strs[0].equals("2")) {
					Utils.getToastLong(context, R.string.msg_138).show();
				}
			}
		} else {
			return false;
		}
		return true;
	}

	/** Passes the command to handler; a class name sends it to that screen only. */
	static void route(CommandEvent event, Activity screen, Handler handler) {
		Object[] objs = event.getCmd();
		Message msg = new Message();
		msg.what = Integer.parseInt(String.valueOf(objs[1]));
		if (objs[2] != null) {
			msg.setData((Bundle) objs[2]);
		}
		if (objs[0] == null || String.valueOf(objs[0]).equals(screen.getClass().getName())) {
			handler.sendMessage(msg);
		}
	}

	private static void dismiss(ProgressDialog progress) {
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}
}
