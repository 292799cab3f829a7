/*
 * Clears showingTrackInfo when the dialog is cancelled, the same flag that TrackInfoOkListener
 * clears on any button.
 */
package com.teldelor.aghajorje;

import android.content.DialogInterface;

/**
 * Fires when the track info dialog of Audio73260 is cancelled.
 */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {

	final Audio73260 player;

	TrackInfoCancelListener(final Audio73260 player) {
		this.player = player;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		player.showingTrackInfo = false;
	}
}
