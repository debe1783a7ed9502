package com.renlalia.broadcast;

import com.renlalia.client.ServerInfo;

/**
 * A move of the session from one server (origin) to another (target), as the server asks for it
 * (push 2048) and JumpLoginAction carries it out.
 */
public class RedirectServer {
	private ServerInfo origin;
	private ServerInfo target;

	public void setOrigin(ServerInfo origin) {
		this.origin = origin;
	}

	public ServerInfo getTarget() {
		return target;
	}

	public void setTarget(ServerInfo target) {
		this.target = target;
	}
}
