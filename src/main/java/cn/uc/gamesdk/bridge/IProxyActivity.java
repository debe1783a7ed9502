/*
 * Declares the host-activity surface of a proxied screen, extending the lifecycle and input
 * callbacks of IProxyBridge. attach receives an Activity and getActivity returns one; the rest
 * repeat the signatures of Activity methods for content views, windows, resources, assets, the
 * class loader, inflaters, shared preferences, the intent, system services, and starting or
 * finishing activities, so callers can reach that functionality through the interface type alone.
 */
package cn.uc.gamesdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public interface IProxyActivity extends IProxyBridge {

	public void attach(Activity proxyActivity);

	public Activity getActivity();

	public void setContentView(View view);

	public void setContentView(int layoutResID);

	public void setContentView(View view, ViewGroup.LayoutParams params);

	public View findViewById(int id);

	public boolean isFinishing();

	public WindowManager getWindowManager();

	public Window getWindow();

	public Context getApplicationContext();

	public Resources getResources();

	public AssetManager getAssets();

	public ClassLoader getClassLoader();

	LayoutInflater getLayoutInflater();

	MenuInflater getMenuInflater();

	void addContentView(View view, ViewGroup.LayoutParams layoutParams);

	public SharedPreferences getSharedPreferences(String name, int mode);

	public void startActivity(Intent intent);

	public void finish();

	public Intent getIntent();

	public Object getSystemService(String name);
}
