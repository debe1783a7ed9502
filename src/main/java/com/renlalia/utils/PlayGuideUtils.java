package com.renlalia.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.MConsCalculate;
import com.renlalia.uc.R;
import com.renlalia.v2.GameSceneActivity;
import com.renlalia.v2.UpgradeActivity;
import com.renlalia.v2.Utils;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.widget.Panel;

/**
 * The newcomer's guide on the game scene. While it runs the scene holds it in pg, and the
 * screens report to its handler: 0 the upgrade screen started an upgrade or closed, 13 a build
 * was queued (obj: its due time in ms), 16 the task button was tapped at step 6, 8 the scene is
 * closing. The scene passes -10 (a screen opened: screenOpened) and -11 (a screen closed: screenClosed).
 * Steps: 0 welcome, 1 tap a building spot, 2 press upgrade, 3 wait for the build,
 * 4 build done, 5 the panels, 6 open the tasks, 7 end. The step is kept per user under the user
 * id plus "earth2037guild"; the end asks the scene (-13) to drop the guide and those keys.
 */
public class PlayGuideUtils {
	public static final int STEP_WELCOME = 0, STEP_BUILD = 1, STEP_UPGRADE = 2,
			STEP_WAIT = 3, STEP_DONE = 4, STEP_PANEL = 5, STEP_TASKS = 6, STEP_END = 7;
	/** Own message: the queued build is due. */
	private static final int BUILD_DUE = 14;

	/**
	 * Building targets of the guide on the drawn city map: buildid holds {row, col} of each
	 * target, buildidloc its top-left on screen (from setBuildLoc), current the one to tap.
	 */
	public class PlayBuild {
		public int[][] buildid = new int[0][2];
		public float[][] buildidloc = new float[0][2];
		public int current = 0;
		private int tileWidth, tileHeight;
		private boolean located = false;

		/** Places the targets with the map's origin and tile size (rows staggered by half). */
		public void setBuildLoc(float offsetX, float offsetY, int tileWidth, int tileHeight,
				int rows, int cols) {
			this.tileWidth = tileWidth;
			this.tileHeight = tileHeight;
			buildidloc = new float[buildid.length][2];
			for (int i = 0; i < buildid.length; i++) {
				int row = buildid[i][0];
				int col = buildid[i][1];
				float x = (row % 2 == 0 ? offsetX - tileWidth / 2 : offsetX) + col * tileWidth;
				float y = offsetY - tileHeight + row * (tileHeight / 2);
				buildidloc[i][0] = x;
				buildidloc[i][1] = y;
			}
			located = buildid.length > 0 && rows > 0 && cols > 0;
		}

		/** True while the guide points at a target the user is to tap. */
		public boolean isSelected() {
			return step == STEP_BUILD && located && current < buildid.length;
		}

		/** True when (x, y) falls on the target pointed at. */
		public boolean isTrueSelect(float x, float y) {
			if (!isSelected()) {
				return false;
			}
			float left = buildidloc[current][0];
			float top = buildidloc[current][1];
			return x >= left && x <= left + tileWidth && y >= top && y <= top + tileHeight;
		}
	}

	/** The scene's right-hand buttons: their top-left corners and their size. */
	public class PlayIcon {
		public int mTileHeight;
		public int mTileWidth;
		public float[][] iconloc = { { 0, 0 }, { 0, 0 }, { 0, 0 } };
	}

	public Handler handler;
	public PlayBuild pb = new PlayBuild();
	public PlayIcon pi = new PlayIcon();
	/** 1 while the user is to pick a building on the map. */
	public int type;
	/** The step. */
	public int step;
	/** True while only courrentLoc (or the picked building) takes touches. */
	public boolean isdim = false;
	/** The open area while dimmed: left, top, right, bottom in screen pixels. */
	public float[] courrentLoc = { 0, 0, 0, 0 };

	private final GameSceneActivity scene;
	private Panel mBottomPanel, mTopPanel;
	private AlertDialog dialog;
	private long dueTime;

