package com.renlalia.client;

import java.util.ArrayList;

/**
 * A wilderness (NPC) tile with the troops in it.
 */
public class NPCCity {
	private ArrayList<CityTroop> troops;

	public ArrayList<CityTroop> getTroops() {
		return troops;
	}
	public void setTroops(ArrayList<CityTroop> troops) {
		this.troops = troops;
	}
}
