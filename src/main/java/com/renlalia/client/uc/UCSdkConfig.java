package com.renlalia.client.uc;

/**
 * The game's registration with the UC platform, handed to UCGameSdk.initSdk, and the address of
 * the UC user lookup that turns a session id into the UC user id.
 */
public class UCSdkConfig {

	public static int cpId = 1;

	public static int gameId = 1;

	public static int serverId = 1;

	/**
	 * True while the game runs against the platform's test environment.
	 */
	public static boolean debugMode = true;

	/**
	 * GET userInfoUrl?sid=... answers JSON {"ucid":"..."}; an empty ucid means no such user.
	 */
	public static String userInfoUrl = "http://127.0.0.1:18080/ucuser";
}
