/*
 * Broadcast receiver whose onReceive ignores every intent; its activity field is never read here.
 */
package com.teldelor.aghajorje;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio73256$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio73256 activity;
	
    @Override
	public void onReceive(Context context, Intent intent) {
    }
}
