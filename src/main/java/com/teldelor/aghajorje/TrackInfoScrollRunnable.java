/*
 * Reads trackInfoScrollY when it runs, not when it is built, so it uses the latest saved offset; x
 * always goes back to 0.
 */
package com.teldelor.aghajorje;

import android.widget.ScrollView;

/**
 * Scrolls the track info dialog of Audio73260 back to its saved position.
 */
final class TrackInfoScrollRunnable implements Runnable {

	final Audio73260 player;
	final ScrollView scrollView;

	TrackInfoScrollRunnable(final Audio73260 player, final ScrollView scrollView) {
		this.player = player;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, player.trackInfoScrollY);
	}
}
