/*
 * Adapts a Playlist to a ListView: count and items come from the playlist, the id is the row
 * position, and each row is inflated once from the given layout and then reused.
 */
package com.teldelor.aghajorje;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** The rows of a screen's list: each track's title and description, the current one in bold and marked by its state. */
final class PlaylistAdapter extends BaseAdapter {

	private final Activity activity;
	private final int rowLayout;
	private Playlist playlist;

	PlaylistAdapter(Activity activity, Playlist playlist, int rowLayout)
	{
		this.activity = activity;
		this.playlist = playlist;
		this.rowLayout = rowLayout;
	}

	/**
	 * Swapping the playlist refreshes the list; with null the list shows no rows.
	 */
	void setPlaylist(Playlist playlist)
	{
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return playlist == null ? 0 : playlist.size();
	}

	@Override
	public Object getItem(int position)
	{
		return playlist == null ? null : playlist.getItem(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent)
	{
		if (row == null)
			row = activity.getLayoutInflater().inflate(rowLayout, parent, false);
		AudioItem item = playlist.getItem(position);
		boolean current = playlist.isCurrentIndex(position);
		TextView title = (TextView) row.findViewById(R.id.row_title);
		// While the current track is not Stopped its title reads like "▶ Title (Playing)";
		// otherwise the plain title shows.
		title.setText(current && playlist.getPlaybackState() != PlaybackState.Stopped ? "\u25B6 " + item.getTitle() + " (" + playlist.getPlaybackState().name() + ")" : item.getTitle());
		// The typeface is set on every row, not only the current one, because a reused row may
		// carry an earlier style.
		title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
		((TextView) row.findViewById(R.id.row_description)).setText(item.getDetail());
		return row;
	}
}
