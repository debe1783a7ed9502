/*
 * Robolectric tests check the hero screens against the stub game server: the hero tab with stats,
 * points, equipment slots and rename, the cultivation tab, and the choose mode. As in the goods
 * tests, each test makes a new account with its own name and keeps that account's first hero. The
 * test seeds the account in the world, and enter() then logs it in. openHero opens the
 * UserTabActivity and waits until HeroMeActivity has loaded its weapons and bag goods. The popup
 * helpers read and tap the pickers and action bars that the equipment slots open, and the tests
 * check both the screen and the world's hero and item records.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlalia.client.UserGoods;
import com.renlalia.uc.R;
import com.renlalia.utils.CacheMgr;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.widget.HeroTalentView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.device.Device;
import stub.server.GameServer;
import stub.server.World;

/** Heroes: the hero screen, its points, equipment, name, training and cultivation. */
@RunWith(RobolectricTestRunner.class)
public class HeroTest {
	/** The icon of goods 19 (GameResource counts goods 19 and up from this raw id). */
	private static final int SWORD_ICON = 0x7f020191;
	/**
	 * Counts set-ups so that names stay distinct when two nanoTime remainders match.
	 */
	private static int accounts;
	private Device device;
	private World.Account account;
	private World.Hero hero;
	/**
	 * Set by openHero and used to switch tabs; it stays null until openHero runs.
	 */
	private UserTabActivity tab;

	@Before
	public void setUp() throws Exception {
		GameServer.start();
		device = new Device();
		String name = "hero" + System.nanoTime() % 1000000 + "x" + ++accounts;
		account = GameServer.world().addAccount(name, "123456");
		hero = account.heroes.get(0);
		InGame.save(name);
	}

	@After
	public void tearDown() {
		GameServer.stop();
	}

	/** Logs the fresh account in, as it stands in the world now, and waits for the scene. */
	private void enter() {
		InGame.scene(device);
	}

	/** A bag item of the account in the world, worn by the hero in slot when slot is above 0. */
	private World.Item give(int goodsId, int slot) {
		World.Item i = new World.Item();
		// Example: userID 1234 with 2 goods already gives 900000 + 234 * 100 + 2 = 923402, so ids
		// stay distinct within one account as its goods list grows.
		i.id = 900000 + account.userID % 1000 * 100 + account.goods.size();
		i.goodsId = goodsId;
		i.amount = 1;
		i.durability = 100;
		i.slot = slot;
		// A hero of 0 marks the item as not worn.
		i.hero = slot > 0 ? hero.id : 0;
		account.goods.add(i);
		return i;
	}

	/** Taps the bottom panel's hero button: the hero tab once its equipment and bag are loaded. */
	private HeroMeActivity openHero() {
		device.current().findViewById(R.id.bottompanel_hero).performClick();
		assertTrue(device.runUntilShown(UserTabActivity.class, 5000));
		tab = (UserTabActivity) device.current();
		// The hero tab's activity is looked up by its tag in the tab's local activity manager.
		final HeroMeActivity me = (HeroMeActivity) tab.getLocalActivityManager().getActivity("hero_me_tab");
		// weapons is private and is read by reflection; gs holds the bag goods, and both are null
		// until loaded.
		assertTrue(device.runUntil(() -> get(me, "weapons") != null && me.gs != null, 10000));
		return me;
	}

	/** Closes the hero screen with its close button (nothing to save) and waits for the scene. */
	private void closeHero(HeroMeActivity me) {
		me.findViewById(R.id.hero_close).performClick();
		assertTrue(device.runUntilShown(GameSceneActivity.class, 5000));
	}

	private static Object get(Object o, String name) {
		try {
			// getDeclaredField sees only fields declared on the object's own class, not inherited
			// ones; any reflection failure becomes an AssertionError.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int icon(Activity a, int id) {
		Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
		return d == null ? 0 : Shadows.shadowOf(d).getCreatedFromResId();
	}

	private boolean toasted(String text) {
		return device.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	/** The names the latest popup (picker or action bar) offers. */
	private List<String> offered() {
		// The step lets the popup open before it is read.
		device.step();
		View root = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Pickers list their entries in a qb_gv ListView; action bars have none, so their texts
		// are gathered from the whole content view.
		ListView list = (ListView) root.findViewById(R.id.qb_gv);
		if (list == null) {
			return Device.texts(root);
		}
		List<String> names = new ArrayList<String>();
		// A missing adapter yields an empty list, which is what a slot with nothing to offer is
		// compared against.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.add(text(list.getAdapter().getView(i, null, list)));
		}
		return names;
	}

	private static String text(View row) {
		return ((TextView) row.findViewById(R.id.qa_actionItem_name)).getText().toString();
	}

	/** Taps the entry of the latest popup that shows the name. */
	private void tapInPopup(String name) {
		View root = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView list = (ListView) root.findViewById(R.id.qb_gv);
		View entry = null;
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// If several rows show the name, the last one wins; without a list, the name is
			// searched for by text instead.
			entry = text(row).equals(name) ? row : entry;
		}
		entry = list == null ? InGame.find(root, name) : entry;
		assertNotNull(name, entry);
		// Climbs from the matched view to the lay_out view, trying a child lay_out first and
		// otherwise the parent, because lay_out is the view that gets clicked.
		while (entry.getId() != R.id.lay_out) {
			entry = entry.findViewById(R.id.lay_out) != null ? entry.findViewById(R.id.lay_out) : (View) entry.getParent();
		}
		entry.performClick();
		device.step();
	}

