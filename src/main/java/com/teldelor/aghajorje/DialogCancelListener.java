/*
 * Clears the activity's showingTrackInfo flag when the track info dialog is cancelled rather than
 * closed by a button.
 */
package com.teldelor.aghajorje;

import android.content.DialogInterface;

/**
 * Fires when track info dialog gets dismissed
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
	
	final Audio73257 player;

	DialogCancelListener(final Audio73257 player) {
		this.player = player;
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog) {
		player.showingTrackInfo = false;
	}
	
}
