/*
 * Applies the playlist manager service's results to the Audio73257 screen. A loaded or expanded
 * playlist is taken from Audio73257_PlaylistManager's static current playlist, given the shuffle
 * and repeat modes stored in preferences, handed to the player and shown in the list. A failed
 * load asks the screen to expand the playlist from its resource arrays, and that result arrives
 * later as PLAYLIST_EXPANDED. The progress indicator is hidden when expansion ends or fails with
 * ERROR_EXPANDING.
 */
package com.teldelor.aghajorje;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio73257$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio73257 activity;

	public Audio73257$PlaylistManagerReceiver(Audio73257 audioActivity) {
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.teldelor.aghajorje.Audio73257.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before activity.playlist is replaced, because afterwards the
			// comparison would be against the new list. It is also true when the player holds no
			// playlist, so the player then receives this one.
			boolean wasPlayingPlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist()
							.matches(activity.playlist));
			// The modes are read from preferences before the swap, because the loaded playlist may
			// carry other modes.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			Playlist theMainPlaylist = Audio73257_PlaylistManager
					.getCurrentPlaylist();
			if (theMainPlaylist != null) {
				activity.playlist = theMainPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.swapPlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();
				// Only the load path saves here. The expand request already carries
				// SAVE_AFTER_EXPANDING set to true.
				activity.savePlaylist();
				// When the player was on this screen's playlist, it gets the new list even if
				// swapPlaylist returned early.
				if (wasPlayingPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				activity.updateSeekBar();
				// updateSeekBar does not restart the blinking of a paused player, so it is started
				// again here.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getPlaybackState() == PlaybackState.Paused) {
					activity.blinkCurrentTime();
				}
			}
		} else if ("com.teldelor.aghajorje.Audio73257.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist could be used, so it is rebuilt from the resource arrays, and the
			// answer arrives as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		} else if ("com.teldelor.aghajorje.Audio73257.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean wasPlayingPlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().matches(
							activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			Playlist theMainPlaylist = Audio73257_PlaylistManager.getCurrentPlaylist();
			if (theMainPlaylist != null) {
				activity.playlist = theMainPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.swapPlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();
				if (wasPlayingPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// Hidden even when no current playlist was published, so the spinner never stays after
			// expansion ends.
			activity.hideProgressIndicator();
		} else if ("com.teldelor.aghajorje.Audio73257.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved.
		} else if ("com.teldelor.aghajorje.Audio73257.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra(
					"com.teldelor.aghajorje.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// Enum.valueOf throws when the status text names no PlaylistStatus. Only
				// ERROR_EXPANDING hides the indicator.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusString);
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					activity.hideProgressIndicator();
					break;
				default:
					break;
				}
			}
		}
	}
}
