package com.renlalia.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.renlalia.activity.CustomizeTabActivity;
import com.renlalia.client.Hero;
import com.renlalia.uc.R;

/**
 * Tab dialog for the current city's hero: the hero screen and the training screen, plus a close
 * tab. Both screens read the hero from the "hero" extra; a city without a hero closes at once.
 */
public class UserTabActivity extends CustomizeTabActivity implements
		TabHost.OnTabChangeListener, TabHost.TabContentFactory {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Hero hero = getCurrentUser().getCityHero();
		if (hero == null) {
			Utils.getToastShort(this, R.string.no_hero).show();
			finish();
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabhost);
		getWindow().setAttributes(Utils.getWinlayoutParams(this, 0.98, 0.98));
		TabHost tabHost = getTabHost();
		tabHost.setOnTabChangedListener(this);

		Intent me = new Intent(this, HeroMeActivity.class);
		me.putExtra("hero", hero);
		Utils.setIndicator(tabHost, "hero_me_tab", R.drawable.hero_avatar_1,
				getResources().getString(R.string.tab_hero), me);

		Intent culture = new Intent(this, HeroCultureActivity.class);
		culture.putExtra("hero", hero);
		Utils.setIndicator(tabHost, "hero_culture_tab", R.drawable.hero_t1_body,
				getResources().getString(R.string.tab_culture), culture);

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
