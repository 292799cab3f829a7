/*
 * Receives the ringtone service's result broadcasts for the screen; onReceive only compares the
 * action with RINGTONE_SET and ERROR, so neither outcome changes anything on screen.
 */
package com.teldelor.aghajorje;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio73261$SetRingtoneReceiver
        extends BroadcastReceiver {
    final Audio73261 activity;

    public Audio73261$SetRingtoneReceiver(Audio73261 audio73261) {
        super();
        this.activity = audio73261;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.teldelor.aghajorje.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            "com.teldelor.aghajorje.SetRingtoneService.ERROR".equals(action);
        }
    }
}
