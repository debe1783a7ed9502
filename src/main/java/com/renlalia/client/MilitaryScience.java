package com.renlalia.client;

/**
 * A researched level of one troop type in a city ("usercitymilitarysciences" reply). scienceType
 * as in TroopsScienceQueue.
 */
public class MilitaryScience {
	private Integer cityID;
	private Integer troopID;
	private Integer scienceType;
	private Integer level;

	public void setCityID(Integer cityID) {
		this.cityID = cityID;
	}
	public void setTroopID(Integer troopID) {
		this.troopID = troopID;
	}
	public void setScienceType(Integer scienceType) {
		this.scienceType = scienceType;
	}
	public void setLevel(Integer level) {
		this.level = level;
	}
}
