/*
 * Base screen for the game's activities, built on a Cocos2d-x activity. It inflates a top panel of
 * city counters and a bottom panel of navigation buttons into mFrameLayout, filling them from the
 * current user held by the MGameApplication singleton. Build and march queues are summarised
 * twice: as rows in listqueue through getShowQueue, and as views inside the top bar through
 * setTopBar. onCreate registers the screen with the client as a command listener and onDestroy
 * removes it. Each incoming command becomes a Message posted to handler, which handles three codes
 * itself and passes every other code to the dispactch hook for subclasses. showTopPanel has to run
 * before the setTop* refreshers show anything, because they return early while mTopPanel is null.
 */
package com.renlalia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.BuildQueue;
import com.renlalia.client.Buildings;
import com.renlalia.client.CityInfo;
import com.renlalia.client.Client;
import com.renlalia.client.CombatQueue;
import com.renlalia.client.GameResource;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.Maintenance;
import com.renlalia.client.PlatformInfo;
import com.renlalia.client.ResetAccountQueue;
import com.renlalia.client.User;
import com.renlalia.client.UserStatusInfo;
import com.renlalia.client.WorldMapTile;
import com.renlalia.socket.event.CommandEvent;
import com.renlalia.socket.listener.CommandListener;
import com.renlalia.uc.R;
import com.renlalia.utils.PlayGuideUtils;
import com.renlalia.v2.AirResourceActivity;
import com.renlalia.v2.AllyActivity;
import com.renlalia.v2.ChatActivity;
import com.renlalia.v2.CityTroopTabActivity;
import com.renlalia.v2.EarthDoActivity;
import com.renlalia.v2.GameSceneActivity;
import com.renlalia.v2.HelpTabActivity;
import com.renlalia.v2.MailTabActivity;
import com.renlalia.v2.PlaceTabActivity;
import com.renlalia.v2.ReportTabActivity;
import com.renlalia.v2.TaskTabActivity;
import com.renlalia.v2.TopActivity;
import com.renlalia.v2.UserTabActivity;
import com.renlalia.v2.Utils;
import com.renlalia.v2.application.CrashHandler;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.v2.drag.PropertyActivity;
import com.renlalia.widget.Panel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Abstract base that subclasses extend with their own screens. The city button wired in
 * setBottomEvent casts this instance to GameSceneActivity, so a subclass that shows the bottom
 * panel must be a GameSceneActivity for that button to work.
 */
