/*
 * Holds the fixed data of one building type as parsed, with level caps that read 0 when unset and
 * a prerequisite map kept as given.
 */
package com.renlalia.client;

import java.util.HashMap;
import java.util.Map;

/**
 * Static data of a building type ("buildlist" reply): name, summary, level caps and the
 * prerequisites as building id -> required level (key 0 = VIP level).
 */
public class BuildInfo {
	private Integer buildID;
	private String name;
	private String summary;
	private Integer maxLevel;
	private Integer subMaxLevel;
	private HashMap<Integer, Integer> prerequisites;

	public int getBuildID() {
		return buildID == null ? 0 : buildID;
	}
	public void setBuildID(Integer buildID) {
		this.buildID = buildID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public int getMaxLevel() {
		return maxLevel == null ? 0 : maxLevel;
	}
	public void setMaxLevel(Integer maxLevel) {
		this.maxLevel = maxLevel;
	}
	public int getSubMaxLevel() {
		return subMaxLevel == null ? 0 : subMaxLevel;
	}
	public void setSubMaxLevel(Integer subMaxLevel) {
		this.subMaxLevel = subMaxLevel;
	}
	/**
	 * Returns the stored map itself, null if never set, so changes made through it change this
	 * object.
	 */
	public Map<Integer, Integer> getPrerequisites() {
		return prerequisites;
	}
	public void setPrerequisites(HashMap<Integer, Integer> prerequisites) {
		this.prerequisites = prerequisites;
	}
}
