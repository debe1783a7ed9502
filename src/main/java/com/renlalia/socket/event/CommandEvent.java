package com.renlalia.socket.event;

import android.os.Bundle;

/**
 * One message for the listeners: the class name of the screen it is meant for (null when it is
 * meant for every listener), its message id and a Bundle whose "Command" entry holds the fields.
 */
public class CommandEvent {
	private String className;
	private int messageId;
	private Bundle data;

	public CommandEvent(String className, int messageId, String[] fields) {
		this.className = className;
		this.messageId = messageId;
		if (fields != null) {
			data = new Bundle();
			data.putStringArray("Command", fields);
		}
	}

	/**
	 * {className or null, message id, Bundle or null}
	 */
	public Object[] getCmd() {
		return new Object[] { className, Integer.valueOf(messageId), data };
	}
}
