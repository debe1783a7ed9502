package com.renlalia.socket.listener;

import com.renlalia.socket.event.CommandEvent;

/**
 * Receives the replies and pushes that the client reads from the game server, and the pushes
 * forwarded locally through Orderbroadcast.forwardCommandPush.
 */
public interface CommandListener {

	void recivedCommand(CommandEvent event);
}
