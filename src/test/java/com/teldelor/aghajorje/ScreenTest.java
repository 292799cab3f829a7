/*
 * Opens each album screen the way the home list does, by clicking its row and building the
 * activity from the intent that click starts, with a Host supplying the audio and cache services.
 * Each parameter gives the album name, its row on the home list and whether its menu offers
 * refresh. Every user action goes through a helper that performs it and then runs the Host, so
 * service intents, looper work and background tasks finish before the assertions. Titles and types
 * come from the album's resource arrays, so each check holds for whichever album is running.
 */
package com.teldelor.aghajorje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Each job of a screen, with the screen opened from the launcher as a user does. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenTest {

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> screens()
	{
		// Rows 0 to 4 are the five albums the home list shows, each with the album it opens.
		return Arrays.asList(new Object[][] { { "Audio73255", 0, false }, { "Audio73256", 1, true }, { "Audio73257", 2, false }, { "Audio73260", 3, true }, { "Audio73261", 4, true } });
	}

	private final String name;
	private final int row;
	private final boolean expandable;
	/**
	 * Set afresh before each test; screen and controller are replaced whenever open runs again.
	 */
	private Host host;
	private SherlockListActivity screen;
	private org.robolectric.android.controller.ActivityController<? extends Activity> controller;
	private String[] titles, types;

	public ScreenTest(String name, int row, boolean expandable)
	{
		this.name = name;
		this.row = row;
		this.expandable = expandable;
	}

	/**
	 * URL and stream tracks are looked up on the local server.
	 */
	@BeforeClass
	public static void startServer() throws Exception
	{
		LocalServer.start();
	}

	@Before
	public void openFromLauncher() throws Exception
	{
		// A new Host per test gives fresh services and bindings before the screen binds to them.
		host = new Host();
		open();
		titles = screen.getResources().getStringArray(array(name, "titles"));
		types = screen.getResources().getStringArray(array(name, "types"));
	}

	private int array(String album, String kind)
	{
		// Finds an array such as Audio73256_track_titles by name, so the same code serves every
		// album; gives 0 if there is no such array.
		return host.app.getResources().getIdentifier(album + "_track_" + kind, "array", host.app.getPackageName());
	}

	private void open() throws Exception
	{
		// The album screen is built from the intent the home row click starts, with its extras, as
		// Android would launch it.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		ListView list = home.getListView();
		list.performItemClick(list.getChildAt(row), row, row);
		Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
		controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		screen = (SherlockListActivity) controller.get();
		// Lets the services bound during setup deliver their work, so playback has started before
		// the test looks.
		host.run();
	}

	private String text(int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void click(int id) throws Exception
	{
		screen.findViewById(id).performClick();
		host.run();
	}

	private void menu(int id) throws Exception
	{
		Shadows.shadowOf(screen).clickMenuItem(id);
		host.run();
	}

	/**
	 * The group id Menu.FIRST + action picks the context action and the item id is the list
	 * position, e.g. action 5 at position 2 asks for track info on the third track.
	 */
	private void contextMenu(int action, int position) throws Exception
	{
		RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(Menu.FIRST + action);
		screen.onContextItemSelected(item);
		host.run();
	}

	/**
	 * Gives -1 when the album has no track of that type, which callers use to skip that check.
	 */
	private int indexOf(String type)
	{
		return Arrays.asList(types).indexOf(type);
	}

	@Test
	public void showsItsAlbum()
	{
		ListView list = screen.getListView();
		assertEquals(titles.length, list.getCount());
		assertEquals(titles[0], ((AudioItem) list.getItemAtPosition(0)).getTitle());
		// The action bar title is the label of the home row that opened the screen.
		assertEquals(screen.getString(HomeActivity.TITLES[row]), screen.getSupportActionBar().getTitle());
		// Its cache connection loaded the screen's own cache file.
		assertEquals(name + "_cache.dat", host.cacheService.pendingSaveFileName);
	}

	@Test
	public void playsItsFirstTrackWhenOpenedFresh() throws Exception
	{
		assertTrue(host.audioService.isPlaying());
		assertEquals(titles[0], text(R.id.track_title));
		// 1:00 comes from the 60000 ms every media source reports under Host.
		assertEquals("1:00", text(R.id.time_total));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		// Opened again, or turned, while its own album plays, it goes on where it is.
		click(R.id.next);
		open();
		controller.recreate();
		host.run();
		// Had either step restarted the album, the first title would be playing, not the second.
		assertEquals(titles[1], host.audioService.getNowPlayingText());
	}

	@Test
	public void keepsItsOwnAlbumWhileAnotherPlays() throws Exception
	{
		// Picks another album, so the one playing always differs from the screen's own.
		String other = name.equals("Audio73255") ? "Audio73257" : "Audio73255";
		host.audioService.setPlaylist(new PlaylistBuilder(host.app).setId(other + "/playlist")
				.addTracks(host.app, array(other, "files"), array(other, "titles"), array(other, "descriptions"), array(other, "types")).build());
		// Starts the other album straight on the service before this screen opens.
		host.audioService.onStartCommand(new Intent(host.audioService.getPlayAction()).putExtra("com.teldelor.aghajorje.extra.TRACK_INDEX", 0), 0, 0);
		open();
		assertEquals(titles[0], ((AudioItem) screen.getListView().getItemAtPosition(0)).getTitle());
		assertTrue(host.audioService.isPlaying());
		// The service still plays the other album's first track, so opening the screen did not
		// replace it.
		assertEquals(host.app.getResources().getStringArray(array(other, "titles"))[0], host.audioService.getNowPlayingText());
	}

	@Test
	public void playsPausesMovesAndStops() throws Exception
	{
		ListView list = screen.getListView();
		list.performItemClick(list.getChildAt(0), 0, 0);
		host.run();
		assertTrue(host.audioService.isPlaying());
		assertEquals(titles[0], text(R.id.track_title));
		assertEquals("1:00", text(R.id.time_total));
		// The seek bar's maximum is the track length in milliseconds.
		assertEquals(60000, ((android.widget.SeekBar) screen.findViewById(R.id.seekbar)).getMax());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());

		click(R.id.pause);
		assertTrue(host.audioService.isPaused());
		// While paused the current time blinks; playing again shows it steadily.
		java.util.Set<Integer> shown = new java.util.HashSet<Integer>();
		// Three 500 ms steps of main looper time; the time must be hidden in at least one of them.
		for (int i = 0; i < 3; i++)
		{
			org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
			shown.add(screen.findViewById(R.id.time_current).getVisibility());
		}
		assertTrue(shown.contains(View.INVISIBLE));
		click(R.id.play);
		assertTrue(host.audioService.isPlaying());
		// After 1100 ms of looper time the time must be shown.
		org.robolectric.shadows.ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.time_current).getVisibility());
		click(R.id.next);
		assertEquals(titles[1], host.audioService.getNowPlayingText());
		click(R.id.prev);
		assertEquals(titles[0], host.audioService.getNowPlayingText());
		menu(R.id.stop);
		assertEquals(PlaybackState.Stopped, host.audioService.getPlaybackState());
	}

	@Test
	public void shuffleAndRepeatChangeShowAndStay() throws Exception
	{
		// Each indicator click changes one mode and announces it in a toast; the menu then sets
		// repeat-all.
		click(R.id.indicator_repeat_box);
		assertEquals(screen.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
		click(R.id.indicator_shuffle_box);
		assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		menu(R.id.repeat_mode_all);
		// Both choices stay in the screen's shared preferences, repeat from the menu and shuffle
		// from the indicator.
		assertEquals("ALL_TRACKS", screen.getSharedPreferences("com.teldelor.aghajorje.AudioActivity", 0).getString("REPEAT_MODE", ""));
		assertEquals("SHUFFLE", screen.getSharedPreferences("com.teldelor.aghajorje.AudioActivity", 0).getString("PLAYLIST_MODE", ""));
	}

	@Test
	public void sharesWhatIsPlaying() throws Exception
	{
		// Action 3 is share on the first track; if a chooser is started, the share intent is its
		// EXTRA_INTENT.
		contextMenu(3, 0);
		Intent started = Shadows.shadowOf(screen).getNextStartedActivity();
		Intent share = Intent.ACTION_CHOOSER.equals(started.getAction()) ? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
		// The shared text is the assertion's message, so a failure shows what was sent.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to " + titles[0]));
	}

	@Test
	public void refreshExpandsThePlaylistAgain() throws Exception
	{
		// The window builds this menu on Android; Robolectric leaves it to the test.
		Menu options = new com.android.internal.view.menu.MenuBuilder(screen);
		// Creation and then preparation, in the order a window uses, so the menu is in the state a
		// user sees.
		screen.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, options);
		screen.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, options);
		android.view.MenuItem refresh = options.findItem(R.id.refresh);
		// refresh must exist exactly for the albums marked expandable.
		assertEquals(expandable, refresh != null);
		if (expandable)
		{
			screen.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, refresh);
			// While expanding, refresh shows an action view; once the Host has run the work it is
			// cleared and the list still holds every track.
			assertNotNull(refresh.getActionView());
			host.run();
			assertNull(refresh.getActionView());
			assertEquals(titles.length, screen.getListView().getCount());
		}
	}

	private Dialog trackInfo(int position) throws Exception
	{
		// Action 5 is track info.
		contextMenu(5, position);
		return shownTrackInfo(position);
	}

	private Dialog shownTrackInfo(int position) throws Exception
	{
		// Waits until the latest dialog is showing and its title starts with this track's title,
		// since the lookup finishes on a background task.
		host.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null
				&& ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString().startsWith(titles[position]));
		Dialog dialog = ShadowDialog.getLatestDialog();
		String title = ((TextView) dialog.findViewById(R.id.title_text)).getText().toString();
		assertTrue(title + " / " + titles[position], title.startsWith(titles[position]));
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Robolectric prepares a managed dialog only when it creates it, where Android does it on
		// every show: start the next lookup with a fresh dialog.
		screen.removeDialog(2);
		host.run();
		return dialog;
	}

	@Test
	public void showsTrackInfoForEachKindOfTrack() throws Exception
	{
		// This check has no guard, so every listed album must have an asset track; url and stream
		// checks run only where the album has one.
		trackInfo(indexOf("asset"));
		// The artist comes from the URL track's tags, served by the local server.
		if (indexOf("url") >= 0)
			assertEquals("Agha Jorje", ((TextView) trackInfo(indexOf("url")).findViewById(R.id.artist_text)).getText().toString());
		// A stream's info must start with the online status.
		if (indexOf("stream") >= 0)
			assertTrue(((TextView) trackInfo(indexOf("stream")).findViewById(R.id.shoutcast_text)).getText().toString().startsWith(screen.getString(R.string.metadata_status_online)));
	}

	@Test
	public void restoresATrackInfoLookupWhenTurned() throws Exception
	{
		// The lookup is still running when the screen turns. Android then restores its progress
		// dialog, which starts the lookup again, before the album has loaded again.
		org.robolectric.android.util.concurrent.PausedExecutorService lookups = new org.robolectric.android.util.concurrent.PausedExecutorService();
		// AsyncTask work waits in the paused executor, so the lookup is still unfinished when the
		// screen turns.
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(lookups);
		contextMenu(5, indexOf("asset"));
		controller.recreate();
		screen = (SherlockListActivity) controller.get();
		// Showing dialog 3 does here what Android does when it restores that dialog.
		screen.showDialog(3);
		// Running every held task lets the lookups finish; the info dialog must still be for the
		// asset track.
		lookups.runAll();
		shownTrackInfo(indexOf("asset"));
	}

	@Test
	public void setsRingtonesAndRefusesWhatCannotBeSet() throws Exception
	{
		// Settings keys in the order of context actions 0, 1 and 2.
		String[] settings = { "ringtone", "notification_sound", "alarm_alert" };
		for (int action = 0; action < 3; action++)
		{
			// Each action on the first track must write its setting.
			contextMenu(action, 0);
			assertNotNull(android.provider.Settings.System.getString(screen.getContentResolver(), settings[action]));
		}
		if (indexOf("stream") >= 0)
		{
			// A stream cannot become a ringtone; the toast names the kind of sound refused.
			contextMenu(0, indexOf("stream"));
			assertEquals(screen.getString(R.string.unable_to_set_live_stream, screen.getString(R.string.ringtone)), ShadowToast.getTextOfLatestToast());
		}
		// With external storage removed, setting the alarm sound is refused.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_REMOVED);
		contextMenu(2, 0);
		assertEquals(screen.getString(R.string.unable_to_set_no_external_storage, screen.getString(R.string.alarm_sound)), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutGoToCurrentTrackAndStop() throws Exception
	{
		// About opens an AlertDialog; go to current track then shows the no_current_track toast.
		menu(R.id.about);
		assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
		menu(R.id.goto_current_track);
		assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
	}
}
