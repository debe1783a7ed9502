package com.renlalia.client;

import android.content.Context;

import com.renlalia.socket.ClientSocket;
import com.renlalia.socket.event.CommandEvent;
import com.renlalia.socket.listener.CommandListener;
import com.renlalia.utils.CacheMgr;
import com.renlalia.v2.Utils;
import com.renlalia.v2.application.MGameApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The connection to the selected game server and the listeners that take what it sends.
 * <p>
 * A command goes up as {seq, command, args...}; the server answers {"r", seq, command,
 * fields...} and pushes {"p", messageId, fields...}. A reply goes to the screen that asked for
 * it (class name and message id given when it was sent) as a CommandEvent; a push goes to every
 * listener with no class name. Before that, the replies that fill the client's stores (troops,
 * tasks, queues, armies, build data, goods, cities) are parsed into them by command name,
 * whoever asked: the login chains ask for them and do not read the answers themselves.
 */
public class Client {
	private static final String TAG = "Client";

	/** One command sent and not yet answered. */
	private static class Request {
		final String className;
		final int messageId;
		final String[] args;
		volatile boolean expired;

		Request(String className, int messageId, String[] args) {
			this.className = className;
			this.messageId = messageId;
			this.args = args;
		}
	}

	private final CopyOnWriteArrayList<CommandListener> listeners = new CopyOnWriteArrayList<CommandListener>();
	/** Messages that came while no listener was registered, given to the next one. */
	private final List<CommandEvent> waiting = new ArrayList<CommandEvent>();
	private final Map<Integer, Request> requests = new ConcurrentHashMap<Integer, Request>();
	private final AtomicInteger nextSeq = new AtomicInteger(1);
	private final Object lock = new Object();
	private volatile boolean listening = true;
	private final ClientSocket socket;

	public Client() {
		socket = new ClientSocket(new ClientSocket.Receiver() {
			@Override
			public void connected() {
				synchronized (lock) {
					listening = true;
				}
			}

			@Override
			public void received(String[] fields) {
				receive(fields);
			}
		});
	}

	/** Connects to the server; getSocket().isClientClosed() tells whether it worked. */
	public void connect(String ip, Integer port) {
		socket.connect(ip, port.intValue());
	}

	public void disconnect() {
		socket.stop();
	}

	public ClientSocket getSocket() {
		return socket;
	}

	/**
	 * Registers a screen. Another registered instance of the same class is replaced by this
	 * one.
	 */
	public void addCommandListener(CommandListener l) {
		synchronized (lock) {
			for (CommandListener old : listeners) {
				if (old != l && old.getClass() == l.getClass()) {
					listeners.remove(old);
				}
			}
			register(l);
		}
	}

	/** Registers a screen beside any other instances of its class. */
	public void addSharedCommandListener(CommandListener l) {
		synchronized (lock) {
			register(l);
		}
	}

	private void register(CommandListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
		if (!waiting.isEmpty()) {
			List<CommandEvent> events = new ArrayList<CommandEvent>(waiting);
			waiting.clear();
			for (CommandEvent e : events) {
				deliver(e);
			}
		}
	}

	public void removeCommandListener(CommandListener l) {
		listeners.remove(l);
	}

	/**
	 * Stops handing messages to the listeners (the session is ending: forced logout, move to
	 * another server). The next connection opens them again.
	 */
	public void closeCommandListener(String reason) {
		Utils.debug(TAG, "listeners closed: " + reason);
		synchronized (lock) {
			listening = false;
			waiting.clear();
		}
	}

	/** The screen registered last that is still registered, or null. */
	public Context getTopContext() {
		Object[] all = listeners.toArray();
		for (int i = all.length - 1; i >= 0; i--) {
			if (all[i] instanceof Context) {
				return (Context) all[i];
			}
		}
		return null;
	}

	/**
	 * Sends a command. With a class name its reply goes to that screen with messageId; without
	 * one the reply only feeds the stores.
	 */
	public void send(String className, int messageId, String command, Object[] args) {
		int seq = nextSeq.getAndIncrement();
		String[] fields = new String[args.length + 2];
		String[] argText = new String[args.length];
		fields[0] = String.valueOf(seq);
		fields[1] = command;
		for (int i = 0; i < args.length; i++) {
			argText[i] = args[i] == null ? "" : String.valueOf(args[i]);
			fields[i + 2] = argText[i];
		}
		requests.put(Integer.valueOf(seq), new Request(className, messageId, argText));
		if (!socket.send(fields)) {
			requests.remove(Integer.valueOf(seq));
			Utils.debug(TAG, "not connected, dropped: " + command);
		}
	}

	/** Hands a message to the listeners without the server. */
	public void forward(String className, int messageId, String[] fields) {
		deliver(new CommandEvent(className, messageId, fields));
	}

	/** The replies still due to this screen will reach only the stores. */
	public void markExpired(String className) {
		for (Request r : requests.values()) {
			if (className.equals(r.className)) {
				r.expired = true;
			}
		}
	}

	/** Forgets every command still waiting for its reply. */
	public void cleanRequests() {
		requests.clear();
	}

