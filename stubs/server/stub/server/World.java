package stub.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.codehaus.jackson.JsonNode;

/**
 * The stand-in game server's in-memory world: what the commands read and change. Everything is
 * lost when the process ends. Accounts each have a capital city (resources that grow with the
 * resource fields, buildings by build point, queues, troops), a hero, goods, tasks and mail.
 * The kinds of buildings, troops and goods come from the Catalogue. Times are milliseconds.
 */
public class World {

	/** One player account. The password is kept as the client sends it: its MD5, in hex. */
	public static class Account {
		public final int userID;
		public final String name;
		public String passwordMd5;
		/** The plain password of an account made for a platform user (pfinfo hands it out). */
		public String platformPassword;
		public int tribe, gender = 1, status = 1, logNums, vip, gold, culturePoints, rank,
				militaryRank, allianceId, battleTeam;
		public String email = "", describe = "";
		public long lastLogin;
		/** When the status ends: free war (6), holiday (7), or a deletion (4) or reset (5) takes effect. */
		public long statusEnd;
		/** Battle reports not yet read (nm's second flag). */
		public int unreadReports;
		/** Extra engineers hired in the shop (0 to 4): builds that may run at the same time. */
		public int engineers;
		public City capital;
		public final List<City> cities = new ArrayList<>();
		public final List<Hero> heroes = new ArrayList<>();
		public final List<Item> goods = new ArrayList<>();
		public final List<Task> tasks = new ArrayList<>();
		public final List<MailThread> mail = new ArrayList<>();
		/** The daily reward: the day it was dealt, flips left and the nine reward types. */
		public long rewardDay = -1;
		public int rewardFlips;
		public String rewardTypes = "";

		Account(int userID, String name, String passwordMd5) {
			this.userID = userID;
			this.name = name;
			this.passwordMd5 = passwordMd5;
		}
	}

	public static class City {
		/** Where the city stands; a move changes them. */
		public int tileID, x, y;
		public String name;
		public int fieldType;
		public double wood, clay, iron, food;
		public long lastCheck;
		/** Buildings by build point: 1-18 resource fields, then the city's points. */
		public final Map<Integer, Build> builds = new TreeMap<>();
		public final List<BuildOrder> buildQueue = new ArrayList<>();
		/** Troops at home, by troop type. */
		public final Map<Integer, Integer> troops = new TreeMap<>();
		public final List<TrainOrder> trainQueue = new ArrayList<>();
		/** Researched levels: key troopID * 100 + scienceType. */
		public final Map<Integer, Integer> sciences = new TreeMap<>();
		public final List<ResearchOrder> researchQueue = new ArrayList<>();

		City(int tileID, int x, int y) {
			this.tileID = tileID;
			this.x = x;
			this.y = y;
		}
	}

	public static class Build {
		public final int point;
		public int buildID, level;
		/** The highest level it was built to: damage lowers level only, and a repair goes back up to this. */
		public int hisMaxLvl;

		public Build(int point, int buildID, int level) {
			this.point = point;
			this.buildID = buildID;
			this.level = level;
		}
	}

	/** A building order: action 1 builds up to level, 2 tears down to level, 3 repairs. */
	public static class BuildOrder {
		public int id, point, buildID, level, action;
		public long due;
	}

	public static class TrainOrder {
		public int id, troopID, quantity;
		public long due;
	}

	public static class ResearchOrder {
		public int id, troopID, scienceType, level;
		public long due;
	}

	/**
	 * Troops on the way from one tile to another (the client's CombatQueue). marchType: 1
	 * reinforce, 2 and 4 attack, 8 spy, 16 and 32 return, 128 settle, 256, 512 and 11 conquer.
	 */
	public static class March {
		public int id, fromCityID, toCityID, marchType, heroID, upkeep, spyIntoType;
		public long arrival;
		public String troops = "", resources = "", catapults = "";
	}

