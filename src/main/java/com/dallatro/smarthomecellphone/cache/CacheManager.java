/*
 * One lazily built instance serves the whole process and holds a memory layer and a disk layer.
 * put and remove write to both layers, memory first, so the disk holds everything a later process
 * can read back.
 */
package com.dallatro.smarthomecellphone.cache;

import android.content.Context;

/**
 * The app's two-level text cache (cached room, scene, camera and device lists): values are kept
 * in memory (MemoryCache) and on disk (DiskCache), so they outlive the process. get looks in
 * memory first and falls back to the disk, keeping what it finds there in memory.
 */
public class CacheManager {

	private static CacheManager instance;
	private MemoryCache memoryCache;
	private DiskCache diskCache;

	private CacheManager(Context context) {
		memoryCache = new MemoryCache();
		diskCache = new DiskCache(context.getApplicationContext());
	}

	/**
	 * Only the first caller's context is used.
	 */
	public static CacheManager getInstance(Context context) {
		// Double-checked creation: the outer test skips the lock once the instance exists, and the
		// inner test stops two threads that both saw null from building two managers.
		if (instance == null) {
			synchronized (CacheManager.class) {
				if (instance == null) {
					instance = new CacheManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * The value stored under key, or null when there is none.
	 */
	public String get(String key) {
		String value = memoryCache.get(key);
		if (value == null) {
			value = diskCache.getString(key);
			// A disk miss is not remembered, so a key that is absent is looked up on disk on every
			// get.
			if (value != null) {
				memoryCache.put(key, value);
			}
		}
		return value;
	}

	public void put(String key, String value) {
		memoryCache.put(key, value);
		diskCache.putString(key, value);
	}

	public void remove(String key) {
		memoryCache.remove(key);
		diskCache.remove(key);
	}
}
