/*
 * Collects playlist details and four track arrays, then build() adds the tracks and reports
 * progress through the PlaylistTask state: RUNNING, then FINISHED or FAILED.
 */
package com.teldelor.aghajorje;

/**
 * Expands a playlist template into a new playlist with the tracks of four parallel arrays; a
 * playlist manager runs it on its worker thread and may cancel it from another.
 */
final class PlaylistExpander extends PlaylistTask {

	private final Playlist playlist;
	private String[] files, titles, descriptions, types;

	PlaylistExpander(String id, String title)
	{
		playlist = new Playlist(id, title);
	}

	PlaylistExpander setDescription(String description)
	{
		playlist.description = description;
		return this;
	}

	PlaylistExpander setType(String type)
	{
		playlist.type = type;
		return this;
	}

	PlaylistExpander setCreationTime(String creationTime)
	{
		playlist.creationTime = creationTime;
		return this;
	}

	PlaylistExpander setVersion(String version)
	{
		playlist.version = version;
		return this;
	}

	PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types)
	{
		this.files = files;
		this.titles = titles;
		this.descriptions = descriptions;
		this.types = types;
		return this;
	}

	/** The expanded playlist, or null when cancelled or when the arrays do not make one. */
	Playlist build()
	{
		advance(TaskState.RUNNING);
		try {
			// Arrays left null because addTracks was never called throw NullPointerException,
			// which counts as FAILED.
			playlist.addTracks(files, titles, descriptions, types);
		} catch (RuntimeException e) {
			advance(TaskState.FAILED);
			return null;
		}
		advance(TaskState.FINISHED);
		// isCancelled is checked only after the tracks are added, so a cancel stops nothing
		// mid-way but still yields null.
		return isCancelled() ? null : playlist;
	}

	void cancel()
	{
		// Sets the inherited state field directly instead of through advance.
		state = TaskState.CANCELLED;
	}
}
