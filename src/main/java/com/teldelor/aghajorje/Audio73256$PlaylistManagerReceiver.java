/*
 * Handles the playlist manager's broadcasts for the Audio73256 screen; the activity registers this
 * receiver in onStart and unregisters it in onStop. LOADED and EXPANDED both take the playlist
 * that the manager holds in its static slot, copy the stored repeat and shuffle modes into it,
 * hand it to the audio service, rebind the list and update both indicators. LOADED also saves the
 * list back and restarts the progress timer if playback is paused, while EXPANDED ends the refresh
 * spinner. NOT_LOADED falls back to expanding the playlist, and an ERROR whose status is
 * ERROR_EXPANDING only hides the spinner.
 */
package com.teldelor.aghajorje;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio73256$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio73256 activity;

    public Audio73256$PlaylistManagerReceiver(Audio73256 a) {
		activity = a;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.teldelor.aghajorje.Audio73256.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	//
        	// The repeat and shuffle states of the current playlist carry
        	// over to the loaded one.
        	//
        	boolean shouldRestart = activity.audioService != null &&
    			(activity.audioService.getPlaylist() == null ||
        			activity.audioService.getPlaylist().matches(activity.playlist));
        	RepeatMode repeat = activity.getRepeatMode();
        	PlayOrder shuffle = activity.getPlaylistMode();
        	Playlist newPlaylist = Audio73256_PlaylistManager.getCurrentPlaylist();
        	// With no playlist in the manager's slot, the screen keeps its old list and nothing
        	// below runs.
        	if (newPlaylist != null) {
        		activity.playlist = newPlaylist;
	        	activity.playlist.setRepeatMode(repeat);
	        	activity.playlist.setPlayOrder(shuffle);
	        	
	        	// syncServicePlaylist moves the new list's current index onto the service's
	        	// current track before the adapter draws the rows.
	        	activity.syncServicePlaylist(activity.playlist);
        		
        		activity.bindListAdapter(activity.getListView());

				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				// savePlaylist parks this list in the manager's slot and starts its SAVE action on
				// the JSON file.
				activity.savePlaylist();
	        	// The service is given the new list and refreshed only when it was idle or already
	        	// on this screen's list.
	        	if (shouldRestart) {
	        		activity.audioService.setPlaylist(activity.playlist);
	    	        activity.audioService.refreshPlaylist();
	        	}
	        	// refreshSeekBar runs after the service has the new list, so isPlayingPlaylist
	        	// compares against it.
	        	activity.refreshSeekBar();
	      		if (activity.audioService != null &&
	                activity.isPlayingPlaylist() &&
	                activity.audioService.getPlaybackState() ==
	                    PlaybackState.Paused) {
	      			// A paused player restarts progressTimer, as the Paused state change does.
	      			if (activity.progressTimer != null) {
	      				activity.progressTimer.start();
	      			}
	        	}
	        }
        }
	    else if ("com.teldelor.aghajorje.Audio73256.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			//
			// There was no playlist file or it was too old, just refresh it.
			//
			activity.expandPlaylist();
	    }
	    else if ("com.teldelor.aghajorje.Audio73256.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
	    	boolean shouldRestart = this.activity.audioService != null &&
				(this.activity.audioService.getPlaylist() == null ||
	    			this.activity.audioService.getPlaylist().matches(this.activity.playlist));
	    	RepeatMode repeat = this.activity.getRepeatMode();
	    	PlayOrder shuffle = this.activity.getPlaylistMode();
	    	Playlist newPlaylist = Audio73256_PlaylistManager.getCurrentPlaylist();
	    	if (newPlaylist != null) {
	    		this.activity.playlist = newPlaylist;
	        	this.activity.playlist.setRepeatMode(repeat);
	        	this.activity.playlist.setPlayOrder(shuffle);
	        	
	        	this.activity.syncServicePlaylist(this.activity.playlist);
	        		
	        	this.activity.bindListAdapter(this.activity.getListView());

	        	this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
	        	this.activity.updateRepeatIndicator(this.activity.getRepeatMode());

	        	if (shouldRestart) {
	    	        this.activity.audioService.setPlaylist(this.activity.playlist);
	                this.activity.audioService.refreshPlaylist();
	        	}
	        }
	    	// The spinner is hidden even when the manager's slot was empty, so a failed expansion
	    	// does not leave it running.
	    	this.activity.hideRefreshProgress();
	    }
	    else if ("com.teldelor.aghajorje.Audio73256.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
	    }
	    else if ("com.teldelor.aghajorje.Audio73256.PlaylistManager.broadcast.ERROR".equals(action)) {
	    	String statusText = intent.getStringExtra("com.teldelor.aghajorje.PlaylistManager.extra.STATUS");
	    	if (statusText != null) {
	    		// valueOf needs the STATUS extra to name a PlaylistStatus constant; ERROR
	    		// broadcasts without the extra are ignored.
	    		PlaylistStatus status = PlaylistStatus.valueOf(statusText);
	    		switch (status) {
	    			case ERROR_EXPANDING:
	        			this.activity.hideRefreshProgress();
	        			break;
	        			
				    default:
					    break;
			    }
	        }
	    }
	}
}