	public static class Hero {
		public int id, cityID, inCityID, status = 1, quality = 1, level = 1, exp, hp, attack,
				attBonus, defBonus, research, maxAttack, maxAttBonus, maxDefBonus, maxResearch,
				expandAttack, expandAttBonus, expandDefBonus, expandResearch, m, tm;
		public String name;
		public boolean active = true;
		public long skill;
		/** Talent from 1.0 to 2.0 in steps of 0.1. */
		public double talent = 1.5;
		/** When the training (tm 1 or 2) ends. */
		public long te;
	}

	/** Goods the user holds (one bag slot). */
	public static class Item {
		public int id, goodsId, amount, pos, durability, gem, slot, effect, skill;
		/** The hero that wears it in its slot (slot above 0). */
		public int hero;
		public String extData = "";
	}

	public static class Task {
		public int taskID, reqType, status;
	}

	public static class MailThread {
		/** fromUserID: the other party (0 the system); seen: the messages the user has had listed. */
		public int id, fromUserID, seen;
		public String title, from;
		public boolean read;
		public final List<String[]> messages = new ArrayList<>();
		public long received;
	}

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final long HOUR = 3600000L;
	/** The daily reward types that ShopCommands' getdailygift grants. */
	private static final int[] REWARD_TYPES = { 1, 2, 3, 9, 10, 11, 13, 14, 15, 16, 17, 18, 19, 20 };

	public final Catalogue catalogue;
	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, Account> platformAccounts = new HashMap<>();
	private final Map<String, String> platformSessions = new HashMap<>();
	private int nextUserID = 10001, nextId = 1, citiesMade;
	/** Every march under way, of all accounts. */
	public final List<March> marches = new ArrayList<>();
	/** The notice the server gives every player (a maintenance announcement), or null. */
	public String notice;
	/** What the players' engines sent the server ("/qm" lines), oldest first. */
	public final List<String> engineMessages = new ArrayList<>();
	/** When the cross-server battlefield opens next. */
	public long battleStart = System.currentTimeMillis() + 24 * HOUR;

