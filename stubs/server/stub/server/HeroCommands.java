package stub.server;

import static stub.server.Commands.intArg;
import static stub.server.Commands.json;
import static stub.server.Commands.me;
import static stub.server.Json.obj;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import stub.server.World.Account;
import stub.server.World.Hero;
import stub.server.World.Item;

/**
 * The commands of heroes: their equipment (heroweapons, heroinventory type 2), property points,
 * name, training and cultivation. A hero reaches level L at 50 * L * (L + 1) experience and has
 * 5 property points for each level from 0 on. Refusals: "-1" no such hero or item (or a
 * cultivation to keep that was never rolled), "-3" points or a name that are not allowed, "-59"
 * not enough gold, "-60" the hero is training already, "-61" the item does not fit the hero.
 */
final class HeroCommands {
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final long HOUR = 3600000L;
	/** Gold that special training costs. */
	static final int SPECIAL_TRAINING_GOLD = 20;
	/** Experience that training gives at once: standard (type 1) and special (type 2). */
	private static final int[] TRAINING_EXP = { 0, 2000, 3000 };
	/** The skill bit of worn items that cuts training from 8 hours to 6.4. */
	private static final int SKILL_TALENT = 0x200;
	/** Cultivation rolled (promotehero 1) and not yet kept or dropped, by hero. */
	private static final Map<Hero, int[]> ROLLED = Collections.synchronizedMap(new WeakHashMap<Hero, int[]>());

	private HeroCommands() {
	}

	static void register(Map<String, Commands.Command> m) {
		m.put("heroweapons", HeroCommands::heroweapons);
		m.put("herodispoint", HeroCommands::herodispoint);
		m.put("modifyheroname", HeroCommands::modifyheroname);
		m.put("traininghero", HeroCommands::traininghero);
		m.put("promotehero", HeroCommands::promotehero);
		InventoryCommands.register(m);
	}

	/** The account's hero of that id, else refused with -1. */
	static Hero hero(Account a, int id) {
		for (Hero h : a.heroes) {
			if (h.id == id) {
				return h;
			}
		}
		throw new Commands.Refused("-1");
	}

	/** The level the hero's experience has reached, never below the stored level. */
	static int level(Hero h) {
		int l = h.level;
		while (50 * (l + 1) * (l + 2) <= h.exp) {
			l++;
		}
		return l;
	}

	/** heroweapons(hero): the items the hero wears, [{hid, ugid, gid, slot, effect, gem, skill}]. */
	static String[] heroweapons(Session s, String[] args) {
		Account a = me(s);
		Hero h = hero(a, intArg(args, 0, 0));
		List<Object> list = new ArrayList<>();
		for (Item i : a.goods) {
			if (i.hero == h.id && i.slot > 0) {
				list.add(obj("hid", h.id, "ugid", i.id, "gid", i.goodsId, "slot", i.slot, "effect", i.effect,
						"gem", i.gem, "skill", i.skill));
			}
		}
		return json(list);
	}

	/**
	 * herodispoint(hero, attack, attBonus, defBonus, research): the hero's points after the
	 * player assigned free ones. None may fall below what the hero has or pass its maximum, and
	 * together they may not pass the points of its level. {"ok"}.
	 */
	static String[] herodispoint(Session s, String[] args) {
		Hero h = hero(me(s), intArg(args, 0, 0));
		int[] now = { h.attack, h.attBonus, h.defBonus, h.research };
		int[] max = { h.maxAttack, h.maxAttBonus, h.maxDefBonus, h.maxResearch };
		int[] p = new int[4];
		int sum = 0;
		for (int i = 0; i < 4; i++) {
			p[i] = intArg(args, i + 1, -1);
			if (p[i] < now[i] || p[i] > max[i]) {
				throw new Commands.Refused("-3");
			}
			sum += p[i];
		}
		if (sum > 5 * (level(h) + 1)) {
			throw new Commands.Refused("-3");
		}
		h.attack = p[0];
		h.attBonus = p[1];
		h.defBonus = p[2];
		h.research = p[3];
		return new String[] { "ok" };
	}

