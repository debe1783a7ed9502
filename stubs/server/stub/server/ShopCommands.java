package stub.server;

import static stub.server.Commands.intArg;
import static stub.server.Commands.json;
import static stub.server.Commands.me;
import static stub.server.Json.obj;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import stub.server.World.Account;
import stub.server.World.City;

/**
 * The shop's commands: the gold account and the boosts, what gold buys (boosts, engineers,
 * blueprints, stones, chests, radar, protection tickets, holiday and free war by days, instant
 * finish), gold transfer, gift codes, the VIP gift packs, the daily rewards and the alliance's
 * rename. No command here adds gold for a payment: the payment stand-in (GameServer's POST /pay)
 * answers unpaid.
 * Buying with too little gold answers {"err", "-8"} (the boosts {"-8"}, as the shop reads them).
 */
final class ShopCommands {

	/** What the shop keeps of an account beside World.Account. */
	static final class Shop {
		/** When each boost ends: attack, defend, wood, clay, iron, food. */
		final long[] boostEnd = new long[6];
		/** The VIP gift packs claimed, by level (0: the first-charge gift). */
		final Set<Integer> claimed = new HashSet<>();
		final Set<String> usedKeys = new HashSet<>();
		/** The day of the last gold pick (getbuyingreward). */
		long goldPickDay = -1;
	}

	private static final Map<Account, Shop> SHOPS = new WeakHashMap<>();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final long HOUR = 3600000L, DAY = 24 * HOUR;

	static final String[] BOOSTS = { "activeattack", "activedefend", "activewood", "activeclay", "activeiron",
			"activefood" };
	static final int BOOST_GOLD = 5;
	static final long BOOST_TIME = DAY;
	/** The gold of the 1st to 4th engineer. */
	static final int[] ENGINEER_GOLD = { 300, 600, 1200, 2400 };
	/** buyblueprint's kinds 1-4: {goods, gold}: the 8th and 9th city charters, village, town. */
	static final int[][] BLUEPRINTS = { { 62, 100 }, { 63, 300 }, { 60, 5 }, { 61, 5 } };
	static final int STONE = 64, STONE_GOLD = 2;
	/** buychest's kinds 1-3 (small, medium, large): {goods, gold}. */
	static final int[][] CHESTS = { { 65, 5 }, { 66, 15 }, { 67, 30 } };
	static final int RADAR = 68, TICKET = 69, ITEM_GOLD = 300;
	/** Gold a day of free war (status 6) and of holiday (7); the days each allows. */
	static final int FREEWAR_GOLD = 1, HOLIDAY_GOLD = 10, FREEWAR_DAYS = 16, HOLIDAY_MIN = 3, HOLIDAY_DAYS = 7;
	/** Instant finish: its gold and the VIP level it needs. */
	static final int FINISH_GOLD = 2, FINISH_VIP = 1;
	/** A transfer costs this much gold besides the gold sent. */
	static final int TRANSFER_FEE = 5;
	/** The effect of the free-war item, whose use (GoodsActivity) sends freewar for its hours. */
	static final int TRUCE_EFFECT = 9985;

	/** A gift code: when it stops working, and its gifts as {type, goods, count} (type 2 gold). */
	static final class Key {
		final long expires;
		final int[][] gifts;

		Key(long expires, int[][] gifts) {
			this.expires = expires;
			this.gifts = gifts;
		}
	}

	static final Map<String, Key> KEYS = Map.of(
			"WELCOME", new Key(Long.MAX_VALUE, new int[][] { { 2, 0, 20 }, { 1, 25, 2 } }),
			"SPRING", new Key(0, new int[][] { { 2, 0, 10 } }));

	private ShopCommands() {
	}