public abstract class CommonActivity extends Cocos2dxActivity implements
		CommandListener {
	/**
	 * Set to the runtime class name in onCreate, so it is null before then; onCreate and onResume
	 * use it as the log tag.
	 */
	public String TAG;
	/**
	 * Both panels stay null until showBottomPanel or showTopPanel runs. onPrepareOptionsMenu,
	 * closeAllPanel and the setTop* methods check for null; the open* methods do not.
	 */
	public Panel mBottomPanel = null;
	public Panel mTopPanel = null;

	/**
	 * Starts at 1 and changes only through setCurrentActivityFlag. The places button passes it as
	 * the "flag" extra.
	 */
	private int currentView = 1;

	/**
	 * Set through showRaq and drawn by setTopBar. setTopBar also marks it completed once its due
	 * time has passed.
	 */
	public ResetAccountQueue raq = null;
	public ImageButton topbar_chat;
	public UserStatusInfo usi = null;
	/**
	 * While this is non-null, the menu key no longer toggles the panels (see
	 * onPrepareOptionsMenu).
	 */
	public PlayGuideUtils pg;

	StringBuffer sb = new StringBuffer();

	/**
	 * One shared buffer that getShowQueue clears and refills. Every call returns this same list
	 * object, so a caller that keeps it sees its contents replaced on the next call.
	 */
	public List<Object[]> listqueue = new ArrayList<Object[]>();

	/**
	 * Picks one of three bottom layouts from the user's getTrideID, attaches it full width along
	 * the bottom of mFrameLayout, and hands the inflated view to setBottomEvent to wire every
	 * button.
	 */
	public void showBottomPanel(int resId) {

		// 请注意这个寬度跟高度
		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lParams.leftMargin = 0;
		lParams.topMargin = 0;
		lParams.gravity = Gravity.CENTER_HORIZONTAL
				| Gravity.BOTTOM;

		LayoutInflater inflater = LayoutInflater.from(this);
		int panelid = R.layout.bottom_panel;
		// A value of 2 selects bottom_panel_2 and 3 selects bottom_panel_3. Any other value, for
		// example 1 or 0, keeps the default bottom_panel.
		if (getCurrentUser().getTrideID() == 2) {
			panelid = R.layout.bottom_panel_2;
		} else if (getCurrentUser().getTrideID() == 3) {
			panelid = R.layout.bottom_panel_3;
		}
		
		// Only the bottomPanel LinearLayout is taken from the inflated tree. It is kept in the
		// field layout, and mBottomPanel is found inside it.
		layout = (LinearLayout) inflater.inflate(panelid, null).findViewById(
				R.id.bottomPanel);
		mFrameLayout.addView(layout, lParams);
		mBottomPanel = (Panel) layout.findViewById(R.id.bottom_panel);
		setBottomEvent(layout);
	}

	// 顯示上部TOP PANEL
	public void showTopPanel(int resId) {
		// 請注意這個寬度跟高度
		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lParams.leftMargin = 0;
		lParams.topMargin = 0;
		lParams.gravity = Gravity.CENTER_HORIZONTAL
				| Gravity.TOP;
		
		LayoutInflater inflater = LayoutInflater.from(this);
		// The top layout is attached the same way, pinned to the top, and its TextViews are cached
		// in fields so the refreshers can write to them without looking them up again.
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.top_panel, null).findViewById(R.id.topPanel);
		mFrameLayout.addView(layout, lParams);
		mTopPanel = (Panel) layout.findViewById(R.id.top_panel);
		cityName = (TextView) mTopPanel.findViewById(R.id.topbar_city_name);

		txtOutClay = (TextView) mTopPanel.findViewById(R.id.topbar_outclay_txt);
		txtOutWood = (TextView) mTopPanel.findViewById(R.id.topbar_outwood_txt);
		txtOutIron = (TextView) mTopPanel.findViewById(R.id.topbar_outiron_txt);
		txtOutFood = (TextView) mTopPanel.findViewById(R.id.topbar_outfood_txt);
		warehouseCapacity = (TextView) mTopPanel
				.findViewById(R.id.topbar_warehouse_capacity);
		granaryCapacity = (TextView) mTopPanel
				.findViewById(R.id.topbar_granary_capacity);
		city_upkeep = (TextView) mTopPanel.findViewById(R.id.topbar_city_upkeep);
		city_population = (TextView) mTopPanel
				.findViewById(R.id.topbar_city_population);
		topbar_chat = (ImageButton) mTopPanel.findViewById(R.id.topbar_chat);
		vipImage = (ImageView)mTopPanel.findViewById(R.id.vipimage);
		// The refreshers have to run after every field above is assigned. setTopCityInfo and
		// setTopBar write into those views and are guarded only by the mTopPanel check.
		setTopCityInfo();
		setTopCombat();
		setTopBar();

		topbar_chat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CommonActivity.this,
						ChatActivity.class);
				startActivity(intent);
			}
		});
		// The chat button starts hidden. The click listener above opens ChatActivity if the button
		// is later made visible.
		topbar_chat.setVisibility(View.GONE);
	}

	/**
	 * Empty hook that showTopPanel calls between setTopCityInfo and setTopBar; subclasses may
	 * override it.
	 */
	public void setTopCombat() {

	}

	/**
	 * Writes per-hour outputs, capacities, upkeep and population into the cached views. It does
	 * nothing until the top panel exists and the user has city info.
	 */
	public void setTopCityInfo() {
		CityInfo info = getCurrentUser().getCityInfo();
		if (mTopPanel != null && info != null) {
			cityName.setText(info.getName());
			txtOutClay.setText(Integer.toString(info.getOutClay()));
			txtOutWood.setText(Integer.toString(info.getOutWood()));
			txtOutIron.setText(Integer.toString(info.getOutIron()));
			int oFood = info.getOutFood();
			txtOutFood.setText(String.valueOf(oFood));
			// Food output at or below zero shows red, for example -5 or 0; any positive output,
			// such as 12, shows green.
			if (oFood <= 0) {
				txtOutFood.setTextColor(Color.RED);
			} else {
				txtOutFood.setTextColor(Color.GREEN);
			}
			
			// The VIP image is hidden again on every refresh.
			vipImage.setVisibility(View.GONE);
			warehouseCapacity.setText(String.valueOf(info.getWarehouseCapacity()));
			granaryCapacity.setText(String.valueOf(info.getGranaryCapacity()));
			city_upkeep.setText(String.valueOf(info.getCityUpkeep()));
			city_population.setText(String.valueOf(info.getPopulation()));
		}

	}

	public int getCurrentView() {
		return currentView;
	}

	public void setCurrentActivityFlag(int flag) {
		currentView = flag;
	}

	LinearLayout layout;

	public Button btn_city;

	public Button bottompanel_msg;

	public Button bottompanel_rep;

	/**
	 * The resId argument is not read. The label is always R.string.tt_71, formatted with the name
	 * and the x and y that WorldMapTile derives from cityId.
	 */
	public String getTileLabel(int resId, String name, int cityId) {
		return getString(R.string.tt_71, name, WorldMapTile.getX(cityId),
				WorldMapTile.getY(cityId));
	}

	/**
	 * Rebuilds listqueue in a fixed order. Build rows come first, in queue order, as one-element
	 * arrays. Next come incoming-attack rows for each of the user's other cities, and last the
	 * summary rows for the current city. Each combat row is a three-element array of label, count
	 * and text.
	 */
	public List<Object[]> getShowQueue() {
		listqueue.clear();
		User user = getCurrentUser();
		ArrayList<BuildQueue> list = user.getCurrentBuildQueue();
		if (list != null) {
			int size = list.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					BuildQueue q = list.get(i);
					addBuildEntry(q);
				}
			}
		}

		ArrayList<CombatQueue> combatList = user.getCombatQueue();
		if (combatList != null) {
			int size2 = combatList.size();
			if (size2 > 0) {
				// 其他城市受到的攻击
				List<CityInfo> ctylist = user.getCityInfoList();
				for (int j = 0; j < ctylist.size(); j++) {
					int attack_x = 0;
					Date lastAttackDate_x = null;
					CityInfo ci = ctylist.get(j);
					CombatQueue combatq = null;
					for (int i = 0; i < size2; i++) {
						CombatQueue cq = combatList.get(i);
						if (cq != null
								&& !cq.getCompleted()
								&& cq.getToCityID().intValue() == ci.getTileID().intValue()
								&& cq.getToCityID() != user.getCurrentCity()
								&& (cq.getMarchType() == 4 || cq.getMarchType() == 2)) {
							attack_x++;
							// after() is true when the stored date is later than the new one, so
							// the earlier arrival replaces it. For example, a stored 12:05 is
							// replaced by a new 12:02, while a new 12:09 is ignored.
							if (lastAttackDate_x == null
									|| lastAttackDate_x.after(cq
											.getArrivalTime())) {
								lastAttackDate_x = cq.getArrivalTime();
								combatq = cq;
							}
						}
					}
					// A positive count means the first match already set combatq and
					// lastAttackDate_x, so both are non-null here.
					if (attack_x > 0) {
						addCombatEntry(
								getTileLabel(R.string.tt_71, ci.getName(),
										combatq.getToCityID()),
								attack_x,
								getString(R.string.msg_69, attack_x),
								lastAttackDate_x);
					}
				}
			}

			// Second pass over the same list for the current city. Entries sent from it are
			// grouped by march type into 4/2/256/512, 1, 8 and 128. Entries sent to it are grouped
			// into 4/2, 1 and 32/16. Entries elsewhere count only for types 512 and 11. Each group
			// keeps a count and its earliest arrival.
			if (size2 > 0) {
				int attack = 0;
				int reinforcement = 0;
				int syp = 0;
				int settling = 0;
				int back = 0;
				int attack_x = 0;
				int reinforcement_x = 0;
				int conquerWilderness_x = 0;
				int conquerYaosai_x = 0;
				Date lastAttackDate = null;
				Date lastReinforcement = null;
				Date lastSypDate = null;
				Date lastBackDate = null;

				Date lastAttackDate_x = null;
				Date lastReinforcement_x = null;
				Date lastSettling = null;
				Date lastAttackTradingSopt = null;
				Date lastYaosai_x = null;
				CombatQueue combatq = null;
				for (int i = 0; i < size2; i++) {
					CombatQueue cq = combatList.get(i);
					if (cq != null && !cq.getCompleted()) {
						// The branches are else-if, so an entry whose source is the current city
						// is never also counted as arriving at it.
						if (cq.getFromCityID() == user.getCurrentCity()) {
							if (cq.getMarchType() == 4
									|| cq.getMarchType() == 2
									|| cq.getMarchType() == 256
									|| cq.getMarchType() == 512) {
								attack++;
								if (lastAttackDate == null
										|| lastAttackDate.after(cq
												.getArrivalTime())) {
									lastAttackDate = cq.getArrivalTime();
								}
							}

							if (cq.getMarchType() == 1) {
								reinforcement++;
								if (lastReinforcement == null
										|| lastReinforcement.after(cq
												.getArrivalTime())) {
									lastReinforcement = cq.getArrivalTime();
								}
							}

							if (cq.getMarchType() == 8) {
								syp++;
								if (lastSypDate == null
										|| lastSypDate.after(cq
												.getArrivalTime())) {
									lastSypDate = cq.getArrivalTime();
								}
							}

							if (cq.getMarchType() == 128) {
								settling++;
								if (lastSettling == null
										|| lastSettling.after(cq
												.getArrivalTime())) {
									lastSettling = cq.getArrivalTime();
								}
							}
						} else if (cq.getToCityID() == user.getCurrentCity()) {
							if (cq.getMarchType() == 4
									|| cq.getMarchType() == 2) {
								attack_x++;
								if (lastAttackDate_x == null
										|| lastAttackDate_x.after(cq
												.getArrivalTime())) {
									lastAttackDate_x = cq.getArrivalTime();
								}
							}

							if (cq.getMarchType() == 1) {
								reinforcement_x++;
								if (lastReinforcement_x == null
										|| lastReinforcement_x.after(cq
												.getArrivalTime())) {
									lastReinforcement_x = cq.getArrivalTime();
								}
							}

							if (cq.getMarchType() == 32
									|| cq.getMarchType() == 16) {
								back++;
								if (lastBackDate == null
										|| lastBackDate.after(cq
												.getArrivalTime())) {
									lastBackDate = cq.getArrivalTime();
								}
							}
						} else if (cq.getMarchType() == 512) {
							if (!MGameApplication.Instance().getCurrentUser().isMyCity(cq.getFromCityID())) {
								conquerWilderness_x++;
							}
							if (lastAttackTradingSopt == null
									|| lastAttackTradingSopt.after(cq
											.getArrivalTime())) {
								lastAttackTradingSopt = cq.getArrivalTime();
								combatq = cq;
							}
						} else if (cq.getMarchType() == 11) {
							if (!MGameApplication.Instance().getCurrentUser().isMyCity(cq.getFromCityID())) {
								conquerYaosai_x++;
							}
							if (lastYaosai_x == null
									|| lastYaosai_x.after(cq
											.getArrivalTime())) {
								lastYaosai_x = cq.getArrivalTime();
								combatq = cq;
							}
						}
					}
				}

				// Every summary row for the current city shares this label, built from tt_72 with
				// the current city's x and y.
				String cityLabel = getString(R.string.tt_72,
						WorldMapTile.getX(user.getCurrentCity()),
						WorldMapTile.getY(user.getCurrentCity()));
				// Rows are appended in this fixed order, each one only when its count is positive,
				// so every date passed on was set by at least one matching entry.
				if (attack > 0) {
					addCombatEntry(cityLabel, attack,
							getString(R.string.msg_65, attack), lastAttackDate);
				}
				if (syp > 0) {
					addCombatEntry(cityLabel, syp,
							getString(R.string.msg_66, syp), lastSypDate);
				}
				if (back > 0) {
					addCombatEntry(cityLabel, back,
							getString(R.string.msg_67, back), lastBackDate);
				}
				if (settling > 0) {
					addCombatEntry(cityLabel, settling,
							getString(R.string.msg_68, settling), lastSettling);
				}
				if (attack_x > 0) {
					addCombatEntry(cityLabel, attack_x,
							getString(R.string.msg_69, attack_x),
							lastAttackDate_x);
				}
				if (reinforcement_x > 0) {
					addCombatEntry(cityLabel, reinforcement_x,
							getString(R.string.msg_70, reinforcement_x),
							lastReinforcement_x);
				}
				if (conquerWilderness_x > 0) {
					// This row is labelled with txt_375 and the coordinates of combatq's target,
					// not with the current city's label.
					addCombatEntry(
							getString(R.string.txt_375,
									WorldMapTile.getX(combatq.getToCityID().intValue()),
									WorldMapTile.getY(combatq.getToCityID().intValue())),
							conquerWilderness_x,
							getString(R.string.msg_69, conquerWilderness_x),
							lastAttackTradingSopt);
				}
			}
		}
		return listqueue;
	}

	/**
	 * Formats one build-queue entry into a single-string row. The formatting matches
	 * setBuildQueueDesc: the name is cut to seven characters plus "..", a level transition is
	 * added, then the remaining time.
	 */
	public void addBuildEntry(BuildQueue q) {
		String name = Buildings.getBuild(q.getBuildID()).getName();
		// For example, a 13-character name such as "Barracks Hall" becomes "Barrack..".
		if (name.length() > 7) {
			name = name.substring(0, 7) + "..";
		}
		// Build rows hold one element while combat rows hold three, so a consumer of listqueue can
		// tell them apart by length.
		Object[] objs = new Object[1];
		String level;
		// Build action 2 shows the level going down from level+1; any other action shows it going
		// up from level-1. At level 5, action 2 gives " 6<5 " and action 1 gives " 4>5 ".
		if (q.getBuildAction() == 2) {
			level = String.format(" %d<%d ", q.getLevel() + 1, q.getLevel());
		} else {
			level = String.format(" %d>%d ", q.getLevel() - 1, q.getLevel());
		}
		objs[0] = String.format(" %s %s %s ", name, level,
				Utils.getTime(q.getDueSecond() * 1000L));
		listqueue.add(objs);
	}

	/**
	 * Appends a combat row. The text ends with the time left, computed as the arrival time minus
	 * MConsCalculate.getCurrentTime(). An arrival 90,000 ms ahead passes 90000 to Utils.getTime.
	 * lastTime must not be null.
	 */
	public void addCombatEntry(String label, int count, String text,
			Date lastTime) {
		Object[] objs = { label, count,
				String.format(" %s %s", text, Utils.getTime(lastTime.getTime()
						- MConsCalculate.getCurrentTime())) };
		listqueue.add(objs);
	}

	ImageView vipImage;
	TextView cityName;
	TextView txtOutClay, txtOutWood, txtOutIron, txtOutFood, warehouseCapacity,
			granaryCapacity, city_upkeep, city_population;
	/**
	 * Unlike the fields above, these four are looked up again on every setTopBar call.
	 */
	TextView txtClay, txtWood, txtIron, txtFood;

	/**
	 * Full refresh of the top bar: resource stocks, up to three build-queue slots, march counters,
	 * the reset-account notice and the maintenance notice. Nothing happens while the top panel or
	 * the city info is missing.
	 */
	public void setTopBar() {
		if (mTopPanel != null) {
			CityInfo info = getCurrentUser().getCityInfo();
			if (info != null) {
			
				txtClay = (TextView) mTopPanel
						.findViewById(R.id.topbar_clay_txt);
				txtWood = (TextView) mTopPanel
						.findViewById(R.id.topbar_wood_txt);
				txtIron = (TextView) mTopPanel
						.findViewById(R.id.topbar_iron_txt);
				txtFood = (TextView) mTopPanel
						.findViewById(R.id.topbar_food_txt);

			
				txtClay.setText(String.valueOf(info.getClay()));
				txtWood.setText(String.valueOf(info.getWood()));
				txtIron.setText(String.valueOf(info.getIron()));
				int oFood = info.getOutFood();
				// The colour follows food output, not the stock. A stock of 3000 with an output of
				// -20 still shows red.
				if (oFood <= 0) {
					txtFood.setTextColor(Color.RED);
				} else {
					txtFood.setTextColor(Color.GREEN);
				}
				txtFood.setText(String.valueOf(info.getFood()));

				TableLayout build_layout = (TableLayout) mTopPanel
						.findViewById(R.id.topbar_buildinfo);
				// The build table is shown only when the user reports a build queue. If that queue
				// list is empty, the table keeps its previous visibility and slot 1 is left
				// untouched.
				if (getCurrentUser().hasBuildQueue()) {
					ArrayList<BuildQueue> list = getCurrentUser()
							.getCurrentBuildQueue();
					if (list.size() > 0) {
						build_layout.setVisibility(View.VISIBLE);
						BuildQueue q = list.get(0);
						TextView tv = (TextView) mTopPanel
								.findViewById(R.id.topbar_buildinfo_txt1);
						ImageView icon = (ImageView) mTopPanel
								.findViewById(R.id.topbar_buildinfo_icon1);
						setBuildQueueDesc(q, tv, icon);
					}

					{
						TextView tv = (TextView) mTopPanel
								.findViewById(R.id.topbar_buildinfo_txt2);
						ImageView icon = (ImageView) mTopPanel
								.findViewById(R.id.topbar_buildinfo_icon2);
						// Slots 2 and 3 hide both their text and icon when the queue has fewer
						// entries. setBuildQueueDesc makes them visible again once enough entries
						// exist.
						if (list.size() > 1) {
							BuildQueue q = list.get(1);
							setBuildQueueDesc(q, tv, icon);
						} else {
							tv.setVisibility(View.GONE);
							icon.setVisibility(View.GONE);
						}
					}

					{
						TextView tv = (TextView) mTopPanel
								.findViewById(R.id.topbar_buildinfo_txt3);
						ImageView icon = (ImageView) mTopPanel
								.findViewById(R.id.topbar_buildinfo_icon3);

						if (list.size() > 2) {

							BuildQueue q = list.get(2);
							setBuildQueueDesc(q, tv, icon);
						} else {

							tv.setVisibility(View.GONE);
							icon.setVisibility(View.GONE);
						}
					}
				} else {
					build_layout.setVisibility(View.GONE);
				}

				ArrayList<CombatQueue> combatList = getCurrentUser()
						.getCombatQueue();
				// Treats a null list as empty. When there are no entries, the combat layout keeps
				// whatever it showed before.
				int size = combatList != null ? combatList.size() : 0;
				if (combatList != null && size > 0) {
					int attack = 0;
					int reinforcement = 0;
					int syp = 0;
					int settling = 0;
					int back = 0;
					int attack_x = 0;
					int reinforcement_x = 0;
					int conquerWilderness_x = 0;
					int conquerYaosai_x = 0;
					boolean isFlag = false;
					Date lastAttackDate = null;
					Date lastReinforcement = null;
					Date lastSypDate = null;
					Date lastBackDate = null;

					Date lastAttackDate_x = null;
					Date lastReinforcement_x = null;
					Date lastSettling = null;
					Date lastAttackTradingSopt = null;
					Date lastYaosai_x = null;
					// The groups match the current-city pass in getShowQueue. isFlag becomes true
					// whenever any counter rises, so it decides whether the combat area is shown.
					// Completed entries are skipped.
					for (int i = 0; i < size; i++) {
						CombatQueue cq = combatList.get(i);
						if (!cq.getCompleted()) {
							if (cq.getFromCityID() == getCurrentUser()
									.getCurrentCity()) {
								if (cq.getMarchType() == 4
										|| cq.getMarchType() == 2
										|| cq.getMarchType() == 256
										|| cq.getMarchType() == 512) {
									attack++;
									isFlag = true;
									if (lastAttackDate == null
											|| lastAttackDate.after(cq
													.getArrivalTime())) {
										lastAttackDate = cq.getArrivalTime();
									}
								}

								if (cq.getMarchType() == 1) {
									reinforcement++;
									isFlag = true;
									if (lastReinforcement == null
											|| lastReinforcement.after(cq
													.getArrivalTime())) {
										lastReinforcement = cq
												.getArrivalTime();
									}
								}

								if (cq.getMarchType() == 8) {
									syp++;
									isFlag = true;
									if (lastSypDate == null
											|| lastSypDate.after(cq
													.getArrivalTime())) {
										lastSypDate = cq.getArrivalTime();
									}
								}

								if (cq.getMarchType() == 128) {
									settling++;
									isFlag = true;
									if (lastSettling == null
											|| lastSettling.after(cq
													.getArrivalTime())) {
										lastSettling = cq.getArrivalTime();
									}
								}
							} else if (cq.getToCityID() == getCurrentUser()
									.getCurrentCity()) {
								if (cq.getMarchType() == 4
										|| cq.getMarchType() == 2) {
									attack_x++;

									isFlag = true;
									if (lastAttackDate_x == null
											|| lastAttackDate_x.after(cq
													.getArrivalTime())) {
										lastAttackDate_x = cq.getArrivalTime();
									}
								}

								if (cq.getMarchType() == 1) {
									reinforcement_x++;
									isFlag = true;
									if (lastReinforcement_x == null
											|| lastReinforcement_x.after(cq
													.getArrivalTime())) {
										lastReinforcement_x = cq
												.getArrivalTime();
									}
								}

								if (cq.getMarchType() == 32
										|| cq.getMarchType() == 16) {
									back++;
									isFlag = true;
									if (lastBackDate == null
											|| lastBackDate.after(cq
													.getArrivalTime())) {
										lastBackDate = cq.getArrivalTime();
									}
								}
							} else {
								if (cq.getMarchType() == 512) {
									if (!MGameApplication.Instance().getCurrentUser().isMyCity(cq.getFromCityID())) {
										isFlag = true;
										conquerWilderness_x++;
									}

									if (lastAttackTradingSopt == null
											|| lastAttackTradingSopt.after(cq
													.getArrivalTime())) {
										lastAttackTradingSopt = cq
												.getArrivalTime();
									}
								} else if (cq.getMarchType() == 11) {
									if (!MGameApplication.Instance().getCurrentUser().isMyCity(cq.getFromCityID())) {
										isFlag = true;
										conquerYaosai_x++;
									}
									if (lastYaosai_x == null
											|| lastYaosai_x.after(cq
													.getArrivalTime())) {
										lastYaosai_x = cq.getArrivalTime();
									}
								}
							}
						}
					}
					LinearLayout combatLayout = (LinearLayout) mTopPanel
							.findViewById(R.id.topbar_combats);
					// Old rows are cleared first so repeated refreshes do not stack copies.
					combatLayout.removeAllViews();
					if (isFlag) {
						combatLayout.setVisibility(View.VISIBLE);
					} else {
						combatLayout.setVisibility(View.GONE);
					}
					// The count goes into the string resource as a red font tag that
					// getLinearLayout renders through Html.fromHtml. Each row passes two
					// drawables, and the toggle chooses between them.
					if (attack > 0) {
						combatLayout.addView(getLinearLayout(
								lastAttackDate,
								getResources().getString(
										R.string.msg_65,
										" <font color='red'>" + attack
												+ "</font>"),
								getResources().getDrawable(
										R.drawable.attack_x2),
								getResources().getDrawable(R.drawable.attack_x)));
					}
					if (syp > 0) {
						combatLayout.addView(getLinearLayout(lastSypDate,
								getResources().getString(R.string.msg_66, " <font color='red'>"+syp+"</font>"),
								getResources().getDrawable(R.drawable.syp_a),
								getResources().getDrawable(R.drawable.syp_b)));
					}

					if (back > 0) {
						combatLayout.addView(getLinearLayout(lastBackDate,
								getResources().getString(R.string.msg_67, " <font color='red'>"+back+"</font>"),
								getResources().getDrawable(R.drawable.back_a),
								getResources().getDrawable(R.drawable.back_a)));
					}

					if (settling > 0) {
						// Unlike the other rows, the settling row formats msg_68 with no count.
						combatLayout.addView(getLinearLayout(lastSettling,
								getResources().getString(R.string.msg_68),
								getResources().getDrawable(R.drawable.back_a),
								getResources().getDrawable(R.drawable.back_a)));
					}

					if (attack_x > 0) {
						combatLayout.addView(getLinearLayout(
								lastAttackDate_x,
								getResources().getString(
										R.string.msg_69,
										" <font color='red'>" + attack_x
												+ "</font>"),
								getResources().getDrawable(R.drawable.attack_a),
								getResources().getDrawable(R.drawable.attack_b)));
					}
					if (reinforcement_x > 0) {
						combatLayout.addView(getLinearLayout(
								lastReinforcement_x,
								getResources().getString(
										R.string.msg_70,
										" <font color='red'>"
												+ reinforcement_x + "</font>"),
								getResources().getDrawable(
										R.drawable.reinforcement_x),
								getResources().getDrawable(
										R.drawable.reinforcement_x2)));
					}

					if (conquerWilderness_x > 0) {

						combatLayout.addView(getLinearLayout(
								lastAttackTradingSopt,
								getResources().getString(
										R.string.txt_376,
										" <font color='red'>"
												+ conquerWilderness_x
												+ "</font>"), getResources()
										.getDrawable(R.drawable.attack_a),
								getResources().getDrawable(R.drawable.attack_b)));
					}
				}

				LinearLayout raqLayout = (LinearLayout) mTopPanel
						.findViewById(R.id.topbar_resetaccount);
				// The notice is drawn only while raq is set and unfinished. Type 1 uses tex_43
				// with the delete-account icon. Types 2 and 6 both use tex_44 with the king-return
				// icon. Any other type leaves the layout visible but empty.
				if (raq != null && !raq.getCompleted()) {
					raqLayout.removeAllViews();
					raqLayout.setVisibility(View.VISIBLE);
					if (raq.getType() == 1) {

						raqLayout.addView(getLinearLayout(raq.getDueTime(),
								" <font color='red'>"
										+ getResources().getString(
												R.string.tex_43) + "</font>",
								getResources().getDrawable(
										R.drawable.icon_delete_account),
								getResources().getDrawable(
										R.drawable.icon_delete_account)));
					}

					if (raq.getType() == 2) {

						raqLayout.addView(getLinearLayout(raq.getDueTime(),
								" <font color='red'>"
										+ getResources().getString(
												R.string.tex_44) + "</font>",
								getResources().getDrawable(
										R.drawable.icon_king_return),
								getResources().getDrawable(
										R.drawable.icon_king_return)));
					}
					if (raq.getType() == 6) {

						raqLayout.addView(getLinearLayout(raq.getDueTime(),
								" <font color='red'>"
										+ getResources().getString(
												R.string.tex_44) + "</font>",
								getResources().getDrawable(
										R.drawable.icon_king_return),
								getResources().getDrawable(
										R.drawable.icon_king_return)));
					}
					// Once the due time has passed, raq is marked completed. This refresh still
					// draws it, and the next refresh hides the layout.
					if (raq.getDueTime().getTime() < MConsCalculate
							.getCurrentTime()) {
						raq.setCompleted(true);
					}
				} else {
					raqLayout.setVisibility(View.GONE);
				}

				// The maintenance message is parsed as HTML and replaces the layout's contents on
				// each refresh. When there is no info, the layout is left as it was.
				Maintenance mInfo = MConsCalculate.getMaintenanceInfo();

				if (mInfo != null) {
					LinearLayout maintenanceLayout = (LinearLayout) mTopPanel
							.findViewById(R.id.topbar_maintenance);
					maintenanceLayout.removeAllViews();
					maintenanceLayout.setVisibility(View.VISIBLE);
					TextView text = new TextView(this);
					text.setText(Html.fromHtml(mInfo.getMessasge()));

					maintenanceLayout.addView(text);
				}

			}
		}
	}

	// 在两个图标之间交替
	int iconToggle = 1;

	/**
	 * Builds one horizontal row holding the chosen icon, the HTML text, a clock icon and the time
	 * remaining until lastTime.
	 */
	private LinearLayout getLinearLayout(Date lastTime, String strMarchType,
			Drawable d, Drawable d2) {
		LinearLayout linearLayout = new LinearLayout(this);
		ImageView icon = new ImageView(this);
		ImageView timeIcon = new ImageView(this);
		timeIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_time));
		// With exactly one combat row per refresh, successive refreshes alternate d2, d, d2, which
		// is how the icon blinks between its two images.
		iconToggle *= -1;
		if (iconToggle == 1) {
			icon.setImageDrawable(d);
		} else {
			icon.setImageDrawable(d2);
		}
		TextView text = new TextView(this);
		text.setText(Html.fromHtml(strMarchType));
		text.setTextSize(12);
		// The same wrap-content params object is given to the text, the row and the time view.
		ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		text.setLayoutParams(layout);
		linearLayout.setLayoutParams(layout);
		TextView time = new TextView(this);
		time.setText(Utils.getTime(lastTime.getTime()
				- MConsCalculate.getCurrentTime()));
		time.setTextSize(12);
		time.setLayoutParams(layout);
		time.setPadding(2, 0, 0, 0);
		icon.setPadding(2, 0, 0, 0);
		timeIcon.setPadding(2, 0, 0, 0);
		linearLayout.addView(icon);
		linearLayout.addView(text);
		linearLayout.addView(timeIcon);
		linearLayout.addView(time);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		return linearLayout;
	}

	/**
	 * Writes a build-queue entry into one top-bar slot and makes the slot's text and icon visible,
	 * undoing the GONE set for empty slots. A null TextView leaves the slot alone.
	 */
	private void setBuildQueueDesc(BuildQueue q, TextView tv, ImageView icon) {
		String name = Buildings.getBuild(q.getBuildID()).getName();
		if (name.length() > 7) {
			name = name.substring(0, 7) + "..";
		}
		String level = "";
		if (q.getBuildAction() == 2) {
			level = String.format(" %d<%d ", q.getLevel() + 1, q.getLevel());

		} else {
			level = String.format(" %d>%d ", q.getLevel() - 1, q.getLevel());

		}
		if (tv != null) {
			tv.setText(String.format(" %s %s %s ", name, level,
					Utils.getTime(q.getDueSecond() * 1000L)));
			icon.setVisibility(View.VISIBLE);
			tv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Tests for build action 1, where setBuildQueueDesc tests for 2. Action 1 also sets the
	 * upgrade icon, and the text is formatted without the surrounding spaces.
	 */
	private void setCombatQueueDesc(BuildQueue q, TextView tv, ImageView icon) {
		String name = Buildings.getBuild(q.getBuildID()).getName();
		if (name.length() > 7) {
			name = name.substring(0, 7) + "..";
		}
		String level = "";
		if (q.getBuildAction() == 1) {
			icon.setImageResource(R.drawable.upgrade_icon_up);
			level = String.format("%d>%d", q.getLevel() - 1, q.getLevel());
		} else {
			level = String.format("%d<%d", q.getLevel() + 1, q.getLevel());
		}

		tv.setText(String.format("%s %s %s", name, level,
				Utils.getTime(q.getDueSecond() * 1000L)));
		icon.setVisibility(View.VISIBLE);
		tv.setVisibility(View.VISIBLE);
	}

	/**
	 * View 1 shows the go_world background and view 2 the go_city one. Any other value leaves the
	 * button as it is.
	 */
	public void setCityWorld(GameSceneActivity act) {
		if (act.getCurrentView() == 1) {
			btn_city.setBackgroundResource(R.drawable.go_world);
		}
		if (act.getCurrentView() == 2) {
			btn_city.setBackgroundResource(R.drawable.go_city);
		}
	}

	/**
	 * Re-enables the city button that its click handler disables. The null check covers screens
	 * that never built a bottom panel.
	 */
	protected void enableCitySwitchButton() {
		if (btn_city != null) {
			btn_city.setEnabled(true);
		}
	}

	private void setBottomEvent(View v) {
		btn_city = (Button) v.findViewById(R.id.bottompanel_place);

		btn_city.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays disabled until enableCitySwitchButton is called, so repeated
				// taps cannot start a second scene switch. From view 2 the target is 1; from any
				// other view it is 2.
				btn_city.setEnabled(false);
				GameSceneActivity act = (GameSceneActivity) CommonActivity.this;
				if (act.getCurrentView() == 2) {
					act.switchScene(1);

				} else {
					act.switchScene(2);
				}
				// The icon is picked from the view that act reports right after switchScene
				// returns.
				setCityWorld(act);
			}
		});

		bottompanel_msg = (Button) v.findViewById(R.id.bottompanel_msg);
		bottompanel_msg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CommonActivity.this,
						MailTabActivity.class);
				// Mail, the rep button, libao and kt use request code 1, and places uses 3. The
				// other buttons start their screens without asking for a result.
				startActivityForResult(intent, 1);
			}
		});

		bottompanel_rep = (Button) v.findViewById(R.id.bottompanel_rep);
		bottompanel_rep.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CommonActivity.this,
						ReportTabActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		Button btn_task = (Button) v.findViewById(R.id.bottompanel_task);
		btn_task.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("pointID", 22);
				intent.setClass(CommonActivity.this,
						TaskTabActivity.class);
				// The play guide is read from the application's current game scene, not from this
				// screen's pg. If it is at STEP_TASKS, message 16 goes to the guide's handler
				// before the task screen opens.
				PlayGuideUtils pg =  MGameApplication.Instance().getCurrentGameSceneActivity().pg;
				if(pg!=null){
					if(pg.step==PlayGuideUtils.STEP_TASKS){
						pg.handler.sendEmptyMessage(16);
					}
				}
				startActivity(intent);
			}
		});
		Button bottompanel_place = (Button) v.findViewById(R.id.bottompanel_citys);
		bottompanel_place.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CommonActivity.this, PlaceTabActivity.class);
				intent.putExtra("flag",getCurrentView());
				startActivityForResult(intent, 3);
			}
		});

		Button bottompanel_daoju = (Button) v
				.findViewById(R.id.bottompanel_daoju);
		bottompanel_daoju.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CommonActivity.this, PropertyActivity.class);
				startActivity(intent);
			}
		});

		Button btn_hero = (Button) v.findViewById(R.id.bottompanel_hero);
		btn_hero.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CommonActivity.this, UserTabActivity.class);
				startActivity(intent);
			}
		});

		Button btn_plus = (Button) v.findViewById(R.id.bottompanel_plus);
		btn_plus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CommonActivity.this,
						CityTroopTabActivity.class);
				startActivity(intent);
			}
		});

		Button btn_report = (Button) v.findViewById(R.id.bottompanel_report);
		btn_report.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CommonActivity.this,
						ReportTabActivity.class);
				startActivity(intent);
			}
		});

		Button btn_help = (Button) v.findViewById(R.id.bottompanel_help);
		btn_help.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CommonActivity.this,
						HelpTabActivity.class);
				startActivity(intent);
			}
		});

		Button btn_top = (Button) v.findViewById(R.id.bottompanel_top);
		btn_top.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CommonActivity.this, TopActivity.class);
				startActivity(intent);
			}
		});

		Button btn_ally = (Button) v.findViewById(R.id.bottompanel_allance);
		btn_ally.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 // An ally ID of 0 shows toast msg_71 instead of opening AllyActivity with the ID
				 // as "allyId".
				 if (getCurrentUser().getAllyID() != 0) {
					 Intent intent = new Intent();
					 intent.putExtra("allyId", getCurrentUser().getAllyID());
					 intent.setClass(CommonActivity.this,
					 AllyActivity.class);
					 startActivity(intent);
				 } else {
					 Utils.getToastShort(CommonActivity.this,
					 R.string.msg_71).show();
				 }
			}
		});

		Button btn_mail = (Button) v.findViewById(R.id.bottompanel_mail);
		btn_mail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CommonActivity.this,
						MailTabActivity.class);
				startActivity(intent);
			}
		});

		Button bottompanel_libao = (Button) v.findViewById(R.id.bottompanel_libao);
		bottompanel_libao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CommonActivity.this,
						EarthDoActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		Button bottompanel_kt = (Button) v.findViewById(R.id.bottompanel_kt);
		bottompanel_kt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				 Intent intent = new Intent();
				 intent.setClass(CommonActivity.this,
				 AirResourceActivity.class);
				 startActivityForResult(intent, 1);
				 // The slide animations apply to the AirResourceActivity transition started just
				 // above.
				 overridePendingTransition(android.R.anim.slide_in_left,
				 android.R.anim.slide_out_right);
			}
		});
	}

	/**
	 * Casts the view found by resId. It returns null when the id is absent and throws
	 * ClassCastException when the view is not a LinearLayout.
	 */
	public LinearLayout getLayoutInstance(int resId) {
		return (LinearLayout) findViewById(resId);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu key toggles both panels, but only once both exist and no play guide is running;
		// returning false stops the (empty) options menu from showing, so each press asks again.
		if ((mBottomPanel != null) && (mTopPanel != null) && pg == null) {
			if (mBottomPanel.isOpen()) {
				mBottomPanel.setOpen(false, true);
			} else {
				mBottomPanel.setOpen(true, true);
			}
			if (mTopPanel.isOpen()) {
				mTopPanel.setOpen(false, true);
			} else {
				mTopPanel.setOpen(true, true);
			}

		}
		return false;
	}

	/**
	 * Closes whichever panels exist. The open methods below skip this null check, so they require
	 * showBottomPanel or showTopPanel to have run first.
	 */
	public void closeAllPanel() {
		if (mBottomPanel != null) {
			mBottomPanel.setOpen(false, true);
		}

		if (mTopPanel != null) {
			mTopPanel.setOpen(false, true);
		}
	}

	public void openAllPanel() {
		mBottomPanel.setOpen(true, true);
		mTopPanel.setOpen(true, true);
	}

	public void openButtonPanel() {
		mBottomPanel.setOpen(true, true);
	}

	public void openTopPanel() {
		mTopPanel.setOpen(true, true);
	}

	/**
	 * Only stores the queue; it appears on the next setTopBar call.
	 */
	public void showRaq(ResetAccountQueue raq) {
		this.raq = raq;
	}

	/**
	 * These accessors query the application singleton on every call, so they always return
	 * whatever it currently holds.
	 */
	public User getCurrentUser() {
		return MGameApplication.Instance().getCurrentUser();
	}

	public Client getClient() {
		return MGameApplication.Instance().getClient();
	}

	public WorldMapTile getWorldMapTile() {
		return MGameApplication.Instance().getWorldMapTile();
	}

	public GameResource getGameResource() {
		return MGameApplication.Instance().getGameResource();
	}

	public int getPayCode(){
		// The "pay_code" property must be integer text. A missing or non-numeric value makes
		// Integer.parseInt throw NumberFormatException.
		return Integer.parseInt(MConsCalculate.propertiesMap.get("pay_code"));
	}
	public PlatformInfo getPfInfo(){
		return MGameApplication.Instance().getPfInfo();
	}
	public ProgressDialog progress;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the activity, so
	 * messages posted from recivedCommand are handled there.
	 */
	public Handler handler = new Handler() {
		Bundle data;
		String[] strs;

		@Override
		public void handleMessage(Message msg) {
			// Message.getData() returns an empty Bundle when none was set, so strs is read afresh
			// for each message and is null when no "Command" array is present.
			data = msg.getData();
			if (data != null) {
				strs = data.getStringArray("Command");
			}

			// For code 1970, the progress dialog is dismissed and a toast is chosen by the first
			// string: "-63" shows str_48, "-64" shows str_49, and anything else shows new_20 as a
			// long toast.
			if (msg.what == 1970) {
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
				if (strs != null && strs.length > 0) {
					if (strs[0].equals("-63")) {
						Utils.getToastShort(CommonActivity.this,
								R.string.str_48).show();
					} else if (strs[0].equals("-64")) {
						Utils.getToastShort(CommonActivity.this,
								R.string.str_49).show();

					} else {
						Utils.getToastLong(CommonActivity.this,
								R.string.new_20).show();
					}
				}
			} else if (msg.what == 2872) {
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
			} else if (msg.what == 3873) {
				// Code 3873 shows new_27 for "1" and msg_138 for "2". Other values only dismiss
				// the dialog, as code 2872 always does.
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
				if (strs != null && strs.length > 0) {
					if (strs[0].equals("1")) {
						Utils.getToastLong(CommonActivity.this, R.string.new_27)
								.show();
					} else if (strs[0].equals("2")) {
						Utils.getToastLong(CommonActivity.this, R.string.msg_138)
								.show();
					}
				}
			} else {
				// Every other message code goes to the subclass hook.
				dispactch(msg, strs);
			}
		}
	};
	
	/**
	 * Empty here; subclasses override it to handle their own message codes with the parsed
	 * "Command" strings.
	 */
	public void dispactch(Message msg, String[] strs) {

	}

	@Override
	public void recivedCommand(CommandEvent event) {
		// The command array holds an optional target class name at index 0, the message code at
		// index 1 (parsed from its string form, so it must be integer text), and an optional
		// Bundle at index 2. For example, {null, "3873", bundle} posts what=3873 to this screen's
		// handler.
		Object[] objs = event.getCmd();
		int messageid = Integer.parseInt(String.valueOf(objs[1]));
		Message msg = new Message();
		msg.what = messageid;
		if (objs[2] != null) {
			msg.setData((Bundle) objs[2]);
		}
		
		if(objs[0] != null){//ACTIVITY前导消息
			clientCommand(objs[0], msg);
		}else{//普通消息
			clientCommand(msg);
		}
	}

	/**
	 * 处理外部对象Command
	 * 
	 * @param cmdName
	 * @param params
	 */
	public void serverCommand(String cmdName, String[] params) {

	}
	
	/**
	 * A targeted message is posted only when the name equals this instance's runtime class name.
	 * Every other listener drops it.
	 */
	public void clientCommand(Object className,Message msg) {//推送指定ACTIVITY
		String name = String.valueOf(className);
		if(name.equals(this.getClass().getName()))
		handler.sendMessage(msg);
	}
	
	public void clientCommand(Message msg) {
		handler.sendMessage(msg);
	}

	/**
	 * True between onResume and onPause, and cleared again in onDestroy.
	 */
	private boolean isResume = false;

	public boolean isResume() {
		return isResume;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		isResume = true;
		Utils.debug(TAG, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResume = false;
		Utils.debug(this.getClass().getName(), "onPause");
	}

	@Override
	public void onDestroy() {
		Utils.debug(this.getClass().getName(), "onDestroy");
		// The listener is removed before super.onDestroy, so the client stops posting commands to
		// this screen.
		if (getClient() != null) {
			getClient().removeCommandListener(this);

		}
		 super.onDestroy();
		 
		isResume = false;
	}
	
	public boolean isMulti = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// The "err" default marks a missing preference. Only a stored value changes the
		// application language, through its language key.
		String userLanguage = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_default_language_key", "err");

		if(!userLanguage.equals("err")){
			MGameApplication.Instance().setLanguage(MConsCalculate.getLangaugeKey(userLanguage));
		}
		TAG = this.getClass().getName();
		// This dialog is the one the handler dismisses for codes 1970, 2872 and 3873.
		progress = new ProgressDialog(this);
		progress.setCanceledOnTouchOutside(false);
		Utils.debug(TAG, "onStart");

			Client c = getClient();
			if (c != null) {
				// isMulti registers the screen beside other instances of its class; subclasses set it before
				// this runs.
				if (isMulti) {
					c.addSharedCommandListener(this);
				} else {
					c.addCommandListener(this);
				}
			}
			
			// Each created screen passes itself to the crash handler singleton.
			CrashHandler crashHandler = CrashHandler.getInstance();
			crashHandler.setContext(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
	
	}



	@Override
	public void finish() {
		// Marks the broadcast entries for this class name as expired before the activity finishes.
		Orderbroadcast.markExpired(getClass().getName());
		 super.finish();
	}
}
