package stub.server;

import static stub.server.Commands.intArg;
import static stub.server.Commands.json;
import static stub.server.Commands.me;
import static stub.server.Json.date;
import static stub.server.Json.obj;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The commands of mail and reports, and the delivery of new mail. A thread holds the messages
 * from one other party (the system for the welcome mail); what msgthreads has listed counts as
 * read from then on.
 */
public final class MailCommands {

	private MailCommands() {
	}

	static void register(Map<String, Commands.Command> m) {
		m.put("nm", MailCommands::nm);
		m.put("msgthreads", MailCommands::msgthreads);
		m.put("delmsgbox", MailCommands::delmsgbox);
	}

	/** Whether new mail and new reports wait: {"mail,reports"}, each "1" or "0". */
	static String[] nm(Session s, String[] args) {
		boolean unread = false;
		for (World.MailThread t : me(s).mail) {
			unread |= !t.read;
		}
		return new String[] { (unread ? "1" : "0") + "," + (s.account.unreadReports > 0 ? "1" : "0") };
	}

	/**
	 * The user's threads, newest first, as MsgThread JSON (ID, type, title, sendee, targetUserID,
	 * received, readed, total, unread) with their messages (userID, content, received).
	 */
	static String[] msgthreads(Session s, String[] args) {
		List<World.MailThread> threads = new ArrayList<>(me(s).mail);
		threads.sort(Comparator.comparingLong((World.MailThread t) -> t.received).reversed());
		List<Object> list = new ArrayList<>();
		for (World.MailThread t : threads) {
			List<Object> messages = new ArrayList<>();
			for (String[] m : t.messages) {
				messages.add(obj("userID", t.fromUserID, "content", m[1], "received",
						date(m.length > 2 ? Long.parseLong(m[2]) : t.received)));
			}
			int unread = t.messages.size() - t.seen;
			list.add(obj("ID", t.id, "type", t.fromUserID == 0 ? 1 : 0, "title", t.title, "sendee", t.from,
					"targetUserID", t.fromUserID, "received", date(t.received), "readed", unread == 0,
					"total", t.messages.size(), "unread", unread, "messages", messages));
			t.seen = t.messages.size();
			t.read = true;
		}
		return json(list);
	}

	/** delmsgbox(thread id): deletes the thread. {"ok"}, or {"err", "0"} when the user has none such. */
	static String[] delmsgbox(Session s, String[] args) {
		int id = intArg(args, 0, 0);
		List<World.MailThread> mail = me(s).mail;
		for (World.MailThread t : mail) {
			if (t.id == id) {
				mail.remove(t);
				return new String[] { "ok" };
			}
		}
		return new String[] { "err", "0" };
	}

	/**
	 * Delivers a message from one account to another, as a player writing to another does: it
	 * joins the addressee's thread with the sender, or starts a new one titled with the text. The
	 * addressee's connections get the pushes 7257 (the message: userID, content, received) and, for
	 * a new thread, 8258 (its id, the sender's name). Returns the thread id.
	 */
	public static int send(String fromName, String toName, String text) {
		World w = GameServer.world();
		synchronized (w) {
			World.Account from = w.account(fromName), to = w.account(toName);
			if (from == null || to == null) {
				throw new IllegalArgumentException("no account " + (from == null ? fromName : toName));
			}
			long now = System.currentTimeMillis();
			World.MailThread thread = null;
			for (World.MailThread t : to.mail) {
				thread = t.fromUserID == from.userID ? t : thread;
			}
			boolean started = thread == null;
			if (started) {
				thread = new World.MailThread();
				thread.id = w.newId();
				thread.fromUserID = from.userID;
				thread.from = from.name;
				thread.title = text;
				to.mail.add(thread);
			}
			thread.messages.add(new String[] { from.name, text, String.valueOf(now) });
			thread.received = now;
			thread.read = false;
			try {
				GameServer.push(to.name, 7257, Json.write(obj("userID", from.userID, "content", text, "received",
						date(now))));
				if (started) {
					GameServer.push(to.name, 8258, String.valueOf(thread.id), from.name);
				}
			} catch (IOException e) {
				// the addressee went away: the mail waits in the thread
			}
			return thread.id;
		}
	}
}