	static void register(Map<String, Commands.Command> m) {
		m.put("getaccount", (s, a) -> json(obj("amount", me(s).gold, "pie", 0)));
		m.put("getaddition", ShopCommands::getaddition);
		for (int i = 0; i < BOOSTS.length; i++) {
			final int boost = i;
			m.put(BOOSTS[i], (s, a) -> boost(s, boost));
		}
		m.put("buyengineer", ShopCommands::buyengineer);
		m.put("buyblueprint", (s, a) -> {
			int kind = intArg(a, 0, 0);
			if (kind < 1 || kind > BLUEPRINTS.length) {
				throw new Commands.Refused("-1");
			}
			return buy(s, BLUEPRINTS[kind - 1][0], 1, BLUEPRINTS[kind - 1][1]);
		});
		m.put("buystone", (s, a) -> buy(s, STONE, intArg(a, 0, 0), STONE_GOLD));
		m.put("buychest", (s, a) -> {
			int kind = intArg(a, 0, 0);
			if (kind < 1 || kind > CHESTS.length) {
				throw new Commands.Refused("-1");
			}
			return buy(s, CHESTS[kind - 1][0], intArg(a, 1, 0), CHESTS[kind - 1][1]);
		});
		m.put("buyitem", (s, a) -> {
			String name = a.length > 0 ? a[0] : "";
			int goods = name.equals("resradar") ? RADAR : name.equals("protectedticket") ? TICKET : 0;
			if (goods == 0) {
				throw new Commands.Refused("-1");
			}
			return buy(s, goods, intArg(a, 1, 0), ITEM_GOLD);
		});
		Commands.Command scene = m.get("freewar");
		m.put("freewar", (s, a) -> freewar(s, a, scene));
		m.put("nowfinish", ShopCommands::nowfinish);
		m.put("nametouserid", (s, a) -> {
			me(s);
			Account to = s.world().account(a.length > 0 ? a[0].trim() : "");
			return new String[] { to == null ? "-1" : String.valueOf(to.userID) };
		});
		m.put("transfer_gold", ShopCommands::transferGold);
		m.put("cdkey", ShopCommands::cdkey);
		m.put("vipgiftdict", ShopCommands::vipgiftdict);
		m.put("vipgiftview", (s, a) -> {
			me(s);
			return json(gifts(pack(intArg(a, 0, -1))));
		});
		m.put("vipgift", ShopCommands::vipgift);
		m.put("getbuyingreward", ShopCommands::getbuyingreward);
		m.put("getdailygift", ShopCommands::getdailygift);
		m.put("renameally", ShopCommands::renameally);
	}

	static synchronized Shop shop(Account a) {
		return SHOPS.computeIfAbsent(a, k -> new Shop());
	}

	/** The boosts: the time each has left (ms) and whether it runs, as the client's Addition. */
	static String[] getaddition(Session s, String[] args) {
		long[] end = shop(me(s)).boostEnd;
		long now = System.currentTimeMillis();
		long[] left = new long[6];
		for (int i = 0; i < 6; i++) {
			left[i] = Math.max(0, end[i] - now);
		}
		return json(obj("lastPlus", 0, "lastPlusAttack", left[0], "lastPlusDefend", left[1],
				"lastPlusWood", left[2], "lastPlusClay", left[3], "lastPlusIron", left[4], "lastPlusFood", left[5],
				"plusAttack", left[0] > 0, "plusDefend", left[1] > 0, "plusWood", left[2] > 0,
				"plusClay", left[3] > 0, "plusIron", left[4] > 0, "plusFood", left[5] > 0));
	}

	/** A boost for BOOST_GOLD: it runs BOOST_TIME longer (from now, or from its end while it runs). */
	static String[] boost(Session s, int boost) {
		Account a = me(s);
		if (a.gold < BOOST_GOLD) {
			return new String[] { "-8" };
		}
		a.gold -= BOOST_GOLD;
		extend(a, boost, BOOST_TIME);
		return new String[] { "ok" };
	}

	private static void extend(Account a, int boost, long time) {
		long[] end = shop(a).boostEnd;
		end[boost] = Math.max(end[boost], System.currentTimeMillis()) + time;
	}

