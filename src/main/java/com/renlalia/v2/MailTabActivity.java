/*
 * Hosts a near-full-screen tab window: a private mail tab running MailSystemViewActivity, a world
 * message tab running WorldMsgActivity, and a close tab; choosing the close tab finishes the
 * activity.
 */
package com.renlalia.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.renlalia.activity.CustomizeTabActivity;
import com.renlalia.uc.R;

public class MailTabActivity extends CustomizeTabActivity implements
		TabHost.OnTabChangeListener, TabHost.TabContentFactory {

	View.OnClickListener mCloseListener;
	private TabHost mTabHost;
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tabhost);
		// Window size comes from Utils.getWinlayoutParams with both factors at 0.98.
		getWindow().setAttributes(Utils.getWinlayoutParams(this,0.98, 0.98));
		TabHost tabHost = getTabHost();	
	
		// The listener is set before the tabs are added, so it also sees the first tab being
		// selected; only the id "close" acts.
		tabHost.setOnTabChangedListener(this);
		
		// Tabs
		mTabHost = tabHost;
		
		Utils.setIndicator(mTabHost,"mail_system_tab" ,R.drawable.tab_msg_private, // 图标  
                getResources().getString(R.string.mail_private), // 标签  
	                new Intent(this, MailSystemViewActivity.class));
		
		Utils.setIndicator(mTabHost,"msg_system_tab" ,R.drawable.btn_world1, // 图标  
                getResources().getString(R.string.txt_318), // 标签  
	                new Intent(this, WorldMsgActivity.class));
		
		Utils.setCloseIndicator(mTabHost);
		
	}

	@Override
	public void onTabChanged(String tabId) {
		
		if (tabId.equals("close")) { // 关闭菜单
			finish();
		}
	}
    
	public View createTabContent(String tag) {
		final TextView v = new TextView(this);
		// Hides the window whenever a tab asks this factory for its content.
		setVisible(false);
		return v;
	}
	
	@Override
	public void finish() {
		super.finish();
	}

}
