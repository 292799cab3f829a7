package com.teldelor.aghajorje;

import android.app.Activity;
import android.content.Intent;

/*
 * Stand-in for the ad and analytics glue's launch request: the activity that asks and the intent to start.
 */
final class LaunchRequest {

	final Activity activity;
	final Intent intent;

	LaunchRequest(Activity activity, Intent intent)
	{
		this.activity = activity;
		this.intent = intent;
	}
}
