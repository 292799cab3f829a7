package com.teldelor.aghajorje;

import android.view.View;

final class BlinkRunnable3 implements Runnable {
   final Audio73261 player;

   BlinkRunnable3(Audio73261 player) {
      this.player = player;
   }

   /**
    * Each call toggles the time between VISIBLE and INVISIBLE; blinkVisible holds which comes
    * next.
    */
   public final void run() {
      if (this.player.currentTimeView != null) {
         if (this.player.blinkVisible) {
            this.player.currentTimeView.setVisibility(View.VISIBLE);
         } else {
            this.player.currentTimeView.setVisibility(View.INVISIBLE);
         }

         this.player.blinkVisible = !this.player.blinkVisible;
      }
   }
}
