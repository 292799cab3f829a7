/*
 * Without a held lookup, cancelling does nothing here. Otherwise it cancels the lookup with
 * interruption, updates the views, resets the task and removes dialog 3, so a later showDialog(3)
 * builds it again.
 */
package com.teldelor.aghajorje;

import android.content.DialogInterface;

/**
 * Fires when the track info progress dialog of Audio73260 is cancelled: stops the lookup.
 */
final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {

	final Audio73260 player;

	TrackInfoProgressCancelListener(final Audio73260 player) {
		this.player = player;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (player.infoTask != null) {
			player.infoTask.cancel(true);
			player.updateTrackInfoViews();
			player.resetTrackInfoTask();
			player.removeDialog(3);
		}
	}
}
