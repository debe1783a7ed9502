package stub.server;

import static stub.server.Commands.intArg;
import static stub.server.Commands.json;
import static stub.server.Commands.me;
import static stub.server.Json.obj;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stub.server.World.Account;
import stub.server.World.City;

/** The commands of the rankings and of the task list's states. */
final class RestCommands {

	private RestCommands() {
	}

	static void register(Map<String, Commands.Command> m) {
		m.put("userrank", RestCommands::userrank);
		m.put("updatetaskstatus", RestCommands::updatetaskstatus);
	}

	/**
	 * The players ranked by population (the people their cities' buildings employ), the larger
	 * first, ties by user id: [{rankID, userID, userName, population, villages, allianceID}, ...].
	 */
	static String[] userrank(Session s, String[] args) {
		me(s);
		World w = s.world();
		long now = System.currentTimeMillis();
		List<Object[]> rows = new ArrayList<>();
		for (Account a : w.accounts()) {
			w.settle(a, now);
			int population = 0;
			for (City c : a.cities) {
				population += w.population(c);
			}
			rows.add(new Object[] { a, population });
		}
		rows.sort(Comparator.comparingInt((Object[] r) -> -(Integer) r[1])
				.thenComparingInt(r -> ((Account) r[0]).userID));
		List<Object> list = new ArrayList<>();
		for (int i = 0; i < rows.size(); i++) {
			Account a = (Account) rows.get(i)[0];
			list.add(obj("rankID", i + 1, "userID", a.userID, "userName", a.name, "population", rows.get(i)[1],
					"villages", a.cities.size(), "allianceID", a.allianceId));
		}
		return json(list);
	}

	/**
	 * updatetaskstatus(taskID, status): sets the state of one of the account's tasks (3 finished).
	 * {"ok"}, or {"err", "-1"} for no such task.
	 */
	static String[] updatetaskstatus(Session s, String[] args) {
		int id = intArg(args, 0, 0);
		for (World.Task t : me(s).tasks) {
			if (t.taskID == id) {
				t.status = intArg(args, 1, t.status);
				return new String[] { "ok" };
			}
		}
		return new String[] { "err", "-1" };
	}
}
