package com.teldelor.aghajorje;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for AudioService. Once bound, the activity's playlist
 * and the service's playlist are brought in line with each other.
 */
final class PlayerServiceConnectionAlt implements ServiceConnection {

	final Audio73260 player;

	/**
	 * Every callback below writes into this activity's fields; the connection keeps no state of
	 * its own.
	 */
	PlayerServiceConnectionAlt(final Audio73260 player) {
		this.player = player;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Save service instance to local variable and update bound status flag
		player.audioService = (AudioService) ((ServiceBinder) service).getService();
		player.serviceBound = true;
		// The service reference and bound flag are set before anything below runs, since every
		// later step reads player.audioService.
		player.updateSeekBar();
		
		if (player.audioService.getPlaybackState() == PlaybackState.Paused) {
			player.startTimeBlink();
		}
		
		// The service's non-empty copy of this playlist wins over the activity's. The
		// activity's playlist is pushed to the service only when the service has none or an empty
		// one.
		if (player.playlist != null && player.audioService != null) {
			final Playlist pl = player.audioService.getPlaylist();
			if (pl != null && pl.size() != 0) {
				// AudioService has a playlist, check if it's the one we currently have
				if (player.playlist.matches(pl)) {
					// Same playlist as ours, take the service's copy so we have the same selections
					player.playlist = pl;
					player.audioService.refreshPlaylist();
					player.audioService.setPlayOrder(Audio73260.debugEnabled);
					
					final PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
					if (adapter != null) {
						// Pass the playlist to the list adapter so it knows what to display
						adapter.setPlaylist(pl);
					}
				}
			}
			else {
				// We have playlist but AudioService doesn't; seed it with our playlist
				player.audioService.setPlaylist(player.playlist);
				player.audioService.refreshPlaylist();
				player.audioService.setPlayOrder(Audio73260.debugEnabled);
			}
			
			
			// Runs only while initialLoad is set, and only after the playlist sync above.
			if (player.initialLoad) {
				player.bindListAdapter(player.getListView());
			
				player.setListSelection();
			}
			
		}
		
		player.updatePlayPauseButtons(player.audioService.isPlaying());
	}

	/**
	 * Only bound is cleared; audioService still holds the last instance after disconnection.
	 */
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Clear local state variables
		player.serviceBound = false;
	}

}
