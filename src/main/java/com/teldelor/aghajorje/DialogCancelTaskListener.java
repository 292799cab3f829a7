/*
 * On dialog cancel, cancels the player's trackInfoTask, restores the info views, resets info state
 * and removes dialog 3. It does nothing while no task is set.
 */
package com.teldelor.aghajorje;

import android.content.DialogInterface;

final class DialogCancelTaskListener implements DialogInterface.OnCancelListener {
   final Audio73261 player;

   DialogCancelTaskListener(Audio73261 player) {
      this.player = player;
   }

   public final void onCancel(DialogInterface dialog) {
      if (this.player.trackInfoTask != null) {
         this.player.trackInfoTask.cancel(true);
         this.player.setInfoVisible();
         this.player.resetInfoState();
         this.player.removeDialog(3);
      }

   }
}
