/*
 * Ignores which button was pressed: any press clears showingTrackInfo, which TrackInfoCallback2
 * and TrackInfoFailedRunnable set before showing dialog 2.
 */
package com.teldelor.aghajorje;

import android.content.DialogInterface;

/**
 * Fires when a button is pressed on the track info dialog of Audio73260.
 */
final class TrackInfoOkListener implements DialogInterface.OnClickListener {

	final Audio73260 player;

	TrackInfoOkListener(final Audio73260 player) {
		this.player = player;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		player.showingTrackInfo = false;
	}
}
