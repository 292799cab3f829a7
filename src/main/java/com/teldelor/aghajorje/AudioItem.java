/*
 * A track descriptor shared between playlists, the player and the screens; artist, album and year
 * are the only fields set after construction. It passes between components as a Parcelable, and
 * its write and read orders must match.
 */
package com.teldelor.aghajorje;

import android.os.Parcel;
import android.os.Parcelable;

/** One track of a playlist: its file, asset or stream URI, its texts and its type. */
final class AudioItem implements Parcelable {

	private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.ASSET);

	private final String uri;
	private final String title;
	private final String detail;
	private final TrackType type;
	String artist;
	String album;
	String year;

	AudioItem(String uri, String title, String detail, TrackType type)
	{
		this.uri = uri;
		this.title = title;
		this.detail = detail;
		this.type = type;
	}

	/** The shared item that stands for "no item"; compared by reference. */
	static AudioItem empty()
	{
		return EMPTY;
	}

	/** Null-safe: two items are the same track when they have the same type and URI. */
	static boolean isSame(AudioItem a, AudioItem b)
	{
		// a == b makes two nulls the same track, while a null a with a non-null b is not.
		return a == b || (a != null && a.isSameAs(b));
	}

	boolean isSameAs(AudioItem other)
	{
		// Title, detail and the tags are ignored, so the same URI with a different title is still
		// the same track; the same URI as ASSET and as URL is not.
		return other != null && type == other.type && uri.equals(other.uri);
	}

	String getUri()
	{
		return uri;
	}

	String getTitle()
	{
		return title;
	}

	/** The description shown in the track info dialog. */
	String getDetail()
	{
		return detail;
	}

	String getArtist()
	{
		return artist;
	}

	String getAlbum()
	{
		return album;
	}

	String getYear()
	{
		return year;
	}

	TrackType getType()
	{
		return type;
	}

	TrackType getLocation()
	{
		return type;
	}

	boolean isAsset()
	{
		return type == TrackType.ASSET;
	}

	/** Only files on a web server can be downloaded into the cache. */
	boolean isCacheable()
	{
		return type == TrackType.URL;
	}

	/** Web files and streams have a URI worth sharing; an asset's is private to the app. */
	boolean isUriShared()
	{
		return type != TrackType.ASSET;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(uri);
		out.writeString(title);
		out.writeString(detail);
		out.writeString(type.name());
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in)
		{
			// Java evaluates constructor arguments left to right, so the three strings and the
			// type name are read in the order writeToParcel wrote them; valueOf throws on an
			// unknown type name.
			AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), TrackType.valueOf(in.readString()));
			item.artist = in.readString();
			item.album = in.readString();
			item.year = in.readString();
			return item;
		}

		@Override
		public AudioItem[] newArray(int size)
		{
			return new AudioItem[size];
		}
	};
}
