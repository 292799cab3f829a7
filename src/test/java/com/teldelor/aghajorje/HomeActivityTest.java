/*
 * Checks that the home screen lists five albums and that ActivityLauncher.launchByName opens an
 * activity class with FLAG_ACTIVITY_CLEAR_TOP, calls runIntent on a class that is not an activity,
 * and starts nothing for an unknown name.
 */
package com.teldelor.aghajorje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/** A class that is not an activity: launchByName calls its runIntent instead. */
	public static class Runner {
		/**
		 * Static because the test holds no Runner instance of its own and reads the result here.
		 */
		static Activity ranWith;

		public void runIntent(Activity activity)
		{
			ranWith = activity;
		}
	}

	@Test
	public void listsTheFiveScreensAndLaunchesThroughActivityLauncher()
	{
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = home.getListView();
		assertEquals(5, list.getCount());
		assertEquals("Morning Songs", list.getItemAtPosition(0));
		assertEquals("Night Radio", list.getItemAtPosition(4));

		ActivityLauncher.launchByName(home, "HomeActivity", home.getClass().getName());
		Intent started = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
		// Masks out the other flags, so only FLAG_ACTIVITY_CLEAR_TOP is checked.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// The name is relative to the package, so a nested class is given in its binary form with
		// a $.
		ActivityLauncher.launchByName(home, "HomeActivityTest$Runner", home.getClass().getName());
		assertSame(home, Runner.ranWith);

		// The earlier start was already taken off the queue, so null here means the unknown name
		// started nothing.
		ActivityLauncher.launchByName(home, "NoSuchScreen", home.getClass().getName());
		assertNull(Shadows.shadowOf(home).getNextStartedActivity());
	}
}
