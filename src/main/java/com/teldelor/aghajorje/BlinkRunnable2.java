package com.teldelor.aghajorje;

import android.view.View;

/**
 * Toggles the visibility of the current time view so that it blinks.
 */
final class BlinkRunnable2 implements Runnable {

	final Audio73257 player;

	BlinkRunnable2(final Audio73257 player) {
		this.player = player;
	}
	
	@Override
	public final void run() {
		// Does nothing when the time view is absent. Each run shows or hides the view once and
		// flips the flag; it does not reschedule itself.
		if (player.timeCurrentView != null) {
			// Blink should be visible
			if (player.blinkVisible) {
				player.timeCurrentView.setVisibility(View.VISIBLE);
			}
			// Blink should be hidden
			else {
				player.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			// Reverse visibility for next time around
			player.blinkVisible = ! player.blinkVisible;
		}
	}
	
}
