package com.renlalia.broadcast;

import android.content.Context;

import com.renlalia.client.Client;
import com.renlalia.v2.Utils;
import com.renlalia.v2.application.MGameApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sends game commands through the application's Client and routes their replies: a command sent
 * for a screen comes back to that screen's handler with the message id given here.
 */
public class Orderbroadcast {
	private static final String TAG = "Orderbroadcast";

	/** Sends name(args); the reply goes to owner's handler as message id. */
	public static void sendCommand(Context owner, int id, String name, Object... args) {
		send(owner.getClass().getName(), id, name, args);
	}

	/** Sends name(args); the reply goes to the screen of that class as message id. */
	public static void sendCommandName(String className, int id, String name, Object... args) {
		send(className, id, name, args);
	}

	/**
	 * Sends a command whose reply no screen waits for. The text may carry arguments of its own
	 * after the name, separated by spaces ("qm ..."); they go before args.
	 */
	public static void sendCommand(String text, Object... args) {
		String[] words = text.trim().split("\\s+");
		List<Object> all = new ArrayList<Object>();
		all.addAll(Arrays.asList(words).subList(1, words.length));
		if (args != null) {
			all.addAll(Arrays.asList(args));
		}
		send(null, 0, words[0], all.toArray());
	}

	/** Hands data to every listener as message id, without the server. */
	public static void forwardCommandPush(int id, String[] data) {
		forwardCommandPush(null, id, data);
	}

	/** Hands data to the screen of that class as message id, without the server. */
	public static void forwardCommandPush(String className, int id, String[] data) {
		Client c = client();
		if (c != null) {
			c.forward(className, id, data);
		}
	}

	/** The replies still due to this screen will not be handed to it. */
	public static void markExpired(String className) {
		Client c = client();
		if (c != null) {
			c.markExpired(className);
		}
	}

	/** Forgets every command still waiting for its reply. */
	public static void cleanCommand() {
		Client c = client();
		if (c != null) {
			c.cleanRequests();
		}
	}

	private static void send(String className, int id, String name, Object[] args) {
		Client c = client();
		if (c == null) {
			Utils.debug(TAG, "no connection, dropped: " + name);
			return;
		}
		c.send(className, id, name, args == null ? new Object[0] : args);
	}

	private static Client client() {
		MGameApplication app = MGameApplication.Instance();
		return app == null ? null : app.getClient();
	}
}
