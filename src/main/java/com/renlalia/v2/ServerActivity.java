/*
 * Lets the player pick a game server from an expandable list, grouped per device locale, and then
 * opens the login screen. onCreate fills the list from the application's server object through the
 * inner adapter. The adapter labels each group from its first server's language code and describes
 * each server by status, capacity and IP prefix. A child tap stores the selected server, then
 * either shows a toast or starts LoginActivity and finishes. The resume and destroy callbacks are
 * forwarded by reflection to an object cached under "_sdk_objct", and back exits the app.
 */
package com.renlalia.v2;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.ServerInfo;
import com.renlalia.uc.R;
import com.renlalia.utils.CacheMgr;
import com.renlalia.v2.application.MGameApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ServerActivity extends CustomizeActivity implements OnChildClickListener
{
	boolean noRun = true;
	
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	/**
	 * Khởi tạo server activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
			setContentView(R.layout.server_layout);
		// The fullscreen flag is applied after the layout is set and hides the status bar for this
		// window.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.server_list_line);
		
		// Each inner list is one group of servers, and its index is the group position the adapter
		// and onChildClick use.
		ArrayList<ArrayList<ServerInfo>> serverList = MGameApplication.Instance().getServer().getServerGroups(Locale.getDefault());
		ExpandableListView lstServer = (ExpandableListView) findViewById(R.id.server_lstServer);
		lstServer.setOnChildClickListener(this);
		lstServer.setAdapter(new ServerGroupAdpater(serverList));
		// Opens the first group so its servers show without a tap.
		lstServer.expandGroup(0);
		
		// Integer.parseInt throws NumberFormatException if "pay_code" is missing or not a number,
		// which would end onCreate here; the same parse is repeated in getGroupView.
		if(Integer.parseInt(MConsCalculate.propertiesMap.get("pay_code")) == 46){
			// show clickable website links
			TextView txtWeb=(TextView) findViewById(R.id.web1);
			txtWeb.setVisibility(View.VISIBLE);
			String siteUrl= "http://www.game.example";
			SpannableString spannableString = new SpannableString(siteUrl);
			// The URLSpan makes the whole string a link, and the colour span over the same range
			// paints it white.
			spannableString.setSpan(new URLSpan(siteUrl), 0, siteUrl.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new ForegroundColorSpan(Color.WHITE),0,siteUrl.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			txtWeb.setText(spannableString);
			// LinkMovementMethod is what turns taps on the URLSpan into opening the link; without
			// it the text only looks like a link.
			txtWeb.setMovementMethod(LinkMovementMethod.getInstance());
			
			txtWeb=(TextView) findViewById(R.id.web2);
			txtWeb.setVisibility(View.VISIBLE);
			String pageUrl= "http://www.facebook.com/examplegame";
			SpannableString spannableString2 = new SpannableString(pageUrl);
			spannableString2.setSpan(new URLSpan(pageUrl), 0, pageUrl.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString2.setSpan(new ForegroundColorSpan(Color.WHITE),0,pageUrl.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			txtWeb.setText(spannableString2);
			txtWeb.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
	
	
	// checks whether the game center service is among the running services
	private boolean isRun() {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningServiceInfo> services = activityManager.getRunningServices(30);

		for (int i = 0; i < services.size(); i++){
			if ("com.idreamsky.gamecenter.service.DGCService".equals(services.get(i).service.getClassName())){
				isRunning = true;
			}
		}
		return isRunning;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Looks up the cached object and calls its public no-argument onResume by reflection; any
		// failure, including a missing method, is swallowed without a log.
		Object objectLoDou = CacheMgr.getCache("_sdk_objct", false);
		if(objectLoDou != null){
			Method method;
			try {
				method = objectLoDou.getClass().getMethod("onResume");
				method.invoke(objectLoDou);
				Utils.debug(TAG, "onResume objectLoDou");
			} catch (Exception e) {
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Same reflective forwarding as onResume, but here a failure is printed as a stack trace.
		Object objectLoDou = CacheMgr.getCache("_sdk_objct", false);
		if(objectLoDou != null){
			Method method;
			try {
				method = objectLoDou.getClass().getMethod("onDestroy");
				method.invoke(objectLoDou);
				Utils.debug(TAG, "onDestroy objectLoDou");
			} catch (Exception e) {
				e.printStackTrace(); 
			}
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{
		// The adapter's getChild returns the ServerInfo for this group and child position.
		ServerInfo serverInfo = (ServerInfo) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
		Utils.debug(TAG, "Server: " + serverInfo.getName());
		// The server is stored as selected before its status is checked, so it stays selected even
		// when a toast blocks login.
		MGameApplication.Instance().getServer().setSelectedServer(serverInfo);
			if (getPayCode() == 27) {
			}
			// Status 2 shows msg_46 and status 4 shows msg_40, both leaving the user on this
			// screen; any other status opens the login screen.
			if (serverInfo.getStatus() == 2)
			{
				Utils.getToastLong(this, R.string.msg_46).show();
			}
			else if (serverInfo.getStatus() == 4){
				Utils.getToastLong(this, R.string.msg_40).show();
			}
			else
			{
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				Utils.debug(TAG, "Start: LoginActivity");
				startActivity(intent);
				// Finishing here means Back from the login screen does not return to this list.
				finish();
			}			
		
		// Returning true marks the click as handled.
		return true;
	}

	@Override
	public void onBackPressed()
	{
			finish();
			// Finishes this activity and then exits the app through Utils with code 18.
			Utils.exitApp(18);
		
	}
	
	/**
	 * Serves the nested server list to the ExpandableListView: outer index is the group, inner
	 * index is the server within it.
	 */
	class ServerGroupAdpater extends BaseExpandableListAdapter
	{
		private LayoutInflater mChildInflater;
		private LayoutInflater mGroupInflater;
		private ArrayList<ArrayList<ServerInfo>> serverList;
		public ServerGroupAdpater(ArrayList<ArrayList<ServerInfo>> serverList)
		{
			this.serverList = serverList; 
			mChildInflater = (LayoutInflater) ServerActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mGroupInflater = (LayoutInflater) ServerActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getGroupCount()
		{
			return serverList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			return serverList.get(groupPosition).size();
		}

		@Override
		public ArrayList<ServerInfo> getGroup(int groupPosition)
		{
			return serverList.get(groupPosition);
		}

		@Override
		public ServerInfo getChild(int groupPosition, int childPosition)
		{
			return serverList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			// All child ids are 0; hasStableIds returns false, so the list does not rely on ids to
			// track rows.
			return 0;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			// A new row keeps its name TextView as the view tag so recycled rows skip
			// findViewById.
			if(convertView == null)
			{
				convertView = mGroupInflater.inflate(R.layout.server_item, null);
				TextView txtZone = (TextView) convertView.findViewById(R.id.server_item);
				convertView.setTag(txtZone);
			}
			TextView txtZone = (TextView) convertView.getTag();
			
			// get(0) requires every group to hold at least one server. Codes "1", "2", "3" and "5"
			// pick t_2, t_3, t_4 and t_0; any other code leaves whatever text the row already had.
			String lang = serverList.get(groupPosition).get(0).getLanguage();
			if(lang.equals("1"))
			{
				txtZone.setText(getString(R.string.t_2));
			}
			else if(lang.equals("2"))
			{
				txtZone.setText(getString(R.string.t_3));
			}
			else if(lang.equals("3"))
			{
				txtZone.setText(getString(R.string.t_4));
			}
			else if(lang.equals("5"))
			{
				txtZone.setText(getString(R.string.t_0));
			}
			
			
			// pay_code 20 overrides the label with t_0 whatever the language code.
			if(Integer.parseInt(MConsCalculate.propertiesMap.get("pay_code")) == 20)
			{
				txtZone.setText(getString(R.string.t_0));
			}
			
			TextView txtStatus = (TextView) convertView.findViewById(R.id.server_des);
			// Group rows hide the status line and draw the label green; child rows reset the
			// colour to white because rows may be recycled.
			txtStatus.setVisibility(View.GONE);
			txtZone.setTextColor(Color.GREEN);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			TextView txtZone;

			if(convertView == null)
			{
				convertView = mChildInflater.inflate(R.layout.server_item, null);
				txtZone = (TextView) convertView.findViewById(R.id.server_item);
				convertView.setTag(txtZone);
			}
			else {
				txtZone = (TextView) convertView.getTag();
			}

			txtZone.setTextColor(Color.WHITE);
			
			// Child text is the server name, and the status line below it comes from
			// getDescription.
			ServerInfo server = getChild(groupPosition, childPosition);
			txtZone.setText(server.getName());

			TextView txtStatus = (TextView) convertView.findViewById(R.id.server_des);
			txtStatus.setText(getDescription(server));
			
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}
		
		private CharSequence getDescription(ServerInfo server)
		{
			String msg = "";
			
			//server null
			if(server == null)
			{
				msg = ServerActivity.this.getResources().getString(R.string.msg_40);
			}
			else if(server.getStatus() == 3)
			{
				msg = ServerActivity.this.getResources().getString(R.string.txt_316);
			}
			else if(server.getStatus() == 2)
			{
				msg = ServerActivity.this.getResources().getString(R.string.msg_42);
			}
			else
			{
				// Capacity 100 gives msg_43, any other value above 90 gives msg_44, 1 to 90 gives
				// msg_45, and 0 or below leaves the empty string.
				if(server.getCapacity() == 100)
				{
					msg = ServerActivity.this.getResources().getString(R.string.msg_43);
				}
				else if(server.getCapacity() > 90)
				{
					msg = ServerActivity.this.getResources().getString(R.string.msg_44);
				}
				else if(server.getCapacity() > 0)
				{
					msg = ServerActivity.this.getResources().getString(R.string.msg_45);
				}
				
				Utils.debug("getIP:"+server.getIp());
				if(server.getIp() != null)
				{
					// Prefixes are matched on the IP string, and a non-matching prefix keeps the
					// capacity message.
					if(server.getIp().startsWith("208") || server.getIp().startsWith("69"))
					{
						msg = ServerActivity.this.getResources().getString(R.string.server_type1);
					}
					else if(server.getIp().startsWith("211"))
					{
						msg = ServerActivity.this.getResources().getString(R.string.server_type2);
					}
					else if(server.getIp().startsWith("218"))
					{
						msg = ServerActivity.this.getResources().getString(R.string.server_type3);
					}
				}
			}
			
			return msg ;
		}
		
		

	}
	/**
	 * Returns a bitmap of the source's width and the requested height, filled by stacking copies
	 * of the source downward. nCount is a ceiling division: source height 40 and target 100 give
	 * (40 + 99) / 40 = 3 copies at y 0, 40 and 80, the last clipped at 100. A source height of 0
	 * throws ArithmeticException.
	 */
	public static Bitmap createRepeater(int targetHeight, Bitmap target)
	{
		int nCount = (target.getHeight() + targetHeight - 1) / target.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(target.getWidth(), targetHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for(int i = 0; i < nCount; i++)
			canvas.drawBitmap(target, 0, target.getHeight() * i, null);

		return bitmap;
	}
}
