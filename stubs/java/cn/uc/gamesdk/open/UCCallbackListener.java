// Stand-in for the UC game SDK's cn.uc.gamesdk.open.UCCallbackListener (platform sign-in SDK).
package cn.uc.gamesdk.open;

/**
 * Receives an SDK result: a status code (0 for success) and its data.
 */
public interface UCCallbackListener<T> {
	void callback(int code, T data);
}
