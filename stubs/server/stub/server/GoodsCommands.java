package stub.server;

import static stub.server.Commands.intArg;
import static stub.server.Commands.me;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stub.server.World.Account;
import stub.server.World.City;
import stub.server.World.Item;

/**
 * The commands of the bag's items and of moving the city: heroinventory's use (1), destroy (3),
 * decompose (4) and gem inlay (5) (type 2 is the heroes'), newmove and movecityrandom (the
 * free-war item's status comes with SceneCommands' freewar). The goods' effects are the
 * catalogue's (its comment says what each means). A refusal answers {"err", code}: -3 no such
 * item of the account, -4 the item cannot do that, -5 no such city of the account, -8 too little
 * gold, -19 no free place for the city, -20 the city cannot move now (troops on the way to or
 * from it).
 */
final class GoodsCommands extends InventoryCommands {
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(Map<String, Commands.Command> m) {
		m.put("heroinventory", new GoodsCommands()::heroinventory);
		m.put("newmove", GoodsCommands::newmove);
		m.put("movecityrandom", GoodsCommands::movecityrandom);
	}

	/**
	 * heroinventory(id, 1, city, server): uses one of the consumable on the city. A crate adds its
	 * resource up to the store's size, the scales share the resources out evenly; the free-war
	 * item's status came with freewar just before (the item is spent only when it did begin).
	 * The move items are used by the moves.
	 */
	@Override
	String[] use(Session s, String[] args) {
		World w = s.world();
		Account a = me(s);
		Item item = item(a, intArg(args, 0, 0));
		Catalogue.Goods g = w.catalogue.goods.get(item.goodsId);
		City c = city(a, intArg(args, 2, 0));
		if (g == null || g.type != 1) {
			throw new Commands.Refused("-4");
		}
		int store = w.capacity(c, 10), granary = w.capacity(c, 11);
		switch (g.effect) {
		case 1 -> c.wood = Math.min(store, c.wood + 1000);
		case 2 -> c.clay = Math.min(store, c.clay + 1000);
		case 3 -> c.iron = Math.min(store, c.iron + 1000);
		case 4 -> c.food = Math.min(granary, c.food + 1000);
		case 9984 -> {
			double share = Math.floor((c.wood + c.clay + c.iron + c.food) / 4);
			c.wood = Math.min(store, share);
			c.clay = Math.min(store, share);
			c.iron = Math.min(store, share);
			c.food = Math.min(granary, share);
		}
		case 9985 -> {
			if (a.status != 6) {
				throw new Commands.Refused("-4");
			}
		}
		default -> throw new Commands.Refused("-4");
		}
		take(a, item, 1);
		if (g.effect != 9985) {
			Commands.push(a, 6256); // the city's resources changed: the client asks getresource
		}
		return new String[] { "ok" };
	}

	/** heroinventory(id, 3, city): the item leaves the bag, all of it. */
	@Override
	String[] destroy(Session s, String[] args) {
		Account a = me(s);
		Item item = item(a, intArg(args, 0, 0));
		if (item.slot != 0) {
			throw new Commands.Refused("-4");
		}
		a.goods.remove(item);
		return new String[] { "ok" };
	}

	/**
	 * heroinventory(id, 4, city): equipment in the bag is taken apart into a gem of its level
	 * (the level 1 gem when there is no gem of that level) and the gem set into it.
	 */
	@Override
	String[] decompose(Session s, String[] args) {
		World w = s.world();
		Account a = me(s);
		Item item = item(a, intArg(args, 0, 0));
		Catalogue.Goods g = w.catalogue.goods.get(item.goodsId);
		if (g == null || g.type != 2 || item.slot != 0) {
			throw new Commands.Refused("-4");
		}
		a.goods.remove(item);
		give(w, a, w.catalogue.goods.containsKey(8 + g.level) ? 8 + g.level : 9);
		if (item.gem > 0 && w.catalogue.goods.containsKey(8 + item.gem)) {
			give(w, a, 8 + item.gem);
		}
		return new String[] { "ok" };
	}

	/** heroinventory(equipment id, 5, gem id): the equipment takes the gem's level; the gem is spent. */
	@Override
	String[] inlay(Session s, String[] args) {
		World w = s.world();
		Account a = me(s);
		Item equip = item(a, intArg(args, 0, 0));
		Item gem = item(a, intArg(args, 2, 0));
		Catalogue.Goods eg = w.catalogue.goods.get(equip.goodsId), gg = w.catalogue.goods.get(gem.goodsId);
		if (eg == null || eg.type != 2 || gg == null || gg.type != 8) {
			throw new Commands.Refused("-4");
		}
		equip.gem = gg.level;
		take(a, gem, 1);
		return new String[] { "ok" };
	}