	/** A step or type of -1 takes the step saved for this user. */
	public PlayGuideUtils(Context context, int type, int step) {
		if (context instanceof GameSceneActivity) {
			scene = (GameSceneActivity) context;
		} else {
			scene = MGameApplication.Instance().getCurrentGameSceneActivity();
		}
		if (step < 0) {
			step = prefs().getInt(key(), STEP_WELCOME);
			// A build the guide waited for is not known after a restart: back to picking one.
			if (step == STEP_UPGRADE || step == STEP_WAIT) {
				step = STEP_BUILD;
			}
		}
		this.step = step;
		this.type = type < 0 ? (step == STEP_BUILD ? 1 : 0) : type;
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				onGuideMessage(msg);
			}
		};
	}

	public void setPanel(Panel bottom, Panel top) {
		mBottomPanel = bottom;
		mTopPanel = top;
	}

	/** Starts (or resumes) the guide on the scene and shows its current step. */
	public void showDialig() {
		scene.pg = this;
		showStep();
	}

	/** A screen opened (its class name). */
	public void screenOpened(String screen) {
		Utils.debug("PlayGuide", "screenOpened " + screen + " step " + step);
		if (step == STEP_BUILD && UpgradeActivity.class.getName().equals(screen)) {
			setStep(STEP_UPGRADE);
			showStep();
		}
	}

	/** A screen closed (its class name). */
	public void screenClosed(String screen) {
		Utils.debug("PlayGuide", "screenClosed " + screen + " step " + step);
		if (step == STEP_UPGRADE && UpgradeActivity.class.getName().equals(screen)) {
			setStep(STEP_BUILD);
			showStep();
		}
	}

	private void onGuideMessage(Message msg) {
		Utils.debug("PlayGuide", "message " + msg.what + " step " + step);
		switch (msg.what) {
		case 0:
			// Back on the scene while the build runs: tell how long it takes.
			if (step == STEP_WAIT) {
				showStep();
			}
			break;
		case 13:
			if (step == STEP_UPGRADE || step == STEP_BUILD) {
				dueTime = ((Long) msg.obj).longValue();
				setStep(STEP_WAIT);
				handler.removeMessages(BUILD_DUE);
				handler.sendEmptyMessageDelayed(BUILD_DUE,
						Math.max(0, dueTime - MConsCalculate.getCurrentTime()));
			}
			break;
		case BUILD_DUE:
			if (step == STEP_WAIT) {
				setStep(STEP_DONE);
				showStep();
			}
			break;
		case 16:
			if (step == STEP_TASKS) {
				isdim = false;
				setStep(STEP_END);
				// The task screen opens now; the last word waits until the scene is back.
				handler.postDelayed(new Runnable() {
					public void run() {
						showStep();
					}
				}, 500);
			}
			break;
		case 8:
			handler.removeCallbacksAndMessages(null);
			dismiss();
			break;
		}
	}

	private void showStep() {
		dismiss();
		switch (step) {
		case STEP_WELCOME:
			ask(R.string.guide_welcome, STEP_BUILD);
			break;
		case STEP_BUILD:
			type = 1;
			hint(R.string.guide_build);
			break;
		case STEP_UPGRADE:
			type = 0;
			hint(R.string.guide_upgrade);
			break;
		case STEP_WAIT:
			hint(scene.getString(R.string.guide_wait,
					Utils.getTime(dueTime - MConsCalculate.getCurrentTime())));
			break;
		case STEP_DONE:
			ask(R.string.guide_done, STEP_PANEL);
			break;
		case STEP_PANEL:
			if (mBottomPanel != null && mTopPanel != null) {
				mBottomPanel.setOpen(true, false);
				mTopPanel.setOpen(true, false);
			}
			ask(R.string.guide_panel, STEP_TASKS);
			break;
		case STEP_TASKS:
			openTasksOnly();
			hint(R.string.guide_tasks);
			break;
		default:
			dialog = new AlertDialog.Builder(scene).setTitle(R.string.guide_title)
					.setMessage(R.string.guide_end).setCancelable(false)
					.setPositiveButton(R.string.guide_next,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface d, int which) {
									end();
								}
							}).show();
			break;
		}
	}

	/** Dims all but the task button of the bottom panel. */
	private void openTasksOnly() {
		if (mBottomPanel == null) {
			return;
		}
		mBottomPanel.setOpen(true, false);
		View task = mBottomPanel.findViewById(R.id.bottompanel_task);
		if (task != null) {
			int[] loc = new int[2];
			task.getLocationOnScreen(loc);
			courrentLoc = new float[] { loc[0], loc[1], loc[0] + task.getWidth(),
					loc[1] + task.getHeight() };
			isdim = task.getWidth() > 0 && task.getHeight() > 0;
		}
	}

	/** A step the user reads and confirms; Skip ends the guide. */
	private void ask(int textId, final int next) {
		dialog = new AlertDialog.Builder(scene).setTitle(R.string.guide_title)
				.setMessage(textId).setCancelable(false)
				.setPositiveButton(R.string.guide_next, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						setStep(next);
						showStep();
					}
				})
				.setNegativeButton(R.string.guide_skip, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						end();
					}
				}).show();
	}

	/** A step the user does on the screens; the text stays out of the way. */
	private void hint(int textId) {
		hint(scene.getString(textId));
	}

	private void hint(String text) {
		Toast.makeText(scene, text, Toast.LENGTH_LONG).show();
	}

	private void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	private void setStep(int step) {
		this.step = step;
		prefs().edit().putInt(key(), step).commit();
	}

	private void end() {
		isdim = false;
		handler.removeCallbacksAndMessages(null);
		dismiss();
		Orderbroadcast.forwardCommandPush(GameSceneActivity.class.getName(), -13, null);
	}

	private String key() {
		return MGameApplication.Instance().getCurrentUser().getUserID() + "earth2037guild";
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(scene);
	}
}
