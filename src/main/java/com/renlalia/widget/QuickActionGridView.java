/*
 * Shows a full-width popup, centred on the anchor's window, that lists ActionItem entries in a
 * ListView found inside an inflated layout. The constructor prepares the PopupWindow with
 * dismissal on outside touch, inflates the default content, reads the screen width and loads an
 * animation. addActionItem supplies the list. show() or getContent() attach a fresh
 * TroopGridAdapter, and show() also configures and opens the popup and wires its close image. The
 * adapter binds each item's name, icon, click listener and an HTML description built from the
 * item's object array. dismissQuickActionBar dismisses the popup 3 seconds later through a Handler
 * message.
 */
package com.renlalia.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlalia.client.Goods;
import com.renlalia.client.UserGoods;
import com.renlalia.uc.R;

import java.util.List;
import java.util.Vector;

public class QuickActionGridView {

	/**
	 * The view the popup is shown against; its context is used for inflation and system services.
	 */
	private View anchor;
	private View qaBarRoot;
	private PopupWindow popupWindow;
	private LayoutInflater inflater;
	/**
	 * Replaced as a whole by addActionItem; when it is null or empty, no adapter is attached and
	 * the list shows no rows.
	 */
	private List<ActionItem> vecActions;
	private Drawable popupWindowBackground;

	public static final int ANIM_AUTO = 4;
	public static final int ANIM_GROW_FROM_CENTER = 3;
	public static final int ANIM_GROW_FROM_LEFT = 1;
	public static final int ANIM_GROW_FROM_RIGHT = 2;
	private Animation actionsLayoutAnim;
	/**
	 * One interpolator instance shared by all popups and applied to the loaded animation.
	 */
	public static final Interpolator interpolator = new CustomInterpolator();

	private int phoneScreenWidth;
	private int h;
	private boolean enableActionsLayout = false;
	/**
	 * Index passed in by the caller and returned unchanged by getListItemIndex, so a click handler
	 * can tell which row opened the popup.
	 */
	private int listItemIndex;

