/*
 * Applies the playlist manager's broadcasts to the activity. After a load or an expansion it takes
 * the playlist from the manager's static field, reapplies the persisted repeat mode and play
 * order, syncs the playlist with the audio service, and refreshes the list and indicators. A
 * failed load starts an expansion. The end of an expansion, or an expansion error, hides the
 * refresh spinner.
 */
package com.teldelor.aghajorje;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// ------------- Broadcast Receiver that will process messages from
// the playlist manager service.
public class Audio73255$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio73255 activity;

	public Audio73255$PlaylistManagerReceiver(Audio73255 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("com.teldelor.aghajorje.Audio73255.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// The service follows the new playlist if it has none or plays the current one.
			boolean updateService = true;

			// Decided before activity.playlist is replaced, so the service is compared with the
			// old playlist.
			if (activity.audioService == null || (activity.audioService.getPlaylist() != null
					&& ! activity.audioService.getPlaylist().matches(activity.playlist)))
				updateService = false;

			RepeatMode repeat = activity.getRepeatMode();
			PlayOrder order = activity.getPlaylistMode();
			Playlist playlist = Audio73255_PlaylistManager.getCurrentPlaylist();

			// A null playlist leaves the activity unchanged.
			if (playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlayOrder(order);					// Force the persisted shuffle mode.

				// Syncing first lets the new playlist take the service's current index and state
				// before the list shows it.
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateIndicators();
				// Only the load path saves here; the expand request already asks the manager to
				// save afterwards.
				activity.savePlaylist();

				if (updateService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}

				activity.updateSeekBar();
		
				// Paused playback of this playlist keeps the progress timer running, as the Paused
				// broadcast does.
				if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getPlaybackState() == PlaybackState.Paused)
				{
					if (activity.progressTimer != null)
						activity.progressTimer.start();
				}
			}
		}
		else if ("com.teldelor.aghajorje.Audio73255.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// The expansion shows the spinner until PLAYLIST_EXPANDED or an ERROR_EXPANDING status
			// arrives.
			activity.expandPlaylist();
		}
		else if ("com.teldelor.aghajorje.Audio73255.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean updateService = true;

			if (activity.audioService == null || (activity.audioService.getPlaylist() != null
					&& ! activity.audioService.getPlaylist().matches(activity.playlist)))
				updateService = false;
			
			RepeatMode repeat = activity.getRepeatMode();
			PlayOrder order = activity.getPlaylistMode();
			Playlist playlist = Audio73255_PlaylistManager.getCurrentPlaylist();

			if (playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlayOrder(order);					// Force the persisted shuffle mode.

				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateIndicators();

				if (updateService)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}

			// Hidden even when no playlist came back.
			activity.hideRefreshProgress();
		}
		else if ("com.teldelor.aghajorje.Audio73255.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
    	{
    	}
		else if ("com.teldelor.aghajorje.Audio73255.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String strStatus = intent.getStringExtra("com.teldelor.aghajorje.PlaylistManager.extra.STATUS");

			if (strStatus != null)
			{
				// Other statuses are ignored; the extra must be an exact PlaylistStatus name.
				PlaylistStatus status = PlaylistStatus.valueOf(strStatus);

				switch (status)
				{
					case ERROR_EXPANDING:
					{
						activity.hideRefreshProgress();
						break;
					}
				}
			}
		}
	}
}
