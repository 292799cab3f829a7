/*
 * Collects a screen's settings and the four track arrays read from resources, then build() makes
 * one Playlist with no title, adds the tracks if any were given, and applies load mode, activity
 * class, repeat mode and play order.
 */
package com.teldelor.aghajorje;

import android.content.Context;
import android.widget.Toast;

/** Builds a screen's playlist: with tracks from its arrays at once, or as the empty template a manager expands. */
final class PlaylistBuilder {

	private final Context context;
	private String id;
	private String[] files, titles, descriptions, types;
	private PlaylistLoadMode loadMode;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private String activityClassName;

	PlaylistBuilder(Context context)
	{
		this.context = context;
	}

	PlaylistBuilder setId(String id)
	{
		this.id = id;
		return this;
	}

	/**
	 * The context argument is used for the resources, not the builder's own; the arrays are read
	 * at once.
	 */
	PlaylistBuilder addTracks(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes)
	{
		files = context.getResources().getStringArray(filesRes);
		titles = context.getResources().getStringArray(titlesRes);
		descriptions = context.getResources().getStringArray(descriptionsRes);
		types = context.getResources().getStringArray(typesRes);
		return this;
	}

	PlaylistBuilder setLoadMode(PlaylistLoadMode loadMode)
	{
		this.loadMode = loadMode;
		return this;
	}

	PlaylistBuilder setPlayOrder(PlayOrder playOrder)
	{
		this.playOrder = playOrder;
		return this;
	}

	PlaylistBuilder setRepeatMode(RepeatMode repeatMode)
	{
		this.repeatMode = repeatMode;
		return this;
	}

	PlaylistBuilder setActivityClassName(String activityClassName)
	{
		this.activityClassName = activityClassName;
		return this;
	}

	/** The playlist, or null (with a toast) when the arrays do not make one. */
	Playlist build()
	{
		Playlist playlist = new Playlist(id, null);
		try {
			// Without addTracks, files is null and the playlist stays empty, the template a
			// manager expands.
			if (files != null)
				playlist.addTracks(files, titles, descriptions, types);
		} catch (RuntimeException e) {
			Toast.makeText(context, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// A partly filled playlist is dropped; the toast uses the builder's context.
			return null;
		}
		playlist.loadMode = loadMode;
		playlist.activityClassName = activityClassName;
		playlist.setRepeatMode(repeatMode);
		// Play order is set after the tracks are in, so a SHUFFLE shuffles the full order list.
		playlist.setPlayOrder(playOrder);
		if (playOrder == PlayOrder.SHUFFLE)
			playlist.shuffle();
		return playlist;
	}
}