	@Test
	public void heroScreenShowsStatsPointsSkillsTalentAndEquipment() {
		hero.exp = 1500;
		hero.attBonus = 3;
		hero.expandAttack = 2;
		hero.talent = 1.7;
		// Bits 0 and 9 are set, which the screen shows as ha_skill_1 and ha_skill_10, with a
		// transparent cell after them.
		hero.skill = 0x1 | 0x200;
		give(19, 1);
		enter();
		CacheMgr.removeCache("_user_goods"); // the screen then asks the server for the equipment in the bag
		HeroMeActivity me = openHero();
		// Only equipment goods are kept, so the list is shorter than the whole bag.
		assertTrue(me.gs.size() < account.goods.size());
		for (UserGoods g : me.gs) {
			assertEquals(UserGoods.Armoy, MGameApplication.Instance().getCurrentUser().getGood(g.getGoodsId()).getType());
		}
		assertEquals("5", text(me, R.id.hero_txt_level));
		assertEquals("1500", text(me, R.id.hero_exp_value));
		assertEquals("Points to assign: 17", text(me, R.id.hero_remain_point));
		// Base attack 10 shows with expandAttack 2 as "(+2)", and the value is (10 + 2) * 100 =
		// 1200, the same formula the cultivation test checks.
		assertEquals("10 / 100 (+2)", text(me, R.id.hero_txt_att_point));
		assertEquals("+1200", text(me, R.id.hero_txt_att_value));
		assertEquals("3 / 50", text(me, R.id.hero_txt_attBonus_point));
		// Three bonus points show as +0.6, that is 0.2 a point.
		assertEquals("+0.6", text(me, R.id.hero_txt_attBonus_value));
		HeroTalentView talent = (HeroTalentView) me.findViewById(R.id.hero_talent);
		// Talent 1.7 shows as three full stars plus a half star.
		assertEquals(3, get(talent, "fullStars"));
		assertEquals(true, get(talent, "halfStarShown"));
		List<Drawable> skills = ((HeroMeActivity.SkillAdapter) ((GridView) me.findViewById(R.id.hero_skill_list))
				.getAdapter()).skillList;
		assertEquals(R.drawable.ha_skill_1, Shadows.shadowOf(skills.get(0)).getCreatedFromResId());
		assertEquals(R.drawable.ha_skill_10, Shadows.shadowOf(skills.get(1)).getCreatedFromResId());
		assertEquals(R.drawable.transparent, Shadows.shadowOf(skills.get(2)).getCreatedFromResId());
		// Only slot 1 is worn, so the other five slots have no icon.
		assertEquals(SWORD_ICON, icon(me, R.id.hero_tools_1));
		for (int id : new int[] { R.id.hero_tools_2, R.id.hero_tools_3, R.id.hero_tools_4, R.id.hero_tools_5,
				R.id.hero_tools_6 }) {
			assertEquals(0, icon(me, id));
		}
	}

	@Test
	public void pointsSpentWithPlusAndMinusAreSavedOnClose() {
		hero.exp = 1500;
		enter();
		HeroMeActivity me = openHero();
		View plus = me.findViewById(R.id.hero_btn_att), minus = me.findViewById(R.id.hero_btn_att_p);
		// Nothing has been spent yet, so minus starts disabled.
		assertFalse(minus.isEnabled());
		plus.performClick();
		plus.performClick();
		me.findViewById(R.id.hero_btn_attBonus).performClick();
		assertTrue(minus.isEnabled());
		// Three pluses and one minus spend two points, so the 20 points available drop to 18.
		minus.performClick();
		assertEquals("11 / 100", text(me, R.id.hero_txt_att_point));
		assertEquals("1 / 50", text(me, R.id.hero_txt_attBonus_point));
		assertEquals("Points to assign: 18", text(me, R.id.hero_remain_point));
		me.findViewById(R.id.hero_close).performClick();
		// Closing with unsaved points asks first, and OK sends them to the server.
		InGame.tapInDialog(device, "OK");
		assertTrue(device.runUntil(() -> hero.attack == 11 && hero.attBonus == 1, 5000));
		assertTrue(device.runUntilShown(GameSceneActivity.class, 5000));
		// Reopening reads the saved values back from the server.
		me = openHero();
		assertEquals("11 / 100", text(me, R.id.hero_txt_att_point));
		assertEquals("Points to assign: 18", text(me, R.id.hero_remain_point));
	}

