/*
 * Robolectric tests that start the game server before each test, stop it after, build a new Device
 * and, once enter() has logged in through InGame.enter, drive the scene's bottom panel, the newbie
 * menu event and screens launched directly, checking the texts they show and the results they hand
 * back. The helpers share the device and scene fields, so enter() must run before open() or
 * close(): open() works through the scene's panel and close() waits for the scene to return. Tests
 * that need particular data change the server's world before enter(), so the client reads that
 * state when it logs in.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlalia.uc.R;
import com.renlalia.v2.application.MGameApplication;
import com.xiaoyi.game.Natives;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.device.Device;
import stub.server.GameServer;
import stub.server.World;

/** The remaining screens: tasks, cities, rankings and the screens that only show and close. */
@RunWith(RobolectricTestRunner.class)
public class RestTest {
	/**
	 * Created anew in setUp, so no device state carries from one test to the next.
	 */
	private Device device;
	/**
	 * Null until enter() runs; open() dereferences it.
	 */
	private GameSceneActivity scene;

	@Before
	public void setUp() throws Exception {
		// The server runs only for the length of one test; tearDown stops it again even when the
		// test fails.
		GameServer.start();
		device = new Device();
	}

	@After
	public void tearDown() {
		GameServer.stop();
	}

	/**
	 * Looked up on each call from the server's current world, so it always refers to the account
	 * of the running server.
	 */
	private World.Account player() {
		return GameServer.world().account("player");
	}

	private void enter() throws Exception {
		scene = InGame.enter(device);
	}

	/** Taps a bottom-panel button and waits for the screen it opens. */
	private Activity open(String button, Class<? extends Activity> screen) {
		// The panel is opened and the looper stepped before the tap, so the button is on screen
		// when it is looked up by its text.
		scene.openButtonPanel();
		device.step();
		device.tap(button);
		// The button's label is the assertion message, so a timeout names the button that failed;
		// the limit is 5 seconds.
		assertTrue(button, device.runUntilShown(screen, 5000));
		return device.current();
	}

	private List<String> texts() {
		// Collects from the current activity's whole decor view, so title and button texts are in
		// the list along with the rows.
		return Device.texts(device.current().getWindow().getDecorView());
	}

	private void close() {
		// Only works on screens that show a button labelled with R.string.close, and it requires
		// the scene to come back within 5 seconds.
		device.tap(device.current().getString(R.string.close));
		assertTrue(device.runUntilShown(GameSceneActivity.class, 5000));
	}

	@Test
	public void tasksShowTheirState() throws Exception {
		// Index 1 is the second task; the assertion below expects status 3 to show as "Task 2:
		// done" while the others stay open.
		player().tasks.get(1).status = 3;
		enter();
		open("Tasks", TaskTabActivity.class);
		List<String> texts = texts();
		// containsAll ignores order and any extra texts, so the list only has to include the three
		// rows.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Task 1: open", "Task 2: done", "Task 3: open")));
		close();
	}

	@Test
	public void choosingACityMakesItCurrentAndTheSceneGoesThere() throws Exception {
		// The new city takes the capital's field type; its coordinates are whatever the world
		// assigns, so the expected row is built from them below.
		World.City outpost = GameServer.world().newCity(player(), "Outpost", player().capital.fieldType);
		enter();
		// Before any choice the current city is the capital.
		assertEquals(player().capital.tileID, MGameApplication.Instance().getCurrentUser().getCurrentCity());
		open("Cities", PlaceTabActivity.class);
		// For a city placed at (3, 4) the row would read "Outpost(3,4)".
		String row = "Outpost(" + outpost.x + "," + outpost.y + ")";
		assertTrue(texts().toString(), texts().containsAll(Arrays.asList("player's city(-38,38)", row)));
		device.tap(row);
		assertTrue(device.runUntilShown(GameSceneActivity.class, 5000));
		assertEquals(outpost.tileID, MGameApplication.Instance().getCurrentUser().getCurrentCity());
		// Choosing the row also sends the engine a goto_city line carrying the new city's tile.
		assertTrue(Natives.getLocalCommands().contains("/loc goto_city " + outpost.tileID));
		final TextView name = (TextView) scene.findViewById(R.id.topbar_city_name);
		// The top bar's name changes asynchronously, so it is polled for up to 3 seconds rather
		// than read once.
		assertTrue(device.runUntil(() -> name.getText().toString().equals("Outpost"), 3000));
	}

