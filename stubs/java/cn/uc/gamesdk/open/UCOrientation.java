// Stand-in for the UC game SDK's cn.uc.gamesdk.open.UCOrientation (platform sign-in SDK).
package cn.uc.gamesdk.open;

public enum UCOrientation {
	PORTRAIT
}
