package stub.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in game server's in-memory world: what the commands read and change. Everything is
 * lost when the process ends.
 */
public class World {

	/** One player account. The password is kept as the client sends it: its MD5, in hex. */
	public static class Account {
		public final String name;
		public final String passwordMd5;

		Account(String name, String passwordMd5) {
			this.name = name;
			this.passwordMd5 = passwordMd5;
		}
	}

	private final Map<String, Account> accounts = new HashMap<>();

	/** A world with one account, "player" with the password "123456". */
	public World() {
		addAccount("player", "123456");
	}

	/** Adds (or replaces) an account; password is the plain password. */
	public synchronized Account addAccount(String name, String password) {
		Account a = new Account(name, md5(password));
		accounts.put(name, a);
		return a;
	}

	public synchronized Account account(String name) {
		return accounts.get(name);
	}

	/** MD5 of the UTF-8 text as lower-case hex. */
	public static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : d) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
