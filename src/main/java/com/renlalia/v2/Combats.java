package com.renlalia.v2;

import android.graphics.Point;

import com.renlalia.client.Arm;
import com.renlalia.client.ArmItem;
import com.renlalia.client.Armies;
import com.renlalia.client.CityTroop;
import com.renlalia.client.JsonParseUtil;
import com.renlalia.client.WorldMapTile;
import com.renlalia.client.WorldMaps;
import com.renlalia.v2.application.MGameApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * March maths: distances on the wrapping world map and march times. Troops march at the speed of
 * their slowest unit in fields per hour; past TOURNAMENT_RANGE fields the tournament square of the
 * starting city adds 10% speed per level.
 */
public class Combats {
	/** Building id of the tournament square. */
	public static final int TOURNAMENT_SQUARE = 14;
	/** Fields a march goes at plain speed before the tournament square counts. */
	public static final int TOURNAMENT_RANGE = 30;

	/** Distance in fields between two tiles, the short way round the map. */
	public static float getDistance(int fromTileID, int toTileID) {
		Point from = new Point(WorldMapTile.getX(fromTileID), WorldMapTile.getY(fromTileID));
		Point to = new Point(WorldMapTile.getX(toTileID), WorldMapTile.getY(toTileID));
		return getDistance(from, to);
	}

	private static float getDistance(Point from, Point to) {
		int width = WorldMapTile.isMiniMap ? WorldMaps.instance().getCountX() : WorldMapTile.getCountX();
		int dx = Math.abs(from.x - to.x);
		int dy = Math.abs(from.y - to.y);
		dx = Math.min(dx, width - dx);
		dy = Math.min(dy, width - dy);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/** Level of the tournament square in the current city, 0 without one. */
	public static int getTournamentSquareLevel() {
		int level = MGameApplication.Instance().getCurrentUser().getBuildMaxLevel(TOURNAMENT_SQUARE);
		return level > 0 ? level : 0;
	}

	/**
	 * Speed of the slowest troop type with units in the list, in fields per hour (1 at least).
	 * withEmpty also counts entries that have no units left.
	 */
	public static int GetSlowest(ArrayList<CityTroop> troops, boolean withEmpty) {
		int slowest = 0;
		for (CityTroop t : troops) {
			if (!withEmpty && t.getQuantity() <= 0) {
				continue;
			}
			Arm a = Armies.getArm(t.getTroopID());
			if (a != null && a.getSpeed() > 0 && (slowest == 0 || a.getSpeed() < slowest)) {
				slowest = a.getSpeed();
			}
		}
		return slowest > 0 ? slowest : 1;
	}

	/**
	 * March time in seconds from one point to another at the speed, with the tournament square
	 * level speeding up the part beyond TOURNAMENT_RANGE fields.
	 */
	public static int getTimeQuotientTurnier(Point from, Point to, int speed, int tournamentLevel) {
		if (speed <= 0) {
			speed = 1;
		}
		float distance = getDistance(from, to);
		float hours;
		if (distance <= TOURNAMENT_RANGE || tournamentLevel <= 0) {
			hours = distance / speed;
		} else {
			hours = (float) TOURNAMENT_RANGE / speed
					+ (distance - TOURNAMENT_RANGE) / (speed * (1f + 0.1f * tournamentLevel));
		}
		return Math.round(hours * 3600f);
	}

	/** The troops of a march as a JSON array of ArmItem, as CombatQueue.setTroops takes them. */
	public static String TroopsToString(List<ArmItem> items) {
		return JsonParseUtil.conventObjectToJson(items);
	}
}
