// Stand-in for the cocos2d-x engine's Cocos2dxHelper (org.cocos2dx.lib). The app only implements
// its listener interface and calls none of its members.
package org.cocos2dx.lib;

public class Cocos2dxHelper {

	public interface Cocos2dxHelperListener {
	}
}
