package stub.server;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * The stand-in server's catalogues, read at start from stubs/server/data/catalogue.json (the
 * file says what each entry means): the tribes, the building types with their cost per level,
 * the troop types, the goods, resource field output and store capacity by level, and what a new
 * account starts with.
 */
public class Catalogue {
	static final File FILE = new File("stubs/server/data/catalogue.json");

	public static class Building {
		public int buildID, tribe, maxLevel, subMaxLevel;
		public String name, summary;
		/** {buildID, level} that must stand first. */
		public final List<int[]> requires = new ArrayList<>();
		int[] base;
		double growth;

		/** {wood, clay, iron, food, seconds, upkeep} of the level (1 and up). */
		public int[] cost(int level) {
			double f = Math.pow(growth, level - 1);
			int[] c = new int[6];
			for (int i = 0; i < 4; i++) {
				c[i] = (int) (Math.round(base[i] * f / 5.0) * 5);
			}
			c[4] = (int) Math.round(base[4] * Math.pow(1.2, level - 1));
			c[5] = base[5];
			return c;
		}
	}

	public static class Troop {
		public int id, tribe, type, upkeep, speed, attack, defence, start;
		public String name;
		/** wood, clay, iron, food, seconds of one unit. */
		public int[] cost;
	}

	public static class Goods {
		public int id, type, slot, effect, level, reqLevel, races;
		public String name, desc;
	}

	public final List<String> tribes = new ArrayList<>();
	public final int[][] fields;
	public final int[] fieldOutput, capacity;
	public final Map<Integer, Building> buildings = new LinkedHashMap<>();
	public final Map<Integer, Troop> troops = new LinkedHashMap<>();
	public final Map<Integer, Goods> goods = new LinkedHashMap<>();
	/** The "start" entry: what a new account gets. */
	final JsonNode start;

	Catalogue(File file) throws IOException {
		JsonNode root = new ObjectMapper().readTree(file);
		for (JsonNode t : root.get("tribes")) {
			tribes.add(t.getTextValue());
		}
		fields = new int[root.get("fields").size()][];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = ints(root.get("fields").get(i));
		}
		fieldOutput = ints(root.get("fieldOutput"));
		capacity = ints(root.get("capacity"));
		for (JsonNode n : root.get("buildings")) {
			Building b = new Building();
			b.buildID = n.get("buildID").getIntValue();
			b.tribe = n.get("tribe").getIntValue();
			b.name = n.get("name").getTextValue();
			b.summary = n.get("summary").getTextValue();
			b.maxLevel = n.get("maxLevel").getIntValue();
			b.subMaxLevel = n.get("subMaxLevel").getIntValue();
			b.base = ints(n.get("cost"));
			b.growth = n.get("growth").getDoubleValue();
			if (n.has("requires")) {
				for (JsonNode r : n.get("requires")) {
					b.requires.add(ints(r));
				}
			}
			buildings.put(b.buildID, b);
		}
		for (JsonNode n : root.get("troops")) {
			Troop t = new Troop();
			t.id = n.get("ID").getIntValue();
			t.tribe = n.get("tribe").getIntValue();
			t.name = n.get("name").getTextValue();
			t.type = n.get("type").getIntValue();
			t.upkeep = n.get("upkeep").getIntValue();
			t.speed = n.get("speed").getIntValue();
			t.attack = n.get("attack").getIntValue();
			t.defence = n.get("defence").getIntValue();
			t.cost = ints(n.get("cost"));
			t.start = n.has("start") ? n.get("start").getIntValue() : 0;
			troops.put(t.id, t);
		}
		for (JsonNode n : root.get("goods")) {
			Goods g = new Goods();
			g.id = n.get("ID").getIntValue();
			g.name = n.get("name").getTextValue();
			g.desc = n.get("desc").getTextValue();
			g.type = n.get("type").getIntValue();
			g.slot = n.get("slot").getIntValue();
			g.effect = n.get("effect").getIntValue();
			g.level = n.get("level").getIntValue();
			g.reqLevel = n.get("reqLevel").getIntValue();
			g.races = n.get("races").getIntValue();
			goods.put(g.id, g);
		}
		start = root.get("start");
	}

	/** The building types a tribe can build. */
	public List<Building> buildings(int tribe) {
		List<Building> list = new ArrayList<>();
		for (Building b : buildings.values()) {
			if (b.tribe == 0 || b.tribe == tribe) {
				list.add(b);
			}
		}
		return list;
	}

	/** The troop types of a tribe. */
	public List<Troop> troops(int tribe) {
		List<Troop> list = new ArrayList<>();
		for (Troop t : troops.values()) {
			if (t.tribe == tribe) {
				list.add(t);
			}
		}
		return list;
	}

	/** Resource kind (1 wood, 2 clay, 3 iron, 4 food) of field point 1..18 for a field type. */
	public int fieldKind(int fieldType, int point) {
		int[] counts = fields[fieldType > 0 && fieldType < fields.length ? fieldType : 0].clone();
		int kind = 0, result = 4;
		for (int p = 1; p <= point; p++) {
			while (counts[kind] == 0) {
				kind = (kind + 1) % 4;
			}
			counts[kind]--;
			result = kind + 1;
			kind = (kind + 1) % 4;
		}
		return result;
	}

	static int[] ints(JsonNode array) {
		int[] a = new int[array.size()];
		Iterator<JsonNode> it = array.getElements();
		for (int i = 0; it.hasNext(); i++) {
			a[i] = it.next().getIntValue();
		}
		return a;
	}
}
