/*
 * Holds immutable tag strings. EMPTY is one shared all-null instance. Only artist, album and year
 * have getters; the other fields are read directly in the package.
 */
package com.teldelor.aghajorje;

/** A track's tags; any of them may be null. */
final class TrackInfo {

	private static final TrackInfo EMPTY = new TrackInfo(null, null, null, null, null, null);

	final String title;
	final String artist;
	final String album;
	final String year;
	final String duration;
	final String genre;

	TrackInfo(String title, String artist, String album, String year, String duration, String genre)
	{
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.duration = duration;
		this.genre = genre;
	}

	/** The shared "no tags" result. */
	static TrackInfo empty()
	{
		return EMPTY;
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
}
