/*
 * Holds a mailbox thread's header fields and its messages. The fields are boxed so an absent value
 * stays null, while each int or boolean getter turns null into 0 or false; getTitle, getSendee and
 * getReceived can return null.
 */
package com.renlalia.client;

import java.util.ArrayList;
import java.util.Date;

/**
 * A mail thread as listed in the mailbox, with the messages the list brought.
 */
public class MsgThread {
	private Integer ID;
	private Integer type;
	private String title;
	private String sendee;
	private Integer targetUserID;
	private Date received;
	/**
	 * Null until set; getReaded then reports false, the same as an explicit false.
	 */
	private Boolean readed;
	private Integer total;
	private Integer unread;
	private ArrayList<MsgInfo> messages;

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
	public int getTargetUserID() {
		return targetUserID == null ? 0 : targetUserID;
	}
	public void setTargetUserID(Integer targetUserID) {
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
	/** The thread's messages, oldest first; a new message is added to it. */
	public ArrayList<MsgInfo> getMessages() {
		// Created empty on first read and kept, so a message added to the returned list stays in
		// the thread; after setMessages(null) the next call starts a fresh list.
		if (messages == null) {
			messages = new ArrayList<MsgInfo>();
		}
		return messages;
	}
	public void setMessages(ArrayList<MsgInfo> messages) {
		this.messages = messages;
	}
}
