package cn.uc.gamesdk.bridge;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;

/**
 * Each method mirrors the Activity callback of the same name and signature. Boolean results follow
 * the Activity contract, where true means the call was handled.
 */
public interface IProxyBridge {

	/**
	 * As with Activity.onCreate, savedInstanceState is null on a fresh start.
	 */
	public void onCreate(Bundle savedInstanceState);

	/**
	 * ucgame activity callback of {@link android.app.Activity#onStart()
	 * Activity.onStart}.
	 */
	public void onStart();

	/**
	 * ucgame activity callback of {@link android.app.Activity#onRestart() Activity.onRestart}.
	 */
	public void onRestart();

	/**
	 * ucgame activity callback of {@link android.app.Activity#onResume() Activity.onResume}.
	 */
	public void onResume();

	/**
	 * ucgame activity callback of {@link android.app.Activity#onPause() Activity.onPause}.
	 */
	public void onPause();

	/**
	 * ucgame activity callback of {@link android.app.Activity#onStop() Activity.onStop}.
	 */
	public void onStop();

	/**
	 * ucgame activity callback of {@link android.app.Activity#onDestroy() Activity.onDestroy}.
	 */
	public void onDestroy();

	/**
	 * ucgame activity callback of {@link android.app.Activity#onSaveInstanceState(Bundle)
	 * Activity.onSaveInstanceState}.
	 */
	public void onSaveInstanceState(Bundle outState);

	/**
	 * ucgame activity callback of {@link android.app.Activity#onRestoreInstanceState(Bundle)
	 * Activity.onRestoreInstanceState}.
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState);

	/**
	 * ucgame activity callback of {@link android.app.Activity#onNewIntent(Intent) Activity.onNewIntent}.
	 */
	public void onNewIntent(Intent intent);

	/**
	 * ucgame activity callback of {@link android.app.Activity#onBackPressed()
	 * Activity.onBackPressed}.
	 */
	public void onBackPressed();

	/**
	 * Called only for configuration changes the host Activity handles itself instead of being
	 * recreated.
	 */
	public void onConfigurationChanged(Configuration newConfig);

	/**
	 * Returning true lets the menu be shown, as with Activity.onCreateOptionsMenu.
	 */
	public boolean onCreateOptionsMenu(Menu menu);

	public boolean onOptionsItemSelected(MenuItem item);

	public void onWindowAttributesChanged(WindowManager.LayoutParams params);

	public void onWindowFocusChanged(boolean hasFocus);

	/**
	 * Returns true when the touch event was consumed.
	 */
	public boolean onTouchEvent(MotionEvent event);

	public boolean onKeyDown(int keyCode, KeyEvent event);

	/**
	 * Sees key events before onKeyDown and onKeyUp do. Returning true stops further dispatch.
	 */
	public boolean dispatchKeyEvent(KeyEvent event);

	public boolean onKeyUp(int keyCode, KeyEvent event);

	/**
	 * ucgame activity callback of
	 * {@link android.app.Activity#onActivityResult(int, int, Intent)
	 * Activity.onActivityResult}.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
