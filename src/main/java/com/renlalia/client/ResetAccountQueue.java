/*
 * Holds one pending account deletion or reset; getType returns 0 when no type was set, which
 * matches neither kind, and getCompleted reads a missing flag as false.
 */
package com.renlalia.client;

import java.util.Date;

/**
 * A pending account deletion (type 1) or reset (type 2), due at dueTime.
 */
public class ResetAccountQueue {
	private Integer type;
	private Date dueTime;
	private Boolean completed;

	public int getType() {
		return type == null ? 0 : type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public Date getDueTime() {
		return dueTime;
	}
	public void setDueTime(Date dueTime) {
		this.dueTime = dueTime;
	}
	public boolean getCompleted() {
		return completed == null ? false : completed;
	}
	public void setCompleted(Boolean completed) {
		this.completed = completed;
	}
}
