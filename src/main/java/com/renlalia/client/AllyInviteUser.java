/*
 * Carries one invitation as parsed: its own id, the alliance's id and name, and the inviter's
 * name.
 */
package com.renlalia.client;

/**
 * An alliance invitation addressed to the user.
 */
public class AllyInviteUser {
	private Integer ID;
	private Integer allyID;
	private String allyName;
	private String inviteUsername;

	/**
	 * Both id getters give 0 when the value was not set, so callers cannot tell a missing id from
	 * 0.
	 */
	public int getID() {
		return ID == null ? 0 : ID;
	}
	public void setID(Integer ID) {
		this.ID = ID;
	}
	public int getAllyID() {
		return allyID == null ? 0 : allyID;
	}
	public void setAllyID(Integer allyID) {
		this.allyID = allyID;
	}
	public String getAllyName() {
		return allyName;
	}
	public void setAllyName(String allyName) {
		this.allyName = allyName;
	}
	public String getInviteUsername() {
		return inviteUsername;
	}
	public void setInviteUsername(String inviteUsername) {
		this.inviteUsername = inviteUsername;
	}
}
