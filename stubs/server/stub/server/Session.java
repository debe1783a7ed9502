package stub.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One client connection to the stand-in game server. Wire format: one UTF-8 line per message,
 * fields separated by TAB, and inside a field backslash, TAB, LF, CR written as \\ \t \n \r.
 * Up: {@code <seq> <command> <args..>}; down: {@code r <seq> <command> <fields..>} (the reply)
 * and {@code p <messageId> <fields..>} (a push). On connect the session pushes 2400 with its
 * mask key.
 */
public class Session implements Runnable {
	private static final SecureRandom RANDOM = new SecureRandom();

	private final Socket socket;
	private final World world;
	private final Writer out;
	/** Pushed on connect (2400). */
	final String maskKey = randomKey();
	/** Given by "getkey"; the login check code is made from it. */
	String serverKey;
	/** The account logged in on this connection, or null. */
	World.Account account;

	Session(Socket socket, World world) throws IOException {
		this.socket = socket;
		this.world = world;
		this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
	}

	World world() {
		return world;
	}

	@Override
	public void run() {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(),
				StandardCharsets.UTF_8))) {
			push(2400, maskKey);
			String line;
			while ((line = in.readLine()) != null) {
				if (line.isEmpty()) {
					continue;
				}
				String[] f = split(line);
				if (f.length < 2) {
					continue;
				}
				String[] args = Arrays.copyOfRange(f, 2, f.length);
				String[] reply = Commands.run(this, f[1], args);
				String[] msg = new String[reply.length + 3];
				msg[0] = "r";
				msg[1] = f[0];
				msg[2] = f[1];
				System.arraycopy(reply, 0, msg, 3, reply.length);
				send(msg);
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			close();
		}
	}

	/** Sends a push to this client. */
	public void push(int messageId, String... fields) throws IOException {
		String[] msg = new String[fields.length + 2];
		msg[0] = "p";
		msg[1] = String.valueOf(messageId);
		System.arraycopy(fields, 0, msg, 2, fields.length);
		send(msg);
	}

	private synchronized void send(String[] fields) throws IOException {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				b.append('\t');
			}
			escape(b, fields[i] == null ? "" : fields[i]);
		}
		b.append('\n');
		out.write(b.toString());
		out.flush();
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
		GameServer.ended(this);
	}

	static String randomKey() {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			b.append(Integer.toHexString(RANDOM.nextInt(16)));
		}
		return b.toString();
	}

	private static void escape(StringBuilder b, String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\' -> b.append("\\\\");
			case '\t' -> b.append("\\t");
			case '\n' -> b.append("\\n");
			case '\r' -> b.append("\\r");
			default -> b.append(c);
			}
		}
	}

	static String[] split(String line) {
		List<String> fields = new ArrayList<>();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '\t') {
				fields.add(b.toString());
				b.setLength(0);
			} else if (c == '\\' && i + 1 < line.length()) {
				char n = line.charAt(++i);
				b.append(n == 't' ? '\t' : n == 'n' ? '\n' : n == 'r' ? '\r' : n);
			} else if (c != '\r') {
				b.append(c);
			}
		}
		fields.add(b.toString());
		return fields.toArray(new String[0]);
	}
}
