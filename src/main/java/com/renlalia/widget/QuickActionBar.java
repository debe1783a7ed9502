package com.renlalia.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlalia.uc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A small popup by the anchor view with a row of ActionItems. A tap on an item calls the item's
 * listener with a view whose tag is the item's object.
 */
public class QuickActionBar {

	private View anchor;
	private PopupWindow popupWindow;
	private LayoutInflater inflater;
	private LinearLayout actionsLayout;
	private List<ActionItem> actions = new ArrayList<ActionItem>();
	private boolean enableActionsLayoutAnim = false;

	/**
	 * idx, the caller's index of the list item, is not used by the bar.
	 */
	public QuickActionBar(View anchor, int idx) {
		this.anchor = anchor;
		Context context = anchor.getContext();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		actionsLayout = new LinearLayout(context);
		actionsLayout.setOrientation(LinearLayout.HORIZONTAL);
		actionsLayout.setBackgroundResource(R.drawable.tools_bg);
		popupWindow = new PopupWindow(context);
	}

	/**
	 * With the animation on, the row pops open when shown.
	 */
	public void setEnableActionsLayoutAnim(boolean bool) {
		enableActionsLayoutAnim = bool;
	}

	public void addActionItem(ActionItem action) {
		actions.add(action);
	}

	/**
	 * Shows the row under the anchor (above it when there is no room below).
	 */
	public void show() {
		actionsLayout.removeAllViews();
		for (ActionItem item : actions) {
			View v = inflater.inflate(R.layout.action_item, null);
			ImageView icon = (ImageView) v.findViewById(R.id.qa_actionItem_icon);
			TextView name = (TextView) v.findViewById(R.id.qa_actionItem_name);
			View clickable = v.findViewById(R.id.lay_out);
			icon.setImageDrawable(item.getIcon());
			name.setText(item.getActionName());
			clickable.setTag(item.getObject());
			clickable.setOnClickListener(item.getOnClickListener());
			actionsLayout.addView(v);
		}

		popupWindow.setContentView(actionsLayout);
		popupWindow.setWidth(LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		if (enableActionsLayoutAnim) {
			Animation anim = AnimationUtils.loadAnimation(anchor.getContext(),
					R.anim.anim_actionslayout);
			anim.setInterpolator(QuickActionGridView.interpolator);
			actionsLayout.startAnimation(anim);
		}
		popupWindow.showAsDropDown(anchor);
	}

	public void dismissQuickActionBar() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
