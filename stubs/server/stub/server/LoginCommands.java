package stub.server;

import static stub.server.Commands.intArg;
import static stub.server.Commands.json;
import static stub.server.Commands.me;
import static stub.server.Json.date;
import static stub.server.Json.obj;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.server.World.Account;
import stub.server.World.City;

/**
 * The commands of signing in and of the data the client loads after it: the login screen's and
 * the server move's chains. The lists are JSON arrays of objects whose keys are the fields of
 * the client's entity classes.
 */
final class LoginCommands {

	private LoginCommands() {
	}

	static void register(Map<String, Commands.Command> m) {
		m.put("getkey", LoginCommands::getkey);
		m.put("login", LoginCommands::login);
		m.put("autocreateuser", LoginCommands::autocreateuser);
		m.put("pfinfo", LoginCommands::pfinfo);
		m.put("userinfo", LoginCommands::userinfo);
		m.put("citylist", LoginCommands::citylist);
		m.put("citybuildlist", LoginCommands::citybuildlist);
		m.put("buildlist", LoginCommands::buildlist);
		m.put("getbuildcosts2", LoginCommands::getbuildcosts2);
		m.put("getuserbuildqueue", LoginCommands::getuserbuildqueue);
		m.put("getcitytroops", LoginCommands::getcitytroops);
		m.put("gettasklist", LoginCommands::gettasklist);
		m.put("getconscriptionqueue", LoginCommands::getconscriptionqueue);
		m.put("usertroopssciencequeue", LoginCommands::usertroopssciencequeue);
		m.put("armies", LoginCommands::armies);
		m.put("usercitymilitarysciences", LoginCommands::usercitymilitarysciences);
		m.put("everydayreward", (s, a) -> s.world().dailyReward(me(s), System.currentTimeMillis()));
		m.put("getoutput", LoginCommands::getoutput);
		m.put("userheros", LoginCommands::userheros);
		m.put("goodslist", LoginCommands::goodslist);
		m.put("usergoodslist", LoginCommands::usergoodslist);
		m.put("battleteams", (s, a) -> json(List.of(obj("myTeam", me(s).battleTeam))));
		m.put("b_starttime", (s, a) -> new String[] { date(s.world().battleStart) });
	}

	/** A new server key for this connection: {key}. */
	static String[] getkey(Session s, String[] args) {
		s.serverKey = Session.randomKey();
		return new String[] { s.serverKey };
	}

	/**
	 * login(name, MD5 of the password, check code). The check code is the MD5 hex of the server
	 * key followed by the name. Answers {"ok"}, or {"err", code}: "-17" no such account, "0"
	 * wrong password, or a bad check code (or no "getkey" before).
	 */
	static String[] login(Session s, String[] args) {
		if (args.length < 3 || s.serverKey == null
				|| !World.md5(s.serverKey + args[0]).equalsIgnoreCase(args[2])) {
			return new String[] { "err", "0" };
		}
		Account a = s.world().account(args[0]);
		if (a == null) {
			return new String[] { "err", "-17" };
		}
		if (!a.passwordMd5.equalsIgnoreCase(args[1])) {
			return new String[] { "err", "0" };
		}
		s.account = a;
		a.logNums++;
		a.lastLogin = System.currentTimeMillis();
		return new String[] { "ok" };
	}

	/**
	 * autocreateuser(name, MD5 of the password, tribe 1-3, ...): a new account with its capital.
	 * {"ok"}, or {"err", "-3"} when the name is taken or empty, "-4" for an unknown tribe.
	 */
	static String[] autocreateuser(Session s, String[] args) {
		int tribe = intArg(args, 2, 0);
		if (args.length < 2 || args[0].trim().isEmpty() || s.world().account(args[0]) != null) {
			return new String[] { "err", "-3" };
		}
		if (tribe < 1 || tribe > s.world().catalogue.tribes.size()) {
			return new String[] { "err", "-4" };
		}
		s.world().createAccount(args[0], args[1].toLowerCase(), tribe);
		return new String[] { "ok" };
	}

