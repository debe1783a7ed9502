package com.renlalia.client;

/**
 * A troop type ("armies" reply): id, name, food upkeep per unit, speed in fields per hour and
 * troop type (the kind of unit, see Armies.getTroopType).
 */
public class Arm {
	private Integer ID;
	private String name;
	private Integer upkeep;
	private Integer speed;
	private Integer type;

	public Integer getID() {
		return ID;
	}
	public void setID(Integer ID) {
		this.ID = ID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getUpkeep() {
		return upkeep == null ? 0 : upkeep;
	}
	public void setUpkeep(Integer upkeep) {
		this.upkeep = upkeep;
	}
	public int getSpeed() {
		return speed == null ? 0 : speed;
	}
	public void setSpeed(Integer speed) {
		this.speed = speed;
	}
	public int getType() {
		return type == null ? 0 : type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
}
