/*
 * Lists the player's message threads and keeps that list current. The list arrives as JSON in
 * reply to the "msgthreads" command sent through Orderbroadcast, and dispactch handles it under
 * UPDATEUI; incoming messages (code 7257) then bump an existing thread or add a new one at the
 * top. A long press confirms and sends "delmsgbox", and its DELSUCCESS reply removes the
 * remembered thread. A tap opens MsgViewActivity, and a successful return marks that thread read.
 * The field list and the adapter's threads are the same ArrayList, so changes made through either
 * one show in the other.
 */
package com.renlalia.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlalia.activity.CustomizeListActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.MsgInfo;
import com.renlalia.client.MsgThread;
import com.renlalia.uc.R;
import com.renlalia.utils.CacheMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * 信鴿系統總攬
 */
public class MailSystemViewActivity extends CustomizeListActivity implements
		AdapterView.OnItemLongClickListener {
	/**
	 * Rebuilt on each UPDATEUI reply and null before the first one, which is why DELSUCCESS checks
	 * it.
	 */
	private UserRankAdapter adapter;
	
	/**
	 * Reply code passed with the "msgthreads" command.
	 */
	private final int UPDATEUI =10;
	/**
	 * Reply code passed with the "delmsgbox" command; the reply carries no thread id.
	 */
	private final  int DELSUCCESS =12;
	
	/**
	 * Posted from onCreate so that dispactch sends the list request.
	 */
	private final int GETMSGTHREAD = 15;
	
	private ProgressBar bar;
	
	/**
	 * Shows str_79 while the list is empty and str_80 otherwise.
	 */
	private TextView tv;
	//时间格式
	private String dateFormat = "yy/MM/dd HH:mm";
	
	//第一次收到更新
	private boolean isOpen = false;
	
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
		
		setContentView(R.layout.messaging_box_list);
		bar= (ProgressBar) findViewById(R.id.progress_bar);
		 
		getListView().setOnItemLongClickListener(this);
		tv = (TextView) findViewById(R.id.textView1);
		
		// The list request goes out from dispactch; the progress bar stays visible until UPDATEUI
		// hides it.
		handler.sendEmptyMessage(GETMSGTHREAD);
	}
	
	
	
	/**
	 * Set only when OK is pressed and kept after the deletion, so a later DELSUCCESS acts on the
	 * last confirmed thread.
	 */
	MsgThread deletingThread = null;
	
	

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, View view,
			int position, long id) {
		// The thread confirmed for deletion is kept in deletingThread because the DELSUCCESS reply
		// carries no id; a tap opens its thread without touching it.
		final MsgThread thread = (MsgThread) parent.getItemAtPosition(position);

		String msg = getString(R.string.msg_167);
		AlertDialog.Builder b = new AlertDialog.Builder(view.getContext()).setTitle(
				getResources().getString(R.string.loading_71)).setMessage(msg);
		b.setPositiveButton(
				getResources().getString(R.string.server_btnOK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						deletingThread = thread;
						Orderbroadcast.sendCommand(MailSystemViewActivity.this,
								DELSUCCESS, "delmsgbox",new Object[] { deletingThread.getID()});
					}
				}).setNeutralButton(
				getResources().getString(R.string.server_btnCancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).create();
		b.show();

		// Returning true consumes the long press, so no tap is fired after it.
		return true;
	}

	/**
	 * Null until the first UPDATEUI reply; UpdateUI hands this same object to the adapter.
	 */
	ArrayList<MsgThread> list = null;
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		MsgThread clicked = adapter.getItem(position);
		// The whole thread object goes through CacheMgr; only ids, counts and the name travel as
		// extras.
		CacheMgr.addCache("_msg_thread", clicked);
		intent.setClass(MailSystemViewActivity.this, MsgViewActivity.class);
		intent.putExtra("box_id",clicked.getID());
		intent.putExtra("type",1);
		intent.putExtra("userId", clicked.getTargetUserID());
		intent.putExtra("total",clicked.getTotal());
		String targetName = clicked.getSendee();
		// A thread with no sendee yet (for example, one built from a live message) sends no "name"
		// extra.
		if(targetName != null)
		intent.putExtra("name",targetName);
		intent.putExtra("targetUserID", clicked.getTargetUserID());
		intent.putExtra("fromActivity", TAG);
		startActivityForResult(intent, 88);
		
	}
	  
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
    	// A return with no result intent, such as a plain back press with no result set, changes
    	// nothing.
    	if(data == null){
    		return;
    	}
    	int boxId = data.getIntExtra("box_id", -1);
        Utils.debug("resultCode: " +requestCode +" bid:" + boxId);
        //已讀取該封信，將Unread列消除
    	if (RESULT_OK == resultCode  && requestCode == 88 && boxId > 0) {
    		if(list != null){
    			for(MsgThread m : list){
    				if(m.getID() == 0){
    					continue;
    				}
    				if(m.getID() == boxId){
	    				m.setReaded(true);
	    				m.setUnread(0);
	    				break;
    				}
    			}
    			Utils.debug("noti");
    			//有增減資料，通知改變內容
    			adapter.notifyDataSetChanged();
    		}
    	}
    }

	@Override
	public void dispactch(Message msg, String[] strs) {
		switch(msg.what){
		
		case GETMSGTHREAD:
			Orderbroadcast.sendCommand(MailSystemViewActivity.this, UPDATEUI, "msgthreads",new Object[] {});
			break;
		case UPDATEUI:
			// strs[0] holds the JSON array of threads; the result replaces the previous list
			// wholesale.
			list = (ArrayList<MsgThread>) JsonParseUtil.parse(String.valueOf(strs[0]), MsgThread.class);
			if(list.size() == 0){
				tv.setText(R.string.str_79);
			}else{
				tv.setText(R.string.str_80);
			}
			UpdateUI();
			isOpen = true;
			break;
		case 7257:
			// Live messages are ignored until the first list has loaded, because list is null
			// before that.
			if(isOpen){
				MsgInfo msgInfo = (MsgInfo) JsonParseUtil.parse(strs[0]
						.toString(), MsgInfo.class);
				MsgThread msgRecord = null;
				int size = list.size();
				for (int i = 0; i < size; i++) {
					MsgThread candidate = list.get(i);
					// The first thread whose target user is the sender is used.
					if (msgInfo.getUserID() == candidate.getTargetUserID()) {
						msgRecord = candidate;
						break;
					}
				}
				if (msgRecord == null) {
					// A sender with no thread gets a new one with id 0 and one message, inserted
					// at the top through the adapter, which also holds list.
					msgRecord = new MsgThread();
					msgRecord.setID(0);
					msgRecord.setTargetUserID(msgInfo.getUserID());
					msgRecord.setTotal(1);
					msgRecord.setType(0);
					msgRecord.setUnread(1);
					msgRecord.setReaded(false);
					msgRecord.setReceived(msgInfo.getReceived());
					msgRecord.setTitle(msgInfo.getContent());
					adapter.insert(msgRecord, 0);
				} else {
					// An existing thread has both counts raised by one, e.g. total 3 and unread 1
					// become 4 and 2; it also becomes unread and its date and title change to this
					// message.
					msgRecord.setTotal(msgRecord.getTotal() + 1);
					msgRecord.setUnread(msgRecord.getUnread() + 1);
					msgRecord.setReaded(false);
					msgRecord.setReceived(msgInfo.getReceived());
					msgRecord.setTitle(msgInfo.getContent());
					adapter.notifyDataSetChanged();
				}
				// The message is added to the thread's own messages in both cases.
				msgRecord.getMessages().add(msgInfo);
				tv.setText(R.string.str_80);
			}
			break;
		case DELSUCCESS:
			// Removes the thread remembered when OK was pressed; the label goes back to "empty"
			// once nothing is left.
			if(adapter != null && deletingThread != null){
				adapter.remove(deletingThread);
				list.remove(deletingThread);
				if(list.size() == 0){
					tv.setText(R.string.str_79);
				}
			}

			break;
		case 8258:
			// strs[0] is the numeric id and strs[1] the sendee of the thread that a new message
			// started (id 0, at the top); a list loaded later holds both already.
			MsgThread started = isOpen && list.size() > 0 ? list.get(0) : null;
			if (started != null && started.getID() == 0) {
				// strs[0] must be numeric or parseInt throws; only a top thread still at id 0 is
				// updated.
				started.setID(Integer.parseInt(String.valueOf(strs[0])));
				started.setSendee(String.valueOf(strs[1]));
				adapter.notifyDataSetChanged();
			}
			break;
		}
		
	}
	
	/**
	 * Hides the spinner, builds a fresh adapter over list and scrolls back to the first row.
	 */
	void UpdateUI(){
		bar.setVisibility(View.GONE);
		adapter = new UserRankAdapter(this,list);
		  setListAdapter(adapter);
		  if(list.size()>0){
	    	  getListView().setSelection(0);
	      }
	}
	
	/**
	 * Row adapter for threads; getItem reads from threads, which is the list passed in, so rows
	 * match that list directly.
	 */
	class UserRankAdapter extends ArrayAdapter<MsgThread> {
		private static final int mResource = R.layout.messaging_box_row;
		protected LayoutInflater mInflater;
		List<MsgThread> threads = null;

		public UserRankAdapter(Context context, List<MsgThread> objects) {
			super(context, mResource, objects);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			threads=objects;
		}
		
		/**
		 * The first matching prefix wins. "#troops_hungry#" replaces the whole title with tex_50
		 * formatted with an empty argument; each gift token is replaced with its string while the
		 * rest of the title is kept, e.g. "#gift_14d1_t# x" becomes the str_30 text followed by "
		 * x". Other titles are returned unchanged.
		 */
		public String formatTitle(String title){
			if(title.startsWith("#troops_hungry#")){
				return String.format(getResources().getString(R.string.tex_50), "");
			}else if(title.startsWith("#gift_firstpay_t#")){
				return title.replace("#gift_firstpay_t#", getString(R.string.str_28));
			}else if(title.startsWith("#gift_14d1_t#")){
				return title.replace("#gift_14d1_t#", getString(R.string.str_30));
			}else if(title.startsWith("#gift_14d2_t#")){
				return title.replace("#gift_14d2_t#", getString(R.string.str_32));
			}else if(title.startsWith("#gift_weektop1_t#")){
				return title.replace("#gift_weektop1_t#", getString(R.string.str_34));
			}else if(title.startsWith("#gift_weektop2_t#")){
				return title.replace("#gift_weektop2_t#", getString(R.string.str_36));
			}else if(title.startsWith("#gift_weektop3_t#")){
				return title.replace("#gift_weektop3_t#", getString(R.string.str_38));
			}else if(title.startsWith("#gift_monthtop1_t#")){
				return title.replace("#gift_monthtop1_t#", getString(R.string.str_40));
			}else if(title.startsWith("#gift_monthtop2_t#")){
				return title.replace("#gift_monthtop2_t#", getString(R.string.str_42));
			}else if(title.startsWith("#gift_monthtop3_t#")){
				return title.replace("#gift_monthtop3_t#", getString(R.string.str_44));
			}
			return title;
		}

		class Holder {
			TextView title;
			// 名字
			TextView targetName;
			
			//日期
			TextView date;
			
			ImageView icon;
	
			
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// 初始化資料
			Holder holder = null;

			// A new row is inflated only when there is no recycled view; the Holder in its tag
			// saves repeating the findViewById lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(mResource, null);
				holder = new Holder();
				
				holder.title = (TextView) convertView.findViewById(R.id.msg_box_title);
				holder.targetName = (TextView) convertView.findViewById(R.id.msg_box_name);
				holder.date = (TextView) convertView.findViewById(R.id.mail_date);
				holder.icon = (ImageView) convertView.findViewById(R.id.mail_icon);
				// 設置 holder
				convertView.setTag(holder);
			} else {
				// 得到holder
				holder = (Holder) convertView.getTag();
			}
			
			MsgThread thread = getItem(position);
			if (thread != null) {
				holder.title.setText(formatTitle(thread.getTitle()));
				String name = thread.getSendee();
				if("systemvi".equals(name)){
					name = "H\u1ec7 th\u1ed1ng";// Hệ thống
				}
				// A null sendee shows "New Message"; the counts read unread/total, e.g. "(2/5)".
				holder.targetName.setText((name==null?"New Message":name) + " (" +thread.getUnread()+"/"+thread.getTotal()+")");
				// Bold and colour are set in both branches because a recycled row may still carry
				// the other state.
				if(thread.getReaded()){
					holder.targetName.getPaint().setFakeBoldText(false);
					holder.targetName.setTextColor(Color.WHITE);
				}else{
					holder.targetName.getPaint().setFakeBoldText(true);
					holder.targetName.setTextColor(Color.YELLOW);
				}
				// The received time is printed with the pattern "yy/MM/dd HH:mm".
				holder.date.setText(DateFormat.format(dateFormat, thread.getReceived()));
			}
 
			return convertView;
		}
		
		/**
		 * Reads from threads, the list given to the constructor.
		 */
		@Override
		public MsgThread getItem(int position) {
			return threads.get(position);
		}
	}

}