	/**
	 * newmove(city, target tile, scatter radius 0-35[, item id]): moves the city to a free tile
	 * within the radius of the target. It costs 180 - 5 * radius gold, or one relocation item
	 * (effect 9999). {"ok", new tile}.
	 */
	static String[] newmove(Session s, String[] args) {
		World w = s.world();
		Account a = me(s);
		City c = city(a, intArg(args, 0, 0));
		int radius = Math.max(0, Math.min(35, intArg(args, 2, 35)));
		Item item = args.length > 3 ? item(a, intArg(args, 3, 0)) : null;
		int cost = 180 - 5 * radius;
		if (item != null) {
			if (item.effect != 9999) {
				throw new Commands.Refused("-4");
			}
			cost = 0;
		}
		if (cost > a.gold) {
			throw new Commands.Refused("-8");
		}
		int to = intArg(args, 1, 0);
		List<Integer> free = new ArrayList<>();
		for (int dx = -radius; dx <= radius; dx++) {
			for (int dy = -radius; dy <= radius; dy++) {
				int x = x(to) + dx, y = y(to) + dy;
				if (dx * dx + dy * dy <= radius * radius && onMap(x, y) && w.cityAt(World.tileID(x, y)) == null) {
					free.add(World.tileID(x, y));
				}
			}
		}
		if (free.isEmpty()) {
			throw new Commands.Refused("-19");
		}
		move(w, a, c, free.get(RANDOM.nextInt(free.size())));
		a.gold -= cost;
		if (item != null) {
			take(a, item, 1);
		}
		return new String[] { "ok", String.valueOf(c.tileID) };
	}

	/** movecityrandom(city, target tile, item id): one random relocation item (effect 9986) moves the city to a free tile anywhere. {"ok", new tile}. */
	static String[] movecityrandom(Session s, String[] args) {
		World w = s.world();
		Account a = me(s);
		City c = city(a, intArg(args, 0, 0));
		Item item = item(a, intArg(args, 2, 0));
		if (item.effect != 9986) {
			throw new Commands.Refused("-4");
		}
		for (int tries = 0; tries < 1000; tries++) {
			int x = -400 + RANDOM.nextInt(802), y = -400 + RANDOM.nextInt(802);
			if (w.cityAt(World.tileID(x, y)) == null) {
				move(w, a, c, World.tileID(x, y));
				take(a, item, 1);
				return new String[] { "ok", String.valueOf(c.tileID) };
			}
		}
		throw new Commands.Refused("-19");
	}

	/**
	 * Moves the city to the tile; the heroes at home or from there go with it. Refused while
	 * troops are on the way to or from it.
	 */
	private static void move(World w, Account a, City c, int tile) {
		int old = c.tileID;
		for (World.March m : w.marches) {
			if (m.fromCityID == old || m.toCityID == old) {
				throw new Commands.Refused("-20");
			}
		}
		c.tileID = tile;
		c.x = x(tile);
		c.y = y(tile);
		for (World.Hero h : a.heroes) {
			h.cityID = h.cityID == old ? tile : h.cityID;
			h.inCityID = h.inCityID == old ? tile : h.inCityID;
		}
	}

	/** The map coordinates of a tile (the inverse of World.tileID). */
	static int x(int tile) {
		return tile - Math.floorDiv(tile + 801, 802) * 802 + 401;
	}

	static int y(int tile) {
		return 402 - Math.floorDiv(tile + 801, 802);
	}

	private static boolean onMap(int x, int y) {
		return x >= -400 && x <= 401 && y >= -400 && y <= 401;
	}

	private static Item item(Account a, int id) {
		for (Item i : a.goods) {
			if (i.id == id) {
				return i;
			}
		}
		throw new Commands.Refused("-3");
	}

	private static City city(Account a, int tile) {
		for (City c : a.cities) {
			if (c.tileID == tile) {
				return c;
			}
		}
		throw new Commands.Refused("-5");
	}

	/** Takes n of the item; an item with none left leaves the bag. */
	private static void take(Account a, Item item, int n) {
		item.amount -= n;
		if (item.amount <= 0) {
			a.goods.remove(item);
		}
	}

	/** One more of the goods into the bag: onto the bag's stack of it, else as a new item. */
	private static void give(World w, Account a, int goodsId) {
		for (Item i : a.goods) {
			if (i.goodsId == goodsId && i.slot == 0) {
				i.amount++;
				return;
			}
		}
		Item i = new Item();
		i.id = w.newId();
		i.goodsId = goodsId;
		i.amount = 1;
		i.durability = 100;
		i.effect = w.catalogue.goods.get(goodsId).effect;
		for (Item o : a.goods) {
			i.pos = Math.max(i.pos, o.pos + 1);
		}
		a.goods.add(i);
	}
}
