/*
 * Plays songs through one Android MediaPlayer and picks them with one of two song providers: a
 * play queue saved as a list of song ids, or random picks from database song ids that match a
 * filter. Public calls such as play, playNext, addToPlayQueue and playRandom go to the active
 * provider, which calls startSong. startSong puts the song in toStartQueue, and a background
 * thread takes the newest entry, loads it and starts playback while holding the Player's lock.
 * Repeat mode, A-B bounds, shuffle, provider mode, queue ids and the random filter are stored in
 * one SharedPreferences file and read lazily. Events go to listeners, and a one-second timer
 * drives progress updates and A-B looping while playing.
 */
package ch.garsator.upnpplayer.context.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.util.Log;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.context.playlist.SelectFilter;
import ch.garsator.upnpplayer.db.DbUtility;
import ch.garsator.upnpplayer.db.dao.SongDao;
import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.dto.DtoServerFilter;
import ch.garsator.upnpplayer.dto.DtoSong;
import ch.garsator.upnpplayer.util.AudioFocusHelper;
import ch.garsator.upnpplayer.util.MediaButtonHelper;
import ch.garsator.upnpplayer.util.RemoteControlClientCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class Player {

	public static final String LOG_TAG = "Player";

	public static final String PREFS_REPEATMODE = "RepeatMode";
	public static final String PREFS_REPEATAB_START = "RepeatABStart";
	public static final String PREFS_REPEATAB_END = "RepeatABEnd";

	public static final String PREFS_SHUFFLEMODE = "ShuffleMode";
	public static final String PREFS_NAME = "PlayerPreferences";
	public static final String PREFS_PLAYQUEUE = "PlayQueue";
	public static final String PREFS_SONG_PROVIDER_MODE = "SongProviderMode";

	public static final String PREFS_SF_FILTER_ID = "SelectFilter.id";
	public static final String PREFS_SF_ALBUM = "SelectFilter.album";
	public static final String PREFS_SF_ARTIST = "SelectFilter.artist";

	/**
	 * A copy-on-write list, so listeners can be added or removed while the timer thread or a start
	 * thread is iterating over it in sendPlayerEvent.
	 */
	private List<PlayerEventListener> listeners = new CopyOnWriteArrayList<PlayerEventListener>();
	private MediaPlayer mediaPlayer = new MediaPlayer();
	private PlayerState playerState = PlayerState.STOPPED;
	/**
	 * Pending start requests with the newest at index 0. Each start thread takes index 0 and
	 * clears the list, so quick successive requests collapse to the latest one, and a thread that
	 * finds the list empty does nothing.
	 */
	private List<DtoSong> toStartQueue = new ArrayList<DtoSong>();
	/**
	 * The song most recently loaded by a start thread. It is used to compare against removed songs
	 * and is sent with UPDATE_DISPLAY.
	 */
	private DtoSong nextSongToStart = null;

	/**
	 * Null means not yet read from preferences; isShuffled loads it on first use.
	 */
	private Boolean shuffle;
	private RepeatMode repeatMode;
	private int playQueueListPosition = 0;
	// times measured in seconds
	private int abStartTime = -1;
	/**
	 * Both A-B bounds are in whole seconds, and -1 means not loaded. The getters re-read
	 * preferences while a bound is -1, and the timer skips looping while either bound is negative.
	 */
	private int abEndTime = -1;

	private PlayQueueSongProvider playQueueSongProvider = new PlayQueueSongProvider();
	/**
	 * Null until init or a queue or random call sets it, so play, getCurrentTitle and the
	 * completion listener need one of those to run first.
	 */
	private SongProvider activeSongProvider;

	private Timer positionUpdateTimer;
	private AudioFocusHelper audioFocusHelper;
	private RemoteControlClientCompat remoteControlClientCompat;
	private ComponentName remoteControlReceiverComponent;

	public Player() {
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Completion while PLAYING moves on through the active provider, which applies
				// repeat and shuffle. Any other state only pauses.
				if (playerState != PlayerState.PLAYING) {
					// not playing: only pause instead of advancing to the next song
					pauseSong();
				} else {
					activeSongProvider.playNext();
				}
			}
		});
	}

	/**
	 * Restores the saved provider mode. RANDOM rebuilds its filter from preferences and throws if
	 * the filter id has no row in the database. Any exception, including an unknown mode name in
	 * valueOf, falls back to a new empty queue provider, and setActiveSongProvider then saves
	 * PLAYQUE as the mode.
	 */
	public void init() {
		try {
			SharedPreferences settings = GarsatorUPnPPlayerApplication.getInstance()
					.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String songProvModeStr = settings.getString(PREFS_SONG_PROVIDER_MODE, SongProviderMode.PLAYQUE.name());
			SongProviderMode providerMode = SongProviderMode.valueOf(songProvModeStr);

			switch (providerMode) {
				case RANDOM:
					RandomPlay provider = new RandomPlay();
					provider.init();
					setActiveSongProvider(provider);
					break;
				case PLAYQUE:
					playQueueSongProvider.initPlayQueue();
					setActiveSongProvider(playQueueSongProvider);
					break;
			}
		} catch (Exception ex) {
			Log.i(LOG_TAG, "Could not initialize songprovider " + ex.getMessage());
			playQueueSongProvider = new PlayQueueSongProvider();
			setActiveSongProvider(playQueueSongProvider);
		}
	}

	public RepeatMode getRepeatMode() {
		if (repeatMode == null) {
			// Restore preferences
			SharedPreferences settings = GarsatorUPnPPlayerApplication.getInstance()
					.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			// valueOf throws IllegalArgumentException if the stored name is not a RepeatMode
			// constant.
			String repeatModeName = settings.getString(PREFS_REPEATMODE, RepeatMode.NO.name());
			repeatMode = RepeatMode.valueOf(repeatModeName);
		}
		return repeatMode;
	}

	private void setRepeatMode(RepeatMode repeatMode) {
		SharedPreferences.Editor editor = getPreferenceEditor();
		editor.putString(PREFS_REPEATMODE, repeatMode.name());
		// commit writes synchronously before the in-memory field changes, so a later lazy read
		// agrees with the field.
		editor.commit();
		this.repeatMode = repeatMode;
	}

	public int getRepeatABStart() {
		// -1 is also the preference default, so the value is re-read on every call until a bound
		// has been saved.
		if (abStartTime == -1) {
			SharedPreferences settings = GarsatorUPnPPlayerApplication.getInstance()
					.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			abStartTime = settings.getInt(PREFS_REPEATAB_START, -1);
		}
		return abStartTime;
	}

	public int getRepeatABEnd() {
		if (abEndTime == -1) {
			SharedPreferences settings = GarsatorUPnPPlayerApplication.getInstance()
					.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			abEndTime = settings.getInt(PREFS_REPEATAB_END, -1);
		}
		return abEndTime;
	}

	/**
	 * start and end are thousandths of the track length. Example: a 240000 ms song gives duration
	 * 240, so start 250 becomes 60 s and end 500 becomes 120 s. When stopped, getDuration returns
	 * 0 and both bounds become 0.
	 */
	public void setRepeatAB(int start, int end, boolean sendEvent) {
		int duration = getDuration() / 1000;
		float startPos = (((float) start) / 1000) * duration;
		float endPos = (((float) end) / 1000) * duration;

		abStartTime = (int) startPos;
		abEndTime = (int) endPos;

		SharedPreferences.Editor editor = getPreferenceEditor();
		editor.putInt(PREFS_REPEATAB_START, abStartTime);
		editor.putInt(PREFS_REPEATAB_END, abEndTime);
		editor.commit();
		if (sendEvent) {
			sendPlayerEvent(new PlayerEvent(PlayerEvent.PlayerEventType.UPDATE_DISPLAY, nextSongToStart, null));
		}
	}

	public int getStartTimeInfo() {
		switch (getRepeatMode()) {
			case AB:
				// Returns the field as is, without the lazy load in getRepeatABStart, so it reads
				// -1 until that getter or setRepeatAB has run.
				return abStartTime;
			default:
				return getCurrentPosition() / 1000;
		}
	}

	public int getEndTimeInfo() {
		switch (getRepeatMode()) {
			case AB:
				return abEndTime;
			default:
				return (getDuration() / 1000);
		}
	}

	/**
	 * isShuffled loads the stored value first, so the toggle always flips the saved state, not a
	 * null.
	 */
	public synchronized void switchShuffleMode() {
		this.shuffle = !isShuffled();
		final SharedPreferences.Editor editor = getPreferenceEditor();
		editor.putBoolean(PREFS_SHUFFLEMODE, shuffle);
		editor.commit();
	}

	public boolean isShuffled() {
		if (shuffle == null) {
			SharedPreferences settings = GarsatorUPnPPlayerApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			shuffle = settings.getBoolean(PREFS_SHUFFLEMODE, false);
		}
		return shuffle;
	}

	public void play() {
		// Acts as a play/pause toggle: PLAYING pauses, PAUSED resumes and STOPPED starts.
		switch (playerState) {
		case PLAYING:
			pauseSong();
			break;
		case PAUSED:
			resumeSong();
			break;
		case STOPPED:
			// the queue's current song; when shuffled or once the queue has run out, the next one
			if (activeSongProvider.getCurrentTitle() != null && !isShuffled()) {
				startSong(activeSongProvider.getCurrentTitle());
			} else {
				this.playNext();
			}
			break;
		default:
			startSong(activeSongProvider.getCurrentTitle());
			break;
		}
	}

	public PlayerState getPlayerState() {
		return playerState;
	}

	public void playNext() {
		activeSongProvider.playNext();
	}

	public void playPrevious() {
		activeSongProvider.playPrevious();
	}

	private void startProgressWatch() {
		// A daemon timer, so it does not keep the process alive. It fires at once and then every
		// 1000 ms until stopProgressWatch cancels it.
		positionUpdateTimer = new Timer("position", true);
		positionUpdateTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				sendPlayerEvent(new PlayerEvent(PlayerEvent.PlayerEventType.UPDATE_PROGRESS, null, null));

				// Reads the repeatMode field directly, so A-B looping only works once
				// getRepeatMode or setRepeatMode has filled it in.
				if (playerState == PlayerState.PLAYING && Player.this.repeatMode == RepeatMode.AB && abEndTime >= 0 && abStartTime >= 0) {
					int currentPos = getCurrentPosition();
					// Bounds are in seconds and the position is in ms. With A=60 and B=120, a
					// position of 121000 seeks back to 60000, and so does a position of 30000.
					if (currentPos < (abStartTime * 1000) || currentPos > (abEndTime * 1000)) {
						mediaPlayer.seekTo(abStartTime * 1000);
					}
				}
			}
		}, 0, 1000);
	}

	private void stopProgressWatch() {
		// Cancelled on every change to PAUSED or STOPPED; setPlayerState creates a new timer on
		// each change into PLAYING.
		if (positionUpdateTimer != null) {
			positionUpdateTimer.cancel();
			positionUpdateTimer = null;
		}
	}

	private void startSong(DtoSong song) {
		// A null song means the provider has nothing left. Focus is released, the state becomes
		// STOPPED, and SONG_CHANGED is sent with a null song so listeners can clear the display.
		if (song != null) {
			startSong(song, 0);
		} else {
			if (audioFocusHelper != null) {
				audioFocusHelper.abandonFocus();
			}
			setPlayerState(PlayerState.STOPPED);
			sendPlayerEvent(new PlayerEvent(PlayerEvent.PlayerEventType.SONG_CHANGED, null, null));
		}
	}

	/**
	 * seekToPosition is in ms. The calling thread requests focus, queues the song and updates the
	 * remote control client. The slow work of setting the source and preparing runs on the
	 * StartSong thread. audioFocusHelper, remoteControlClientCompat and
	 * remoteControlReceiverComponent are used without a null check below, so they must be set
	 * first.
	 */
	private void startSong(final DtoSong song, final int seekToPosition) {
		if (song != null) {
			if (audioFocusHelper != null) {
				audioFocusHelper.requestFocus();
			}

			// Index 0 holds the latest request, so when requests overlap, a start thread that is
			// still waiting plays only the newest song.
			synchronized (toStartQueue) {
				toStartQueue.add(0, song);
			}

			Thread startSongThread = new Thread(new Runnable() {
				public void run() {
					DtoSong songToStart;

					synchronized (toStartQueue) {
						if (toStartQueue.isEmpty()) {
							return;
						}

						songToStart = toStartQueue.get(0);
						toStartQueue.clear();
					}

					// This lock is the same monitor that seekTo, switchShuffleMode,
					// getCurrentPosition and getDuration use, so those calls wait while a song
					// prepares. Start threads also run one at a time.
					synchronized (Player.this) {
						// Set under the lock, so a later start cannot change it while this one loads.
						nextSongToStart = songToStart;
						try {
							setPlayerState(PlayerState.STOPPED);
							// reset returns the MediaPlayer to the idle state from any state,
							// which setDataSource requires.
							mediaPlayer.reset();

							File localFilePath = new File(GarsatorUPnPPlayerApplication.getInstance().getLocalDownloadFolder(),
									nextSongToStart.getLocalPath());
							// A downloaded copy in the local folder is used before the network
							// URL.
							if (localFilePath.exists()) {
								mediaPlayer.setDataSource(localFilePath.getAbsolutePath());
							} else {
								if (nextSongToStart.getNameResolvedSongURL().getProtocol().equalsIgnoreCase("file")) {
									// file URLs are passed as plain path
									mediaPlayer.setDataSource(nextSongToStart.getNameResolvedSongURL().getFile());
								} else {
									// Other protocols are passed as the URI string of the resolved
									// URL.
									mediaPlayer.setDataSource(nextSongToStart.getNameResolvedSongURL().toURI().toString());
								}
							}

							// Sent before prepare, which blocks for network sources, so listeners
							// show the new song while it loads.
							sendPlayerEvent(new PlayerEvent(PlayerEvent.PlayerEventType.SONG_CHANGED, nextSongToStart, null));

							mediaPlayer.prepare();
							// The state is set to PLAYING before start so that the progress timer
							// is running when playback begins.
							setPlayerState(PlayerState.PLAYING);
							mediaPlayer.start();
							// Seeks after start. Normal starts pass 0, and playFromQueue passes
							// the requested offset.
							mediaPlayer.seekTo(seekToPosition);

							sendPlayerEvent(new PlayerEvent(PlayerEvent.PlayerEventType.SONG_SUCCESSFULL_STARTED, nextSongToStart,
									null));
						} catch (Exception ex) {
							if (nextSongToStart != null) {
								String[] params = { nextSongToStart.getTitle() };
								sendPlayerEvent(new PlayerEvent(PlayerEvent.PlayerEventType.COULD_NOT_LOAD_SONG, nextSongToStart, ex, params));

								try {
									Thread.sleep(1000);
								} catch (Exception e) {
								}

								if (toStartQueue.isEmpty()) {
									playNext();
								}
							}
						}
					}
				}
			}, "StartSong");

			MediaButtonHelper.registerMediaButtonEventReceiver(audioFocusHelper.getmAM(), remoteControlReceiverComponent);
			remoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
			remoteControlClientCompat.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
					| RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
					| RemoteControlClient.FLAG_KEY_MEDIA_STOP | RemoteControlClient.FLAG_KEY_MEDIA_NEXT);

			// Update the remote controls
			remoteControlClientCompat
					.editMetadata(true)
					.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, song.getArtist())
					.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, song.getAlbum())
					.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, song.getTitle())
					.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, song.getDurationMs()).apply();

			// The thread starts only after the remote control metadata for this song has been set.
			startSongThread.start();
		}
	}

	public void pauseSong() {
		mediaPlayer.pause();
		// Sets the remote control state to paused; an unset remoteControlClientCompat throws here.
		remoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
		setPlayerState(PlayerState.PAUSED);
	}

	public void resumeSong() {
		if (audioFocusHelper != null) {
			audioFocusHelper.requestFocus();
		}

		mediaPlayer.start();
		remoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

		// If the provider has no current song, playNext picks one instead of marking PLAYING. The
		// state then changes once the start thread succeeds.
		if (activeSongProvider.getCurrentTitle() != null) {
			setPlayerState(PlayerState.PLAYING);
		} else {
			activeSongProvider.playNext();
		}
	}

	private void setPlayerState(final PlayerState newState) {
		// Only real transitions send PLAYERSTATE_CHANGED and start or stop the timer. This keeps
		// at most one timer created per entry into PLAYING.
		if (this.playerState != newState) {
			this.playerState = newState;
			sendPlayerEvent(new PlayerEvent(PlayerEvent.PlayerEventType.PLAYERSTATE_CHANGED, null, null));

			switch (newState) {
			case PLAYING:
				startProgressWatch();
				break;
			case PAUSED:
			case STOPPED:
				stopProgressWatch();
				break;
			}
		}
	}

	/**
	 * Synchronized on the Player, so a seek waits for any song that is still preparing.
	 */
	public synchronized void seekTo(int msec) {
		mediaPlayer.seekTo(msec);
		sendPlayerEvent(new PlayerEvent(PlayerEvent.PlayerEventType.UPDATE_PROGRESS, null, null));
	}

	public void switchRepeatMode() {
		// Cycles NO, ONE, ALL, AB and back to NO. Each step is saved at once.
		switch (getRepeatMode()) {
		case NO:
			setRepeatMode(RepeatMode.ONE);
			break;
		case ONE:
			setRepeatMode(RepeatMode.ALL);
			break;
		case ALL:
			setRepeatMode(RepeatMode.AB);
			break;
		case AB:
			setRepeatMode(RepeatMode.NO);
			break;
		default:
			setRepeatMode(RepeatMode.NO);
			break;
		}
	}

	private void sendPlayerEvent(PlayerEvent event) {
		for (PlayerEventListener listener : listeners) {
			// Each event type goes to exactly one listener method. Types not listed here reach no
			// listener.
			switch (event.getEventType()) {
			case ACTIVATE_PLAYQUE_PLAY:
			case ACTIVATE_RANDOM_PLAY:
				listener.onSongProviderChanged(event);
				break;
			case UPDATE_PROGRESS:
				listener.updateProgress(event);
				break;
			case UPDATE_DISPLAY:
				listener.updateDisplay(event);
				break;
			case SONG_CHANGED:
				listener.onSongChanged(event);
				break;
			case SONG_SUCCESSFULL_STARTED:
				listener.onSongSuccessfullStarted(event);
				break;
			case PLAYQUEUE_CHANGED:
				listener.onPlayQueueChanged(event);
				break;
			case PLAYERSTATE_CHANGED:
				listener.onPlayerStateChanged(event);
				break;
			case COULD_NOT_LOAD_SONG:
				listener.onFailure(event);
				break;
			}
		}
	}

	public void addPlayerEventListener(PlayerEventListener listener) {
		this.listeners.add(listener);
	}

	public void removePlayerEventListener(PlayerEventListener listener) {
		this.listeners.remove(listener);
	}

	public int getCurrentPosition() {
		int result = 0;
		// Returns 0 when STOPPED without touching the MediaPlayer. Otherwise the lock makes the
		// call wait until a start thread has finished preparing.
		if (playerState != PlayerState.STOPPED) {
			synchronized (Player.this) {
				result = mediaPlayer.getCurrentPosition();
			}
		}
		return result;
	}

	public int getDuration() {
		int result = 0;
		if (playerState != PlayerState.STOPPED) {
			synchronized (Player.this) {
				// Any exception from getDuration is swallowed, so callers get 0.
				try {
					result = mediaPlayer.getDuration();
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	public DtoSong getCurrentTitle() {
		return activeSongProvider.getCurrentTitle();
	}

	/**
	 * songPosition is a start offset in ms. It is ignored if the song is not in the queue.
	 */
	public void playFromQueue(DtoSong song, int songPosition) {
		setActiveSongProvider(playQueueSongProvider);
		playQueueSongProvider.playFromQueue(song, songPosition);
	}

	public void addToPlayQueue(List<DtoSong> songs) {
		this.addToPlayQueue(songs, false);
	}

	/**
	 * Each queue operation first makes the queue provider active, which may switch away from
	 * random play and notify listeners.
	 */
	public void addToPlayQueue(List<DtoSong> songs, boolean startSong) {
		setActiveSongProvider(playQueueSongProvider);
		playQueueSongProvider.addToPlayQueue(songs, startSong);
	}

	public void addToPlayQueue(DtoSong song) {
		setActiveSongProvider(playQueueSongProvider);
		playQueueSongProvider.addToPlayQueue(song);
	}

	public void removeFromPlayQueue(DtoSong song) {
		setActiveSongProvider(playQueueSongProvider);
		playQueueSongProvider.removeFromPlayQueue(song);
	}

	public void replacePlayQueue(List<DtoSong> songs) {
		setActiveSongProvider(playQueueSongProvider);
		playQueueSongProvider.replacePlayQueue(songs);
	}

	public List<DtoSong> getSongsInPlayQueue() {
		return playQueueSongProvider.getSongsInPlayQueue();
	}

	public void setPlayQueueListPosition(int playQueueListPosition) {
		// The position is only stored and returned here; nothing in this class reads it.
		this.playQueueListPosition = playQueueListPosition;
	}

	public int getPlayQueueListPosition() {
		return playQueueListPosition;
	}

	public RemoteControlClientCompat getRemoteControlClientCompat() {
		return remoteControlClientCompat;
	}

	public void setRemoteControlClientCompat(RemoteControlClientCompat remoteControlClientCompat) {
		this.remoteControlClientCompat = remoteControlClientCompat;
	}

	public ComponentName getRemoteControlReceiverComponent() {
		return remoteControlReceiverComponent;
	}

	public void setRemoteControlReceiverComponent(ComponentName remoteControlReceiverComponent) {
		this.remoteControlReceiverComponent = remoteControlReceiverComponent;
	}

	public AudioFocusHelper getAudioFocusHelper() {
		return audioFocusHelper;
	}

	public void setAudioFocusHelper(AudioFocusHelper audioFocusHelper) {
		this.audioFocusHelper = audioFocusHelper;
	}

	public void stopMediaPlayer() {
		// Only a paused player is stopped and reset. The state is set directly instead of through
		// setPlayerState, so no event is sent and the already stopped timer stays stopped. Focus
		// is released in every state.
		if (playerState == PlayerState.PAUSED) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			playerState = PlayerState.STOPPED;
		}
		if (this.audioFocusHelper != null) {
			audioFocusHelper.abandonFocus();
		}
	}

	public void playRandom(SelectFilter selectFilter) {
		// A new RandomPlay is built for each call, so the provider always changes and the
		// constructor saves the filter. Its first playNext loads the matching ids.
		setActiveSongProvider(new RandomPlay(selectFilter));
		activeSongProvider.playNext();
	}

	private void setActiveSongProvider(SongProvider songProvider) {
		// Compares by identity. When random play takes over, the queue is replaced by an empty
		// list, which saves that list and runs replacePlayQueue's pause and start steps. Then
		// ACTIVATE_RANDOM_PLAY is sent with the filter.
		if (activeSongProvider != songProvider) {
			activeSongProvider = songProvider;
			SharedPreferences.Editor editor = getPreferenceEditor();
			editor.putString(PREFS_SONG_PROVIDER_MODE, songProvider.getSongProviderMode().name());
			editor.commit();

			PlayerEvent event;
			if (activeSongProvider instanceof RandomPlay) {
				playQueueSongProvider.replacePlayQueue(new ArrayList<DtoSong>());
				event = new PlayerEvent(PlayerEvent.PlayerEventType.ACTIVATE_RANDOM_PLAY, null, null,
						((RandomPlay) activeSongProvider).getFilter());
			} else {
				event = new PlayerEvent(PlayerEvent.PlayerEventType.ACTIVATE_PLAYQUE_PLAY, null, null);
			}
			sendPlayerEvent(event);
		}
	}

	public SongProviderMode getSongProviderMode() {
		return activeSongProvider.getSongProviderMode();
	}

	public SelectFilter getRandomFilter() {
		return activeSongProvider instanceof RandomPlay ? ((RandomPlay) activeSongProvider).filter : null;
	}

	private SharedPreferences.Editor getPreferenceEditor() {
		// Returns a new editor on each call, and each caller commits its own changes.
		SharedPreferences settings = GarsatorUPnPPlayerApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.edit();
	}

	public void removeServerIdFromPlayqueue(DtoServer server) {
		activeSongProvider.removeServerIdFromPlayqueue(server);
	}

	/**
	 * The shared contract both providers meet: pick the next or previous song and start it through
	 * startSong, report the current song, and name their mode for saving.
	 */
	private interface SongProvider {
		public void playNext();

		public void playPrevious();

		public DtoSong getCurrentTitle();
		
		void removeServerIdFromPlayqueue(DtoServer server);


		SongProviderMode getSongProviderMode();
	}

	private class PlayQueueSongProvider implements SongProvider {
		private PlayQueue playQueue = new PlayQueue();

		@Override
		public void removeServerIdFromPlayqueue(DtoServer server) {
			playQueue.removeServerId(server);
		}

		/**
		 * Parses the saved comma-separated id list. Blank entries are skipped, ids no longer in
		 * the database are dropped, and a non-numeric entry throws NumberFormatException, which
		 * init catches. Adding the songs saves the cleaned list again.
		 */
		public void initPlayQueue() {
			SharedPreferences playerSharedPreference = GarsatorUPnPPlayerApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String playqueueContentStr = playerSharedPreference.getString(PREFS_PLAYQUEUE, "");

			List<DtoSong> songsInPlayqueue = new ArrayList<DtoSong>();
			DbUtility dbUtility = GarsatorUPnPPlayerApplication.getInstance().getDbUtility();
			for (String entry : playqueueContentStr.split(",")) {
				if (!"".equals(entry.trim())) {
					DtoSong song = dbUtility.getSongDao().selectById(Long.valueOf(entry));
					if (song != null) {
						songsInPlayqueue.add(song);
					}
				}
			}

			if (!songsInPlayqueue.isEmpty()) {
				this.addToPlayQueue(songsInPlayqueue, false);
			}
		}

		@Override
		public void playNext() {
			// PlayQueue chooses the next song from the repeat and shuffle settings. A null result
			// makes startSong stop the player.
			startSong(playQueue.getNextTitle(getRepeatMode(), isShuffled()));
		}

		@Override
		public void playPrevious() {
			startSong(playQueue.getPreviousTitle(getRepeatMode(), isShuffled()));
		}

		public void addToPlayQueue(List<DtoSong> songs, boolean startSong) {
			playQueue.addContent(songs);
			updatePlayQueue();

			// Starts the queue's current song only when asked and when nothing is playing.
			if (startSong && !mediaPlayer.isPlaying()) {
				startSong(getCurrentTitle());
			}
		}

		public void addToPlayQueue(DtoSong song) {
			playQueue.addContent(song);
			updatePlayQueue();
			// Adding a single song always starts the current song if nothing is playing.
			if (!mediaPlayer.isPlaying()) {
				startSong(getCurrentTitle());
			}
		}

		public void removeFromPlayQueue(DtoSong song) {
			playQueue.removeContent(song);
			updatePlayQueue();
			// If the removed song has the id of the song now playing, playback stops and the
			// queue's new current song starts.
			if (mediaPlayer.isPlaying() && song.getId() == nextSongToStart.getId()) {
				mediaPlayer.stop();
				startSong(getCurrentTitle());
			}
		}

		public void replacePlayQueue(List<DtoSong> songs) {
			// Pauses first, so the old song does not keep playing while the content is swapped.
			pauseSong();
			playQueue.replaceContent(songs);
			updatePlayQueue();
			startSong(getCurrentTitle());
		}

		public List<DtoSong> getSongsInPlayQueue() {
			return playQueue.getAllEntries();
		}

		@Override
		public DtoSong getCurrentTitle() {
			return playQueue.getCurrentTitle();
		}

		public void playFromQueue(DtoSong song, int songPosition) {
			int position = playQueue.getPosition(song);
			// getPosition returns -1 for a song not in the queue, and then nothing happens.
			if (position != -1) {
				startSong(playQueue.getTitle(position), songPosition);
			}
		}

		@Override
		public SongProviderMode getSongProviderMode() {
			return SongProviderMode.PLAYQUE;
		}

		/**
		 * Saves the ids with a trailing comma, so ids 3 and 7 are saved as "3,7,". initPlayQueue
		 * skips the resulting blank entry. Listeners get PLAYQUEUE_CHANGED with the current song.
		 */
		private synchronized void updatePlayQueue() {
			final StringBuilder playqueueString = new StringBuilder();
			for (DtoSong song : getSongsInPlayQueue()) {
				playqueueString.append(song.getId()).append(",");
			}

			SharedPreferences.Editor editor = getPreferenceEditor();
			editor.putString(PREFS_PLAYQUEUE, playqueueString.toString());
			editor.commit();

			sendPlayerEvent(new PlayerEvent(PlayerEvent.PlayerEventType.PLAYQUEUE_CHANGED, playQueue.getCurrentTitle(), null));
		}
	}

	/**
	 * Picks songs at random without repeats: each played id is removed from keys, and the list is
	 * reloaded from the database once it is empty.
	 */
	private class RandomPlay implements SongProvider {

		private SelectFilter filter;
		private List<Long> keys = new ArrayList<Long>();
		private DtoSong currentSong;
		private DbUtility dbUtility = GarsatorUPnPPlayerApplication.getInstance().getDbUtility();

		public RandomPlay() {
		}

		/**
		 * Saves the filter's server filter id, album and artist so that init can rebuild the
		 * filter after a restart.
		 */
		public RandomPlay(SelectFilter filter) {
			this.filter = filter;

			SharedPreferences.Editor prefEditor = getPreferenceEditor();
			prefEditor.putLong(PREFS_SF_FILTER_ID, filter.getServerFilterId());
			prefEditor.putString(PREFS_SF_ALBUM, filter.getAlbumName());
			prefEditor.putString(PREFS_SF_ARTIST, filter.getArtistName());
			prefEditor.commit();
		}

		@Override
		public void removeServerIdFromPlayqueue(DtoServer server) {
			// nothing to remove when using random play
		}

		/**
		 * Rebuilds the filter from saved preferences and the server filter row. A missing saved id
		 * defaults to -1, and if no row is found for it this throws, which makes Player.init fall
		 * back to the play queue.
		 */
		public void init() {
			SharedPreferences prefs = GarsatorUPnPPlayerApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			long filterId = prefs.getLong(PREFS_SF_FILTER_ID, -1);
			String albumName = prefs.getString(PREFS_SF_ALBUM, null);
			String artistName = prefs.getString(PREFS_SF_ARTIST, null);

			DtoServerFilter filterDto = dbUtility.getServerFilterDao().selectById(filterId);
			if (filterDto == null) {
				throw new IllegalArgumentException("could not find entry in db for id " + filterId);
			}

			filter = new SelectFilter();
			filter.setServerFilterId(filterDto.getId());
			filter.setServerId(filterDto.getServerid());
			filter.setExclude(filterDto.getExcludeIncludeBool());
			filter.setIncludeGenres(filterDto.getFilterlistArr());
			filter.setAlbumName(albumName);
			filter.setArtistName(artistName);

		}

		/**
		 * Fills keys with the ids of the songs that match the filter. Rows whose id cannot be read
		 * are logged and skipped, and the cursor is closed even when it is empty.
		 */
		private void initKeys() {
			Cursor cursor = dbUtility.getSongDao().getCursorSongSelectByServerIdAndArtistAndAlbum(filter);
			keys.clear();
			if (cursor != null && cursor.moveToFirst()) {
				do {
					try {
						keys.add(cursor.getLong(SongDao.Column.ID.getColumn()));
					} catch (Exception ex) {
						Log.e("Dao", "Could not read ids object", ex);
					}
				} while (cursor.moveToNext());
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		
		public SelectFilter getFilter() {
            return filter;
        }

        @Override
		public void playNext() {
			// Reloads lazily. With five keys, the index is in [0, 5), and the chosen id is removed
			// so it cannot come up again until all five have played. If no songs match, nothing
			// starts and the state stays as it was.
			if (keys.size() == 0) {
				initKeys();
			}
			if (keys.size() != 0) {
				int randomIndex = (int) (Math.random() * keys.size());
				// If the id no longer has a row, selectById's null goes to startSong, which stops
				// the player.
				currentSong = dbUtility.getSongDao().selectById(keys.remove(randomIndex).longValue());
				startSong(currentSong);
			}
		}

		@Override
		public DtoSong getCurrentTitle() {
			return currentSong;
		}

		/**
		 * Random play keeps no history, so there is no previous song.
		 */
		@Override
		public void playPrevious() {
			// do nothing
		}

		@Override
		public SongProviderMode getSongProviderMode() {
			return SongProviderMode.RANDOM;
		}
	}
}
