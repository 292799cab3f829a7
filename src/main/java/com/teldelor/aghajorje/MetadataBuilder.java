/*
 * Fluent setters fill six optional fields, and build() passes them in order to the TrackInfo
 * constructor; unset fields stay null.
 */
package com.teldelor.aghajorje;

/** Collects a track's tags into a TrackInfo. */
final class MetadataBuilder {

	private String title, artist, album, year, duration, genre;

	MetadataBuilder setTitle(String title)
	{
		this.title = title;
		return this;
	}

	MetadataBuilder setArtist(String artist)
	{
		this.artist = artist;
		return this;
	}

	MetadataBuilder setAlbum(String album)
	{
		this.album = album;
		return this;
	}

	MetadataBuilder setYear(String year)
	{
		this.year = year;
		return this;
	}

	MetadataBuilder setDuration(String duration)
	{
		this.duration = duration;
		return this;
	}

	MetadataBuilder setGenre(String genre)
	{
		this.genre = genre;
		return this;
	}

	TrackInfo build()
	{
		// A builder can be reused: each build() makes a new TrackInfo from the current field
		// values.
		return new TrackInfo(title, artist, album, year, duration, genre);
	}
}
