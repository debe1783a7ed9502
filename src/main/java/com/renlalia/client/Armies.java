package com.renlalia.client;

import com.renlalia.v2.application.MGameApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The troop data of the user: the troop types ("armies"), the training queue
 * ("getconscriptionqueue") and the researched levels ("usercitymilitarysciences"), filled by the
 * client layer, plus sums over troop lists.
 */
public class Armies {
	private static final List<Arm> armList = new CopyOnWriteArrayList<Arm>();
	private static final List<ConscriptionQueue> conscriptList = new CopyOnWriteArrayList<ConscriptionQueue>();
	private static final List<MilitaryScience> militaryScience = new CopyOnWriteArrayList<MilitaryScience>();

	public static List<Arm> getArmList() {
		return armList;
	}

	public static List<ConscriptionQueue> getConscriptList() {
		return conscriptList;
	}

	public static List<MilitaryScience> getMilitaryScience() {
		return militaryScience;
	}

	/** The troop type with this id, or null. */
	public static Arm getArm(Integer armID) {
		if (armID == null) {
			return null;
		}
		for (Arm a : armList) {
			if (a.getID() != null && a.getID().intValue() == armID.intValue()) {
				return a;
			}
		}
		return null;
	}

	/** The kind of unit of the troop type (Arm.getType), 0 when the type is unknown. */
	public static int getTroopType(Integer armID) {
		Arm a = getArm(armID);
		return a != null ? a.getType() : 0;
	}

	/** Food the troops eat per hour: upkeep of each type times its units. */
	public static int getUpkeepByCityTroops(ArrayList<CityTroop> troops) {
		int upkeep = 0;
		for (CityTroop t : troops) {
			Arm a = getArm(t.getTroopID());
			if (a != null) {
				upkeep += a.getUpkeep() * t.getQuantity();
			}
		}
		return upkeep;
	}

	/** The home cities of the troops standing in the tile, each once, in list order. */
	public static ArrayList<Integer> getInCityIDs(ArrayList<CityTroop> troops, int tileID) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (CityTroop t : troops) {
			if (t.getInCityID() == tileID && !ids.contains(t.getCityID())) {
				ids.add(t.getCityID());
			}
		}
		return ids;
	}

	/** The troops that come from the city. */
	public static ArrayList<CityTroop> getFromCityTroops(Integer cityID, ArrayList<CityTroop> troops) {
		ArrayList<CityTroop> list = new ArrayList<CityTroop>();
		for (CityTroop t : troops) {
			if (cityID != null && t.getCityID() == cityID.intValue()) {
				list.add(t);
			}
		}
		return list;
	}

	/** Whether troops of the kind are still being trained in the city. */
	public static boolean hasConQueue(int cityID, int armType) {
		long now = MConsCalculate.getCurrentTime();
		for (ConscriptionQueue q : conscriptList) {
			if (q.getCityID() == cityID && !q.getCompleted()
					&& (q.getDueTime() == null || q.getDueTime().getTime() > now)
					&& getTroopType(q.getTroopID()) == armType) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The running research of the science type in the city, for the troop type or, with troopID
	 * -1, for any troop; null when there is none.
	 */
	public static TroopsScienceQueue getRunningResearch(int troopID, int cityID, int scienceType) {
		ArrayList<TroopsScienceQueue> queue = MGameApplication.Instance().getCurrentUser().getTroopsScienceQueue();
		if (queue == null) {
			return null;
		}
		long now = MConsCalculate.getCurrentTime();
		for (TroopsScienceQueue q : new ArrayList<TroopsScienceQueue>(queue)) {
			if (q.getCompleted() || q.getCityID() == null || q.getCityID().intValue() != cityID
					|| q.getScienceType() == null || q.getScienceType().intValue() != scienceType) {
				continue;
			}
			if (troopID != -1 && (q.getTroopID() == null || q.getTroopID().intValue() != troopID)) {
				continue;
			}
			if (q.getDueTime() != null && q.getDueTime().getTime() <= now) {
				continue;
			}
			return q;
		}
		return null;
	}
}
