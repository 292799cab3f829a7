package com.teldelor.aghajorje;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService result broadcasts. Both the success and the error action are
 * accepted and dropped without any feedback to the user.
 */
public class Audio73257$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio73257 activity;

	public Audio73257$SetRingtoneReceiver(Audio73257 audioActivity) {
		activity = audioActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.teldelor.aghajorje.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing is shown here when the sound has been set.
		} else if ("com.teldelor.aghajorje.SetRingtoneService.ERROR".equals(action)) {
			// Errors are not shown here.
		}
	}
}
