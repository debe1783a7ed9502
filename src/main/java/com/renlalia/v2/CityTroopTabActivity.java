/*
 * Builds a near full-screen tab dialog whose shop and VIP gift tabs each start their own screen,
 * then adds a close tab; choosing that tab finishes the dialog.
 */
package com.renlalia.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import com.renlalia.activity.CustomizeTabActivity;
import com.renlalia.uc.R;

/**
 * Full-size tab dialog with the shop (plusActivity) and VIP gift tabs plus a close tab.
 */
public class CityTroopTabActivity extends CustomizeTabActivity implements
		TabHost.OnTabChangeListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title must be dropped before setContentView, since Android refuses window features
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabhost);
		getWindow().setAttributes(Utils.getWinlayoutParams(this, 0.98, 0.98));
		TabHost tabHost = getTabHost();
		tabHost.setOnTabChangedListener(this);

		Utils.setIndicator(tabHost, "plus_tab", R.drawable.tab_plus,
				getResources().getString(R.string.tab_plus),
				new Intent(this, plusActivity.class));
		Utils.setIndicator(tabHost, "vip_gift_tab", R.drawable.tab_vip,
				getResources().getString(R.string.tab_vip),
				new Intent(this, VipGiftActivity.class));
		// This host is no TabContentFactory, so the close tab shows an empty view.
		Utils.setCloseIndicator(tabHost);
	}

	@Override
	public void onTabChanged(String tabId) {
		// "close" is the tag setCloseIndicator gives its tab.
		if (tabId.equals("close")) {
			finish();
		}
	}
}
