package com.renlalia.client;

/**
 * One team of the cross-server battlefield; myTeam is the user's team id in it, or 0.
 */
public class BattleTeams {
	private Integer myTeam;

	public int getMyTeam() {
		return myTeam == null ? 0 : myTeam;
	}
	public void setMyTeam(Integer myTeam) {
		this.myTeam = myTeam;
	}
}
