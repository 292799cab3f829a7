package com.teldelor.aghajorje;

import android.widget.ScrollView;

/**
 * Scrolls the track info dialog back to its saved position.
 */
final class ScrollToPositionRunnable2 implements Runnable {

	final Audio73257 player;
	final ScrollView scrollView;

	ScrollToPositionRunnable2(final Audio73257 player, final ScrollView scrollView) {
		this.player = player;
		this.scrollView = scrollView;
	}
	
	/**
	 * Restores only the vertical offset saved in trackInfoScrollY; the horizontal scroll is always
	 * set to 0.
	 */
	@Override
	public final void run() {
		scrollView.scrollTo(0, player.trackInfoScrollY);
	}
	
}
