package stub.server;

import static stub.server.Commands.intArg;
import static stub.server.Commands.json;
import static stub.server.Commands.me;
import static stub.server.Json.date;
import static stub.server.Json.obj;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import stub.server.World.Account;
import stub.server.World.City;
import stub.server.World.March;

/**
 * The commands of the world map, of troops on the march and of alliances. The map wraps round at
 * 802 fields each way (x and y from -400 to 401). Besides the players' cities it holds trading
 * centres where x and y both end in 5 (field type 9 resources, 10 bonus, 11 barracks; level 1 to
 * 10), bases where x and y are 25 past a multiple of 50 (12 and 13), and wilderness everywhere
 * else (0; level 1 to 5). A tile is made when first asked for; wilderness and trading centres
 * start with NPC troops of the tribe 1 + (x + y) mod 3.
 * <p>
 * Marches (World.marches; SceneCommands lists them) take effect when due, on the next command of
 * any player (settle): an attack (2, 4) fights the troops at the target, and its survivors march
 * home (16), and its sender gets a battle report; a conquest (512) of a trading centre that is won
 * makes the sender its owner, and the survivors stay there; reinforcements (1) stay at the target;
 * spies (8) come back; troops coming home (16, 32) join their city. Each arrival pushes 48 to the
 * sender (its client asks for its troops). A fight: attack power (units times attack) against defence (units times defence);
 * the loser loses every unit, the winner the share (loser's power / winner's) ^ 1.5.
 * <p>
 * Refusals: -60 the tile is not of the kind asked for, -61 no troops or more than there are,
 * -62 not the owner, -63 a march that cannot go, -64 in an alliance already, -65 no such
 * invitation, -66 an empty name, -78 collected within the last day.
 */
public final class MapCommands {

	/** A map tile other than a city. */
	public static class Tile {
		public final int tileID, x, y, fieldType, level;
		/** The owner of a trading centre (null: none), and the owner's city that it serves. */
		public Account owner;
		public int ownerCity;
		public String name = "";
		/** When its owner last collected from it. */
		public long lastCheck;
		/** The NPC troops holding it, by troop type. */
		public final Map<Integer, Integer> npc = new TreeMap<>();

		Tile(Catalogue catalogue, int tileID) {
			this.tileID = tileID;
			x = x(tileID);
			y = y(tileID);
			if (Math.floorMod(x, 50) == 25 && Math.floorMod(y, 50) == 25) {
				fieldType = 12 + Math.floorMod(Math.floorDiv(x, 50) + Math.floorDiv(y, 50), 2);
				level = 0;
			} else if (Math.floorMod(x, 10) == 5 && Math.floorMod(y, 10) == 5) {
				int i = Math.floorDiv(x, 10), j = Math.floorDiv(y, 10);
				fieldType = 9 + Math.floorMod(i + j, 3);
				level = 1 + Math.floorMod(7 * i + 3 * j, 10);
				garrison(catalogue, level * 25);
			} else {
				fieldType = 0;
				level = 1 + Math.floorMod(3 * x + 5 * y, 5);
				garrison(catalogue, WILD_TROOPS[level - 1]);
			}
		}

		/** Two kinds of foot troops: two thirds of the total and the rest. */
		private void garrison(Catalogue catalogue, int total) {
			List<Integer> kinds = new ArrayList<>();
			for (Catalogue.Troop t : catalogue.troops(1 + Math.floorMod(x + y, 3))) {
				if (t.type == 1 && kinds.size() < 2) {
					kinds.add(t.id);
				}
			}
			int first = Math.round(total * 2 / 3f);
			npc.put(kinds.get(0), first);
			npc.put(kinds.get(kinds.size() - 1), total - first);
		}

		public boolean isTradingCentre() {
			return fieldType >= 9 && fieldType <= 11;
		}
	}

	/** Troops of a city that stand at another tile. */
	static class Station {
		Account account;
		int cityID, inCityID, troopID, quantity;
	}

