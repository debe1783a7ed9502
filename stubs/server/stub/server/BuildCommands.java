package stub.server;

import static stub.server.Commands.intArg;
import static stub.server.Commands.json;
import static stub.server.Commands.me;
import static stub.server.Json.obj;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.codehaus.jackson.JsonNode;

import stub.server.World.Account;
import stub.server.World.City;

/**
 * The commands of a city's buildings beside queueing an upgrade (SceneCommands.upgrade):
 * addbuildqueue's action 2 (tear down one level) and 3 (repair one level of damage),
 * cancelbuildqueue, usebuildblueprint and getbuildcost; and the rules an order keeps: the
 * build slots, the level cap, the VIP warehouse's VIP levels and the build time. A queued order
 * takes effect in World.settle when it is due.
 */
final class BuildCommands {

	/** Goods effect of a blueprint: lets a building at its cap go one level further. */
	static final int BLUEPRINT = 9989;
	/** The building type whose levels need VIP levels. */
	static final int VIP_WAREHOUSE = 34;

	/** The level a used blueprint lets the building reach. */
	private static final Map<World.Build, Integer> BLUEPRINTS = new WeakHashMap<>();

	private BuildCommands() {
	}

	static void register(Map<String, Commands.Command> m) {
		SceneCommands.BUILD_ACTIONS.put(2, BuildCommands::demolish);
		SceneCommands.BUILD_ACTIONS.put(3, BuildCommands::repair);
		m.put("cancelbuildqueue", BuildCommands::cancelbuildqueue);
		m.put("usebuildblueprint", BuildCommands::usebuildblueprint);
		m.put("getbuildcost", BuildCommands::getbuildcost);
	}

	/**
	 * Action 2: the point's building goes down one level, to the order's level. It costs half
	 * the resources of its present level and takes half its time. {"err", "-1"} when there is
	 * nothing to tear down, the level is not the one below or the point has an order already;
	 * "-83" no free build slot; "-2" too few resources; else the city's resources.
	 */
	static String[] demolish(Session s, Account a, City c, JsonNode order) {
		int point = SceneCommands.field(order, "pointID"), level = SceneCommands.field(order, "level");
		World.Build b = c.builds.get(point);
		if (b == null || b.level < 1 || level != b.level - 1 || queued(c, point) != null) {
			throw new Commands.Refused("-1");
		}
		checkSlot(a, c);
		int[] cost = s.world().catalogue.buildings.get(b.buildID).cost(b.level);
		take(c, cost[0] / 2, cost[1] / 2, cost[2] / 2, cost[3] / 2);
		SceneCommands.queue(s.world(), c, point, b.buildID, level, 2, seconds(a, c, cost[4]) / 2);
		return SceneCommands.resources(c);
	}

	/**
	 * Action 3: a damaged building is built up one level again, free, in the time of that level;
	 * one repair at a time in a city, beside the build slots. {"err", "-1"} when the building was
	 * never that high, the level is not the next one, or the point or the city's repair is busy;
	 * else the city's resources.
	 */
	static String[] repair(Session s, Account a, City c, JsonNode order) {
		int point = SceneCommands.field(order, "pointID"), level = SceneCommands.field(order, "level");
		World.Build b = c.builds.get(point);
		if (b == null || level != b.level + 1 || level > b.hisMaxLvl || queued(c, point) != null) {
			throw new Commands.Refused("-1");
		}
		for (World.BuildOrder o : c.buildQueue) {
			if (o.action == 3) {
				throw new Commands.Refused("-1");
			}
		}
		int[] cost = s.world().catalogue.buildings.get(b.buildID).cost(level);
		SceneCommands.queue(s.world(), c, point, b.buildID, level, 3, seconds(a, c, cost[4]));
		return SceneCommands.resources(c);
	}

	/**
	 * The checks of an upgrade to the level beside its cost: the building type is the tribe's, a
	 * new building has its prerequisites and is the city's first of its type (resource fields
	 * aside), else "-1"; a build slot is free and the VIP warehouse's level has its VIP level,
	 * else "-83".
	 */
	static void checkUpgrade(Account a, City c, Catalogue.Building info, int level) {
		if (info.tribe != 0 && info.tribe != a.tribe) {
			throw new Commands.Refused("-1");
		}
		if (level == 1 && info.buildID > 4) {
			for (World.Build b : c.builds.values()) {
				if (b.buildID == info.buildID && b.level > 0) {
					throw new Commands.Refused("-1");
				}
			}
			for (int[] r : info.requires) {
				if (r[0] > 0 && highest(c, r[0]) < r[1]) {
					throw new Commands.Refused("-1");
				}
			}
		}
		checkSlot(a, c);
		if (info.buildID == VIP_WAREHOUSE && a.vip < vipLevel(level)) {
			throw new Commands.Refused("-83");
		}
	}

	/** The highest level the point's building may reach: its cap, or a used blueprint's level. */
	static int maxLevel(Account a, City c, int point, Catalogue.Building info) {
		int max = info.buildID <= 4 && c != a.capital ? info.subMaxLevel : info.maxLevel;
		Integer blueprint = BLUEPRINTS.get(c.builds.get(point));
		return blueprint == null ? max : Math.max(max, blueprint);
	}

