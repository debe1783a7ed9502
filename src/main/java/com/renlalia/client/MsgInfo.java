package com.renlalia.client;

import java.util.Date;

/**
 * One message of a mail thread.
 */
public class MsgInfo {
	private String userID;
	private String content;
	private Date received;

	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Date getReceived() {
		return received;
	}
	public void setReceived(Date received) {
		this.received = received;
	}
}
