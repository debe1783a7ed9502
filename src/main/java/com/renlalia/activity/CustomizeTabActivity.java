package com.renlalia.activity;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Client;
import com.renlalia.client.User;
import com.renlalia.socket.event.CommandEvent;
import com.renlalia.socket.listener.CommandListener;
import com.renlalia.v2.application.CrashHandler;
import com.renlalia.v2.application.MGameApplication;

/**
 * Base of the tab screens. Like CommonActivity it registers as command listener, and the
 * replies and pushes meant for it reach handler, whose messages go to dispactch; the shared
 * work is in CustomizeHelper.
 */
public abstract class CustomizeTabActivity extends TabActivity implements CommandListener {
	public String TAG;
	public ProgressDialog progress;

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String[] strs = msg.getData().getStringArray("Command");
			if (!CustomizeHelper.handle(CustomizeTabActivity.this, progress, msg.what, strs)) {
				dispactch(msg, strs);
			}
		}
	};

	public void dispactch(Message msg, String[] strs) {

	}

	@Override
	public void recivedCommand(CommandEvent event) {
		CustomizeHelper.route(event, this, handler);
	}

	public User getCurrentUser() {
		return MGameApplication.Instance().getCurrentUser();
	}

	public Client getClient() {
		return MGameApplication.Instance().getClient();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = this.getClass().getName();
		progress = CustomizeHelper.create(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CrashHandler.getInstance().setContext(this);
	}

	@Override
	protected void onDestroy() {
		CustomizeHelper.destroy(this, progress);
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Replies still on their way to this screen are dropped.
		Orderbroadcast.markExpired(getClass().getName());
		super.finish();
	}
}
