/*
 * Walks each login route from the server list to the game scene on a simulated device:
 * registration with a tribe choice, typed and saved credentials, refused input, platform sign-in,
 * and the reconnects that a server move or a lost server sets off. Each test gets a freshly
 * started game server whose world holds the account player, and the app's default shared
 * preferences, where the login keeps the saved name and password under the keys from
 * GamePreferenceActivity. Assertions check both sides: the client's user, caches, toasts and
 * dialogs, and the server's accounts, login counts and the command log of Natives.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.Armies;
import com.renlalia.client.Buildings;
import com.renlalia.client.User;
import com.renlalia.uc.R;
import com.renlalia.utils.CacheMgr;
import com.renlalia.v2.application.MGameApplication;
import com.xiaoyi.game.Natives;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stub.device.Device;
import stub.server.GameServer;

/** Logging in: each job from the server list to the game scene. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * These are the same keys the login writes, so the assertions and saved() see its entries.
	 */
	private final String userKey = GamePreferenceActivity.getDefaultUsernameKeys();
	private final String pwdKey = GamePreferenceActivity.getDefaultPasswordKeys();
	private Device device;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh server whose world holds player with password 123456; tearDown
		// stops it again.
		GameServer.start();
		device = new Device();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		GameServer.stop();
	}

	/** Starts the program, picks the first server and waits for the login screen. */
	private void toLogin() {
		// There is no wait for the form here: with saved credentials the login screen may go
		// straight on to the scene or the tribe chooser.
		device.launch(LodingActivity.class);
		assertTrue(device.runUntilShown(ServerActivity.class, 30000));
		device.tap("Aurora");
		assertTrue(device.runUntilShown(LoginActivity.class, 10000));
	}

	/** The form shows, whole within the screen's padding. */
	private boolean formShown() {
		// The form can appear late, as after a refused saved login, so it is polled for; then it
		// must sit inside its parent's left and right padding, e.g. a parent 480 wide with padding
		// 16 allows left ≥ 16 and right ≤ 464.
		if (!device.runUntil(() -> device.current().findViewById(R.id.login_linearlayout).isShown(), 10000)) {
			return false;
		}
		View form = device.current().findViewById(R.id.login_linearlayout);
		ViewGroup screen = (ViewGroup) form.getParent();
		return form.getLeft() >= screen.getPaddingLeft() && form.getRight() <= screen.getWidth() - screen.getPaddingRight();
	}

	private void type(int id, String text) {
		((EditText) device.current().findViewById(id)).setText(text);
	}

	private void tap(int stringId) {
		device.tap(device.current().getString(stringId));
	}

	/**
	 * commit writes synchronously, so the values are in place before the launch reads them.
	 */
	private void saved(String name, String password) {
		prefs.edit().putString(userKey, name).putString(pwdKey, password).commit();
	}

	/**
	 * Commands sent since the index; taking size() before an action limits the search to what that
	 * action sent.
	 */
	private List<String> sentSince(int from) {
		List<String> sent = Natives.getLocalCommands();
		return sent.subList(from, sent.size());
	}

	private boolean inGame() {
		return device.runUntilShown(GameSceneActivity.class, 20000);
	}

	@Test
	public void newUserRegistersChoosesTribeAndEntersTheGame() {
		toLogin();
		assertTrue(formShown());
		tap(R.string.lbl_register);
		assertTrue(device.runUntilShown(RegisterActivity.class, 5000));
		type(R.id.register_name, "newbie");
		type(R.id.register_pwd, "secret");
		tap(R.string.register_ok);
		assertTrue(device.runUntilShown(ChooseTrideActivity.class, 10000));
		tap(R.string.register_rbCountry2);
		assertTrue(inGame());
		// rbCountry2 picks tribe 2, which is stored both on the server account and on the client
		// user.
		assertEquals(2, GameServer.world().account("newbie").tribe);
		User user = MGameApplication.Instance().getCurrentUser();
		assertEquals("newbie", user.getUsername());
		assertEquals(2, user.getTrideID());
		assertEquals(GameServer.world().account("newbie").capital.tileID, user.getCityInfo().getTileID().intValue());
		assertEquals(1, user.GetMainBuilding().getLevel());
		// The building and army tables are loaded for the user: building 38 and its level-2 cost
		// are there, and 37 is not.
		assertNotNull(Buildings.getBuild(38));
		assertNull(Buildings.getBuild(37));
		assertNotNull(Buildings.getBuildCost(38, 2));
		assertNotNull(Armies.getArm(11));
		assertEquals(10, user.getCurrentCityTroops().get(0).getQuantity());
		assertNotNull(user.getCityHero());
		// Login also fills CacheMgr with four user goods and a reward entry whose first field is
		// "1".
		assertEquals(4, ((List<?>) CacheMgr.getCache("_user_goods")).size());
		assertEquals("1", ((Object[]) CacheMgr.getCache("_reword"))[0]);
	}

	@Test
	public void existingUserTypesCredentialsAndTheyAreSaved() {
		toLogin();
		assertTrue(formShown());
		type(R.id.login_txtUsr, "player");
		type(R.id.login_txtPwd, "123456");
		tap(R.string.lbl_login);
		assertTrue(inGame());
		assertEquals("player", prefs.getString(userKey, ""));
		assertEquals("123456", prefs.getString(pwdKey, ""));
		// One login reached the server, and the typed pair was saved for the next start.
		assertEquals(1, GameServer.world().account("player").logNums);
	}

	@Test
	public void savedCredentialsLogInWithoutTheForm() {
		saved("player", "123456");
		toLogin();
		assertTrue(inGame());
	}

	@Test
	public void wrongPasswordClearsItAndShowsTheForm() {
		// The saved password is wrong, so the automatic attempt is refused; the saved password is
		// blanked while the name stays in the field.
		saved("player", "654321");
		toLogin();
		assertTrue(formShown());
		assertEquals(device.current().getString(R.string.login_WrongUsrOrPwd), ShadowToast.getTextOfLatestToast());
		// With a null default, reading "" proves the entry was overwritten rather than removed.
		assertEquals("", prefs.getString(pwdKey, null));
		assertEquals("player", ((EditText) device.current().findViewById(R.id.login_txtUsr)).getText().toString());
	}

	@Test
	public void emptyNameOrPasswordIsRefused() {
		toLogin();
		assertTrue(formShown());
		// Both fields empty gives loading_48; a name without a password gives loading_49; logNums
		// 0 shows that neither request reached the server.
		tap(R.string.lbl_login);
		assertEquals(device.current().getString(R.string.loading_48), ShadowToast.getTextOfLatestToast());
		type(R.id.login_txtUsr, "player");
		tap(R.string.lbl_login);
		assertEquals(device.current().getString(R.string.loading_49), ShadowToast.getTextOfLatestToast());
		assertEquals(0, GameServer.world().account("player").logNums);
	}

	@Test
	public void backFromTribeChoiceEndsTheProgram() {
		// ghost has no account on the server, so the saved login leads to the tribe chooser;
		// backing out kills the process and creates no account.
		saved("ghost", "boo");
		toLogin();
		assertTrue(device.runUntilShown(ChooseTrideActivity.class, 10000));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		device.current().onBackPressed();
		assertTrue(device.runUntil(() -> ShadowProcess.wasKilled(Process.myPid()), 5000));
		assertNull(GameServer.world().account("ghost"));
	}

	@Test
	public void battlefieldJoinKeepsTheCredentialsForTheLogin() {
		// Credentials come in as extras; joining ends the screen with result code 33 and leaves
		// both values in CacheMgr for the login.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TemSelectActivity.class)
				.putExtra("defaultUsername", "player").putExtra("defaultPassword", "e14fcd72fc01736928c70c08a0328de5");
		Activity screen = device.launch(TemSelectActivity.class, intent);
		tap(R.string.temselect_join);
		assertEquals(33, Shadows.shadowOf(screen).getResultCode());
		assertEquals("player", CacheMgr.getCache("defaultUsername"));
		assertEquals("e14fcd72fc01736928c70c08a0328de5", CacheMgr.getCache("defaultPassword"));
	}

	@Test
	public void unreachableServerShowsTheDisconnectDialog() {
		device.launch(LodingActivity.class);
		assertTrue(device.runUntilShown(ServerActivity.class, 30000));
		// The list has already loaded, so only the login's connection fails, which gives the
		// dialog titled loading_55 with message loading_56.
		GameServer.stop();
		device.tap("Aurora");
		assertTrue(device.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 15000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(device.current().getString(R.string.loading_55), Shadows.shadowOf(dialog).getTitle());
		assertEquals(device.current().getString(R.string.loading_56), Shadows.shadowOf(dialog).getMessage());
	}

	@Test
	public void serverMoveLogsInAgainAndSetsTheSceneUp() throws Exception {
		int start = Natives.getLocalCommands().size();
		saved("player", "123456");
		toLogin();
		assertTrue(inGame());
		GameSceneActivity scene = (GameSceneActivity) device.current();
		assertTrue(device.runUntil(() -> sentSince(start).contains("/loc initfinish "), 10000));
		// This mark is taken after the first initfinish. After the move, the client must send
		// jumpclear and initfinish again, end its jump, select the server named Estuary and log in
		// a second time with the saved pair.
		int before = Natives.getLocalCommands().size();
		assertTrue(GameServer.moveToServer("player", 5));
		assertTrue(device.runUntil(() -> sentSince(before).contains("/loc initfinish "), 15000));
		assertTrue(sentSince(before).contains("/loc jumpclear "));
		assertFalse(scene.getIsJumping());
		assertEquals("Estuary", MGameApplication.Instance().getServer().getSelectedServer().getName());
		assertEquals(2, GameServer.world().account("player").logNums);
		assertEquals("player", MGameApplication.Instance().getCurrentUser().getUsername());
		assertEquals("123456", prefs.getString(pwdKey, ""));
	}

	@Test
	public void aRefusedServerMoveSaysSoAndClosesItsProgress() throws Exception {
		saved("player", "123456");
		toLogin();
		assertTrue(inGame());
		// Changing the stored passwordMd5 makes the login during the move fail, so the client
		// toasts the refusal and closes the move's progress dialog.
		GameServer.world().account("player").passwordMd5 = "changed";
		assertTrue(GameServer.moveToServer("player", 5));
		String refused = device.current().getString(R.string.login_WrongUsrOrPwd);
		assertTrue(device.runUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A tick after the refused move; the device then runs for 2000 ms with a condition that
		// never holds, so whatever the push schedules gets to run.
		Orderbroadcast.forwardCommandPush(353, null);
		assertFalse(device.runUntil(() -> false, 2000));
	}

	@Test
	public void backOnAFailedServerMoveEndsTheProgram() throws Exception {
		saved("player", "123456");
		toLogin();
		assertTrue(inGame());
		// Pushes 2048 with a server entry the client cannot connect to; the move ends in the
		// loading_55 dialog, and backing out of it kills the process.
		assertTrue(GameServer.push("player", 2048, "{\"name\":\"Gone\",\"sid\":9,\"ip\":\"127.0.0.1\",\"port\":1,\"mapId\":1}"));
		String lost = device.current().getString(R.string.loading_55);
		assertTrue(device.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& lost.equals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), 15000));
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		assertTrue(device.runUntil(() -> ShadowProcess.wasKilled(Process.myPid()), 3000));
	}

	@Test
	public void ucPlatformSignsInThroughTheSdk() {
		// With pf_id 27 the login goes through the platform SDK: the game account is named pf27_
		// plus the SDK's user id, and it logs in once.
		MGameApplication.Instance().getPfInfo().load(Collections.singletonMap("pf_id", "27"));
		toLogin();
		assertTrue(inGame());
		String ucid = MGameApplication.Instance().getCurrentUserId();
		assertNotNull(ucid);
		assertEquals("pf27_" + ucid, MGameApplication.Instance().getCurrentUser().getUsername());
		assertEquals(1, GameServer.world().account("pf27_" + ucid).logNums);
	}

	@Test
	public void ucPlatformRefusesASessionItNeverIssued() {
		// A sid is written into the uc_gamesdk preferences that the SDK never issued; the login
		// must fail with its toast, and the scene must stay closed for 1500 ms.
		RuntimeEnvironment.getApplication().getSharedPreferences("uc_gamesdk", Context.MODE_PRIVATE).edit()
				.putString("sid", "forged-by-anyone").commit();
		MGameApplication.Instance().getPfInfo().load(Collections.singletonMap("pf_id", "27"));
		toLogin();
		assertTrue(device.runUntil(() -> "获取用户失败!".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertFalse(device.runUntilShown(GameSceneActivity.class, 1500));
	}
}
