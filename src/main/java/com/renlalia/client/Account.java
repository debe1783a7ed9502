package com.renlalia.client;

/**
 * Gold account of the user, parsed from the "getaccount" reply: amount held and the part of it that cannot be spent (pie).
 */
public class Account {
	private Integer amount;
	private Integer pie;

	public int getAmount() {
		return amount == null ? 0 : amount;
	}
	public void setAmount(Integer amount) {
		this.amount = amount;
	}
	public int getPie() {
		return pie == null ? 0 : pie;
	}
	public void setPie(Integer pie) {
		this.pie = pie;
	}
}
