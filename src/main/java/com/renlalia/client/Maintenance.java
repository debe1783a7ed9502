package com.renlalia.client;

/**
 * A server maintenance notice; the message is HTML.
 */
public class Maintenance {
	private String message;

	public void setMessage(String message) {
		this.message = message;
	}
	public String getMessasge() {
		return message;
	}
}
