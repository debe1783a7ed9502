/*
 * Robolectric tests drive the client's bag, item screen and city-move screens against a stub game
 * server, then check both the screens and the server's world. Each test starts the server, adds an
 * account with a newly built name, saves that name with InGame.save, and stops the server in
 * tearDown. A typical test seeds the account's goods or city in the world, enters the game scene,
 * opens the bag from the bottom panel, opens one row's item screen and taps a button. It then
 * polls with device.runUntil until the world, the screen and the client's current user all show
 * the result.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renlalia.client.User;
import com.renlalia.uc.R;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.v2.drag.PropertyActivity;
import com.xiaoyi.game.Natives;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import stub.device.Device;
import stub.server.GameServer;
import stub.server.World;

/** Items and moving the city: each job from the bag (or the shop) on. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {
	/**
	 * Counts the set-ups run in this class and is appended to each account name, so two set-ups
	 * that land on the same nanoTime remainder still get different names.
	 */
	private static int accounts;
	private Device device;
	private World world;
	/**
	 * The account added in setUp; city is its capital, whose fields the tests read after the
	 * client acts.
	 */
	private World.Account account;
	private World.City city;

	@Before
	public void setUp() throws Exception {
		GameServer.start();
		device = new Device();
		world = GameServer.world();
		// Example: a nanoTime ending in 123456 on the first set-up gives "goods123456x1".
		String name = "goods" + System.nanoTime() % 1000000 + "x" + ++accounts;
		account = world.addAccount(name, "123456");
		city = account.capital;
		// Saved before any screen starts so that enter() logs in as this account.
		InGame.save(name);
	}

	@After
	public void tearDown() {
		GameServer.stop();
	}

	/** Logs the fresh account in as it stands in the world now; the scene. */
	private GameSceneActivity enter() {
		return InGame.scene(device);
	}

	/** Puts the goods into the account's bag in the world. */
	private World.Item give(int goodsId, int amount) {
		// Each call adds a separate item with a fresh world id and full durability rather than
		// raising an existing amount, so two calls for one goods id give two entries.
		World.Item i = new World.Item();
		i.id = world.newId();
		i.goodsId = goodsId;
		i.amount = amount;
		i.durability = 100;
		i.effect = world.catalogue.goods.get(goodsId).effect;
		account.goods.add(i);
		return i;
	}

	/** The account's item of the goods in the world, or null. */
	private World.Item item(int goodsId) {
		// Locked on the world because the server may change account.goods while device.runUntil
		// polls this; the first item with the goods id is returned, so with duplicates only one is
		// seen.
		synchronized (world) {
			for (World.Item i : account.goods) {
				if (i.goodsId == goodsId) {
					return i;
				}
			}
			return null;
		}
	}

	/** Taps the bottom panel's bag button and waits for the row. */
	private void openBag(GameSceneActivity scene, String row) {
		scene.findViewById(R.id.bottompanel_daoju).performClick();
		// Both waits give up after 5000 ms, and assertTrue then fails the test.
		assertTrue(device.runUntilShown(PropertyActivity.class, 5000));
		assertTrue(bagShows(row));
	}

	private boolean bagShows(String row) {
		// The activity check keeps a matching text on some other screen from counting; the row
		// must appear in the bag itself, for example "Wood Crate × 1" after a refresh.
		return device.runUntil(() -> device.current() instanceof PropertyActivity && shows(row), 5000);
	}

	private boolean shows(String text) {
		// contains compares whole view texts, so "Wood Crate × 1" does not match a view showing
		// "Wood Crate × 2".
		return Device.texts(device.current().getWindow().getDecorView()).contains(text);
	}

	private GoodsActivity openItem(String row) {
		device.tap(row);
		assertTrue(device.runUntilShown(GoodsActivity.class, 5000));
		return (GoodsActivity) device.current();
	}

	private static int resId(Drawable d) {
		// Reads back, through Robolectric's shadow, the resource id the drawable was built from; 0
		// stands for no drawable at all.
		return d == null ? 0 : Shadows.shadowOf(d).getCreatedFromResId();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Waits for the move to come through: the scene is on top and the engine was told to go there. */
	private void assertMovedTo(int tile) {
		// Polls the engine's local command log for the exact goto_city command with this tile,
		// then checks that the client's current user has the same city.
		assertTrue(device.runUntil(() -> Natives.getLocalCommands().contains("/loc goto_city " + tile), 10000));
		assertEquals(tile, MGameApplication.Instance().getCurrentUser().getCurrentCity());
	}

	@Test
	public void bagShowsGoodsWithIconsAndAmounts() {
		// Goods 79 appears as "City Relocation × 1", as the move tests also show; the other rows
		// come from the new account's own starting bag.
		give(79, 1);
		openBag(enter(), "Short Sword × 1");
		for (String row : new String[] { "Wood Crate × 2", "Food Crate × 2", "Ruby × 1", "City Relocation × 1" }) {
			assertTrue(row, shows(row));
		}
		View root = device.current().getWindow().getDecorView();
		// Index 0 of getCompoundDrawables is the row's left-hand drawable.
		Drawable sword = ((TextView) InGame.find(root, "Short Sword × 1")).getCompoundDrawables()[0];
		// Both the raw id and R.drawable.goods_19 are asserted, so both must hold.
		assertEquals(0x7f020191, resId(sword));
		assertEquals(R.drawable.goods_19, resId(sword));
		assertEquals(R.drawable.goods_9, resId(((TextView) InGame.find(root, "Ruby × 1")).getCompoundDrawables()[0]));
		assertEquals(R.drawable.plus_flycity,
				resId(((TextView) InGame.find(root, "City Relocation × 1")).getCompoundDrawables()[0]));
	}

	@Test
	public void usingAConsumableDropsItsAmountAndRefreshesTheBag() {
		openBag(enter(), "Wood Crate × 2");
		openItem("Wood Crate × 2");
		device.tap("Use");
		assertTrue(bagShows("Wood Crate × 1"));
		// Goods 25 is the item behind the Wood Crate row; one use takes its amount from 2 to 1.
		assertEquals(1, item(25).amount);
		// Using the crate brings the capital's wood to world.capacity(city, 10), so this check
		// follows the world's capacity rule rather than a fixed number.
		assertEquals(world.capacity(city, 10), (int) city.wood);
		// Waits until the client's own city info shows the server's wood, so a use that is not
		// reflected in the client fails here.
		assertTrue(device.runUntil(() -> MGameApplication.Instance().getCurrentUser().getCityInfo().getWood() == (int) city.wood, 5000));
	}

	@Test
	public void destroyAndDismantleEachAskFirst() {
		openBag(enter(), "Food Crate × 2");
		openItem("Food Crate × 2");
		device.tap("Destroy");
		// Cancel must keep the item screen open and leave goods 28 in the world.
		InGame.tapInDialog(device, "Cancel");
		assertTrue(device.current() instanceof GoodsActivity);
		assertNotNull(item(28));
		device.tap("Destroy");
		InGame.tapInDialog(device, "OK");
		// OK deletes goods 28 outright; the result is polled because the server answers
		// asynchronously.
		assertTrue(device.runUntil(() -> item(28) == null, 5000));
		assertTrue(bagShows("Wood Crate × 2"));
		assertTrue(device.runUntil(() -> !shows("Food Crate × 2"), 5000));

		openItem("Short Sword × 1");
		device.tap("Dismantle");
		InGame.tapInDialog(device, "OK");
		// Dismantling the sword yields a ruby, so the starting "Ruby × 1" becomes "Ruby × 2" and
		// goods 19 is gone.
		assertTrue(bagShows("Ruby × 2"));
		assertNull(item(19));
	}

	@Test
	public void equippingPutsTheItemOnTheCityHero() {
		openBag(enter(), "Short Sword × 1");
		openItem("Short Sword × 1");
		// With the default hero in the capital, the use button must be enabled before Equip is
		// tapped.
		assertTrue(device.current().findViewById(R.id.goods_btn_use).isEnabled());
		device.tap("Equip");
		World.Item sword = item(19);
		// The item reference is taken once, and the poll waits for the server to set slot 1 and
		// the first hero's id on that same object.
		assertTrue(device.runUntil(() -> sword.slot == 1 && sword.hero == account.heroes.get(0).id, 5000));
		assertTrue(bagShows("Ruby × 1"));
		// Worn items drop out of the bag list.
		assertFalse(shows("Short Sword × 1"));
	}

	@Test
	public void useIsDisabledForWrongRaceLowLevelAndNoDurability() {
		give(24, 1);
		give(23, 1);
		// Durability 0 is set on the returned item before login, so the client sees the worn-out
		// value.
		give(20, 1).durability = 0;
		openBag(enter(), "Alloy Blade × 1");
		for (String row : new String[] { "Alloy Blade × 1", "Iron Helm × 1", "Leather Armour × 1" }) {
			GoodsActivity goods = openItem(row);
			assertFalse(row, goods.findViewById(R.id.goods_btn_use).isEnabled());
			// Close goes back to the bag, and the wait for the row makes sure the next iteration
			// taps in the bag.
			device.tap("Close");
			assertTrue(bagShows(row));
		}
	}

	@Test
	public void useIsDisabledWithNoHeroInTheCity() {
		// Moving the only hero to city id 1 leaves the capital without a hero.
		account.heroes.get(0).inCityID = 1;
		openBag(enter(), "Short Sword × 1");
		GoodsActivity goods = openItem("Short Sword × 1");
		assertFalse(goods.findViewById(R.id.goods_btn_use).isEnabled());
	}

	@Test
	public void inlayingAGemShowsItOnTheItem() {
		openBag(enter(), "Short Sword × 1");
		GoodsActivity goods = openItem("Short Sword × 1");
		ImageView icon = (ImageView) goods.findViewById(R.id.goods_id);
		assertEquals(R.drawable.goods_19, resId(icon.getDrawable()));
		device.tap("Inlay");
		assertTrue(device.runUntilShown(GoodsStarActivity.class, 5000));
		device.tap("Ruby");
		assertTrue(device.runUntilShown(GoodsActivity.class, 5000));
		// Inlaying sets gem to 1 on the sword and uses up the single ruby, goods 9.
		assertTrue(device.runUntil(() -> item(19).gem == 1, 5000));
		assertNull(item(9));
		// The new icon is only required to differ from the plain goods_19 icon.
		assertNotEquals(R.drawable.goods_19, resId(icon.getDrawable()));
	}

	@Test
	public void goldMoveFromTheShopMovesTheCityWithinTheRadius() {
		// Gold for the move; the deduction is checked at the end.
		account.gold = 1000;
		GameSceneActivity scene = enter();
		scene.findViewById(R.id.bottompanel_plus).performClick();
		assertTrue(device.runUntilShown(CityTroopTabActivity.class, 5000));
		TabActivity tab = (TabActivity) device.current();
		// The plus tab's activity and its divert button may not exist yet when the tab activity
		// opens, so each is polled for in turn.
		assertTrue(device.runUntil(() -> tab.getLocalActivityManager().getActivity("plus_tab") != null, 5000));
		Activity plus = tab.getLocalActivityManager().getActivity("plus_tab");
		assertTrue(device.runUntil(() -> plus.findViewById(R.id.plus_btn_divert) != null, 5000));
		plus.findViewById(R.id.plus_btn_divert).performClick();
		assertTrue(device.runUntilShown(MoveCityActivity.class, 5000));
		Activity move = device.current();
		type(move, R.id.move_city_x, "100");
		type(move, R.id.move_city_y, "100");
		((SeekBar) move.findViewById(R.id.move_float_seekBar)).setProgress(25);
		int home = city.tileID;
		device.tap("Move");
		// Waits for the tile id to change first, so assertMovedTo reads the new tile.
		assertTrue(device.runUntil(() -> city.tileID != home, 10000));
		assertMovedTo(city.tileID);
		assertTrue(Math.hypot(city.x - 100, city.y - 100) <= 10);
		// The expected cost is 180 - 10 * 5 = 130, leaving 870 of the 1000.
		assertEquals(1000 - (180 - 10 * 5), account.gold);
		assertTrue(device.current() instanceof GameSceneActivity);
	}

	@Test
	public void movingWithAnItemCostsNoGoldAndTheRandomItemMovesAnywhere() {
		give(79, 1);
		give(77, 1);
		openBag(enter(), "City Relocation × 1");
		openItem("City Relocation × 1");
		device.tap("Use");
		assertTrue(device.runUntilShown(MoveCityActivity.class, 5000));
		Activity move = device.current();
		// Opened from an item, the move screen shows tools_box.
		assertEquals(View.VISIBLE, move.findViewById(R.id.tools_box).getVisibility());
		type(move, R.id.move_city_x, "120");
		type(move, R.id.move_city_y, "-80");
		device.tap("Move");
		// World.tileID turns the typed coordinates into the tile the engine must be sent to.
		assertMovedTo(World.tileID(120, -80));
		assertEquals(120, city.x);
		assertEquals(-80, city.y);
		// An item move spends no gold: 50 is what the new account holds.
		assertEquals(50, account.gold);
		assertNull(item(79));

		device.tap("Close");
		assertTrue(bagShows("Random Relocation × 1"));
		openItem("Random Relocation × 1");
		device.tap("Use");
		assertTrue(device.runUntilShown(MoveCityActivity.class, 5000));
		move = device.current();
		assertEquals(View.GONE, move.findViewById(R.id.gold_lin_view).getVisibility());
		type(move, R.id.move_city_x, "0");
		type(move, R.id.move_city_y, "0");
		device.tap("Move");
		// Coordinates 0,0 are typed, but the random item may move anywhere, so only a change of
		// tile is required.
		assertTrue(device.runUntil(() -> city.tileID != World.tileID(120, -80), 5000));
		assertMovedTo(city.tileID);
		assertNull(item(77));
	}

	@Test
	public void moveRefusalsShowTheirToastsAndEmptyPlacesAreRefused() {
		give(79, 1);
		openBag(enter(), "City Relocation × 1");
		openItem("City Relocation × 1");
		device.tap("Use");
		assertTrue(device.runUntilShown(MoveCityActivity.class, 5000));
		Activity move = device.current();
		View go = move.findViewById(R.id.move_city_btn_go);
		int home = city.tileID;

		// Only y is typed here; the refusal must come from the client, leaving the button enabled
		// and the progress dialog hidden.
		type(move, R.id.move_city_y, "5");
		device.tap("Move");
		// A condition that is never true just lets the device run for 300 ms.
		device.runUntil(() -> false, 300);
		assertTrue(go.isEnabled());
		assertFalse(((MoveCityActivity) move).progress.isShowing());

		// The "player" account's capital occupies the target tile, and the move is refused with
		// txt_341.
		World.City other = world.account("player").capital;
		type(move, R.id.move_city_x, String.valueOf(other.x));
		type(move, R.id.move_city_y, String.valueOf(other.y));
		device.tap("Move");
		assertTrue(device.runUntil(() -> move.getString(R.string.txt_341).equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(go.isEnabled());

		// A march leaving the capital blocks the move with txt_342; it is removed under the world
		// lock in finally, even if the assertion fails.
		World.March march = new World.March();
		march.fromCityID = home;
		march.toCityID = other.tileID;
		synchronized (world) {
			world.marches.add(march);
		}
		try {
			type(move, R.id.move_city_x, "150");
			type(move, R.id.move_city_y, "150");
			device.tap("Move");
			assertTrue(device.runUntil(() -> move.getString(R.string.txt_342).equals(ShadowToast.getTextOfLatestToast()), 5000));
		} finally {
			synchronized (world) {
				world.marches.remove(march);
			}
		}
		// After all three refusals, the city has not moved and the relocation item is still there.
		assertEquals(home, city.tileID);
		assertNotNull(item(79));
	}

	@Test
	public void theFreeWarItemSendsFreewarThroughTheScene() {
		give(80, 1);
		openBag(enter(), "Truce Banner × 1");
		openItem("Truce Banner × 1");
		device.tap("Use");
		// Using the banner must both set the free-war status and consume goods 80.
		assertTrue(device.runUntil(() -> account.status == User.STATUS_FREEWAR && item(80) == null, 5000));
		// statusEnd must lie 24 hours ahead, within a minute's tolerance.
		assertEquals(24 * 3600000L, account.statusEnd - System.currentTimeMillis(), 60000);
		assertTrue(device.runUntil(() -> MGameApplication.Instance().getCurrentUser().getStatus() == User.STATUS_FREEWAR, 5000));
	}

	@Test
	public void theBalanceItemOpensTheBalanceAndItsResultRefreshesTheBag() {
		give(81, 1);
		// The total is 100 + 700 + 300 + 500 = 1600, which splits into 400 for each resource.
		city.wood = 100;
		city.clay = 700;
		city.iron = 300;
		city.food = 500;
		openBag(enter(), "Market Scales × 1");
		openItem("Market Scales × 1");
		device.tap("Use");
		assertTrue(device.runUntilShown(BalanceActivity.class, 5000));
		device.tap("Balance resources");
		// Balancing returns to the bag; the poll waits for the used item to vanish while other
		// rows are shown, which means the bag has reloaded.
		assertTrue(device.runUntil(() -> device.current() instanceof PropertyActivity && !shows("Market Scales × 1")
				&& shows("Wood Crate × 2"), 5000));
		assertNull(item(81));
		// A tolerance of 2 around 400 allows for rounding in the split; the other three must match
		// wood within 1.
		assertEquals(400, city.wood, 2);
		assertEquals(city.wood, city.clay, 1);
		assertEquals(city.wood, city.iron, 1);
		assertEquals(city.wood, city.food, 1);
	}
}
