/*
 * Keeps the bonus timers as they were when parsed and works out the time left on each read.
 * parsedAt fixes the moment the object was built, and left subtracts the time since then; the plus
 * flags read false when the reply had none.
 */
package com.renlalia.client;

import android.os.SystemClock;

/**
 * Bonus (plus) state of the account, parsed from the "getaddition" reply. The lastPlus values are
 * the remaining times in milliseconds when the reply came; their getters give the time left now. The plus
 * flags tell which bonuses are running.
 */
public class Addition {
	/**
	 * elapsedRealtime is not moved by changes to the wall clock, so the countdown stays right; the
	 * object should be built when the reply is parsed, since setters called later still count from
	 * here.
	 */
	private final long parsedAt = SystemClock.elapsedRealtime();
	private Long lastPlus;
	private Long lastPlusAttack;
	private Long lastPlusClay;
	private Long lastPlusDefend;
	private Long lastPlusFood;
	private Long lastPlusIron;
	private Long lastPlusWood;
	private Boolean plusAttack;
	private Boolean plusClay;
	private Boolean plusDefend;
	private Boolean plusFood;
	private Boolean plusIron;
	private Boolean plusWood;

	public long getLastPlus() {
		return left(lastPlus);
	}
	public void setLastPlus(Long lastPlus) {
		this.lastPlus = lastPlus;
	}
	public long getLastPlusAttack() {
		return left(lastPlusAttack);
	}
	public void setLastPlusAttack(Long lastPlusAttack) {
		this.lastPlusAttack = lastPlusAttack;
	}
	public long getLastPlusClay() {
		return left(lastPlusClay);
	}
	public void setLastPlusClay(Long lastPlusClay) {
		this.lastPlusClay = lastPlusClay;
	}
	public long getLastPlusDefend() {
		return left(lastPlusDefend);
	}
	public void setLastPlusDefend(Long lastPlusDefend) {
		this.lastPlusDefend = lastPlusDefend;
	}
	public long getLastPlusFood() {
		return left(lastPlusFood);
	}
	public void setLastPlusFood(Long lastPlusFood) {
		this.lastPlusFood = lastPlusFood;
	}
	public long getLastPlusIron() {
		return left(lastPlusIron);
	}
	public void setLastPlusIron(Long lastPlusIron) {
		this.lastPlusIron = lastPlusIron;
	}
	public long getLastPlusWood() {
		return left(lastPlusWood);
	}
	public void setLastPlusWood(Long lastPlusWood) {
		this.lastPlusWood = lastPlusWood;
	}
	public void setPlusAttack(Boolean plusAttack) {
		this.plusAttack = plusAttack;
	}
	public void setPlusClay(Boolean plusClay) {
		this.plusClay = plusClay;
	}
	public void setPlusDefend(Boolean plusDefend) {
		this.plusDefend = plusDefend;
	}
	public void setPlusFood(Boolean plusFood) {
		this.plusFood = plusFood;
	}
	public void setPlusIron(Boolean plusIron) {
		this.plusIron = plusIron;
	}
	public void setPlusWood(Boolean plusWood) {
		this.plusWood = plusWood;
	}
	/**
	 * A flag that was never set reads false.
	 */
	public boolean isPlusAttack() {
		return plusAttack != null && plusAttack;
	}
	public boolean isPlusClay() {
		return plusClay != null && plusClay;
	}
	public boolean isPlusDefend() {
		return plusDefend != null && plusDefend;
	}
	public boolean isPlusFood() {
		return plusFood != null && plusFood;
	}
	public boolean isPlusIron() {
		return plusIron != null && plusIron;
	}
	public boolean isPlusWood() {
		return plusWood != null && plusWood;
	}
	/**
	 * Example: lastPlus 60000 and 15000 ms since parsing give 45000; after 70000 ms, max clamps
	 * -10000 to 0; an unset value also gives 0.
	 */
	private long left(Long remaining) {
		return remaining == null ? 0 : Math.max(0, remaining - (SystemClock.elapsedRealtime() - parsedAt));
	}
}
