/*
 * Carries one chat line as parsed: alliance id, text and sender name.
 */
package com.renlalia.client;

/**
 * One alliance chat line (server push).
 */
public class AllyChat {
	private Integer allianceID;
	private String content;
	private String username;

	/**
	 * An unset id reads as 0, which cannot be told apart from a real 0.
	 */
	public int getAllianceID() {
		return allianceID == null ? 0 : allianceID;
	}
	public void setAllianceID(Integer allianceID) {
		this.allianceID = allianceID;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
}
