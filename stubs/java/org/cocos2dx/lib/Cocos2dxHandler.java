// Stand-in for the cocos2d-x engine's Cocos2dxHandler (org.cocos2dx.lib). The app only declares a
// field of this type, so the class adds nothing to Handler.
package org.cocos2dx.lib;

import android.os.Handler;

public class Cocos2dxHandler extends Handler {
}
