package stub.server;

import static stub.server.Commands.me;

import java.util.Map;

/** The commands of mail and reports. */
final class MailCommands {

	private MailCommands() {
	}

	static void register(Map<String, Commands.Command> m) {
		m.put("nm", MailCommands::nm);
	}

	/** Whether new mail and new reports wait: {"mail,reports"}, each "1" or "0". */
	static String[] nm(Session s, String[] args) {
		boolean unread = false;
		for (World.MailThread t : me(s).mail) {
			unread |= !t.read;
		}
		return new String[] { (unread ? "1" : "0") + ",0" };
	}
}
