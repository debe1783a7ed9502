/*
 * Holds one entry of ranking data, with user, alliance, village and score fields, each with a
 * plain getter and setter and no checks.
 */
package com.renlalia.client;

/**
 * A row of ranking data. All numbers are boxed, so any field never set is null and unboxing its
 * getter throws.
 */
public class UserRank {
	private Integer rankID;
	private Integer userID;
	private Integer allianceID;
	private Integer defendPoint;
	private Integer villages;
	private Integer population;
	private Integer attackPoint;
	private Integer bind;
	
	/**
	 * The getter is spelled getUsername while the setter is setUserName, and callers must use
	 * these exact names.
	 */
	private String userName;
	private String country;
	
	/**
	 * villageID and name are set independently of the user fields; nothing ties them together.
	 */
	private Integer villageID;
	private String name;
	
	public Integer getVillageID() {
		return villageID;
	}
	public void setVillageID(Integer villageID) {
		this.villageID = villageID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setRankID(Integer rankID) {
		this.rankID = rankID;
	}
	public Integer getRankID() {
		return rankID;
	}
	public void setUserName(String username) {
		this.userName = username;
	}
	public String getUsername() {
		return userName;
	}
	public void setUserID(Integer userID) {
		this.userID = userID;
	}
	public Integer getUserID() {
		return userID;
	}
	public void setPopulation(Integer population) {
		this.population = population;
	}
	public Integer getPopulation() {
		return population;
	}
	/**
	 * allianceName is stored apart from allianceID, and setting one never updates the other.
	 */
	private String allianceName;
	public void setAllianceID(Integer allianceID) {
		this.allianceID = allianceID;
	}
	public Integer getAllianceID() {
		return allianceID;
	}

	public void setAllianceName(String allianceName) {
		this.allianceName = allianceName;
	}
	public String getAllianceName() {
		return allianceName;
	}
	public void setVillages(Integer villages) {
		this.villages = villages;
	}
	public Integer getVillages() {
		return villages;
	}
	public void setDefendPoint(Integer defendPoint) {
		this.defendPoint = defendPoint;
	}
	public Integer getDefendPoint() {
		return defendPoint;
	}
	public void setAttackPoint(Integer attackPoint) {
		this.attackPoint = attackPoint;
	}
	public Integer getAttackPoint() {
		return attackPoint;
	}
	public Integer getBind() {
		return bind;
	}
	public void setBind(Integer bind) {
		this.bind = bind;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
}