	static class Invite {
		int id, allyID;
		String inviter;
		Account invitee;
	}

	/** The map's state of one world. */
	static class State {
		final Map<Integer, Tile> tiles = new HashMap<>();
		final List<Station> stations = new ArrayList<>();
		final Map<March, Account> senders = new IdentityHashMap<>();
		final Map<Integer, String> alliances = new TreeMap<>();
		final List<Invite> invites = new ArrayList<>();
	}

	/** NPC troops of wilderness by level. */
	static final int[] WILD_TROOPS = { 30, 80, 150, 300, 500 };
	static final long DAY = 24 * 3600000L;
	/** The march types: reinforce, attack, raid, spy, return, return, conquer. */
	static final Set<Integer> KINDS = Set.of(1, 2, 4, 8, 16, 32, 512);
	private static final int TILES = 802 * 802;
	private static final Map<World, State> STATES = new WeakHashMap<>();

	private MapCommands() {
	}

	static void register(Map<String, Commands.Command> m) {
		m.put("getnpccity", MapCommands::getnpccity);
		m.put("tradingcneter", MapCommands::tradingcneter);
		m.put("getnpctroops", MapCommands::getnpctroops);
		m.put("tc_getres", MapCommands::tcGetres);
		m.put("collectgold", MapCommands::collectgold);
		m.put("tc_modify_name", MapCommands::tcModifyName);
		m.put("addcombatqueue", MapCommands::addcombatqueue);
		m.put("getinvites", MapCommands::getinvites);
		m.put("acceptinvitation", MapCommands::acceptinvitation);
		m.put("deleteinvitation", MapCommands::deleteinvitation);
	}

	static State state(World w) {
		synchronized (STATES) {
			return STATES.computeIfAbsent(w, k -> new State());
		}
	}

	/** The tile (not a city's) of the id, made when first asked for. */
	public static Tile tile(World w, int tileID) {
		synchronized (w) {
			return state(w).tiles.computeIfAbsent(tileID, id -> new Tile(w.catalogue, id));
		}
	}

	/** The city standing at the tile, or null. */
	public static City city(World w, int tileID) {
		for (Account a : w.accounts()) {
			for (City c : a.cities) {
				if (c.tileID == tileID) {
					return c;
				}
			}
		}
		return null;
	}

	static Account cityOwner(World w, int tileID) {
		for (Account a : w.accounts()) {
			if (mine(a, tileID)) {
				return a;
			}
		}
		return null;
	}

	static boolean mine(Account a, int cityID) {
		for (City c : a.cities) {
			if (c.tileID == cityID) {
				return true;
			}
		}
		return false;
	}

	static int x(int tileID) {
		int x = Math.floorMod(tileID, 802) - 401;
		return x < -400 ? x + 802 : x;
	}

	static int y(int tileID) {
		return 402 - (int) Math.ceil((tileID - x(tileID)) / 802.0);
	}

	/** The tile of argument i that is no city: refused with -60 when it is one or off the map. */
	private static Tile mapTile(World w, String[] args, int i) {
		int id = intArg(args, i, 0);
		if (id < 1 || id > TILES || city(w, id) != null) {
			throw new Commands.Refused("-60");
		}
		return tile(w, id);
	}

	/** A trading centre of argument i owned by the account; refused -60 or -62. */
	private static Tile ownCentre(World w, Account a, String[] args, int i) {
		Tile t = mapTile(w, args, i);
		if (!t.isTradingCentre()) {
			throw new Commands.Refused("-60");
		}
		if (t.owner != a) {
			throw new Commands.Refused("-62");
		}
		return t;
	}

	/** getnpccity(tile): the NPC troops of a wilderness tile, as NPCCity {troops: [CityTroop]}. */
	static String[] getnpccity(Session s, String[] args) {
		me(s);
		Tile t = mapTile(s.world(), args, 0);
		if (t.fieldType != 0) {
			throw new Commands.Refused("-60");
		}
		List<Object> troops = new ArrayList<>();
		addTroops(troops, t.npc, t.tileID, t.tileID, 1);
		return json(obj("troops", troops));
	}

