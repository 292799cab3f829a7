/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message, using the
 * player activity as context.
 */
package com.teldelor.aghajorje;

import android.widget.Toast;

final class TrackInfoFailureRunnable implements Runnable {
   final Audio73261 player;

   TrackInfoFailureRunnable(Audio73261 player) {
      this.player = player;
   }

   public final void run() {
      this.player.removeDialog(3);
      Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
