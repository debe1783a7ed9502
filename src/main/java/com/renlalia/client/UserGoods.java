/*
 * Represents one item the user owns, with its stack amount, position, durability, gem, hole count,
 * special effect, skill bitmask and a key/value extData string, on top of the ItemInfo base.
 * Static helpers serve the rest of the client. getResource maps an item category code to a label
 * string resource. removeUG takes an amount off entries in the cached item list stored under
 * "_user_goods". getGoodDes builds an HTML text for the item from its Goods definition, and uses
 * checkGoodsSkill to list each skill bit that is set.
 */
package com.renlalia.client;

import android.content.Context;

import com.renlalia.uc.R;
import com.renlalia.utils.CacheMgr;
import com.renlalia.v2.Utils;
import com.renlalia.v2.application.MGameApplication;
import com.renlalia.v2.drag.ItemInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class UserGoods extends ItemInfo implements Serializable {
	private static final long serialVersionUID = 12345L;
	/**
	 * Item category codes. getResource maps each one to a label, and getGoodDes compares
	 * Goods.getType() against Armoy.
	 */
	public static final int Consumable = 1;//消耗品
	public static final int Armoy = 2;//装备
	public static final int Blueprint = 3;//蓝图
	public static final int Resources = 4;
	public static final int SkillBook = 5;
	public static final int Present = 6;
	public static final int Task = 7;//任务
	public static final int Star = 8;//星尘
	
	/**
	 * 统治者（闪避回复）
	 */
	public final static int GoodsSkill_Dominator = 0x1;
	/**
	 * 幸运儿（部分状态增加）
	 */
	public final static int GoodsSkill_Lucky = 0x2;
	/**
	 * 闪避者（额外闪避率）
	 */
	public final static int GoodsSkill_Dodge = 0x4;
	/**
	 * 调度员（增加统帅和统御所有者1级）
	 */
	public final static int GoodsSkill_Dispatch = 0x8;
	/**
	 * 市政官（公务员出征只有1级）
	 */
	public final static int GoodsSkill_Civil = 0x10;
	/**
	 * 重生者(30%几率满血复活)
	 */
	public final static int GoodsSkill_Rebirth = 0x20;
	/**
	 * 不破者（每场战斗有一次免死的效果）
	 */
	public final static int GoodsSkill_Indestructible = 0x40;
	/**
	 * 征服者（额外主将50%攻击力）
	 */
	public final static int GoodsSkill_Conquer = 0x80;
	/**
	 * 贪婪（Lv1 提高卡牌抽取的机率, Lv2 多获得1张卡牌）
	 */
	public final static int GoodsSkill_Greed = 0x100;
	/**
	 * 天赋（每场战斗开始时怒气值随机在某范围内）
	 */
	public final static int GoodsSkill_Talent = 0x200;
	/**
	 * 行动力
	 */
	public final static int GoodsSkill_AP = 0x400;
	/**
	 * 碎甲者（被该玩家任命为主将的武将防御战前低于70%时，防御有20%几率为1/2）
	 */
	public final static int GoodsSkill_Sunder = 0x800;
	/**
	 * 没有任何技能
	 */
	public final static int GoodsSkill_None = 0;
	
	/**
	 * All fields are boxed Integers, so any field left unset is null. getGoodDes unboxes effect
	 * and skill for armor items and would throw there on null.
	 */
	private Integer id;
	private Integer goodsId;
	private Integer userId;
	private Integer amount;//数量
	private Integer pos;//位置
	private Integer durability;//耐久度
	private Integer gem;//宝石
	private Integer slot;//孔数
	private Integer effect;//特效
	/**
	 * Bitmask of GoodsSkill_* flags, so one item can hold several skills at once.
	 */
	private Integer skill;//技能
	
	/**
	 * Key/value text parsed by Utils.GetDictForString in getGoodDes, which reads the keys "s" and
	 * "t" as integers.
	 */
	private String extData;
	
	/**
	 * Returns 0 rather than a resource id for any code outside 1 to 8.
	 */
	public static int getResource(int type){
		switch (type) {
		case Consumable:
			return R.string.new_39;
		case Armoy:
			return R.string.new_40;
		case Blueprint:
			return R.string.new_41;
		case Resources:
			return R.string.new_42;
		case SkillBook:
			return R.string.new_43;
		case Present:return R.string.new_44;
		case Task:return R.string.new_45;
		case Star:return R.string.t_19;
		}
		return 0;
	}
	
	public Integer getGem() {
		return gem;
	}
	public void setGem(Integer gem) {
		this.gem = gem;
	}
	public Integer getSlot() {
		return slot;
	}
	public void setSlot(Integer slot) {
		this.slot = slot;
	}
	public Integer getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(Integer goodsId) {
		this.goodsId = goodsId;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		// Setting the id also sets the inherited screen field to 1, before the id is stored.
		this.screen=1;
		this.id = id;
	}
	public Integer getUserId() {
		return userId;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
	public Integer getAmount() {
		return amount;
	}
	public void setAmount(Integer amount) {
		this.amount = amount;
	}
	public Integer getPos() {
		return pos;
	}
	public void setPos(Integer pos) {
		this.pos = pos;
	}
	public Integer getDurability() {
		return durability;
	}
	public void setDurability(Integer durability) {
		this.durability = durability;
	}
	public String getExtData() {
		return extData;
	}
	public void setExtData(String extData) {
		this.extData = extData;
	}
	public UserGoods() {}
	public UserGoods(ItemInfo ui) {
		super(ui);
	}

	/**
	 * Copy constructor.
	 */
	public UserGoods(UserGoods other){
		// other is passed to the ItemInfo constructor for the inherited state. The lines below
		// assign this class's fields by reference, which shares the same immutable Integer and
		// String objects.
		super(other);
		this.id = other.id;
		this.goodsId = other.goodsId;
		this.userId = other.userId;
		this.amount = other.amount;
		this.pos = other.pos;
		this.durability = other.durability;
		this.gem = other.gem;
		this.slot = other.slot;
		this.effect = other.effect;
		this.skill = other.skill;
		this.extData = other.extData;
		this.title=other.title;
		this.filtered = other.filtered;
		this.customIcon = other.customIcon;
	}
	public Integer getEffect() {
		return effect;
	}
	public void setEffect(Integer effect) {
		this.effect = effect;
	}
	/**
	 * title, filtered and customIcon are copied by the copy constructor along with the item
	 * fields.
	 */
	String title;
	public Integer getSkill() {
		return skill;
	}
	public void setSkill(Integer skill) {
		this.skill = skill;
	}
	/**
	 * True only when every bit of the given mask is set in this.skill, so a mask of 0 always
	 * matches. Example: skill 0x5 (Dominator and Dodge) with mask 0x4 gives 5&4 = 4, true; with
	 * mask 0x2 it gives 0, false. This unboxes this.skill, so skill must be non-null.
	 */
	public boolean checkGoodsSkill(int skill){
		return (this.skill&skill) == skill;
	}
	public boolean filtered;
	public boolean customIcon;
	/**
	 * Subtracts amount from each cached entry whose id equals id, and removes the entry when its
	 * amount is amount or less. With no cache it does nothing, and an id of 0 skips every entry.
	 * Example: an entry holding 5 becomes 2 after amount 3, and is removed after amount 5 or more.
	 */
	public static  void removeUG(int id,int amount){
		//刷新背包
		@SuppressWarnings("unchecked")
		ArrayList<UserGoods> cached = (ArrayList<UserGoods>) CacheMgr.getCache("_user_goods", false);
		if(cached == null)return ;
		UserGoods item = null;
		for(int i=0;i<cached.size();i++){
			item = cached.get(i);
			if(id==0){
				continue;
			}
			if(item.getId()==id){
				if(item.getAmount()<=amount){
					// Removing shifts later elements left, so i is stepped back to visit the
					// element that moved into slot i.
					cached.remove(item);
					i--;
				}else{
					item.setAmount(item.getAmount()-amount);
				}
			}
		}
	}
	/**
	 * Builds the HTML description shown for an item. When good is null, the goods definition is
	 * looked up by goodsId; when that finds none, the description is empty. Sections appear in a
	 * fixed order: special effect, skills, the extData details for effect 20000–21000, then the
	 * base description.
	 */
	public static String getGoodDes(Context context,UserGoods userGoods,Goods good){
		StringBuilder sb = new StringBuilder();
		Goods goods = null;
		if(good==null){
			// With no definition passed in, it is looked up on the current user by goodsId. A null
			// result skips every section and returns the empty string.
			goods=MGameApplication.Instance().getCurrentUser().getGood(userGoods.getGoodsId());
		}else{
			goods=good;
		}
		// Effect section, only for armor whose effect is above 0. Short-circuiting means getEffect
		// is not read for other types.
		if(goods!=null&&goods.getType()==UserGoods.Armoy&&userGoods.getEffect()>0){
			sb.append(context.getString(R.string.tt_31)+"<br/>");
			String slotName="";
			// Slots 1 to 4 each pick a label. Any other slot leaves slotName empty, so the
			// formatted text carries an empty slot name.
			if(goods.getSlot()==1){
				slotName=context.getString(R.string.tt_32);
			}else if(goods.getSlot()==2){
				slotName=context.getString(R.string.tt_34);
			}else if(goods.getSlot()==3){
				slotName=context.getString(R.string.tt_33);
			}else if(goods.getSlot()==4){
				slotName=context.getString(R.string.tt_35);
			}
			// 9999 uses a text with just the slot name. Any other effect is read as an Arm id, and
			// an id Armies cannot resolve appends nothing, though the trailing breaks are still
			// added.
			if(userGoods.getEffect()==9999){
				sb.append(String.format("&nbsp;&nbsp;<font color='yellow'>%s</font>", context.getString(R.string.tt_36,slotName)));
			}else if(userGoods.getEffect()!=0){
				//获取目标兵种.
				Arm arm=Armies.getArm(userGoods.getEffect());
				if(arm!=null){
					sb.append(String.format("&nbsp;&nbsp;<font color='yellow'>%s</font>", context.getString(R.string.tt_37,slotName,arm.getName())));
				}
				
			}
			
			
			
			sb.append("<br/><br/>");
		}
		// Skills section: one formatted line for each set flag, in ascending bit order from
		// Dominator (0x1) to Sunder (0x800). Example: skill 0x21 yields the Dominator line, then
		// the Rebirth line.
		if(goods!=null&&goods.getType()==UserGoods.Armoy&&userGoods.getSkill()!=UserGoods.GoodsSkill_None){
			sb.append(context.getString(R.string.tt_18)+"<br/>");
			String skillLine="&nbsp;&nbsp;<font color='red' fontsize='12sp'>%s</font> <font color='yellow'>-- %s</font><br/>";
			if(userGoods.checkGoodsSkill(UserGoods.GoodsSkill_Dominator)){//统治者
				sb.append(String.format(skillLine, context.getString(R.string.tt_19),context.getString(R.string.tt_19_desc)));
			}
			if(userGoods.checkGoodsSkill(UserGoods.GoodsSkill_Lucky)){//幸运儿
				sb.append(String.format(skillLine, context.getString(R.string.tt_20),context.getString(R.string.tt_20_desc)));
			}
			if(userGoods.checkGoodsSkill(UserGoods.GoodsSkill_Dodge)){//闪避者
				sb.append(String.format(skillLine, context.getString(R.string.tt_21),context.getString(R.string.tt_21_desc)));
			}
			if(userGoods.checkGoodsSkill(UserGoods.GoodsSkill_Dispatch)){
				sb.append(String.format(skillLine, context.getString(R.string.tt_22),context.getString(R.string.tt_22_desc)));//调度
			}
			if(userGoods.checkGoodsSkill(UserGoods.GoodsSkill_Civil)){
				sb.append(String.format(skillLine, context.getString(R.string.tt_23),context.getString(R.string.tt_23_desc)));//市政
			}
			if(userGoods.checkGoodsSkill(UserGoods.GoodsSkill_Rebirth)){
				sb.append(String.format(skillLine, context.getString(R.string.tt_24),context.getString(R.string.tt_24_desc)));//重生
			}
			if(userGoods.checkGoodsSkill(UserGoods.GoodsSkill_Indestructible)){
				sb.append(String.format(skillLine,  context.getString(R.string.tt_25),context.getString(R.string.tt_25_desc)));//不破
			}
			if(userGoods.checkGoodsSkill(UserGoods.GoodsSkill_Conquer)){
				sb.append(String.format(skillLine,  context.getString(R.string.tt_26),context.getString(R.string.tt_26_desc)));//征服
			}
			if(userGoods.checkGoodsSkill(UserGoods.GoodsSkill_Greed)){
				sb.append(String.format(skillLine,  context.getString(R.string.tt_27),context.getString(R.string.tt_27_desc)));//贪婪
			}
			if(userGoods.checkGoodsSkill(UserGoods.GoodsSkill_Talent)){
				sb.append(String.format(skillLine,  context.getString(R.string.tt_28),context.getString(R.string.tt_28_desc)));//天赋
			}
			if(userGoods.checkGoodsSkill(UserGoods.GoodsSkill_AP)){
				sb.append(String.format(skillLine,  context.getString(R.string.tt_29),context.getString(R.string.tt_29_desc)));//行动力
			}
			if(userGoods.checkGoodsSkill(UserGoods.GoodsSkill_Sunder)){
				sb.append(String.format(skillLine,  context.getString(R.string.tt_30),context.getString(R.string.tt_30_desc)));//碎甲
			}
			sb.append("<br/><br/>");
		}
		// This range test reads the effect of the Goods definition, not the user's item.
		// Integer.valueOf throws NumberFormatException when the "s" or "t" value is not a number.
		if(goods!=null&&goods.getEffect()>=20000&&goods.getEffect()<=21000){
			HashMap<String, String> hash = Utils.GetDictForString(userGoods.extData);
			String format = "";
			if(hash.containsKey("s")){
				Integer serverid = Integer.valueOf(hash.get("s"));
				ServerInfo si = MGameApplication.Instance().getServer().getServerBySvrId(serverid);
				// An unknown server id adds nothing here.
				if(si!=null){
					format=context.getString(R.string.n_50, String.format("&nbsp;&nbsp;<font color='yellow'>%s</font>", si.getName()));
					sb.append(format);
					sb.append("<br/><br/>");
				}
			}
			// This header is added whenever the effect is in range, even when extData has neither
			// key.
			sb.append(context.getString(R.string.n_52));
			sb.append("<br/><br/>");
			if(hash.containsKey("t")){
				Integer tid = Integer.valueOf(hash.get("t"));
				// t values 4 and 5 share one text. Any value outside 1 to 6 appends no text but
				// still gets the breaks.
				if(tid==1){
					format=String.format("&nbsp;&nbsp;<font color='yellow'>%s</font>", context.getString(R.string.n_53));
					sb.append(format);
				}else if(tid==2){
					format=String.format("&nbsp;&nbsp;<font color='yellow'>%s</font>", context.getString(R.string.n_54));
					sb.append(format);
				}else if(tid==3){
					format=String.format("&nbsp;&nbsp;<font color='yellow'>%s</font>", context.getString(R.string.n_56));
					sb.append(format);
				}else if(tid==4||tid==5){
					format=String.format("&nbsp;&nbsp;<font color='yellow'>%s</font>", context.getString(R.string.n_57));
					sb.append(format);
				}else if(tid==6){
					format=String.format("&nbsp;&nbsp;<font color='yellow'>%s</font>", context.getString(R.string.n_58));
					sb.append(format);
				}
				sb.append("<br/><br/>");
			}
		}
		// The definition's own description always comes last.
		if(goods!=null)sb.append(goods.getDesc());
		return sb.toString();
	}
}
