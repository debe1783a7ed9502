/*
 * Holds troops of one type, parsed from the "getcitytroops" reply and set on the user as a list.
 * Count, owner, location and garrison type read as 0 when missing. troopID and attackLevel stay
 * boxed and can be null, so callers that unbox them must check first.
 */
package com.renlalia.client;

/**
 * Troops of one type that belong to cityID and stand in inCityID. garrisonType 1 = at home.
 */
public class CityTroop {
	private Integer troopID;
	private Integer cityID;
	private Integer inCityID;
	private Integer quantity;
	private Integer garrisonType;
	private Integer attackLevel;

	public Integer getTroopID() {
		return troopID;
	}
	public void setTroopID(Integer troopID) {
		this.troopID = troopID;
	}
	public int getCityID() {
		return cityID == null ? 0 : cityID;
	}
	public void setCityID(Integer cityID) {
		this.cityID = cityID;
	}
	public int getInCityID() {
		return inCityID == null ? 0 : inCityID;
	}
	public void setInCityID(Integer inCityID) {
		this.inCityID = inCityID;
	}
	public int getQuantity() {
		return quantity == null ? 0 : quantity;
	}
	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}
	public int getGarrisonType() {
		return garrisonType == null ? 0 : garrisonType;
	}
	public void setGarrisonType(Integer garrisonType) {
		this.garrisonType = garrisonType;
	}
	public Integer getAttackLevel() {
		return attackLevel;
	}
	public void setAttackLevel(Integer attackLevel) {
		this.attackLevel = attackLevel;
	}
}
