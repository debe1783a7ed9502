package com.renlalia.client;

import android.graphics.drawable.Drawable;
import com.renlalia.v2.application.MGameApplication;

/**
 * A goods type (item): name, description, type (see UserGoods constants), slot for equipment,
 * effect, level, required hero level and races (tribe, 0 = all).
 */
public class Goods {
	private Integer ID;
	private String name;
	private String desc;
	private Integer type;
	private Integer slot;
	private Integer effect;
	private Integer level;
	private Integer reqLevel;
	private Integer races;

	public int getID() {
		return ID == null ? 0 : ID;
	}
	public void setID(Integer ID) {
		this.ID = ID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public int getType() {
		return type == null ? 0 : type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public int getSlot() {
		return slot == null ? 0 : slot;
	}
	public void setSlot(Integer slot) {
		this.slot = slot;
	}
	public int getEffect() {
		return effect == null ? 0 : effect;
	}
	public void setEffect(Integer effect) {
		this.effect = effect;
	}
	public int getLevel() {
		return level == null ? 0 : level;
	}
	public void setLevel(Integer level) {
		this.level = level;
	}
	public int getReqLevel() {
		return reqLevel == null ? 0 : reqLevel;
	}
	public void setReqLevel(Integer reqLevel) {
		this.reqLevel = reqLevel;
	}
	public int getRaces() {
		return races == null ? 0 : races;
	}
	public void setRaces(Integer races) {
		this.races = races;
	}

	/** The goods' icon. */
	public Drawable getGoodsDrawable() {
		return MGameApplication.Instance().getGameResource().getGoodsDrawable(getID());
	}

	/**
	 * Goods id of the gem of the given level: gems of levels 1 to 9 are goods 9 to 17. Any other
	 * level gives 0, which has no icon of its own.
	 */
	public static int getGoodsIdByLevel(int level) {
		if (level >= 1 && level <= 9) {
			return 8 + level;
		}
		return 0;
	}
}
