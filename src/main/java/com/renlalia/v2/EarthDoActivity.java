/*
 * Shows a nine-card flip grid inside a fling gallery and turns card taps into reward commands. A
 * cached array, when present, gives a flip count and a reward type per card, and a shared
 * UserGoodsOnClick reveals cards until the count runs out, then sends the flipped card indices
 * with SENTREWORD. Without that cache, or once the spent daily grid is tapped again, the grid is
 * rebuilt in gold mode: each tap sends GOLDGIFT, and the GETGIFT case of dispactch flips the card
 * through UpDataUI and startAnimation. The isTouch and isOpen fields are shared by the listener,
 * dispactch and the animation end, so taps are blocked mid-flip and gold taps alternate between
 * revealing and hiding a card.
 */
package com.renlalia.v2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalia.activity.CustomizeActivity;
import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.uc.R;
import com.renlalia.utils.CacheMgr;
import com.renlalia.widget.ActionItem;
import com.renlalia.widget.CustomDialog;
import com.renlalia.widget.FlingGallery;
import com.renlalia.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class EarthDoActivity extends CustomizeActivity {

	/**
	 * Grid of nine cards, set in galleryViewItem and given a new adapter by goldBarod.
	 */
	MyGridView actionsLayout;

	private FlingGallery mGallery;

	/**
	 * One label, so the gallery's adapter has a count of 1.
	 */
	private final String[] mLabelArray = { "View1" };

	/**
	 * Message codes. SENTREWORD and GOLDGIFT are sent to handler, GETGIFT is passed along with the
	 * gold command, and dispactch has a case for each.
	 */
	private final int SENTREWORD = 1;
	private final int GOLDGIFT = 2;
	private final int GETGIFT = 3;
	/**
	 * Element 0 is the flip count and element 1 a comma-separated list of reward types. Null
	 * selects gold mode in galleryViewItem.
	 */
	private Object[] dailyReward;
	/**
	 * Title above the grid, showing either the remaining flips or the gold prompt.
	 */
	TextView tv;

	/**
	 * True while a gold card shows its reward, so the next gold tap hides it instead of sending
	 * GOLDGIFT.
	 */
	private boolean isOpen = false;

	/**
	 * Set by a gold tap and cleared when a flip animation ends or a GETGIFT reply is not "ok".
	 * Gold taps in between are dropped.
	 */
	private boolean isTouch = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches reaching the activity go to the gallery so swipes can fling between pages.
		return mGallery.onGalleryTouchEvent(event);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// back key is ignored on this screen
		return;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.earth_do_layout);

		// Read before the gallery is built, because galleryViewItem picks daily or gold mode from
		// it.
		dailyReward = (Object[]) CacheMgr.getCache("_reword", false);

		mGallery = new FlingGallery(this);
		mGallery.setIsGalleryCircular(false);
		// The start page comes from the "defalut" extra, or 0 when it is absent.
		mGallery.setmCurrentPosition(getIntent().getIntExtra("defalut", 0));
		mGallery.setAdapter(new ArrayAdapter<String>(
				getApplicationContext(),
				android.R.layout.simple_list_item_1,
				mLabelArray) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each page comes from galleryViewItem by position. convertView and the label are
				// not used.
				return galleryViewItem(position);
			}
		});
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		LinearLayout layout = (LinearLayout) findViewById(R.id.content);
		layout.addView(mGallery, layoutParams);

		Button btn = (Button) findViewById(R.id.close);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (gClick != null) {
					
					// Either no flips were allowed, or none has been made yet, since flipped is still
					// null. In both cases there is nothing to claim, so the screen closes without
					// asking.
					if (gClick.count == 0 || gClick.flipped == null) {
						finish();
						return;
					} 
					// Reached only with at least one card flipped and flips left. Note that count
					// also reaches 0 after the last flip, when onClick has already sent
					// SENTREWORD, so closing then skips this dialog.
					CustomDialog.Builder b = new CustomDialog.Builder(EarthDoActivity.this)
							.setTitle(getString(R.string.str_8)).setMessage(
									getString(R.string.str_9, gClick.count));
					b.setPositiveButton(
							getResources().getString(R.string.server_btnOK),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									handler.sendEmptyMessage(SENTREWORD);
									dialog.dismiss();
									finish();
								}
							});
					b.setNeutralButton(getResources().getString(
							R.string.server_btnCancel),
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).create();
					b.show();
				} else {
					finish();
				}
			}
		});
	}

	@Override
	public void dispactch(Message msg, String[] strs) {
		switch (msg.what) {
		case SENTREWORD:
			// The second argument is the flipped indices in tap order. Taps on cards 2, 0 and 7
			// give "2,0,7".
			Orderbroadcast.sendCommand("getdailygift", new Object[] { "" + getCurrentUser().getCurrentCity(),
					gClick.flipped.toString() });
			break;
		case GOLDGIFT:
			// Unlike SENTREWORD, this call passes the activity and GETGIFT. The GETGIFT case below
			// reads strs as a status and a payload.
			Orderbroadcast.sendCommand(this, GETGIFT, "getbuyingreward",
					new Object[] { "" + getCurrentUser().getCurrentCity() });
			break;
		case GETGIFT:
			// strs[1] carries the reward payload and goes to UpDataUI only on "ok". Any other
			// reply clears isTouch, so the gold grid takes taps again.
			if (strs[0].equals("ok")) {
				UpDataUI(strs[1]);
			} else {
				isTouch = false;
			}
			break;
		}
	}

	/**
	 * An empty reward flips goldView back to the face-down image. isOpen is cleared after
	 * startAnimation, which sets it true, so the net result is false. A payload such as "5" shows
	 * str_1 with 5 and the gold icon, leaving isOpen true.
	 */
	private void UpDataUI(String reward) {
		if (reward == null || TextUtils.isEmpty(reward)) {
			if (goldView != null) {
				startAnimation(goldView, "", R.drawable.flop_what);
				isOpen = false;

			}
			return;
		}
		// The payload is the gold won. A non-numeric payload throws NumberFormatException here
		// before any animation starts.
		int gold = Integer.parseInt(reward);
		String giftText = getString(R.string.str_1, gold);
		int imageID = R.drawable.flop_gold;

		if (goldView != null) {

			startAnimation(goldView, giftText, imageID);

		}
	}

	/**
	 * Position 0 builds the card grid and position 1 a page with a help button. Any other position
	 * returns null.
	 */
	public View galleryViewItem(int i) {
		ViewGroup qaBarRoot = null;
		switch (i) {

		case 0:
			qaBarRoot = (ViewGroup) ((LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.flop_gridview, null);
			actionsLayout = (MyGridView) qaBarRoot.findViewById(R.id.qb_gv);
			tv = (TextView) qaBarRoot.findViewById(R.id.title);

			List<ActionItem> list = new ArrayList<ActionItem>();

			// Example: {"3", "1,4,13"} gives 3 flips, cards 0 to 2 of types 1, 4 and 13, and cards
			// 3 to 8 of type 1.
			if (dailyReward != null) {
				// dailyReward[0] must parse as an int. It starts the remaining-flip counter.
				gClick = new UserGoodsOnClick(Integer.parseInt(dailyReward[0]
						.toString()));
				tv.setText(getString(R.string.str_10, gClick.count));
				String[] strs = dailyReward[1].toString().split(",");
				for (int j = 0; j < 9; j++) {

					// Types missing from a short list default to 1, so all nine cards always get a
					// type. A non-numeric entry throws NumberFormatException.
					int rewardType = 1;
					if (j < strs.length) {
						rewardType = Integer.parseInt(strs[j]);
					}
					String giftText = "";
					int imageID = 0;
					int aircount = 0;
					// Types 1 to 3 give gold, 4 to 8 airdrops with aircount set, 9 to 12 single
					// items, 13 to 16 a resource of 2000 and 17 to 20 a resource of 5000. Any
					// other type leaves empty text and image id 0.
					switch (rewardType) {
					case 1:
						giftText = getString(R.string.str_1, 1);
						imageID = R.drawable.flop_gold;
						break;
					case 2:
						giftText = getString(R.string.str_1, 2);
						imageID = R.drawable.flop_gold;
						break;
					case 3:
						giftText = getString(R.string.str_1, 5);
						imageID = R.drawable.flop_gold;
						break;
					case 9:
						giftText = getString(R.string.str_3);
						imageID = R.drawable.flop_immediately;
						break;
					case 10:
						giftText = getString(R.string.str_4);
						imageID = R.drawable.flop_attackplus;
						break;
					case 11:
						giftText = getString(R.string.str_5);
						imageID = R.drawable.flop_defendplus;
						break;
					case 12:
						giftText = getString(R.string.str_6);
						imageID = R.drawable.flop_vip;
						break;
					case 4:
						giftText = getString(R.string.str_2, 1);
						imageID = R.drawable.flop_airdrop;
						aircount = 1;
						break;
					case 5:
						giftText = getString(R.string.str_2, 2);
						imageID = R.drawable.flop_airdrop;
						aircount = 2;
						break;
					case 6:
						giftText = getString(R.string.str_2, 5);
						imageID = R.drawable.flop_airdrop;
						aircount = 3;
						break;
					case 7:
						giftText = getString(R.string.str_2, 4);
						imageID = R.drawable.flop_airdrop;
						aircount = 4;
						break;
					case 8:
						giftText = getString(R.string.str_2, 5);
						imageID = R.drawable.flop_airdrop;
						aircount = 5;
						break;
					case 13:
						giftText = getString(R.string.str_7,
								getString(R.string.msg_72), 2000);
						imageID = R.drawable.flop_water;
						break;
					case 14:
						giftText = getString(R.string.str_7,
								getString(R.string.msg_73), 2000);
						imageID = R.drawable.flop_oil;
						break;
					case 15:
						giftText = getString(R.string.str_7,
								getString(R.string.msg_74), 2000);
						imageID = R.drawable.flop_mine;
						break;
					case 16:
						giftText = getString(R.string.str_7,
								getString(R.string.msg_75), 2000);
						imageID = R.drawable.flop_food;
						break;

					case 17:
						giftText = getString(R.string.str_7,
								getString(R.string.msg_72), 5000);
						imageID = R.drawable.flop_water;
						break;
					case 18:
						giftText = getString(R.string.str_7,
								getString(R.string.msg_73), 5000);
						imageID = R.drawable.flop_oil;
						break;
					case 19:
						giftText = getString(R.string.str_7,
								getString(R.string.msg_74), 5000);
						imageID = R.drawable.flop_mine;
						break;
					case 20:
						giftText = getString(R.string.str_7,
								getString(R.string.msg_75), 5000);
						imageID = R.drawable.flop_food;
						break;
					default:
						break;
					}
					// Tag array order is index, type, text, image id, aircount. UserGoodsOnClick
					// reads index, text and image id from it. Every card starts face down with
					// flop_what and no name.
					list.add(new ActionItem(new Object[] { j, rewardType, giftText,
							imageID, aircount }, "", getResources().getDrawable(
							R.drawable.flop_what), gClick));
				}
			} else {
				// Gold cards get 1 to 9 as their object. The gold branch of onClick never reads
				// the tag.
				goldClick = new UserGoodsOnClick(true);
				tv.setText(getString(R.string.str_10_1));
				list.add(new ActionItem(1, "", getResources().getDrawable(
						R.drawable.flop_what), goldClick));
				list.add(new ActionItem(2, "", getResources().getDrawable(
						R.drawable.flop_what), goldClick));
				list.add(new ActionItem(3, "", getResources().getDrawable(
						R.drawable.flop_what), goldClick));
				list.add(new ActionItem(4, "", getResources().getDrawable(
						R.drawable.flop_what), goldClick));
				list.add(new ActionItem(5, "", getResources().getDrawable(
						R.drawable.flop_what), goldClick));
				list.add(new ActionItem(6, "", getResources().getDrawable(
						R.drawable.flop_what), goldClick));
				list.add(new ActionItem(7, "", getResources().getDrawable(
						R.drawable.flop_what), goldClick));
				list.add(new ActionItem(8, "", getResources().getDrawable(
						R.drawable.flop_what), goldClick));
				list.add(new ActionItem(9, "", getResources().getDrawable(
						R.drawable.flop_what), goldClick));
			}

			TroopGridAdapter myAdapter = new TroopGridAdapter(this);
			myAdapter.setList(list);

			actionsLayout.setAdapter(myAdapter);
			actionsLayout.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			actionsLayout.setVerticalSpacing(1);
			actionsLayout.setHorizontalSpacing(1);
			// Three columns over nine items make a 3 by 3 grid.
			actionsLayout.setNumColumns(3);

			ImageView iv = (ImageView) qaBarRoot.findViewById(R.id.flop_right);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mGallery.moveNext();
				}
			});

			break;
		// Second page: the pluse button opens HelpTabActivity and the left arrow goes back to page
		// 0.
		case 1:
			qaBarRoot = (ViewGroup) ((LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.flop_gridview2, null);
			ImageView iv2 = (ImageView) qaBarRoot.findViewById(R.id.flop_left);
			Button btn = (Button) qaBarRoot.findViewById(R.id.pluse);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(EarthDoActivity.this,
							HelpTabActivity.class);
					startActivity(intent);
				}
			});
			iv2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mGallery.movePrevious();
				}
			});
			break;
		}

		return qaBarRoot;
	}

	UserGoodsOnClick goldClick;

	/**
	 * Swaps the spent daily grid for a fresh gold grid, with the same layout settings as
	 * galleryViewItem. It depends on tv and actionsLayout set there, and it leaves isOpen and
	 * isTouch as they are.
	 */
	private void goldBarod() {
		if (goldClick != null) {
			goldClick = null;
		}
		List<ActionItem> list = new ArrayList<ActionItem>();
		goldClick = new UserGoodsOnClick(true);
		tv.setText(getString(R.string.str_10_1));
		list.add(new ActionItem(1, "", getResources().getDrawable(
				R.drawable.flop_what), goldClick));
		list.add(new ActionItem(2, "", getResources().getDrawable(
				R.drawable.flop_what), goldClick));
		list.add(new ActionItem(3, "", getResources().getDrawable(
				R.drawable.flop_what), goldClick));
		list.add(new ActionItem(4, "", getResources().getDrawable(
				R.drawable.flop_what), goldClick));
		list.add(new ActionItem(5, "", getResources().getDrawable(
				R.drawable.flop_what), goldClick));
		list.add(new ActionItem(6, "", getResources().getDrawable(
				R.drawable.flop_what), goldClick));
		list.add(new ActionItem(7, "", getResources().getDrawable(
				R.drawable.flop_what), goldClick));
		list.add(new ActionItem(8, "", getResources().getDrawable(
				R.drawable.flop_what), goldClick));
		list.add(new ActionItem(9, "", getResources().getDrawable(
				R.drawable.flop_what), goldClick));
		TroopGridAdapter myAdapter = new TroopGridAdapter(this);
		myAdapter.setList(list);

		actionsLayout.setAdapter(myAdapter);
		actionsLayout.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		actionsLayout.setVerticalSpacing(1);
		actionsLayout.setHorizontalSpacing(1);
		actionsLayout.setNumColumns(3);
	}

	/**
	 * View-holder adapter: each inflated cell keeps its child views in a GridHolder tag, so reused
	 * cells skip findViewById.
	 */
	class TroopGridAdapter extends BaseAdapter {

		private Context context;
		private List<ActionItem> list;
		private LayoutInflater mInflater;

		public TroopGridAdapter(Context c) {
			context = c;
		}

		/**
		 * The inflater is fetched here, so setList must run before the grid asks for views.
		 */
		public void setList(List<ActionItem> list) {
			this.list = list;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int index) {
			return list.get(index);
		}

		public long getItemId(int index) {
			return index;
		}

		private class GridHolder {
			ImageView appImage;
			TextView appName;
			LinearLayout lyout;
		}

		public View getView(int index, View convertView, ViewGroup parent) {
			GridHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.action_item, null);

				// Forces the background drawable of each newly inflated cell to full opacity.
				if (convertView.getBackground() != null) {
					convertView.getBackground().setAlpha(255);
				}
				holder = new GridHolder();
				holder.appImage = (ImageView) convertView
						.findViewById(R.id.qa_actionItem_icon);
				holder.appName = (TextView) convertView
						.findViewById(R.id.qa_actionItem_name);
				holder.lyout = (LinearLayout) convertView
						.findViewById(R.id.lay_out);
				convertView.setTag(holder);
			} else {
				holder = (GridHolder) convertView.getTag();
			}
			ActionItem info = list.get(index);
			Log.i("TAG", "=====index = " + index);
			if (info != null) {
				holder.appName.setText(info.getActionName());
				Log.i("TAG", "******info.getActionName() = "
						+ info.getActionName());
				holder.appImage.setImageDrawable(info.getIcon());
				// The listener and tag go on lyout, so onClick receives lyout, reads its tag and
				// finds the icon and name inside it.
				holder.lyout.setTag(info.getObject());
				holder.lyout.setOnClickListener(info.getOnClickListener());
			}
			return convertView;
		}
	}

	/**
	 * Daily listener, null in gold-only mode. The close button checks it to decide whether to ask
	 * before closing.
	 */
	UserGoodsOnClick gClick;

	/**
	 * One instance serves all nine cards, so count, open and flipped are per grid, not per card.
	 */
	public class UserGoodsOnClick implements View.OnClickListener {
		/**
		 * Card indices joined by commas in tap order. It stays null until the first flip, and
		 * SENTREWORD is only sent when it is non-null.
		 */
		StringBuffer flipped;
		int count;
		boolean open[];
		boolean isGold;

		public UserGoodsOnClick() {

		}

		public UserGoodsOnClick(int count) {
			this.count = count;
			// one flag per card of the nine
			this.open = new boolean[9];
			isGold = false;
		}

		/**
		 * open stays null here, since the gold branch returns before reaching it.
		 */
		public UserGoodsOnClick(boolean isGold) {
			this.isGold = isGold;
		}

		@Override
		public void onClick(View v) {

			if (isGold) {
				// The first tap after the daily flips are spent only rebuilds the grid and sends
				// nothing.
				if (isFromDay) {
					goldBarod();
					isFromDay = false;
					return;
				}
				if (!isTouch) {
					isTouch = true;
				} else {
					return;
				}
				// Gold taps alternate: the first sends GOLDGIFT and later shows the reward, and
				// the next turns goldView face down through UpDataUI(""), clearing isOpen.
				if (!isOpen) {
					handler.sendEmptyMessage(GOLDGIFT);
					goldView = v;
				} else {

					UpDataUI("");
				}
				return;
			}
			// The tag array follows the order built in galleryViewItem: index, type, text, image
			// id, aircount.
			final Object[] obj = (Object[]) v.getTag();

			// With count already 0 nothing flips, and the count == 0 check below switches to gold
			// mode. A negative count never reaches either path.
			if (count <= 0) {
				;
			} else if (!open[(Integer) obj[0]]) {
				open[(Integer) obj[0]] = true;
				count--;
				final ImageView appImage = (ImageView) v
						.findViewById(R.id.qa_actionItem_icon);
				final TextView name = (TextView) v
						.findViewById(R.id.qa_actionItem_name);

				Animation animation = AnimationUtils.loadAnimation(
						EarthDoActivity.this, R.anim.m_scale_left);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						appImage.setImageResource(Integer.parseInt(obj[3]
								.toString()));
						// The card was marked open when tapped, so a second tap on it is ignored.
						name.setText(obj[2].toString());
						appImage.startAnimation(AnimationUtils.loadAnimation(
								EarthDoActivity.this, R.anim.m_scale_rigth));

					}
				});
				appImage.startAnimation(animation);

				// Builds the index list: first tap "4", second "4,1".
				if (flipped == null) {
					flipped = new StringBuffer();
					flipped.append(obj[0]);
				} else {
					flipped.append(",");
					flipped.append(obj[0]);
				}
				tv.setText(getString(R.string.str_10, count));
				// Drops the cache entry read in onCreate once a card has been flipped.
				CacheMgr.removeCache("_reword");
			}
			// Once every flip is used, the listener turns into a gold listener. isFromDay makes
			// the next tap rebuild the grid through goldBarod instead of requesting a gift. With
			// no card flipped (no flips today) there is nothing to claim.
			if (count == 0) {
				isGold = true;
				isFromDay = true;
				if (flipped != null) {
					handler.sendEmptyMessage(SENTREWORD);
				}
				return;
			}
		}

	}

	/**
	 * Two-phase flip: m_scale_left shrinks the icon, and on its end the image and text are swapped
	 * and m_scale_rigth plays. isOpen is set at once, while isTouch is only cleared when the first
	 * phase ends.
	 */
	private void startAnimation(View v, final String giftText,
			final int imageID) {
		final ImageView appImage = (ImageView) v
				.findViewById(R.id.qa_actionItem_icon);
		final TextView name = (TextView) v
				.findViewById(R.id.qa_actionItem_name);

		Animation animation = AnimationUtils.loadAnimation(
				EarthDoActivity.this, R.anim.m_scale_left);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				appImage.setImageResource(imageID);
				name.setText(giftText);
				appImage.startAnimation(AnimationUtils.loadAnimation(
						EarthDoActivity.this, R.anim.m_scale_rigth));
				isTouch = false;
			}
		});
		appImage.startAnimation(animation);
		isOpen = true;
	}

	/**
	 * The gold card tapped when GOLDGIFT was sent. UpDataUI animates this view, not the one of a
	 * later tap.
	 */
	private View goldView;
	/**
	 * Set when the daily flips run out, so the next tap on the grid runs goldBarod. Cleared by
	 * that tap.
	 */
	private boolean isFromDay = false;

	@Override
	public void finish() {
		super.finish();
	}
}