	private void receive(String[] fields) {
		if (fields.length >= 3 && fields[0].equals("r")) {
			String[] data = tail(fields, 3);
			Request r = requests.remove(Integer.valueOf(Integer.parseInt(fields[1])));
			keep(fields[2], r == null ? new String[0] : r.args, data);
			if (r != null && r.className != null && !r.expired) {
				deliver(new CommandEvent(r.className, r.messageId, data));
			}
		} else if (fields.length >= 2 && fields[0].equals("p")) {
			int messageId = Integer.parseInt(fields[1]);
			String[] data = tail(fields, 2);
			if (messageId == 2400 && data.length > 0) {
				MGameSecurity.SetMaskKey(data[0]);
			}
			deliver(new CommandEvent(null, messageId, data));
		} else {
			Utils.debug(TAG, "unknown message: " + fields[0]);
		}
	}

	private void deliver(CommandEvent event) {
		synchronized (lock) {
			if (!listening) {
				return;
			}
			if (listeners.isEmpty()) {
				waiting.add(event);
				return;
			}
			for (CommandListener l : listeners) {
				try {
					l.recivedCommand(event);
				} catch (RuntimeException e) {
					Utils.debug(TAG, "listener failed: " + e);
				}
			}
		}
	}

	private static String[] tail(String[] fields, int from) {
		String[] data = new String[fields.length - from];
		System.arraycopy(fields, from, data, 0, data.length);
		return data;
	}

	/**
	 * Parses the replies that fill a store into it. Error answers ("err", ...) and answers
	 * without JSON leave the stores as they are.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void keep(String command, String[] args, String[] data) {
		if (command.equals("everydayreward")) {
			if (data.length >= 2 && data[0].matches("[0-9]+")) {
				CacheMgr.addCache("_reword", new Object[] { data[0], data[1] });
			}
			return;
		}
		if (command.equals("airinfo")) {
			// The server's notice for the top panel: a maintenance message, or none ("ok").
			ArrayList notice = data.length > 0 && data[0].startsWith("{") ? list(data[0], Maintenance.class)
					: new ArrayList();
			MConsCalculate.setMaintenanceInfo(notice.isEmpty() ? null : (Maintenance) notice.get(0));
			return;
		}
		if (data.length == 0 || !(data[0].startsWith("[") || data[0].startsWith("{"))) {
			return;
		}
		String json = data[0];
		User user = MGameApplication.Instance() == null ? null
				: MGameApplication.Instance().getCurrentUser();
		try {
			if (command.equals("buildlist")) {
				Buildings.setBuilds(list(json, BuildInfo.class));
			} else if (command.equals("getbuildcosts2")) {
				Buildings.addBuildCosts(list(json, BuildCost.class));
			} else if (command.equals("armies")) {
				// each of these replies is the whole list: it replaces what a login before left
				Armies.getArmList().clear();
				Armies.getArmList().addAll(list(json, Arm.class));
			} else if (command.equals("getconscriptionqueue")) {
				Armies.getConscriptList().clear();
				Armies.getConscriptList().addAll(list(json, ConscriptionQueue.class));
			} else if (command.equals("usercitymilitarysciences")) {
				Armies.getMilitaryScience().clear();
				Armies.getMilitaryScience().addAll(list(json, MilitaryScience.class));
			} else if (command.equals("usergoodslist")) {
				// "0" asks for the whole bag, which is what the cache holds.
				if (args.length > 0 && args[0].equals("0")) {
					CacheMgr.addCache("_user_goods", list(json, UserGoods.class));
				}
			} else if (user == null) {
				return;
			} else if (command.equals("citylist")) {
				ArrayList<CityInfo> cities = list(json, CityInfo.class);
				user.getCityInfoList().clear();
				for (CityInfo c : cities) {
					user.addCityInfo(c);
				}
			} else if (command.equals("getcitytroops")) {
				user.setCityTroop(list(json, CityTroop.class));
			} else if (command.equals("gettasklist")) {
				user.setListTask(list(json, TaskItem.class));
			} else if (command.equals("getuserbuildqueue")) {
				user.setCityBuildQueue(list(json, BuildQueue.class));
			} else if (command.equals("usertroopssciencequeue")) {
				user.setTropsScienceQueue(list(json, TroopsScienceQueue.class));
			} else if (command.equals("getresource")) {
				for (Object r : list(json, Resource.class)) {
					user.updateResource((Resource) r);
				}
			} else if (command.equals("combatqueue")) {
				user.setCombatQueue(list(json, CombatQueue.class));
			} else if (command.equals("goodslist")) {
				user.setListGoods(list(json, Goods.class));
			}
		} catch (RuntimeException e) {
			Utils.debug(TAG, "reply of " + command + " not kept: " + e);
		}
	}

	/** The JSON as a list of entities: an array gives its elements, an object one element. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static ArrayList list(String json, Class entityClass) {
		Object o = JsonParseUtil.parse(json, entityClass);
		if (o instanceof ArrayList) {
			ArrayList result = (ArrayList) o;
			for (Iterator it = result.iterator(); it.hasNext();) {
				if (!entityClass.isInstance(it.next())) {
					it.remove();
				}
			}
			return result;
		}
		ArrayList result = new ArrayList();
		if (entityClass.isInstance(o)) {
			result.add(o);
		}
		return result;
	}
}
