package com.teldelor.aghajorje;

import android.content.DialogInterface;

/**
 * Fires when a button is pressed on track info dialog
 */
final class DialogClickListener implements DialogInterface.OnClickListener {
	
	final Audio73257 player;

	DialogClickListener(final Audio73257 player) {
		this.player = player;
	}
	
	/**
	 * Any button clears the flag; the value of which is ignored.
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		player.showingTrackInfo = false;
	}
	
}
