/*
 * Tests the shop tab and the screens it opens, running under Robolectric against the game server
 * that setUp starts and tearDown stops. Each test seeds the player's World.Account and logs in
 * through InGame.enter. It then opens screens by clicking views or tapping labelled buttons
 * through Device, and waits with runUntil until the screen or the account shows the result.
 * Assertions check both sides: what the activity displays, and the gold, goods, status or queues
 * held in the server's world. The helpers share the scene and tab fields, so openShop must run
 * after enter and before shop, goldShown or buy.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TabWidget;
import android.widget.TextView;

import com.renlalia.client.MConsCalculate;
import com.renlalia.client.UserGoods;
import com.renlalia.uc.R;
import com.renlalia.utils.CacheMgr;
import com.renlalia.v2.application.MGameApplication;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.device.Device;
import stub.server.GameServer;
import stub.server.MapCommands;
import stub.server.World;

/** The shop, VIP, daily rewards and payments: each job through the screens the program opens. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	/**
	 * One hour in milliseconds; 24 * HOUR is one day, used for day numbers and holiday lengths.
	 */
	private static final long HOUR = 3600000L;
	/** How long a screen may take to show what the stand-in server answered. */
	private static final long WAIT = 10000;
	/**
	 * Created anew in setUp for every test; it performs taps and the timed waits.
	 */
	private Device device;
	/**
	 * Set by enter; openShop and dailyCards click buttons on its bottom panel.
	 */
	private GameSceneActivity scene;
	/**
	 * The tabbed host captured by openShop; shop() and the VIP tab are looked up through its
	 * LocalActivityManager, so it is null until openShop has run.
	 */
	private CityTroopTabActivity tab;

	@Before
	public void setUp() throws Exception {
		// The server starts before the Device is built, and the stop in tearDown pairs with it so
		// a server never outlives its test.
		GameServer.start();
		device = new Device();
	}

	@After
	public void tearDown() {
		GameServer.stop();
	}

	/**
	 * Looked up on every call rather than cached, so it always reads the account the current world
	 * holds under that name.
	 */
	private World.Account player() {
		return GameServer.world().account("player");
	}

	/** Logs the seeded player, with this gold and VIP level, into the scene. */
	private void enter(int gold, int vip) throws Exception {
		// Gold and VIP are written to the server's account before InGame.enter, so the login sees
		// these values.
		player().gold = gold;
		player().vip = vip;
		scene = InGame.enter(device);
	}

	/** Opens the shop with the bottom panel's plus button and waits for its gold. */
	private plusActivity openShop() {
		// The click opens CityTroopTabActivity; the cast below relies on runUntilShown having put
		// it in front.
		scene.findViewById(R.id.bottompanel_plus).performClick();
		assertTrue(device.runUntilShown(CityTroopTabActivity.class, WAIT));
		tab = (CityTroopTabActivity) device.current();
		// plus_title exists only once the plus_tab child has inflated its layout, so waiting on it
		// hands callers a shop whose views can be found.
		assertTrue(device.runUntil(() -> shop().findViewById(R.id.plus_title) != null, WAIT));
		return shop();
	}

	private plusActivity shop() {
		// Fetched by tab id on each call, so after tab.finish and a reopen it returns the new
		// child activity, not the old one.
		return (plusActivity) tab.getLocalActivityManager().getActivity("plus_tab");
	}

	/**
	 * Polls until the view exists and its text matches exactly; returns false when WAIT runs out,
	 * so callers wrap it in assertTrue.
	 */
	private boolean shows(Activity a, int id, String text) {
		return device.runUntil(() -> a.findViewById(id) != null
				&& text.equals(((TextView) a.findViewById(id)).getText().toString()), WAIT);
	}

	private boolean goldShown(int gold) {
		// Example: goldShown(120) waits for the text "Your gold: 120".
		return shows(shop(), R.id.plus_title, "Your gold: " + gold);
	}

	private boolean toast(String text) {
		// Only the latest toast counts, so an earlier toast with the same text also satisfies this
		// until a newer toast replaces it.
		return device.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), WAIT);
	}

	/** The dialog shown last, once one shows. */
	private Dialog dialog() {
		// A dialog that exists but is dismissed does not count; callers reset ShadowDialog first
		// so an old dialog cannot answer.
		assertTrue(device.runUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing(), WAIT));
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the shop button, sets the quantity in its dialog and buys. */
	private void buy(String button, int count) {
		// Cleared first, so dialog() returns the quantity dialog this tap opens rather than one
		// left from an earlier buy.
		ShadowDialog.reset();
		device.tap(button);
		Dialog d = dialog();
		((SeekBar) d.findViewById(R.id.barrack_create_count_bar)).setProgress(count);
		// Confirming buys the SeekBar's progress as the count; for example, three power stones at
		// 2 gold each take the gold from 100 to 94.
		d.findViewById(R.id.c_dialog_positive).performClick();
	}

	/** The claim button of the VIP level's row (its image carries the level as id). */
	private TextView vipButton(Activity vip, int level) {
		// Uses the level number itself as a view id to find the level's image, then takes the last
		// child of its row as the claim button, so the button must stay last in the row layout.
		ViewGroup row = (ViewGroup) vip.findViewById(level).getParent();
		return (TextView) row.getChildAt(row.getChildCount() - 1);
	}

	private int amountOf(int goodsId) {
		// Adds up the amounts of every stack with that goods id, so several stacks of one item
		// count together; the result is 0 when the bag has none.
		int n = 0;
		for (World.Item i : player().goods) {
			n += i.goodsId == goodsId ? i.amount : 0;
		}
		return n;
	}

	private World.BuildOrder queueBuild(World.City c, int action) {
		// Builds a one-hour order for the building at index 1 of the city's builds, at level 1;
		// action is passed through unchanged, and the order joins the server's queue before any
		// login.
		World.BuildOrder o = new World.BuildOrder();
		o.id = GameServer.world().newId();
		o.point = 1;
		o.buildID = c.builds.get(1).buildID;
		o.level = 1;
		o.action = action;
		o.due = System.currentTimeMillis() + HOUR;
		c.buildQueue.add(o);
		return o;
	}

	/** The shop shows the gold of getaccount, and no boost timer while getaddition has none running. */
	@Test
	public void shopShowsGoldAndBoostTimers() throws Exception {
		enter(120, 0);
		plusActivity shop = openShop();
		assertTrue(goldShown(120));
		assertFalse(shop.findViewById(R.id.plus_lin_ledou).isShown());
		// Two simulated seconds let the countdown run at least once, so an empty text means no
		// boost is running, not that the timer has yet to tick.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		for (int id : new int[] { R.id.plus_txt_attack_time, R.id.plus_txt_defend_time, R.id.plus_txt_wood_time,
				R.id.plus_txt_clay_time, R.id.plus_txt_iron_time, R.id.plus_txt_food_time }) {
			assertEquals("", ((TextView) shop.findViewById(id)).getText().toString());
		}
	}

	/** A boost takes its gold and its timer shows (again after reopening); without the gold "-8" shows loading_85. */
	@Test
	public void boostRunsWithGoldAndNotWithout() throws Exception {
		enter(12, 0);
		openShop();
		device.tap("Attack boost");
		// Gold goes from 12 to 7: the attack boost costs 5.
		assertTrue(goldShown(7));
		assertEquals(7, player().gold);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		String left = ((TextView) shop().findViewById(R.id.plus_txt_attack_time)).getText().toString();
		// A fresh 24-hour boost reads 23:59:ss about two seconds after it starts.
		assertTrue(left, left.matches("23:59:[0-9]{2}"));
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		String later = ((TextView) shop().findViewById(R.id.plus_txt_attack_time)).getText().toString();
		// HH:MM:SS strings of equal width compare in time order, so a smaller string means the
		// countdown dropped during the 5 seconds.
		assertTrue(left + " then " + later, later.compareTo(left) < 0);

		// Gold is lowered on the server only, below the cost of a boost, so the refusal must come
		// with the gold unchanged at 2.
		player().gold = 2;
		device.tap("Defense boost");
		assertTrue(toast("Not enough gold."));
		assertEquals(2, player().gold);
		assertTrue(goldShown(2));
		// After a refused request the progress dialog has to be closed, not left showing.
		assertFalse(shop().progress.isShowing());

		// Closing the tab and reopening it rebuilds the shop: attack is disabled while its boost
		// runs, and the defense timer stays empty.
		tab.finish();
		assertTrue(device.runUntilShown(GameSceneActivity.class, WAIT));
		openShop();
		assertTrue(goldShown(2));
		assertFalse(shop().findViewById(R.id.plus_btn_attack).isEnabled());
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		left = ((TextView) shop().findViewById(R.id.plus_txt_attack_time)).getText().toString();
		assertTrue(left, left.matches("23:59:[0-9]{2}"));
		assertEquals("", ((TextView) shop().findViewById(R.id.plus_txt_defend_time)).getText().toString());
	}

	/** An engineer, then stones and chests in the quantities chosen: the gold drops, the bag gets them. */
	@Test
	public void engineerAndGoodsBoughtWithGold() throws Exception {
		enter(400, 0);
		openShop();
		device.tap("Hire engineer");
		// 400 minus 300 for the first engineer leaves 100; the title then offers the second
		// engineer at 600, and the button is disabled.
		assertTrue(goldShown(100));
		assertTrue(shows(shop(), R.id.plus_engineer_title, "Hire engineer 2 for 600 gold"));
		assertEquals(1, player().engineers);
		assertEquals(1, MGameApplication.Instance().getCurrentUser().getExtBuilding());
		assertFalse(shop().findViewById(R.id.plus_engineer_btn).isEnabled());

		buy("Power stones", 3);
		assertTrue(toast("Bought."));
		// 100 - 94 = 6 gold for three stones, 2 each.
		assertTrue(goldShown(94));
		assertEquals(3, amountOf(64));
		// Besides the server, the client's bag cache under _user_goods must list the three stones.
		assertTrue(device.runUntil(() -> {
			List<UserGoods> bag = (List<UserGoods>) CacheMgr.getCache("_user_goods", false);
			for (UserGoods g : bag) {
				if (g.getGoodsId() == 64 && g.getAmount() == 3) {
					return true;
				}
			}
			return false;
		}, WAIT));

		buy("Medium chest", 2);
		// 94 - 64 = 30 gold for two medium chests, 15 each; with 64 gold left, the mp button is
		// disabled.
		assertTrue(goldShown(64));
		assertEquals(2, amountOf(66));
		assertFalse(shop().findViewById(R.id.plus_btn_mp).isEnabled());
	}

	/** Holiday for the days chosen, at its gold a day; the scene takes the new status. */
	@Test
	public void holidayByDays() throws Exception {
		enter(100, 0);
		openShop();
		buy("Holiday mode", 4);
		// Waits for the client's copy of status 7 before reading the server's values.
		assertTrue(device.runUntil(() -> MGameApplication.Instance().getCurrentUser().getStatus() == 7, WAIT));
		assertEquals(7, player().status);
		assertEquals(60, player().gold);
		// Adding an hour before dividing absorbs the milliseconds spent since the holiday began,
		// so a four-day end still floors to 4 and not 3. The gold drops by 100 - 60 = 40, which is
		// 10 a day.
		long days = (player().statusEnd - System.currentTimeMillis() + HOUR) / (24 * HOUR);
		assertEquals(4, days);
	}

	/** Free war is refused while own troops march; nothing is sent or paid. */
	@Test
	public void freeWarRefusedWhileOwnMarchesAreOut() throws Exception {
		// A type-4 march from the capital to tile (10,10), one hour out, is placed in the world
		// before login so the client's combat queue holds it.
		World.March m = new World.March();
		m.id = GameServer.world().newId();
		m.marchType = 4;
		m.fromCityID = player().capital.tileID;
		m.toCityID = World.tileID(10, 10);
		m.arrival = System.currentTimeMillis() + HOUR;
		GameServer.world().marches.add(m);
		enter(100, 0);
		// Waiting for exactly one queued march makes sure the client knows of it before Free war
		// is tapped.
		assertTrue(device.runUntil(() -> MGameApplication.Instance().getCurrentUser().getCombatQueue() != null
				&& MGameApplication.Instance().getCurrentUser().getCombatQueue().size() == 1, WAIT));
		openShop();
		ShadowDialog.reset();
		device.tap("Free war");
		assertTrue(toast("Call your troops home first."));
		// No confirm dialog opens; status stays 1 and the gold is untouched.
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertEquals(1, player().status);
		assertEquals(100, player().gold);
	}

	/** Instant finish of the build queue; below its VIP level "-83" shows t_137. */
	@Test
	public void instantFinishNeedsVip() throws Exception {
		World.City c = player().capital;
		// Action 1 on build index 1, with an hour to go, while the player logs in at VIP 0.
		queueBuild(c, 1);
		enter(50, 0);
		openShop();
		device.tap("Buildings");
		assertTrue(toast("Your VIP level is too low for this."));
		assertEquals(1, c.buildQueue.size());

		// Raising VIP on the server is enough for the second tap to pass; the finish costs 50 - 48
		// = 2 gold and returns to the scene with the queue empty.
		player().vip = 1;
		device.tap("Buildings");
		assertTrue(device.runUntilShown(GameSceneActivity.class, WAIT));
		assertTrue(c.buildQueue.isEmpty());
		assertEquals(1, c.builds.get(1).level);
		assertEquals(48, player().gold);
	}

	/** Gold goes to a player found by name, with its fee; an unknown name is refused. */
	@Test
	public void transferGoldByName() throws Exception {
		World.Account friend = GameServer.world().addAccount("friend", "secret");
		enter(100, 0);
		openShop();
		// The known name goes first and the unknown one second, so the final toast and the
		// unchanged 75 come from the refused transfer.
		for (String[] t : new String[][] { { "friend", "20" }, { "nobody", "10" } }) {
			ShadowDialog.reset();
			device.tap("Transfer");
			Dialog d = dialog();
			((EditText) d.findViewById(R.id.shift_name)).setText(t[0]);
			((EditText) d.findViewById(R.id.shift_num)).setText(t[1]);
			d.findViewById(R.id.c_dialog_positive).performClick();
			if (t[0].equals("friend")) {
				assertTrue(toast("Gold transferred."));
				// 100 - 75 = 25 gold taken for 20 sent, so the fee is 5; the recipient ends at 70.
				assertTrue(goldShown(75));
			}
		}
		assertTrue(toast("No player with that name."));
		assertEquals(75, player().gold);
		assertEquals(70, friend.gold);
	}

	/** The shop's rename opens AllyCreateActivity with createname: the user's alliance takes the new name. */
	@Test
	public void renameAlliance() throws Exception {
		World w = GameServer.world();
		MapCommands.invite(w, "friend", "Old Guard", player());
		// Alliance ids are searched upward from 1 until the one named Old Guard turns up.
		int id = 1;
		while (!MapCommands.allyName(w, id).equals("Old Guard")) {
			id++;
		}
		// Setting allianceId before login makes the client load that alliance.
		player().allianceId = id;
		enter(50, 0);
		openShop();
		device.tap("Rename");
		assertTrue(device.runUntilShown(AllyCreateActivity.class, WAIT));
		Activity rename = device.current();
		assertEquals("Rename your alliance", ((TextView) rename.findViewById(R.id.ally_create_title)).getText().toString());
		((EditText) rename.findViewById(R.id.ally_create_name)).setText("New Guard");
		device.tap("OK");
		assertTrue(device.runUntilShown(GameSceneActivity.class, WAIT));
		// Both the server's alliance name and the client user's ally name must change.
		assertEquals("New Guard", MapCommands.allyName(w, id));
		assertEquals("New Guard", MGameApplication.Instance().getCurrentUser().getAllyName());
	}

	/** A good CD key opens CdkeyActivity with its gifts, once; a bad one shows its toast. */
	@Test
	public void cdKeyGivesItsGiftsOnce() throws Exception {
		enter(50, 0);
		openShop();
		// Order matters: the valid key first, then a wrong key, then the same key in upper case,
		// whose already-used toast shows that codes match without regard to case.
		for (String key : new String[] { "welcome", "NOPE1", "WELCOME" }) {
			ShadowDialog.reset();
			device.tap("Enter a gift code");
			Dialog d = dialog();
			((EditText) d.findViewById(R.id.common_input)).setText(key);
			d.findViewById(R.id.common_btn_ok).performClick();
			if (key.equals("welcome")) {
				assertTrue(device.runUntilShown(CdkeyActivity.class, WAIT));
				List<String> texts = Device.texts(device.current().getWindow().getDecorView());
				assertTrue(texts.toString(), texts.contains("Gold × 20") && texts.contains("Wood Crate × 2"));
				device.tap("Close");
				assertTrue(device.runUntilShown(CityTroopTabActivity.class, WAIT));
			}
			if (key.equals("NOPE1")) {
				assertTrue(toast("This gift code is not valid."));
			}
		}
		assertTrue(toast("This gift code has already been used."));
		// 50 + 20 = 70 gold, so the key paid out only once.
		assertEquals(70, player().gold);
		assertEquals(4, amountOf(25));
	}

	/** VIP level and gold still needed, a pack's preview and item dialog, claiming, the privileges. */
	@Test
	public void vipLevelsPacksAndPrivileges() throws Exception {
		enter(150, 2);
		openShop();
		TabWidget tabs = tab.getTabWidget();
		// Finds the VIP gifts tab by its label rather than by its index.
		for (int i = 0; i < tabs.getTabCount(); i++) {
			if (Device.texts(tabs.getChildTabViewAt(i)).contains("VIP gifts")) {
				tabs.getChildTabViewAt(i).performClick();
			}
		}
		assertTrue(device.runUntil(() -> tab.getLocalActivityManager().getActivity("vip_gift_tab") != null, WAIT));
		Activity vip = tab.getLocalActivityManager().getActivity("vip_gift_tab");
		// At VIP 2 with 150 gold, 850 more gold are needed.
		assertTrue(shows(vip, R.id.vipText, "850 more gold to reach the next VIP level."));
		// The v10 bar's maximum is taken from MConsCalculate.getVIPAmount(10).
		assertEquals(MConsCalculate.getVIPAmount(10), ((ProgressBar) vip.findViewById(R.id.vip_gift_v10_progress)).getMax());
		assertTrue(device.runUntil(() -> vipButton(vip, 2).isEnabled(), WAIT));

		// Clicking the level-3 image opens that pack's preview with six items; the first shows 60,
		// and the second opens a Wood Crate dialog.
		vip.findViewById(3).performClick();
		assertTrue(device.runUntilShown(VipGiftContentActivity.class, WAIT));
		Activity content = device.current();
		GridView grid = (GridView) content.findViewById(R.id.qb_gv);
		assertTrue(device.runUntil(() -> grid.getChildCount() == 6, WAIT));
		assertEquals("60", ((TextView) grid.getChildAt(0).findViewById(R.id.qa_actionItem_name)).getText().toString());
		ShadowDialog.reset();
		grid.getChildAt(1).findViewById(R.id.lay_out).performClick();
		assertEquals("Wood Crate", ((TextView) dialog().findViewById(R.id.c_dialog_title)).getText().toString());
		dialog().dismiss();
		device.tap("Close");
		assertTrue(device.runUntilShown(CityTroopTabActivity.class, WAIT));

		// Claiming the level-2 pack gives 150 + 40 = 190 gold and two of goods 26; the button then
		// reads Claimed and is disabled.
		vipButton(vip, 2).performClick();
		assertTrue(device.runUntilShown(CdkeyActivity.class, WAIT));
		assertTrue(Device.texts(device.current().getWindow().getDecorView()).contains("Gold × 40"));
		device.tap("Close");
		assertTrue(device.runUntilShown(CityTroopTabActivity.class, WAIT));
		assertTrue(device.runUntil(() -> "Claimed".equals(vipButton(vip, 2).getText().toString()), WAIT));
		assertFalse(vipButton(vip, 2).isEnabled());
		assertEquals(190, player().gold);
		assertEquals(2, amountOf(26));

		// Level 3 is above the player's 2, so claiming it is refused.
		vipButton(vip, 3).performClick();
		assertTrue(toast("Your VIP level is too low for this gift pack."));

		device.tap("VIP privileges");
		assertTrue(device.runUntilShown(VipPrivilegeActivity.class, WAIT));
		assertTrue(Device.texts(device.current().getWindow().getDecorView()).contains("Your VIP level: 2"));
	}

	/** The first-charge button shows while that gift is open and goes once it is claimed. */
	@Test
	public void firstChargeButtonOnlyWhileOpen() throws Exception {
		enter(50, 1);
		openShop();
		// At VIP 1 with the gift still open, the first-charge button shows; claiming it adds 50
		// gold (50 to 100) and hides the button.
		assertTrue(device.runUntil(() -> shop().findViewById(R.id.plus_btn_firstcharge).isShown(), WAIT));
		device.tap("First top-up gift");
		assertTrue(device.runUntilShown(firstchargeActivity.class, WAIT));
		assertTrue(device.runUntil(() -> Device.texts(device.current().getWindow().getDecorView()).contains("Gold × 50"), WAIT));
		device.tap("Claim");
		assertTrue(device.runUntilShown(CdkeyActivity.class, WAIT));
		device.tap("Close");
		assertTrue(device.runUntilShown(CityTroopTabActivity.class, WAIT));
		assertTrue(device.runUntil(() -> !shop().findViewById(R.id.plus_btn_firstcharge).isShown(), WAIT));
		assertEquals(100, player().gold);
	}

	/** The pay button of pay_code 3 opens the PayPal screen, which answers unpaid; no gold comes. */
	@Test
	public void payScreenAnswersUnpaid() throws Exception {
		enter(50, 0);
		openShop();
		device.tap("Top up (PayPal)");
		assertTrue(device.runUntilShown(PayPalPayActivity.class, WAIT));
		device.tap("Pay");
		// The unpaid result is shown on the screen itself, and the gold stays at 50.
		assertTrue(Device.texts(device.current().getWindow().getDecorView()).contains("Payment not completed: unpaid."));
		assertEquals(50, player().gold);
	}

	/** pay_code 46 opens the card screen; its SOAP call reaches the payment stand-in, whose unpaid answer shows. */
	@Test
	public void cardPaymentAnswersUnpaid() throws Exception {
		enter(50, 0);
		// Put after login and before openShop, this pay_code makes Top up lead to the card screen.
		MConsCalculate.propertiesMap.put("pay_code", "46");
		openShop();
		device.tap("Top up");
		assertTrue(device.runUntilShown(FamobilePayUI.class, WAIT));
		FamobilePayUI pay = (FamobilePayUI) device.current();
		device.tap("OK");
		// Tapping OK with both fields empty gets the input-check toast.
		assertTrue(toast("Vui lòng nhập đúng mã thẻ và Serial thẻ"));

		((EditText) pay.findViewById(R.id.pincard)).setText("123456789012");
		((EditText) pay.findViewById(R.id.serialcard)).setText("SN0001");
		device.tap("OK");
		// The unpaid answer arrives as a toast, and the gold stays at 50.
		assertTrue(device.runUntil(() -> "Unpaid: the card was not charged.".equals(ShadowToast.getTextOfLatestToast()), WAIT));
		device.tap("Cancel");
		assertTrue(device.runUntilShown(CityTroopTabActivity.class, WAIT));
		assertEquals(50, player().gold);
	}

	/** Deals today's cards with that many picks and opens them with the scene's gift button. */
	private Activity dailyCards(int picks) throws Exception {
		// The day number counts whole days since the epoch, so the world treats these cards as
		// dealt today.
		player().rewardDay = System.currentTimeMillis() / (24 * HOUR);
		player().rewardFlips = picks;
		// Nine card types, matching the nine grid cells waited for below.
		player().rewardTypes = "15,1,2,3,9,10,11,13,17";
		enter(50, 1);
		scene.findViewById(R.id.bottompanel_libao).performClick();
		assertTrue(device.runUntilShown(EarthDoActivity.class, WAIT));
		Activity earth = device.current();
		assertTrue(device.runUntil(() -> earth.findViewById(R.id.qb_gv) != null
				&& ((GridView) earth.findViewById(R.id.qb_gv)).getChildCount() == 9, WAIT));
		return earth;
	}

	/** The daily cards flip up to the allowed count and getdailygift is sent; then a gold pick shows its gold. */
	@Test
	public void dailyGiftFlipsThenGoldPick() throws Exception {
		Activity earth = dailyCards(2);
		GridView cards = (GridView) earth.findViewById(R.id.qb_gv);
		assertEquals("Picks left: 2", ((TextView) earth.findViewById(R.id.title)).getText().toString());
		cards.getChildAt(0).findViewById(R.id.lay_out).performClick();
		cards.getChildAt(0).findViewById(R.id.lay_out).performClick(); // the same card again takes no pick
		assertEquals("Picks left: 1", ((TextView) earth.findViewById(R.id.title)).getText().toString());
		cards.getChildAt(5).findViewById(R.id.lay_out).performClick();
		assertEquals("Picks left: 0", ((TextView) earth.findViewById(R.id.title)).getText().toString());
		// The server's first daily-reward field reaching "0" shows that the server handled the
		// picks.
		assertTrue(device.runUntil(() -> GameServer.world().dailyReward(player(), System.currentTimeMillis())[0]
				.equals("0"), WAIT));
		// the iron card's iron reaches the client: the server pushes 6256 and the scene asks getresource
		assertTrue(device.runUntil(() -> MGameApplication.Instance().getCurrentUser().getCityInfo().getIron()
				== (int) player().capital.iron && player().capital.iron > 750, WAIT));
		// Two seconds later the first card is face up and reads Iron x2000.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("Iron x2000", ((TextView) cards.getChildAt(0).findViewById(R.id.qa_actionItem_name)).getText().toString());
		device.tap("Close");
		assertTrue(device.runUntilShown(GameSceneActivity.class, WAIT));

		// On a second visit with no picks left, the board offers the gold pick, and the card's
		// label must equal the gold gained.
		int gold = player().gold;
		scene.findViewById(R.id.bottompanel_libao).performClick();
		assertTrue(device.runUntilShown(EarthDoActivity.class, WAIT));
		Activity pick = device.current();
		assertTrue(device.runUntil(() -> pick.findViewById(R.id.qb_gv) != null
				&& ((GridView) pick.findViewById(R.id.qb_gv)).getChildCount() == 9, WAIT));
		assertEquals("Pick a card to win gold", ((TextView) pick.findViewById(R.id.title)).getText().toString());
		View card = ((GridView) pick.findViewById(R.id.qb_gv)).getChildAt(4).findViewById(R.id.lay_out);
		card.performClick();
		assertTrue(device.runUntil(() -> player().gold > gold, WAIT));
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("Gold x" + (player().gold - gold),
				((TextView) card.findViewById(R.id.qa_actionItem_name)).getText().toString());
	}

	/** With no picks left today, a tap on a card sends nothing and turns the board to the gold pick. */
	@Test
	public void noPicksLeftTurnsToTheGoldPick() throws Exception {
		Activity earth = dailyCards(0);
		TextView title = (TextView) earth.findViewById(R.id.title);
		assertEquals("Picks left: 0", title.getText().toString());
		View card = ((GridView) earth.findViewById(R.id.qb_gv)).getChildAt(0).findViewById(R.id.lay_out);
		card.performClick();
		// One step between the clicks lets the first click's work run, so the second click finds
		// the board turned to the gold pick.
		device.step();
		card.performClick();
		assertEquals("Pick a card to win gold", title.getText().toString());
	}
}
