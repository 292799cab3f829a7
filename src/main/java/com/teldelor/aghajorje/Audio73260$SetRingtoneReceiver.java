/*
 * Receives the ringtone service's set and error broadcasts for an Audio73260 screen, which
 * registers it in onStart; both actions are matched and neither changes anything.
 */
package com.teldelor.aghajorje;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio73260$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio73260 audioActivity;

	public Audio73260$SetRingtoneReceiver(Audio73260 audioItemActivity) {
		super();
		audioActivity = audioItemActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if ("com.teldelor.aghajorje.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.teldelor.aghajorje.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