	private static void addTroops(List<Object> list, Map<Integer, Integer> troops, int cityID, int inCityID,
			int garrisonType) {
		for (Map.Entry<Integer, Integer> e : troops.entrySet()) {
			if (e.getValue() > 0) {
				list.add(obj("troopID", e.getKey(), "cityID", cityID, "inCityID", inCityID, "quantity", e.getValue(),
						"garrisonType", garrisonType, "attackLevel", 0));
			}
		}
	}

	/**
	 * tradingcneter(tile): the trading centre as TradingPort. plus: the bonus in percent (5 a
	 * level) of a bonus centre; enablePlus: the bonus is on (owned), or for the others, its owner
	 * may collect now; orbit: the map's ring it lies in, 100 fields wide, from the middle.
	 */
	static String[] tradingcneter(Session s, String[] args) {
		me(s);
		Tile t = mapTile(s.world(), args, 0);
		if (!t.isTradingCentre()) {
			throw new Commands.Refused("-60");
		}
		boolean owned = t.owner != null;
		int oasisType = t.fieldType - 8;
		boolean enable = oasisType == 2 ? owned : owned && System.currentTimeMillis() - t.lastCheck >= DAY;
		return json(obj("name", t.name, "level", t.level, "oasisType", oasisType,
				"userID", owned ? t.owner.userID : 0, "username", owned ? t.owner.name : "",
				"owner", t.ownerCity, "militaryRank", owned ? t.owner.militaryRank : 0,
				"plus", oasisType == 2 ? t.level * 5 : 0, "enablePlus", enable, "lastCheck", date(t.lastCheck),
				"orbit", 1 + Math.max(Math.abs(t.x), Math.abs(t.y)) / 100));
	}

	/**
	 * getnpctroops(tile): the troops at the tile as CityTroop: its own (cityID the tile) and
	 * those stationed there (cityID their city).
	 */
	static String[] getnpctroops(Session s, String[] args) {
		me(s);
		Tile t = mapTile(s.world(), args, 0);
		List<Object> list = new ArrayList<>();
		addTroops(list, t.npc, t.tileID, t.tileID, 1);
		for (Station st : state(s.world()).stations) {
			if (st.inCityID == t.tileID) {
				addTroops(list, Map.of(st.troopID, st.quantity), st.cityID, st.inCityID, 2);
			}
		}
		return json(list);
	}

	/** The city the centre serves, or the owner's capital. */
	private static City served(World w, Tile t) {
		City c = city(w, t.ownerCity);
		return c != null && mine(t.owner, c.tileID) ? c : t.owner.capital;
	}

	/**
	 * tc_getres(tile): the owner collects the day's yield of a resources centre (or of a barracks
	 * below level 7), 500 of each resource a level, into the city it serves, up to its stores.
	 */
	static String[] tcGetres(Session s, String[] args) {
		Account a = me(s);
		World w = s.world();
		Tile t = ownCentre(w, a, args, 0);
		if (t.fieldType == 10 || t.fieldType == 11 && t.level >= 7) {
			throw new Commands.Refused("-60");
		}
		long now = System.currentTimeMillis();
		if (now - t.lastCheck < DAY) {
			throw new Commands.Refused("-78");
		}
		t.lastCheck = now;
		City c = served(w, t);
		int amount = t.level * 500, store = w.capacity(c, 10);
		c.wood = Math.min(store, c.wood + amount);
		c.clay = Math.min(store, c.clay + amount);
		c.iron = Math.min(store, c.iron + amount);
		c.food = Math.min(w.capacity(c, 11), c.food + amount);
		Commands.push(a, 6256); // the client asks getresource
		return new String[] { "ok" };
	}

