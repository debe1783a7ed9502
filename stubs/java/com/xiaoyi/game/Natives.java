// Stand-in for the native game engine's Java bridge com.xiaoyi.game.Natives (library "xiaoyigame").
// It keeps the "/loc" lines the app sends, reports "/client init_finish" once the scene is up,
// answers "/loc switch" with "/client current_view N", and passes the engine's other events
// ("/client viewbuild P", "/client viewtile T F", "/client open_meun M", ...) from the host side
// to the listener through hostEvent.
package com.xiaoyi.game;

import java.util.ArrayList;
import java.util.List;

public class Natives {

	public static final int VIEW_CITY = 1;
	public static final int VIEW_WORLD = 2;

	public interface EventListener {
		void OnMessage(String text);

		void OnSysError(String text);
	}

	private static EventListener sListener = null;
	private static final List<String> sCommands = new ArrayList<String>();
	private static int sCurrentView = VIEW_CITY;

	public static synchronized void setListener(EventListener listener) {
		sListener = listener;
	}

	/**
	 * Takes one command line from the app. Lines that are not "/loc" commands are reported as
	 * errors.
	 */
	public static void LocalCommand(String cmd) {
		synchronized (Natives.class) {
			sCommands.add(cmd);
		}
		String line = cmd.trim();
		if (!line.startsWith("/loc ")) {
			sysError("unknown command: " + cmd);
			return;
		}
		String[] words = line.split("\\s+");
		if (words[1].equals("switch")) {
			int view;
			synchronized (Natives.class) {
				sCurrentView = sCurrentView == VIEW_CITY ? VIEW_WORLD : VIEW_CITY;
				view = sCurrentView;
			}
			message("/client current_view " + view);
		}
	}

	/**
	 * An engine event raised from the host side, for example "/client viewbuild 5"; it reaches
	 * the listener as the engine would send it.
	 */
	public static void hostEvent(String text) {
		message(text);
	}

	/**
	 * Called by the surface view when the scene is up: a new scene starts in the city view.
	 */
	public static void sceneCreated() {
		synchronized (Natives.class) {
			sCurrentView = VIEW_CITY;
		}
		message("/client init_finish");
	}

	public static synchronized int getCurrentView() {
		return sCurrentView;
	}

	/**
	 * The command lines received so far, oldest first.
	 */
	public static synchronized List<String> getLocalCommands() {
		return new ArrayList<String>(sCommands);
	}

	private static void message(String text) {
		EventListener l;
		synchronized (Natives.class) {
			l = sListener;
		}
		if (l != null) {
			l.OnMessage(text);
		}
	}

	private static void sysError(String text) {
		EventListener l;
		synchronized (Natives.class) {
			l = sListener;
		}
		if (l != null) {
			l.OnSysError(text);
		}
	}
}
