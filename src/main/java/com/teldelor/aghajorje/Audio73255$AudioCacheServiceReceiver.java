/*
 * Broadcast receiver with an activity field whose onReceive does nothing with any intent it is
 * given.
 */
package com.teldelor.aghajorje;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// ------------- Broadcast Receiver for messages from
// AudioCacheService
public class Audio73255$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio73255 activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
