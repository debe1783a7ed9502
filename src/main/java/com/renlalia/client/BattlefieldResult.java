package com.renlalia.client;

/**
 * Outcome of a cross-server battle (server push). isDogfall is 1 for a draw.
 */
public class BattlefieldResult {
	private Integer isDogfall;
	private String teamName1;
	private String teamName2;

	public int getIsDogfall() {
		return isDogfall == null ? 0 : isDogfall;
	}
	public void setIsDogfall(Integer isDogfall) {
		this.isDogfall = isDogfall;
	}
	public String getTeamName1() {
		return teamName1;
	}
	public void setTeamName1(String teamName1) {
		this.teamName1 = teamName1;
	}
	public String getTeamName2() {
		return teamName2;
	}
	public void setTeamName2(String teamName2) {
		this.teamName2 = teamName2;
	}
}
