/*
 * Stand-in for the game's native engine library "xiaoyigame". It gives every native method the
 * app declares a body, so System.loadLibrary("xiaoyigame") loads a real library; the engine's
 * work is done by the Java stand-ins in stubs/java (org.cocos2dx.lib, com.xiaoyi.game.Natives).
 */
#include <jni.h>

/* com.renlalia.v2.GameSceneActivity.initCocos(): the engine needs no set-up here. */
JNIEXPORT void JNICALL Java_com_renlalia_v2_GameSceneActivity_initCocos(JNIEnv *env, jclass cls)
{
	(void) env;
	(void) cls;
}
