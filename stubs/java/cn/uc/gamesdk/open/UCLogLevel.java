// Stand-in for the UC game SDK's cn.uc.gamesdk.open.UCLogLevel (platform sign-in SDK).
package cn.uc.gamesdk.open;

public enum UCLogLevel {
	DEBUG
}
