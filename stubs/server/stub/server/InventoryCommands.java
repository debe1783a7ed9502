package stub.server;

import static stub.server.Commands.intArg;

import java.util.Map;

/**
 * heroinventory(user goods id, type, ...): what is done with an item of the bag, one method per
 * type. Type 2 (a hero's equipment) is answered by HeroCommands. The goods area answers the
 * others (1 use, 3 destroy, 4 decompose, 5 gem inlay) in a subclass that overrides their methods and
 * registers itself with put; the plain class is registered only when no subclass is.
 */
class InventoryCommands {

	static void register(Map<String, Commands.Command> m) {
		m.putIfAbsent("heroinventory", new InventoryCommands()::heroinventory);
	}

	final String[] heroinventory(Session s, String[] args) {
		switch (intArg(args, 1, 0)) {
		case 1:
			return use(s, args);
		case 2:
			return HeroCommands.equipment(s, args);
		case 3:
			return destroy(s, args);
		case 4:
			return decompose(s, args);
		case 5:
			return inlay(s, args);
		default:
			return new String[] { "err", "-1" };
		}
	}

	/** heroinventory(id, 1, city, server): uses the item. */
	String[] use(Session s, String[] args) {
		return new String[] { "err", "-1" };
	}

	/** heroinventory(id, 3, city): destroys the item. */
	String[] destroy(Session s, String[] args) {
		return new String[] { "err", "-1" };
	}

	/** heroinventory(id, 4, city): decomposes the equipment. */
	String[] decompose(Session s, String[] args) {
		return new String[] { "err", "-1" };
	}

	/** heroinventory(equipment id, 5, gem id): sets the gem into the equipment. */
	String[] inlay(Session s, String[] args) {
		return new String[] { "err", "-1" };
	}
}
