package com.renlalia.client;

import java.io.Serializable;
import java.util.Date;

/**
 * A hero. attack, attBonus, defBonus and research are the points put into each property (capped
 * by the max values); the expand values are extra points from training. tm/te are the training
 * mode and its end, ep the kept result of a cultivation.
 */
public class Hero implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Property points a hero gets for each level, level 0 included. */
	public static final int POINTS_PER_LEVEL = 5;

	private Integer ID;
	private Integer userID;
	private String name;
	private Integer m;
	private Integer cityID;
	private Integer inCityID;
	private Integer status;
	private Boolean active;
	private Integer quality;
	private Double talent;
	private Integer level;
	private Integer exp;
	private Integer hp;
	private Long skill;
	private Integer attack;
	private Integer attBonus;
	private Integer defBonus;
	private Integer research;
	private Integer maxAttack;
	private Integer maxAttBonus;
	private Integer maxDefBonus;
	private Integer maxResearch;
	private Integer expandAttack;
	private Integer expandAttBonus;
	private Integer expandDefBonus;
	private Integer expandResearch;
	private Integer tm;
	private Date te;
	private String ep;

	public int getID() {
		return ID == null ? 0 : ID;
	}
	public void setID(Integer ID) {
		this.ID = ID;
	}
	public int getUserID() {
		return userID == null ? 0 : userID;
	}
	public void setUserID(Integer userID) {
		this.userID = userID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Integer getM() {
		return m;
	}
	public void setM(Integer m) {
		this.m = m;
	}
	public int getCityID() {
		return cityID == null ? 0 : cityID;
	}
	public void setCityID(Integer cityID) {
		this.cityID = cityID;
	}
	public int getInCityID() {
		return inCityID == null ? 0 : inCityID;
	}
	public void setInCityID(Integer inCityID) {
		this.inCityID = inCityID;
	}
	public int getStatus() {
		return status == null ? 0 : status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public boolean getActive() {
		return active == null ? false : active;
	}
	public void setActive(Boolean active) {
		this.active = active;
	}
	public int getQuality() {
		return quality == null ? 0 : quality;
	}
	public void setQuality(Integer quality) {
		this.quality = quality;
	}
	public double getTalent() {
		return talent == null ? 0 : talent;
	}
	public void setTalent(Double talent) {
		this.talent = talent;
	}
	public int getLevel() {
		return level == null ? 0 : level;
	}
	public void setLevel(Integer level) {
		this.level = level;
	}
	public int getExp() {
		return exp == null ? 0 : exp;
	}
	public void setExp(Integer exp) {
		this.exp = exp;
	}
	public int getHp() {
		return hp == null ? 0 : hp;
	}
	public void setHp(Integer hp) {
		this.hp = hp;
	}
	public long getSkill() {
		return skill == null ? 0 : skill;
	}
	public void setSkill(Long skill) {
		this.skill = skill;
	}
	public int getAttack() {
		return attack == null ? 0 : attack;
	}
	public void setAttack(Integer attack) {
		this.attack = attack;
	}
	public int getAttBonus() {
		return attBonus == null ? 0 : attBonus;
	}
	public void setAttBonus(Integer attBonus) {
		this.attBonus = attBonus;
	}
	public int getDefBonus() {
		return defBonus == null ? 0 : defBonus;
	}
	public void setDefBonus(Integer defBonus) {
		this.defBonus = defBonus;
	}
	public int getResearch() {
		return research == null ? 0 : research;
	}
	public void setResearch(Integer research) {
		this.research = research;
	}
	public int getMaxAttack() {
		return maxAttack == null ? 0 : maxAttack;
	}
	public void setMaxAttack(Integer maxAttack) {
		this.maxAttack = maxAttack;
	}
	public int getMaxAttBonus() {
		return maxAttBonus == null ? 0 : maxAttBonus;
	}
	public void setMaxAttBonus(Integer maxAttBonus) {
		this.maxAttBonus = maxAttBonus;
	}
	public int getMaxDefBonus() {
		return maxDefBonus == null ? 0 : maxDefBonus;
	}
	public void setMaxDefBonus(Integer maxDefBonus) {
		this.maxDefBonus = maxDefBonus;
	}
	public int getMaxResearch() {
		return maxResearch == null ? 0 : maxResearch;
	}
	public void setMaxResearch(Integer maxResearch) {
		this.maxResearch = maxResearch;
	}
	public int getExpandAttack() {
		return expandAttack == null ? 0 : expandAttack;
	}
	public void setExpandAttack(Integer expandAttack) {
		this.expandAttack = expandAttack;
	}
	public int getExpandAttBonus() {
		return expandAttBonus == null ? 0 : expandAttBonus;
	}
	public void setExpandAttBonus(Integer expandAttBonus) {
		this.expandAttBonus = expandAttBonus;
	}
	public int getExpandDefBonus() {
		return expandDefBonus == null ? 0 : expandDefBonus;
	}
	public void setExpandDefBonus(Integer expandDefBonus) {
		this.expandDefBonus = expandDefBonus;
	}
	public int getExpandResearch() {
		return expandResearch == null ? 0 : expandResearch;
	}
	public void setExpandResearch(Integer expandResearch) {
		this.expandResearch = expandResearch;
	}
	public int getTm() {
		return tm == null ? 0 : tm;
	}
	public void setTm(Integer tm) {
		this.tm = tm;
	}
	public void setTe(Date te) {
		this.te = te;
	}
	/**
	 * The training result that was kept: the four expand values (attack, attBonus, defBonus,
	 * research) joined by "|". They replace the expand values; other text is only kept.
	 */
	public void setEp(String ep) {
		this.ep = ep;
		String[] parts = ep == null ? new String[0] : ep.split("\\|");
		if (parts.length >= 4 && ep.matches("[0-9|]+")) {
			setExpandAttack(Integer.valueOf(parts[0]));
			setExpandAttBonus(Integer.valueOf(parts[1]));
			setExpandDefBonus(Integer.valueOf(parts[2]));
			setExpandResearch(Integer.valueOf(parts[3]));
		}
	}

	/** Experience needed to reach a level: 50 * level * (level + 1). */
	public static int levelToExp(int level) {
		return 50 * level * (level + 1);
	}

	/** Experience at which the level after the reached one starts. */
	public int getNextLevelExp() {
		return levelToExp(getRealLevel() + 1);
	}

	/** The level the experience has reached, never below the stored level. */
	public int getRealLevel() {
		int realLevel = getLevel();
		while (levelToExp(realLevel + 1) <= getExp()) {
			realLevel++;
		}
		return realLevel;
	}

	/** Points not yet put into a property: POINTS_PER_LEVEL for every level from 0 on. */
	public int getUsablePoints() {
		int used = getAttack() + getAttBonus() + getDefBonus() + getResearch();
		int points = POINTS_PER_LEVEL * (getRealLevel() + 1) - used;
		return points > 0 ? points : 0;
	}

	public boolean hasPoints() {
		return getUsablePoints() > 0;
	}

	/** Fighting strength: 100 per attack point. */
	public int getAttackVal() {
		return (getAttack() + getExpandAttack()) * 100;
	}

	/** Attack bonus of the troops in percent: 0.2 per point. */
	public float getAttackBounsVal() {
		return (getAttBonus() + getExpandAttBonus()) * 0.2f;
	}

	/** Defence bonus of the troops in percent: 0.2 per point. */
	public float getDefBounsVal() {
		return (getDefBonus() + getExpandDefBonus()) * 0.2f;
	}

	/** Cut of build and research times in percent: 0.2 per point. */
	public float getResBounsVal() {
		return (getResearch() + getExpandResearch()) * 0.2f;
	}
}