	/**
	 * pfinfo(platform id, platform user id): the game account of a platform user, {"ok", name,
	 * password masked with the connection's mask key}: the UTF-8 bytes XOR-ed with the key's
	 * bytes in turn, as hex. {"err", "-7"} without a user id.
	 */
	static String[] pfinfo(Session s, String[] args) {
		if (args.length < 2 || args[1].trim().isEmpty() || args[1].equals("null")) {
			return new String[] { "err", "-7" };
		}
		Account a = s.world().platformAccount(intArg(args, 0, 0), args[1].trim());
		byte[] text = a.platformPassword.getBytes(StandardCharsets.UTF_8);
		byte[] key = s.maskKey.getBytes(StandardCharsets.UTF_8);
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < text.length; i++) {
			hex.append(String.format("%02x", (text[i] ^ key[i % key.length]) & 0xff));
		}
		return new String[] { "ok", a.name, hex.toString() };
	}

	static String[] userinfo(Session s, String[] args) {
		Account a = me(s);
		int population = 0;
		for (City c : a.cities) {
			population += s.world().population(c);
		}
		return json(obj("userID", a.userID, "captialID", a.capital.tileID, "trideID", a.tribe,
				"currentCity", a.capital.tileID, "describe", a.describe, "gender", a.gender,
				"allyID", a.allianceId, "allyName", MapCommands.allyName(s.world(), a.allianceId),
				"culturePoints", a.culturePoints, "rank", a.rank,
				"username", a.name, "population", population, "status", a.status, "email", a.email,
				"logNums", a.logNums, "bind", 0, "extBuilding", a.engineers, "militaryRank", a.militaryRank,
				"rankName", "", "amount", a.gold, "vip", a.vip, "loginTime", date(a.lastLogin)));
	}

	static String[] citylist(Session s, String[] args) {
		World w = s.world();
		List<Object> list = new ArrayList<>();
		for (City c : me(s).cities) {
			list.add(obj("tileID", c.tileID, "name", c.name, "fieldType", c.fieldType,
					"wood", (int) c.wood, "clay", (int) c.clay, "iron", (int) c.iron, "food", (int) c.food,
					"lastCheck", date(c.lastCheck), "outWood", w.output(c, 1), "outClay", w.output(c, 2),
					"outIron", w.output(c, 3), "outFood", w.output(c, 4) - w.upkeep(c),
					"population", w.population(c), "cityUpkeep", w.upkeep(c),
					"warehouseCapacity", w.capacity(c, 10), "granaryCapacity", w.capacity(c, 11),
					"isPlus", false));
		}
		return json(list);
	}

	/** The buildings of every city; status 2 and the due time while an order is running. */
	static String[] citybuildlist(Session s, String[] args) {
		List<Object> list = new ArrayList<>();
		for (City c : me(s).cities) {
			for (World.Build b : c.builds.values()) {
				long due = 0;
				for (World.BuildOrder o : c.buildQueue) {
					due = o.point == b.point ? o.due : due;
				}
				Catalogue.Building info = s.world().catalogue.buildings.get(b.buildID);
				list.add(obj("buildID", b.buildID, "buildName", info == null ? "" : info.name,
						"tileID", c.tileID, "pointID", b.point, "level", b.level, "status", due > 0 ? 2 : 1,
						"hisMaxLvl", Math.max(b.hisMaxLvl, b.level), "dueTime", due));
			}
		}
		return json(list);
	}

	/** buildlist(tribe): the building types of the tribe (the account's by default). */
	static String[] buildlist(Session s, String[] args) {
		List<Object> list = new ArrayList<>();
		for (Catalogue.Building b : s.world().catalogue.buildings(intArg(args, 0, me(s).tribe))) {
			List<Object> requires = new ArrayList<>();
			for (int[] r : b.requires) {
				requires.add(obj("buildID", r[0], "level", r[1]));
			}
			list.add(obj("buildID", b.buildID, "name", b.name, "summary", b.summary,
					"maxLevel", b.maxLevel, "subMaxLevel", b.subMaxLevel, "prerequisites", requires));
		}
		return json(list);
	}

	/** The cost of every level of the buildings of the account's tribe. */
	static String[] getbuildcosts2(Session s, String[] args) {
		List<Object> list = new ArrayList<>();
		for (Catalogue.Building b : s.world().catalogue.buildings(me(s).tribe)) {
			for (int level = 1; level <= b.maxLevel; level++) {
				int[] c = b.cost(level);
				list.add(obj("buildID", b.buildID, "level", level, "wood", c[0], "clay", c[1],
						"iron", c[2], "food", c[3], "trainingTime", c[4], "upkeep", c[5]));
			}
		}
		return json(list);
	}

	static String[] getuserbuildqueue(Session s, String[] args) {
		List<Object> list = new ArrayList<>();
		for (City c : me(s).cities) {
			for (World.BuildOrder o : c.buildQueue) {
				list.add(obj("ID", o.id, "buildID", o.buildID, "tileID", c.tileID, "pointID", o.point,
						"level", o.level, "buildAction", o.action, "dueTime", date(o.due), "completed", false));
			}
		}
		return json(list);
	}

	static String[] getcitytroops(Session s, String[] args) {
		List<Object> list = new ArrayList<>();
		for (City c : me(s).cities) {
			for (Map.Entry<Integer, Integer> t : c.troops.entrySet()) {
				list.add(obj("troopID", t.getKey(), "cityID", c.tileID, "inCityID", c.tileID,
						"quantity", t.getValue(), "garrisonType", 1,
						"attackLevel", c.sciences.getOrDefault(t.getKey() * 100 + 1, 0)));
			}
		}
		return json(list);
	}

	/** gettasklist(page, page size): the account's tasks, first page 1. */
	static String[] gettasklist(Session s, String[] args) {
		List<World.Task> tasks = me(s).tasks;
		int size = Math.max(1, intArg(args, 1, tasks.size() + 1));
		int from = Math.min(tasks.size(), (Math.max(1, intArg(args, 0, 1)) - 1) * size);
		List<Object> list = new ArrayList<>();
		for (World.Task t : tasks.subList(from, Math.min(tasks.size(), from + size))) {
			list.add(obj("taskID", t.taskID, "reqType", t.reqType, "taskStatus", t.status));
		}
		return json(list);
	}

	static String[] getconscriptionqueue(Session s, String[] args) {
		List<Object> list = new ArrayList<>();
		for (City c : me(s).cities) {
			for (World.TrainOrder o : c.trainQueue) {
				list.add(obj("ID", o.id, "cityID", c.tileID, "troopID", o.troopID, "quantity", o.quantity,
						"dueTime", date(o.due), "completed", false));
			}
		}
		return json(list);
	}

	static String[] usertroopssciencequeue(Session s, String[] args) {
		List<Object> list = new ArrayList<>();
		for (City c : me(s).cities) {
			for (World.ResearchOrder o : c.researchQueue) {
				list.add(obj("cityID", c.tileID, "troopID", o.troopID, "level", o.level,
						"scienceType", o.scienceType, "dueTime", date(o.due), "completed", false));
			}
		}
		return json(list);
	}

	/** The troop types of every tribe: other players' and the tiles' NPC troops are of any tribe. */
	static String[] armies(Session s, String[] args) {
		me(s);
		List<Object> list = new ArrayList<>();
		for (Catalogue.Troop t : s.world().catalogue.troops.values()) {
			list.add(obj("ID", t.id, "name", t.name, "upkeep", t.upkeep, "speed", t.speed, "type", t.type));
		}
		return json(list);
	}

	static String[] usercitymilitarysciences(Session s, String[] args) {
		List<Object> list = new ArrayList<>();
		for (City c : me(s).cities) {
			for (Map.Entry<Integer, Integer> e : c.sciences.entrySet()) {
				list.add(obj("cityID", c.tileID, "troopID", e.getKey() / 100, "scienceType", e.getKey() % 100,
						"level", e.getValue()));
			}
		}
		return json(list);
	}

	/** Hourly output of a resource field by level: [{level, output}, ...]. */
	static String[] getoutput(Session s, String[] args) {
		List<Object> list = new ArrayList<>();
		int[] out = s.world().catalogue.fieldOutput;
		for (int level = 0; level < out.length; level++) {
			list.add(obj("level", level, "output", out[level]));
		}
		return json(list);
	}

	static String[] userheros(Session s, String[] args) {
		Account a = me(s);
		List<Object> list = new ArrayList<>();
		for (World.Hero h : a.heroes) {
			list.add(obj("ID", h.id, "userID", a.userID, "name", h.name, "m", h.m, "cityID", h.cityID,
					"inCityID", h.inCityID, "status", h.status, "active", h.active, "quality", h.quality,
					"talent", h.talent, "level", h.level, "exp", h.exp, "hp", h.hp, "skill", h.skill,
					"attack", h.attack, "attBonus", h.attBonus, "defBonus", h.defBonus,
					"research", h.research, "maxAttack", h.maxAttack, "maxAttBonus", h.maxAttBonus,
					"maxDefBonus", h.maxDefBonus, "maxResearch", h.maxResearch,
					"expandAttack", h.expandAttack, "expandAttBonus", h.expandAttBonus,
					"expandDefBonus", h.expandDefBonus, "expandResearch", h.expandResearch, "tm", h.tm));
		}
		return json(list);
	}

	/** The goods catalogue. */
	static String[] goodslist(Session s, String[] args) {
		me(s);
		List<Object> list = new ArrayList<>();
		for (Catalogue.Goods g : s.world().catalogue.goods.values()) {
			list.add(obj("ID", g.id, "name", g.name, "desc", g.desc, "type", g.type, "slot", g.slot,
					"effect", g.effect, "level", g.level, "reqLevel", g.reqLevel, "races", g.races));
		}
		return json(list);
	}

	/** usergoodslist(kind): the user's goods; kind "0" all of them, else those of that goods type. */
	static String[] usergoodslist(Session s, String[] args) {
		Account a = me(s);
		int kind = intArg(args, 0, 0);
		List<Object> list = new ArrayList<>();
		for (World.Item i : a.goods) {
			Catalogue.Goods g = s.world().catalogue.goods.get(i.goodsId);
			if (kind == 0 || g != null && g.type == kind) {
				list.add(obj("id", i.id, "goodsId", i.goodsId, "userId", a.userID, "amount", i.amount,
						"pos", i.pos, "durability", i.durability, "gem", i.gem, "slot", i.slot,
						"effect", i.effect, "skill", i.skill, "extData", i.extData));
			}
		}
		return json(list);
	}
}
