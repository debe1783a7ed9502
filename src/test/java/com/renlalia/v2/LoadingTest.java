/*
 * Drives the program's start on a simulated device against a locally started game server. Loading
 * must fill the application's screen and resources and open the server list, and the list must
 * group servers by language and answer each server status. A newer version or an unreachable list
 * must stop the start with a dialog instead. setUp starts the server and a new Device before each
 * test, and tearDown puts back the version the server reports, because one test raises it.
 */
package com.renlalia.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.renlalia.client.ServerInfo;
import com.renlalia.uc.R;
import com.renlalia.v2.application.MGameApplication;

import java.util.Collections;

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

/** The start: loading screen, update check and server list. */
@RunWith(RobolectricTestRunner.class)
public class LoadingTest {

	private Device device;

	@Before
	public void setUp() throws Exception {
		GameServer.start();
		device = new Device();
	}

	@After
	public void tearDown() {
		// Puts version 1 back after every test; left at 2, every later start would stop at the
		// update dialog instead of reaching the list.
		GameServer.setVersion(1, "1.0", "http://127.0.0.1:18080/download");
	}

	/**
	 * Launches the loading screen and waits up to 30000 ms for ServerActivity; the cast holds
	 * because runUntilShown has just confirmed the current screen's class.
	 */
	private ServerActivity startToServerList() {
		device.launch(LodingActivity.class);
		assertTrue(device.runUntilShown(ServerActivity.class, 30000));
		return (ServerActivity) device.current();
	}

	@Test
	public void startLoadsAndOpensServerList() {
		startToServerList();
		assertNotNull(MGameApplication.Instance().getScreen());
		assertNotNull(MGameApplication.Instance().getGameResource());
	}

	@Test
	public void serverListIsGroupedByLanguageWithStatusLines() {
		ServerActivity activity = startToServerList();
		ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.server_lstServer))
				.getExpandableListAdapter();
		// There are two language groups, and every child of a group must carry the language of
		// that group's first child.
		assertEquals(2, adapter.getGroupCount());
		for (int g = 0; g < 2; g++) {
			String language = ((ServerInfo) adapter.getChild(g, 0)).getLanguage();
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				assertEquals(language, ((ServerInfo) adapter.getChild(g, c)).getLanguage());
			}
		}
		String text = Device.texts(activity.getWindow().getDecorView()).toString();
		assertTrue(text, text.contains("Aurora") && text.contains(activity.getString(R.string.msg_43)));
	}

	@Test
	public void closedAndMaintenanceServersStayOpenOneGoesToLogin() {
		ServerActivity activity = startToServerList();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.server_lstServer);
		// Positions of the first server, in list order, with each status the test names: closed
		// (2), maintenance (4) and open (1).
		int[] closed = find(list, 2), maintenance = find(list, 4), open = find(list, 1);
		activity.onChildClick(list, null, closed[0], closed[1], 0);
		assertEquals(activity.getString(R.string.msg_46), ShadowToast.getTextOfLatestToast());
		activity.onChildClick(list, null, maintenance[0], maintenance[1], 0);
		assertEquals(activity.getString(R.string.msg_40), ShadowToast.getTextOfLatestToast());
		// Both refusals only toast and keep the list open; the open server alone starts
		// LoginActivity, which is read from the next started intent.
		assertFalse(activity.isFinishing());
		activity.onChildClick(list, null, open[0], open[1], 0);
		assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(RuntimeEnvironment.getApplication())
				.peekNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Scans groups, then children, and returns {group, child} of the first match, e.g. {1, 0} when
	 * the first status-4 server heads group 1; no match fails the test.
	 */
	private static int[] find(ExpandableListView list, int status) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				if (((ServerInfo) adapter.getChild(g, c)).getStatus() == status) {
					return new int[] { g, c };
				}
			}
		}
		throw new AssertionError("no server with status " + status);
	}

	@Test
	public void newerVersionIsOfferedInsteadOfGoingOn() {
		GameServer.setVersion(2, "2.0", "http://127.0.0.1:18080/download");
		device.launch(LodingActivity.class);
		// Waits for the update dialog, then gives the list 1500 ms more to prove it never opens
		// behind the dialog; the message must name the offered version 2.0.
		assertTrue(device.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000));
		assertFalse(device.runUntilShown(ServerActivity.class, 1500));
		String message = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message, message.contains("2.0"));
	}

	@Test
	public void unreachableServerListShowsDialogAfterRetries() {
		// Replaces list_url in the platform info so the list request cannot reach the started
		// server.
		MGameApplication.Instance().getPfInfo().load(
				Collections.singletonMap("list_url", "http://127.0.0.1:1/serverlist"));
		device.launch(LodingActivity.class);
		// The longer 60000 ms wait leaves room for the retries that come before the loading_47
		// dialog.
		assertTrue(device.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 60000));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.loading_47),
				Shadows.shadowOf(dialog).getMessage().toString());
		assertFalse(device.runUntilShown(ServerActivity.class, 1500));
		// no title bar: the progress view, which places its bar by the display's height, has all of it
		Activity loading = device.current();
		assertEquals(loading.getResources().getDisplayMetrics().heightPixels,
				loading.findViewById(android.R.id.content).getHeight());
	}
}
