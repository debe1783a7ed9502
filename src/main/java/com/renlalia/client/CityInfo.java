/*
 * Holds one city's data in nullable wrapper fields, which the "citylist" reply fills through
 * User.addCityInfo after the user's city list is cleared. Most number getters turn a missing value
 * into 0 or false, while tileID, name and lastCheck come back as stored, possibly null.
 * CheckResouce tests the stock against a cost. getOutFoodWithNoTroops reads the application's
 * current user, so its result depends on which city is current when it is called.
 */
package com.renlalia.client;

import java.util.Date;
import com.renlalia.v2.application.MGameApplication;

/**
 * One of the user's cities: stock (at lastCheck), hourly output (food net of upkeep), capacities,
 * population and the plus (bonus) state.
 */
public class CityInfo {
	/**
	 * The city's id, matched against the user's current city; getTileID returns it boxed, so a
	 * caller that unboxes a missing id gets a NullPointerException.
	 */
	private Integer tileID;
	private String name;
	/**
	 * Buildings.getDefaultBuild indexes its field table with this value; 0 (also what a missing
	 * value reads as) and any value outside 1 to 6 fall back to the 4-4-4-6 layout, while 6 gives
	 * 1-1-1-15.
	 */
	private Integer fieldType;
	/**
	 * The four stock fields read as 0 when missing, so a city whose stock has not arrived passes
	 * CheckResouce only for a cost of 0.
	 */
	private Integer wood;
	private Integer clay;
	private Integer iron;
	private Integer food;
	private Date lastCheck;
	private Integer outWood;
	private Integer outClay;
	private Integer outIron;
	private Integer outFood;
	private Integer population;
	/**
	 * Read as 0 when missing; getOutFoodWithNoTroops does not use it, only the user's troop
	 * upkeep.
	 */
	private Integer cityUpkeep;
	/**
	 * Both capacities read as 0 when missing.
	 */
	private Integer warehouseCapacity;
	private Integer granaryCapacity;
	private Boolean isPlus;
	/**
	 * The lastPlus values read as 0 when unset; their unit is not fixed by this class.
	 */
	private Long lastPlus;
	private Long lastPlusAttack;
	private Long lastPlusClay;
	private Long lastPlusDefend;
	private Long lastPlusFood;
	private Long lastPlusIron;
	private Long lastPlusWood;