	/** collectgold(tile): the owner of a barracks of level 7 or more collects 10 gold a level above 6, once a day. */
	static String[] collectgold(Session s, String[] args) {
		Account a = me(s);
		Tile t = ownCentre(s.world(), a, args, 0);
		if (t.fieldType != 11 || t.level < 7) {
			throw new Commands.Refused("-60");
		}
		long now = System.currentTimeMillis();
		if (now - t.lastCheck < DAY) {
			throw new Commands.Refused("-78");
		}
		t.lastCheck = now;
		a.gold += (t.level - 6) * 10;
		return new String[] { "ok" };
	}

	/** tc_modify_name(tile, name): the owner names the trading centre. */
	static String[] tcModifyName(Session s, String[] args) {
		Account a = me(s);
		Tile t = ownCentre(s.world(), a, args, 0);
		if (args.length < 2 || args[1].trim().isEmpty()) {
			throw new Commands.Refused("-66");
		}
		t.name = args[1].trim();
		return new String[] { "ok" };
	}

	/**
	 * addcombatqueue(CombatQueue JSON): sends troops (troops: a JSON array of ArmItem) from one of
	 * the account's cities (fromCityID) to a tile (toCityID) as marchType 1, 2, 4, 8 or 512
	 * (conquest: trading centres only); or, as 16, sends its troops standing at fromCityID home to
	 * toCityID. The server works out the arrival. {"ok", march id}.
	 */
	static String[] addcombatqueue(Session s, String[] args) {
		Account a = me(s);
		World w = s.world();
		State st = state(w);
		JsonNode q = read(args.length > 0 ? args[0] : "");
		if (q == null) {
			throw new Commands.Refused("-63");
		}
		int type = number(q, "marchType"), from = number(q, "fromCityID"), to = number(q, "toCityID");
		Map<Integer, Integer> troops = troops(text(q, "troops"));
		if (troops.isEmpty()) {
			throw new Commands.Refused("-61");
		}
		if (from == to || to < 1 || to > TILES) {
			throw new Commands.Refused("-63");
		}
		if (type == 16) {
			if (!mine(a, to)) {
				throw new Commands.Refused("-63");
			}
			List<Station> here = new ArrayList<>();
			for (Station t : st.stations) {
				if (t.account == a && t.cityID == to && t.inCityID == from) {
					here.add(t);
				}
			}
			for (Map.Entry<Integer, Integer> e : troops.entrySet()) {
				int n = 0;
				for (Station t : here) {
					n += t.troopID == e.getKey() ? t.quantity : 0;
				}
				if (e.getValue() > n) {
					throw new Commands.Refused("-61");
				}
			}
			for (Station t : here) {
				t.quantity -= troops.getOrDefault(t.troopID, 0);
				if (t.quantity <= 0) {
					st.stations.remove(t);
				}
			}
		} else {
			boolean attack = type == 2 || type == 4 || type == 8;
			if (!mine(a, from) || !(attack || type == 1 || type == 512)
					|| type == 512 && (city(w, to) != null || !tile(w, to).isTradingCentre())) {
				throw new Commands.Refused("-63");
			}
			City c = city(w, from);
			for (Map.Entry<Integer, Integer> e : troops.entrySet()) {
				if (e.getValue() > c.troops.getOrDefault(e.getKey(), 0)) {
					throw new Commands.Refused("-61");
				}
			}
			for (Map.Entry<Integer, Integer> e : troops.entrySet()) {
				c.troops.merge(e.getKey(), -e.getValue(), Integer::sum);
				c.troops.remove(e.getKey(), 0);
			}
		}
		March m = march(w, a, type, from, to, troops, System.currentTimeMillis());
		m.heroID = number(q, "heroID");
		return new String[] { "ok", String.valueOf(m.id) };
	}

