/*
 * Thread-safe map from URL to CacheItem that keeps insertion order and records each download's
 * title, file path, state, progress value and cached flag. Setters create entries on demand
 * through entry, readers return defaults for unknown URLs, and status changes go to a single
 * listener outside the lock. writeTo and readFrom define one binary form, used both for the cache
 * file and, wrapped in a byte array, for the Parcel.
 */
package com.teldelor.aghajorje;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The download cache's entries, by URL. Every setter creates the entry it names. Kept in the
 * app's external files (Android/data/&lt;package&gt;/cache/audio); written to and read from its
 * cache file by AudioCacheSaver and AudioCacheLoader, and handed between them as a Parcelable.
 */
final class AudioCacheMap implements CacheStore, Parcelable {

	static final AudioCacheMap EMPTY_CACHE = new AudioCacheMap();

	private final Map<String, CacheItem> items = new LinkedHashMap<String, CacheItem>();
	private CacheListener listener;

	/**
	 * A missing entry is created and titled with the URL's last path segment, so "a/b.mp3" gives
	 * "b.mp3"; a URL without '/' makes lastIndexOf return -1, and the whole URL becomes the title.
	 */
	private synchronized CacheItem entry(String url)
	{
		CacheItem item = items.get(url);
		if (item == null)
		{
			item = new CacheItem(url.substring(url.lastIndexOf('/') + 1));
			items.put(url, item);
		}
		return item;
	}

	private void changed(String url, CacheState state)
	{
		CacheListener l = listener;
		if (l != null)
			l.onItemStatusChanged(url, state);
	}

	@Override
	public synchronized String getItemTitle(String url)
	{
		CacheItem item = items.get(url);
		return item == null ? "" : item.title;
	}

	@Override
	public synchronized boolean hasItem(String url)
	{
		return items.containsKey(url);
	}

	@Override
	public synchronized CacheState getStatus(String url)
	{
		CacheItem item = items.get(url);
		return item == null ? CacheState.NONE : item.state;
	}

	@Override
	public void setItemStatus(String url, CacheState status)
	{
		// The listener is called after the lock is released, so a slow listener does not hold up
		// other threads that use the map.
		synchronized (this)
		{
			entry(url).state = status;
		}
		changed(url, status);
	}

	@Override
	public void setItemValueStatus(String url, int value, CacheState status)
	{
		synchronized (this)
		{
			entry(url).value = value;
		}
		// setItemStatus fires the listener, while setting only the value through setItemValue
		// fires nothing.
		setItemStatus(url, status);
	}

	@Override
	public synchronized void setItemPath(String url, String path)
	{
		entry(url).path = path;
	}

	@Override
	public synchronized void setItemValue(String url, int value)
	{
		entry(url).value = value;
	}

	@Override
	public synchronized void setItemFlag(String url, boolean flag)
	{
		entry(url).cached = flag;
	}

	@Override
	public void setListener(CacheListener listener)
	{
		this.listener = listener;
	}

	@Override
	public synchronized boolean isCached(String url)
	{
		CacheItem item = items.get(url);
		return item != null && item.cached;
	}

	/** Where a download of url goes: the cache directory, a name made from the URL's hash and its last segment. */
	@Override
	public String getTempPath(String url)
	{
		// Characters other than letters, digits, '.', '_' and '-' become '_', so "my song.mp3"
		// becomes "my_song.mp3". The hex hash prefix separates files with the same name from
		// different URLs, and a negative hash prints as eight hex digits.
		String name = url.substring(url.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		return new File(getCacheDirectory(), Integer.toHexString(url.hashCode()) + "_" + name).getPath();
	}

	@Override
	public synchronized String getFilePath(String url)
	{
		CacheItem item = items.get(url);
		return item == null ? "" : item.path;
	}

	@Override
	public String getCacheDirectory()
	{
		return new File(Environment.getExternalStorageDirectory(), "Android/data/" + R.class.getPackage().getName() + "/cache/audio").getPath();
	}

	@Override
	public synchronized CacheItem getItem(String url)
	{
		CacheItem item = items.get(url);
		return item == null ? CacheItem.empty() : item;
	}

	/**
	 * Format: the entry count, then for each entry the URL, title, path and state name as modified
	 * UTF-8, the value as an int and the flag as a boolean; readFrom reads them in the same order.
	 */
	synchronized void writeTo(DataOutputStream out) throws IOException
	{
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> e : items.entrySet())
		{
			CacheItem item = e.getValue();
			out.writeUTF(e.getKey());
			out.writeUTF(item.title);
			out.writeUTF(item.path);
			out.writeUTF(item.state.name());
			out.writeInt(item.value);
			out.writeBoolean(item.cached);
		}
	}

	static AudioCacheMap readFrom(DataInputStream in) throws IOException
	{
		AudioCacheMap map = new AudioCacheMap();
		// A count of zero or less gives an empty map; a URL repeated in the stream reuses its
		// entry, so the later fields win.
		for (int n = in.readInt(); n > 0; n--)
		{
			CacheItem item = map.entry(in.readUTF());
			item.title = in.readUTF();
			item.path = in.readUTF();
			item.state = CacheState.valueOf(in.readUTF());
			item.value = in.readInt();
			item.cached = in.readBoolean();
		}
		return map;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		try
		{
			writeTo(new DataOutputStream(bytes));
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
		out.writeByteArray(bytes.toByteArray());
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in)
		{
			try
			{
				return readFrom(new DataInputStream(new java.io.ByteArrayInputStream(in.createByteArray())));
			}
			catch (IOException e)
			{
				throw new IllegalStateException(e);
			}
		}

		@Override
		public AudioCacheMap[] newArray(int size)
		{
			return new AudioCacheMap[size];
		}
	};
}
