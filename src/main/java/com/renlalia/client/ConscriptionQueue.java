/*
 * Holds one training order parsed from the "getconscriptionqueue" reply, and the login data clears
 * the whole list before the new entries are added. ID, city, quantity and completed read as 0 or
 * false when missing. troopID and dueTime can be null.
 */
package com.renlalia.client;

import java.util.Date;

/**
 * Troops being trained in a city ("getconscriptionqueue" reply), done at dueTime.
 */
public class ConscriptionQueue {
	private Integer ID;
	private Integer cityID;
	private Integer troopID;
	private Integer quantity;
	/**
	 * Unlike BuildQueue, no seconds-left helper is kept here, so callers compute remaining time
	 * from this Date themselves.
	 */
	private Date dueTime;
	private Boolean completed;

	public int getID() {
		return ID == null ? 0 : ID;
	}
	public void setID(Integer ID) {
		this.ID = ID;
	}
	public int getCityID() {
		return cityID == null ? 0 : cityID;
	}
	public void setCityID(Integer cityID) {
		this.cityID = cityID;
	}
	public Integer getTroopID() {
		return troopID;
	}
	public void setTroopID(Integer troopID) {
		this.troopID = troopID;
	}
	public int getQuantity() {
		return quantity == null ? 0 : quantity;
	}
	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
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
