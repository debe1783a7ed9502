/*
 * Holds one server list entry. Most getters turn a null field into 0, so an entry without svrId
 * matches id 0 in Server.getServerBySvrId and one without type is never a cross-server
 * battlefield; getName, getIp, getPort and getLanguage return null when missing.
 */
package com.renlalia.client;

/**
 * A game server of the server list. status 2 = full, 4 = closed; type 2 = cross-server
 * battlefield, 3 = no new accounts. language is a code ("1", "2", ...) grouping the list.
 */
public class ServerInfo {
	private Integer svrId;
	private String name;
	private String ip;
	private Integer port;
	private Integer mapId;
	/**
	 * Compared with equals in Server.getServerGroups, so servers with a null language form one
	 * group of their own.
	 */
	private String language;
	private Integer status;
	private Integer type;
	private Integer capacity;

	public int getSvrId() {
		return svrId == null ? 0 : svrId;
	}
	public void setSvrId(Integer svrId) {
		this.svrId = svrId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	/**
	 * Returns the boxed port, null when the entry had none, unlike the getters that default to 0.
	 */
	public Integer getPort() {
		return port;
	}
	public void setPort(Integer port) {
		this.port = port;
	}
	public int getMapId() {
		return mapId == null ? 0 : mapId;
	}
	public void setMapId(Integer mapId) {
		this.mapId = mapId;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public int getStatus() {
		return status == null ? 0 : status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public int getType() {
		return type == null ? 0 : type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public int getCapacity() {
		return capacity == null ? 0 : capacity;
	}
	public void setCapacity(Integer capacity) {
		this.capacity = capacity;
	}
}