	/**
	 * The seconds a build of the base time takes: 2% less for each level of the city's main
	 * building, then the research bonus of the hero in the city (0.2% a point) off that.
	 */
	static int seconds(Account a, City c, int base) {
		int t = (int) (base * (100.0f - 2.0f * highest(c, 24)) / 100.0f);
		for (World.Hero h : a.heroes) {
			if (h.cityID == c.tileID && h.inCityID == c.tileID && h.status != 4) {
				t = (int) (t * (100f - (h.research + h.expandResearch) * 0.2f) / 100f);
				break;
			}
		}
		return t;
	}

	/**
	 * cancelbuildqueue(city, point): the point's last order is dropped and what it took comes
	 * back (a repair took nothing); a building that was to be new leaves the point. Answers the
	 * city's resources, also when no order was left to cancel; {"err", "-1"} for another's city.
	 */
	static String[] cancelbuildqueue(Session s, String[] args) {
		Account a = me(s);
		City c = SceneCommands.city(a, intArg(args, 0, 0));
		if (c == null) {
			throw new Commands.Refused("-1");
		}
		int point = intArg(args, 1, 0);
		World.BuildOrder o = queued(c, point);
		if (o != null) {
			c.buildQueue.remove(o);
			Catalogue.Building info = s.world().catalogue.buildings.get(o.buildID);
			if (o.action == 1) {
				int[] cost = info.cost(o.level);
				take(c, -cost[0], -cost[1], -cost[2], -cost[3]);
			} else if (o.action == 2) {
				int[] cost = info.cost(o.level + 1);
				take(c, -(cost[0] / 2), -(cost[1] / 2), -(cost[2] / 2), -(cost[3] / 2));
			}
			World.Build b = c.builds.get(point);
			if (b != null && b.level == 0 && point > 18 && queued(c, point) == null) {
				c.builds.remove(point);
			}
		}
		return SceneCommands.resources(c);
	}

	/**
	 * usebuildblueprint(city, point, the user's goods id): a blueprint (effect 9989) of the level
	 * above the building's cap, used on a building at its cap, lets it go to that level; one is
	 * spent. {"ok"}; {"err", "-1"} otherwise.
	 */
	static String[] usebuildblueprint(Session s, String[] args) {
		Account a = me(s);
		City c = SceneCommands.city(a, intArg(args, 0, 0));
		World.Build b = c == null ? null : c.builds.get(intArg(args, 1, 0));
		World.Item item = null;
		for (World.Item i : a.goods) {
			item = i.id == intArg(args, 2, 0) ? i : item;
		}
		Catalogue.Goods g = item == null ? null : s.world().catalogue.goods.get(item.goodsId);
		if (b == null || g == null || g.effect != BLUEPRINT || item.amount < 1) {
			throw new Commands.Refused("-1");
		}
		int max = maxLevel(a, c, b.point, s.world().catalogue.buildings.get(b.buildID));
		if (b.level != max || g.level != max + 1) {
			throw new Commands.Refused("-1");
		}
		if (--item.amount == 0) {
			a.goods.remove(item);
		}
		BLUEPRINTS.put(b, g.level);
		return new String[] { "ok" };
	}

	/**
	 * getbuildcost("building:level,level,..."): the costs of those levels of the building, as
	 * getbuildcosts2 gives them; levels below 1 and unknown buildings give none.
	 */
	static String[] getbuildcost(Session s, String[] args) {
		me(s);
		List<Object> list = new ArrayList<>();
		String[] idLevels = (args.length > 0 ? args[0] : "").split(":");
		Catalogue.Building info = null;
		try {
			info = s.world().catalogue.buildings.get(Integer.parseInt(idLevels[0].trim()));
		} catch (NumberFormatException e) {
			// no such building: no costs
		}
		if (info != null && idLevels.length > 1) {
			for (String l : idLevels[1].split(",")) {
				int level = intArg(new String[] { l }, 0, 0);
				if (level >= 1) {
					int[] c = info.cost(level);
					list.add(obj("buildID", info.buildID, "level", level, "wood", c[0], "clay", c[1],
							"iron", c[2], "food", c[3], "trainingTime", c[4], "upkeep", c[5]));
				}
			}
		}
		return json(list);
	}

	/** Refuses with "-83" when the orders (repairs aside) fill the city's build slots. */
	static void checkSlot(Account a, City c) {
		int slots = 1 + (a.tribe == 1 ? 1 : 0) + a.engineers, used = 0;
		for (World.BuildOrder o : c.buildQueue) {
			used += o.action != 3 ? 1 : 0;
		}
		if (used >= slots) {
			throw new Commands.Refused("-83");
		}
	}

	/** The VIP level a level of the VIP warehouse needs: one more every two levels above 2. */
	static int vipLevel(int level) {
		return level <= 2 ? 0 : (level - 1) / 2;
	}

	/** The point's last queued order, or null. */
	private static World.BuildOrder queued(City c, int point) {
		World.BuildOrder last = null;
		for (World.BuildOrder o : c.buildQueue) {
			last = o.point == point ? o : last;
		}
		return last;
	}

	/** The highest level a building of the type has in the city. */
	private static int highest(City c, int buildID) {
		int level = 0;
		for (World.Build b : c.builds.values()) {
			level = b.buildID == buildID ? Math.max(level, b.level) : level;
		}
		return level;
	}

	/** Takes the resources (negative amounts give back); "-2" when the city lacks them. */
	private static void take(City c, int wood, int clay, int iron, int food) {
		if (c.wood < wood || c.clay < clay || c.iron < iron || c.food < food) {
			throw new Commands.Refused("-2");
		}
		c.wood -= wood;
		c.clay -= clay;
		c.iron -= iron;
		c.food -= food;
	}
}
