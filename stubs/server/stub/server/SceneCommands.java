package stub.server;

import static stub.server.Commands.intArg;
import static stub.server.Commands.json;
import static stub.server.Commands.me;
import static stub.server.Json.date;
import static stub.server.Json.obj;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import stub.server.World.Account;
import stub.server.World.City;

/**
 * The commands the game scene sends: the start-up info by the account's status (airinfo,
 * resetaccinfo, userstatusinfo), the marches (combatqueue), a city's resources (getresource),
 * leaving or entering free war and holiday (freewar), queueing a build (addbuildqueue) and the
 * engine's own messages (qm).
 * The server's pushes to the scene go out through GameServer.push.
 */
final class SceneCommands {

	/** One action of addbuildqueue: the order (the client's BuildQueue) for the city. */
	interface BuildAction {
		String[] run(Session s, Account a, City c, JsonNode order);
	}

	/** addbuildqueue's actions by buildAction: 1 builds up one level; others may add theirs. */
	static final Map<Integer, BuildAction> BUILD_ACTIONS = new HashMap<>();

	static {
		BUILD_ACTIONS.put(1, SceneCommands::upgrade);
	}

	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static final long HOUR = 3600000L;

	private SceneCommands() {
	}

	static void register(Map<String, Commands.Command> m) {
		m.put("airinfo", SceneCommands::airinfo);
		m.put("resetaccinfo", SceneCommands::resetaccinfo);
		m.put("userstatusinfo", SceneCommands::userstatusinfo);
		m.put("combatqueue", SceneCommands::combatqueue);
		m.put("getresource", SceneCommands::getresource);
		m.put("freewar", SceneCommands::freewar);
		m.put("addbuildqueue", SceneCommands::addbuildqueue);
		m.put("qm", SceneCommands::qm);
	}

	/**
	 * qm(words...): a message of the scene's engine to the server, kept in the world's
	 * engineMessages; the stand-in speaks no engine protocol, so it answers only {"ok"}.
	 */
	static String[] qm(Session s, String[] args) {
		me(s);
		s.world().engineMessages.add(String.join(" ", args));
		return new String[] { "ok" };
	}

	/** The server's notice for the player: {{"message": text}}, or {"ok"} when there is none. */
	static String[] airinfo(Session s, String[] args) {
		me(s);
		String notice = s.world().notice;
		return notice == null ? new String[] { "ok" } : json(obj("message", notice));
	}

	/**
	 * The pending deletion (type 1, status 4) or reset (type 2, status 5) of the account:
	 * {{type, dueTime, completed}}; {"err", "-1"} when none is pending.
	 */
	static String[] resetaccinfo(Session s, String[] args) {
		Account a = me(s);
		if (a.status != 4 && a.status != 5) {
			throw new Commands.Refused("-1");
		}
		return json(obj("type", a.status == 4 ? 1 : 2, "dueTime", date(a.statusEnd),
				"completed", a.statusEnd <= System.currentTimeMillis()));
	}

	/** When the account's free war or holiday ends: {{endTime}}. */
	static String[] userstatusinfo(Session s, String[] args) {
		Account a = me(s);
		endStatus(a, System.currentTimeMillis());
		return json(obj("endTime", date(a.statusEnd)));
	}

	/** The marches from or to the account's cities, and those to the trading centres it owns. */
	static String[] combatqueue(Session s, String[] args) {
		Account a = me(s);
		long now = System.currentTimeMillis();
		List<Object> list = new ArrayList<>();
		for (World.March m : s.world().marches) {
			if (city(a, m.fromCityID) != null || city(a, m.toCityID) != null
					|| MapCommands.ownsTile(s.world(), a, m.toCityID)) {
				list.add(obj("ID", m.id, "fromCityID", m.fromCityID, "toCityID", m.toCityID,
						"marchType", m.marchType, "heroID", m.heroID, "upkeep", m.upkeep,
						"spyIntoType", m.spyIntoType, "arrivalTime", date(m.arrival),
						"completed", m.arrival <= now, "troops", m.troops, "resources", m.resources,
						"catapults", m.catapults));
			}
		}
		return json(list);
	}

	/** getresource(city): the city's stocks now, {{tileID, wood, clay, iron, food, lastCheck}}. */
	static String[] getresource(Session s, String[] args) {
		Account a = me(s);
		City c = city(a, intArg(args, 0, a.capital.tileID));
		if (c == null) {
			throw new Commands.Refused("-1");
		}
		return resources(c);
	}

	/**
	 * freewar(status, action, hours): action 1 puts the account into free war (6) or holiday (7)
	 * for the hours given, action 2 ends that status early. {"ok", new status}; {"err", "-75"}
	 * when the account is not in the status it leaves, or not in the normal status (1) to enter
	 * one.
	 */
	static String[] freewar(Session s, String[] args) {
		Account a = me(s);
		long now = System.currentTimeMillis();
		endStatus(a, now);
		int status = intArg(args, 0, 0), action = intArg(args, 1, 0), hours = intArg(args, 2, 0);
		if (status != 6 && status != 7) {
			throw new Commands.Refused("-75");
		}
		if (action == 1 && a.status == 1 && hours > 0) {
			a.status = status;
			a.statusEnd = now + hours * HOUR;
		} else if (action == 2 && a.status == status) {
			a.status = 1;
			a.statusEnd = 0;
		} else {
			throw new Commands.Refused("-75");
		}
		return new String[] { "ok", String.valueOf(a.status) };
	}

