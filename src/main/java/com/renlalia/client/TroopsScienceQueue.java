/*
 * Holds one troop research or upgrade entry as a plain bean, tied to a city and a troop, with its
 * level, kind, due time and completion flag. Every field is a nullable wrapper that is set one at
 * a time.
 */
package com.renlalia.client;

import java.util.Date;

/**
 * A troop research or upgrade in progress in a city. scienceType 1 = troop research,
 * 2 = attack upgrade, 3 = defence upgrade.
 */
public class TroopsScienceQueue {
	private Integer cityID;
	private Integer troopID;
	private Integer level;
	private Integer scienceType;
	private Date dueTime;
	private Boolean completed;

	public Integer getCityID() {
		return cityID;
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
	public Integer getLevel() {
		return level;
	}
	public void setLevel(Integer level) {
		this.level = level;
	}
	public Integer getScienceType() {
		return scienceType;
	}
	public void setScienceType(Integer scienceType) {
		this.scienceType = scienceType;
	}
	public Date getDueTime() {
		return dueTime;
	}
	public void setDueTime(Date dueTime) {
		this.dueTime = dueTime;
	}
	/**
	 * An unset flag reads as false, so an entry with no completed value counts as still running.
	 */
	public boolean getCompleted() {
		return completed == null ? false : completed;
	}
	public void setCompleted(Boolean completed) {
		this.completed = completed;
	}
}
