package com.renlalia.client;

import java.util.Date;

/**
 * An entry of the build queue. buildAction 1 = upgrade, 2 = demolish, 3 = repair; level is the
 * level the building has when the action is done.
 */
public class BuildQueue {
	private Integer ID;
	private Integer buildID;
	private Integer tileID;
	private Integer pointID;
	private Integer level;
	private Integer buildAction;
	private Date dueTime;
	private Boolean completed;

	public int getID() {
		return ID == null ? 0 : ID;
	}
	public void setID(Integer ID) {
		this.ID = ID;
	}
	public int getBuildID() {
		return buildID == null ? 0 : buildID;
	}
	public void setBuildID(Integer buildID) {
		this.buildID = buildID;
	}
	public int getTileID() {
		return tileID == null ? 0 : tileID;
	}
	public void setTileID(Integer tileID) {
		this.tileID = tileID;
	}
	public int getPointID() {
		return pointID == null ? 0 : pointID;
	}
	public void setPointID(Integer pointID) {
		this.pointID = pointID;
	}
	public int getLevel() {
		return level == null ? 0 : level;
	}
	public void setLevel(Integer level) {
		this.level = level;
	}
	public int getBuildAction() {
		return buildAction == null ? 0 : buildAction;
	}
	public void setBuildAction(Integer buildAction) {
		this.buildAction = buildAction;
	}
	public Date getDueTime() {
		return dueTime;
	}
	public void setDueTime(Date dueTime) {
		this.dueTime = dueTime;
	}
	public boolean getCompleted() {
		return completed == null ? false : completed;
	}
	public void setCompleted(Boolean completed) {
		this.completed = completed;
	}

	/** Seconds left until dueTime, never below 0. */
	public long getDueSecond() {
		if (dueTime == null) {
			return 0;
		}
		long left = (dueTime.getTime() - MConsCalculate.getCurrentTime()) / 1000;
		return left > 0 ? left : 0;
	}

	/**
	 * The build status the city scene shows while this entry runs: 2 for an upgrade, 3 for a
	 * repair, 4 for a demolition, 1 otherwise.
	 */
	public int toBuildStatus() {
		switch (getBuildAction()) {
		case 1:
			return 2;
		case 3:
			return 3;
		case 2:
			return 4;
		default:
			return 1;
		}
	}
}
