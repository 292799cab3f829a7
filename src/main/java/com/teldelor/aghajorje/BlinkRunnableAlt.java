package com.teldelor.aghajorje;

import android.view.View;

/**
 * Toggles the visibility of the current time view so that it blinks.
 */
final class BlinkRunnableAlt implements Runnable {

	final Audio73260 player;

	BlinkRunnableAlt(final Audio73260 player) {
		this.player = player;
	}
	
	@Override
	public final void run() {
		// Does nothing when the time view is absent. Each run shows or hides the view once and
		// flips the flag; it does not reschedule itself.
		if (player.timeCurrent != null) {
			// Blink should be visible
			if (player.blinkVisible) {
				player.timeCurrent.setVisibility(View.VISIBLE);
			}
			// Blink should be hidden
			else {
				player.timeCurrent.setVisibility(View.INVISIBLE);
			}
			// Reverse visibility for next time around
			player.blinkVisible = ! player.blinkVisible;
		}
	}
	
}
