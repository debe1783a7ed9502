package com.renlalia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Client;
import com.renlalia.client.GameResource;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.PlatformInfo;
import com.renlalia.client.User;
import com.renlalia.socket.event.CommandEvent;
import com.renlalia.socket.listener.CommandListener;
import com.renlalia.uc.R;
import com.renlalia.v2.Utils;
import com.renlalia.v2.application.CrashHandler;
import com.renlalia.v2.application.MGameApplication;

/**
 * Base of the plain screens. Like CommonActivity it registers as command listener, and the
 * replies and pushes meant for it reach handler, whose messages go to dispactch.
 */
public abstract class CustomizeActivity extends Activity implements CommandListener {
	public String TAG;
	public ProgressDialog progress;

	public Handler handler = new Handler() {
		Bundle data;
		String[] strs;

		@Override
		public void handleMessage(Message msg) {
			data = msg.getData();
			if (data != null) {
				strs = data.getStringArray("Command");
			}
			// 1970 is a failed request, 2872 closes the progress dialog and 3873 answers a
			// payment; the rest go to dispactch.
			if (msg.what == 1970) {
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
				if (strs != null && strs.length > 0) {
					if (strs[0].equals("-63")) {
						Utils.getToastShort(CustomizeActivity.this, R.string.str_48).show();
					} else if (strs[0].equals("-64")) {
						Utils.getToastShort(CustomizeActivity.this, R.string.str_49).show();
					} else {
						Utils.getToastLong(CustomizeActivity.this, R.string.new_20).show();
					}
				}
			} else if (msg.what == 2872) {
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
			} else if (msg.what == 3873) {
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
				if (strs != null && strs.length > 0) {
					if (strs[0].equals("1")) {
						Utils.getToastLong(CustomizeActivity.this, R.string.new_27).show();
					} else if (strs[0].equals("2")) {
						Utils.getToastLong(CustomizeActivity.this, R.string.msg_138).show();
					}
				}
			} else {
				dispactch(msg, strs);
			}
		}
	};

	public void dispactch(Message msg, String[] strs) {

	}

	@Override
	public void recivedCommand(CommandEvent event) {
		Object[] objs = event.getCmd();
		Message msg = new Message();
		msg.what = Integer.parseInt(String.valueOf(objs[1]));
		if (objs[2] != null) {
			msg.setData((Bundle) objs[2]);
		}
		// A class name sends the message to that screen only.
		if (objs[0] == null || String.valueOf(objs[0]).equals(getClass().getName())) {
			handler.sendMessage(msg);
		}
	}

	public User getUser_2() {
		return MGameApplication.Instance().getUser_2();
	}

	public Client getClient() {
		return MGameApplication.Instance().getClient();
	}

	public GameResource getGameResource() {
		return MGameApplication.Instance().getGameResource();
	}

	public int getPayCode() {
		return Integer.parseInt(MConsCalculate.propertiesMap.get("pay_code"));
	}

	public PlatformInfo getPfInfo() {
		return MGameApplication.Instance().getPfInfo();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String userLanguage = PreferenceManager.getDefaultSharedPreferences(this).getString(
				"pref_default_language_key", "err");
		if (!userLanguage.equals("err")) {
			MGameApplication.Instance().setLanguage(MConsCalculate.getLangaugeKey(userLanguage));
		}
		TAG = this.getClass().getName();
		progress = new ProgressDialog(this);
		progress.setCanceledOnTouchOutside(false);
		Utils.debug(TAG, "onCreate");

		Client c = getClient();
		if (c != null) {
			c.addCommandListener(this);
		}
		CrashHandler.getInstance().setContext(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CrashHandler.getInstance().setContext(this);
	}

	@Override
	protected void onDestroy() {
		if (getClient() != null) {
			getClient().removeCommandListener(this);
		}
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Replies still on their way to this screen are dropped.
		Orderbroadcast.markExpired(getClass().getName());
		super.finish();
	}
}