	/** buyengineer(n): the n-th engineer, the next one, for its gold. */
	static String[] buyengineer(Session s, String[] args) {
		Account a = me(s);
		int n = intArg(args, 0, 0);
		if (n != a.engineers + 1 || n > ENGINEER_GOLD.length) {
			throw new Commands.Refused("-1");
		}
		pay(a, ENGINEER_GOLD[n - 1]);
		a.engineers = n;
		return new String[] { "ok" };
	}

	/** count goods for gold each, into the bag. */
	static String[] buy(Session s, int goods, int count, int gold) {
		Account a = me(s);
		if (count < 1) {
			throw new Commands.Refused("-1");
		}
		pay(a, count * gold);
		give(s.world(), a, goods, count);
		return new String[] { "ok" };
	}

	private static void pay(Account a, int gold) {
		if (a.gold < gold) {
			throw new Commands.Refused("-8");
		}
		a.gold -= gold;
	}

	/** Adds goods to the bag: onto the slot that holds them, else into a new slot. */
	static void give(World w, Account a, int goods, int count) {
		int pos = 0;
		for (World.Item i : a.goods) {
			if (i.goodsId == goods && i.slot == 0) {
				i.amount += count;
				return;
			}
			pos = Math.max(pos, i.pos + 1);
		}
		World.Item i = new World.Item();
		i.id = w.newId();
		i.goodsId = goods;
		i.amount = count;
		i.pos = pos;
		i.durability = 100;
		Catalogue.Goods info = w.catalogue.goods.get(goods);
		i.effect = info == null ? 0 : info.effect;
		a.goods.add(i);
	}

	/**
	 * freewar(status, action, days): entering free war (6) or holiday (7) from the shop, by days
	 * at FREEWAR_GOLD or HOLIDAY_GOLD a day, while no own march is out; {"err", "-8"} for too
	 * little gold, "-75" refused. Leaving (action 2) and the free-war item's use (its hours, while
	 * the account holds the item) are the scene's freewar.
	 */
	static String[] freewar(Session s, String[] args, Commands.Command scene) {
		Account a = me(s);
		int status = intArg(args, 0, 0), action = intArg(args, 1, 0), days = intArg(args, 2, 0);
		boolean item = false;
		for (World.Item i : a.goods) {
			item |= i.effect == TRUCE_EFFECT && i.amount > 0;
		}
		if (action != 1 || status == 6 && item) {
			if (scene == null) {
				throw new Commands.Refused("-75");
			}
			return scene.run(s, args);
		}
		int min = status == 7 ? HOLIDAY_MIN : 1, max = status == 7 ? HOLIDAY_DAYS : FREEWAR_DAYS;
		if (status != 6 && status != 7 || days < min || days > max || a.status != 1 || marching(s.world(), a)) {
			throw new Commands.Refused("-75");
		}
		pay(a, days * (status == 7 ? HOLIDAY_GOLD : FREEWAR_GOLD));
		a.status = status;
		a.statusEnd = System.currentTimeMillis() + days * DAY;
		return new String[] { "ok", String.valueOf(status) };
	}

