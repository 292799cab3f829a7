package com.teldelor.aghajorje;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {
    final PlaybackActivity player;

    DialogClickListener2(PlaybackActivity player) {
        this.player = player;
    }

    /**
     * Any button, whatever which is, clears showingTrackInfo as a cancel does.
     */
    public final void onClick(DialogInterface dialog, int which) {
        this.player.showingTrackInfo = false;
    }
}
