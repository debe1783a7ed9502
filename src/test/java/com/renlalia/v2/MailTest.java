/*
 * Exercises the mailbox, chat and message flows of the game scene, each test entering the scene as
 * player through InGame.enter on a fresh simulated device. Mail is seeded and changed on the
 * server side through MailCommands and the world's accounts. Pushes are replayed with
 * GameServer.push and Orderbroadcast.forwardCommandPush. The client side is read back from the
 * MailSystemViewActivity inside MailTabActivity: its status line, list rows, name colours and
 * tabs.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.renlalia.broadcast.Orderbroadcast;
import com.renlalia.client.MsgThread;
import com.renlalia.uc.R;
import com.xiaoyi.game.Natives;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.device.Device;
import stub.device.RealTabs;
import stub.server.GameServer;
import stub.server.MailCommands;

/** Mail and messages: each job from the scene's buttons and the server's pushes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabs.Group.class, RealTabs.Tabs.class, RealTabs.Host.class, RealTabs.Spec.class,
		RealTabs.Sandbox.class })
public class MailTest {
	// scene stays the game scene from setUp, so its panel and strings remain reachable while mail
	// screens are on top.
	private Device device;
	private GameSceneActivity scene;

	@Before
	public void setUp() throws Exception {
		device = new Device();
		scene = InGame.enter(device);
	}

	@After
	public void tearDown() {
		GameServer.stop();
	}

	/** Another player's name: one who writes to "player". */
	private static String writer(String name) {
		return GameServer.world().addAccount(name, "secret").name;
	}

	/** Opens the mailbox from the scene's mail button and waits for the thread list. */
	private MailSystemViewActivity openMail() {
		// The thread list is the activity that MailTabActivity embeds under the id
		// mail_system_tab.
		scene.findViewById(R.id.bottompanel_mail).performClick();
		assertTrue(device.runUntilShown(MailTabActivity.class, 5000));
		final MailSystemViewActivity box = (MailSystemViewActivity) ((MailTabActivity) device.current())
				.getLocalActivityManager().getActivity("mail_system_tab");
		// The status line stays empty until the box has its answer; one more step lets the list
		// lay out the rows that row() and getChildAt read.
		assertTrue(device.runUntil(() -> status(box).length() > 0, 5000));
		device.step();
		return box;
	}

	/** Chooses the tab of the open mailbox whose label is the text. */
	private void tab(String label) {
		// Clicks every tab whose texts hold the label, then steps once so the switch takes effect.
		TabWidget tabs = ((MailTabActivity) device.current()).getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			if (Device.texts(tabs.getChildTabViewAt(i)).contains(label)) {
				tabs.getChildTabViewAt(i).performClick();
			}
		}
		device.step();
	}

	// Per the tests, this shows str_80 when the box has threads and str_79 when it is empty.
	private static String status(MailSystemViewActivity box) {
		return ((TextView) box.findViewById(R.id.textView1)).getText().toString();
	}

	/** The row showing the title, or null. */
	private static View row(MailSystemViewActivity box, String title) {
		// Only rows laid out as children are searched, so a thread scrolled out of view gives
		// null.
		ListView list = box.getListView();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Device.texts(list.getChildAt(i)).contains(title)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	// The name is yellow while the thread has unread messages and white once it is read.
	private static int nameColor(View row) {
		return ((TextView) row.findViewById(R.id.msg_box_name)).getCurrentTextColor();
	}

	@Test
	public void mailListShowsThreadsAndTheEmptyMailbox() {
		// The server's received time for this thread, used to check the shown date.
		int id = MailCommands.send(writer("alice"), "player", "Meet at the river");
		long received = GameServer.world().account("player").mail.stream().filter(t -> t.id == id).findFirst()
				.get().received;
		MailSystemViewActivity box = openMail();
		assertEquals(box.getString(R.string.str_80), status(box));
		// There are two threads: alice's, listed first, and the Welcome thread from System. A
		// row's texts are the title, "name (unread/total)" and the date as yy/MM/dd HH:mm.
		assertEquals(2, box.getListView().getCount());
		View first = box.getListView().getChildAt(0);
		List<String> texts = Device.texts(first);
		assertEquals("Meet at the river", texts.get(0));
		assertEquals("alice (1/1)", texts.get(1));
		assertEquals(new SimpleDateFormat("yy/MM/dd HH:mm").format(new Date(received)), texts.get(2));
		assertEquals(Color.YELLOW, nameColor(first));
		assertEquals("System (1/1)", Device.texts(row(box, "Welcome")).get(1));

		// After closing the box and clearing the server's mail, reopening shows str_79 and no
		// rows.
		tab(box.getString(R.string.close));
		assertTrue(device.runUntilShown(GameSceneActivity.class, 5000));
		GameServer.world().account("player").mail.clear();
		box = openMail();
		assertEquals(box.getString(R.string.str_79), status(box));
		assertEquals(0, box.getListView().getCount());
	}

	@Test
	public void openedThreadShowsItsMessagesAndIsMarkedReadOnReturn() {
		MailSystemViewActivity box = openMail();
		View welcome = row(box, "Welcome");
		assertEquals(Color.YELLOW, nameColor(welcome));
		device.tap("Welcome");
		assertTrue(device.runUntilShown(MsgViewActivity.class, 5000));
		// messages holds arrays whose index 1 is the text; the third shown text ends with a line
		// break followed by that text.
		String text = GameServer.world().account("player").mail.get(0).messages.get(0)[1];
		List<String> shown = Device.texts(device.current().getWindow().getDecorView());
		assertEquals("System", shown.get(0));
		assertTrue(shown.toString(), shown.get(2).endsWith("\n" + text));
		device.tap(device.current().getString(R.string.close));
		assertTrue(device.runUntilShown(MailTabActivity.class, 5000));
		// A step after returning lets the list redraw with the thread read: 0 of 1 unread and a
		// white name.
		device.step();
		welcome = row(box, "Welcome");
		assertEquals("System (0/1)", Device.texts(welcome).get(1));
		assertEquals(Color.WHITE, nameColor(welcome));
	}

	@Test
	public void pushedMailJoinsTheOpenListAndRaisesTheBadge() {
		String bob = writer("bob");
		MailSystemViewActivity box = openMail();
		Orderbroadcast.forwardCommandPush(353, null); // GameService's tick
		// After the first tick with the box open the badge is gone; a pushed mail and the next
		// tick bring it back.
		assertTrue(device.runUntil(() -> scene.bottompanel_msg.getVisibility() == View.GONE, 5000));
		int id = MailCommands.send(bob, "player", "Trade wood?");
		// The pushed mail appears without reopening the box, at position 0, as a thread with "bob
		// (1/1)" and the server's id.
		assertTrue(device.runUntil(() -> row(box, "Trade wood?") != null
				&& Device.texts(row(box, "Trade wood?")).get(1).equals("bob (1/1)"), 5000));
		assertEquals(id, ((MsgThread) box.getListView().getItemAtPosition(0)).getID());
		Orderbroadcast.forwardCommandPush(353, null);
		assertTrue(device.runUntil(() -> scene.bottompanel_msg.getVisibility() == View.VISIBLE, 5000));

		// A second mail from bob joins the same thread: its row takes the new title and counts
		// 2/2, and the list stays at two rows.
		MailCommands.send(bob, "player", "Iron too");
		assertTrue(device.runUntil(() -> row(box, "Iron too") != null, 5000));
		assertEquals("bob (2/2)", Device.texts(row(box, "Iron too")).get(1));
		assertEquals(2, box.getListView().getCount());
	}

	/** Long-presses the row with a finger's touches and confirms the dialog that asks to delete its thread. */
	private void delete(MailSystemViewActivity box, int index) {
		ListView list = box.getListView();
		View row = list.getChildAt(index);
		long down = SystemClock.uptimeMillis();
		// Centre of the row in the list's coordinates.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advances the main looper past the long-press timeout, with 200 ms to spare, while the
		// finger is down, so the long press fires before the up event.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// The step shows the confirm dialog; the current screen must still be the mailbox, not a
		// thread opened by the release.
		device.step();
		assertTrue(device.current() instanceof MailTabActivity);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(box.getString(R.string.msg_167), Shadows.shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void longPressDeletesTheThreadFromListAndServer() {
		MailSystemViewActivity box = openMail();
		ListView list = box.getListView();
		delete(box, 0);
		// str_79 means the list reloaded empty, and the server's mail is empty too.
		assertTrue(device.runUntil(() -> status(box).equals(box.getString(R.string.str_79)), 5000));
		assertEquals(0, list.getCount());
		assertTrue(GameServer.world().account("player").mail.isEmpty());
	}

	@Test
	public void deletedThreadLeavesTheListThoughAnotherIsTappedBeforeTheReply() {
		MailCommands.send(writer("erin"), "player", "Spare some clay?");
		MailSystemViewActivity box = openMail();
		ListView list = box.getListView();
		delete(box, 0);
		synchronized (GameServer.world()) { // the server answers the delete once the other row is tapped
			device.step();
			// Taps row 1 while the delete is still unanswered, so the reply arrives after a second
			// action.
			list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		}
		// Only the deleted thread leaves the list: the one row left carries the id of the server's
		// one remaining thread.
		assertTrue(device.runUntil(() -> list.getCount() == 1, 5000));
		assertEquals(GameServer.world().account("player").mail.get(0).id, ((MsgThread) list.getItemAtPosition(0)).getID());
		assertEquals(1, GameServer.world().account("player").mail.size());
	}

	@Test
	public void worldTabAndChatListTheLinesOfThisSession() throws Exception {
		// A type 0 world line from carol and an alliance line for the player's allianceId; waiting
		// on Utils.getAllyMsgs makes sure the pushes are handled before the box opens.
		GameServer.push("player", 1360, "{\"type\":0,\"username\":\"carol\",\"content\":\"Hello world\"}");
		GameServer.push("player", 1251, "{\"allianceID\":" + GameServer.world().account("player").allianceId
				+ ",\"username\":\"dave\",\"content\":\"Hold the pass\"}");
		assertTrue(device.runUntil(() -> Utils.getAllyMsgs().contains("dave: Hold the pass"), 5000));

		openMail();
		// The txt_318 tab lists the world line as "name: content".
		tab(scene.getString(R.string.txt_318));
		assertTrue(Device.texts(device.current().getWindow().getDecorView()).contains("carol: Hello world"));
		tab(scene.getString(R.string.close));
		assertTrue(device.runUntilShown(GameSceneActivity.class, 5000));

		// Opens the chat as the engine does. A type 1 line shows with the label_system prefix, the
		// earlier world line is kept, and the chat_ally tab shows dave's line.
		Natives.hostEvent("/client open_chat");
		assertTrue(device.runUntilShown(ChatActivity.class, 5000));
		GameServer.push("player", 1360, "{\"type\":1,\"content\":\"Server restarts soon\"}");
		String system = scene.getString(R.string.label_system) + ": Server restarts soon";
		assertTrue(device.runUntil(() -> Device.texts(device.current().getWindow().getDecorView()).contains(system),
				5000));
		assertTrue(Device.texts(device.current().getWindow().getDecorView()).contains("carol: Hello world"));
		device.tap(scene.getString(R.string.chat_ally));
		device.step();
		assertTrue(Device.texts(device.current().getWindow().getDecorView()).contains("dave: Hold the pass"));
	}
}
