package com.teldelor.aghajorje;

/*
 * Stand-in for the app's ad and analytics glue around activity launches (not rebuilt here).
 * It only starts each queued request's intent at once; its screen lifecycle hooks do nothing.
 */
final class LaunchManager {

	static void onCreate(android.app.Activity activity, android.widget.LinearLayout contentLayout)
	{
	}

	static void onStart(android.app.Activity activity)
	{
	}

	static void onResume(android.app.Activity activity)
	{
	}

	static void onPause(android.app.Activity activity)
	{
	}

	static void onStop(android.app.Activity activity)
	{
	}

	static void onDestroy(android.app.Activity activity)
	{
	}

	static void onBackPressed(android.app.Activity activity)
	{
	}

	static void onRestart()
	{
	}

	private static final LaunchManager INSTANCE = new LaunchManager();

	static LaunchManager getInstance()
	{
		return INSTANCE;
	}

	void enqueue(android.app.Activity activity, LaunchRequest request)
	{
		activity.startActivity(request.intent);
	}
}
