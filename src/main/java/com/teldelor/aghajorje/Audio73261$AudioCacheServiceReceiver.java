/*
 * Broadcast receiver for the cache service that takes no action on any broadcast; its activity
 * field is package-visible.
 */
package com.teldelor.aghajorje;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio73261$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio73261 activity;
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Cache service broadcasts need no handling here.
    }
}
