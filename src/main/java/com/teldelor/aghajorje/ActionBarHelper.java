/*
 * Static helpers that set up a screen's action bar. They find the screen's place in
 * HomeActivity.SCREENS, take its title from HomeActivity.TITLES, set the up arrow and bar colour,
 * and handle the About menu item. Callers get the theme index once with getThemeIndex and then
 * pass it to the other helpers.
 */
package com.teldelor.aghajorje;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Sets up a screen's action bar. A screen's "theme index" is its place among the app's screens
 * (HomeActivity.SCREENS), which gives it its album title; -1 for any other activity.
 */
final class ActionBarHelper {

	private ActionBarHelper()
	{
	}

	static int getThemeIndex(Context context)
	{
		// The activity's simple class name is matched against SCREENS, and indexOf gives -1 for a
		// class that is not listed, which getTitle turns into the app name.
		return java.util.Arrays.asList(HomeActivity.SCREENS).indexOf(context.getClass().getSimpleName());
	}

	/** The screen's album title, or the app's name. */
	static String getTitle(Activity activity, int themeIndex)
	{
		// Any index of 0 or more reads TITLES directly, so TITLES needs an entry at every SCREENS
		// position.
		return activity.getString(themeIndex >= 0 ? HomeActivity.TITLES[themeIndex] : R.string.app_name);
	}

	/** Shows or hides the home-as-up arrow and colours the bar with the theme style's colour. */
	static void setup(ActionBar actionBar, boolean homeAsUp, int styleColor)
	{
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
		actionBar.setBackgroundDrawable(new ColorDrawable(styleColor));
	}

	static void applyTheme(Activity activity, ActionBar actionBar, int themeIndex)
	{
		actionBar.setTitle(getTitle(activity, themeIndex));
	}

	/** Shows the title again when the screen comes back. */
	static void updateActionBar(ActionBar actionBar, int themeIndex)
	{
		if (actionBar != null)
			actionBar.setDisplayShowTitleEnabled(true);
	}

	/** The items of default_options_menu: About opens the about box (dialog 0). */
	static boolean handleOptionsItem(Activity activity, MenuItem item)
	{
		if (item.getItemId() == R.id.about)
		{
			activity.showDialog(0);
			return true;
		}
		return false;
	}
}