	public Integer getTileID() {
		return tileID;
	}
	public void setTileID(Integer tileID) {
		this.tileID = tileID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getFieldType() {
		return fieldType == null ? 0 : fieldType;
	}
	public void setFieldType(Integer fieldType) {
		this.fieldType = fieldType;
	}
	public int getWood() {
		return wood == null ? 0 : wood;
	}
	public void setWood(Integer wood) {
		this.wood = wood;
	}
	public int getClay() {
		return clay == null ? 0 : clay;
	}
	public void setClay(Integer clay) {
		this.clay = clay;
	}
	public int getIron() {
		return iron == null ? 0 : iron;
	}
	public void setIron(Integer iron) {
		this.iron = iron;
	}
	public int getFood() {
		return food == null ? 0 : food;
	}
	public void setFood(Integer food) {
		this.food = food;
	}
	public Date getLastCheck() {
		return lastCheck;
	}
	public void setLastCheck(Date lastCheck) {
		this.lastCheck = lastCheck;
	}
	public int getOutWood() {
		return outWood == null ? 0 : outWood;
	}
	public void setOutWood(Integer outWood) {
		this.outWood = outWood;
	}
	public int getOutClay() {
		return outClay == null ? 0 : outClay;
	}
	public void setOutClay(Integer outClay) {
		this.outClay = outClay;
	}
	public int getOutIron() {
		return outIron == null ? 0 : outIron;
	}
	public void setOutIron(Integer outIron) {
		this.outIron = outIron;
	}
	public int getOutFood() {
		return outFood == null ? 0 : outFood;
	}
	public void setOutFood(Integer outFood) {
		this.outFood = outFood;
	}
	public int getPopulation() {
		return population == null ? 0 : population;
	}
	public void setPopulation(Integer population) {
		this.population = population;
	}
	public int getCityUpkeep() {
		return cityUpkeep == null ? 0 : cityUpkeep;
	}
	public void setCityUpkeep(Integer cityUpkeep) {
		this.cityUpkeep = cityUpkeep;
	}
	public int getWarehouseCapacity() {
		return warehouseCapacity == null ? 0 : warehouseCapacity;
	}
	public void setWarehouseCapacity(Integer warehouseCapacity) {
		this.warehouseCapacity = warehouseCapacity;
	}
	public int getGranaryCapacity() {
		return granaryCapacity == null ? 0 : granaryCapacity;
	}
	public void setGranaryCapacity(Integer granaryCapacity) {
		this.granaryCapacity = granaryCapacity;
	}
	public boolean getIsPlus() {
		return isPlus == null ? false : isPlus;
	}
	public void setIsPlus(Boolean isPlus) {
		this.isPlus = isPlus;
	}
	public long getLastPlus() {
		return lastPlus == null ? 0 : lastPlus;
	}
	public void setLastPlus(Long lastPlus) {
		this.lastPlus = lastPlus;
	}
	public long getLastPlusAttack() {
		return lastPlusAttack == null ? 0 : lastPlusAttack;
	}
	public void setLastPlusAttack(Long lastPlusAttack) {
		this.lastPlusAttack = lastPlusAttack;
	}
	public long getLastPlusClay() {
		return lastPlusClay == null ? 0 : lastPlusClay;
	}
	public void setLastPlusClay(Long lastPlusClay) {
		this.lastPlusClay = lastPlusClay;
	}
	public long getLastPlusDefend() {
		return lastPlusDefend == null ? 0 : lastPlusDefend;
	}
	public void setLastPlusDefend(Long lastPlusDefend) {
		this.lastPlusDefend = lastPlusDefend;
	}
	public long getLastPlusFood() {
		return lastPlusFood == null ? 0 : lastPlusFood;
	}
	public void setLastPlusFood(Long lastPlusFood) {
		this.lastPlusFood = lastPlusFood;
	}
	public long getLastPlusIron() {
		return lastPlusIron == null ? 0 : lastPlusIron;
	}
	public void setLastPlusIron(Long lastPlusIron) {
		this.lastPlusIron = lastPlusIron;
	}
	public long getLastPlusWood() {
		return lastPlusWood == null ? 0 : lastPlusWood;
	}
	public void setLastPlusWood(Long lastPlusWood) {
		this.lastPlusWood = lastPlusWood;
	}

	/** Whether the stock covers the given amounts. */
	public boolean CheckResouce(int _wood, int _clay, int _iron, int _food) {
		// Each amount must be covered on its own and equal amounts pass: stock 100/50/50/50
		// against a cost of 100/60/0/0 fails on clay alone.
		return getWood() >= _wood && getClay() >= _clay && getIron() >= _iron && getFood() >= _food;
	}

	/**
	 * Food output before the upkeep of this city's troops: outFood plus what the troops eat,
	 * when this is the current city.
	 */
	public int getOutFoodWithNoTroops() {
		// Stays 0 unless this is the current city, so for any other city the result is just
		// getOutFood().
		int upkeep = 0;
		User user = MGameApplication.Instance().getCurrentUser();
		// The tileID null check keeps intValue() from throwing for a city without an id; with no
		// current user nothing is added.
		if (user != null && tileID != null && user.getCurrentCity() == tileID.intValue()) {
			upkeep = user.getTroopsUpkeep();
		}
		// Example: outFood 30 with a troop upkeep of 20 in the current city gives 50.
		return getOutFood() + upkeep;
	}
}