	/**
	 * heroinventory(item, 2, hero, how, slot): how 1 or 3 puts the bag item on the hero in that
	 * slot (the item must be equipment for that slot, of the account's tribe or every tribe, and
	 * the hero must have its level; one worn there before goes back to the bag), how 2 takes it
	 * off. {"ok"}.
	 */
	static String[] equipment(Session s, String[] args) {
		Account a = me(s);
		int id = intArg(args, 0, 0);
		Item item = null;
		for (Item i : a.goods) {
			item = i.id == id ? i : item;
		}
		if (item == null) {
			throw new Commands.Refused("-1");
		}
		Hero h = hero(a, intArg(args, 2, 0));
		int how = intArg(args, 3, 0), slot = intArg(args, 4, 0);
		if (how == 2) {
			if (item.hero != h.id || item.slot == 0) {
				throw new Commands.Refused("-1");
			}
			item.slot = 0;
			item.hero = 0;
			return new String[] { "ok" };
		}
		Catalogue.Goods g = s.world().catalogue.goods.get(item.goodsId);
		if (how != 1 && how != 3 || g == null || g.type != 2 || g.slot != slot || item.slot != 0
				|| g.races != 0 && g.races != a.tribe || level(h) < g.reqLevel) {
			throw new Commands.Refused("-61");
		}
		for (Item i : a.goods) {
			if (i.hero == h.id && i.slot == slot) {
				i.slot = 0;
				i.hero = 0;
			}
		}
		item.slot = slot;
		item.hero = h.id;
		return new String[] { "ok" };
	}

	/** modifyheroname(hero, name): 1 to 16 letters, digits or underscores, else -3. {"ok"}. */
	static String[] modifyheroname(Session s, String[] args) {
		Hero h = hero(me(s), intArg(args, 0, 0));
		String name = args.length > 1 ? args[1].trim() : "";
		if (!name.matches("[\\p{L}\\p{N}_]{1,16}")) {
			throw new Commands.Refused("-3");
		}
		h.name = name;
		return new String[] { "ok" };
	}

	/**
	 * traininghero(hero, type): type 1 trains for 8 hours, type 2 is special training for
	 * SPECIAL_TRAINING_GOLD gold. Either gives its experience at once and keeps the hero busy
	 * (tm) until it ends; worn items with the talent skill cut the time to 6.4 hours. {"ok"}.
	 */
	static String[] traininghero(Session s, String[] args) {
		Account a = me(s);
		Hero h = hero(a, intArg(args, 0, 0));
		int type = intArg(args, 1, 0);
		if (type != 1 && type != 2) {
			throw new Commands.Refused("-1");
		}
		if (h.tm != 0) {
			throw new Commands.Refused("-60");
		}
		if (type == 2) {
			if (a.gold < SPECIAL_TRAINING_GOLD) {
				throw new Commands.Refused("-59");
			}
			a.gold -= SPECIAL_TRAINING_GOLD;
		}
		int skills = 0;
		for (Item i : a.goods) {
			skills |= i.hero == h.id && i.slot > 0 ? i.skill : 0;
		}
		h.exp += TRAINING_EXP[type];
		h.level = level(h);
		h.tm = type;
		h.te = System.currentTimeMillis() + ((skills & SKILL_TALENT) != 0 ? 23040000L : 8 * HOUR);
		return new String[] { "ok" };
	}

	/**
	 * promotehero(hero, action): action 1 rolls new expand values for the four properties, each
	 * from 0 to talent * 2 * (level + 1), and answers {"ok", "1", "a|b|c|d"}; 8 keeps the roll as
	 * the hero's expand values, {"ok", "8", "a|b|c|d"}; 9 drops it, {"ok", "9"}.
	 */
	static String[] promotehero(Session s, String[] args) {
		Hero h = hero(me(s), intArg(args, 0, 0));
		int action = intArg(args, 1, 0);
		if (action == 1) {
			int top = (int) Math.round(h.talent * 2 * (level(h) + 1));
			int[] roll = new int[4];
			for (int i = 0; i < 4; i++) {
				roll[i] = RANDOM.nextInt(top + 1);
			}
			ROLLED.put(h, roll);
			return new String[] { "ok", "1", join(roll) };
		}
		if (action == 8) {
			int[] roll = ROLLED.remove(h);
			if (roll == null) {
				throw new Commands.Refused("-1");
			}
			h.expandAttack = roll[0];
			h.expandAttBonus = roll[1];
			h.expandDefBonus = roll[2];
			h.expandResearch = roll[3];
			return new String[] { "ok", "8", join(roll) };
		}
		if (action == 9) {
			ROLLED.remove(h);
			return new String[] { "ok", "9" };
		}
		throw new Commands.Refused("-1");
	}

	private static String join(int[] v) {
		return v[0] + "|" + v[1] + "|" + v[2] + "|" + v[3];
	}
}
