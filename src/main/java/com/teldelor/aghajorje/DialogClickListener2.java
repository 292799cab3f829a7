/*
 * Clears the player's showingTrackInfo flag on any click in the dialog; which button was pressed
 * is ignored.
 */
package com.teldelor.aghajorje;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {
    final Audio73261 player;

    DialogClickListener2(Audio73261 player) {
        this.player = player;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.player.showingTrackInfo = false;
    }
}