	/**
	 * addbuildqueue(order): the order is the client's BuildQueue as JSON ({buildID, tileID,
	 * pointID, level, buildAction, ...}); BUILD_ACTIONS runs its action. {"err", "-1"} for an
	 * unknown action or city.
	 */
	static String[] addbuildqueue(Session s, String[] args) {
		Account a = me(s);
		JsonNode order;
		try {
			order = MAPPER.readTree(args.length > 0 ? args[0] : "");
		} catch (IOException e) {
			throw new Commands.Refused("-1");
		}
		if (order == null || !order.isObject()) {
			throw new Commands.Refused("-1");
		}
		City c = city(a, field(order, "tileID"));
		BuildAction action = BUILD_ACTIONS.get(field(order, "buildAction"));
		if (c == null || action == null) {
			throw new Commands.Refused("-1");
		}
		return action.run(s, a, c, order);
	}

	/**
	 * Action 1: builds the point's building (or a new one on an empty point) up one level, to the
	 * order's level. The cost of that level is taken and the level is reached after its time,
	 * after any build of the same point queued before. A new building stands at level 0 until
	 * then. {"err", "-1"} when the point holds another building or the level is not the next
	 * one or past the cap (BuildCommands.maxLevel), the checks of BuildCommands.checkUpgrade, {"err",
	 * "-2"} when the city lacks the resources; else the city's resources. The time is
	 * BuildCommands.seconds of the level's.
	 */
	static String[] upgrade(Session s, Account a, City c, JsonNode order) {
		int point = field(order, "pointID"), buildID = field(order, "buildID"), level = field(order, "level");
		Catalogue.Building info = s.world().catalogue.buildings.get(buildID);
		World.Build b = c.builds.get(point);
		if (info == null || level > BuildCommands.maxLevel(a, c, point, info) || b != null && b.buildID != buildID
				|| level != topLevel(c, point) + 1) {
			throw new Commands.Refused("-1");
		}
		BuildCommands.checkUpgrade(a, c, info, level);
		int[] cost = info.cost(level);
		if (c.wood < cost[0] || c.clay < cost[1] || c.iron < cost[2] || c.food < cost[3]) {
			throw new Commands.Refused("-2");
		}
		c.wood -= cost[0];
		c.clay -= cost[1];
		c.iron -= cost[2];
		c.food -= cost[3];
		if (b == null) {
			c.builds.put(point, new World.Build(point, buildID, 0));
		}
		queue(s.world(), c, point, buildID, level, 1, BuildCommands.seconds(a, c, cost[4]));
		return resources(c);
	}

	/** The level the point reaches when its queued orders are done. */
	static int topLevel(City c, int point) {
		World.Build b = c.builds.get(point);
		int level = b == null ? 0 : b.level;
		for (World.BuildOrder o : c.buildQueue) {
			level = o.point == point ? o.level : level;
		}
		return level;
	}

	/** Queues an order of the point, due the seconds after now or after the point's last order. */
	static World.BuildOrder queue(World w, City c, int point, int buildID, int level, int action, int seconds) {
		long start = System.currentTimeMillis();
		for (World.BuildOrder o : c.buildQueue) {
			start = o.point == point ? Math.max(start, o.due) : start;
		}
		World.BuildOrder o = new World.BuildOrder();
		o.id = w.newId();
		o.point = point;
		o.buildID = buildID;
		o.level = level;
		o.action = action;
		o.due = start + seconds * 1000L;
		c.buildQueue.add(o);
		return o;
	}

	/** The city's stocks as the client's Resource. */
	static String[] resources(City c) {
		return json(obj("tileID", c.tileID, "wood", (int) c.wood, "clay", (int) c.clay, "iron", (int) c.iron,
				"food", (int) c.food, "lastCheck", date(c.lastCheck)));
	}

	/** The account's city on the tile, or null. */
	static City city(Account a, int tileID) {
		for (City c : a.cities) {
			if (c.tileID == tileID) {
				return c;
			}
		}
		return null;
	}

	/** A free war or holiday whose time is over ends. */
	private static void endStatus(Account a, long now) {
		if ((a.status == 6 || a.status == 7) && a.statusEnd <= now) {
			a.status = 1;
			a.statusEnd = 0;
		}
	}

	/** A number field of the order, its key in any case (the client writes "pointID" or "pointId"). */
	static int field(JsonNode order, String key) {
		for (Iterator<String> it = order.getFieldNames(); it.hasNext();) {
			String k = it.next();
			if (k.equalsIgnoreCase(key)) {
				return order.get(k).getValueAsInt(0);
			}
		}
		return 0;
	}
}
