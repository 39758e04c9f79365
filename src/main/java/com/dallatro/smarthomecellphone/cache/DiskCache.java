/*
 * Persists string values on disk with DiskLruCache, in a directory named pageShot under the
 * external cache directory when it is usable and the internal one otherwise. The constructor opens
 * the cache once. If opening fails, the field stays null and get, put and remove return null, do
 * nothing or return false. Keys are MD5-hashed to lowercase hex before they reach DiskLruCache,
 * and each entry holds one value at index 0.
 */
package com.dallatro.smarthomecellphone.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.dallatro.smarthomecellphone.util.Logger;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 硬盘缓存类，实现硬盘上的缓存
 * 
 */
public class DiskCache {

	private DiskLruCache cache = null;
	
	public DiskCache(Context context) {
		initCache(context);
	}
	
	/**
	 * 初始化硬盘缓存类
	 * 
	 * @param context
	 *            上下文变量
	 */
	public void initCache(Context context) {
		try {
			File cacheDir = getCacheFile(context, "pageShot");
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			// The cache is opened with the app's version code as its version, so DiskLruCache
			// drops old entries after an app update. Each entry holds one value, and the total
			// size is capped at 3 MB.
			Logger.logError("disk",
					"cache file=" + cacheDir.getAbsolutePath());
			// 缓存体积为3M
			cache = DiskLruCache.open(cacheDir, getVersionCode(context), 1,
					3 * 1024 * 1024L);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getString(String key) {
		if (cache == null) {
			return null;
		}
		try {
			DiskLruCache.Snapshot snapshot = cache.get(hashKey(key));
			if (snapshot != null) {
				return snapshot.getString(0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void putString(String key, String value) {
		if (cache == null) {
			return;
		}
		try {
			DiskLruCache.Editor edit = cache.edit(hashKey(key));
			// DiskLruCache returns a null editor while another edit on the same key is open, and
			// in that case the value is silently not written.
			if (edit != null) {
				edit.set(0, value);
				edit.commit();
			}
			// Flushing writes the journal to disk, so the entry is still there if the process
			// dies.
			cache.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public boolean remove(String key){
		if (cache == null) {
			return false;
		}
		try {
			return cache.remove(hashKey(key));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	public String hashKey(String key) {
		String cacheKey;
		try {
			final MessageDigest mDigest = MessageDigest.getInstance("MD5");
			mDigest.update(key.getBytes());
			cacheKey = toHex(mDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			// Without MD5, the key's decimal hashCode is used instead, and two different keys can
			// then share one entry.
			cacheKey = String.valueOf(key.hashCode());
		}
		return cacheKey;
	}

	private String toHex(byte[] bytes) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF reads the byte as unsigned: -1 becomes "ff", and 10 becomes "a",
			// which is padded to "0a" so every byte adds two characters.
			String hex = Integer.toHexString(0xFF & bytes[i]);
			if (hex.length() == 1) {
				builder.append('0');
			}
			builder.append(hex);
		}
		return builder.toString();
	}

	public File getCacheFile(Context context, String name) {
		File externalCacheDir = context.getExternalCacheDir();
		String cachePath;
		// External storage is used when it is mounted or not removable and a directory was
		// returned; otherwise the cache falls back to internal storage.
		if ((Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState()) || !Environment
				.isExternalStorageRemovable()) && externalCacheDir != null) {
			/* external */
			cachePath = context.getExternalCacheDir().getPath();
		} else {
			/* internal */
			cachePath = context.getCacheDir().getPath();
		}
		return new File(cachePath + File.separator + name);
	}

	public int getVersionCode(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// When the package cannot be found, the version is 1, so the cache version stays the same
		// across updates.
		return 1;
	}

}
