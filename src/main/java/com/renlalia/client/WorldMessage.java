package com.renlalia.client;

/**
 * A world broadcast line (server push); type 1 is a system message.
 */
public class WorldMessage {
	private Integer type;
	private String username;
	private String content;

	public int getType() {
		return type == null ? 0 : type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
