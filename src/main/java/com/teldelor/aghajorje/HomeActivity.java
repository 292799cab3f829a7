/*
 * Shows a list of album titles from string resources and, on a tap, starts the screen at the same
 * position through ActivityLauncher, passing this class's name.
 */
package com.teldelor.aghajorje;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The app's start: lists the album screens by their titles and opens the tapped one.
 */
public class HomeActivity extends SherlockListActivity {

	/** The screens, relative to the app package, in the order they are listed. */
	static final String[] SCREENS = { "Audio73255", "Audio73256", "Audio73257", "Audio73260", "Audio73261" };

	/**
	 * Must stay index-aligned with SCREENS: row i shows TITLES[i] and opens SCREENS[i].
	 */
	static final int[] TITLES = { R.string.Audio73255_title, R.string.Audio73256_title, R.string.Audio73257_title, R.string.Audio73260_title, R.string.Audio73261_title };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String[] titles = new String[TITLES.length];
		for (int i = 0; i < TITLES.length; i++)
			titles[i] = getString(TITLES[i]);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// The list position indexes SCREENS directly, so both arrays must have the same length.
		ActivityLauncher.launchByName(this, SCREENS[position], getClass().getName());
	}
}
