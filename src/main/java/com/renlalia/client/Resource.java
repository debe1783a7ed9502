/*
 * Holds the wood, clay, iron and food of one city at lastCheck. Unlike most entities here, the
 * getters return the boxed Integer as set, so a field the reply left out comes back null and
 * unboxing it into an int throws.
 */
package com.renlalia.client;

import java.util.Date;

/**
 * Resource stock of one city at lastCheck, as the server sends it after an action.
 */
public class Resource {
	private Integer tileID;
	private Integer wood;
	private Integer clay;
	private Integer iron;
	private Integer food;
	private Date lastCheck;

	public Integer getTileID() {
		return tileID;
	}
	public void setTileID(Integer tileID) {
		this.tileID = tileID;
	}
	public Integer getWood() {
		return wood;
	}
	public void setWood(Integer wood) {
		this.wood = wood;
	}
	public Integer getClay() {
		return clay;
	}
	public void setClay(Integer clay) {
		this.clay = clay;
	}
	public Integer getIron() {
		return iron;
	}
	public void setIron(Integer iron) {
		this.iron = iron;
	}
	public Integer getFood() {
		return food;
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
}
