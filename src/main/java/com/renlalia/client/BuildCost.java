/*
 * Holds the cost of one building level as parsed. Each getter returns 0 for an unset value, except
 * trainingTime, which keeps its null.
 */
package com.renlalia.client;

/**
 * Cost of one level of a building: resources, build time in seconds and the population
 * (food upkeep) it adds.
 */
public class BuildCost {
	private Integer buildID;
	private Integer level;
	private Integer wood;
	private Integer clay;
	private Integer iron;
	private Integer food;
	private Integer trainingTime;
	private Integer upkeep;

	public int getBuildID() {
		return buildID == null ? 0 : buildID;
	}
	public void setBuildID(Integer buildID) {
		this.buildID = buildID;
	}
	public int getLevel() {
		return level == null ? 0 : level;
	}
	public void setLevel(Integer level) {
		this.level = level;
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
	/**
	 * Unlike the other getters this returns the Integer as stored, so it can be null and unboxing
	 * it unchecked throws NullPointerException.
	 */
	public Integer getTrainingTime() {
		return trainingTime;
	}
	public void setTrainingTime(Integer trainingTime) {
		this.trainingTime = trainingTime;
	}
	/**
	 * Added to the city's food upkeep when the level is built, as the class description has it.
	 */
	public int getUpkeep() {
		return upkeep == null ? 0 : upkeep;
	}
	public void setUpkeep(Integer upkeep) {
		this.upkeep = upkeep;
	}
}
