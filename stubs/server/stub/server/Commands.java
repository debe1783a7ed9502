package stub.server;

import java.util.HashMap;
import java.util.Map;

/**
 * The game commands the stand-in server answers, by name. Each takes the session and the
 * command's arguments and returns the reply fields (what the client's screens read as the
 * "Command" string array). A command that changes the world changes it here.
 */
public class Commands {

	interface Command {
		String[] run(Session s, String[] args);
	}

	private static final Map<String, Command> COMMANDS = new HashMap<>();

	static {
		COMMANDS.put("getkey", Commands::getkey);
		COMMANDS.put("login", Commands::login);
	}

	static String[] run(Session s, String name, String[] args) {
		Command c = COMMANDS.get(name);
		if (c == null) {
			return new String[] { "err", "-1" };
		}
		synchronized (s.world()) {
			return c.run(s, args);
		}
	}

	/** A new server key for this connection: {key}. */
	static String[] getkey(Session s, String[] args) {
		s.serverKey = Session.randomKey();
		return new String[] { s.serverKey };
	}

	/**
	 * login(name, MD5 of the password, check code). The check code is the MD5 hex of the server
	 * key followed by the name. Answers {"ok"}, or {"err", code}: "0" bad check code (or no
	 * "getkey" before), "-17" no such account, "-28" wrong password.
	 */
	static String[] login(Session s, String[] args) {
		if (args.length < 3 || s.serverKey == null
				|| !World.md5(s.serverKey + args[0]).equalsIgnoreCase(args[2])) {
			return new String[] { "err", "0" };
		}
		World.Account a = s.world().account(args[0]);
		if (a == null) {
			return new String[] { "err", "-17" };
		}
		if (!a.passwordMd5.equalsIgnoreCase(args[1])) {
			return new String[] { "err", "-28" };
		}
		s.account = a;
		return new String[] { "ok" };
	}
}