	/** A world with one account, "player" with the password "123456". */
	public World() {
		try {
			catalogue = new Catalogue(Catalogue.FILE);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		addAccount("player", "123456");
	}

	/** Adds (or replaces) an account of tribe 1; password is the plain password. */
	public synchronized Account addAccount(String name, String password) {
		return createAccount(name, md5(password), 1);
	}

	public synchronized Account account(String name) {
		return accounts.get(name);
	}

	/** Every account, in no order. */
	public synchronized List<Account> accounts() {
		return new ArrayList<>(accounts.values());
	}

	/** The account of the user id, or null. */
	public synchronized Account accountById(int userID) {
		for (Account a : accounts.values()) {
			if (a.userID == userID) {
				return a;
			}
		}
		return null;
	}

	/** A new account of the tribe with its capital, hero, goods, tasks and welcome mail. */
	public synchronized Account createAccount(String name, String passwordMd5, int tribe) {
		JsonNode start = catalogue.start;
		Account a = new Account(nextUserID++, name, passwordMd5);
		a.tribe = tribe;
		a.gold = start.get("gold").getIntValue();
		City c = newCity(a, name + "'s city", start.get("fieldType").getIntValue());
		int[] res = Catalogue.ints(start.get("resources"));
		c.wood = res[0];
		c.clay = res[1];
		c.iron = res[2];
		c.food = res[3];
		for (JsonNode b : start.get("builds")) {
			int[] pbl = Catalogue.ints(b);
			c.builds.put(pbl[0], new Build(pbl[0], pbl[1], pbl[2]));
		}
		for (Catalogue.Troop t : catalogue.troops(tribe)) {
			if (t.start > 0) {
				c.troops.put(t.id, t.start);
			}
		}
		Hero h = new Hero();
		h.id = nextId++;
		h.name = name;
		h.cityID = h.inCityID = c.tileID;
		JsonNode hs = start.get("hero");
		h.hp = hs.get("hp").getIntValue();
		h.attack = hs.get("attack").getIntValue();
		h.attBonus = hs.get("attBonus").getIntValue();
		h.defBonus = hs.get("defBonus").getIntValue();
		h.research = hs.get("research").getIntValue();
		h.maxAttack = hs.get("maxAttack").getIntValue();
		h.maxAttBonus = hs.get("maxAttBonus").getIntValue();
		h.maxDefBonus = hs.get("maxDefBonus").getIntValue();
		h.maxResearch = hs.get("maxResearch").getIntValue();
		a.heroes.add(h);
		int pos = 0;
		for (JsonNode g : start.get("goods")) {
			int[] ga = Catalogue.ints(g);
			Item i = new Item();
			i.id = nextId++;
			i.goodsId = ga[0];
			i.amount = ga[1];
			i.pos = pos++;
			i.effect = catalogue.goods.get(ga[0]).effect;
			i.durability = 100;
			a.goods.add(i);
		}
		for (JsonNode t : start.get("tasks")) {
			Task task = new Task();
			task.taskID = t.get(0).getIntValue();
			task.reqType = t.get(1).getIntValue();
			a.tasks.add(task);
		}
		MailThread m = new MailThread();
		m.id = nextId++;
		m.from = "System";
		m.title = start.get("mail").get(0).getTextValue();
		m.messages.add(new String[] { m.from, start.get("mail").get(1).getTextValue() });
		m.received = System.currentTimeMillis();
		a.mail.add(m);
		accounts.put(name, a);
		return a;
	}

	/**
	 * The account of a platform user (pfId, the platform's user id). A user's first sign-in
	 * makes one, of tribe 1, with a password of its own that pfinfo hands out.
	 */
	public synchronized Account platformAccount(int pfId, String userId) {
		String key = pfId + ":" + userId;
		Account a = platformAccounts.get(key);
		if (a == null) {
			String password = Session.randomKey().substring(0, 8);
			a = createAccount("pf" + pfId + "_" + userId, md5(password), 1);
			a.platformPassword = password;
			platformAccounts.put(key, a);
		}
		return a;
	}

	/** A new platform user signs up: the session id issued for it. */
	public synchronized String platformSignUp() {
		String sessionId = "ucsid" + Session.randomKey();
		platformSessions.put(sessionId, String.valueOf(700001 + platformSessions.size()));
		return sessionId;
	}

	/** The platform user id of a session id that platformSignUp issued; "" for any other. */
	public synchronized String platformUser(String sessionId) {
		return platformSessions.getOrDefault(sessionId, "");
	}

	/** A new city of the account (its first becomes the capital), with level-0 resource fields. */
	public synchronized City newCity(Account a, String name, int fieldType) {
		int n = citiesMade++;
		int x = (n % 20) * 4 - 38, y = 38 - (n / 20) * 4;
		City c = new City(tileID(x, y), x, y);
		c.name = name;
		c.fieldType = fieldType;
		c.lastCheck = System.currentTimeMillis();
		for (int p = 1; p <= 18; p++) {
			c.builds.put(p, new Build(p, catalogue.fieldKind(fieldType, p), 0));
		}
		a.cities.add(c);
		if (a.capital == null) {
			a.capital = c;
		}
		return c;
	}

	/** A new id for a thread, hero or item. */
	public synchronized int newId() {
		return nextId++;
	}

	/** The city on the tile, of any account, or null. */
	public synchronized City cityAt(int tileID) {
		for (Account a : accounts.values()) {
			for (City c : a.cities) {
				if (c.tileID == tileID) {
					return c;
				}
			}
		}
		return null;
	}

	/** The tile id of map coordinates (x and y from -400 to 401), as the client counts it. */
	public static int tileID(int x, int y) {
		return (402 - y) * 802 + x - 401;
	}

	/** Hourly output of the resource kind (1 wood .. 4 food) before upkeep. */
	public int output(City c, int kind) {
		int sum = 0;
		for (Build b : c.builds.values()) {
			if (b.point <= 18 && b.buildID == kind) {
				sum += catalogue.fieldOutput[Math.min(b.level, catalogue.fieldOutput.length - 1)];
			}
		}
		return sum;
	}

	/** The people the buildings employ: each level of a building adds its upkeep. */
	public int population(City c) {
		int sum = 0;
		for (Build b : c.builds.values()) {
			Catalogue.Building info = catalogue.buildings.get(b.buildID);
			if (info != null) {
				sum += b.level * info.cost(1)[5];
			}
		}
		return sum;
	}

	/** Food eaten per hour: the population and the troops at home. */
	public int upkeep(City c) {
		int sum = population(c);
		for (Map.Entry<Integer, Integer> t : c.troops.entrySet()) {
			Catalogue.Troop info = catalogue.troops.get(t.getKey());
			sum += info == null ? 0 : info.upkeep * t.getValue();
		}
		return sum;
	}

	/** Store size of the city: buildID 10 (warehouse) or 11 (granary), by its highest level. */
	public int capacity(City c, int storeID) {
		int level = 0;
		for (Build b : c.builds.values()) {
			if (b.buildID == storeID) {
				level = Math.max(level, b.level);
			}
		}
		return catalogue.capacity[Math.min(level, catalogue.capacity.length - 1)];
	}

	/**
	 * Brings the account's cities up to now: finished orders take effect, and the resources grow
	 * with their output (food less upkeep) up to the stores' size.
	 */
	public synchronized void settle(Account a, long now) {
		MapCommands.settle(this, now);
		for (Hero h : a.heroes) {
			h.tm = h.tm != 0 && h.te <= now ? 0 : h.tm;
		}
		for (City c : a.cities) {
			for (Iterator<BuildOrder> it = c.buildQueue.iterator(); it.hasNext();) {
				BuildOrder o = it.next();
				if (o.due <= now) {
					Build b = c.builds.get(o.point);
					if (b == null) {
						c.builds.put(o.point, b = new Build(o.point, o.buildID, 0));
					}
					b.level = o.level;
					b.hisMaxLvl = o.action == 2 ? o.level : Math.max(b.hisMaxLvl, o.level);
					if (b.level == 0 && o.point > 18) {
						c.builds.remove(o.point);
					}
					it.remove();
				}
			}
			for (Iterator<TrainOrder> it = c.trainQueue.iterator(); it.hasNext();) {
				TrainOrder o = it.next();
				if (o.due <= now) {
					c.troops.merge(o.troopID, o.quantity, Integer::sum);
					it.remove();
				}
			}
			for (Iterator<ResearchOrder> it = c.researchQueue.iterator(); it.hasNext();) {
				ResearchOrder o = it.next();
				if (o.due <= now) {
					c.sciences.put(o.troopID * 100 + o.scienceType, o.level);
					it.remove();
				}
			}
			double hours = Math.max(0, now - c.lastCheck) / (double) HOUR;
			int store = capacity(c, 10), granary = capacity(c, 11);
			c.wood = Math.min(store, c.wood + output(c, 1) * hours);
			c.clay = Math.min(store, c.clay + output(c, 2) * hours);
			c.iron = Math.min(store, c.iron + output(c, 3) * hours);
			c.food = Math.max(0, Math.min(granary, c.food + (output(c, 4) - upkeep(c)) * hours));
			c.lastCheck = now;
		}
	}

	/**
	 * The day's reward of the account: {flips left, the nine reward types joined by commas}.
	 * Each day deals one flip, one more per VIP level.
	 */
	public synchronized String[] dailyReward(Account a, long now) {
		long day = now / (24 * HOUR);
		if (a.rewardDay != day) {
			a.rewardDay = day;
			a.rewardFlips = 1 + a.vip;
			StringBuilder types = new StringBuilder();
			for (int i = 0; i < 9; i++) {
				types.append(i > 0 ? "," : "").append(REWARD_TYPES[RANDOM.nextInt(REWARD_TYPES.length)]);
			}
			a.rewardTypes = types.toString();
		}
		return new String[] { String.valueOf(a.rewardFlips), a.rewardTypes };
	}

	/** MD5 of the UTF-8 text as lower-case hex. */
	public static String md5(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : d) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
