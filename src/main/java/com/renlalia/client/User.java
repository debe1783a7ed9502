/*
 * Holds the client-side state of one logged-in player: account fields, the player's cities,
 * buildings, build, combat and science queues, troops, heroes, tasks and goods. Many queries take
 * a city tile ID, and their no-argument forms use currentCity, so setCurrentCity should be called
 * before those forms are relied on. The add methods merge new entries and skip ones that match by
 * key, while the set methods replace whole collections. Every building lookup goes through
 * getCityBuildsByTileID, which refills one shared list. cityBuilds starts null, so SetCityBuilds
 * must run before addCityBuild, hasCityBuild, initCityResourceBuilds or getMaxBuildLevel walk it.
 */
package com.renlalia.client;

import com.renlalia.v2.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class User {
	//用户状态
	public static int STATUS_NORMAL = 1;
	public static int STATUS_NEWBIE = 2;
	public static int STATUS_LOCKED = 3;
	public static int STATUS_DELETING = 4;
	public static int STATUS_RESETING = 5;
	public static int STATUS_FREEWAR = 6;
	public static int STATUS_HOLIDAY = 7;
	
	/**
	 * Only svrLogin(true) changes this flag, and nothing in this class sets it back to false.
	 */
	private boolean isLogged = false;
	private int bind;
	private int amount;
	
	//id 账号
	private String username;
	//帐号密码，本地SessionID
	private String sessionId;
	//用户信息
	private int userID;//用户id
	private String email;
	private int status;
	private int rank;
	private int currentCity; //当前城市id 
	
	private int captialID;//首都id 
	private int trideID;
	private int gender;//用户性别
	private int population;//人口	
	private boolean plus;
	private Date plusEnd;	//plus结束时间
	private int avatar;//头像id
	private String describe;//说明
	public String cityJson;
	public String buildsJson;
	/**
	 * Extra concurrent build slots per city, added to the base count in checkCanBuilding.
	 */
	public int extBuilding = 0;
	//联盟id
	private int allyID;
	//联盟名称
	private String allyName;
	//城市
	private ArrayList<CityInfo> cityInfos = new ArrayList<CityInfo>();
	
	private int culturePoints;
	private int militaryRank; //军衔等级
	private String rankName; // 军衔名称
	/**
	 * Keyed by task request type and created lazily, so it stays null until a task whose reqType
	 * is not 1 arrives.
	 */
	private Map<Integer, TaskItem> taskMap;
	private List<TaskItem> listTask;
	private Map<Integer, Goods> mapGoods;
	/**
	 * Null until SetCityBuilds is called; the lookup helpers guard against null, but the add and
	 * scan methods do not.
	 */
	private ArrayList<Build> cityBuilds = null;
	private ArrayList<BuildQueue> cityBuildQueue = new ArrayList<BuildQueue>();
	private ArrayList<CityTroop> cityTroop = new ArrayList<CityTroop>();
	private ArrayList<BattleTeams> battleTeams;
	/**
	 * Keyed by the city the hero is currently in (inCityID), so each city holds at most one hero.
	 */
	private Map<Integer,Hero> mapHero = new HashMap<Integer, Hero>();
	private int vip;
	private ArrayList<CombatQueue> combatQueue = new ArrayList<CombatQueue>();	//出兵
	private ArrayList<TroopsScienceQueue> tropsScienceQueue;	//兵种科技升级列表
	
	
	private Client client;

	public User(Client client) {
		this.client = client;
	}	
	public String getEmail() {
		return email;
	}
	public void setExtBuilding(int eb){
		extBuilding = eb;
	}
	public int getExtBuilding(){
		return extBuilding;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	//当前登录游戏次数
	private int logNum;
	public int getLogNum() {
		return logNum;
	}
	public void setLogNum(int logNum) {
		this.logNum = logNum;
	}
	
	public List<TaskItem> getListTask(){
		return listTask;
	}
	public Map<Integer, Goods> getListGoods(){
		return mapGoods;
	}
	/**
	 * Returns null both when no goods have been loaded and when the ID is absent.
	 */
	public Goods getGood(Integer goodsId){
		if(mapGoods != null)
			return mapGoods.get(goodsId);
		else 
			return null;
	}
	/**设置用户的道具**/
	public void setListGoods(List<Goods> listGoods){
		// Merges rather than replaces: an ID already present is overwritten by the new object, and
		// goods missing from listGoods stay in the map. listGoods must not be null.
		if(mapGoods == null){
			mapGoods = new HashMap<Integer, Goods>();
		}
		for(int i=0; i< listGoods.size(); i++){
			Goods good = listGoods.get(i);
			mapGoods.put(good.getID(), good);
		}
	}
	public Map<Integer, Hero> getMapHero() {
		return mapHero;
	}
	/**
	 * The key is a city ID, not a hero ID; use getHeroById to look a hero up by its own ID.
	 */
	public Hero getHero(Integer cityId){
		return mapHero.get(cityId);
	}
	/**获取武将**/
	public Hero getHeroById(int heroId){
		// Linear scan over all stored heroes; returns null when no hero has that ID.
		for(Hero hero : mapHero.values()){
			if(hero.getID() == heroId){
				return hero;
			}
		}
		return null;
	}
	public void setMapHero(List<Hero> heros) {
		// Clearing first drops heroes that are not in the new list; a null list leaves the map
		// empty.
		mapHero.clear();
		if (heros != null) {
			for (int i = 0; i < heros.size(); i++) {	
				Hero hero = heros.get(i);
					setHero(hero);
			}
		}
	}
	
	public void setHero(Hero hero){
		//英雄在城市中，且英雄的状态不为休假
		if(hero.getInCityID() == hero.getCityID() && hero.getStatus() != 4){
			mapHero.put(hero.getInCityID(),hero);
		}
	}
	/**英雄出现移除**/
	public void removeHero(Integer heroCityID){
		mapHero.remove(heroCityID);
	}
	/**获取当前城市中的英雄**/
	public Hero getCityHero(){
		return getHero(currentCity);
	}
	
	/**
	 * Keeps the list reference and maps each task whose reqType is not 1 by its reqType. A later
	 * task with the same reqType replaces an earlier one, and entries from earlier calls are not
	 * cleared.
	 */
	public void setListTask(List<TaskItem> listTask){
		this.listTask = listTask;
		if(listTask != null && listTask.size() > 0){
			int size = listTask.size();
			for(int i=0; i< size; i++){
				TaskItem item = listTask.get(i);
					if(item.getReqType() != 1){
						if(taskMap == null){
							taskMap = new HashMap<Integer, TaskItem>();
						}
						taskMap.put(item.getReqType(), item);
					}
			}
		}
	}
	
	/**
	 * Unlike setListTask, the first task stored for a reqType wins. Example: with task A already
	 * under reqType 3, a new task B with reqType 3 is ignored. listTask is still replaced by the
	 * new list.
	 */
	public void addTaskToMap(List<TaskItem> listTask){
		this.listTask = listTask;
		if(listTask != null && listTask.size() > 0){
			int size = listTask.size();
			for(int i=0; i< size; i++){
				TaskItem ti = listTask.get(i);
					if(ti.getReqType() != 1){
						if(taskMap == null){
							taskMap = new HashMap<Integer, TaskItem>();
							taskMap.put(ti.getReqType(), ti);
						}else if(taskMap.get(ti.getReqType()) == null){
							taskMap.put(ti.getReqType(), ti);
						}
					}
				}
			}
		}
	
	public Map<Integer, TaskItem> getTaskMap(){
		return taskMap;
	}
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public ArrayList<CombatQueue> getCombatQueue() {
		return combatQueue;
	}
	public void setCombatQueue(ArrayList<CombatQueue> combatQueue) {
		this.combatQueue = combatQueue;
	}
	/**
	 * Null queues and queues that containCombatQueue reports as already present are dropped.
	 */
	public void addCombatQueue(CombatQueue queue){
		if(queue != null){
			if(!containCombatQueue(queue)){
				this.combatQueue.add(queue);
			}
		}
	}
	public void addCombatQueueList(ArrayList<CombatQueue> list){
		for(CombatQueue q : list){
			addCombatQueue(q);
		}
	}
	/**
	 * An entry counts as a duplicate when both have the same non-zero ID. It also counts when the
	 * incoming march runs between two of the player's own cities and any stored entry has the same
	 * arrival time in milliseconds. Example: a march from city 10 to city 12, both owned, arriving
	 * at the same instant as any stored entry, is skipped. An ID of 0 is only tested by the second
	 * rule.
	 */
	private boolean containCombatQueue(CombatQueue queue) {
		boolean result = false;
		for(CombatQueue q : getCombatQueue()){
			if(q != null){
				if(q.getID() == queue.getID() && queue.getID() != 0)return true;
				if(isMyCity(queue.getFromCityID()) && isMyCity(queue.getToCityID()) && (queue.getArrivalTime().getTime() == q.getArrivalTime().getTime())){
					result = true;
					break;
				}
			}			
		}
		return result;
	}
	/**科技升级队列**/
	public ArrayList<TroopsScienceQueue> getTroopsScienceQueue() {
		return tropsScienceQueue;
	}
	public void addTroopsScienceQueue(ArrayList<TroopsScienceQueue> queue) {
		// Creating the list here lets the single-item overload below iterate it; called on its
		// own, that overload needs tropsScienceQueue to be non-null already.
		if(tropsScienceQueue == null){
			tropsScienceQueue = new ArrayList<TroopsScienceQueue>();
		}
		for(TroopsScienceQueue q : queue){
			addTroopsScienceQueue(q);
		}
	}
	public void setTropsScienceQueue(ArrayList<TroopsScienceQueue> tropsScienceQueue) {
		this.tropsScienceQueue = tropsScienceQueue;
	}
	public void addTroopsScienceQueue(TroopsScienceQueue queue){
		boolean notContain = true;
		for(TroopsScienceQueue q : getTroopsScienceQueue()){
			// Only pending entries block an add, and all four keys must match. intValue is used
			// because == on two Integer objects compares references, not values.
			if(!q.getCompleted() && 
			q.getTroopID().intValue() == queue.getTroopID().intValue() && 
			q.getLevel().intValue() == queue.getLevel().intValue() && 
			q.getCityID().intValue() == queue.getCityID().intValue() && 
			q.getScienceType().intValue() == queue.getScienceType().intValue()){
				notContain = false;
				break;
			}
		}
		if(notContain)getTroopsScienceQueue().add(queue);
	}
	/**
	 * Returns a new list, empty when nothing matches; the science queue must already exist.
	 */
	public ArrayList<TroopsScienceQueue> getTroopsScienceQueue(int tileID,int scienceType){
		ArrayList<TroopsScienceQueue> list = new ArrayList<TroopsScienceQueue>();
		for(TroopsScienceQueue t : getTroopsScienceQueue()){
			if(t.getCityID() == tileID && t.getScienceType() == scienceType){
				list.add(t);
			}
		}
		return list;
	}
	/**根据建造时间和主城等级计算实际花费时间*/
	public int getBuildTime(Integer seconds) {
		// Building ID 24 is the one GetMainBuilding treats as the main building. Example: 600
		// seconds at level 10 gives a percent of 80, so 600 * 80 / 100 = 480. With no such
		// building in the current city, seconds is returned unchanged.
		Build b = getBuildById(24);
		if(b == null)return seconds;
		int p = getBuildTimePercent(b.getLevel());
		return (int) (seconds * p / 100.0f);
	}
	/**根据主城等级获取建造指数*/
	public int getBuildTimePercent(int level) {
		// Each level cuts 2 percent: level 0 gives 100, level 10 gives 80, level 50 gives 0.
		return (int) (100.0f - 2.0f * level);
	}
	public ArrayList<BuildQueue> getCityBuildQueue() {
		return cityBuildQueue;
	}
	public synchronized void initCityResourceBuilds(){
		ArrayList<Build> list = new ArrayList<Build>();
		// Points 1 to 18 of the current city: each point without a building gets a default one for
		// the city's field type, and addCityBuild then skips those already present by tile and
		// point.
		for (int i = 1;i < 19; i++){
			Build b = getBuild(i);
			if(b == null) {
				b = getCityResourceBuild(i);
			}
			list.add(b);
		}
		for(Build b : list){
			addCityBuild(b);
		}
	}
	
	public void setCityBuildQueue(ArrayList<BuildQueue> queue){
		// Clearing and refilling keeps the same list object, so references from getCityBuildQueue
		// stay valid. Buildings under pending entries are then marked with status 2; those under
		// completed entries keep their status.
		cityBuildQueue.clear();
		cityBuildQueue.addAll(queue);
		for(BuildQueue q : cityBuildQueue){
			if(!q.getCompleted()){
				Build b = getBuild(q.getTileID(), q.getPointID());
				if(b != null){
					b.setStatus(2);
				}
			}
		}
	}
	public void addCityBuildQueue(BuildQueue queue){		
		// The duplicate check looks in the queue's own tile by point, and only pending entries
		// count.
		if(getBuildQueue(queue.getTileID(), queue.getPointID()) == null){
			cityBuildQueue.add(queue);
		}
	}
	/**更新城市资源**/
	public void updateResource(Resource resource){
		// Overwrites the four amounts and the last-check value; a tile that is not among the
		// player's cities is ignored.
		CityInfo cityInfo = getCityInfo(resource.getTileID());
		if(cityInfo != null){
			cityInfo.setWood(resource.getWood());
			cityInfo.setClay(resource.getClay());
			cityInfo.setIron(resource.getIron());
			cityInfo.setFood(resource.getFood());							
			Utils.debug("User", "lastCheck:" + resource.getLastCheck());
			cityInfo.setLastCheck(resource.getLastCheck());
		}
	}
	public void updateResource(String resource,int cityId){
		CityInfo cityInfo = getCityInfo(cityId);
		if(cityInfo != null){
			// The string holds four deltas in the order wood|clay|iron|food, added to the current
			// amounts; the pipe is escaped because split takes a regex. Example: "100|-20|0|5" on
			// 500 wood gives 600 wood. Fewer than four parts or a non-numeric part makes it throw.
			String parts[] = resource.split("\\|");
			cityInfo.setWood(cityInfo.getWood() + Integer.parseInt(parts[0]));
			cityInfo.setClay(cityInfo.getClay() + Integer.parseInt(parts[1]));
			cityInfo.setIron(cityInfo.getIron() + Integer.parseInt(parts[2]));
			cityInfo.setFood(cityInfo.getFood() + Integer.parseInt(parts[3]));
		}
	}
	public void updateFood(int tileID, int food){
		// Subtracts the food rather than setting it; tileID must be one of the player's cities.
		CityInfo cityInfo = getCityInfo(tileID);
		cityInfo.setFood(cityInfo.getFood() - food);
	}
	
	public ArrayList<CityInfo> getCityInfoList(){
		return cityInfos;
	}
	/**
	 * No duplicate check, so adding the same tile twice leaves two entries, and getCityInfo
	 * returns the first.
	 */
	public void addCityInfo(CityInfo cf){
		if(cityInfos != null){
			cityInfos.add(cf);
		}		
	}
	
	public BuildQueue getBuildQueue(int tileID, int pointID){
		for(BuildQueue queue : getCityBuildQueue()){
			// Completed entries are skipped, so a point whose only entries are finished returns
			// null.
			if(queue.getTileID() ==  tileID && queue.getPointID() == pointID && !queue.getCompleted()){
				return queue;
			}
		}
		return null;
	}
	/**移除建筑队列**/
	public void removeBuildQueue(int tileId, int pointId){
		// Removes every entry at that tile and point, completed or not; the iterator's remove
		// avoids a ConcurrentModificationException during the loop.
		Iterator<BuildQueue> it = getCityBuildQueue().iterator();
		while(it.hasNext()){
			BuildQueue q = it.next();
			if(q.getTileID() == tileId && q.getPointID() == pointId){
				it.remove();
			}
		}
	}
	public BuildQueue getBuildQueue(int pointID){
		return getBuildQueue(currentCity, pointID);
	}
	public ArrayList<BuildQueue> getCurrentBuildQueue(){
		ArrayList<BuildQueue> list = null;
		// Returns null when the whole queue is empty, but an empty list when entries exist and
		// none is pending in the current city; callers must handle both.
		if(cityBuildQueue == null || cityBuildQueue.size() == 0){}
		else{
			list = new ArrayList<BuildQueue>();
			for(BuildQueue q : getCityBuildQueue()){
				if(q.getTileID() == currentCity  && !q.getCompleted()){					
					list.add(q);
				}
			}
		}				
		
		return list;
	}
	public Boolean hasBuildQueue(){
		Boolean b = false;
		// True only when the current city has at least one pending entry.
		if(cityBuildQueue == null || cityBuildQueue.size() < 1)return b;
		for(BuildQueue q : getCityBuildQueue()){
			if(q.getTileID() == currentCity  && !q.getCompleted()){
				b = true;
				break;
			}
		}
		return b;
	}
	
	/**获取军队人口消耗**/
	public int getTroopsUpkeep(){
		// Counts troops whose home city is the current one, wherever they are stationed, adding
		// unit upkeep times quantity for each matching Arm. Example: 30 units of a troop with
		// upkeep 2 add 60.
		int upkeep = 0;
		List<Arm> armList= Armies.getArmList();
		for(CityTroop v:cityTroop){
			if(currentCity == v.getCityID()){
				for(Arm a: armList){
					if(v.getTroopID().intValue() == a.getID().intValue()){
						upkeep += a.getUpkeep() * v.getQuantity();
					}
				}
			}
		}
		return upkeep;
	}
	
	public ArrayList<CityTroop> getCurrentCityTroop(){
		// Includes troops owned by the current city and foreign troops stationed in it, unlike
		// getCurrentCityTroops, which keeps only home garrison units.
		ArrayList<CityTroop> list = new ArrayList<CityTroop>();
		for(CityTroop t:cityTroop){
			if(currentCity == t.getCityID() || currentCity == t.getInCityID()){
				list.add(t);
			}
		}
		return list;
	}
	/**根据城市id获取驻守的兵*/
	public ArrayList<CityTroop> getCityTroop(int cityId){
		ArrayList<CityTroop> list = new ArrayList<CityTroop>();
		for(CityTroop t : cityTroop){
			if(cityId == t.getCityID() || cityId == t.getInCityID()){
				list.add(t);
			}
		}
		return list;
	}
	/***
	 * 是否是我的城市
	 * @param cityid
	 * @return
	 */
	public boolean isMyCity(int cityid){
		// Matches against the tile IDs in cityInfos; containCombatQueue uses it to spot marches
		// between the player's own cities.
		ArrayList<CityInfo> cities = this.getCityInfoList();
		boolean found = false;
		for(CityInfo c : cities){
			if(cityid == c.getTileID()){
				found = true;
				break;
			}
		}
		return found;
	}
	/**用户所有的兵*/
	public ArrayList<CityTroop> getCityTroop(){
		return cityTroop;
	}
	public void setCityTroop(ArrayList<CityTroop> troops){
		cityTroop = troops;
	}
	public void addCityTroop(CityTroop t){
		cityTroop.add(t);
	}
	/**获取城市的兵**/
	public ArrayList<CityTroop> getCityTroopsByTileID(int tileID){
		// Keeps troops that belong to tileID, are stationed there, have garrison type 1 and a
		// quantity of 0 or more. Always returns a new list, empty for a null or empty troop list.
		ArrayList<CityTroop> list = new ArrayList<CityTroop>();
		if(cityTroop == null)return list;
		if(cityTroop.size() == 0)return list;
		for(CityTroop c : cityTroop){
			if(c.getCityID() == tileID)
				if(c.getInCityID() == tileID)//是否在驻守城
					if(c.getGarrisonType() == 1)
						if(c.getQuantity() >= 0){
							list.add(c);
						}
		}
		return list;
	}
	/**现在的城市里某种兵的兵力**/
	public int getCityTroopsCountByTileID(int tileID,int type){
		// Returns the quantity of the first troop whose Armies type matches; 0 means either none
		// present or a zero count.
		ArrayList<CityTroop> list = getCityTroopsByTileID(tileID);
		for(CityTroop c : list){
			int armType = Armies.getTroopType(c.getTroopID()); 
			if(armType == type){
				return c.getQuantity();
			}
		}
		return 0;
	}
	/**获取现在主城拥有的工兵id**/
	public int getCityPioneerTroopID(int tileID, int type){
		// Returns the troop ID of the first matching troop, or 0 when none matches.
		ArrayList<CityTroop> list = getCityTroopsByTileID(tileID);
		for(CityTroop c : list){
			int armType = Armies.getTroopType(c.getTroopID()); 
			if(armType == type){
				return c.getTroopID();
			}
		}
		return 0;
	}
	
	/**获取我的当前城市拥有的兵**/
	public  ArrayList<CityTroop> getCurrentCityTroops(){
		return getCityTroopsByTileID(currentCity);
	}
	
	public void login(String login_account, String pwd){
		// The second argument is kept in sessionId and is what getPwd returns.
		this.username = login_account;
		this.sessionId = pwd;	
	}
	
	public void svrLogin(boolean logged){
		if(logged){
			this.isLogged = logged;
		}
	}
	
	//用户名
	public String getUsername() {
		return username;
	}
	//用户名
	public void setUsername(String username) {
		this.username = username;
	}	
	public String getPwd(){
		return sessionId;
	}
	//账号id
	public int getUserID() {
		return userID;
	}
	//账号id
	public void setUserID(int userID) {
		this.userID = userID;
	}
	public int getCurrentCity(){
		return currentCity;
	}
	public void setCurrentCity(int cityID){
		this.currentCity = cityID;
	}
	//首都id 
	public void setCaptialID(int captialID){
		this.captialID = captialID;
	}
	public int getCaptialID(){
		return this.captialID;
	}	
	public void setTrideID(int trideID){
		this.trideID = trideID;
	}
	public int getTrideID(){
		return this.trideID;
	}
	//用户性别
	public void setGender(int gender){
		this.gender = gender;
	}
	public int getGender(){
		return this.gender;
	}
	//人口
	public void setPopulation(int population){
		this.population = population;
	}
	public int getPopulation(){
		return this.population;
	}	
	public boolean isPlus(){
		// Reads the flag from the current city's CityInfo, not from a field of this class, so the
		// current city must be in cityInfos.
		return getCityInfo().getIsPlus();
	}	
	//plus结束时间
	public void setPlusEnd(Date plusEnd){
		this.plusEnd = plusEnd;
	}
	public Date getPlusEnd(){
		return this.plusEnd;
	}	
	//头像
	public void setAvatar(int avatar){
		this.avatar = avatar;
	}
	public int getAvatar(){
		return this.avatar;
	}
	//说明
	public void setDescribe(String describe){
		this.describe = describe;
	}
	public String getDescribe(){
		return this.describe;
	}
	
	public void SetCityBuilds(ArrayList<Build> bs){
		
		this.cityBuilds = bs;
	}
	/**根据城市id获取城市信息**/
	public CityInfo getCityInfo(int tileId){
		// Returns the first city with that tile ID, or null.
		CityInfo info = null;
		for(CityInfo c : cityInfos){
			if(c.getTileID() == tileId){
				info = c;
				break;
			}
		}
		return info;
	}
	public boolean CheckResouce(int _wood, int _clay, int _iron, int _food) {
		// Delegates to the current city's CityInfo, so the current city must be in cityInfos.
		return getCityInfo().CheckResouce(_wood,_clay,_iron,_food);
	}	
	public CityInfo getCityInfo(){
		return getCityInfo(currentCity);
	}
	/**获取主城资源建筑**/
	public Build getCityResourceBuild(int pointId){
		
		CityInfo cityInfo = getCityInfo();
		// Takes the default building for the city's field type and point, then stamps it with the
		// current city and status 1.
		Build b = Buildings.getDefaultBuild(cityInfo.getFieldType(), pointId);
		b.setTileID(currentCity);
		b.setStatus(1);
		return b;
		
	}
	
	public ArrayList<Build> getCityBuilds(){
		return this.cityBuilds;
	}
	public synchronized void addCityBuild(Build b){		
		// Duplicates by tile and point are skipped; cityBuilds must be set first.
		if(!hasCityBuild(b)){
			cityBuilds.add(b);
		}
	}
	public ArrayList<Build> CurrentCityBuilds(){
		return getCityBuildsByTileID(currentCity);
	}
	/**
	 * Shared result buffer: each getCityBuildsByTileID call clears and refills this same object,
	 * so a list kept from an earlier call changes on the next lookup.
	 */
	ArrayList<Build> list = new ArrayList<Build>();
	/**根据城市id 获取城里的建筑**/
	public ArrayList<Build> getCityBuildsByTileID(int tileID){
		// Clearing first keeps results from an earlier call out of this one.
		list.clear();
		if(cityBuilds != null)
		for(int i=0;i<cityBuilds.size();i++){
			if((cityBuilds.get(i)!=null)
				&&(cityBuilds.get(i).getTileID() == tileID))
			list.add(cityBuilds.get(i));
		}
		return list;
	}
	/**移除某城市id的 建筑**/
	public void removeCityBuildByPoitId(Build b){
		
		// The tile of b is ignored; only the current city and b's point are matched, and just the
		// first match is removed.
		if(cityBuilds != null)
			for(int i=0;i<cityBuilds.size();i++){
				if((cityBuilds.get(i)!=null)
					&&(cityBuilds.get(i).getTileID() == currentCity)
					&& (b.getPointID().intValue() == cityBuilds.get(i).getPointID()))
				{cityBuilds.remove(i);return;}
			}
		
	}
	/**移除某城市id的 建筑**/
	public void removeCityBuildByPointId(int cityId, int pointId){
		
		// Removes only the first match and returns; no-op when none matches or cityBuilds is null.
		if(cityBuilds != null)
			for(int i=0;i<cityBuilds.size();i++){
				if((cityBuilds.get(i)!=null)
					&&(cityBuilds.get(i).getTileID() == cityId)
					&& (pointId == cityBuilds.get(i).getPointID()))
				{cityBuilds.remove(i);return;}
			}
		
	}
	/**更新某城市id的 建筑等级**/
	public void updateCityBuildLevelByPointId(int cityId, int pointId,int level){
		
		// Updates only the first match; no-op when the point has no building.
		if(cityBuilds != null)
			for(int i=0;i<cityBuilds.size();i++){
				if((cityBuilds.get(i)!=null)
					&&(cityBuilds.get(i).getTileID() == cityId)
					&& (pointId == cityBuilds.get(i).getPointID()))
				{cityBuilds.get(i).setLevel(level);return;}
			}
		
	}
	public int GetBuildCount(int buildID){
		
		return GetBuildCount(currentCity, buildID);
	}
	public int GetBuildCount(int tileID,int buildID){
		// Counts every building with this build ID in the city, so repeated buildings such as
		// resource fields count once each.
		int result = 0;
		ArrayList<Build> list = getCityBuildsByTileID(tileID);
		if(list.isEmpty())return 0;
		else for(Build b : list){
			if(b.getBuildID() == buildID)
					result++;
		}
		return result;
	}
	public ArrayList<Build> getCurrentCityBuilds(){
		return getCityBuildsByTileID(currentCity);
	}
	public int getBuildMaxLevel(int buildID){
		return getBuildMaxLevel(currentCity, buildID);
	}
	/**实际建筑最大等级**/
	public int getBuildMaxLevel(int tileID,int buildID){
		// Returns 0 when the city has no such building, whereas getMaxBuildLevel scans all cities
		// and returns -1.
		int result = 0;
		ArrayList<Build> list = getCityBuildsByTileID(tileID);
		if(list.isEmpty())return 0;
		else for(Build b : list){
			if(b.getLevel() > result && b.getBuildID() == buildID)
					result = b.getLevel();
		}
		return result;
	}
	public Build getBuild(int tileID, int pointID){
		ArrayList<Build> list = getCityBuildsByTileID(tileID);
		if(list.isEmpty())return null;
		else {
			for(Build b : list){
				if(b.getPointID() == pointID)
					return b;
			}
		}
		return null;
	}	
	public Boolean hasBuild(int tileID, int buildID){
		ArrayList<Build> list = getCityBuildsByTileID(tileID);
		if(list.isEmpty())return false;
		else {
			for(Build b : list){
				if(b.getBuildID() == buildID)
					return true;
			}
		}
		return false;
	}
	public Boolean hasPointBuild(int tileID, int pointID){
		ArrayList<Build> list = getCityBuildsByTileID(tileID);
		if(list.isEmpty())return false;
		else {
			for(Build b : list){
				if(b.getPointID() == pointID)
					return (b.getBuildID() > 4 && b.getLevel() == 0 && b.getStatus() == 1) ? false : true;
			}
		}
		return false;
	}
	public Build GetMainBuilding(){
		ArrayList<Build> list = getCityBuildsByTileID(currentCity);
		for(Build b : list){
			if(b.getBuildID() == 24)
				return b;
		}
		return null;
	}
	public Build getBuildById(int buildId){
		ArrayList<Build> list = getCityBuildsByTileID(currentCity);
		int size = list.size();
		for(int i=0; i< size; i++){
			Build b = list.get(i);
			if(b.getBuildID() == buildId){
				return b;
			}
		}
		return null;
	}	
	public boolean checkCanFix(int buildID){
		// buildID is not used: any pending action-3 entry in the current city with a future due
		// time blocks the action.
		for(BuildQueue queue : getCityBuildQueue()){
			if(queue.getTileID() ==  currentCity && queue.getBuildAction() == 3 
					&& !queue.getCompleted() && queue.getDueTime().getTime() > MConsCalculate.getCurrentTime()){
				return false;
			}
		}
		return true;
	}
	
	public Boolean checkCanBuilding(int buildID){
		// Slots start at 1, add 1 when trideID is 1, then add extBuilding. Pending non-action-3
		// entries with future due times in the current city are counted, and false is returned
		// once they reach the slot count. Example: trideID 1 and extBuilding 1 give 3 slots, so a
		// third active entry blocks. buildID is not used.
		int baseCount = 1;
		int curCount = 0;
		if(trideID == 1)baseCount++;
		baseCount += extBuilding;
		for(BuildQueue queue : getCityBuildQueue()){
			if(queue.getTileID() !=  currentCity) continue;
			if(!queue.getCompleted() && queue.getBuildAction() != 3 &&
					queue.getDueTime().getTime() > MConsCalculate.getCurrentTime())
				curCount++;
			if(baseCount <= curCount){
				return false;
			}
		}
		Utils.debug("checkCanBuilding:", "baseCount:" + baseCount +"curCount:" + curCount);
		return true;
	}
	public Boolean hasPointBuild(int pointID){
		return hasPointBuild(currentCity,pointID);
	}	
	public int getBuildLevel(int pointID){	
		return getBuildLevel(currentCity, pointID);
	}	
	public int getBuildLevel(int cityID, int pointID){
		Build b = getBuild(cityID,pointID);
		return b != null ? b.getLevel() : 0;	
	}
	
	public int getMaxBuildLevel(int buildId){
		// Scans buildings in all cities, skipping nulls, and returns -1 when none has this ID;
		// cityBuilds must be set.
		int maxLevel = -1;
		for(Build b : cityBuilds){
			if(b != null){
				if(b.getBuildID() == buildId && b.getLevel() > maxLevel)
					maxLevel = b.getLevel();
			}
		}
		return maxLevel;
	}
	public Boolean hasBuild(int buildID){
		return hasBuild(currentCity, buildID);
	}
	
	public Build getBuild(int pointID){
		return getBuild(currentCity, pointID);
	}	
	
	public Boolean hasCityBuild(Build cb){		
		// Matches only by tile and point, so a different building type on the same point still
		// counts as present.
		for(Build b : cityBuilds){
			if(b.getTileID().intValue() == cb.getTileID().intValue() && b.getPointID().intValue() == cb.getPointID().intValue())
				return true;
		}
		return false;
	}
	
	public void setAllyID(int allyID){
		this.allyID = allyID;
	}
	public int getAllyID(){
		return allyID;
	}
	
	public void setAllyName(String allyName){
		this.allyName = allyName;
	}
	
	public String getAllyName(){
		return allyName;
	}
	public void getPioneerCount(int currentCity) {
		
	}
	//军衔级别
	public Integer getRank() {
		return rank;
	}
	//军衔级别
	public void setRank(Integer rank) {
		this.rank = rank;
		
	}
	public void setCulturePoints(int culturePoints) {
		this.culturePoints = culturePoints;		
	}
	public int getCulturePoints() {
		return this.culturePoints;
	}
	public int getMilitaryRank() {
		return militaryRank;
	}
	public void setMilitaryRank(int militaryRank) {
		this.militaryRank = militaryRank;
	}
	public String getRankName() {
		return rankName;
	}
	public void setRankName(String rankName) {
		this.rankName = rankName;
	}	
	public int getBind() {
		return bind;
	}
	public void setBind(int bind) {
		this.bind = bind;
	}
	public int getAmount() {
		return amount;
	}
	public void setAmount(int amount) {
		this.amount = amount;
	}
	public int getVip() {
		return vip;
	}
	public void setVip(int vip) {
		this.vip = vip;
	}
	public void setBattleTeams(ArrayList<BattleTeams> bt){
		battleTeams = bt;
	}
	
	public ArrayList<BattleTeams> getBattleTeams(){
		return battleTeams;
	}
	public int getMyTeamID() {
		// Returns the first non-zero team marker; 0 when teams are loaded but none is marked or
		// the list is empty, and 2 when no teams were ever set.
		int myTeamID = 0;
		if(battleTeams != null){
			for (BattleTeams team : battleTeams) {
				if(team.getMyTeam() != 0){
					myTeamID = team.getMyTeam();
					break;
				}
			}
		}else{
			myTeamID = 2;
		}
		return myTeamID;
	}	
}
