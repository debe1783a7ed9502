package com.renlalia.client.uc;

/**
 * Receives the result of a UC user lookup on the main thread.
 */
public interface UcUserInfoListener {

	/**
	 * userId is the UC user id, or null or "" when the lookup failed.
	 */
	void onGotUserId(String userId);
}
