package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.uc.R;
import com.renlalia.v2.application.MGameApplication;
import com.xiaoyi.game.Natives;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.device.Device;
import stub.server.GameServer;
import stub.server.MapCommands;
import stub.server.World;

/** The map: wilderness, marches, trading centres, tile screens, the embassy and alliances. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	/**
	 * Wilderness of level 1 held by 20 Legionnaires and 10 Praetorians, and one held by 20 Clubmen and 10 Spearmen
	 * (another tribe's); a resource centre of level 5; a barracks of level 8.
	 */
	private static final int WILD = World.tileID(-40, 37), CLUBMEN_WILD = World.tileID(-40, 38), CENTRE = World.tileID(-35, 45), BARRACKS = World.tileID(-45, 45);
	private Device device;
	private World world;
	private World.Account player;

	@Before
	public void setUp() throws Exception {
		GameServer.start();
		device = new Device();
		world = GameServer.world();
		player = world.account("player");
	}

	@After
	public void tearDown() {
		GameServer.stop();
	}

	private void enter(int legionnaires) throws Exception {
		player.capital.troops.put(1, legionnaires);
		InGame.enter(device);
	}

	/** Opens the tile as the engine does when the user touches it on the map. */
	private Activity view(int tile, int fieldType, Class<? extends Activity> screen) {
		Natives.hostEvent("/client viewtile " + tile + " " + fieldType);
		assertTrue(device.runUntilShown(screen, 5000));
		return device.current();
	}

	private void click(int id) {
		device.current().findViewById(id).performClick();
		device.step();
	}

	private void back() {
		Activity a = device.current();
		a.finish();
		assertTrue(device.runUntil(() -> device.current() != a, 3000));
	}

	/** Waits for the toast of the string. */
	private void toast(int id, Object... args) {
		String text = device.current().getString(id, args);
		device.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** Steps the device while its clock runs, as the scene's one-second tick needs. */
	private boolean ticking(BooleanSupplier condition) {
		return device.runUntil(() -> {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		}, 5000);
	}

	private boolean shows(String text) {
		return device.runUntil(() -> Device.texts(device.current().getWindow().getDecorView()).contains(text), 5000);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The troop grid in the view, once the screen has made it. */
	private GridView grid(Activity a, int parent) {
		ViewGroup box = (ViewGroup) a.findViewById(parent);
		assertTrue(device.runUntil(() -> first(box, GridView.class) != null, 5000));
		return first(box, GridView.class);
	}

	private static <T extends View> T first(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = first(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String quantity(GridView g, int row) {
		return first(g.getAdapter().getView(row, null, g), TextView.class).getText().toString();
	}

	/** Sends the count of the first troop from the SendTroops screen. */
	private void sendFirst(String count) {
		LinearLayout rows = (LinearLayout) device.current().findViewById(R.id.troops);
		((EditText) ((ViewGroup) rows.getChildAt(0)).getChildAt(1)).setText(count);
		click(R.id.send);
	}

	private World.March march(int type) {
		synchronized (world) {
			for (World.March m : world.marches) {
				if (m.marchType == type) {
					return m;
				}
			}
		}
		return null;
	}

	/** Lets the march arrive: its time is now past, and the next command of a player settles it. */
	private void arrive(World.March m) {
		synchronized (world) {
			m.arrival = System.currentTimeMillis() - 1;
		}
	}

	/** The wilderness shows its NPC troops and level; a troop opens its info; Attack opens SendTroops for an attack. */
	@Test
	public void wildernessShowsNpcTroopsAndAttackOpensSendTroops() throws Exception {
		enter(10);
		Activity wild = view(CLUBMEN_WILD, 0, WildernessActivity.class);
		GridView g = grid(wild, R.id.wild_troops);
		assertEquals(2, g.getAdapter().getCount());
		assertEquals("20", quantity(g, 0));
		assertEquals("10", quantity(g, 1));
		ImageView icon = (ImageView) wild.findViewById(R.id.wild_icon);
		assertEquals(R.drawable.lv1, Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("(-40,38)", text(wild, R.id.wild_point));

		g.performItemClick(g.getAdapter().getView(0, null, g), 0, 0);
		assertTrue(device.runUntilShown(TroopsInfoActivity.class, 3000));
		assertEquals("Clubman", text(device.current(), R.id.title));
		assertEquals(device.current().getString(R.string.troop_upkeep, 1), text(device.current(), R.id.text));
		back();

		click(R.id.wild_btn_attack);
		assertTrue(device.runUntilShown(SendTroopsActivity.class, 3000));
		assertEquals(8, device.current().getIntent().getIntExtra("type_id", 0));
		assertEquals("Send troops to Wilderness", text(device.current(), R.id.title));
	}

	/**
	 * More troops than the city has are refused; an attack goes out and shows in the top
	 * panel; when due it fights, and the survivors come home when their return is due.
	 */
	@Test
	public void sentTroopsMarchFightAndComeHome() throws Exception {
		enter(100);
		view(WILD, 0, WildernessActivity.class);
		click(R.id.wild_btn_attack);
		assertTrue(device.runUntilShown(SendTroopsActivity.class, 3000));
		sendFirst("101");
		toast(R.string.map_too_many, "Legionnaire", 100);
		assertNull(march(2));

		sendFirst("60");
		toast(R.string.sent);
		assertTrue(device.runUntilShown(WildernessActivity.class, 3000));
		World.March attack = march(2);
		assertNotNull(attack);
		assertEquals(player.capital.tileID, attack.fromCityID);
		assertEquals(40, (int) player.capital.troops.get(1));
		// 2.24 fields at 6 fields an hour
		assertEquals(1342000.0, attack.arrival - System.currentTimeMillis(), 5000);
		click(R.id.wild_btn_back);
		GameSceneActivity scene = (GameSceneActivity) device.current();
		assertTrue(ticking(() -> Device.texts(scene.findViewById(R.id.topbar_combats)).contains("1 attacks under way")));

		arrive(attack);
		Activity wild = view(WILD, 0, WildernessActivity.class);
		// 60 Legionnaires (attack 2400) beat 20 Legionnaires and 10 Praetorians (defence 1350) and lose 25
		assertTrue(device.runUntil(() -> first(wild.findViewById(R.id.wild_troops), GridView.class) != null
				&& first(wild.findViewById(R.id.wild_troops), GridView.class).getAdapter().getCount() == 0, 5000));
		// the battle's report shows at the scene's next nm (GameService's push 353)
		Orderbroadcast.forwardCommandPush(353, null);
		assertTrue(device.runUntil(() -> scene.findViewById(R.id.bottompanel_rep).getVisibility() == View.VISIBLE, 5000));
		World.March home = march(16);
		assertEquals(WILD, home.fromCityID);
		assertEquals(player.capital.tileID, home.toCityID);
		assertTrue(home.troops, home.troops.contains("\"armID\":1,\"level\":0,\"quantity\":35,"));

		arrive(home);
		back();
		Natives.hostEvent("/client viewtile " + WILD + " 0");
		assertTrue(device.runUntil(() -> player.capital.troops.get(1) == 75, 5000));
		// the return's push 48 makes the client ask for its troops
		assertTrue(device.runUntil(() -> MGameApplication.Instance().getCurrentUser().getCurrentCityTroops().get(0).getQuantity() == 75, 5000));
		assertTrue(world.marches.isEmpty());
	}

	/**
	 * An unowned trading centre shows its level, yield and NPC troops; spy, conquer and a
	 * troop open their screens. A won conquest makes it the player's, who collects once a day,
	 * renames it and sends the troops stationed there home.
	 */
	@Test
	public void tradingCentreIsConqueredCollectedRenamedAndLeft() throws Exception {
		enter(200);
		Activity tc = view(CENTRE, 9, TradingCenterActivity.class);
		GridView g = grid(tc, R.id.rallpoint_content);
		assertEquals("Trading post(0)", text(tc, R.id.wild_title));
		assertEquals("Level 5", text(tc, R.id.tradingcenter_resource_level));
		assertTrue(text(tc, R.id.tradingcenter_resource_desc).startsWith("Yields 2500 of each resource a day."));
		assertEquals(2, g.getAdapter().getCount());
		assertEquals("???", quantity(g, 0));
		assertTrue(shows(tc.getString(R.string.loading_89) + "???"));
		assertFalse(tc.findViewById(R.id.tradingcenter_resource_impose).isEnabled());
		g.performItemClick(g.getAdapter().getView(0, null, g), 0, 0);
		assertTrue(device.runUntilShown(TroopsInfoActivity.class, 3000));
		back();
		click(R.id.wild_btn_spy);
		assertTrue(device.runUntilShown(SendTroopsActivity.class, 3000));
		assertEquals(1, device.current().getIntent().getIntExtra("type_id", 0));
		back();
		click(R.id.wild_btn_conquer);
		assertTrue(device.runUntilShown(SendTroopsActivity.class, 3000));
		sendFirst("200");
		assertTrue(device.runUntilShown(TradingCenterActivity.class, 3000));
		back();

		// 200 Legionnaires (attack 8000) beat 83 Clubmen and 42 Spearmen (defence 3130), lose 49 and stay
		arrive(march(512));
		tc = view(CENTRE, 9, TradingCenterActivity.class);
		assertTrue(shows("Send home"));
		assertEquals("Owner: player(-38,38)", text(tc, R.id.wild_point));
		assertTrue(shows(tc.getString(R.string.loading_90, "player's city")));
		assertEquals(View.GONE, tc.findViewById(R.id.wild_btn_spy).getVisibility());
		click(R.id.wild_btn_reinforce);
		assertTrue(device.runUntilShown(SendTroopsActivity.class, 3000));
		assertEquals(2, device.current().getIntent().getIntExtra("type_id", 0));
		assertEquals("Send troops to (-35,45)", text(device.current(), R.id.title));
		back();

		double wood = player.capital.wood;
		click(R.id.tradingcenter_resource_impose);
		// its toast, and the scene's for the resources that the push 6256 made it ask for
		String collected = tc.getString(R.string.msg_197), updated = tc.getString(R.string.msg_101);
		assertTrue(device.runUntil(() -> ShadowToast.showedToast(collected) && ShadowToast.showedToast(updated), 5000));
		assertEquals(Math.min(800, wood + 2500), player.capital.wood, 1);
		assertFalse(tc.findViewById(R.id.tradingcenter_resource_impose).isEnabled());

		click(R.id.wild_title);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		first(rename.getWindow().getDecorView(), EditText.class).setText("Harbour");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast(R.string.txt_354);
		assertEquals("Harbour", MapCommands.tile(world, CENTRE).name);

		device.tap("Send home");
		assertTrue(device.runUntil(() -> march(16) != null, 5000));
		assertEquals(CENTRE, march(16).fromCityID);
		assertTrue(march(16).troops.contains("\"armID\":1,\"level\":0,\"quantity\":151,"));
		assertTrue(shows(tc.getString(R.string.loading_92)));
		back();
		tc = view(CENTRE, 9, TradingCenterActivity.class);
		assertTrue(shows("Harbour(0)(-35,45)"));
		assertFalse(tc.findViewById(R.id.tradingcenter_resource_impose).isEnabled());
		assertEquals(1, timers());
		back();
		assertEquals(0, timers());
	}

	/** The countdown timers running: each has its next tick waiting in the main queue. */
	private static int timers() throws Exception {
		Field head = MessageQueue.class.getDeclaredField("mMessages"), next = Message.class.getDeclaredField("next");
		head.setAccessible(true);
		next.setAccessible(true);
		int n = 0;
		for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
			n += m.getTarget() != null && m.getTarget().getClass().getName().startsWith("android.os.CountDownTimer") ? 1 : 0;
		}
		return n;
	}

	/** The owner of a barracks of level 8 collects gold; collected already today it is refused with -78. */
	@Test
	public void barracksGoldIsCollectedOnceADay() throws Exception {
		MapCommands.Tile t = MapCommands.tile(world, BARRACKS);
		t.owner = player;
		t.ownerCity = player.capital.tileID;
		enter(10);
		Activity tc = view(BARRACKS, 11, TradingCenterActivity.class);
		assertTrue(device.runUntil(() -> tc.getString(R.string.msg_145)
				.equals(text(tc, R.id.tradingcenter_resource_impose)), 5000));
		GameServer.push("player", 4874, "4", "19,2;999,1"); // goods won, one of them unknown to the user
		toast(R.string.tt_15, "Short Sword x2 ");
		synchronized (world) {
			t.lastCheck = System.currentTimeMillis();
		}
		int gold = player.gold;
		click(R.id.tradingcenter_resource_impose);
		toast(R.string.tt_62);
		assertEquals(gold, player.gold);

		back();
		synchronized (world) {
			t.lastCheck = 0;
		}
		Activity again = view(BARRACKS, 11, TradingCenterActivity.class);
		assertTrue(device.runUntil(() -> again.getString(R.string.msg_145).equals(text(again, R.id.tradingcenter_resource_impose))
				&& again.findViewById(R.id.tradingcenter_resource_impose).isEnabled(), 5000));
		click(R.id.tradingcenter_resource_impose);
		toast(R.string.tt_61);
		assertEquals(gold + 20, player.gold);
	}

	/** The base and the tile info screens show the tile they are given. */
	@Test
	public void baseAndTileInfoShowTheirTile() throws Exception {
		enter(10);
		Activity base = view(World.tileID(-25, 25), 12, CsbBaseActivity.class);
		assertEquals("Base(-25,25)", text(base, R.id.title));
		assertTrue(text(base, R.id.text).startsWith("Distance: 18.4"));
		back();
		Activity tile = view(World.tileID(-30, 30), 3, TileInfoActivity.class);
		assertEquals("Tile(-30,30)", text(tile, R.id.title));
	}

	/** Opens the embassy building's screen and taps its embassy tab; returns the tab's screen. */
	private Activity embassy() {
		Natives.hostEvent("/client viewbuild 27");
		assertTrue(device.runUntilShown(BuildTabActivity.class, 5000));
		BuildTabActivity tabs = (BuildTabActivity) device.current();
		tabs.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
		device.step();
		Activity embassy = tabs.getLocalActivityManager().getActivity("embassy_tab");
		assertTrue(embassy instanceof EmbassyActivity);
		return embassy;
	}

	/** Taps the button of the invitation's row. */
	private void answer(Activity embassy, String ally, int button) {
		assertTrue(shows(ally));
		View row = (View) InGame.find(embassy.getWindow().getDecorView(), ally).getParent().getParent();
		InGame.find(row, embassy.getString(button)).performClick();
		device.step();
	}

	/**
	 * Founding an alliance is refused; the embassy building's screen lists the
	 * invitations; one is declined, one accepted, which offers the alliance; with an alliance
	 * accepting is refused; the alliance button opens it.
	 */
	@Test
	public void embassyInvitationsJoinTheAlliance() throws Exception {
		player.capital.builds.put(27, new World.Build(27, BuildTabActivity.EMBASSY, 1));
		MapCommands.invite(world, "marshal", "Northern League", player);
		MapCommands.invite(world, "baron", "Iron Pact", player);
		enter(10);
		GameSceneActivity scene = (GameSceneActivity) device.current();
		Activity emb = embassy();
		assertTrue(shows("marshal"));
		device.tap(emb.getString(R.string.lbl_create_alliance));
		toast(R.string.map_no_founding);
		assertTrue(device.runUntilShown(GameSceneActivity.class, 5000));

		Activity emb1 = embassy();
		player.allianceId = 99; // joined one elsewhere: the server refuses, the invitation stays
		answer(emb1, "Northern League", R.string.lbl_accept);
		assertTrue(device.runUntil(() -> !((EmbassyActivity) emb1).progress.isShowing(), 5000));
		player.allianceId = 0;
		answer(emb1, "Iron Pact", R.string.lbl_ignore);
		assertTrue(device.runUntil(() -> !Device.texts(emb1.getWindow().getDecorView()).contains("Iron Pact"), 5000));
		answer(emb1, "Northern League", R.string.lbl_accept);
		String view = emb1.getString(R.string.tt_74);
		assertTrue(device.runUntil(() -> ShadowDialog.getLatestDialog() != null
				&& InGame.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), view) != null, 5000));
		assertTrue(player.allianceId != 0);
		InGame.tapInDialog(device, view);
		assertTrue(device.runUntilShown(AllyActivity.class, 5000));
		assertEquals("Northern League", text(device.current(), R.id.ally_name));
		back();
		back();

		MapCommands.invite(world, "duke", "Salt Road", player);
		Activity emb2 = embassy();
		answer(emb2, "Salt Road", R.string.lbl_accept);
		toast(R.string.loading_33);
		List<String> texts = Device.texts(emb2.getWindow().getDecorView());
		assertFalse(texts.contains("Iron Pact") || texts.contains("Northern League"));
		assertTrue(texts.contains(emb2.getString(R.string.loading_35) + "Northern League"));
		back();

		scene.findViewById(R.id.bottompanel_allance).performClick();
		assertTrue(device.runUntilShown(AllyActivity.class, 5000));
		assertEquals("Northern League", text(device.current(), R.id.ally_name));
	}
}
