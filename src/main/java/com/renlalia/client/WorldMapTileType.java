/*
 * Maps terrain type codes to tile image file names.
 */
package com.renlalia.client;

public class WorldMapTileType {

	/**
	 * Index_r_c values number the cells row by row from 1 to 25, with rows of 4, 3, 3, 4, 3, 4 and
	 * 4 entries. For example, Index_4_1 is 11 because rows 1 to 3 hold 10 entries.
	 */
	static final int Index_4_4=14;
	static final int Index_4_3=13;
	static final int Index_1_4=4;
	static final int Index_5_2=16;
	static final int Index_1_3=3;
	static final int Index_7_4=25;
	static final int Index_7_3=24;
	static final int Index_1_1=1;
	/**
	 * 瀑布
	 */
	static final int Index_1_2=2;
	static final int Index_2_1=5;
	static final int Index_7_2=23;
	static final int Index_3_2=9;
	
	/***
	 * 戳灰
	 */
	static final int Index_4_1=11;
	static final int Index_3_1=8;
	static final int Index_6_2=19;
	static final int Index_4_2=12;
	static final int Index_2_2=6;
	static final int Index_6_3=20;
	static final int Index_6_1=18;
	/**
	 * 花炮
	 */
	static final int Index_7_1=22;
	static final int Index_5_3=17;
	
	/**
	 * 岩石
	 */
	static final int Index_5_1=15;
	static final int Index_6_4=21;
	static final int Index_2_3=7;
	static final int Index_3_3=10;
	
	public static String getTileImage(int tileType) {
		// Only codes 2, 5, 11 and 22 get their own image. Every other code, including unknown
		// ones, uses this default.
		String tileImage = "caodi10.png";

		if (tileType == Index_1_2) {// 河流
			tileImage = "caodi11.png";
		} else if (tileType == Index_2_1) {// 林地 
			tileImage = "caodi12.png";
		} else if (tileType == Index_4_1) {// 戳灰
			tileImage = "caodi13.png";
		} else if (tileType == Index_7_1) {// 花炮
			tileImage = "caodi14.png";
		}
		return tileImage;
	}
}
