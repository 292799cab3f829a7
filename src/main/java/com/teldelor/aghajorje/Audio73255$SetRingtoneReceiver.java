/*
 * Receives the ringtone service's success and error broadcasts for the activity, which registers
 * it in onStart and unregisters it in onStop; neither action leads to any work.
 */
package com.teldelor.aghajorje;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// ------------- Broadcast Receiver for messages from
// SetRingtoneService.
public class Audio73255$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio73255 activity;

	public Audio73255$SetRingtoneReceiver(Audio73255 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("com.teldelor.aghajorje.SetRingtoneService.RINGTONE_SET".equals(action))
		{
    	}
		else if ("com.teldelor.aghajorje.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