	@Test
	public void rankingsListThePlayersByPopulation() throws Exception {
		World.Account rival = GameServer.world().addAccount("rival", "secret");
		// Raising the rival's second building to level 5 is what the test relies on to put the
		// rival ahead of the player.
		rival.capital.builds.get(1).level = 5;
		enter();
		open("Ranking", TopActivity.class);
		// Waits until the rows have loaded, taking more than three texts on the screen as the
		// sign.
		assertTrue(device.runUntil(() -> texts().size() > 3, 5000));
		List<String> texts = texts();
		// The expected population is computed by the world itself, so the row matches whatever the
		// world counts.
		int rivalRow = texts.indexOf("1. rival, population " + GameServer.world().population(rival.capital));
		// indexOf gives -1 when the row is missing, which rivalRow > 0 rejects; the player's row
		// must come right after the rival's.
		assertTrue(texts.toString(), rivalRow > 0 && texts.get(rivalRow + 1).startsWith("2. player, population "));
		close();
	}

	@Test
	public void bottomPanelScreensOpenShowAndClose() throws Exception {
		enter();
		open("Battles", ReportTabActivity.class);
		assertTrue(texts().contains("Reports"));
		close();
		open("Help", HelpTabActivity.class);
		assertTrue(texts().contains("Help"));
		close();
		open("Airdrop", AirResourceActivity.class);
		// AirResourceActivity.total is read when the assertion runs, after the screen has opened.
		assertTrue(texts().contains("Collected so far: " + AirResourceActivity.total));
		close();
	}

	@Test
	public void newPlayerMenuOpensGuideTasksAndForum() throws Exception {
		enter();
		// The three arrays run in parallel: entry i must open screens[i], whose texts include
		// titles[i].
		int[] entries = { R.id.go3, R.id.go_task_1, R.id.go2 };
		Class<?>[] screens = { NewPlayerActivity.class, TaskTabActivity.class, ForumActivity.class };
		String[] titles = { "New player guide", "Tasks", "Forum" };
		for (int i = 0; i < entries.length; i++) {
			// The menu event is sent again each round because the dialog is dismissed after every
			// choice.
			Natives.hostEvent("/client open_meun 2");
			assertTrue(device.runUntil(() -> ShadowDialog.getLatestDialog() != null
					&& ShadowDialog.getLatestDialog().isShowing(), 3000));
			Dialog menu = ShadowDialog.getLatestDialog();
			menu.findViewById(entries[i]).performClick();
			menu.dismiss();
			// Copied into a local so the lambda captures a value that does not change, which the
			// loop counter is not.
			Class<?> screen = screens[i];
			assertTrue(device.runUntil(() -> device.current().getClass() == screen, 5000));
			assertTrue(texts().contains(titles[i]));
			close();
		}
	}

	@Test
	public void starInfoShowsTheChosenServerAndReturnsIt() throws Exception {
		enter();
		// No screen of the program opens StarInfo (it comes from another version): started as its extras say.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StarInfo.class).putExtra("star", "Sphere01");
		StarInfo star = (StarInfo) device.launch(StarInfo.class, intent);
		assertTrue(texts().contains("Aurora"));
		device.tap(star.getString(R.string.lbl_enter));
		// Tapping the enter label finishes the screen with RESULT_OK and the shown server name in
		// the "server" extra.
		assertTrue(star.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(star).getResultCode());
		assertEquals("Aurora", Shadows.shadowOf(star).getResultIntent().getStringExtra("server"));
	}

	@Test
	public void worldMapShowsWithItsBottomPanel() throws Exception {
		enter();
		// No screen of the program opens WorldActivity (it comes from another version).
		WorldActivity world = (WorldActivity) device.launch(WorldActivity.class);
		// One step lets creation finish before the panel and the map view are checked.
		device.step();
		assertNotNull(world.mBottomPanel);
		// The map view must be the first child of the world_view container.
		assertTrue(((ViewGroup) world.findViewById(R.id.world_view)).getChildAt(0) instanceof WorldMapView);
		world.onBackPressed();
		// Back does not close this screen; it only shows the msg_64 toast.
		assertEquals(world.getString(R.string.msg_64), ShadowToast.getTextOfLatestToast());
		assertFalse(world.isFinishing());
	}
}
