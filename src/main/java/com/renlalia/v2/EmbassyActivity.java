/*
 * Shows the current user's alliance invitations and lets them accept or decline each one. onCreate
 * posts GETEMBASS through the inherited handler, and dispactch answers it by sending the
 * getinvites command tagged UPDATEUI. The UPDATEUI reply is parsed into allyInvite, bound to a new
 * AllyMemberAdapter, and updateUI reveals the ally header. The row buttons set isAccept and call
 * respondInvite, which removes the invite from the list before sending the command tagged
 * INVSUCCESS. dispactch then either records the new ally or puts the invite back. allyInvite,
 * removedInvite, isAccept, allyId and allyName are shared between these steps.
 */
package com.renlalia.v2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.AllyInviteUser;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.User;
import com.renlalia.uc.R;
import com.renlalia.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class EmbassyActivity extends CustomizeActivity {

	/**
	 * Message codes handled in dispactch: GETEMBASS starts the fetch, UPDATEUI tags the reply
	 * holding the invite list, and INVSUCCESS tags the reply to an accept or delete.
	 */
	private final int UPDATEUI = 10;
	private final int GETEMBASS=11;
	private final int INVSUCCESS=12;
	
	/**
	 * The adapter holds this same list object, so removing or adding here changes the rows once
	 * notifyDataSetChanged runs.
	 */
	ArrayList<AllyInviteUser> allyInvite;
	User user;
	private ListView listView;			
	
	/**
	 * Ally of the invite being accepted, stored by respondInvite and copied onto the user only
	 * when the server answers ok.
	 */
	private String allyName;
	private int allyId;
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.embassy_list_layout);
		
		user = getCurrentUser();
		listView = (ListView) findViewById(R.id.embassy_list);
		TextView txtView= (TextView)findViewById(R.id.embassy_my_ally);
		Button btn=(Button)findViewById(R.id.embassy_create_btn);
		// Header and button stay hidden until updateUI runs after the invite list has arrived.
		txtView.setVisibility(View.GONE);
		btn.setVisibility(View.GONE);
		
		ImageView info = (ImageView) findViewById(R.id.barracks_book);
		info.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				final View v = LayoutInflater.from(EmbassyActivity.this).inflate(R.layout.waijiao_des,
						null);
				CustomDialog.Builder b = new CustomDialog.Builder(
						EmbassyActivity.this).setTitle(
						getString(R.string.tt_98));
				b.setContentView(v);
				b.setPositiveButton(
						getResources().getString(R.string.server_btnCancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).create();
				b.show();
			}
		});
		
		handler.sendEmptyMessage(GETEMBASS);
	}

	@Override
	public void dispactch(Message msg, String[] response) {
		switch (msg.what) {
		case UPDATEUI:
			// response[0] is parsed as a list of AllyInviteUser, and each reply builds a fresh
			// adapter over it.
			allyInvite=(ArrayList) JsonParseUtil.parse(response[0], AllyInviteUser.class);
			adapter=new AllyMemberAdapter(this,allyInvite);
			listView.setAdapter(adapter);
			updateUI();
			break;
		case GETEMBASS:
			// Arguments are the user id and 1, and UPDATEUI is the case that parses this command's
			// reply.
			Orderbroadcast.sendCommand(this, UPDATEUI, "getinvites",new Object[]{user.getUserID(),1});
			break;
		case INVSUCCESS:
		// Only the exact string "ok" counts as success, and every other reply undoes the removal
		// done in respondInvite.
		if (response[0].equals("ok")) {
			// A successful decline needs no dialog, because the invite was already removed from
			// the list.
			if(isAccept){
				user.setAllyID(allyId);
				user.setAllyName(allyName);
				updateUI();
				CustomDialog.Builder b = new CustomDialog.Builder(this)
				.setTitle(getString(R.string.msg_184))
				.setMessage(
						getString(R.string.tt_73,allyName));															
				b.setPositiveButton(getResources().getString(R.string.server_btnOK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {							   
								dialog.dismiss();
							}
						});
				b.setNegativeButton(getResources().getString(R.string.tt_74),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {							   
								Intent intent=new Intent();
								intent.putExtra("allyId", user.getAllyID());
								intent.setClass(EmbassyActivity.this, AllyActivity.class);
								startActivity(intent);
								dialog.dismiss();
							}
						}).create();						
				b.show();
			}
			progress.dismiss();
			adapter.notifyDataSetChanged();
		} else {
			// The invite removed before the request is appended again, so after a refusal it
			// reappears at the end of the list, not at its old position.
			allyInvite.add(removedInvite);
			progress.dismiss();
			adapter.notifyDataSetChanged();
		}
	}
	}
	AllyMemberAdapter  adapter = null;
	
	
	/**
	 * Set by the row button just before respondInvite and read later by dispactch, so it describes
	 * the most recent request.
	 */
	boolean isAccept;
	AllyInviteUser removedInvite;
	// Accepts or deletes an invitation; the invite is removed from the list before the server
	// answers, and put back when the server refuses.
	void respondInvite(int id,String allyName,boolean accept,int allyId) {
		String cmd;
		if (accept) {
			// Accepting is allowed only while the user has no ally name; otherwise a toast is
			// shown and nothing is removed or sent.
			if (user.getAllyName()==null||user.getAllyName().equals("")) {
				cmd = "acceptinvitation";
				this.allyId=allyId;
				this.allyName=allyName;
			} else{
				Utils.getToastShort(this, R.string.loading_33).show();
				return;
			}
		} else {
			cmd = "deleteinvitation";
		}
	
		progress.setMessage(getResources().getString(R.string.loading_12));
		progress.show();

		removedInvite = null;
		
		// A linear scan keeps the last invite whose id matches; if none matches, removedInvite
		// stays null and remove leaves the list unchanged.
		for (AllyInviteUser invite : allyInvite) {
			if (invite.getID() == id)
				removedInvite = invite;
		}
		
		allyInvite.remove(removedInvite);
		Orderbroadcast.sendCommand(EmbassyActivity.this,
				INVSUCCESS, cmd, new Object[] { id });
	}
	
	void updateUI(){
		
		TextView txtView= (TextView)findViewById(R.id.embassy_my_ally);
		Button btn=(Button)findViewById(R.id.embassy_create_btn);
		txtView.setVisibility(View.VISIBLE);
		btn.setVisibility(View.VISIBLE);
		// Membership means a non-null, non-empty ally name; the click listener repeats the test
		// when clicked, so it follows later changes to the user.
		if(user.getAllyName()!=null&&!user.getAllyName().equals("")){
			txtView.setText(getResources().getString(R.string.loading_35)+user.getAllyName());
			btn.setText(getResources().getString(R.string.loading_36));
		}else{
			// With no ally, the button keeps the text from the layout.
			txtView.setText(getResources().getString(R.string.loading_34));		}
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View
					v) {
				
				Intent intent=new Intent();
				if(user.getAllyName()!=null&&!user.getAllyName().equals("")){
					intent.putExtra("allyId", user.getAllyID());
					intent.setClass(EmbassyActivity.this, AllyActivity.class);
				}else{
					intent.setClass(EmbassyActivity.this, AllyCreateActivity.class);
				}
				
				startActivity(intent);
				
				// This activity closes after starting the next one, so Back does not return to the
				// invite list.
				EmbassyActivity.this.finish();
			}
		});
	}
	
	class AllyMemberAdapter extends ArrayAdapter<AllyInviteUser> {
		private final static int mResource = R.layout.embassy_row;
		protected LayoutInflater mInflater;

		public AllyMemberAdapter(Context context, List<AllyInviteUser> objects) {
			super(context, mResource, objects);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// getItem reads rows from this reference, which is the list passed to the superclass.
			invites=objects;
		}
		
		List<AllyInviteUser> invites=null;
		
		@Override
		public View getView(int pos, View v, ViewGroup p) {
			Holder holder;
			final AllyInviteUser invite;
			
			// A new row's child views are looked up once and cached in a Holder tag; recycled rows
			// reuse that Holder.
			if (v == null) {
				v = mInflater.inflate(mResource, null);
				holder = new Holder();
				holder.invite_content = (TextView) v.findViewById(R.id.invite_inviter);
				holder.invite_user = (TextView) v.findViewById(R.id.invite_user);
				holder.invite_accept = (Button) v.findViewById(R.id.invite_accept);
				holder.invite_ignore = (Button) v.findViewById(R.id.invite_ignore);
				v.setTag(holder);
			} 
			else {
				
				holder = (Holder) v.getTag();
			}
			invite = getItem(pos);
			
			// Listeners are rebound on every call because a recycled row may now show a different
			// invite, and each closure captures its own final invite.
			if(invite!=null){
				holder.invite_content.setText(invite.getAllyName());
				holder.invite_content.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent();
						intent.putExtra("allyId", invite.getAllyID());
						intent.setClass(EmbassyActivity.this, AllyActivity.class);
						startActivity(intent);
					}
				});
				holder.invite_user.setText(invite.getInviteUsername());
				holder.invite_user.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent();
						intent.putExtra("username", invite.getInviteUsername());
						intent.setClass(EmbassyActivity.this, HeroActivity.class);
						startActivity(intent);
					}
				});
				holder.invite_accept.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						isAccept=true;
						
						respondInvite(invite.getID(),invite.getAllyName(),true,invite.getAllyID());
					}
				});
				holder.invite_ignore.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						isAccept=false;
						respondInvite(invite.getID(),invite.getAllyName(),false,invite.getAllyID());
					}
				});
			}
			
			
			return v;
		}
		
		@Override
		public AllyInviteUser getItem(int position) {
			return invites.get(position);
		}
		class Holder {
			TextView invite_content;
			TextView invite_user;
			Button invite_accept;
			Button invite_ignore;
			
		}

	}

	
}
