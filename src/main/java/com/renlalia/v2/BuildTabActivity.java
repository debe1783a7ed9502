package com.renlalia.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.renlalia.activity.CustomizeTabActivity;
import com.renlalia.client.Build;
import com.renlalia.uc.R;

/**
 * Tab dialog for a building point: the upgrade screen for the "pointID" it is given, for the
 * embassy its invitations (EmbassyActivity), plus a close tab.
 */
public class BuildTabActivity extends CustomizeTabActivity implements
		TabHost.OnTabChangeListener, TabHost.TabContentFactory {

	/** Building id of the embassy. */
	public static final int EMBASSY = 18;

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
				getResources().getString(R.string.tab_build), upgrade);
		// The embassy's screen also holds its alliance invitations.
		Build build = getCurrentUser().getBuild(getIntent().getIntExtra("pointID", 0));
		if (build != null && build.getBuildID() == EMBASSY) {
			Utils.setIndicator(tabHost, "embassy_tab", R.drawable.map_tab_embassy,
					getResources().getString(R.string.map_tab_embassy), new Intent(this, EmbassyActivity.class));
		}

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
