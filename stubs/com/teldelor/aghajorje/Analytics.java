package com.teldelor.aghajorje;

/*
 * Stand-in for the app's analytics service (not rebuilt here): it records nothing.
 */
final class Analytics {

	private static final Analytics INSTANCE = new Analytics();

	static Analytics getInstance()
	{
		return INSTANCE;
	}
}
