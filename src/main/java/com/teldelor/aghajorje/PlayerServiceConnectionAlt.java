package com.teldelor.aghajorje;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for AudioService. Once bound, the activity's playlist
 * and the service's playlist are brought in line with each other.
 */
final class PlayerServiceConnectionAlt implements ServiceConnection {

	final Audio73258 player;

	/**
	 * Every callback below writes into this activity's fields; the connection keeps no state of
	 * its own.
	 */
	PlayerServiceConnectionAlt(final Audio73258 player) {
		this.player = player;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Save service instance to local variable and update bound status flag
		player.audioService = (AudioService) ((ServiceBinder) service).getService();
		player.bound = true;
		// The service reference and bound flag are set before anything below runs, since every
		// later step reads player.audioService.
		player.updateSeekBar();
		Audio73258.access$3900();
		
		if (player.audioService.getState() == PlaybackState.Paused) {
			Audio73258.access$6400(player);
		}
		
		// A non-empty playlist already held by the service wins over the activity's. The
		// activity's playlist is pushed to the service only when the service has none or an empty
		// one.
		if (player.playlist != null && player.audioService != null) {
			final Playlist pl = player.audioService.getPlaylist();
			if (pl != null && pl.getSize() != 0) {
				// AudioService has a playlist, check if it's a different one than we currently have
				if (player.playlist.differsFrom(pl)) {
					// Playlist is different than the one we have, replace it to match
					player.playlist = pl;
					player.audioService.refreshPlaylist();
					player.audioService.applySettings(Audio73258.access$4600());
					Audio73258.access$4600();
					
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
				player.audioService.applySettings(Audio73258.access$4600());
			}
			
			Audio73258.access$4600();
			
			// Runs only while initialLoad is set, and only after the playlist sync above.
			if (player.initialLoad) {
				Audio73258.access$7200(player);
			
				Audio73258.access$7300(player);
			}
			
		}
		
		Audio73258.access$6700(player);
	}

	/**
	 * Only bound is cleared; audioService still holds the last instance after disconnection.
	 */
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Clear local state variables
		player.bound = false;
	}

}
