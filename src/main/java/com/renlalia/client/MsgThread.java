package com.renlalia.client;

import java.util.Date;

/**
 * A mail thread as listed in the mailbox.
 */
public class MsgThread {
	private Integer ID;
	private Integer type;
	private String title;
	private String sendee;
	private String targetUserID;
	private Date received;
	private Boolean readed;
	private Integer total;
	private Integer unread;

	public int getID() {
		return ID == null ? 0 : ID;
	}
	public void setID(Integer ID) {
		this.ID = ID;
	}
	public int getType() {
		return type == null ? 0 : type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSendee() {
		return sendee;
	}
	public void setSendee(String sendee) {
		this.sendee = sendee;
	}
	public String getTargetUserID() {
		return targetUserID;
	}
	public void setTargetUserID(String targetUserID) {
		this.targetUserID = targetUserID;
	}
	public Date getReceived() {
		return received;
	}
	public void setReceived(Date received) {
		this.received = received;
	}
	public boolean getReaded() {
		return readed == null ? false : readed;
	}
	public void setReaded(Boolean readed) {
		this.readed = readed;
	}
	public int getTotal() {
		return total == null ? 0 : total;
	}
	public void setTotal(Integer total) {
		this.total = total;
	}
	public int getUnread() {
		return unread == null ? 0 : unread;
	}
	public void setUnread(Integer unread) {
		this.unread = unread;
	}
}
