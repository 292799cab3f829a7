/*
 * Copies the service's playback position into the seek bar and time label. While playing, it posts
 * player.seekUpdater again after 1000 ms; when playback stops, the chain ends until something
 * posts it again.
 */
package com.teldelor.aghajorje;

final class ProgressUpdateRunnable2 implements Runnable {
   final Audio73261 player;

   ProgressUpdateRunnable2(Audio73261 player) {
      this.player = player;
   }

   public final void run() {
      if (this.player.audioService != null) {
         if (this.player.seekBar != null) {
            int newPosition = this.player.audioService.getPosition();
            // A position of -1 is still passed to setProgress, but the label shows 0:00 instead of
            // a formatted time.
            if (newPosition != -1) {
               this.player.seekBar.setProgress(newPosition);
               this.player.setCurrentTime(TimeFormat.format(newPosition));
            } else {
               this.player.seekBar.setProgress(newPosition);
               this.player.setCurrentTime("0:00");
            }

            // Keep updating once a second while playing.
            if (this.player.audioService.isPlaying()) {
               // It posts player.seekUpdater rather than this object, so the loop continues only
               // if that field refers to this runnable.
               this.player.seekBar.postDelayed(this.player.seekUpdater, 1000L);
            }
         } else {
            // With no seek bar nothing is rescheduled.
         }
      }

   }
}