	private static March march(World w, Account a, int type, int from, int to, Map<Integer, Integer> troops,
			long start) {
		State st = state(w);
		March m = new March();
		m.id = w.newId();
		m.marchType = type;
		m.fromCityID = from;
		m.toCityID = to;
		m.troops = troopsJson(troops);
		m.resources = "0|0|0|0";
		for (Map.Entry<Integer, Integer> e : troops.entrySet()) {
			Catalogue.Troop t = w.catalogue.troops.get(e.getKey());
			m.upkeep += t == null ? 0 : t.upkeep * e.getValue();
		}
		m.arrival = start + travel(w, from, to, troops.keySet());
		w.marches.add(m);
		st.senders.put(m, a);
		return m;
	}

	/**
	 * March time in ms: the distance the short way round at the slowest troop's speed, in fields
	 * an hour; past 30 fields the starting city's tournament square (building 14) adds a tenth
	 * of the speed a level.
	 */
	static long travel(World w, int from, int to, Collection<Integer> troopIDs) {
		int dx = Math.abs(x(from) - x(to)), dy = Math.abs(y(from) - y(to));
		dx = Math.min(dx, 802 - dx);
		dy = Math.min(dy, 802 - dy);
		double distance = Math.sqrt(dx * dx + dy * dy);
		int speed = 0;
		for (int id : troopIDs) {
			Catalogue.Troop t = w.catalogue.troops.get(id);
			if (t != null && t.speed > 0 && (speed == 0 || t.speed < speed)) {
				speed = t.speed;
			}
		}
		speed = Math.max(1, speed);
		int square = 0;
		City c = city(w, from);
		for (World.Build b : c == null ? List.<World.Build>of() : c.builds.values()) {
			square = b.buildID == 14 ? Math.max(square, b.level) : square;
		}
		double hours = distance <= 30 || square <= 0 ? distance / speed
				: 30.0 / speed + (distance - 30) / (speed * (1 + 0.1 * square));
		return Math.round((float) (hours * 3600)) * 1000L;
	}

	/** Whether the account owns the tile (a trading centre); SceneCommands' combatqueue lists marches to it. */
	static boolean ownsTile(World w, Account a, int tileID) {
		Tile t = state(w).tiles.get(tileID);
		return t != null && t.owner == a;
	}

	/** Whose troops march: as sent, else the owner of the city they come from (go to, going home). */
	static Account sender(World w, March m) {
		Account a = state(w).senders.get(m);
		if (a == null) {
			a = cityOwner(w, m.marchType == 16 || m.marchType == 32 ? m.toCityID : m.fromCityID);
		}
		return a;
	}

	/**
	 * Lets every march that is due take effect, earliest first (World.settle calls it). Marches
	 * of a type the client does not send are left as they are.
	 */
	static void settle(World w, long now) {
		while (true) {
			March next = null;
			for (March m : w.marches) {
				if (KINDS.contains(m.marchType) && m.arrival <= now && (next == null || m.arrival < next.arrival)) {
					next = m;
				}
			}
			if (next == null) {
				return;
			}
			Account a = sender(w, next);
			w.marches.remove(next);
			arrive(w, next);
			state(w).senders.remove(next);
			Commands.push(a, 48); // the owner's client asks getcitytroops
		}
	}

	private static void arrive(World w, March m) {
		Account a = sender(w, m);
		Map<Integer, Integer> troops = troops(m.troops);
		if (m.marchType == 16 || m.marchType == 32) {
			City c = city(w, m.toCityID);
			for (Map.Entry<Integer, Integer> e : c == null ? Map.<Integer, Integer>of().entrySet() : troops.entrySet()) {
				c.troops.merge(e.getKey(), e.getValue(), Integer::sum);
			}
		} else if (m.marchType == 1) {
			station(w, a, m.fromCityID, m.toCityID, troops);
		} else if (m.marchType == 8) {
			back(w, a, m, troops);
		} else {
			boolean won = fight(w, m.toCityID, troops);
			if (a != null) {
				a.unreadReports++;
			}
			if (won && m.marchType == 512 && city(w, m.toCityID) == null && tile(w, m.toCityID).isTradingCentre()) {
				Tile t = tile(w, m.toCityID);
				t.owner = a;
				t.ownerCity = m.fromCityID;
				t.name = "";
				t.lastCheck = 0;
				station(w, a, m.fromCityID, m.toCityID, troops);
			} else {
				back(w, a, m, troops);
			}
		}
	}