	/** Whether troops of the account are out (marches from its cities, returns not counted). */
	private static boolean marching(World w, Account a) {
		for (World.March m : w.marches) {
			for (City c : a.cities) {
				if (m.fromCityID == c.tileID && m.marchType != 16 && m.marchType != 32) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * nowfinish(city, type): finishes the city's queue at once, type 1 builds, 2 research, 3
	 * repairs, for FINISH_GOLD. {"err", "-83"} below VIP FINISH_VIP, "-8" too little gold, "-1"
	 * nothing to finish.
	 */
	static String[] nowfinish(Session s, String[] args) {
		Account a = me(s);
		City c = SceneCommands.city(a, intArg(args, 0, 0));
		int type = intArg(args, 1, 0);
		if (a.vip < FINISH_VIP) {
			throw new Commands.Refused("-83");
		}
		long now = System.currentTimeMillis();
		List<Object> due = new ArrayList<>();
		if (c != null && type == 2) {
			due.addAll(c.researchQueue);
		} else if (c != null) {
			for (World.BuildOrder o : c.buildQueue) {
				if ((o.action == 3) == (type == 3)) {
					due.add(o);
				}
			}
		}
		if (due.isEmpty()) {
			throw new Commands.Refused("-1");
		}
		pay(a, FINISH_GOLD);
		for (Object o : due) {
			if (o instanceof World.BuildOrder) {
				((World.BuildOrder) o).due = now;
			} else {
				((World.ResearchOrder) o).due = now;
			}
		}
		s.world().settle(a, now);
		return new String[] { "ok" };
	}

	/** transfer_gold(user id, gold): sends the gold to that player, for TRANSFER_FEE more. */
	static String[] transferGold(Session s, String[] args) {
		Account a = me(s);
		Account to = s.world().accountById(intArg(args, 0, 0));
		int gold = intArg(args, 1, 0);
		if (to == null || to == a || gold < 1) {
			throw new Commands.Refused("-1");
		}
		pay(a, gold + TRANSFER_FEE);
		to.gold += gold;
		return new String[] { "ok" };
	}

	/**
	 * cdkey(code): the code's gifts, given once to each account. {"err", "-80"} unknown code,
	 * "-81" used already, "-82" expired.
	 */
	static String[] cdkey(Session s, String[] args) {
		Account a = me(s);
		String code = args.length > 0 ? args[0].trim().toUpperCase() : "";
		Key key = KEYS.get(code);
		if (key == null) {
			throw new Commands.Refused("-80");
		}
		if (shop(a).usedKeys.contains(code)) {
			throw new Commands.Refused("-81");
		}
		if (key.expires < System.currentTimeMillis()) {
			throw new Commands.Refused("-82");
		}
		shop(a).usedKeys.add(code);
		return grant(s.world(), a, key.gifts);
	}

	/**
	 * The VIP gift packs by level, "level:flag" joined by commas: flag 0 while a pack waits to be
	 * claimed, 1 once claimed. The first-charge gift (level 0) waits only from VIP level 1 on.
	 */
	static String[] vipgiftdict(Session s, String[] args) {
		Account a = me(s);
		Set<Integer> claimed = shop(a).claimed;
		StringBuilder b = new StringBuilder("0:").append(claimed.contains(0) || a.vip < 1 ? 1 : 0);
		for (int level = 2; level <= 10; level++) {
			b.append(',').append(level).append(':').append(claimed.contains(level) ? 1 : 0);
		}
		return new String[] { b.toString() };
	}

	/** vipgift(level): claims the pack. {"err", "-3"} no such pack, "-83" VIP too low, "-84" claimed. */
	static String[] vipgift(Session s, String[] args) {
		Account a = me(s);
		int level = intArg(args, 0, -1);
		int[][] pack = pack(level);
		if (a.vip < Math.max(1, level)) {
			throw new Commands.Refused("-83");
		}
		if (!shop(a).claimed.add(level)) {
			throw new Commands.Refused("-84");
		}
		return grant(s.world(), a, pack);
	}

	/**
	 * The pack of the VIP level as {type, goods, count}: the first-charge gift (level 0), or for
	 * levels 2-10 gold, crates of each resource and a gem growing with the level.
	 */
	static int[][] pack(int level) {
		if (level == 0) {
			return new int[][] { { 2, 0, 50 }, { 1, 25, 2 }, { 1, 28, 2 } };
		}
		if (level < 2 || level > 10) {
			throw new Commands.Refused("-3");
		}
		return new int[][] { { 2, 0, 20 * level }, { 1, 25, level }, { 1, 26, level }, { 1, 27, level },
				{ 1, 28, level }, { 1, 9 + Math.min(2, (level - 2) / 3), 1 } };
	}

	/** Gives the gifts (gold, goods into the bag); answers them as the client's GiftPackage list. */
	static String[] grant(World w, Account a, int[][] gifts) {
		for (int[] g : gifts) {
			if (g[0] == 2) {
				a.gold += g[2];
			} else {
				give(w, a, g[1], g[2]);
			}
		}
		return json(gifts(gifts));
	}

	static List<Object> gifts(int[][] gifts) {
		List<Object> list = new ArrayList<>();
		for (int[] g : gifts) {
			list.add(obj("type", g[0], "goodsId", g[1], "nums", g[2]));
		}
		return list;
	}

	/**
	 * renameally(name): the shop's rename of the account's alliance (kept by MapCommands).
	 * {"err", "-1"} outside an alliance or for an empty name, "-3" a name another alliance has.
	 */
	static String[] renameally(Session s, String[] args) {
		Account a = me(s);
		Map<Integer, String> alliances = MapCommands.state(s.world()).alliances;
		String name = args.length > 0 ? args[0].trim() : "";
		if (!alliances.containsKey(a.allianceId) || name.isEmpty()) {
			throw new Commands.Refused("-1");
		}
		for (Map.Entry<Integer, String> e : alliances.entrySet()) {
			if (e.getKey() != a.allianceId && e.getValue().equals(name)) {
				throw new Commands.Refused("-3");
			}
		}
		alliances.put(a.allianceId, name);
		return new String[] { "ok" };
	}

	/**
	 * getbuyingreward(city): the day's gold pick, {"ok", gold won} (1-5), once a day; after it
	 * {"ok", ""}.
	 */
	static String[] getbuyingreward(Session s, String[] args) {
		Account a = me(s);
		long day = System.currentTimeMillis() / DAY;
		Shop shop = shop(a);
		if (shop.goldPickDay == day) {
			return new String[] { "ok", "" };
		}
		shop.goldPickDay = day;
		int gold = 1 + RANDOM.nextInt(5);
		a.gold += gold;
		return new String[] { "ok", String.valueOf(gold) };
	}

	/**
	 * getdailygift(city, positions): the rewards of the day's cards at the positions (0-8, joined
	 * by commas), no more than the flips left. Gold 1, 2, 5 (types 1-3), instant finish of the
	 * city's builds (9), a day of attack or defence boost (10, 11), 2000 or 5000 of a resource
	 * (13-16, 17-20); airdrops (4-8) and VIP days (12) have no place in this world (World deals
	 * none). {"ok"}; {"err", "-1"} for bad positions or too many.
	 */
	static String[] getdailygift(Session s, String[] args) {
		Account a = me(s);
		long now = System.currentTimeMillis();
		String[] types = s.world().dailyReward(a, now)[1].split(",");
		City c = SceneCommands.city(a, intArg(args, 0, a.capital.tileID));
		Set<Integer> picks = new HashSet<>();
		for (String p : (args.length > 1 ? args[1] : "").split(",")) {
			int pos = intArg(new String[] { p }, 0, -1);
			if (pos < 0 || pos >= types.length || !picks.add(pos)) {
				throw new Commands.Refused("-1");
			}
		}
		if (c == null || picks.size() > a.rewardFlips) {
			throw new Commands.Refused("-1");
		}
		a.rewardFlips -= picks.size();
		int store = s.world().capacity(c, 10), granary = s.world().capacity(c, 11);
		boolean resources = false;
		for (int pos : picks) {
			int type = Integer.parseInt(types[pos]);
			resources |= type >= 13;
			int amount = type >= 17 ? 5000 : 2000;
			if (type >= 1 && type <= 3) {
				a.gold += type == 3 ? 5 : type;
			} else if (type == 9) {
				for (World.BuildOrder o : c.buildQueue) {
					o.due = Math.min(o.due, now);
				}
			} else if (type == 10 || type == 11) {
				extend(a, type - 10, DAY);
			} else if (type == 13 || type == 17) {
				c.wood = Math.min(store, c.wood + amount);
			} else if (type == 14 || type == 18) {
				c.clay = Math.min(store, c.clay + amount);
			} else if (type == 15 || type == 19) {
				c.iron = Math.min(store, c.iron + amount);
			} else if (type == 16 || type == 20) {
				c.food = Math.min(granary, c.food + amount);
			}
		}
		s.world().settle(a, now);
		if (resources) {
			Commands.push(a, 6256); // the client asks getresource
		}
		return new String[] { "ok" };
	}
}
