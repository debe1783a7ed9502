package com.renlalia.client;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The server list from the list service and the server the user picked, next to the Client
 * that talks to it.
 */
public class Server {
	private Client client;
	private ArrayList<ServerInfo> serverList = new ArrayList<ServerInfo>();
	private ServerInfo selectedServer;

	public Server(Client client) {
		this.client = client;
	}

	public ArrayList<ServerInfo> getServerList() {
		return serverList;
	}

	/** A null list is kept as an empty one. */
	public void setServerList(ArrayList<ServerInfo> list) {
		serverList = list != null ? list : new ArrayList<ServerInfo>();
	}

	/**
	 * The servers grouped by language code, each group in list order. The groups come in the
	 * order of their first server, except that a group whose code names the locale's language
	 * comes first.
	 */
	public ArrayList<ArrayList<ServerInfo>> getServerGroups(Locale locale) {
		ArrayList<ArrayList<ServerInfo>> groups = new ArrayList<ArrayList<ServerInfo>>();
		for (ServerInfo s : serverList) {
			ArrayList<ServerInfo> group = null;
			for (ArrayList<ServerInfo> g : groups) {
				if (sameLanguage(g.get(0), s)) {
					group = g;
					break;
				}
			}
			if (group == null) {
				group = new ArrayList<ServerInfo>();
				groups.add(group);
			}
			group.add(s);
		}
		if (locale != null) {
			for (int i = 1; i < groups.size(); i++) {
				String lang = groups.get(i).get(0).getLanguage();
				if (lang != null && lang.equalsIgnoreCase(locale.getLanguage())) {
					groups.add(0, groups.remove(i));
					break;
				}
			}
		}
		return groups;
	}

	private static boolean sameLanguage(ServerInfo a, ServerInfo b) {
		return a.getLanguage() == null ? b.getLanguage() == null : a.getLanguage().equals(b.getLanguage());
	}

	public ServerInfo getSelectedServer() {
		return selectedServer;
	}

	public void setSelectedServer(ServerInfo server) {
		this.selectedServer = server;
	}

	/** The server with the given id, or null. */
	public ServerInfo getServerBySvrId(Integer svrId) {
		if (svrId == null) {
			return null;
		}
		for (ServerInfo s : serverList) {
			if (s.getSvrId() == svrId.intValue()) {
				return s;
			}
		}
		return null;
	}

	/** Whether the selected server is a cross-server battlefield (server type 2). */
	public boolean currentServerIsCrossBattlefield() {
		return selectedServer != null && selectedServer.getType() == 2;
	}
}
