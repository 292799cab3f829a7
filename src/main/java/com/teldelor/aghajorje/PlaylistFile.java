/*
 * Saves and restores a playlist as one JSON object in the app's private files. Saving goes through
 * PlaylistFile(playlist) and then save. Loading goes through PlaylistFile(), then load, then
 * toPlaylist, which builds the Playlist from the JSON that load kept. Both jobs report progress
 * through the inherited task state, and load checks that state between reads, so another thread
 * can stop a read partway.
 */
package com.teldelor.aghajorje;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes a playlist as JSON in the app's private files, with the time it was saved:
 * {"savedAt": ms, "id", "title", "description", "type", "created", "version",
 *  "items": [{"uri", "title", "description", "type", "artist", "album", "year"}]}.
 */
final class PlaylistFile extends PlaylistTask {

	/** When the file was saved, in epoch milliseconds. */
	public long timestamp;

	private Playlist playlist;
	/**
	 * Set by load and read by toPlaylist. It stays null until load parses a file, so toPlaylist
	 * needs a finished load first.
	 */
	private JSONObject json;

	/** A file task to load. */
	PlaylistFile()
	{
	}

	/** A file task to save the given playlist. */
	PlaylistFile(Playlist playlist)
	{
		this.playlist = playlist;
	}

	/** Reads the file; a missing file throws FileNotFoundException, an unreadable one IOException. */
	void load(Context context, String filename) throws IOException
	{
		advance(TaskState.RUNNING);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = context.openFileInput(filename)) {
			byte[] buffer = new byte[8192];
			// Cancellation is checked before each 8 KB read, so a cancel stops the copy at the
			// next chunk. The loop ends when read returns -1 at the end of the file.
			for (int n; !isCancelled() && (n = in.read(buffer)) > 0; )
				bytes.write(buffer, 0, n);
		}
		// A cancelled load returns quietly, leaving json unset and the state at CANCELLED. Errors
		// from opening or reading pass straight out; only a JSON error below marks FAILED.
		if (isCancelled())
			return;
		try {
			json = new JSONObject(bytes.toString("UTF-8"));
			timestamp = json.getLong("savedAt");
		} catch (JSONException e) {
			advance(TaskState.FAILED);
			throw new IOException("Not a playlist file: " + filename, e);
		}
		advance(TaskState.FINISHED);
	}

	/** The playlist read by load. */
	Playlist toPlaylist(Context context) throws IOException
	{
		try {
			Playlist loaded = new Playlist(json.getString("id"), json.optString("title", null));
			loaded.description = json.optString("description", null);
			loaded.type = json.optString("type", null);
			loaded.creationTime = json.optString("created", null);
			loaded.version = json.optString("version", null);
			JSONArray items = json.getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject o = items.getJSONObject(i);
				// uri, title, description and type are required. type goes through valueOf, so it
				// must be a constant name such as ASSET, as save writes it, not a track-type code.
				AudioItem item = new AudioItem(o.getString("uri"), o.getString("title"), o.getString("description"), TrackType.valueOf(o.getString("type")));
				item.artist = o.optString("artist", null);
				item.album = o.optString("album", null);
				item.year = o.optString("year", null);
				loaded.addItem(item);
			}
			return loaded;
		} catch (JSONException | IllegalArgumentException e) {
			advance(TaskState.FAILED);
			throw new IOException("Not a playlist file", e);
		}
	}

	/** Writes the playlist, stamped with the current time. */
	void save(Context context, String filename) throws IOException
	{
		advance(TaskState.RUNNING);
		try {
			JSONObject out = new JSONObject();
			timestamp = System.currentTimeMillis();
			out.put("savedAt", timestamp);
			out.put("id", playlist.getId());
			// putOpt skips null values, so those keys are left out and load's optString turns them
			// back into null.
			out.putOpt("title", playlist.getTitle());
			out.putOpt("description", playlist.getDescription());
			out.putOpt("type", playlist.getType());
			out.putOpt("created", playlist.getCreationTime());
			out.putOpt("version", playlist.getVersion());
			JSONArray items = new JSONArray();
			for (int i = 0; i < playlist.size(); i++) {
				AudioItem item = playlist.getItem(i);
				items.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle()).put("description", item.getDetail()).put("type", item.getType().name())
						.putOpt("artist", item.getArtist()).putOpt("album", item.getAlbum()).putOpt("year", item.getYear()));
			}
			out.put("items", items);
			// MODE_PRIVATE replaces any file of that name. The text is written as UTF-8, the
			// encoding that load decodes.
			try (OutputStream file = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
				file.write(out.toString().getBytes("UTF-8"));
			}
		} catch (JSONException e) {
			advance(TaskState.FAILED);
			throw new IOException("Cannot write " + filename, e);
		}
		advance(TaskState.FINISHED);
	}
}
