/*
 * Robolectric tests of the game scene: each test starts the server, logs the player in with
 * enter() and then drives the scene with key presses, panel clicks, engine events sent through
 * Natives.hostEvent and server pushes sent through GameServer.push. enter() records how many
 * engine lines already existed so that sent() returns only the lines this scene produced. Tests
 * that need countdowns, marches, queued builds or a special status set them in the world before
 * enter(), and the local runUntil lets real time pass as well as device time so the clock-based
 * figures move. opens() watches activity creation to catch screens that finish at once and then
 * unwinds back to the scene, so one test can open many screens in turn.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.MConsCalculate;
import com.renlalia.client.User;
import com.renlalia.uc.R;
import com.renlalia.utils.GameGuideUtils;
import com.renlalia.utils.PlayGuideUtils;
import com.renlalia.v2.application.MGameApplication;
import com.xiaoyi.game.Natives;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stub.device.Device;
import stub.server.GameServer;
import stub.server.World;

/** The game scene: the engine stand-in, the panels, the city state and the server's pushes. */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {
	/**
	 * One hour in milliseconds, 3,600,000; used for build due times, march arrivals and status
	 * ends.
	 */
	private static final long HOUR = 3600000L;
	private Device device;
	private GameSceneActivity scene;
	/**
	 * Size of the engine command list when enter() started; the list itself is not cleared between
	 * scenes.
	 */
	private int sentBefore;

	@Before
	public void setUp() throws Exception {
		GameServer.start();
		device = new Device();
	}

	@After
	public void tearDown() {
		GameServer.stop();
	}

	private World world() {
		return GameServer.world();
	}

	private World.Account player() {
		return world().account("player");
	}

	/** Logs the seeded player into the scene and waits until the engine has its start. */
	private void enter() throws Exception {
		// Taken before entering, so lines from login and from earlier scenes fall before the slice
		// sent() returns.
		sentBefore = Natives.getLocalCommands().size();
		scene = InGame.enter(device);
		// contains compares whole lines, so an element must equal this text exactly, trailing
		// space included.
		assertTrue(device.runUntil(() -> sent().contains("/loc initfinish "), 5000));
	}

	/** The lines the engine got since enter(). */
	private List<String> sent() {
		List<String> all = Natives.getLocalCommands();
		// Each call slices again from sentBefore to the current size, so lines added later show up
		// on the next call.
		return all.subList(sentBefore, all.size());
	}

	private String text(int id) {
		return ((TextView) scene.findViewById(id)).getText().toString();
	}

	private List<String> texts(int id) {
		return Device.texts(scene.findViewById(id));
	}

	private World.March march(int type, int from, int to, long inMillis) {
		World.March m = new World.March();
		// Ids come from the world so they do not clash with the seeded ones; the arrival is
		// wall-clock time plus the delay, so a march due in 2 hours reads 01:59:xx a few seconds
		// later.
		m.id = world().newId();
		m.marchType = type;
		m.fromCityID = from;
		m.toCityID = to;
		m.arrival = System.currentTimeMillis() + inMillis;
		world().marches.add(m);
		return m;
	}

	/** The capital's woodcutter on point 1 goes to level 1 within the hour. */
	private void woodcutterQueued() {
		World.BuildOrder o = new World.BuildOrder();
		o.id = world().newId();
		// The chained assignment sets point, building, level and action all to 1.
		o.point = o.buildID = o.level = o.action = 1;
		// Due one hour from now, so the top bar shows 00:59:xx once a few seconds have gone by.
		o.due = System.currentTimeMillis() + HOUR;
		player().capital.buildQueue.add(o);
	}

	/** A key pressed and let go, as the device hands it to the shown window. */
	private void key(int code) {
		View decor = scene.getWindow().getDecorView();
		// A down and an up event go through the decor view, as a real press would, and the step
		// afterwards lets any work they posted run.
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		device.step();
	}

	private void menuKey() {
		key(KeyEvent.KEYCODE_MENU);
	}

	/** Lets the time pass on the device: its clock and the real one (the game clock). */
	private boolean runUntil(java.util.function.BooleanSupplier condition, long millis) {
		// Each poll sleeps 50 ms of real time and idles the main looper for 50 ms, so device time
		// and the system clock advance together; device.runUntil alone would not move the clock
		// the countdowns read.
		return device.runUntil(() -> {
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt turns into an unchecked exception, which fails the test.
				throw new IllegalStateException(e);
			}
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// The condition is checked both before and after the wait, so a change made during the
			// idle is seen in the same poll.
			return condition.getAsBoolean();
		}, millis);
	}

	/** The engine gets the start in order; a player in normal status asks airinfo and combatqueue. */
	@Test
	public void openingSendsTheEngineItsStartAndAsksTheServer() throws Exception {
		World.City c = player().capital;
		woodcutterQueued();
		march(4, World.tileID(10, 10), c.tileID, HOUR);
		world().notice = "Maintenance at dawn";
		enter();

		List<String> sent = sent();
		// The first six engine lines, checked by prefix: map, user, city list, build list, init
		// finish, then the queued woodcutter's updatebuild on point 1.
		String[] order = { "/loc mapinfo {\"mapId\":1", "/loc userinfo {\"userId\":" + player().userID,
				"/loc citylist [{\"tileID\":" + c.tileID, "/loc buildlist [", "/loc initfinish ",
				"/loc updatebuild " + c.tileID + " 1 0 2 " };
		for (int i = 0; i < order.length; i++) {
			// sent.get(i) is compared for i from 0 to 5, so any extra line among the first six
			// fails the test, and so does a list shorter than six.
			assertTrue(sent.toString(), sent.get(i).startsWith(order[i]));
		}
		User user = MGameApplication.Instance().getCurrentUser();
		// Maintenance info and the combat queue arrive from separate server answers after the
		// scene starts, so both are polled; the queue's single entry is the seeded march.
		assertTrue(device.runUntil(() -> MConsCalculate.getMaintenanceInfo() != null
				&& "Maintenance at dawn".equals(MConsCalculate.getMaintenanceInfo().getMessasge())
				&& user.getCombatQueue() != null && user.getCombatQueue().size() == 1, 5000));
	}

	/** The top panel shows the city, its queues, the pending deletion and the notice; the tick counts down. */
	@Test
	public void topPanelShowsTheCityAndTicks() throws Exception {
		World.Account a = player();
		a.status = User.STATUS_DELETING;
		// The account's deletion status ends three hours from now.
		a.statusEnd = System.currentTimeMillis() + 3 * HOUR;
		woodcutterQueued();
		march(4, World.tileID(10, 10), a.capital.tileID, 2 * HOUR);
		world().notice = "Maintenance tonight";
		enter();

		assertEquals("player's city", text(R.id.topbar_city_name));
		// The figures here come from the seeded world; zero outgoing food is drawn in red, as is
		// the food figure.
		assertEquals("750", text(R.id.topbar_wood_txt));
		assertEquals("0", text(R.id.topbar_outfood_txt));
		assertEquals(Color.RED, ((TextView) scene.findViewById(R.id.topbar_outfood_txt)).getCurrentTextColor());
		assertEquals(Color.RED, ((TextView) scene.findViewById(R.id.topbar_food_txt)).getCurrentTextColor());
		assertEquals("800", text(R.id.topbar_warehouse_capacity));
		assertEquals("12", text(R.id.topbar_city_upkeep)); // the buildings' 2 and 10 Legionnaires
		assertEquals("2", text(R.id.topbar_city_population));
		assertEquals("[System] Welcome to Aurora!", text(R.id.topbar_posts));
		// The deletion, maintenance and attack rows appear only after the server has answered, so
		// they are waited for with real time passing.
		assertTrue(runUntil(() -> texts(R.id.topbar_resetaccount).contains(scene.getString(R.string.tex_43))
				&& texts(R.id.topbar_maintenance).contains("Maintenance tonight")
				&& texts(R.id.topbar_combats).contains("1 attacks coming"), 5000));
		// The second text of the combat row is the countdown of the march due in two hours.
		assertTrue(texts(R.id.topbar_combats).get(1).startsWith("01:59:"));
		String row = text(R.id.topbar_buildinfo_txt1);
		// The building's name is cut to "Woodcut..", followed by the level change 0>1 and the time
		// left.
		assertTrue(row, row.startsWith(" Woodcut..  0>1  00:59:"));
		assertEquals(View.GONE, scene.findViewById(R.id.topbar_buildinfo_txt2).getVisibility());
		// The row has to change within 3 seconds, which proves the tick keeps updating it while
		// real time passes.
		assertTrue(runUntil(() -> !text(R.id.topbar_buildinfo_txt1).equals(row), 3000));
	}

	/** The menu key opens both panels and closes them again. */
	@Test
	public void menuKeyTogglesBothPanels() throws Exception {
		enter();
		// Both panels start closed when the scene opens.
		assertFalse(scene.mTopPanel.isOpen());
		assertFalse(scene.mBottomPanel.isOpen());
		menuKey();
		assertTrue(scene.mTopPanel.isOpen());
		assertTrue(scene.mBottomPanel.isOpen());
		// isShown is true only when the button and every parent are visible, so this checks that
		// the bottom panel really shows.
		assertTrue(scene.findViewById(R.id.bottompanel_hero).isShown());
		menuKey();
		assertFalse(scene.mTopPanel.isOpen());
		assertFalse(scene.findViewById(R.id.bottompanel_hero).isShown());
	}

	/** The city/world button switches the engine's view and is enabled again once it answered. */
	@Test
	public void cityWorldButtonSwitchesTheView() throws Exception {
		enter();
		menuKey();
		View button = scene.findViewById(R.id.bottompanel_place);
		button.performClick();
		// The button stays disabled until the engine has answered the switch.
		assertFalse(button.isEnabled());
		assertTrue(runUntil(() -> button.isEnabled(), 3000));
		assertTrue(sent().contains("/loc switch "));
		// The scene starts in the city view, so one switch leaves it in the world view.
		assertEquals(GameSceneActivity.VIEW_WORLD, scene.getCurrentView());
	}

	/** Each bottom-panel button opens its screen; the alliance button without an alliance tells so. */
	@Test
	@SuppressWarnings("unchecked")
	public void bottomButtonsOpenTheirScreens() throws Exception {
		enter();
		// Pairs of button id and the screen it opens; two pairs open ReportTabActivity and two
		// open MailTabActivity.
		Object[][] buttons = { { R.id.bottompanel_msg, MailTabActivity.class },
				{ R.id.bottompanel_rep, ReportTabActivity.class }, { R.id.bottompanel_task, TaskTabActivity.class },
				{ R.id.bottompanel_citys, PlaceTabActivity.class },
				{ R.id.bottompanel_daoju, com.renlalia.v2.drag.PropertyActivity.class },
				{ R.id.bottompanel_hero, UserTabActivity.class }, { R.id.bottompanel_plus, CityTroopTabActivity.class },
				{ R.id.bottompanel_report, ReportTabActivity.class }, { R.id.bottompanel_help, HelpTabActivity.class },
				{ R.id.bottompanel_top, TopActivity.class }, { R.id.bottompanel_libao, EarthDoActivity.class },
				{ R.id.bottompanel_kt, AirResourceActivity.class }, { R.id.bottompanel_mail, MailTabActivity.class } };
		for (Object[] b : buttons) {
			// The menu key is pressed before each click, and performClick runs the listener
			// directly without needing a tap on the screen.
			menuKey();
			opens((Class<? extends Activity>) b[1], () -> scene.findViewById((Integer) b[0]).performClick());
		}
		menuKey();
		scene.findViewById(R.id.bottompanel_allance).performClick();
		// The player of the seed has no alliance, so the button only shows the msg_71 toast.
		assertEquals(scene.getString(R.string.msg_71), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Does what opens the screen, waits until it has opened (a screen may close itself at once
	 * when its own data is missing) and closes what opened; the screen made.
	 */
	private Activity opens(Class<? extends Activity> screen, Runnable action) {
		List<Activity> created = new ArrayList<Activity>();
		// Registered before the action runs, so a screen created and finished during the action is
		// still recorded.
		Application.ActivityLifecycleCallbacks watch = new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {
				created.add(a);
			}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle b) {}
			public void onActivityDestroyed(Activity a) {}
		};
		scene.getApplication().registerActivityLifecycleCallbacks(watch);
		action.run();
		// Waits for creation rather than for the screen to be shown, since a screen without its
		// data may finish before it is ever current.
		assertTrue(screen.getName(), device.runUntil(() -> created.stream().anyMatch(a -> a.getClass() == screen), 5000));
		scene.getApplication().unregisterActivityLifecycleCallbacks(watch);
		// Unwinds one screen at a time, stepping after each finish, until the scene is on top
		// again; a screen that opened another is unwound as well.
		while (device.current() != scene) {
			device.current().finish();
			device.step();
		}
		// The assertion above already required a screen of this class, so findFirst finds one
		// here.
		return created.stream().filter(x -> x.getClass() == screen).findFirst().get();
	}

	private void opens(String event, Class<? extends Activity> screen, String extra, int value) {
		Activity a = opens(screen, () -> Natives.hostEvent(event));
		// With a null extra the comparison is value against value, so only the screen is checked;
		// for example the viewbuild 71 call checks just that MedicalTabActivity opened.
		assertEquals(value, extra == null ? value : a.getIntent().getIntExtra(extra, -1));
	}

	/** viewbuild and viewtile open the screen of the point or field type; chat, map scale and /qm. */
	@Test
	public void engineEventsOpenTheirScreens() throws Exception {
		enter();
		// The point number picks the screen: 26 and 30 open different ones, and the point is
		// passed on in the pointID extra.
		opens("/client viewbuild 26", BuildTabActivity.class, "pointID", 26);
		opens("/client viewbuild 30", BuildListTabActivity.class, "pointID", 30);
		opens("/client viewbuild 71", MedicalTabActivity.class, null, 0);
		// The last field of viewtile picks the screen: 0, 10, 12 and 3 each open a different one,
		// while the tile always goes into tileID.
		opens("/client viewtile 1234 0", WildernessActivity.class, "tileID", 1234);
		opens("/client viewtile 1234 10", TradingCenterActivity.class, "tileID", 1234);
		opens("/client viewtile 1234 12", CsbBaseActivity.class, "tileID", 1234);
		opens("/client viewtile 1234 3", TileInfoActivity.class, "tileID", 1234);
		opens("/client open_chat", ChatActivity.class, null, 0);
		Natives.hostEvent("/client m_scale 2 1.5");
		// The scale for the world view must be exactly 1.5, as the delta is 0.
		assertEquals(1.5f, Utils.getMapScale(GameSceneActivity.VIEW_WORLD), 0f);
		Natives.hostEvent("/qm 7 12 3");
		// The /qm line reaches the server, which records the text after the command.
		assertTrue(device.runUntil(() -> world().engineMessages.contains("7 12 3"), 5000));
		// Both events are sent without an assertion; the test only needs them to pass without an
		// exception.
		Natives.hostEvent("/loc ready");
		Natives.hostEvent("/client");
	}

	/** open_meun 2 shows the newbie dialog; three choices open their screens, the fourth starts the guide. */
	@Test
	@SuppressWarnings("unchecked")
	public void newbieDialogOffersItsChoices() throws Exception {
		enter();
		Natives.hostEvent("/client open_meun 2");
		// Waiting for go4 makes sure the dialog found is the newbie dialog and not some other one.
		assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.go4) != null, 3000));
		Dialog d = ShadowDialog.getLatestDialog();
		Object[][] choices = { { R.id.go3, NewPlayerActivity.class }, { R.id.go_task_1, TaskTabActivity.class },
				{ R.id.go2, ForumActivity.class } };
		for (Object[] c : choices) {
			// The same dialog is reused for each choice, and opens() returns to the scene before
			// the next click.
			opens((Class<? extends Activity>) c[1], () -> d.findViewById((Integer) c[0]).performClick());
		}
		d.findViewById(R.id.go4).performClick();
		assertFalse(d.isShowing());
		// The fourth choice creates the scene's play guide and shows its welcome alert.
		assertNotNull(scene.pg);
		AlertDialog welcome = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(scene.getString(R.string.guide_welcome), Shadows.shadowOf(welcome).getMessage().toString());
	}

	/** The build list's choice builds through the scene: queued on the server, paid, shown. */
	@Test
	public void buildingFromTheSceneIsQueuedAndPaid() throws Exception {
		enter();
		World.City c = player().capital;
		Natives.hostEvent("/client viewbuild 30");
		assertTrue(device.runUntilShown(BuildListTabActivity.class, 5000));
		// The row is found by its formatted text: the building's name followed by four cost
		// figures.
		device.tap(scene.getString(R.string.build_row, "Warehouse", 130, 160, 90, 40));
		assertTrue(device.runUntilShown(GameSceneActivity.class, 5000));
		// Wood drops from 750 to 620 once the build is paid, and the first queue row then shows
		// the warehouse going from level 0 to 1.
		assertTrue(runUntil(() -> text(R.id.topbar_wood_txt).equals("620")
				&& text(R.id.topbar_buildinfo_txt1).startsWith(" Warehou..  0>1 "), 5000));
		World.BuildOrder o = c.buildQueue.get(0);
		assertEquals(30, o.point);
		assertEquals(10, o.buildID);
		assertEquals(1, o.level);
		// The server's copy of the city is charged as well.
		assertEquals(620, (int) c.wood);
		// The scene sends an addbuild for point 30 and then an updatebuild for the same point.
		assertTrue(sent().stream().anyMatch(l -> l.startsWith("/loc addbuild {") && l.contains("\"pointID\":30")));
		assertTrue(sent().stream().anyMatch(l -> l.startsWith("/loc updatebuild " + c.tileID + " 30 0 2 ")));
	}

	/** A build the server refuses for lack of resources is rolled back with its toast. */
	@Test
	public void aRefusedBuildIsRolledBack() throws Exception {
		enter();
		World.City c = player().capital;
		// The wood is emptied while holding the world object's monitor, so the build below is
		// refused for lack of resources.
		synchronized (world()) {
			c.wood = 0;
		}
		Natives.hostEvent("/client viewbuild 30");
		assertTrue(device.runUntilShown(BuildListTabActivity.class, 5000));
		device.tap(scene.getString(R.string.build_row, "Warehouse", 130, 160, 90, 40));
		assertTrue(device.runUntilShown(GameSceneActivity.class, 5000));
		// The refusal shows as a removebuild for point 30, undoing the build the scene had already
		// placed.
		assertTrue(runUntil(() -> sent().contains("/loc removebuild " + c.tileID + " 30"), 5000));
		assertEquals(scene.getString(R.string.loading_17), ShadowToast.getTextOfLatestToast());
		User user = MGameApplication.Instance().getCurrentUser();
		// After the rollback the user has no build on point 30, the top bar shows 0 wood and the
		// server's queue is empty.
		assertFalse(user.hasPointBuild(30));
		assertTrue(runUntil(() -> text(R.id.topbar_wood_txt).equals("0"), 5000));
		assertTrue(c.buildQueue.isEmpty());
	}

	private void push(int id, String... fields) throws Exception {
		// Fails the test at once when the server reports that the push was not delivered.
		assertTrue(GameServer.push("player", id, fields));
	}

	private void toast(String text) {
		// Only the latest toast is compared, so each expected toast must be awaited before the
		// next push replaces it.
		assertTrue(text, runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	/** The server's pushes and GameService's nm reach the scene. */
	@Test
	public void serverPushesReachTheScene() throws Exception {
		// Placing the player in alliance 5 lets the alliance push below, which is addressed to
		// alliance 5, be shown.
		player().allianceId = 5;
		enter();
		int tile = player().capital.tileID;
		// With an alliance set, the reports button disappears while the message button stays.
		assertTrue(runUntil(() -> scene.findViewById(R.id.bottompanel_rep).getVisibility() == View.GONE, 5000));
		assertEquals(View.VISIBLE, scene.findViewById(R.id.bottompanel_msg).getVisibility());
		push(1360, "{\"type\":2,\"username\":\"Ann\",\"content\":\"Hello world\"}");
		push(1251, "{\"allianceID\":5,\"username\":\"Bob\",\"content\":\"Hi allies\"}");
		// The chat push is shown as "[Ann] ..." and the alliance push as "[Alliance] Bob: ..." in
		// the same posts line.
		assertTrue(runUntil(() -> text(R.id.topbar_posts).contains("[Ann] Hello world")
				&& text(R.id.topbar_posts).contains("[Alliance] Bob: Hi allies"), 5000));
		push(7257, "{\"userID\":\"10002\",\"content\":\"Meet at dawn\"}");
		NotificationManager nm = (NotificationManager) scene.getSystemService(Context.NOTIFICATION_SERVICE);
		// The private message push posts a notification whose text is the message content.
		assertTrue(runUntil(() -> Shadows.shadowOf(nm).getAllNotifications().stream().anyMatch(
				n -> "Meet at dawn".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))), 5000));
		// The push carries records separated by semicolons; the first sets point 26 to level 3 and
		// the second removes point 1, each forwarded to the engine.
		push(53, tile + ",26,24,3,0;" + tile + ",1,1,0,0");
		assertTrue(runUntil(() -> sent().contains("/loc updatebuild " + tile + " 26 3 1 0 0")
				&& sent().contains("/loc removebuild " + tile + " 1"), 5000));
		assertEquals(3, MGameApplication.Instance().getCurrentUser().getBuild(26).getLevel());
		// This push tells the engine to move to city 4321.
		push(767, "city", "4321");
		assertTrue(runUntil(() -> sent().contains("/loc goto_city 4321"), 5000));
		// Each of these pushes is expected to end in its own toast, checked one after another.
		push(1871, "addbuildqueue", "-10");
		toast(scene.getString(R.string.msg_141));
		push(1891, String.valueOf(R.string.msg_101));
		toast(scene.getString(R.string.msg_101));
		push(2049, "err", "-93");
		toast(scene.getString(R.string.n_62));
		push(4375, "ok");
		toast(scene.getString(R.string.tex_60));
		// Forwarded with no data and not checked; the step only lets it run before the next push.
		Orderbroadcast.forwardCommandPush(3873, null);
		device.step();
		// A draw result is shown in an alert naming both teams; confirming it ends the program,
		// which the shadow records as a kill of this process.
		push(2401, "{\"isDogfall\":1,\"teamName1\":\"Red\",\"teamName2\":\"Blue\"}");
		String result = scene.getString(R.string.n_45, "Red", "Blue");
		assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && result.equals(
				String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 5000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(device.runUntil(() -> ShadowProcess.wasKilled(Process.myPid()), 3000));
	}

	/** Push 7 logs the player out: its dialog, then the program ends. */
	@Test
	public void forcedLogoutEndsTheProgram() throws Exception {
		enter();
		push(7, "1");
		// The forced logout shows the msg_195 alert; its positive button ends the process.
		assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && scene.getString(R.string.msg_195)
				.equals(String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 5000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(device.runUntil(() -> ShadowProcess.wasKilled(Process.myPid()), 3000));
	}

	/** Back in the world view goes to the city; back in the city asks to exit. */
	@Test
	public void backGoesToTheCityThenAsksToExit() throws Exception {
		enter();
		menuKey();
		scene.findViewById(R.id.bottompanel_place).performClick();
		assertTrue(runUntil(() -> scene.getCurrentView() == GameSceneActivity.VIEW_WORLD, 3000));
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(runUntil(() -> scene.getCurrentView() == GameSceneActivity.VIEW_CITY, 3000));
		// The alert shown before is kept so the check below proves that back opened a new dialog.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		key(KeyEvent.KEYCODE_BACK);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(before, exit);
		assertEquals(scene.getString(R.string.loading_43), String.valueOf(Shadows.shadowOf(exit).getMessage()));
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(device.runUntil(() -> ShadowProcess.wasKilled(Process.myPid()), 3000));
	}

	/** In free war, open_meun 6 offers to leave it; leaving sends freewar and applies the answer. */
	@Test
	public void leavingFreeWar() throws Exception {
		player().status = User.STATUS_FREEWAR;
		// Free war ends five hours from now, so the dialog reads 04:59:xx a few seconds later.
		player().statusEnd = System.currentTimeMillis() + 5 * HOUR;
		enter();
		User user = MGameApplication.Instance().getCurrentUser();
		// The menu event is only sent once scene.usi has been set.
		assertTrue(runUntil(() -> scene.usi != null, 5000));
		Natives.hostEvent("/client open_meun 6");
		assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != null && Device.texts(ShadowDialog.getLatestDialog()
				.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("Free war ends in 04:59:")), 3000));
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.c_dialog_positive).performClick();
		// Both the local status and the progress dialog are polled, because the answer comes back
		// from the server later.
		assertTrue(runUntil(() -> user.getStatus() == User.STATUS_NORMAL && !scene.progress.isShowing(), 5000));
		assertEquals(User.STATUS_NORMAL, player().status);
	}

	/** On holiday the scene shows its dialog at once; leaving holiday applies the answer. */
	@Test
	public void holidayShowsItsDialog() throws Exception {
		player().status = User.STATUS_HOLIDAY;
		// Thirty hours is one day and six hours, so after a few seconds the dialog reads 1d
		// 05:59:xx.
		player().statusEnd = System.currentTimeMillis() + 30 * HOUR;
		enter();
		User user = MGameApplication.Instance().getCurrentUser();
		assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(Shadows
				.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("You are on holiday for 1d 05:59:"), 5000));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(runUntil(() -> user.getStatus() == User.STATUS_NORMAL, 5000));
		assertEquals(User.STATUS_NORMAL, player().status);
	}

	private PopupWindow popup() {
		// The popup created last anywhere in the application, not necessarily the one still
		// showing.
		return Shadows.shadowOf(scene.getApplication()).getLatestPopupWindow();
	}

	/** The window y of each shown popup whose label (testshow) reads one of the texts, in the texts' order. */
	private List<Integer> popupTops(String... texts) {
		List<Integer> tops = new ArrayList<>();
		// Every window the scene's window manager has added, popups included.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(scene.getWindowManager())).getViews();
		// The loop over texts is the outer one, so the result follows the order of the texts; a
		// text no window shows adds nothing and one shown twice adds two entries, which is why the
		// caller checks the size.
		for (String text : texts) {
			for (View w : windows) {
				TextView label = w.findViewById(R.id.testshow);
				if (label != null && text.contentEquals(label.getText())) {
					// The y of the window's layout params is its vertical position.
					tops.add(((WindowManager.LayoutParams) w.getLayoutParams()).y);
				}
			}
		}
		return tops;
	}

	/** The newbie guide: at first focus with a small population GameGuideUtils runs its steps to the tasks. */
	@Test
	public void gameGuideRunsOnFirstFocus() throws Exception {
		enter();
		// The guide's first popup appears soon after entering, without any event being sent.
		assertTrue(runUntil(() -> popup() != null, 3000));
		View dialog = popup().getContentView();
		assertEquals(scene.getResources().getStringArray(R.array.newplay)[0],
				((TextView) dialog.findViewById(R.id.text)).getText().toString());
		dialog.findViewById(R.id.guild_ok).performClick();
		// Accepting the first popup moves the guide on to step 2.
		assertEquals(2, GameGuideUtils.instance().getStep());
		for (int i = 0; i < 5; i++) { // the panels, the top panel, its figures, the world map, the map's tiles
			PopupWindow p = popup();
			// Each of the five popups closes on a click anywhere on its content.
			p.getContentView().performClick();
			assertFalse(p.isShowing());
			if (i == 0) { // the command bar's three labels stand one under another
				String[] texts = scene.getResources().getStringArray(R.array.newplay_screen_2);
				// Entries 4 to 6 of the guide's second screen are the command bar's labels.
				List<Integer> tops = popupTops(texts[4], texts[5], texts[6]);
				assertEquals(3, tops.size());
				// Strictly growing y values mean each label stands below the one before it.
				assertTrue(tops.toString(), tops.get(0) < tops.get(1) && tops.get(1) < tops.get(2));
			}
		}
		// The seventh popup is passed through its box, then one more popup is dismissed by a click
		// on its content.
		popup().getContentView().findViewById(R.id.pop7_box).performClick();
		popup().getContentView().performClick();
		View last = popup().getContentView();
		// The last popup offers no cancel, only OK, which leads to the tasks screen.
		assertEquals(View.GONE, last.findViewById(R.id.guild_cancel).getVisibility());
		last.findViewById(R.id.guild_ok).performClick();
		assertTrue(device.runUntilShown(TaskTabActivity.class, 5000));
	}

	private void next(int textId) {
		// Waits up to 8 seconds for a showing alert with this exact message, then confirms it and
		// steps so the guide's next action runs.
		assertTrue(runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing() && scene.getString(textId).equals(
						String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())), 8000));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		device.step();
	}

	/** The newbie dialog's guide (PlayGuideUtils): build, wait, the panels, the tasks, the end. */
	@Test
	public void playGuideRunsItsSteps() throws Exception {
		enter();
		Natives.hostEvent("/client open_meun 2");
		assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.go4) != null, 3000));
		ShadowDialog.getLatestDialog().findViewById(R.id.go4).performClick();
		// Kept in a local because the guide clears scene.pg when it ends, and its steps are still
		// read after that.
		PlayGuideUtils pg = scene.pg;
		next(R.string.guide_welcome);
		assertEquals(PlayGuideUtils.STEP_BUILD, pg.step);
		Natives.hostEvent("/client viewbuild 1");
		assertTrue(device.runUntilShown(BuildTabActivity.class, 5000));
		BuildTabActivity tab = (BuildTabActivity) device.current();
		// The upgrade button sits in the tab's current child activity; the click waits until the
		// guide is on its upgrade step and the button is enabled.
		assertTrue(runUntil(() -> pg.step == PlayGuideUtils.STEP_UPGRADE && tab.getLocalActivityManager()
				.getCurrentActivity().findViewById(R.id.upgrade_button_up).isEnabled(), 5000));
		tab.getLocalActivityManager().getCurrentActivity().findViewById(R.id.upgrade_button_up).performClick();
		assertTrue(device.runUntilShown(GameSceneActivity.class, 5000));
		// After the build starts and the scene returns, the guide waits for the build to finish.
		assertTrue(runUntil(() -> pg.step == PlayGuideUtils.STEP_WAIT, 5000));
		next(R.string.guide_done);
		next(R.string.guide_panel);
		// The panel dialog opens both panels and moves the guide to its tasks step.
		assertTrue(scene.mTopPanel.isOpen() && scene.mBottomPanel.isOpen());
		assertEquals(PlayGuideUtils.STEP_TASKS, pg.step);
		scene.findViewById(R.id.bottompanel_task).performClick();
		assertTrue(device.runUntilShown(TaskTabActivity.class, 5000));
		// Closing the tasks screen is what makes the guide show its final dialog.
		device.current().finish();
		assertTrue(device.runUntilShown(GameSceneActivity.class, 5000));
		next(R.string.guide_end);
		// Confirming the last dialog clears the scene's guide.
		assertTrue(runUntil(() -> scene.pg == null, 3000));
	}
}