	public QuickActionGridView(View anchor, int idx) {
		// The field has no initializer, so this always starts with an empty Vector.
		if (vecActions == null)
			vecActions = new Vector<ActionItem>();
		this.anchor = anchor;

		listItemIndex = idx;

		Context context = this.anchor.getContext();
		popupWindow = new PopupWindow(context);
		// ACTION_OUTSIDE reaches this listener only because show makes the popup
		// outside-touchable; such touches dismiss the popup and are consumed, while all other
		// events pass through.
		popupWindow.setTouchInterceptor(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				boolean didAction = false;

				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					didAction = true;
				}

				return didAction;
			}
		});
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Default content; show and getContent look up R.id.qb_gv, and show also looks up
		// R.id.close, in whatever layout qaBarRoot holds.
		qaBarRoot = (ViewGroup) inflater.inflate(R.layout.qa_gridview2, null);

		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		phoneScreenWidth = windowManager.getDefaultDisplay().getWidth();

		actionsLayoutAnim = AnimationUtils.loadAnimation(anchor.getContext(),
				R.anim.anim_actionslayout);
		actionsLayoutAnim.setInterpolator(QuickActionGridView.interpolator);
	}

	/**
	 * Replaces the content layout; this must happen before show or getContent, and the new layout
	 * needs the same ids.
	 */
	public void setContentView(int id) {
		qaBarRoot = (ViewGroup) inflater.inflate(id, null);
	}

	public void setEnableActionsLayoutAnim(boolean bool) {
		enableActionsLayout = bool;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later changes to it reach the next adapter
	 * built.
	 */
	public void addActionItem(List<ActionItem> actionWeb) {
		vecActions = actionWeb;
	}

	private final int REFRESH = 1;

	/**
	 * On REFRESH the popup is dismissed and any other pending REFRESH is removed, so several
	 * dismissQuickActionBar calls lead to a single dismissal.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == REFRESH) {
				popupWindow.dismiss();
				handler.removeMessages(REFRESH);
			}
			return true;
		}
	});

	public void show() {
		qaBarRoot.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		qaBarRoot.measure(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		qaBarRoot.getMeasuredWidth();
		qaBarRoot.getMeasuredHeight();

		ListView actionsLayout = (ListView) qaBarRoot
				.findViewById(R.id.qb_gv);
		// Removes the row dividers so the items sit directly against each other.
		actionsLayout.setDivider(null);

		appendActionsItemUI(actionsLayout);

		if (popupWindowBackground != null)
			popupWindow.setBackgroundDrawable(popupWindowBackground);
		
		// Full screen width with content height; showAtLocation below centres the popup with no
		// offset.
		popupWindow.setWidth(LayoutParams.FILL_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);

		popupWindow.setTouchable(true);
		// Focusable lets the popup take key events, and outside-touchable makes ACTION_OUTSIDE
		// reach the interceptor set in the constructor.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(qaBarRoot);
		
		popupWindow.setAnimationStyle(R.style.PopupAnimation);			
		popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
		// The close listener is attached after showing and is set again, along with a new adapter,
		// on each call to show.
		ImageView iv=(ImageView)qaBarRoot.findViewById(R.id.close);
		iv.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(popupWindow.isShowing())
					popupWindow.dismiss();
			}
		});		
	}

	public void setClose(){
		popupWindow.setOutsideTouchable(true);
	}
	
	/**
	 * Binds the rows without opening the popup, so a caller can place the content view elsewhere.
	 */
	public View getContent() {
		ListView actionsLayout = (ListView) qaBarRoot
				.findViewById(R.id.qb_gv);
		appendActionsItemUI(actionsLayout);
		return qaBarRoot;
	}

	private void appendActionsItemUI(ListView actionsLayout) {

		if (vecActions == null || vecActions.size() == 0)
			return;
		// A new adapter is built on each call, taking the current vecActions reference.
		TroopGridAdapter myTroopAdapter = new TroopGridAdapter(
				qaBarRoot.getContext());
		myTroopAdapter.setList(vecActions);
		actionsLayout.setAdapter(myTroopAdapter);

	}

	public void dismissQuickActionBar() {
		Message msg = handler.obtainMessage(REFRESH);
		// Delay in milliseconds before the REFRESH message dismisses the popup.
		handler.sendMessageDelayed(msg, 3000);
	}

	public void dismissActionBar() {
		popupWindow.dismiss();
	}

	public int getListItemIndex() {
		return listItemIndex;
	}

	class TroopGridAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater mInflater;
		private List<ActionItem> list;

		public TroopGridAdapter(Context c) {
			this.context = c;
		}

		/**
		 * Must be called before getView, because the inflater is obtained here and not in the
		 * constructor.
		 */
		public void setList(List<ActionItem> list) {
			this.list = list;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int index) {

			return list.get(index);
		}

		@Override
		public long getItemId(int location) {
			// The row id is simply the position.
			return location;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			GridHolder holder;

			// Inflates and caches the child views in a holder only for new rows; recycled rows
			// reuse the holder from their tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.action_item2, null);

				// Sets the row background to full opacity (alpha 255) when the layout has one.
				if (convertView.getBackground() != null)
					convertView.getBackground().setAlpha(255);

				holder = new GridHolder();
				holder.appImage = (ImageView) convertView
						.findViewById(R.id.qa_actionItem_icon);
				holder.appName = (TextView) convertView
						.findViewById(R.id.qa_actionItem_name);
				holder.des = (TextView) convertView.findViewById(R.id.des);
				holder.layout = (LinearLayout) convertView
						.findViewById(R.id.lay_out);
				holder.layout.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.tools_bg));

				convertView.setTag(holder);
			} else {
				holder = (GridHolder) convertView.getTag();
			}

			ActionItem info = list.get(position);

			// Null entries skip binding entirely.
			if (info != null) {

				holder.appName.setText(info.getActionName());
				holder.appImage.setImageDrawable(info.getIcon());

				// The item's object is put on the clickable layout's tag, so its click listener
				// can read that object back from the clicked view.
				holder.layout.setTag(info.getObject());
				holder.layout.setOnClickListener(info.getOnClickListener());

				// The object must be an Object[] with a UserGoods at index 0 and a Goods at index
				// 3, or the casts or the index lookup throw; the resulting description is rendered
				// as HTML.
				Object objs[] = (Object[]) info.getObject();
				holder.des.setText(Html.fromHtml(UserGoods.getGoodDes(context,
						(UserGoods) objs[0], (Goods) objs[3])));
			}

			return convertView;
		}

		private class GridHolder {
			ImageView appImage;
			TextView appName, des;
			LinearLayout layout;
		}

	}
	
	
}
