/*
 * Keeps name-to-resource-id tables for a game client's map tiles, city icons and building images,
 * and turns ids into Drawables or Bitmaps on request. The constructor only records ids in three
 * maps, and a Drawable is created only when a getter asks for one. The building getters read a
 * separate map that is empty until loadBuilds, loadBuilds2 or loadBuilds3 runs, and the last of
 * these to run decides which image set answers. Switch-based getters map numeric ids for troops,
 * avatars, goods, ranks and VIP levels to fixed resources, and static helpers open asset files and
 * decode or scale bitmaps.
 */
package com.renlalia.client;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.renlalia.graphics.ZoomBitmap;
import com.renlalia.uc.R;
import com.renlalia.v2.Utils;
import com.renlalia.v2.application.MGameApplication;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class GameResource {
	public static String RESOURCE = "test/b_ying_24.png";

	/**
	 * Grid size read by getTileId, so valid ids for a 29 by 12 grid run from 0 to 347.
	 */
	public final static int CityTileCountRow = 29;
	public final static int CityTileCountCol = 12;
	private Boolean onlySource = true;

	private ArrayList<CityTile> defaultCityTileDict;
	/**
	 * Factor applied to both axes by centerToFit; the default of 1 keeps the original size.
	 */
	private float mapTileScale = 1f;

	/**
	 * Map tile and map icon names mapped to drawable resource ids, filled by loadMapTileImage and
	 * read by getBitmap, getNamedResource, GetTribeCityResource and GetTileObjectResource.
	 */
	private HashMap<String, Integer> bitmapList;

	/**
	 * Building keys of the form "humen_b" plus a number, plus "b_x" and "build_upgrade", mapped to
	 * drawable ids; it stays empty until one of the loadBuilds methods runs.
	 */
	private HashMap<String, Integer> cityBuildList;
	private List<String> mapTileNames;
	/**
	 * City UI names mapped to drawable ids; as a Hashtable it rejects null keys and values with a
	 * NullPointerException.
	 */
	private Hashtable<String, Integer> cityTileList;

	/**
	 * Every map is allocated before loadAllResource runs, because the loading methods write
	 * straight into them.
	 */
	public GameResource() {
		Utils.debug("new GameResource");
		bitmapList = new HashMap<String, Integer>();
		cityBuildList = new HashMap<String, Integer>();
		mapTileNames = new ArrayList<String>();
		cityTileList = new Hashtable<String, Integer>();

		loadAllResource();
	}

	/**
	 * Only bitmapList is cleared before reloading, so cityTileList keeps any entry a loadBuilds
	 * method replaced until the same name is put again. Loading again gives the same mappings,
	 * because each put overwrites by key.
	 */
	public void loadAllResource() {
		bitmapList.clear();
		Resources res = MGameApplication.Instance().getResources();
		loadAllMapTileImages(res);
	}

	/**
	 * A null res falls back to the application context's resources. Each call below records a name
	 * and an id without decoding anything, so a bad id only fails later, when a getter asks for
	 * that Drawable.
	 */
	public void loadAllMapTileImages(Resources res) {
		if (res == null) {
			Context cxt = MGameApplication.Instance().getApplicationContext();
			res = cxt.getResources();
		}

		// 地图数据资源
		loadMapTileImage("caodi10.png", res, R.drawable.caodi10);
		loadMapTileImage("caodi11.png", res, R.drawable.caodi11);
		loadMapTileImage("caodi12.png", res, R.drawable.caodi12);
		loadMapTileImage("caodi13.png", res, R.drawable.caodi13);
		loadMapTileImage("caodi14.png", res, R.drawable.caodi14);
		// Some keys carry a ".png" suffix and others do not, so a lookup has to use the exact
		// string registered here.
		loadMapTileImage("tile_bg", res, R.drawable.tile_bg);
		loadMapTileImage("tile_m1", res, R.drawable.tile_m1);
		loadMapTileImage("server_list_item", res, R.drawable.rest_server_list_item);
		// 系统图标
		loadMapTileImage("mapcity_humen1", res, R.drawable.mapcity_humen1);
		loadMapTileImage("mapcity_humen2", res, R.drawable.mapcity_humen2);
		loadMapTileImage("mapcity_humen3", res, R.drawable.mapcity_humen3);
		loadMapTileImage("mapcity_cyborg1", res, R.drawable.mapcity_cyborg1);
		loadMapTileImage("mapcity_cyborg2", res, R.drawable.mapcity_cyborg2);
		loadMapTileImage("mapcity_cyborg3", res, R.drawable.mapcity_cyborg3);
		loadMapTileImage("mapcity_machine1", res, R.drawable.mapcity_machine1);
		loadMapTileImage("mapcity_machine2", res, R.drawable.mapcity_machine2);
		loadMapTileImage("mapcity_machine3", res, R.drawable.mapcity_machine3);
		// 城市UI资源
		loadCityImage("bg", R.drawable.bg);
		loadCityImage("city_tile1", R.drawable.city_tile1);
		// Default wall-door image; loadBuilds, loadBuilds2 and loadBuilds3 each put their own id
		// under this name.
		loadCityImage("city_wall_door", R.drawable.city_wall_door);
		loadCityImage("build_hospital", R.drawable.build_hospital);
		loadCityImage("build_upgrade", R.drawable.b_upgrade);
		loadCityImage("build_upgrade2", R.drawable.b_upgrade_1);
		loadCityImage("btn_place2", R.drawable.btn_place2);
		loadCityImage("city_nowar", R.drawable.city_nowar);
		loadCityImage("nd3_banner_logo.png", R.drawable.nd3_banner_logo);
		loadCityImage("new_palyer", R.drawable.new_palyer);
		loadCityImage("btn_showname", R.drawable.btn_showname);

		loadCityImage("btn_chat", R.drawable.btn_chat);

		loadCityImage("city_lock", R.drawable.city_lock);

		loadCityImage("icon_lv0", R.drawable.lv0);
		loadCityImage("icon_lv1", R.drawable.lv1);
		loadCityImage("icon_lv2", R.drawable.lv2);
		loadCityImage("icon_lv3", R.drawable.lv3);
		loadCityImage("icon_lv4", R.drawable.lv4);
		loadCityImage("icon_lv5", R.drawable.lv5);
		loadCityImage("icon_lv6", R.drawable.lv6);
		loadCityImage("icon_lv7", R.drawable.lv7);
		loadCityImage("icon_lv8", R.drawable.lv8);
		loadCityImage("icon_lv9", R.drawable.lv9);
		loadCityImage("icon_lv10", R.drawable.lv10);
		loadCityImage("icon_lv11", R.drawable.lv11);
		loadCityImage("icon_lv12", R.drawable.lv12);
		loadCityImage("icon_lv13", R.drawable.lv13);
		loadCityImage("icon_lv14", R.drawable.lv14);
		loadCityImage("icon_lv15", R.drawable.lv15);
		loadCityImage("icon_lv16", R.drawable.lv16);
		loadCityImage("icon_lv17", R.drawable.lv17);
		loadCityImage("icon_lv18", R.drawable.lv18);
		loadCityImage("icon_lv19", R.drawable.lv19);
		loadCityImage("icon_lv20", R.drawable.lv20);
		loadCityImage("city_diji", R.drawable.diji);

		// 广场名字(交易中心)
		loadMapTileImage("trading_center1", res, R.drawable.trading_center1);
		loadMapTileImage("trading_center2", res, R.drawable.trading_center2);
		loadMapTileImage("trading_center3", res, R.drawable.trading_center3);
		loadMapTileImage("trading_center7", res, R.drawable.trading_center7);
		loadMapTileImage("trading_center8", res, R.drawable.trading_center8);
		loadMapTileImage("trading_center9", res, R.drawable.trading_center9);
		loadMapTileImage("trading_center10", res, R.drawable.trading_center10);

		loadMapTileImage("trading_tower1", res, R.drawable.trading_tower1);
		loadMapTileImage("trading_tower2", res, R.drawable.trading_tower2);

		loadMapTileImage("trading_base1", res, R.drawable.trading_base1);
		loadMapTileImage("trading_base2", res, R.drawable.trading_base2);

	}

	/**
	 * Throws NullPointerException when the name was never registered, because the Hashtable
	 * returns null and intValue is then called on it.
	 */
	public int getCityIconByName(final String name) {
		return cityTileList.get(name).intValue();
	}

	public ArrayList<CityTile> getDefaultCityTileDict() {
		return defaultCityTileDict;
	}

	/**
	 * Row-major index: row 2, col 3 gives 2 * 12 + 3 = 27.
	 */
	private int getTileId(int row, int col) {
		return row * CityTileCountCol + col;
	}

	public Hashtable<String, Integer> getCityTileImages() {
		return cityTileList;
	}

	/**
	 * Overwrites any id already stored under the same name, which is how the loadBuilds methods
	 * swap the wall-door image.
	 */
	private void loadCityImage(String name, int resID) {
		cityTileList.put(name, resID);
	}

	public int getCityDiji() {
		return cityTileList.get("city_diji").intValue();
	}

	/**
	 * Ids 1 to 78 map to the matching troop_N drawable and any other id returns null. The Drawable
	 * comes from the given context's resources, not from the application singleton the other
	 * getters use.
	 */
	public Drawable getTroopBitmap(Context cxt, int id) {
		Drawable drawable = null;
		switch (id) {
		case 1:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_1);
			break;
		case 2:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_2);
			break;
		case 3:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_3);
			break;
		case 4:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_4);
			break;
		case 5:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_5);
			break;
		case 6:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_6);
			break;
		case 7:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_7);
			break;
		case 8:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_8);
			break;
		case 9:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_9);
			break;
		case 10:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_10);
			break;
		case 11:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_11);
			break;
		case 12:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_12);
			break;
		case 13:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_13);
			break;
		case 14:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_14);
			break;
		case 15:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_15);
			break;
		case 16:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_16);
			break;
		case 17:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_17);
			break;
		case 18:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_18);
			break;
		case 19:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_19);
			break;
		case 20:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_20);
			break;
		case 21:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_21);
			break;
		case 22:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_22);
			break;
		case 23:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_23);
			break;
		case 24:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_24);
			break;
		case 25:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_25);
			break;
		case 26:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_26);
			break;
		case 27:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_27);
			break;
		case 28:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_28);
			break;
		case 29:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_29);
			break;
		case 30:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_30);
			break;
		case 31:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_31);
			break;
		case 32:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_32);
			break;
		case 33:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_33);
			break;
		case 34:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_34);
			break;
		case 35:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_35);
			break;
		case 36:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_36);
			break;
		case 37:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_37);
			break;
		case 38:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_38);
			break;
		case 39:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_39);
			break;
		case 40:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_40);
			break;
		case 41:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_41);
			break;
		case 42:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_42);
			break;
		case 43:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_43);
			break;
		case 44:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_44);
			break;
		case 45:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_45);
			break;
		case 46:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_46);
			break;
		case 47:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_47);
			break;
		case 48:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_48);
			break;
		case 49:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_49);
			break;
		case 50:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_50);
			break;
		case 51:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_51);
			break;
		case 52:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_52);
			break;
		case 53:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_53);
			break;
		case 54:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_54);
			break;
		case 55:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_55);
			break;
		case 56:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_56);
			break;
		case 57:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_57);
			break;
		case 58:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_58);
			break;
		case 59:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_59);
			break;
		case 60:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_60);
			break;
		case 61:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_61);
			break;
		case 62:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_62);
			break;
		case 63:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_63);
			break;
		case 64:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_64);
			break;
		case 65:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_65);
			break;
		case 66:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_66);
			break;
		case 67:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_67);
			break;
		case 68:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_68);
			break;
		case 69:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_69);
			break;
		case 70:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_70);
			break;
		case 71:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_71);
			break;
		case 72:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_72);
			break;
		case 73:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_73);
			break;
		case 74:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_74);
			break;
		case 75:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_75);
			break;
		case 76:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_76);
			break;
		case 77:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_77);
			break;
		case 78:
			drawable = cxt.getResources().getDrawable(R.drawable.troop_78);
			break;
		default:
			break;
		}
		return drawable;
	}

	/**
	 * Fills cityBuildList with the b_xuri image set. Keys 20 to 22, 31 and 35 to 37 are not
	 * registered, so getBuildDrawable and getBuildBitmap fall back to humen_b10 for them. Keys 1
	 * to 4 point to the same resource images in all three sets.
	 */
	public void loadBuilds2(Resources res) {

		cityBuildList.put("humen_b1", R.drawable.city_res_shui);
		cityBuildList.put("humen_b2", R.drawable.city_res_you);
		cityBuildList.put("humen_b3", R.drawable.city_res_kuang);
		cityBuildList.put("humen_b4", R.drawable.city_res_jingti);

		cityBuildList.put("humen_b5", R.drawable.b_xuri_5);
		cityBuildList.put("humen_b6", R.drawable.b_xuri_6);
		cityBuildList.put("humen_b7", R.drawable.b_xuri_7);
		cityBuildList.put("humen_b8", R.drawable.b_xuri_8);
		cityBuildList.put("humen_b9", R.drawable.b_xuri_9);
		cityBuildList.put("humen_b10", R.drawable.b_xuri_10);
		cityBuildList.put("humen_b11", R.drawable.b_xuri_11);
		cityBuildList.put("humen_b12", R.drawable.b_xuri_12);
		cityBuildList.put("humen_b13", R.drawable.b_xuri_13);
		cityBuildList.put("humen_b14", R.drawable.b_xuri_14);
		cityBuildList.put("humen_b15", R.drawable.b_xuri_15);
		cityBuildList.put("humen_b16", R.drawable.b_xuri_16);
		cityBuildList.put("humen_b17", R.drawable.b_xuri_17);
		cityBuildList.put("humen_b18", R.drawable.b_xuri_18);
		cityBuildList.put("humen_b19", R.drawable.b_xuri_19);

		cityBuildList.put("humen_b23", R.drawable.b_xuri_23);
		cityBuildList.put("humen_b24", R.drawable.b_xuri_24);
		cityBuildList.put("humen_b25", R.drawable.b_xuri_25);
		cityBuildList.put("humen_b26", R.drawable.b_xuri_26);
		cityBuildList.put("humen_b27", R.drawable.b_xuri_27);
		cityBuildList.put("humen_b28", R.drawable.b_xuri_28);
		cityBuildList.put("humen_b29", R.drawable.b_xuri_29);
		cityBuildList.put("humen_b30", R.drawable.b_xuri_30);
		cityBuildList.put("humen_b32", R.drawable.b_xuri_32);
		cityBuildList.put("humen_b33", R.drawable.b_xuri_33);
		cityBuildList.put("humen_b34", R.drawable.b_xuri_34);
		cityBuildList.put("humen_b38", R.drawable.b_xuri_38);
		// "b_x" is put here and in loadBuilds3 but not in loadBuilds, so GetTestBitmap depends on
		// one of these two having run.
		cityBuildList.put("b_x", R.drawable.b_x);

		// Replaces the default wall-door id in cityTileList, so city screens pick up this set's
		// door after this call.
		this.loadCityImage("city_wall_door", R.drawable.city_wall_door_a);
		cityBuildList.put("build_upgrade", R.drawable.b_upgrade);

	}

	/**
	 * Same keys as loadBuilds2 but backed by the b_ying image set; whichever loadBuilds method
	 * runs last leaves its ids in place.
	 */
	public void loadBuilds3(Resources res) {

		cityBuildList.put("humen_b1", R.drawable.city_res_shui);
		cityBuildList.put("humen_b2", R.drawable.city_res_you);
		cityBuildList.put("humen_b3", R.drawable.city_res_kuang);
		cityBuildList.put("humen_b4", R.drawable.city_res_jingti);

		cityBuildList.put("humen_b5", R.drawable.b_ying_5);
		cityBuildList.put("humen_b6", R.drawable.b_ying_6);
		cityBuildList.put("humen_b7", R.drawable.b_ying_7);
		cityBuildList.put("humen_b8", R.drawable.b_ying_8);
		cityBuildList.put("humen_b9", R.drawable.b_ying_9);
		cityBuildList.put("humen_b10", R.drawable.b_ying_10);
		cityBuildList.put("humen_b11", R.drawable.b_ying_11);
		cityBuildList.put("humen_b12", R.drawable.b_ying_12);
		cityBuildList.put("humen_b13", R.drawable.b_ying_13);
		cityBuildList.put("humen_b14", R.drawable.b_ying_14);
		cityBuildList.put("humen_b15", R.drawable.b_ying_15);
		cityBuildList.put("humen_b16", R.drawable.b_ying_16);
		cityBuildList.put("humen_b17", R.drawable.b_ying_17);
		cityBuildList.put("humen_b18", R.drawable.b_ying_18);
		cityBuildList.put("humen_b19", R.drawable.b_ying_19);

		cityBuildList.put("humen_b23", R.drawable.b_ying_23);
		cityBuildList.put("humen_b24", R.drawable.b_ying_24);
		cityBuildList.put("humen_b25", R.drawable.b_ying_25);
		cityBuildList.put("humen_b26", R.drawable.b_ying_26);
		cityBuildList.put("humen_b27", R.drawable.b_ying_27);
		cityBuildList.put("humen_b28", R.drawable.b_ying_28);
		cityBuildList.put("humen_b29", R.drawable.b_ying_29);
		cityBuildList.put("humen_b30", R.drawable.b_ying_30);
		cityBuildList.put("humen_b32", R.drawable.b_ying_32);
		cityBuildList.put("humen_b33", R.drawable.b_ying_33);
		cityBuildList.put("humen_b34", R.drawable.b_ying_34);
		cityBuildList.put("humen_b38", R.drawable.b_ying_38);
		cityBuildList.put("b_x", R.drawable.b_x);

		this.loadCityImage("city_wall_door", R.drawable.city_wall_door_b);
		cityBuildList.put("build_upgrade", R.drawable.b_upgrade);

	}

	/**
	 * Returns null when the asset cannot be opened, when the path does not end in ".png" or
	 * ".jpg", or when decoding throws. Try-with-resources closes the stream on every path, and
	 * skips the close when the stream is null.
	 */
	public Bitmap getBip(String path) {
		Bitmap bmp = null;
		try (DataInputStream dis = getLibFileDis(MGameApplication.Instance()
					.getApplicationContext(), path)) {
			if (dis == null) {
				bmp = null;
			} else if (path.endsWith(".png") || path.endsWith(".jpg")) {
				// BitmapFactory.decodeStream returns null for data it cannot decode, and that null
				// is returned as is.
				bmp = BitmapFactory.decodeStream(dis);
			}
		} catch (Exception e) {
			e.printStackTrace();
			bmp = null;
		}
		return bmp;
	}

	/**
	 * Delegates to getAssetsFileDis, so file paths are read relative to the APK assets folder.
	 */
	public static DataInputStream getLibFileDis(Context mContext,
			String filePath) {
		return getAssetsFileDis(mContext, filePath);
	}

	/**
	 * Returns null when either argument is null or the open fails, after logging the path. On
	 * success the caller owns the stream and has to close it.
	 */
	public static DataInputStream getAssetsFileDis(Context mContext,
			String filePath) {
		DataInputStream dis = null;
		if (filePath == null || mContext == null) {
			Log.i("TAG", "path is null or mContext is null");
		} else {
			try {

				InputStream in;
				in = mContext.getAssets().open(filePath);
				dis = new DataInputStream(in);
			} catch (Exception e) {
				Log.i("TAG", "error when read assets file: " + filePath);
				e.printStackTrace();
			}
		}
		return dis;
	}

	/**
	 * Fills cityBuildList with the b_humen image set and resets the wall-door image to the
	 * default. It registers no "b_x" key, and the second humen_b34 put stores the same id again.
	 */
	public void loadBuilds(Resources res) {

		cityBuildList.put("humen_b1", R.drawable.city_res_shui);
		cityBuildList.put("humen_b2", R.drawable.city_res_you);
		cityBuildList.put("humen_b3", R.drawable.city_res_kuang);
		cityBuildList.put("humen_b4", R.drawable.city_res_jingti);

		cityBuildList.put("humen_b5", R.drawable.b_humen_5);
		cityBuildList.put("humen_b6", R.drawable.b_humen_6);
		cityBuildList.put("humen_b7", R.drawable.b_humen_7);
		cityBuildList.put("humen_b8", R.drawable.b_humen_8);
		cityBuildList.put("humen_b9", R.drawable.b_humen_9);
		cityBuildList.put("humen_b10", R.drawable.b_humen_10);
		cityBuildList.put("humen_b11", R.drawable.b_humen_11);
		cityBuildList.put("humen_b12", R.drawable.b_humen_12);
		cityBuildList.put("humen_b13", R.drawable.b_humen_13);
		cityBuildList.put("humen_b14", R.drawable.b_humen_14);
		cityBuildList.put("humen_b15", R.drawable.b_humen_15);
		cityBuildList.put("humen_b16", R.drawable.b_humen_16);
		cityBuildList.put("humen_b17", R.drawable.b_humen_17);
		cityBuildList.put("humen_b18", R.drawable.b_humen_18);
		cityBuildList.put("humen_b19", R.drawable.b_humen_19);

		cityBuildList.put("humen_b23", R.drawable.b_humen_23);
		cityBuildList.put("humen_b24", R.drawable.b_humen_24);
		cityBuildList.put("humen_b25", R.drawable.b_humen_25);
		cityBuildList.put("humen_b26", R.drawable.b_humen_26);
		cityBuildList.put("humen_b27", R.drawable.b_humen_27);
		cityBuildList.put("humen_b28", R.drawable.b_humen_28);
		cityBuildList.put("humen_b29", R.drawable.b_humen_29);
		cityBuildList.put("humen_b30", R.drawable.b_humen_30);
		cityBuildList.put("humen_b32", R.drawable.b_humen_32);
		cityBuildList.put("humen_b33", R.drawable.b_humen_33);
		cityBuildList.put("humen_b34", R.drawable.b_humen_34);
		cityBuildList.put("humen_b34", R.drawable.b_humen_34);
		cityBuildList.put("humen_b38", R.drawable.b_humen_38);

		this.loadCityImage("city_wall_door", R.drawable.city_wall_door);
		cityBuildList.put("build_upgrade", R.drawable.b_upgrade);

	}

	/**
	 * Records only the id; the res argument is not read.
	 */
	private void loadMapTileImage(String name, Resources res, int resID) {
		bitmapList.put(name, resID);
	}

	/**
	 * The res argument is not read: the stream is always opened from MGameApplication's resources.
	 */
	public static ZoomBitmap decodeBitmap(Resources res, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel and drops alpha, so a 100 by 100 image takes 20000
		// bytes instead of 40000 with ARGB_8888, but transparent areas lose their transparency.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = MGameApplication.Instance().getResources()
				.openRawResource(resId);
		// A decode failure makes decodeStream return null, so the ZoomBitmap then wraps a null
		// bitmap.
		ZoomBitmap zb = new ZoomBitmap(BitmapFactory.decodeStream(is, null, opt));
		// The stream is closed only after decoding finishes; a failure while closing is printed
		// and otherwise ignored.
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return zb;
	}

	/**
	 * Replaced with a new Matrix on every centerToFit call, so it holds only the last scale used.
	 */
	Matrix matrix;

	/**
	 * Builds a new bitmap scaled by mapTileScale on both axes with filtering: a 64 by 48 source at
	 * scale 0.5 becomes 32 by 24. The input ZoomBitmap is not changed.
	 */
	public ZoomBitmap centerToFit(final ZoomBitmap zoomBitmap) {
		int oldWidth = zoomBitmap.getBmp().getWidth();
		int oldHeight = zoomBitmap.getBmp().getHeight();
		matrix = new Matrix();
		matrix.postScale(mapTileScale, mapTileScale);
		Bitmap resizedBitmap = Bitmap.createBitmap(zoomBitmap.getBmp(), 0, 0,
				oldWidth, oldHeight, matrix, true);
		return new ZoomBitmap(resizedBitmap);
	}

	/**
	 * Type 1 reads the humen icons, type 2 the cyborg icons, and every other type the machine
	 * icons. The population tier decides which of the three images is used.
	 */
	public Drawable GetTribeCityResource(int type, int population) {
		int res = 0;
		if (type == 1) {
			// Both bounds are strict: 751 picks tier 3, 750 and 301 pick tier 2, and 300 or below
			// picks tier 1.
			if (population > 750)
				res = bitmapList.get("mapcity_humen3").intValue();
			else if (population > 300)
				res = bitmapList.get("mapcity_humen2").intValue();
			else
				res = bitmapList.get("mapcity_humen1").intValue();
		} else if (type == 2) {
			if (population > 750)
				res = bitmapList.get("mapcity_cyborg3").intValue();
			else if (population > 300)
				res = bitmapList.get("mapcity_cyborg2").intValue();
			else
				res = bitmapList.get("mapcity_cyborg1").intValue();
		} else {
			if (population > 750)
				res = bitmapList.get("mapcity_machine3").intValue();
			else if (population > 300)
				res = bitmapList.get("mapcity_machine2").intValue();
			else
				res = bitmapList.get("mapcity_machine1").intValue();
		}

		// Resolves the stored id only now, using the application's resources.
		return MGameApplication.Instance().getResources().getDrawable(res);
	}

	/**
	 * Tribe 1 and tribe 3 get their own strings, and every other value, including 2, 0 and
	 * negatives, gets the register_rbCountry2 string.
	 */
	public String getTribeName(int tribe) {
		Resources r = MGameApplication.Instance().getResources();
		return (tribe == 1 ? r.getString(R.string.register_rbCountry1)
				: (tribe == 3 ? r.getString(R.string.register_rbCountry3)
						: r.getString(R.string.register_rbCountry2)));
	}

	/**
	 * Uses the same 1, 3, otherwise split as getTribeName: tribe 1 gets bottom_switcher_collapsed,
	 * 3 gets yingzu and anything else gets renzhu.
	 */
	public Drawable getTribeDrawable(int tribe) {
		Resources r = MGameApplication.Instance().getResources();
		return tribe == 1 ? r.getDrawable(R.drawable.bottom_switcher_collapsed)
				: (tribe == 3 ? r.getDrawable(R.drawable.yingzu) : r
						.getDrawable(R.drawable.renzhu));
	}

	/**
	 * Tribe 1 maps to ic4_2, tribe 3 to ic4_1, and any other value to ic4_3.
	 */
	public Drawable getTribeDrawableIc4(int tribe) {
		Resources r = MGameApplication.Instance().getResources();
		return tribe == 1 ? r.getDrawable(R.drawable.ic4_2)
				: (tribe == 3 ? r.getDrawable(R.drawable.ic4_1) : r
						.getDrawable(R.drawable.ic4_3));
	}

	/*
	 * 获取名字的资源
	 */
	public Drawable getBitmap(String key) {
		// Reads bitmapList only, so names put by loadCityImage or the loadBuilds methods are not
		// found here; an unknown key throws NullPointerException when intValue is called.
		return MGameApplication.Instance().getResources()
				.getDrawable(bitmapList.get(key).intValue());
	}

	/**
	 * Reads cityBuildList, so it finds nothing until a loadBuilds method has run.
	 */
	public Drawable getCityBitmap(String key) {
		return MGameApplication.Instance().getResources()
				.getDrawable(cityBuildList.get(key).intValue());
	}

	/**
	 * tribeID is only logged: the key depends on buildID alone, because every tribe's set is
	 * stored under the same "humen_b" keys.
	 */
	public Drawable getBuildDrawable(int tribeID, int buildID) {
		Drawable d;
		Utils.debug("buildid:" + buildID + "tribeID:" + tribeID);
		// Only logs; the method goes on to use the map either way.
		if (cityBuildList == null) {
			Utils.debug("cityBuildList is null");
		}
		// buildID 12 gives "humen_b12"; an unregistered id such as 20 takes the fallback branch.
		String key = "humen_b" + buildID;

		if (cityBuildList.containsKey(key)) {
			d = MGameApplication
					.Instance()
					.getResources()
					.getDrawable(
							cityBuildList.get(key)
									.intValue());
		} else {
			// The fallback needs "humen_b10", which each of the three loadBuilds methods
			// registers.
			d = MGameApplication
					.Instance()
					.getResources()
					.getDrawable(
							cityBuildList.get("humen_b10")
									.intValue());
		}

		return d;
	}

	public Drawable getBuildUpgradeBitmap() {
		return MGameApplication.Instance().getResources()
				.getDrawable(cityBuildList.get("build_upgrade").intValue());
	}

	/*
	 * 获取build的资源
	 */
	public Drawable getBuildBitmap(int tribeID, int buildID) {

		// For ids up to 4, tribes 1 to 3 share the same humen_b keys. As in getBuildDrawable, an
		// id above 4 that the current set lacks falls back to the "humen_b10" image.
		Drawable d;
		// Ids up to 4 skip the containsKey check and have no fallback, so the key has to be
		// registered.
		if (buildID <= 4) {
			String key = null;
			switch (tribeID) {
			case 1:
				key = "humen_b" + buildID;
				break;
			case 2:
				key = "humen_b" + buildID;
				break;
			case 3:
				key = "humen_b" + buildID;
				break;
			}
			d = MGameApplication.Instance().getResources()
					.getDrawable(cityBuildList.get(key).intValue());
		} else {
			// The containsKey check turns a missing key into a null Drawable, which the next step
			// replaces with the humen_b10 image; id 36 is one such case.
			d = !cityBuildList.containsKey("humen_b" + buildID) ? null : MGameApplication
					.Instance()
					.getResources()
					.getDrawable(
							cityBuildList
									.get("humen_b" + buildID)
									.intValue());
			if (d == null) {
				d = MGameApplication
						.Instance()
						.getResources()
						.getDrawable(
								cityBuildList.get("humen_b10")
										.intValue());
			}
		}

		return d;
	}

	/**
	 * "b_x" is registered only by loadBuilds2 and loadBuilds3.
	 */
	public Drawable GetTestBitmap() {
		return MGameApplication.Instance().getResources()
				.getDrawable(cityBuildList.get("b_x").intValue());
	}

	/**
	 * The key is "object_" followed by the id, so id 5 looks up "object_5" in bitmapList.
	 */
	public Drawable GetTileObjectResource(int id) {
		return MGameApplication.Instance().getResources()
				.getDrawable(bitmapList.get("object_" + id).intValue());
	}

	/**
	 * WorldMapTileType.getTileImage supplies the name, and that name has to be one of the
	 * bitmapList keys or the lookup throws NullPointerException.
	 */
	public Drawable getTileImageResource(int srcID) {
		String src = WorldMapTileType.getTileImage(srcID);
		return getNamedResource(src);
	}

	/**
	 * Same lookup as getBitmap but with a final parameter.
	 */
	public Drawable getNamedResource(final String resName) {
		return MGameApplication.Instance().getResources()
				.getDrawable(bitmapList.get(resName).intValue());
	}

	public void setOnlySource(Boolean onlySource) {
		this.onlySource = onlySource;
	}

	public Boolean getOnlySource() {
		return onlySource;
	}

	/**
	 * Affects only later centerToFit calls; bitmaps scaled earlier keep their size.
	 */
	public void setMapTileScale(float mapTileScale) {
		this.mapTileScale = mapTileScale;
	}

	public float getMapTileScale() {
		return mapTileScale;
	}

	/**
	 * Covers 1 to 30, 101 to 130, 1000 and 1001; any other value returns null. The switch unboxes
	 * avatarId, so a null avatarId throws NullPointerException.
	 */
	public Drawable getHeroAvatar(Integer avatarId) {
		Drawable d = null;
		Resources res = MGameApplication.Instance().getApplicationContext()
				.getResources();
		switch (avatarId) {
		case 1:
			d = res.getDrawable(R.drawable.hero_avatar_1);
			break;
		case 2:
			d = res.getDrawable(R.drawable.hero_avatar_2);
			break;
		case 3:
			d = res.getDrawable(R.drawable.hero_avatar_3);
			break;
		case 4:
			d = res.getDrawable(R.drawable.hero_avatar_4);
			break;
		case 5:
			d = res.getDrawable(R.drawable.hero_avatar_5);
			break;
		case 6:
			d = res.getDrawable(R.drawable.hero_avatar_6);
			break;
		case 7:
			d = res.getDrawable(R.drawable.hero_avatar_7);
			break;
		case 8:
			d = res.getDrawable(R.drawable.hero_avatar_8);
			break;
		case 9:
			d = res.getDrawable(R.drawable.hero_avatar_9);
			break;
		case 10:
			d = res.getDrawable(R.drawable.hero_avatar_10);
			break;
		case 11:
			d = res.getDrawable(R.drawable.hero_avatar_11);
			break;
		case 12:
			d = res.getDrawable(R.drawable.hero_avatar_12);
			break;
		case 13:
			d = res.getDrawable(R.drawable.hero_avatar_13);
			break;
		case 14:
			d = res.getDrawable(R.drawable.hero_avatar_14);
			break;
		case 15:
			d = res.getDrawable(R.drawable.hero_avatar_15);
			break;
		case 16:
			d = res.getDrawable(R.drawable.hero_avatar_16);
			break;
		case 17:
			d = res.getDrawable(R.drawable.hero_avatar_17);
			break;
		case 18:
			d = res.getDrawable(R.drawable.hero_avatar_18);
			break;
		case 19:
			d = res.getDrawable(R.drawable.hero_avatar_19);
			break;
		case 20:
			d = res.getDrawable(R.drawable.hero_avatar_20);
			break;
		case 21:
			d = res.getDrawable(R.drawable.hero_avatar_21);
			break;
		case 22:
			d = res.getDrawable(R.drawable.hero_avatar_22);
			break;
		case 23:
			d = res.getDrawable(R.drawable.hero_avatar_23);
			break;
		case 24:
			d = res.getDrawable(R.drawable.hero_avatar_24);
			break;
		case 25:
			d = res.getDrawable(R.drawable.hero_avatar_25);
			break;
		case 26:
			d = res.getDrawable(R.drawable.hero_avatar_26);
			break;
		case 27:
			d = res.getDrawable(R.drawable.hero_avatar_27);
			break;
		case 28:
			d = res.getDrawable(R.drawable.hero_avatar_28);
			break;
		case 29:
			d = res.getDrawable(R.drawable.hero_avatar_29);
			break;
		case 30:
			d = res.getDrawable(R.drawable.hero_avatar_30);
			break;

		case 101:
			d = res.getDrawable(R.drawable.hero_avatar_101);
			break;
		case 102:
			d = res.getDrawable(R.drawable.hero_avatar_102);
			break;
		case 103:
			d = res.getDrawable(R.drawable.hero_avatar_103);
			break;
		case 104:
			d = res.getDrawable(R.drawable.hero_avatar_104);
			break;
		case 105:
			d = res.getDrawable(R.drawable.hero_avatar_105);
			break;
		case 106:
			d = res.getDrawable(R.drawable.hero_avatar_106);
			break;
		case 107:
			d = res.getDrawable(R.drawable.hero_avatar_107);
			break;
		case 108:
			d = res.getDrawable(R.drawable.hero_avatar_108);
			break;
		case 109:
			d = res.getDrawable(R.drawable.hero_avatar_109);
			break;
		case 110:
			d = res.getDrawable(R.drawable.hero_avatar_110);
			break;
		case 111:
			d = res.getDrawable(R.drawable.hero_avatar_111);
			break;
		case 112:
			d = res.getDrawable(R.drawable.hero_avatar_112);
			break;
		case 113:
			d = res.getDrawable(R.drawable.hero_avatar_113);
			break;
		case 114:
			d = res.getDrawable(R.drawable.hero_avatar_114);
			break;
		case 115:
			d = res.getDrawable(R.drawable.hero_avatar_115);
			break;
		case 116:
			d = res.getDrawable(R.drawable.hero_avatar_116);
			break;
		case 117:
			d = res.getDrawable(R.drawable.hero_avatar_117);
			break;
		case 118:
			d = res.getDrawable(R.drawable.hero_avatar_118);
			break;
		case 119:
			d = res.getDrawable(R.drawable.hero_avatar_119);
			break;
		case 120:
			d = res.getDrawable(R.drawable.hero_avatar_120);
			break;
		case 121:
			d = res.getDrawable(R.drawable.hero_avatar_121);
			break;
		case 122:
			d = res.getDrawable(R.drawable.hero_avatar_122);
			break;
		case 123:
			d = res.getDrawable(R.drawable.hero_avatar_123);
			break;
		case 124:
			d = res.getDrawable(R.drawable.hero_avatar_124);
			break;
		case 125:
			d = res.getDrawable(R.drawable.hero_avatar_125);
			break;
		case 126:
			d = res.getDrawable(R.drawable.hero_avatar_126);
			break;
		case 127:
			d = res.getDrawable(R.drawable.hero_avatar_127);
			break;
		case 128:
			d = res.getDrawable(R.drawable.hero_avatar_128);
			break;
		case 129:
			d = res.getDrawable(R.drawable.hero_avatar_129);
			break;
		case 130:
			d = res.getDrawable(R.drawable.hero_avatar_130);
			break;
		case 1000:
			d = res.getDrawable(R.drawable.hero_avatar_1000);
			break;
		case 1001:
			d = res.getDrawable(R.drawable.hero_avatar_1001);
			break;
		}
		return d;
	}

	/**
	 * Levels 1 to 10 each map to their own rank string; any other level returns the empty string
	 * without touching resources.
	 */
	public String getMilitaryRankName(int level) {
		String str = "";
		if (level >= 1 && level <= 10) {
			int resId = 0;
			switch (level) {
			case 1:
				resId = R.string.military_rank_1;
				break;
			case 2:
				resId = R.string.military_rank_2;
				break;
			case 3:
				resId = R.string.military_rank_3;
				break;
			case 4:
				resId = R.string.military_rank_4;
				break;
			case 5:
				resId = R.string.military_rank_5;
				break;
			case 6:
				resId = R.string.military_rank_6;
				break;
			case 7:
				resId = R.string.military_rank_7;
				break;
			case 8:
				resId = R.string.military_rank_8;
				break;
			case 9:
				resId = R.string.military_rank_9;
				break;
			case 10:
				resId = R.string.military_rank_10;
				break;
			}
			str = MGameApplication.Instance().getApplicationContext()
					.getResources().getString(resId);
		}
		return str;
	}

	/**
	 * Apart from the computed ids 9 to 70 (18 excepted), an id with no case falls back to
	 * flop_what, the same image used for 1 and 2.
	 */
	public Drawable getGoodsDrawable(int goodsId) {
		Drawable d = null;
		Resources res = MGameApplication.Instance().getApplicationContext()
				.getResources();
		// Goods 9 to 17 and 19 to 70 take the computed path. Goods 18, and everything below 9 or
		// above 70, go to the switch.
		if ((goodsId >= 9 && goodsId <= 70 && goodsId != 18)) {
			// equipment icons are consecutive drawable ids
			if (goodsId >= 9 && goodsId <= 17) {
				// Offsets from a fixed base: goodsId 9 gives base + 0 and 17 gives base + 8.
				d = res.getDrawable(goodsId - 9 + 2130837896);
			} else if (goodsId >= 19) {
				// A second fixed base: goodsId 19 gives base + 0 and 70 gives base + 51.
				d = res.getDrawable(goodsId - 19 + 2130837905);
			}
		} else {
			// Values outside the computed range that have no case, such as 7, 18 or 100, reach the
			// default and get flop_what.
			switch (goodsId) {
			case 1:
				d = res.getDrawable(R.drawable.flop_what);
				break;
			case 2:
				d = res.getDrawable(R.drawable.flop_what);
				break;
			case 3:
				d = res.getDrawable(R.drawable.flop_immediately);
				break;
			case 4:
				d = res.getDrawable(R.drawable.flop_vip);
				break;
			case 5:
				d = res.getDrawable(R.drawable.flop_attackplus);
				break;
			case 6:
				d = res.getDrawable(R.drawable.flop_defendplus);
				break;

			case 67:
				d = res.getDrawable(R.drawable.goods_67);
				break;
			case 73:
				d = res.getDrawable(R.drawable.plus_no8);
				break;
			case 74:
				d = res.getDrawable(R.drawable.plus_no9);
				break;
			case 75:
				d = res.getDrawable(R.drawable.plus_lv1);
				break;
			case 76:
				d = res.getDrawable(R.drawable.plus_lv2);
				break;
			case 77:
				d = res.getDrawable(R.drawable.goods_77);
				break;
			case 78:
				d = res.getDrawable(R.drawable.plus_civilization);
				break;
			case 79:
				d = res.getDrawable(R.drawable.plus_flycity);
				break;
			case 80:
				d = res.getDrawable(R.drawable.plus_nowar);
				break;
			case 81:
				d = res.getDrawable(R.drawable.plus_balance);
				break;
			case 82:
				d = res.getDrawable(R.drawable.plus_unobtanium);
				break;
			case 83:
				d = res.getDrawable(R.drawable.flop_water);
				break;
			case 84:
				d = res.getDrawable(R.drawable.flop_oil);
				break;
			case 85:
				d = res.getDrawable(R.drawable.plus_mine);
				break;
			case 86:
				d = res.getDrawable(R.drawable.flop_xiangyu);
				break;
			case 87:
				d = res.getDrawable(R.drawable.flop_jijia);
				break;
			case 116:
				d = res.getDrawable(R.drawable.goods_zz);
				break;
			default:
				d = res.getDrawable(R.drawable.flop_what);
			}
		}
		return d;
	}

	/**
	 * Tribe 2 maps to hero_bg_3, while tribe 3 and every value other than 1 or 2 share hero_bg_2.
	 */
	public Drawable getHeroBgDrawable(int tribe) {
		Drawable d;
		Resources res = MGameApplication.Instance().getApplicationContext()
				.getResources();

		switch (tribe) {
		case 1:
			d = res.getDrawable(R.drawable.hero_bg_1);
			break;
		case 2:
			d = res.getDrawable(R.drawable.hero_bg_3);
			break;
		case 3:

			d = res.getDrawable(R.drawable.hero_bg_2);
			break;
		default:
			d = res.getDrawable(R.drawable.hero_bg_2);

			break;
		}
		return d;
	}

	/**
	 * Same tribe-to-image mapping as getHeroBgDrawable, case for case.
	 */
	public Drawable getStarBgDrawable(int tribe) {
		Drawable d;
		Resources res = MGameApplication.Instance().getApplicationContext()
				.getResources();

		switch (tribe) {
		case 1:
			d = res.getDrawable(R.drawable.hero_bg_1);
			break;
		case 2:
			d = res.getDrawable(R.drawable.hero_bg_3);
			break;
		case 3:

			d = res.getDrawable(R.drawable.hero_bg_2);
			break;
		default:
			d = res.getDrawable(R.drawable.hero_bg_2);

			break;
		}
		return d;
	}

	/**
	 * Levels 1 to 10 map to vip1 through vip10, and any other level, 0 and 11 included, falls back
	 * to vip1.
	 */
	public Drawable getVipDrawable(int iLevel) {
		Resources res = MGameApplication.Instance().getApplicationContext()
				.getResources();
		Drawable d;
		switch (iLevel) {
		case 1:
			d = res.getDrawable(R.drawable.vip1);
			break;
		case 2:
			d = res.getDrawable(R.drawable.vip2);
			break;
		case 3:
			d = res.getDrawable(R.drawable.vip3);
			break;
		case 4:
			d = res.getDrawable(R.drawable.vip4);
			break;
		case 5:
			d = res.getDrawable(R.drawable.vip5);
			break;
		case 6:
			d = res.getDrawable(R.drawable.vip6);
			break;
		case 7:
			d = res.getDrawable(R.drawable.vip7);
			break;
		case 8:
			d = res.getDrawable(R.drawable.vip8);
			break;
		case 9:
			d = res.getDrawable(R.drawable.vip9);
			break;
		case 10:
			d = res.getDrawable(R.drawable.vip10);
			break;
		default:
			d = res.getDrawable(R.drawable.vip1);
			break;
		}
		return d;
	}

}
