/*
 * Holds one cache entry as mutable package fields; empty() always returns one shared instance, so
 * writing to its fields changes it for every caller.
 */
package com.teldelor.aghajorje;

/** One cached track: its title, file, state, stored value (the play position) and whether its file is in the cache. */
final class CacheItem {

	private static final CacheItem EMPTY = new CacheItem("");

	String title;
	String path = "";
	CacheState state = CacheState.NONE;
	int value;
	boolean cached;

	CacheItem(String title)
	{
		this.title = title;
	}

	static CacheItem empty()
	{
		return EMPTY;
	}

	CacheState getState()
	{
		return state;
	}

	boolean isCached()
	{
		return cached;
	}
}
