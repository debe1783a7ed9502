/*
 * Holds the sender id, text and receive time of one mail message; the boxed fields stay null until
 * set, and getUserID reads a missing id as 0.
 */
package com.renlalia.client;

import java.util.Date;

/**
 * One message of a mail thread.
 */
public class MsgInfo {
	private Integer userID;
	private String content;
	private Date received;

	public int getUserID() {
		return userID == null ? 0 : userID;
	}
	public void setUserID(Integer userID) {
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