	/** The troops of the account's city stand at the tile from now (in the city: at home). */
	private static void station(World w, Account a, int cityID, int tileID, Map<Integer, Integer> troops) {
		City home = city(w, tileID);
		if (a != null && mine(a, tileID)) {
			for (Map.Entry<Integer, Integer> e : troops.entrySet()) {
				home.troops.merge(e.getKey(), e.getValue(), Integer::sum);
			}
			return;
		}
		State st = state(w);
		for (Map.Entry<Integer, Integer> e : troops.entrySet()) {
			Station found = null;
			for (Station t : st.stations) {
				found = t.account == a && t.cityID == cityID && t.inCityID == tileID && t.troopID == e.getKey() ? t
						: found;
			}
			if (found == null) {
				found = new Station();
				found.account = a;
				found.cityID = cityID;
				found.inCityID = tileID;
				found.troopID = e.getKey();
				st.stations.add(found);
			}
			found.quantity += e.getValue();
		}
	}

	/** The survivors of a march go home from its target. */
	private static void back(World w, Account a, March m, Map<Integer, Integer> troops) {
		if (!troops.isEmpty()) {
			march(w, a, 16, m.toCityID, m.fromCityID, troops, m.arrival);
		}
	}

	/**
	 * The attackers (changed to the survivors) fight the troops at the tile: a city's troops at
	 * home or a tile's NPC troops, and the troops stationed there. Returns whether they won.
	 */
	static boolean fight(World w, int tileID, Map<Integer, Integer> attackers) {
		State st = state(w);
		City c = city(w, tileID);
		Map<Integer, Integer> home = c != null ? c.troops : tile(w, tileID).npc;
		List<Station> stationed = new ArrayList<>();
		double defence = power(w, home, false);
		for (Station t : st.stations) {
			if (t.inCityID == tileID) {
				stationed.add(t);
				defence += power(w, Map.of(t.troopID, t.quantity), false);
			}
		}
		double attack = power(w, attackers, true);
		if (attack > defence) {
			cut(attackers, Math.pow(defence / attack, 1.5));
			home.clear();
			st.stations.removeAll(stationed);
			return true;
		}
		double share = defence == 0 ? 0 : Math.pow(attack / defence, 1.5);
		attackers.clear();
		cut(home, share);
		for (Station t : stationed) {
			t.quantity -= Math.round(t.quantity * share);
			if (t.quantity <= 0) {
				st.stations.remove(t);
			}
		}
		return false;
	}

	private static double power(World w, Map<Integer, Integer> troops, boolean attack) {
		double sum = 0;
		for (Map.Entry<Integer, Integer> e : troops.entrySet()) {
			Catalogue.Troop t = w.catalogue.troops.get(e.getKey());
			sum += t == null ? 0 : (double) e.getValue() * (attack ? t.attack : t.defence);
		}
		return sum;
	}

	private static void cut(Map<Integer, Integer> troops, double share) {
		for (Iterator<Map.Entry<Integer, Integer>> it = troops.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Integer, Integer> e = it.next();
			int left = e.getValue() - (int) Math.round(e.getValue() * share);
			if (left <= 0) {
				it.remove();
			} else {
				e.setValue(left);
			}
		}
	}

