package com.renlalia.client;

/**
 * Run-time switches shared by the game's threads.
 */
public class MConstant {
	/** While true the keep-alive thread of GameService keeps running. */
	public static boolean CLOSE_THREAD = true;
}
