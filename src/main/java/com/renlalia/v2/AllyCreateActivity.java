/*
 * Renames the user's alliance. onCreate closes the screen for any launch without the rename flag,
 * or for a user whose ally id is 0; otherwise it fills the edit box with the current alliance
 * name. OK sends "renameally" tagged RENAME, and the trimmed text waits in the name field until
 * the reply arrives. dispactch copies that name into the user only when the server answers "ok";
 * on any other answer the form stays open for another try.
 */
package com.renlalia.v2;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.uc.R;

/**
 * With the "createname" extra 1 renames the user's alliance; the name goes into the user.
 * Founding an alliance (no extra, from the embassy) is refused: no command of the game founds one.
 */
public class AllyCreateActivity extends CustomizeActivity {

	/**
	 * Request code that tags the rename command, so dispactch can pick out its reply and ignore
	 * every other message.
	 */
	private final int RENAME = 2;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.allycreateactivity);

		final boolean rename = getIntent().getIntExtra("createname", 0) == 1;
		if (!rename) {
			Utils.getToastLong(this, R.string.map_no_founding).show();
			finish();
			return;
		}
		// An ally id of 0 is taken as having no alliance to rename, so the screen closes before
		// the form is shown.
		if (rename && getCurrentUser().getAllyID() == 0) {
			Utils.getToastShort(this, R.string.msg_71).show();
			finish();
			return;
		}
		((TextView) findViewById(R.id.ally_create_title)).setText(rename ? R.string.ally_rename
				: R.string.ally_create);
		final EditText edit = (EditText) findViewById(R.id.ally_create_name);
		if (rename) {
			edit.setText(getCurrentUser().getAllyName());
		}
		findViewById(R.id.ally_create_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Trimming makes a name of only spaces count as empty, and it also keeps outer
				// spaces out of what is sent and stored.
				name = edit.getText().toString().trim();
				if (name.length() == 0) {
					Utils.getToastShort(AllyCreateActivity.this, R.string.ally_noname).show();
					return;
				}
				progress.show();
				Orderbroadcast.sendCommand(AllyCreateActivity.this, RENAME, "renameally", name);
			}
		});
		findViewById(R.id.ally_create_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void dispactch(Message msg, String[] strs) {
		if (msg.what != RENAME) {
			return;
		}
		progress.dismiss();
		if (!strs[0].equals("ok")) {
			Utils.getToastShort(this, R.string.failed).show();
			return;
		}
		getCurrentUser().setAllyName(name);
		finish();
	}
}
