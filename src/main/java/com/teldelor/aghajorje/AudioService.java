/*
 * Owns a single MediaPlayer and drives it from commands: onStartCommand maps action intents to
 * play, pause, stop and move. Every track start goes through start, which releases the old player,
 * prepares a new one asynchronously and lets onPrepared begin playback. setState is the only place
 * the playback state changes; it mirrors the state into the playlist and broadcasts STATE_CHANGED.
 * Screens bind, hand over a playlist with setPlaylist, then call refreshPlaylist.
 */
package com.teldelor.aghajorje;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Plays the screens' playlists: bundled assets, files on a web server and live streams. The
 * screens hand it a playlist through the binding, send play, pause, stop, previous and next
 * intents, and follow it through its broadcasts.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static final String ACTION = "com.teldelor.aghajorje.audio.action.";
	private static final String BROADCAST = "com.teldelor.aghajorje.broadcast.";
	private static final String EXTRA = "com.teldelor.aghajorje.extra.";

	private final ServiceBinder binder = new ServiceBinder(this);
	private Playlist playlist;
	private MediaPlayer player;
	private AudioItem currentItem;
	private PlaybackState state = PlaybackState.Stopped;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private boolean prepared;
	private boolean autoResume;

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A null intent or an unknown action matches no branch, since equals(null) is false.
		String action = intent == null ? null : intent.getAction();
		if (getPlayAction().equals(action))
			play(intent.getIntExtra(EXTRA + "TRACK_INDEX", -1));
		else if (getPauseAction().equals(action))
			pause();
		else if (getStopAction().equals(action))
			stop();
		else if (getPreviousAction().equals(action))
			move(false);
		else if (getNextAction().equals(action))
			move(true);
		// START_NOT_STICKY means the system does not restart the service to replay commands if the
		// process is killed.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		release();
		super.onDestroy();
	}

	String getPlayAction()
	{
		return ACTION + "PLAY";
	}

	String getPauseAction()
	{
		return ACTION + "PAUSE";
	}

	String getStopAction()
	{
		return ACTION + "STOP";
	}

	String getPreviousAction()
	{
		return ACTION + "PREVIOUS";
	}

	String getNextAction()
	{
		return ACTION + "NEXT";
	}

	Playlist getPlaylist()
	{
		return playlist;
	}

	void setPlaylist(Playlist playlist)
	{
		this.playlist = playlist;
	}

	/** Takes the playlist just handed over into use: its play order and repeat mode become the service's. */
	void refreshPlaylist()
	{
		if (playlist != null)
		{
			playOrder = playlist.getPlayOrder();
			repeatMode = playlist.getRepeatMode();
		}
	}

	/** Whether a paused track may resume on its own; the screens clear it before each command, and the service resumes only when asked. */
	void setAutoResume(boolean autoResume)
	{
		this.autoResume = autoResume;
	}

	PlayOrder getPlayOrder()
	{
		return playOrder;
	}

	void setPlayOrder(PlayOrder playOrder)
	{
		this.playOrder = playOrder;
		if (playlist != null)
			playlist.setPlayOrder(playOrder);
	}

	/** With fromPlaylist, the service plays in the order of the playlist it was handed. */
	void setPlayOrder(boolean fromPlaylist)
	{
		if (fromPlaylist && playlist != null)
			playOrder = playlist.getPlayOrder();
	}

	RepeatMode getRepeatMode()
	{
		return repeatMode;
	}

	void setRepeatMode(RepeatMode repeatMode)
	{
		this.repeatMode = repeatMode;
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
	}

	/**
	 * A screen's first load plays its first track whatever list the service holds: only on the
	 * service's first run (stopped, nothing played yet), as each screen hands its list to an
	 * empty service before that check.
	 */
	boolean shouldAlwaysAutoPlay()
	{
		// stop and error leave currentItem set, so once any track has been started this stays
		// false for the rest of the service's life.
		return state == PlaybackState.Stopped && currentItem == null;
	}

	/** Idle, that is Stopped: a screen's first load may then play its first track. */
	boolean shouldAutoStartWhenIdle()
	{
		return state == PlaybackState.Stopped;
	}

	AudioItem getCurrentItem()
	{
		return currentItem;
	}

	String getNowPlayingText()
	{
		return currentItem == null ? getString(R.string.no_track) : currentItem.getTitle();
	}

	PlaybackState getPlaybackState()
	{
		return state;
	}

	boolean isPrepared()
	{
		return prepared;
	}

	boolean isPlaying()
	{
		return state == PlaybackState.Playing;
	}

	boolean isPaused()
	{
		return state == PlaybackState.Paused;
	}

	boolean isStreaming()
	{
		return isPlaying() && currentItem != null && !currentItem.getType().isLocal();
	}

	/** Milliseconds into the track, -1 when there is none. */
	int getPosition()
	{
		// release clears prepared before it frees the player, so these calls never query a
		// released or still-preparing player.
		return prepared ? player.getCurrentPosition() : -1;
	}

	/** The track's length in milliseconds, -1 when unknown (no track, or a live stream). */
	int getDuration()
	{
		return prepared ? player.getDuration() : -1;
	}

	void seekTo(int ms)
	{
		if (prepared)
		{
			player.seekTo(ms);
			broadcast(new Intent(BROADCAST + "POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", ms));
		}
	}

	/** Plays the track at index, the current one for -1; resumes it when it is the paused one. */
	private void play(int index)
	{
		if (playlist == null || playlist.size() == 0)
		{
			error(getString(R.string.error_no_playlist));
			return;
		}
		// An index the playlist rejects keeps the current track; if there is none yet (current
		// index -1), the playlist is advanced once as a manual move.
		if (playlist.isValidIndex(index))
			playlist.setCurrentIndex(index);
		else if (playlist.getCurrentIndex() == -1)
			playlist.next(PlaylistAdvanceReason.MANUAL);
		AudioItem item = playlist.getCurrentItem();
		// Playback resumes in place only when the same item object is paused in a prepared player;
		// otherwise the track is rebuilt from its start, for example after a stop, which releases
		// the player.
		if (state == PlaybackState.Paused && prepared && item == currentItem)
		{
			player.start();
			setState(PlaybackState.Playing);
		}
		else
		{
			start(item);
		}
	}

	private void pause()
	{
		if (state == PlaybackState.Playing)
		{
			player.pause();
			setState(PlaybackState.Paused);
		}
	}

	private void stop()
	{
		release();
		setState(PlaybackState.Stopped);
	}

	private void move(boolean forward)
	{
		if (playlist == null || playlist.size() == 0)
			return;
		if (forward)
			playlist.next(PlaylistAdvanceReason.MANUAL);
		else
			playlist.previous();
		// Previous and next both restart playback from the new item, even when playback is paused
		// or stopped.
		start(playlist.getCurrentItem());
	}

	private void start(AudioItem item)
	{
		// Releasing first keeps at most one MediaPlayer alive, and prepared stays false until
		// onPrepared runs.
		release();
		currentItem = item;
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try
		{
			if (item.isAsset())
			{
				String folder = playlist.getFolder();
				// Asset paths are relative to the playlist's folder, so folder "album" and URI
				// "t1.mp3" open "album/t1.mp3"; an empty folder uses the URI as it is. The
				// descriptor can be closed once setDataSource has taken it.
				try (AssetFileDescriptor fd = getAssets().openFd(folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri()))
				{
					player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				}
			}
			else
			{
				// Web files and streams are handed to MediaPlayer by URI, and MediaPlayer fetches
				// them itself.
				player.setDataSource(item.getUri());
			}
			setState(PlaybackState.Preparing);
			broadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
			broadcast(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText()));
			// Returns at once, and onPrepared or onError follows later on the main thread.
			player.prepareAsync();
		}
		catch (Exception e)
		{
			// Failures opening the asset or setting the source end here; error then releases the
			// new player and reports Stopped.
			error(item.getTitle() + ": " + e.getMessage());
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		prepared = true;
		mp.start();
		setState(PlaybackState.Playing);
	}

	/** At a track's end the playlist picks the next one by its repeat mode and play order. */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// When next reports no following track, playback stops.
		if (playlist != null && playlist.next(PlaylistAdvanceReason.COMPLETED))
			start(playlist.getCurrentItem());
		else
			stop();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		error(getString(R.string.unable_to_play, currentItem == null ? "" : currentItem.getTitle()));
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion and advance the playlist.
		return true;
	}

	private void error(String message)
	{
		release();
		setState(PlaybackState.Stopped);
		broadcast(new Intent(BROADCAST + "ERROR").putExtra(EXTRA + "ERROR_MESSAGE", message));
	}

	private void release()
	{
		prepared = false;
		if (player != null)
		{
			player.release();
			player = null;
		}
	}

	private void setState(PlaybackState newState)
	{
		state = newState;
		if (playlist != null)
			playlist.setPlaybackState(newState);
		broadcast(new Intent(BROADCAST + "STATE_CHANGED").putExtra(EXTRA + "STATE", newState.name()).putExtra(EXTRA + "PLAYER_TYPE", 0));
	}

	private void broadcast(Intent intent)
	{
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// setPackage keeps these broadcasts inside this app.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
}
