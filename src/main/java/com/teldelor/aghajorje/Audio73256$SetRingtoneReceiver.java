/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for Audio73256, which
 * registers it in onStart and unregisters it in onStop; neither branch changes any state.
 */
package com.teldelor.aghajorje;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio73256$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio73256 activity;
	
	public Audio73256$SetRingtoneReceiver(Audio73256 a) {
		activity = a;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if ("com.teldelor.aghajorje.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.teldelor.aghajorje.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
