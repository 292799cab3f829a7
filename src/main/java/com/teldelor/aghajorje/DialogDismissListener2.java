/*
 * Clears showingTrackInfo when the dialog is cancelled; as an OnCancelListener it does not fire on
 * a plain dismiss.
 */
package com.teldelor.aghajorje;

import android.content.DialogInterface;

final class DialogDismissListener2 implements DialogInterface.OnCancelListener {
   final Audio73261 player;

   DialogDismissListener2(Audio73261 player) {
      this.player = player;
   }

   public final void onCancel(DialogInterface dialog) {
      this.player.showingTrackInfo = false;
   }
}
