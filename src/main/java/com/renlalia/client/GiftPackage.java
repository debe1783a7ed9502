/*
 * Holds one item of a gift package and is Serializable with a fixed serialVersionUID of 1.
 * goodsId, nums and type read as 0 when missing; effect and skill stay boxed and may be null for
 * items that carry neither.
 */
package com.renlalia.client;

import java.io.Serializable;

/**
 * One item of a VIP gift package: goods id, count, type and, for equipment, effect and skill.
 */
public class GiftPackage implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer goodsId;
	private Integer nums;
	private Integer type;
	private Integer effect;
	private Integer skill;

	public int getGoodsId() {
		return goodsId == null ? 0 : goodsId;
	}
	public void setGoodsId(Integer goodsId) {
		this.goodsId = goodsId;
	}
	public int getNums() {
		return nums == null ? 0 : nums;
	}
	public void setNums(Integer nums) {
		this.nums = nums;
	}
	public int getType() {
		return type == null ? 0 : type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public Integer getEffect() {
		return effect;
	}
	public void setEffect(Integer effect) {
		this.effect = effect;
	}
	public Integer getSkill() {
		return skill;
	}
	public void setSkill(Integer skill) {
		this.skill = skill;
	}
}
