package com.renlalia.socket.command;

/**
 * Splits a command line such as "/client viewtile 12 3" into its words.
 */
public class Command {

	/**
	 * "/client x p1 p2" gives {"client", "x", "p1", "p2"}: the leading slash is dropped and the
	 * rest is split at runs of white space.
	 */
	public static Object[] analysisCommand(String text) {
		String line = text == null ? "" : text.trim();
		if (line.startsWith("/")) {
			line = line.substring(1).trim();
		}
		if (line.length() == 0) {
			return new Object[] { "" };
		}
		String[] words = line.split("\\s+");
		Object[] result = new Object[words.length];
		System.arraycopy(words, 0, result, 0, words.length);
		return result;
	}
}
