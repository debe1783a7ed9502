package com.renlalia.client;

/**
 * A building standing on a build point of a city. status 1 = idle, 2 = in the build queue.
 * dueTime is the end of the running action in milliseconds (0 when idle).
 */
public class Build {
	private Integer buildID;
	private String buildName;
	private Integer tileID;
	private Integer pointID;
	private Integer level;
	private Integer status;
	private Integer hisMaxLvl;
	private Long dueTime;

	public int getBuildID() {
		return buildID == null ? 0 : buildID;
	}
	public void setBuildID(Integer buildID) {
		this.buildID = buildID;
	}
	public String getBuildName() {
		return buildName;
	}
	public void setBuildName(String buildName) {
		this.buildName = buildName;
	}
	public Integer getTileID() {
		return tileID;
	}
	public void setTileID(Integer tileID) {
		this.tileID = tileID;
	}
	public Integer getPointID() {
		return pointID;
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
	public int getStatus() {
		return status == null ? 0 : status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public int getHisMaxLvl() {
		return hisMaxLvl == null ? 0 : hisMaxLvl;
	}
	public void setHisMaxLvl(Integer hisMaxLvl) {
		this.hisMaxLvl = hisMaxLvl;
	}
	public long getDueTime() {
		return dueTime == null ? 0 : dueTime;
	}
	public void setDueTime(Long dueTime) {
		this.dueTime = dueTime;
	}
}
