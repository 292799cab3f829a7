/*
 * Scrolls the given ScrollView to x 0 and y player.trackInfoScrollY, reading the offset when run
 * executes.
 */
package com.teldelor.aghajorje;

import android.widget.ScrollView;

final class ScrollToPositionRunnable3 implements Runnable {
   final Audio73261 player;
   final ScrollView scrollView;

   ScrollToPositionRunnable3(Audio73261 player, ScrollView scrollView) {
      this.player = player;
      this.scrollView = scrollView;
   }

   public final void run() {
      this.scrollView.scrollTo(0, this.player.trackInfoScrollY);
   }
}
