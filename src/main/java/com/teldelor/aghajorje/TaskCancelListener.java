/*
 * Stops a pending track info task when its progress dialog is cancelled, refreshes the views and
 * removes dialog 3.
 */
package com.teldelor.aghajorje;

import android.content.DialogInterface;

/**
 * Fires when progress dialog is cancelled
 */
final class TaskCancelListener implements DialogInterface.OnCancelListener {

	final Audio73257 player;

	TaskCancelListener(final Audio73257 player) {
		this.player = player;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		// When no task is pending, cancelling changes nothing.
		if (player.trackInfoTask != null) {
			// Stop task
			player.trackInfoTask.cancel(true);
			player.updateTrackInfoViews();
			
			player.resetTrackInfoTask();
			player.removeDialog(3);
		}
	}
	
}
