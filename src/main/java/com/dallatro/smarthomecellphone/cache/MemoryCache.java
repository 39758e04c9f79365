/*
 * Keeps strings in an in-memory LruCache and tells an optional EvictionListener when an entry is
 * dropped for space. The capacity is a quarter of maxMemory divided by 1024, while each entry
 * counts its value's byte length. For example, a 256 MB limit gives 65536 as the maximum total of
 * value bytes.
 */
package com.dallatro.smarthomecellphone.cache;

import android.support.v4.util.LruCache;

/**
 * 内存缓存类，实现内存上面的缓存
 * 
 */
public class MemoryCache {

	private LruCache<String, String> cache;
	private EvictionListener listener;

	public MemoryCache() {
		createCache();
	}
	
	public void setListener(EvictionListener listener) {
		this.listener = listener;
	}

	public boolean hasListener() {
		if (listener != null) {
			return true;
		} else {
			return false;
		}
	}

	private void createCache() {
		// 最大分配内存
		int memory = (int) (Runtime.getRuntime().maxMemory() / 1024L);
		// 分配内存的1/4作为缓存
		int maxSize = memory / 4;
		// 创建LruCache对象
		cache = new LruCache<String, String>(maxSize) {
			// 按字节数计算每个缓存项的大小
			@Override
			protected int sizeOf(String key, String value) {
				// This uses the platform's default charset. LruCache rejects null values, so value
				// is never null here.
				return value.getBytes().length;
			}

			// 缓存项被移除时回调，仅在被淘汰时通知监听器
			@Override
			protected void entryRemoved(boolean evicted, String key,
					String oldValue, String newValue) {
				// LruCache also calls this on remove and on replacement with evicted false, so the
				// listener only hears about entries trimmed to fit the size limit.
				if (evicted && listener != null) {
					listener.onEvicted(key, oldValue);
				}
			}
		};
	}

	/**
	 * 取出缓存变量中key对应的value
	 * 
	 * @param key
	 * @return
	 */
	public String get(String key) {
		return cache.get(key);
	}

	/**
	 * put一个键值对到内存缓存当中
	 * 
	 * @param key
	 * @param value
	 */
	public void put(String key, String value) {
		cache.put(key, value);
	}

	public void remove(String key) {
		cache.remove(key);
	}

	/**
	 * 获取某个键对应的布尔值
	 * 
	 * @param key
	 * @return 如果不存在返回false
	 */
	public boolean getBoolean(String key) {
		// This returns false for a missing key and for any value other than "true", with case
		// ignored.
		return Boolean.parseBoolean(cache.get(key));
	}

	public interface EvictionListener {
		public void onEvicted(String key, String oldValue);
	}

}
