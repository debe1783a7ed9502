/*
 * Holds one equipped item of a hero: the hero, user item and item ids, plus its hole count,
 * effect, gem and skill values. It also defines numbered codes for equip positions.
 */
package com.renlalia.client;

/***
 * 武将装备信息.
 */

public class Weapon {
	private Integer hid;//武将ID
	private Integer ugid;//用户物品ID
	private Integer gid;//物品ID
	private Integer slot;//孔数
	private Integer effect;//特效
	private Integer gem;//宝石
	private Integer skill;//技能
	
	/**
	 * Position codes 1 to 5. None of this class's fields is checked against them.
	 */
	public static final int LeftHand=1;//左手
	public static final int RightHand=2;//右手
	public static final int Transport=3;//运输道具
	public static final int Brace=4;//追随者装备
	public static final int Still=5;//书籍
	
	
	public Integer getEffect() {
		return effect;
	}
	public void setEffect(Integer effect) {
		this.effect = effect;
	}
	public Integer getGem() {
		return gem;
	}
	public void setGem(Integer gem) {
		this.gem = gem;
	}
	public Integer getSkill() {
		return skill;
	}
	public void setSkill(Integer skill) {
		this.skill = skill;
	}
	public Integer getHid() {
		return hid;
	}
	public void setHid(Integer hid) {
		this.hid = hid;
	}
	public Integer getUgid() {
		return ugid;
	}
	public void setUgid(Integer ugid) {
		this.ugid = ugid;
	}
	public Integer getGid() {
		return gid;
	}
	public void setGid(Integer gid) {
		this.gid = gid;
	}
	public Integer getSlot() {
		return slot;
	}
	public void setSlot(Integer slot) {
		this.slot = slot;
	}

	
}
