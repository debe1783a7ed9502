package com.renlalia.client;

/**
 * One troop entry of a march: troop type, its attack level, the number of units, losses and
 * captives.
 */
public class ArmItem {
	private Integer armID;
	private Integer level;
	private Integer quantity;
	private Integer countingLoss;
	private Integer captives;

	public Integer getArmID() {
		return armID;
	}
	public void setArmID(Integer armID) {
		this.armID = armID;
	}
	public Integer getLevel() {
		return level;
	}
	public void setLevel(Integer level) {
		this.level = level;
	}
	public Integer getQuantity() {
		return quantity;
	}
	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}
	public Integer getCountingLoss() {
		return countingLoss;
	}
	public void setCountingLoss(Integer countingLoss) {
		this.countingLoss = countingLoss;
	}
	public Integer getCaptives() {
		return captives;
	}
	public void setCaptives(Integer captives) {
		this.captives = captives;
	}
}
