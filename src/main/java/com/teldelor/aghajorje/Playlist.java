/*
 * Keeps an album's tracks with an order list mapping play positions to item indices, and a cursor
 * holding the current item index, -1 for none. next() and previous() find the cursor in the order
 * list and step from there, so shuffling changes the sequence without moving items. addItem grows
 * both lists together. matches() compares content, isEqualTo() identity.
 */
package com.teldelor.aghajorje;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An album's tracks with a cursor (the current track), a play order and a repeat mode. The id
 * reads "folder/name"; the folder is where the playlist's assets lie.
 */
final class Playlist {

	final String id;
	final String title;
	String description;
	String type;
	String creationTime;
	String version;
	String activityClassName;
	PlaylistLoadMode loadMode;

	final List<AudioItem> items = new ArrayList<AudioItem>();
	/** Play positions to item indices: the identity in order, a permutation when shuffled. */
	private List<Integer> order = new ArrayList<Integer>();
	/**
	 * -1 means no current track; next() also sets it when the list runs out with repeat off.
	 */
	private int currentIndex = -1;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlaybackState playbackState = PlaybackState.Stopped;

	Playlist(String id, String title)
	{
		this.id = id;
		this.title = title;
	}

	/**
	 * A playlist with tracks on the network goes through its playlist manager (expanded in the
	 * background, saved and reloaded, refreshed on demand); one of assets alone is built at once.
	 */
	static boolean isExpandable(Context context, int trackTypesRes, int trackFilesRes)
	{
		String[] types = context.getResources().getStringArray(trackTypesRes);
		String[] files = context.getResources().getStringArray(trackFilesRes);
		// Only as many entries as both arrays share are checked.
		for (int i = 0; i < types.length && i < files.length; i++)
			if (!TrackType.fromCode(types[i]).isLocal())
				return true;
		return false;
	}

	/** Called before a series of comparisons; the comparisons keep no state, so nothing to reset. */
	static void beginMatching()
	{
	}

	/** Adds one track per index of the four parallel arrays (file or URL, title, description, type code). */
	void addTracks(String[] files, String[] titles, String[] descriptions, String[] types)
	{
		// The other arrays must be at least as long as files, or an exception stops the loop and
		// leaves the earlier tracks added.
		for (int i = 0; i < files.length; i++)
			addItem(new AudioItem(files[i], titles[i], descriptions[i], TrackType.fromCode(types[i])));
	}

	void addItem(AudioItem item)
	{
		// The new index goes at the end of the order, so when shuffled the new track plays last
		// until shuffle() runs again.
		order.add(items.size());
		items.add(item);
	}

	String getId()
	{
		return id;
	}

	String getTitle()
	{
		return title;
	}

	String getDescription()
	{
		return description;
	}

	String getType()
	{
		return type;
	}

	String getCreationTime()
	{
		return creationTime;
	}

	String getVersion()
	{
		return version;
	}

	/** The part of the id before '/', the asset folder of the tracks. */
	String getFolder()
	{
		int slash = id.indexOf('/');
		// "album/tracks" gives "album"; an id with no slash gives "".
		return slash < 0 ? "" : id.substring(0, slash);
	}

	int size()
	{
		return items.size();
	}

	AudioItem getItem(int index)
	{
		return isValidIndex(index) ? items.get(index) : null;
	}

	String getItemUri(int index)
	{
		// An invalid index makes getItem return null, so this throws NullPointerException.
		return getItem(index).getUri();
	}

	boolean isValidIndex(int index)
	{
		return index >= 0 && index < items.size();
	}

	int getCurrentIndex()
	{
		return currentIndex;
	}

	void setCurrentIndex(int index)
	{
		currentIndex = index;
	}

	boolean isCurrentIndex(int index)
	{
		return index == currentIndex;
	}

	AudioItem getCurrentItem()
	{
		return getItem(currentIndex);
	}

	int indexOf(AudioItem item)
	{
		for (int i = 0; i < items.size(); i++)
			if (AudioItem.isSame(items.get(i), item))
				return i;
		return -1;
	}

	int indexOfUri(String uri)
	{
		for (int i = 0; i < items.size(); i++)
			if (items.get(i).getUri().equals(uri))
				return i;
		return -1;
	}

	/**
	 * Moves the cursor to the next track in play order. At a track's end ONE_TRACK keeps the
	 * track; past the last track the list starts again when asked by hand or under ALL_TRACKS,
	 * and otherwise ends with no current track. Returns whether there is a current track.
	 */
	boolean next(PlaylistAdvanceReason reason)
	{
		if (items.isEmpty())
			return false;
		// Repeat of one track applies only at a natural end; a manual skip still moves on.
		if (reason == PlaylistAdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1)
			return true;
		// With no current track indexOf gives -1, so position 0, the first track in play order, is
		// taken.
		int position = order.indexOf(currentIndex) + 1;
		if (position >= order.size())
		{
			// With order [0,1,2], current 2 and repeat off: a completed track ends with -1 and
			// false, while a manual skip wraps to 0.
			if (reason == PlaylistAdvanceReason.COMPLETED && repeatMode == RepeatMode.OFF)
			{
				currentIndex = -1;
				return false;
			}
			position = 0;
		}
		currentIndex = order.get(position);
		return true;
	}

	/** Moves the cursor to the previous track in play order; before the first, to the last under ALL_TRACKS. */
	void previous()
	{
		if (items.isEmpty())
			return;
		// With no current track this is -2, so the wrap rule below picks the track.
		int position = order.indexOf(currentIndex) - 1;
		if (position < 0)
			position = repeatMode == RepeatMode.ALL_TRACKS ? order.size() - 1 : 0;
		currentIndex = order.get(position);
	}

	PlayOrder getPlayOrder()
	{
		return playOrder;
	}

	/** SEQUENTIAL restores the list order; SHUFFLE keeps the order until shuffle() is called. */
	void setPlayOrder(PlayOrder playOrder)
	{
		this.playOrder = playOrder;
		if (playOrder == PlayOrder.SEQUENTIAL)
			Collections.sort(order);
	}

	void shuffle()
	{
		// Only play positions move; items and currentIndex stay, so the current track is
		// unchanged.
		Collections.shuffle(order);
	}

	boolean hasSameOrder(Playlist other)
	{
		// Compares index sequences only, not the tracks behind them.
		return other != null && order.equals(other.order);
	}

	RepeatMode getRepeatMode()
	{
		return repeatMode;
	}

	void setRepeatMode(RepeatMode repeatMode)
	{
		this.repeatMode = repeatMode;
	}

	PlaybackState getPlaybackState()
	{
		return playbackState;
	}

	void setPlaybackState(PlaybackState playbackState)
	{
		this.playbackState = playbackState;
	}

	/** The same playlist, perhaps another copy: same id and the same tracks. */
	boolean matches(Playlist other)
	{
		// Tracks are compared pairwise in list order with isSameAs; play order, cursor and modes
		// are ignored.
		if (other == null || !id.equals(other.id) || other.size() != size())
			return false;
		for (int i = 0; i < items.size(); i++)
			if (!items.get(i).isSameAs(other.items.get(i)))
				return false;
		return true;
	}

	/** This very playlist object. */
	boolean isEqualTo(Playlist other)
	{
		return other == this;
	}

}
