/*
 * Ends a failed track info lookup on an Audio73260 screen by removing its managed dialog and
 * showing an error toast.
 */
package com.teldelor.aghajorje;

import android.widget.Toast;

/**
 * Dismisses track info dialog and indicates that an error occurred
 */
final class NoTrackInfoRunnable implements Runnable {

	/**
	 * Both removeDialog and the toast go through this activity, so run() belongs on its UI thread.
	 */
	final Audio73260 player;

	NoTrackInfoRunnable(final Audio73260 player) {
		this.player = player;
	}
	
	/**
	 * Only removes dialog 3 and shows the toast. The track info fields and showingTrackInfo are
	 * left untouched.
	 */
	@Override
	public final void run() {
		// Dismiss progress dialog (attached to activity lifecycle)
		player.removeDialog(3);
		
		// Show error toast
		Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
