package com.renlalia.utils;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

/**
 * Objects kept between screens under a name (a queue entry waiting for its reply, the bag, the
 * daily reward, a platform object). Cleared when the program starts.
 */
public class CacheMgr {
	private static final HashMap<String, Object> cache = new HashMap<String, Object>();

	public static void addCache(String key, Object value) {
		synchronized (cache) {
			cache.put(key, value);
		}
	}

	/** The object kept under key, or null. */
	public static Object getCache(String key) {
		return getCache(key, false);
	}

	/** The object kept under key, or null; with remove the entry is dropped as it is read. */
	public static Object getCache(String key, boolean remove) {
		synchronized (cache) {
			return remove ? cache.remove(key) : cache.get(key);
		}
	}

	public static void removeCache(String key) {
		synchronized (cache) {
			cache.remove(key);
		}
	}

	/**
	 * Drops every kept object; with files the program's cache folder on disk is emptied too.
	 */
	public static void deleteObject(Context context, boolean files) {
		synchronized (cache) {
			cache.clear();
		}
		if (files) {
			File[] list = context.getCacheDir().listFiles();
			if (list != null) {
				for (File f : list) {
					if (f.isFile()) {
						f.delete();
					}
				}
			}
		}
	}
}
