/*
 * Declares per-URL reads and writes of cache entries, the paths of a download's temporary and
 * final file, and the one listener told of state changes; setItemValueStatus sets value and state
 * in one call.
 */
package com.teldelor.aghajorje;

/** The download cache: an entry per URL with its file, state, stored value and "on disk" flag. */
interface CacheStore {

	String getItemTitle(String url);

	boolean hasItem(String url);

	CacheState getStatus(String url);

	void setItemStatus(String url, CacheState status);

	void setItemValueStatus(String url, int value, CacheState status);

	void setItemPath(String url, String path);

	void setItemValue(String url, int value);

	void setItemFlag(String url, boolean flag);

	void setListener(CacheListener listener);

	boolean isCached(String url);

	String getTempPath(String url);

	String getFilePath(String url);

	String getCacheDirectory();

	CacheItem getItem(String url);
}
