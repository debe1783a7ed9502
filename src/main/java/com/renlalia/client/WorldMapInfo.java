package com.renlalia.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 世界地图
 *
 */
public class WorldMapInfo implements Serializable {
	private static final long serialVersionUID = -2731687033472075515L;
	private String name;// 城市名称
	private String dname;// 用户名
	private Integer p;//位置
	private Integer s; //是否开放该地块
	private Integer fid;
	private Integer t;// 地形
	private Integer uid;// 用户ID
	private Integer aid;//联盟
	private String ally;//联盟
	private Integer status;
	private Integer o; //主城等级.
	private Integer ew; //生命.
	private Integer milRank;//军衔
	private Integer v;
	
	/**
	 * One list shared by every instance, filled through setListMapInfo.
	 */
	private static List<WorldMapInfo> listMapInfo;
	
	public Integer getStatus() {
		return status;
	}
	public void setStatus(Integer status) {
		this.status = status;
	}
	public Integer getUid() {
		return uid;
	}
	public void setUid(Integer uid) {
		this.uid = uid;
	}
	public Integer getFid() {
		return fid;
	}
	public void setFid(Integer fid) {
		this.fid = fid;
	}
	public Integer getP() {
		return p;
	}
	public void setP(Integer p) {
		this.p = p;
	}
	public Integer getS() {
		return s;
	}
	public void setS(Integer s) {
		this.s = s;
	}
	public Integer getO() {
		return o;
	}
	public void setO(Integer o) {
		this.o = o;
	}
	public Integer getT() {
		return t;
	}
	public void setT(Integer t) {
		this.t = t;
	}
	public Integer getEw() {
		return ew;
	}
	public void setEw(Integer ew) {
		this.ew = ew;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDname() {
		return dname;
	}
	public void setDname(String dname) {
		this.dname = dname;
	}
	public String getAlly() {
		return ally;
	}
	public void setAlly(String ally) {
		this.ally = ally;
	}
	public Integer getAid() {
		return aid;
	}
	
	public static List<WorldMapInfo> getListMapInfo() {
		return listMapInfo;
	}
	public void setAid(Integer aid) {
		this.aid = aid;
	}
	/**
	 * A null or non-positive uid counts as a tile with no user.
	 */
	public boolean hasUser() {
		return uid != null && uid > 0;
	}
	
	/**
	 * Adds the tiles; a tile already held at the same position is replaced, so getTile returns
	 * the newest data.
	 */
	public static void setListMapInfo(List<WorldMapInfo> tiles) {
		if (listMapInfo == null)
			listMapInfo = new ArrayList<WorldMapInfo>();
		for (WorldMapInfo info : tiles)
			listMapInfo.remove(getTile(info.getP()));
		listMapInfo.addAll(tiles);
	}
	/**
	 * Linear search by position p. id must be non-null, and a tile with a null p throws.
	 */
	public static WorldMapInfo getTile(Integer id) {
		if(listMapInfo==null||listMapInfo.isEmpty()){
			return null;
		}
		for (WorldMapInfo info : listMapInfo) {
			if (info.getP().intValue() == id.intValue()){
				return info;
			}
				
		}
		return null;
	}
	private static List<Integer> titleIds;

	public static List<Integer> getTitleIds() {
		return titleIds;
	}
	/**
	 * Adds only ids not already held and returns just the newly added ones. A duplicate within ids
	 * is added once, because later copies see the earlier add.
	 */
	public static List<Integer> setTitleIds(List<Integer> ids) {
		List<Integer> added=new ArrayList<Integer>();
		if(titleIds==null){
			titleIds=new ArrayList<Integer>();
		}
		for (Integer id : ids) {
			if(!containsTitleId(id)){
				titleIds.add(id);
				added.add(id);
			}
		}
		return added;
	}
	public static boolean containsTitleId(int id){
		boolean found=false;
		if(titleIds!=null){
			for (Integer held : titleIds) {
				if(held==id){
					found=true;
					break;
				}
			}
		}
		return found;
	}
	public Integer getMilRank() {
		return milRank;
	}
	public void setMilRank(Integer milRank) {
		this.milRank = milRank;
	}
	
	public Integer getV() {
		return v;
	}
	public void setV(Integer v) {
		this.v = v;
	}
	
}
