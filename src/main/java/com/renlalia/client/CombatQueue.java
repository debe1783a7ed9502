/*
 * Holds one march parsed from the "combatqueue" reply and set on the user with setCombatQueue. ID,
 * marchType and completed read as 0 or false when missing; both city ids, heroID, upkeep and
 * spyIntoType come back boxed and can be null. The troops, resources and catapults texts are kept
 * as the server sent them, and this class never parses them.
 */
package com.renlalia.client;

import java.util.Date;

/**
 * A march between two tiles. marchType tells attack (2, 4), reinforcement, return (16) and so
 * on; troops is a JSON array of ArmItem (see Combats.TroopsToString), resources "wood|clay|iron|food".
 */
public class CombatQueue {
	private Integer ID;
	private Integer fromCityID;
	private Integer toCityID;
	/**
	 * Read as 0 when missing, which is none of the march types the class comment names.
	 */
	private Integer marchType;
	private Integer heroID;
	private Integer upkeep;
	private Integer spyIntoType;
	/**
	 * Can be null when the reply has no arrival time, and nothing here defaults it.
	 */
	private Date arrivalTime;
	/**
	 * A missing value reads as false, the same as a march still on its way.
	 */
	private Boolean completed;
	private String troops;
	private String resources;
	/**
	 * Only stored as text; this class gives it no format.
	 */
	private String catapults;

	public int getID() {
		return ID == null ? 0 : ID;
	}
	public void setID(Integer ID) {
		this.ID = ID;
	}
	public Integer getFromCityID() {
		return fromCityID;
	}
	public void setFromCityID(Integer fromCityID) {
		this.fromCityID = fromCityID;
	}
	public Integer getToCityID() {
		return toCityID;
	}
	public void setToCityID(Integer toCityID) {
		this.toCityID = toCityID;
	}
	public int getMarchType() {
		return marchType == null ? 0 : marchType;
	}
	public void setMarchType(Integer marchType) {
		this.marchType = marchType;
	}
	public Integer getHeroID() {
		return heroID;
	}
	public void setHeroID(Integer heroID) {
		this.heroID = heroID;
	}
	public Integer getUpkeep() {
		return upkeep;
	}
	public void setUpkeep(Integer upkeep) {
		this.upkeep = upkeep;
	}
	public Integer getSpyIntoType() {
		return spyIntoType;
	}
	public void setSpyIntoType(Integer spyIntoType) {
		this.spyIntoType = spyIntoType;
	}
	public Date getArrivalTime() {
		return arrivalTime;
	}
	public void setArrivalTime(Date arrivalTime) {
		this.arrivalTime = arrivalTime;
	}
	public boolean getCompleted() {
		return completed == null ? false : completed;
	}
	public void setCompleted(Boolean completed) {
		this.completed = completed;
	}
	public String getTroops() {
		return troops;
	}
	public void setTroops(String troops) {
		this.troops = troops;
	}
	public String getResources() {
		return resources;
	}
	public void setResources(String resources) {
		this.resources = resources;
	}
	public String getCatapults() {
		return catapults;
	}
	public void setCatapults(String catapults) {
		this.catapults = catapults;
	}
}
