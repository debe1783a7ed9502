package com.renlalia.client;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The building data of the user's tribe: the building types ("buildlist") and the known level
 * costs ("getbuildcosts2", "getbuildcost"). The lists are filled by the client layer and read
 * from any thread.
 */
public class Buildings {
	private static final List<BuildInfo> builds = new CopyOnWriteArrayList<BuildInfo>();
	private static final List<BuildCost> buildCosts = new CopyOnWriteArrayList<BuildCost>();

	/**
	 * Resource field counts (wood, clay, iron, food) of the 18 field points for each field type
	 * of a city. Type 1 and any unknown type are 4-4-4-6.
	 */
	private static final int[][] FIELD_COUNTS = {
		{ 4, 4, 4, 6 },
		{ 4, 4, 4, 6 },
		{ 3, 4, 5, 6 },
		{ 4, 5, 3, 6 },
		{ 5, 3, 4, 6 },
		{ 3, 3, 3, 9 },
		{ 1, 1, 1, 15 },
	};

	/** Replaces the building types. */
	public static void setBuilds(List<BuildInfo> list) {
		builds.clear();
		if (list != null) {
			builds.addAll(list);
		}
	}

	public static List<BuildCost> getBuildCosts() {
		return buildCosts;
	}

	/** Adds costs; a cost for a building and level already held replaces the old one. */
	public static synchronized void addBuildCosts(List<BuildCost> list) {
		if (list == null) {
			return;
		}
		for (BuildCost c : list) {
			BuildCost old = getBuildCost(c.getBuildID(), c.getLevel());
			if (old != null) {
				buildCosts.remove(old);
			}
			buildCosts.add(c);
		}
	}

	/** The building type with this id, or null. */
	public static BuildInfo getBuild(int buildID) {
		for (BuildInfo b : builds) {
			if (b.getBuildID() == buildID) {
				return b;
			}
		}
		return null;
	}

	/** The name of the building type, or "" when it is unknown. */
	public static String getBuildName(int buildID) {
		BuildInfo b = getBuild(buildID);
		return b != null && b.getName() != null ? b.getName() : "";
	}

	/** The cost of the level of the building, or null when it is not known yet. */
	public static BuildCost getBuildCost(int buildID, int level) {
		for (BuildCost c : buildCosts) {
			if (c.getBuildID() == buildID && c.getLevel() == level) {
				return c;
			}
		}
		return null;
	}

	/**
	 * The empty (level 0) resource field on a field point (1 to 18) of a city of the field type:
	 * building 1 wood, 2 clay, 3 iron or 4 food. The kinds take turns over the points until each
	 * has its count.
	 */
	public static Build getDefaultBuild(int fieldType, int pointID) {
		int[] counts = FIELD_COUNTS[fieldType > 0 && fieldType < FIELD_COUNTS.length ? fieldType : 0].clone();
		int buildID = 4;
		int kind = 0;
		for (int p = 1; p <= pointID && p <= 18; p++) {
			while (counts[kind] == 0) {
				kind = (kind + 1) % 4;
			}
			counts[kind]--;
			buildID = kind + 1;
			kind = (kind + 1) % 4;
		}
		Build b = new Build();
		b.setBuildID(buildID);
		b.setBuildName(getBuildName(buildID));
		b.setPointID(pointID);
		b.setLevel(0);
		b.setStatus(1);
		return b;
	}
}
