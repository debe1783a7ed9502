/*
 * Holds one trading port tile as a plain bean of settable fields. The level, oasis type, owner and
 * enablePlus fields are read back as primitives, so an unset value reads as 0 or false rather than
 * null. The OasisType constants list the values that getOasisType can match.
 */
package com.renlalia.client;

import java.util.Date;

/**
 * A trading port (oasis) tile with its owner and state.
 */
public class TradingPort {
	/** Oasis types. */
	public static final int OasisType_Resource = 1;
	public static final int OasisType_Addition = 2;
	public static final int OasisType_Barracks = 3;
	public static final int OasisType_Tower = 4;
	public static final int OasisType_Base = 5;

	private String name;
	private Integer level;
	private Integer oasisType;
	private Integer userID;
	private String username;
	private Integer owner;
	private Integer militaryRank;
	private Integer plus;
	private Boolean enablePlus;
	private Date lastCheck;
	private Integer orbit;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getLevel() {
		return level == null ? 0 : level;
	}
	public void setLevel(Integer level) {
		this.level = level;
	}
	/**
	 * An unset type reads as 0, which matches none of the OasisType constants 1 to 5, so a caller
	 * comparing against them finds no type.
	 */
	public int getOasisType() {
		return oasisType == null ? 0 : oasisType;
	}
	public void setOasisType(Integer oasisType) {
		this.oasisType = oasisType;
	}
	public Integer getUserID() {
		return userID;
	}
	public void setUserID(Integer userID) {
		this.userID = userID;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	/**
	 * An unset owner reads as 0, while userID stays a nullable Integer.
	 */
	public int getOwner() {
		return owner == null ? 0 : owner;
	}
	public void setOwner(Integer owner) {
		this.owner = owner;
	}
	public Integer getMilitaryRank() {
		return militaryRank;
	}
	public void setMilitaryRank(Integer militaryRank) {
		this.militaryRank = militaryRank;
	}
	public Integer getPlus() {
		return plus;
	}
	public void setPlus(Integer plus) {
		this.plus = plus;
	}
	/**
	 * Null reads as false, so an unset flag counts as off.
	 */
	public boolean getEnablePlus() {
		return enablePlus == null ? false : enablePlus;
	}
	public void setEnablePlus(Boolean enablePlus) {
		this.enablePlus = enablePlus;
	}
	public Date getLastCheck() {
		return lastCheck;
	}
	public void setLastCheck(Date lastCheck) {
		this.lastCheck = lastCheck;
	}
	public Integer getOrbit() {
		return orbit;
	}
	public void setOrbit(Integer orbit) {
		this.orbit = orbit;
	}
}