	private static JsonNode read(String text) {
		try {
			return new ObjectMapper().readTree(text);
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/** The field of the object whatever the case of its name (the client writes "id" for "ID"). */
	private static JsonNode field(JsonNode o, String name) {
		for (Iterator<String> it = o == null ? List.<String>of().iterator() : o.getFieldNames(); it.hasNext();) {
			String key = it.next();
			if (key.equalsIgnoreCase(name)) {
				return o.get(key);
			}
		}
		return null;
	}

	private static int number(JsonNode o, String name) {
		JsonNode n = field(o, name);
		return n == null ? 0 : n.isNumber() ? n.getIntValue() : n.asInt();
	}

	private static String text(JsonNode o, String name) {
		JsonNode n = field(o, name);
		return n == null ? "" : n.isTextual() ? n.getTextValue() : n.toString();
	}

	/** The troops of a march's JSON array of ArmItem, by troop type; counts of 0 and less are left out. */
	static Map<Integer, Integer> troops(String json) {
		Map<Integer, Integer> troops = new TreeMap<>();
		JsonNode list = read(json);
		for (Iterator<JsonNode> it = list == null || !list.isArray() ? List.<JsonNode>of().iterator()
				: list.getElements(); it.hasNext();) {
			JsonNode item = it.next();
			int n = number(item, "quantity");
			if (n > 0) {
				troops.merge(number(item, "armID"), n, Integer::sum);
			}
		}
		return troops;
	}

	static String troopsJson(Map<Integer, Integer> troops) {
		List<Object> list = new ArrayList<>();
		for (Map.Entry<Integer, Integer> e : troops.entrySet()) {
			list.add(obj("armID", e.getKey(), "level", 0, "quantity", e.getValue(), "countingLoss", 0, "captives", 0));
		}
		return Json.write(list);
	}

	/** The name of the alliance, "" for none. */
	public static String allyName(World w, int allyID) {
		String name = state(w).alliances.get(allyID);
		return name == null ? "" : name;
	}

	/**
	 * The player named inviter invites the account to the alliance of the name (founded when
	 * there is none yet), as a member does on the alliance's side.
	 */
	public static void invite(World w, String inviter, String allyName, Account invitee) {
		synchronized (w) {
			State st = state(w);
			int allyID = 0;
			for (Map.Entry<Integer, String> e : st.alliances.entrySet()) {
				allyID = e.getValue().equals(allyName) ? e.getKey() : allyID;
			}
			if (allyID == 0) {
				allyID = w.newId();
				st.alliances.put(allyID, allyName);
			}
			Invite i = new Invite();
			i.id = w.newId();
			i.allyID = allyID;
			i.inviter = inviter;
			i.invitee = invitee;
			st.invites.add(i);
		}
	}

	/** getinvites(user id, page): the account's invitations as AllyInviteUser. */
	static String[] getinvites(Session s, String[] args) {
		Account a = me(s);
		State st = state(s.world());
		List<Object> list = new ArrayList<>();
		for (Invite i : st.invites) {
			if (i.invitee == a) {
				list.add(obj("ID", i.id, "allyID", i.allyID, "allyName", st.alliances.get(i.allyID),
						"inviteUsername", i.inviter));
			}
		}
		return json(list);
	}

	private static Invite invitation(Session s, Account a, String[] args) {
		int id = intArg(args, 0, 0);
		for (Invite i : state(s.world()).invites) {
			if (i.id == id && i.invitee == a) {
				return i;
			}
		}
		throw new Commands.Refused("-65");
	}

	/** acceptinvitation(id): joins the alliance of the invitation; refused -64 in one already. */
	static String[] acceptinvitation(Session s, String[] args) {
		Account a = me(s);
		Invite i = invitation(s, a, args);
		if (a.allianceId != 0) {
			throw new Commands.Refused("-64");
		}
		a.allianceId = i.allyID;
		state(s.world()).invites.remove(i);
		return new String[] { "ok" };
	}

	/** deleteinvitation(id): declines the invitation. */
	static String[] deleteinvitation(Session s, String[] args) {
		Account a = me(s);
		state(s.world()).invites.remove(invitation(s, a, args));
		return new String[] { "ok" };
	}
}
