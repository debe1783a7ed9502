package stub.server;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The game commands the stand-in server answers, by name. Each takes the session and the
 * command's arguments and returns the reply fields (what the client's screens read as the
 * "Command" string array). A command that changes the world changes it. Each area of the game
 * registers its commands from a class of its own (LoginCommands, ...); this class dispatches.
 * An unknown command answers {"err", "-1"}; one that needs a logged-in account answers
 * {"err", "-2"} without one.
 */
public class Commands {

	interface Command {
		String[] run(Session s, String[] args);
	}

	/** Thrown by a command to answer {"err", code}. */
	static class Refused extends RuntimeException {
		final String code;

		Refused(String code) {
			super(code, null, false, false);
			this.code = code;
		}
	}

	private static final Map<String, Command> COMMANDS = new HashMap<>();

	static {
		LoginCommands.register(COMMANDS);
		MailCommands.register(COMMANDS);
		RestCommands.register(COMMANDS);
		SceneCommands.register(COMMANDS);
		BuildCommands.register(COMMANDS);
		HeroCommands.register(COMMANDS);
		MapCommands.register(COMMANDS);
		GoodsCommands.register(COMMANDS);
		ShopCommands.register(COMMANDS); // after SceneCommands: its freewar hands on to the scene's
	}

	static String[] run(Session s, String name, String[] args) {
		Command c = COMMANDS.get(name);
		if (c == null) {
			return new String[] { "err", "-1" };
		}
		synchronized (s.world()) {
			try {
				return c.run(s, args);
			} catch (Refused e) {
				return new String[] { "err", e.code };
			}
		}
	}

	/** The session's account, brought up to now; refuses with -2 when nobody logged in. */
	static World.Account me(Session s) {
		if (s.account == null) {
			throw new Refused("-2");
		}
		s.world().settle(s.account, System.currentTimeMillis());
		return s.account;
	}

	/** Pushes the message id to the account's connections, as the server does when something changed for it. */
	static void push(World.Account a, int messageId) {
		try {
			if (a != null) {
				GameServer.push(a.name, messageId);
			}
		} catch (IOException e) {
			// the player went away: the next login reads it all
		}
	}

	/** Argument i as a number, or def when it is missing or not a number. */
	static int intArg(String[] args, int i, int def) {
		try {
			return i < args.length ? Integer.parseInt(args[i].trim()) : def;
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** A reply of one field holding the value as JSON. */
	static String[] json(Object value) {
		return new String[] { Json.write(value) };
	}
}
