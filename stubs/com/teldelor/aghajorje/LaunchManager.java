package com.teldelor.aghajorje;

/*
 * Stand-in for the app's ad and analytics glue around activity launches (not rebuilt here).
 * It only starts each queued request's intent at once.
 */
final class LaunchManager {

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
