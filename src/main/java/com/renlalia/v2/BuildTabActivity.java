package com.renlalia.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.renlalia.activity.CustomizeTabActivity;
import com.renlalia.uc.R;

/**
 * Tab dialog for a building point: the upgrade screen for the "pointID" it is given, plus a close
 * tab.
 */
public class BuildTabActivity extends CustomizeTabActivity implements
		TabHost.OnTabChangeListener, TabHost.TabContentFactory {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabhost);
		getWindow().setAttributes(Utils.getWinlayoutParams(this, 0.98, 0.98));
		TabHost tabHost = getTabHost();
		tabHost.setOnTabChangedListener(this);

		// The caller's extras ("pointID") go on to the upgrade screen unchanged.
		Intent upgrade = new Intent(this, UpgradeActivity.class);
		upgrade.putExtras(getIntent());
		Utils.setIndicator(tabHost, "build_upgrade_tab", R.drawable.upgrade_icon_up,
				getResources().getString(R.string.e2_tab_build), upgrade);

		Utils.setCloseIndicator(tabHost);
	}

	@Override
	public void onTabChanged(String tabId) {
		if (tabId.equals("close")) {
			finish();
		}
	}

	public View createTabContent(String tag) {
		final TextView v = new TextView(this);
		setVisible(false);
		return v;
	}
}
