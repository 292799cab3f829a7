/*
 * Applies Audio73260_PlaylistManager results to an Audio73260 screen. On LOADED or EXPANDED it
 * takes the playlist from the manager's static current-playlist slot, not from the intent. It
 * stamps that playlist with the stored shuffle and repeat modes, hands it to the activity and,
 * where the service was playing this screen's list, to the service, then rebinds the list.
 * NOT_LOADED starts an expansion from resources, whose EXPANDED broadcast comes back here. Of the
 * errors, only an expansion failure has an effect: it clears the refresh spinner.
 */
package com.teldelor.aghajorje;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Audio73260$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio73260 audioActivity;

	public Audio73260$PlaylistManagerReceiver(Audio73260 audioItemActivity) {
		super();
		audioActivity = audioItemActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if ("com.teldelor.aghajorje.Audio73260.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Worked out before the activity's playlist field is replaced, so it compares the
			// service with the old list: true when the service has no playlist yet or holds one
			// matching the old list.
			boolean playingPlaylist = (audioActivity.audioService != null) &&
				((audioActivity.audioService.getPlaylist() == null) || audioActivity.audioService.getPlaylist().matches(audioActivity.playlist));

			// The stored modes override those saved with the loaded playlist. They are set before
			// refreshPlaylist so the service receives them too.
			RepeatMode repeatMode = audioActivity.getRepeatMode();
			PlayOrder playlistMode = audioActivity.getPlaylistMode();

			Playlist playlist = Audio73260_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				audioActivity.playlist = playlist;

				audioActivity.playlist.setRepeatMode(repeatMode);
				audioActivity.playlist.setPlayOrder(playlistMode);

				// applyPlaylist may already give the list to the service; the later setPlaylist
				// covers the case where it returns early on a non-matching list.
				audioActivity.applyPlaylist(audioActivity.playlist);

				ListView listView = audioActivity.getListView();
				audioActivity.bindListAdapter(listView);

				audioActivity.refreshPlaylistModes();

				// The loaded list is written back so the file carries the modes applied above.
				audioActivity.savePlaylist();

				if (playingPlaylist) {
					audioActivity.audioService.setPlaylist(audioActivity.playlist);
					audioActivity.audioService.refreshPlaylist();
				}

				audioActivity.updateSeekBar();

				// A paused track resumes the elapsed-time blink, which stopped with the old views.
				if (audioActivity.audioService != null && audioActivity.isPlayingPlaylist()) {
					PlaybackState playbackState = audioActivity.audioService.getPlaybackState();
					if (playbackState == PlaybackState.Paused)
						audioActivity.startTimeBlink();
				}
			}
		}
		else if ("com.teldelor.aghajorje.Audio73260.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No usable saved file: rebuild the playlist from the resource arrays. expandPlaylist
			// shows the spinner, and the EXPANDED branch below clears it.
			audioActivity.expandPlaylist();
		}
		else if ("com.teldelor.aghajorje.Audio73260.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same steps as LOADED, minus the save (the expand request asks the manager to save)
			// and minus the seek-bar refresh.
			boolean playingPlaylist = (audioActivity.audioService != null) &&
				((audioActivity.audioService.getPlaylist() == null) || audioActivity.audioService.getPlaylist().matches(audioActivity.playlist));

			RepeatMode repeatMode = audioActivity.getRepeatMode();
			PlayOrder playlistMode = audioActivity.getPlaylistMode();

			Playlist playlist = Audio73260_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				audioActivity.playlist = playlist;

				audioActivity.playlist.setRepeatMode(repeatMode);
				audioActivity.playlist.setPlayOrder(playlistMode);

				audioActivity.applyPlaylist(audioActivity.playlist);

				ListView listView = audioActivity.getListView();
				audioActivity.bindListAdapter(listView);

				audioActivity.refreshPlaylistModes();

				if (playingPlaylist) {
					audioActivity.audioService.setPlaylist(audioActivity.playlist);
					audioActivity.audioService.refreshPlaylist();
				}
			}

			// Runs even when the manager has no playlist, so the spinner never stays up after an
			// expansion.
			audioActivity.hideRefreshProgress();
		}
		else if ("com.teldelor.aghajorje.Audio73260.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("com.teldelor.aghajorje.Audio73260.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.teldelor.aghajorje.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// The STATUS extra must name a PlaylistStatus constant, or valueOf throws.
				PlaylistStatus playlistManagerStatus = PlaylistStatus.valueOf(statusName);

				switch (playlistManagerStatus) {
					case ERROR_EXPANDING:
						audioActivity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
