/*
 * Runs the building screens end to end: each test seeds the GameServer world, logs in with
 * InGame.enter, opens a point by posting the engine's viewbuild event, and clicks buttons on the
 * UpgradeActivity or the build list. Results are checked in three places: the server world's
 * queue, stocks and builds; the client's User from MGameApplication; and the engine command lines
 * sent since a mark. Seeding has to come before enter, since login reads the world as it then
 * stands, and changes made after login lock the world object.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Build;
import com.renlalia.client.BuildQueue;
import com.renlalia.client.User;
import com.renlalia.uc.R;
import com.renlalia.v2.application.MGameApplication;
import com.xiaoyi.game.Natives;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.device.Device;
import stub.server.GameServer;
import stub.server.World;

/** Buildings: each job through the engine's tap on a building point, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BuildingTest {
	/**
	 * Drives and steps the activities; player is the seeded "player" account and city is its
	 * capital, which tests change before logging in.
	 */
	private Device device;
	private World.Account player;
	private World.City city;

	@Before
	public void setUp() throws Exception {
		GameServer.stop(); // a fresh world for each test
		GameServer.start();
		device = new Device();
		player = GameServer.world().account("player");
		city = player.capital;
	}

	@After
	public void tearDown() {
		// the screens close and stop listening before the connection goes
		for (int i = 0; i < 20 && device.current() != null; i++) {
			// Bounded to 20 rounds so a screen that will not close cannot hang the run; each step
			// lets the finish take effect before the next check.
			device.current().finish();
			device.step();
		}
		GameServer.stop();
	}

	/** Logs the seeded player (with what the test set up in its world) into the scene. */
	private void enter() throws Exception {
		InGame.enter(device);
	}

	/** Taps the building on the point as the engine reports it; the building screen that opens. */
	private UpgradeActivity open(int point) {
		// Each wait gives up after 5000 ms and fails the assertion; the cast holds only where a
		// building stands, since an empty point opens BuildListTabActivity instead.
		Natives.hostEvent("/client viewbuild " + point);
		assertTrue(device.runUntilShown(BuildTabActivity.class, 5000));
		final BuildTabActivity tab = (BuildTabActivity) device.current();
		assertTrue(device.runUntil(() -> tab.getLocalActivityManager().getCurrentActivity() != null, 5000));
		device.step();
		return (UpgradeActivity) tab.getLocalActivityManager().getCurrentActivity();
	}

	private static List<String> shown(Activity a) {
		return Device.texts(a.getWindow().getDecorView());
	}

	private static boolean visible(Activity a, int id) {
		return a.findViewById(id).isShown();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String string(int id, Object... args) {
		return RuntimeEnvironment.getApplication().getString(id, args);
	}

	/** Waits for the toast with the string. */
	private boolean toasted(int id) {
		// Compares with the latest toast each time the device runs, so an earlier toast with the
		// same text would also pass.
		final String s = string(id);
		return device.runUntil(() -> s.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	private boolean backInScene() {
		return device.runUntilShown(GameSceneActivity.class, 5000);
	}

	private static User user() {
		return MGameApplication.Instance().getCurrentUser();
	}

	/** The server's order on the point, or null. */
	private World.BuildOrder order(World.City c, int point) {
		// Locks the world object, as the other test code here does when it touches server state
		// after login.
		synchronized (GameServer.world()) {
			for (World.BuildOrder o : c.buildQueue) {
				if (o.point == point) {
					return o;
				}
			}
		}
		return null;
	}

	private int[] cost(int buildID, int level) {
		// Tests read [0] as wood and [3] as food (as shown on the screen and in build rows), and
		// [4] as seconds of build time.
		return GameServer.world().catalogue.buildings.get(buildID).cost(level);
	}

	/** Whether the engine got a line starting with the prefix since the mark. */
	private static boolean engineGot(int from, String prefix) {
		// Only lines from the mark on count; the mark is the list size taken just before the
		// action.
		List<String> sent = Natives.getLocalCommands();
		for (String line : sent.subList(from, sent.size())) {
			if (line.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/** The nth field point (from 0) of the city with that kind of resource field. */
	private static int field(World.City c, int buildID, int nth) {
		for (World.Build b : c.builds.values()) {
			// Points up to 18 count as fields; nth is decremented only on a match, so nth 1 skips
			// the first matching field and returns the second, in the map's iteration order.
			if (b.point <= 18 && b.buildID == buildID && nth-- == 0) {
				return b.point;
			}
		}
		throw new IllegalStateException("no field " + buildID);
	}

	/** Big stores, food and full stocks. */
	private static void rich(World.City c) {
		// Puts buildings 10 and 11 at level 18 on points 20 and 21 and raises every kind-4 field
		// to level 5.
		c.builds.put(20, new World.Build(20, 10, 18));
		c.builds.put(21, new World.Build(21, 11, 18));
		for (World.Build b : c.builds.values()) {
			b.level = b.point <= 18 && b.buildID == 4 ? 5 : b.level;
		}
		c.wood = c.clay = c.iron = c.food = 50000;
	}

	private static void positive() {
		// Fails unless the latest dialog is showing, then presses its positive button.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.c_dialog_positive).performClick();
	}

	@Test
	public void openingABuildingShowsLevelCostsTimeRequirementsAndDemolish() throws Exception {
		// A level-1 Warehouse on point 20, building 11 at level 19 on point 21, and one wood field
		// at level 20.
		city.builds.put(20, new World.Build(20, 10, 1));
		city.builds.put(21, new World.Build(21, 11, 19));
		int wood = field(city, 1, 0);
		city.builds.get(wood).level = 20;
		enter();
		UpgradeActivity up = open(20);
		List<String> t = shown(up);
		int[] next = cost(10, 2), now = cost(10, 1);
		assertEquals("Warehouse", text(up, R.id.upgrade_build_name));
		assertEquals("Level 1", text(up, R.id.upgrade_build_level));
		assertEquals("Stores wood, clay and iron.", text(up, R.id.upgrade_build_desc));
		assertEquals("Next: level 2", text(up, R.id.upgrade_uplevel));
		assertEquals("" + next[0], text(up, R.id.upgrade_wood_txt));
		assertEquals("" + next[3], text(up, R.id.upgrade_food_txt));
		// Shown time is 98 percent of the cost's seconds in integer math, e.g. 1000 s gives 980 s,
		// 980000 ms; startsWith allows text after the time.
		assertTrue(text(up, R.id.upgrade_trainingtime_text).startsWith(Utils.getTime(next[4] * 98 / 100 * 1000L)));
		assertEquals("Requires:\nMain Building level 1\n", text(up, R.id.upgrade_requires_txt));
		assertEquals("Level 0", text(up, R.id.upgrade_downlevel));
		// Demolishing costs half of the present level's wood, rounded down by integer division.
		assertEquals("" + now[0] / 2, text(up, R.id.upgrade_down_wood_txt));
		assertTrue(t.contains(string(R.string.lbl_upgrade)) && t.contains(string(R.string.lbl_demolish)));
		assertFalse(visible(up, R.id.upgrade_fix_content));
		up.finish();
		assertTrue(backInScene());
		// a field at its cap: the client holds no cost of the level past it and asks the server
		final UpgradeActivity capped = open(wood);
		// Polled, because the level past the cap arrives from the server after the screen opens.
		assertTrue(device.runUntil(() -> text(capped, R.id.upgrade_uplevel).equals("Next: level 21"), 5000));
		assertEquals("" + cost(1, 21)[0], text(capped, R.id.upgrade_wood_txt));
		capped.finish();
		assertTrue(backInScene());
		// one level below its cap: demolishing costs half of the present level
		assertEquals("" + cost(11, 19)[0] / 2, text(open(21), R.id.upgrade_down_wood_txt));
	}

	@Test
	public void upgradeQueuesTakesTheCostAndTellsTheEngine() throws Exception {
		enter();
		int mark = Natives.getLocalCommands().size();
		UpgradeActivity up = open(26);
		up.findViewById(R.id.upgrade_button_up).performClick();
		assertTrue(backInScene());
		int[] c = cost(24, 2);
		World.BuildOrder o = order(city, 26);
		assertEquals(2, o.level);
		assertEquals(1, o.action);
		// Starting wood is 750; the delta of 1 allows for rounding of the double stock.
		assertEquals(750 - c[0], (int) city.wood, 1);
		assertEquals(750 - c[0], user().getCityInfo().getWood(), 1);
		BuildQueue q = user().getBuildQueue(26);
		assertEquals(2, q.getLevel());
		// Status goes to 2 while an order is queued; the cancel and finish tests check it back at
		// 1.
		assertEquals(2, user().getBuild(26).getStatus());
		assertTrue(engineGot(mark, "/loc updatebuild " + city.tileID + " 26 1 2 "));
	}

	@Test
	public void upgradeChecksRefuseWithTheirToasts() throws Exception {
		// Point 26 at level 10, building 19 on point 22, building 34 on point 30, kind-4 fields at
		// level 2 and a research running an hour: each of the first three taps must end in its own
		// toast.
		city.builds.put(26, new World.Build(26, 24, 10));
		city.builds.put(22, new World.Build(22, 19, 1));
		city.builds.put(30, new World.Build(30, 34, 2));
		for (World.Build b : city.builds.values()) {
			b.level = b.point <= 18 && b.buildID == 4 ? 2 : b.level;
		}
		World.ResearchOrder r = new World.ResearchOrder();
		r.troopID = 1;
		r.scienceType = 1;
		r.level = 1;
		r.due = System.currentTimeMillis() + 3600000L;
		city.researchQueue.add(r);
		enter();
		open(26).findViewById(R.id.upgrade_button_up).performClick();
		assertTrue(toasted(R.string.loading_17));
		device.current().finish();
		assertTrue(backInScene());
		open(22).findViewById(R.id.upgrade_button_up).performClick();
		assertTrue(toasted(R.string.msg_217));
		device.current().finish();
		assertTrue(backInScene());
		open(30).findViewById(R.id.upgrade_button_up).performClick();
		assertTrue(toasted(R.string.vip_6));
		device.current().finish();
		assertTrue(backInScene());
		// None of the refused taps may reach the server queue.
		assertTrue(city.buildQueue.isEmpty());
		// two builders (tribe 1): the third build waits
		for (int i = 0; i < 2; i++) {
			open(field(city, 1, i)).findViewById(R.id.upgrade_button_up).performClick();
			assertTrue(backInScene());
		}
		open(field(city, 1, 2)).findViewById(R.id.upgrade_button_up).performClick();
		assertTrue(toasted(R.string.msg_62));
		assertEquals(2, city.buildQueue.size());
	}

	@Test
	public void starvingCityRefusesAndTheCapitalAsksBeforeLevelEleven() throws Exception {
		// Three more buildings at level 20; of the kind-4 fields only farm stays, at level 10, the
		// rest drop to 0.
		rich(city);
		city.builds.put(26, new World.Build(26, 24, 20));
		city.builds.put(22, new World.Build(22, 19, 20));
		city.builds.put(23, new World.Build(23, 17, 20));
		int farm = field(city, 4, 0);
		for (World.Build b : city.builds.values()) {
			b.level = b.point <= 18 && b.buildID == 4 ? (b.point == farm ? 10 : 0) : b.level;
		}
		enter();
		open(field(city, 1, 0)).findViewById(R.id.upgrade_button_up).performClick();
		// The wood field is refused outright with msg_97.
		assertTrue(toasted(R.string.msg_97));
		device.current().finish();
		assertTrue(backInScene());
		open(farm).findViewById(R.id.upgrade_button_up).performClick();
		device.step();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.tex_52), ((TextView) d.findViewById(R.id.c_dialog_message)).getText().toString());
		// Nothing is queued while the tex_52 question is open; only the positive answer sends
		// level 11.
		assertNull(order(city, farm));
		positive();
		assertTrue(backInScene());
		assertEquals(11, order(city, farm).level);
	}

	@Test
	public void demolishAndRepairAreQueuedAndShown() throws Exception {
		// Level 3 below a past maximum of 5 is what makes the repair part show.
		int wood = field(city, 1, 0);
		city.builds.get(wood).level = 3;
		city.builds.get(wood).hisMaxLvl = 5;
		enter();
		int mark = Natives.getLocalCommands().size();
		open(26).findViewById(R.id.upgrade_down).performClick();
		assertTrue(backInScene());
		World.BuildOrder down = order(city, 26);
		// Demolish is action 2 and takes point 26 down to level 0 for half of the level-1 wood.
		assertEquals(2, down.action);
		assertEquals(0, down.level);
		assertEquals(750 - cost(24, 1)[0] / 2, (int) city.wood, 1);
		assertTrue(engineGot(mark, "/loc updatebuild " + city.tileID + " 26 1 4 "));
		UpgradeActivity up = open(26);
		// While the demolish is queued its cancel button replaces the demolish button.
		assertTrue(visible(up, R.id.upgrade_button_down_cancel));
		assertFalse(visible(up, R.id.upgrade_down));
		up.finish();
		assertTrue(backInScene());

		up = open(wood);
		assertTrue(visible(up, R.id.upgrade_fix_content));
		assertEquals(string(R.string.tex_23, 5), text(up, R.id.upgrade_fix_histroy_maxlevel));
		double before = city.wood;
		up.findViewById(R.id.upgrade_button_fix).performClick();
		assertTrue(backInScene());
		World.BuildOrder fix = order(city, wood);
		assertEquals(3, fix.action);
		// Repair is action 3 and aims at one level above the present 3; it costs no wood (within
		// 1).
		assertEquals(4, fix.level);
		assertEquals(before, city.wood, 1);
		assertTrue(engineGot(mark, "/loc updatebuild " + city.tileID + " " + wood + " 3 3 "));
		UpgradeActivity fixing = open(wood);
		assertTrue(visible(fixing, R.id.upgrade_button_fix_cancel));
		// a second tap before the server answers: the queue entry is gone already
		fixing.findViewById(R.id.upgrade_button_fix_cancel).performClick();
		fixing.findViewById(R.id.upgrade_button_fix_cancel).performClick();
		assertTrue(backInScene());
		// Both cancel taps together leave no order on the field.
		assertNull(order(city, wood));
	}

	@Test
	public void cancellingAQueuedUpgradeGivesTheResourcesBack() throws Exception {
		enter();
		open(26).findViewById(R.id.upgrade_button_up).performClick();
		assertTrue(backInScene());
		assertEquals(750 - cost(24, 2)[0], (int) city.wood, 1);
		int mark = Natives.getLocalCommands().size();
		UpgradeActivity up = open(26);
		assertTrue(visible(up, R.id.upgrade_button_up_cancel));
		up.findViewById(R.id.upgrade_button_up_cancel).performClick();
		// Cancelling refunds the server stock to 750 at once.
		assertTrue(backInScene());
		assertNull(order(city, 26));
		assertEquals(750, (int) city.wood, 1);
		// The client's stock follows later, hence the wait and the 749 margin.
		assertTrue(device.runUntil(() -> user().getCityInfo().getWood() >= 749, 5000));
		assertNull(user().getBuildQueue(26));
		assertEquals(1, user().getBuild(26).getStatus());
		// The engine line names level 1 again, the one the building stands at.
		assertTrue(engineGot(mark, "/loc updatebuild " + city.tileID + " 26 1 1 0 0"));
	}

	@Test
	public void cancellingANewBuildingTakesItOffThePoint() throws Exception {
		enter();
		Natives.hostEvent("/client viewbuild 20");
		assertTrue(device.runUntilShown(BuildListTabActivity.class, 5000));
		int[] c = cost(10, 1);
		// The row is found by its text, the name and four costs formatted by build_row.
		device.tap(string(R.string.build_row, "Warehouse", c[0], c[1], c[2], c[3]));
		assertTrue(backInScene());
		assertTrue(device.runUntil(() -> user().getBuildQueue(20) != null, 5000));
		int mark = Natives.getLocalCommands().size();
		open(20).findViewById(R.id.upgrade_button_up_cancel).performClick();
		assertTrue(backInScene());
		// Cancelling a building that was never finished removes it from the point on the server
		// and in the client, and the engine gets removebuild.
		assertNull(city.builds.get(20));
		assertEquals(750, (int) city.wood, 1);
		assertNull(user().getBuild(20));
		assertTrue(engineGot(mark, "/loc removebuild " + city.tileID + " 20"));
	}

	@Test
	public void aBlueprintTakesAFieldPastItsCapAndWithoutOneTheUpgradeIsRefused() throws Exception {
		World.City outpost = GameServer.world().newCity(player, "Outpost", 1);
		rich(outpost);
		// Two wood fields of the new city, both at level 10.
		int a = field(outpost, 1, 0), b = field(outpost, 1, 1);
		outpost.builds.get(a).level = 10;
		outpost.builds.get(b).level = 10;
		World.Item blueprint = new World.Item();
		blueprint.id = GameServer.world().newId();
		blueprint.goodsId = 70;
		blueprint.amount = 1;
		blueprint.effect = 9989;
		blueprint.pos = 9;
		// One blueprint item (amount 1) given to the player before login.
		player.goods.add(blueprint);
		GameSceneActivity scene = InGame.enter(device);
		scene.findViewById(R.id.bottompanel_citys).performClick();
		assertTrue(device.runUntilShown(PlaceTabActivity.class, 5000));
		// Switches the current city by tapping the row that names Outpost with its coordinates.
		device.tap("Outpost(" + outpost.x + "," + outpost.y + ")");
		assertTrue(backInScene());
		assertEquals(outpost.tileID, user().getCurrentCity());

		UpgradeActivity up = open(a);
		// des2 shows t_96 on a field at level 10 when the blueprint is held.
		assertEquals(string(R.string.t_96), text(up, R.id.des2));
		up.findViewById(R.id.upgrade_button_up).performClick();
		device.step();
		// The confirm dialog names level 11; confirming queues it and uses up the blueprint.
		assertEquals(string(R.string.t_97, 11),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.c_dialog_message)).getText().toString());
		positive();
		assertTrue(backInScene());
		assertEquals(11, order(outpost, a).level);
		assertFalse(player.goods.contains(blueprint));

		open(b).findViewById(R.id.upgrade_button_up).performClick();
		// With the single blueprint gone, the second field's upgrade is refused with t_98 and
		// nothing is queued.
		assertTrue(toasted(R.string.t_98));
		assertNull(order(outpost, b));
	}

	/** Seconds of the "HH:MM:SS" that a countdown text starts with. */
	private static int seconds(TextView t) {
		// Needs at least eight characters; "01:02:03" gives 3600 + 120 + 3 = 3723.
		String[] hms = t.getText().toString().substring(0, 8).split(":");
		return Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
	}

	@Test
	public void theCountdownOfAQueuedUpgradeRunsAndEnds() throws Exception {
		enter();
		int wood = field(city, 1, 0);
		open(wood).findViewById(R.id.upgrade_button_up).performClick();
		assertTrue(backInScene());
		UpgradeActivity up = open(wood);
		TextView time = (TextView) up.findViewById(R.id.upgrade_trainingtime_text);
		long left = user().getBuildQueue(wood).getDueTime().getTime() - System.currentTimeMillis();
		// Shown seconds match the due time within 2 s of drift.
		assertEquals(left / 1000, seconds(time), 2);
		// The demolish part stays hidden while an upgrade is queued.
		assertFalse(visible(up, R.id.upgrade_down_content));
		int before = seconds(time);
		// Idling the main looper 60 s advances the clock, so the countdown must drop by 60 within
		// 1.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals(before - 60, seconds(time), 1);
		ShadowLooper.idleMainLooper(left, TimeUnit.MILLISECONDS);
		// After the rest of the time runs out, the demolish part is shown again.
		assertTrue(visible(up, R.id.upgrade_down_content));
	}

	@Test
	public void buildingNewOnAnEmptyPointListsWhatMayStandThereAndBuildsTheChoice() throws Exception {
		enter();
		Natives.hostEvent("/client viewbuild 20");
		assertTrue(device.runUntilShown(BuildListTabActivity.class, 5000));
		List<String> rows = shown(device.current());
		int[] c = cost(10, 1);
		String warehouse = string(R.string.build_row, "Warehouse", c[0], c[1], c[2], c[3]);
		assertTrue(rows.contains(warehouse));
		assertTrue(rows.contains(string(R.string.build_row, "Granary", cost(11, 1)[0], cost(11, 1)[1],
				cost(11, 1)[2], cost(11, 1)[3])));
		assertFalse(rows.toString().contains("Barracks")); // needs the main building at level 3
		assertFalse(rows.toString().contains("Main Building")); // one stands already
		int mark = Natives.getLocalCommands().size();
		device.tap(warehouse);
		assertTrue(backInScene());
		assertTrue(device.runUntil(() -> order(city, 20) != null, 5000));
		assertEquals(1, order(city, 20).level);
		assertEquals(750 - c[0], (int) city.wood, 1);
		Build b = user().getBuild(20);
		assertEquals(10, b.getBuildID());
		assertEquals(2, b.getStatus());
		assertTrue(engineGot(mark, "/loc addbuild "));
	}

	@Test
	public void aBuildTheServerFinishedShowsItsNewLevelOnTheNextRefresh() throws Exception {
		enter();
		open(26).findViewById(R.id.upgrade_button_up).performClick();
		assertTrue(backInScene());
		synchronized (GameServer.world()) {
			// Backdates the due time under the world lock so the server treats the order as done
			// on the next refresh.
			order(city, 26).due = System.currentTimeMillis() - 1;
		}
		int mark = Natives.getLocalCommands().size();
		// A REGETBUILDLIST push to the scene makes the client reload its build list.
		Orderbroadcast.forwardCommandPush("com.renlalia.v2.GameSceneActivity", GameSceneActivity.REGETBUILDLIST, null);
		assertTrue(device.runUntil(() -> user().getBuild(26).getLevel() == 2, 5000));
		// The finished build shows level 2 with status back at 1, and the engine gets resetbuilds.
		assertEquals(1, user().getBuild(26).getStatus());
		assertEquals(2, city.builds.get(26).level);
		assertTrue(engineGot(mark, "/loc resetbuilds "));
	}

	@Test
	public void anUpgradeTheServerRefusesIsRolledBack() throws Exception {
		enter();
		synchronized (GameServer.world()) {
			city.wood = 0; // spent elsewhere since the client last heard
		}
		int mark = Natives.getLocalCommands().size();
		open(26).findViewById(R.id.upgrade_button_up).performClick();
		// The server refuses for lack of wood and the client shows msg_220.
		assertTrue(toasted(R.string.msg_220));
		assertTrue(backInScene());
		assertNull(order(city, 26));
		assertNull(user().getBuildQueue(26));
		assertEquals(1, user().getBuild(26).getStatus());
		// The rollback leaves no order on either side and sends the engine the same line as a
		// cancel.
		assertTrue(engineGot(mark, "/loc updatebuild " + city.tileID + " 26 1 1 0 0"));
	}
}