	@Test
	public void bagItemsAreEquippedFromThePickerReplacedAndTakenOff() {
		// The bag is emptied so the pickers offer only the four items below.
		account.goods.clear();
		World.Item sword = give(19, 0), longSword = give(22, 0);
		give(24, 0); // another tribe's blade
		give(23, 0); // a helm for level 5
		enter();
		HeroMeActivity me = openHero();
		me.findViewById(R.id.hero_tools_box_3).performClick();
		// Slot 3 has nothing in this bag to offer.
		assertEquals(new ArrayList<String>(), offered());
		me.findViewById(R.id.hero_tools_box_1).performClick();
		// Slot 1 offers only the two blades of the hero's own tribe.
		assertEquals(List.of("Short Sword", "Long Sword"), offered());
		tapInPopup("Short Sword");
		assertTrue(device.runUntil(() -> sword.slot == 1 && sword.hero == hero.id, 5000));
		assertEquals(SWORD_ICON, icon(me, R.id.hero_tools_1));

		me.findViewById(R.id.hero_tools_box_1).performClick();
		// A slot that is already filled opens an action bar instead of a picker.
		assertEquals(List.of("Take off", "Replace", "Details"), offered());
		tapInPopup("Replace");
		assertEquals(List.of("Long Sword"), offered());
		tapInPopup("Long Sword");
		// Replacing puts the long sword on and frees the short sword.
		assertTrue(device.runUntil(() -> longSword.slot == 1 && sword.slot == 0, 5000));
		// Goods 22 is three ids past goods 19, so its icon id is SWORD_ICON + 3.
		assertEquals(SWORD_ICON + 3, icon(me, R.id.hero_tools_1));

		me.findViewById(R.id.hero_tools_box_1).performClick();
		tapInPopup("Take off");
		assertTrue(device.runUntil(() -> longSword.slot == 0 && longSword.hero == 0, 5000));
		assertEquals(0, icon(me, R.id.hero_tools_1));
	}

	@Test
	public void itemInfoFromASlotTakesTheItemOff() {
		World.Item sword = give(19, 1);
		enter();
		HeroMeActivity me = openHero();
		me.findViewById(R.id.hero_tools_box_1).performClick();
		tapInPopup("Details");
		assertTrue(device.runUntilShown(GoodsActivity.class, 5000));
		assertEquals("Short Sword", text(device.current(), R.id.goods_name));
		// Take off on the item screen goes back to the hero tab and empties the slot.
		device.tap("Take off");
		assertTrue(device.runUntilShown(UserTabActivity.class, 5000));
		assertTrue(device.runUntil(() -> sword.slot == 0, 5000));
		assertEquals(0, icon(me, R.id.hero_tools_1));
	}

	@Test
	public void renameRefusesABadNameAndKeepsAGoodOne() {
		enter();
		HeroMeActivity me = openHero();
		me.findViewById(R.id.hero_txt_name).performClick();
		// et is the rename dialog's text field; the positive button sends its text.
		me.et.setText("bad name!");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(toasted(me.getString(R.string.txt_353)));
		me.findViewById(R.id.hero_txt_name).performClick();
		me.et.setText("Arthur");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(toasted(me.getString(R.string.txt_354)));
		assertEquals("Arthur", hero.name);
		assertTrue(text(me, R.id.hero_txt_name).startsWith("Arthur("));

		synchronized (GameServer.world()) {
			// The world lock guards the heroes list that the server thread reads.
			account.heroes.remove(hero); // the hero is no longer the account's: the server refuses a rename
		}
		me.findViewById(R.id.hero_txt_name).performClick();
		me.et.setText("Merlin");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(toasted(me.getString(R.string.new_20)));
		// A name the server refuses leaves the shown name as it was.
		assertTrue(text(me, R.id.hero_txt_name).startsWith("Arthur("));
		tab.getTabWidget().getChildTabViewAt(1).performClick();
		HeroCultureActivity c = (HeroCultureActivity) tab.getLocalActivityManager().getActivity("hero_culture_tab");
		device.step();
		// The toast is reset so that the earlier identical refusal toast cannot satisfy the next
		// check.
		ShadowToast.reset();
		c.findViewById(R.id.hero_txt_name).performClick();
		c.et.setText("Merlin");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(toasted(me.getString(R.string.new_20)));
		assertFalse(text(c, R.id.hero_txt_name).startsWith("Merlin"));
	}

