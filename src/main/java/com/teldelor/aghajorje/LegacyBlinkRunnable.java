package com.teldelor.aghajorje;

final class LegacyBlinkRunnable implements Runnable {
   final Audio73261 player;

   LegacyBlinkRunnable(Audio73261 player) {
      this.player = player;
   }

   /**
    * Each call toggles the time between VISIBLE (0) and INVISIBLE (4); finishing holds which state
    * comes next.
    */
   public final void run() {
      if (this.player.currentTimeView != null) {
         if (this.player.finishing) {
            this.player.currentTimeView.setVisibility(0);
         } else {
            this.player.currentTimeView.setVisibility(4);
         }

         this.player.finishing = !this.player.finishing;
      }
   }
}
