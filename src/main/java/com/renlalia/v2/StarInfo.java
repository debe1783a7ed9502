/*
 * Shows details for one server, named by the "star" intent extra, and reports the user's choice
 * back to the caller. bindUI resolves the name to a server by list position through getServer,
 * then sets a status icon and text, an IP-based description and the go button. Back returns
 * RESULT_CANCELED; go returns RESULT_OK with the server name in the "server" extra. Without the
 * extra nothing is bound.
 */
package com.renlalia.v2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalia.client.ServerInfo;
import com.renlalia.uc.R;
import com.renlalia.v2.application.MGameApplication;

import java.util.ArrayList;

public class StarInfo extends Activity {
	   String starName ;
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
		   // requestWindowFeature must come before setContentView or the window rejects it.
		   requestWindowFeature(Window.FEATURE_NO_TITLE);
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.star_info_layout);
	        bindUI();
	   }
	   
	   void bindUI(){
		   Utils.debug("star_start", "start");
		   ArrayList<ServerInfo> serverList=MGameApplication.Instance().getServer().getServerList();
		   starName= getIntent().getStringExtra("star");
		   if(starName!=null){
			 
			 ServerInfo itemChoose = getServer(serverList,starName);
			 TextView title = (TextView)findViewById(R.id.star_info_title);
			 TextView status = (TextView)findViewById(R.id.star_info_status);
			 LinearLayout layout = (LinearLayout)findViewById(R.id.server_list_line);
			 // The row background comes from the game's resource store by key; dithering smooths
			 // its colours.
			 Drawable background = MGameApplication.Instance().getGameResource().getBitmap("server_list_item");
		     background.setDither(true);
			 layout.setBackgroundDrawable(background);
			 ImageView status_icon = (ImageView)findViewById(R.id.star_info_status_img);
			 Button btn_back = (Button)findViewById(R.id.star_info_btn_back);
			 btn_back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					   StarInfo.this.setResult(RESULT_CANCELED);
					   StarInfo.this.finish();
				}
			  });
			 
			 Button btn_go = (Button)findViewById(R.id.star_info_go);
			 // An unmatched name shows msg_40 and msg_41 and hides the go button, so no result but
			 // cancel can be sent.
			 if(itemChoose==null){
				 title.setText(getResources().getString(R.string.msg_40));
				 status.setText(getResources().getString(R.string.msg_41));
				 btn_go.setVisibility(View.GONE);
				 status_icon.setImageResource(R.drawable.server_status_2);
			 }else if(itemChoose.getStatus()==3){
				 status.setText(getResources().getString(R.string.txt_316));
				 status_icon.setImageResource(R.drawable.server_status_2);
				 btn_go.setVisibility(View.GONE);
			 }else if(itemChoose.getStatus()==2){
				 status_icon.setImageResource(R.drawable.server_status_2);
				 status.setText(getResources().getString(R.string.msg_42));
				 btn_go.setVisibility(View.GONE);
			 }else{
					// Capacity 100 and 91 or more use server_status_3, 1 to 90 uses
					// server_status_1; 0 or below leaves the layout's icon and status text.
					if (itemChoose.getCapacity() == 100) {
						status_icon
								.setImageResource(R.drawable.server_status_3);
						status.setText(getResources().getString(R.string.msg_43));
					} else if (itemChoose.getCapacity() > 90) {
						status_icon
								.setImageResource(R.drawable.server_status_3);
						status.setText(getResources().getString(R.string.msg_44));
					} else if (itemChoose.getCapacity() > 0) {
						status_icon 
								.setImageResource(R.drawable.server_status_1);
						status.setText(getResources().getString(R.string.msg_45));
					}
					String desc = "";
					// getIp must be non-null here; other prefixes leave the description empty.
					if (itemChoose.getIp().startsWith("208")
							|| itemChoose.getIp().startsWith("69")) {
						desc = getResources()
								.getString(R.string.server_type1);
					} else if (itemChoose.getIp().startsWith("211")) {
						desc = getResources()
								.getString(R.string.server_type2);
					} else if (itemChoose.getIp().startsWith("218")) {
						desc = getResources()
								.getString(R.string.server_type3);
					}
					TextView tdesc = (TextView) findViewById(R.id.star_info_desc);
					tdesc.setText(desc);
					btn_go.setVisibility(View.VISIBLE);

				 title.setText(itemChoose.getName());
				 // A final copy lets the click listener capture the chosen server.
				 final ServerInfo info = itemChoose;
				 btn_go.setOnClickListener(new OnClickListener() {
		    			@Override
		    			public void onClick(View arg0) {

		    				
		    				// Capacity -1 shows msg_46 and stays open; any other value returns the
		    				// server name as "server" with RESULT_OK and closes.
		    				if(info.getCapacity()==-1){
			    				Utils.getToastShort(StarInfo.this, R.string.msg_46).show();
			    			}else if(info.getCapacity()==-1){
			    				Utils.getToastShort(StarInfo.this, R.string.msg_47).show();
			    			}else{
			    				   Intent i = new Intent();
								   i.putExtra("server",info.getName());
								   StarInfo.this.setResult(RESULT_OK,i);
								   StarInfo.this.finish();
			    			} 
		    			}
		    	 });
			 }
		 }
	   }
	   /**
	    * Matches by position, not by server data: the i-th server, counting from 1, matches
	    * "Sphere0" + i. "Sphere03" returns the third server, and "Sphere010" the tenth. Returns
	    * null when no position matches.
	    */
	   private ServerInfo getServer(ArrayList<ServerInfo> serverlist,String name){
		   int i=1;
		   for(ServerInfo info : serverlist){
			   if(name.equals("Sphere0"+i)){
				   return info;
			   }
			   i++;
		   }
		   return null;
	   }
}