	@Test
	public void trainingGivesExperienceAndARefusalShowsItsToast() {
		account.gold = 0;
		enter();
		HeroMeActivity me = openHero();
		assertEquals(View.VISIBLE, me.findViewById(R.id.hero_buf_box).getVisibility());
		// With no gold, the second training button is refused with tex_34 built from tex_37, and
		// exp stays 0.
		me.findViewById(R.id.hero_btn_buf2).performClick();
		InGame.tapInDialog(device, "OK");
		assertTrue(toasted(me.getString(R.string.tex_34, me.getString(R.string.tex_37))));
		assertEquals(0, hero.exp);
		assertTrue(me.findViewById(R.id.hero_btn_buf).isEnabled());

		me.findViewById(R.id.hero_btn_buf).performClick();
		InGame.tapInDialog(device, "OK");
		// The first training works: exp reaches 2000, tm becomes 1, and both buttons are disabled.
		assertTrue(toasted(me.getString(R.string.tex_34, me.getString(R.string.tex_19))));
		assertEquals(2000, hero.exp);
		assertEquals(1, hero.tm);
		assertEquals("2000", text(me, R.id.hero_exp_value));
		assertEquals("5", text(me, R.id.hero_txt_level));
		assertFalse(me.findViewById(R.id.hero_btn_buf).isEnabled());
		assertFalse(me.findViewById(R.id.hero_btn_buf2).isEnabled());
		closeHero(me);
		me = openHero();
		// After reopening, the training box is hidden.
		assertEquals(View.GONE, me.findViewById(R.id.hero_buf_box).getVisibility());
	}

	@Test
	public void cultivationPreviewIsDiscardedOrKept() {
		enter();
		openHero();
		tab.getTabWidget().getChildTabViewAt(1).performClick();
		final HeroCultureActivity c = (HeroCultureActivity) tab.getLocalActivityManager().getActivity("hero_culture_tab");
		device.step();
		assertEquals("Train", text(c, R.id.hero_btn_buf));
		c.findViewById(R.id.hero_btn_buf).performClick();
		InGame.tapInDialog(device, "OK");
		// Step 2 shows a preview with a keep button, and each value starts with "+".
		assertTrue(device.runUntil(() -> c.step == 2, 5000));
		assertEquals(View.VISIBLE, c.findViewById(R.id.btn_keep).getVisibility());
		assertTrue(text(c, R.id.hero_btn_att).startsWith("+"));
		device.tap("Discard");
		assertTrue(device.runUntil(() -> c.step == 1, 5000));
		assertEquals(View.GONE, c.findViewById(R.id.btn_keep).getVisibility());
		assertEquals("", text(c, R.id.hero_btn_att));
		// Discard must store no cultivation gains, so the four expand fields still add up to 0.
		assertEquals(0, hero.expandAttack + hero.expandAttBonus + hero.expandDefBonus + hero.expandResearch);

		c.findViewById(R.id.hero_btn_buf).performClick();
		InGame.tapInDialog(device, "OK");
		assertTrue(device.runUntil(() -> c.step == 2, 5000));
		String[] preview = { text(c, R.id.hero_btn_att), text(c, R.id.hero_btn_attBonus),
				text(c, R.id.hero_btn_defBonus), text(c, R.id.hero_btn_resBonus) };
		device.tap("Keep");
		assertTrue(device.runUntil(() -> c.step == 1, 5000));
		// Keep must store exactly the previewed gains, both in the world and in the client's city
		// hero.
		assertEquals("+" + hero.expandAttack, preview[0]);
		assertEquals("+" + hero.expandAttBonus, preview[1]);
		assertEquals("+" + hero.expandDefBonus, preview[2]);
		assertEquals("+" + hero.expandResearch, preview[3]);
		assertEquals(hero.expandAttack, MGameApplication.Instance().getCurrentUser().getCityHero().getExpandAttack());
		assertEquals((10 + hero.expandAttack) * 100 + "", text(c, R.id.hero_txt_att_value).substring(1));
	}

	@Test
	public void choosingAHeroReturnsItsId() {
		enter();
		// The hero and "type" extras put HeroMeActivity into choose mode for the client's city
		// hero.
		Intent choose = new Intent(RuntimeEnvironment.getApplication(), HeroMeActivity.class)
				.putExtra("hero", MGameApplication.Instance().getCurrentUser().getCityHero()).putExtra("type", "choose");
		Activity me = device.launch(HeroMeActivity.class, choose);
		device.step();
		device.tap("Choose this hero");
		assertTrue(me.isFinishing());
		// The screen must finish with RESULT_OK and pass the hero's id back as "heroId".
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(me).getResultCode());
		assertEquals(hero.id, Shadows.shadowOf(me).getResultIntent().getIntExtra("heroId", 0));
	}
}
