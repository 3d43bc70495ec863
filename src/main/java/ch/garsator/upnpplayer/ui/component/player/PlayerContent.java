/*
 * Shows the player screen and keeps it in step with the shared Player: onCreate looks up the
 * views, wires each control to a player call, fills the play-queue list and registers a download
 * listener and a player event listener. Player events then drive the header, times, progress bar,
 * play icon, queue list and random-mode panel, with view work posted through runOnUiThread. Cover
 * art is requested from the download context and applied when the image download finishes.
 * onDestroy stores the list scroll position back into the player and unregisters both listeners,
 * so every onCreate must be paired with it.
 */
package ch.garsator.upnpplayer.ui.component.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.context.download.DownloadContext;
import ch.garsator.upnpplayer.context.download.DownloadEvent;
import ch.garsator.upnpplayer.context.download.DownloadListenerAdapter;
import ch.garsator.upnpplayer.context.download.DownloadType;
import ch.garsator.upnpplayer.context.player.Player;
import ch.garsator.upnpplayer.context.player.PlayerEvent;
import ch.garsator.upnpplayer.context.player.PlayerEventListener;
import ch.garsator.upnpplayer.context.player.PlayerState;
import ch.garsator.upnpplayer.context.player.SongProviderMode;
import ch.garsator.upnpplayer.context.playlist.SelectFilter;
import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.dto.DtoServerFilter;
import ch.garsator.upnpplayer.dto.DtoSong;
import ch.garsator.upnpplayer.ui.component.UPnPPlayerInfoMessageTypes;
import ch.garsator.upnpplayer.ui.component.actionbar.PlayerActionBarEntry;
import ch.garsator.upnpplayer.ui.framework.AbstractContent;
import ch.garsator.upnpplayer.ui.framework.InfoMessageType;
import ch.garsator.upnpplayer.ui.widgets.RangeSeekBar;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PlayerContent extends AbstractContent<PlayerActionBarEntry> {

    private static String LOG_TAG = "PlayerContent";

    /**
     * Only the "no songs in play queue" message is reported as relevant here; see
     * getInterestedInfoMessageType.
     */
    private static InfoMessageType interestedMsg = UPnPPlayerInfoMessageTypes.NO_SONGS_IN_PLAYQUEUE;

    private PlayerActionBarEntry actionBarEntry;

    // For Playlist
    private ListView sourceSongListView;

    /**
     * Handed to the adapter at construction; readPlayQueue repopulates it through the adapter's
     * clear and add rather than directly.
     */
    private List<PlayerSongListArrayAdapterItem> songListItems = new ArrayList<PlayerSongListArrayAdapterItem>();

    private PlayerSongListArrayAdapter songListArrayAdapter;

    private ImageButton repeatBtn;

    private ImageButton shuffleBtn;

    /**
     * Panel shown in place of the queue list while songs come from the random provider.
     */
    private LinearLayout randomPlayInfoPart;

    private ImageButton prevBtn;

    private ImageButton nextBtn;

    private ImageButton playBtn;

    private TextView songTitle;

    private TextView songSubTitle;

    private TextView songGenreSubTitle;

    private ImageView cover;

    private SeekBar songPosition;

    private TextView maxTime;

    private TextView currentTime;

    private ImageDownloadListener imageDownloadListener;

    /**
     * Both are taken from the application singleton when the object is built, so the application
     * instance must exist before this content is constructed.
     */
    private DownloadContext dlContext = GarsatorUPnPPlayerApplication.getInstance().getDownloadContext();

    private Player player = GarsatorUPnPPlayerApplication.getInstance().getPlayer();

    private InternalPlayerEventListener internPlayerEventListener;

    /**
     * Two-thumb bar for the A-B repeat range, created in code with bounds 0 to 1000 and visible
     * only in AB repeat mode.
     */
    private RangeSeekBar<Integer> repeatPosition;

    @Override
    public int getLayoutId() {
        return R.layout.player;
    }

    @Override
    public void onCreate() {

        updateHintLine(0);

        imageDownloadListener = new ImageDownloadListener();
        // Paired with the removal in onDestroy; without it the listener stays registered after the
        // screen is gone.
        dlContext.addDownloadListener(imageDownloadListener);

        sourceSongListView = (ListView) baseView.findViewById(R.id.player_sourcelist);

        randomPlayInfoPart = (LinearLayout) baseView.findViewById(R.id.player_randominfo);

        songListArrayAdapter = new PlayerSongListArrayAdapter(baseView, baseView.getApplicationContext(), songListItems,
                sourceSongListView);

        sourceSongListView.setAdapter(songListArrayAdapter);
        sourceSongListView.setOnItemClickListener(new SongSelectedAction());

        // Restores the scroll position that onDestroy saved in the player, so returning to the
        // screen shows the same part of the queue.
        sourceSongListView.setSelectionFromTop(player.getPlayQueueListPosition(), 0);

        repeatBtn = (ImageButton) baseView.findViewById(R.id.player_controll_repeatall);

        repeatPosition = new RangeSeekBar<Integer>(0, 1000, getBaseView());
        // Reports every drag step so the time labels follow the thumbs while dragging.
        repeatPosition.setNotifyWhileDragging(true);
        repeatPosition.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {

            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                // The raw 0 to 1000 thumb values go to the player unchanged; the labels are then
                // re-read from the player's start and end time info rather than computed here.
                player.setRepeatAB(minValue, maxValue, false);
                maxTime.setText(calculateTimeString(player.getEndTimeInfo()));
                currentTime.setText(calculateTimeString(player.getStartTimeInfo()));
            }

            @Override
            public void onRangeSeekBarPressed(RangeSeekBar<?> bar) {
            }

        });

        shuffleBtn = (ImageButton) baseView.findViewById(R.id.player_controll_shuffle);
        // Must follow the lookup of shuffleBtn because updateShuffleMode sets its background.
        updateShuffleMode();

        prevBtn = (ImageButton) baseView.findViewById(R.id.player_controll_previous);
        nextBtn = (ImageButton) baseView.findViewById(R.id.player_controll_next);

        playBtn = (ImageButton) baseView.findViewById(R.id.player_controll_play);

        songTitle = (TextView) baseView.findViewById(R.id.player_songs_header_title);
        songSubTitle = (TextView) baseView.findViewById(R.id.player_songs_header_subtitle);
        songGenreSubTitle = (TextView) baseView.findViewById(R.id.player_songs_header_genre);

        cover = (ImageView) baseView.findViewById(R.id.player_songs_header_cover);

        songPosition = (SeekBar) baseView.findViewById(R.id.player_controll_position);
        maxTime = (TextView) baseView.findViewById(R.id.player_controll_maxtime);
        currentTime = (TextView) baseView.findViewById(R.id.player_controll_currenttime);

        internPlayerEventListener = new InternalPlayerEventListener();

        // Registered only after every view the callbacks touch has been looked up, so an early
        // event does not reach a null field.
        player.addPlayerEventListener(internPlayerEventListener);

        updatePlayIcon();

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.play();
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.playNext();
            }
        });

        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.playPrevious();
            }
        });

        repeatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is refreshed right after the player cycles the mode instead of waiting
                // for an event.
                player.switchRepeatMode();
                updateRepeatMode();
            }
        });

        shuffleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.switchShuffleMode();
                updateShuffleMode();
            }
        });

        songPosition.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the thumb is released, so a drag sends one seek; the progress is
                // in the same unit as player.getDuration, which updateProgressBar uses as the
                // maximum.
                player.seekTo(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

        // Fills the list and, when a song is current, shows its details and requests its cover.
        readPlayQueue();
        if (player.getCurrentTitle() != null)
            updateDrawables(player.getCurrentTitle());

        // The filter is passed in any mode; updateGuiForSongProvider reads it only in RANDOM mode.
        updateGuiForSongProvider(player.getRandomFilter());

        // The range bar is added to its placeholder and hidden; updateRepeatMode shows it again
        // only for AB mode.
        ViewGroup repeatPositionArea = (ViewGroup) findViewById(R.id.player_controll_repeatposition_xy);
        repeatPositionArea.addView(repeatPosition);
        repeatPosition.setVisibility(View.GONE);
        updateRepeatMode();

    }

    private void updateShuffleMode() {

        shuffleBtn.setBackgroundResource(player.isShuffled() ? R.drawable.shuffle_on_selector
                : R.drawable.shuffle_off_selector);
    }

    /**
     * Resets to the non-AB state first (bar hidden, hint id passed negated), so only the AB case
     * re-shows the bar and passes the positive hint id.
     */
    private void updateRepeatMode() {

        repeatPosition.setVisibility(View.GONE);
        updateHintLine(-R.string.hint_player_ab_rebpeat);

        switch (player.getRepeatMode()) {

        case NO:
            repeatBtn.setBackgroundResource(R.drawable.repeat_zero_selector);
            break;
        case ONE:
            repeatBtn.setBackgroundResource(R.drawable.repeat_one_selector);
            break;
        case ALL:
            repeatBtn.setBackgroundResource(R.drawable.repeat_n_selector);
            break;
        case AB:
            repeatBtn.setBackgroundResource(R.drawable.repeat_ab_selector);
            repeatPosition.setVisibility(View.VISIBLE);
            updateHintLine(R.string.hint_player_ab_rebpeat);
            break;
        default:
            break;
        }
    }

    /**
     * Runs from player progress events, hence posted to the UI thread; the time label uses the
     * player's start time info while the bar uses the current position against the duration.
     */
    private void updateProgressBar() {

        baseView.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                currentTime.setText(calculateTimeString(player.getStartTimeInfo()));
                songPosition.setProgress(0);
                songPosition.setMax(player.getDuration());
                songPosition.setProgress(player.getCurrentPosition());
            }
        });

    }

    @Override
    public void onDestroy() {
        // Saves the first visible row for onCreate to restore, then detaches both listeners
        // registered in onCreate.
        player.setPlayQueueListPosition(sourceSongListView.getFirstVisiblePosition());
        player.removePlayerEventListener(internPlayerEventListener);
        dlContext.removeDownloadListener(imageDownloadListener);
    }

    /**
     * In RANDOM mode hides the queue and shows the filter panel; otherwise shows the queue. The
     * filter label is "displayName-filtername" only when both the filter record and its server are
     * found, else empty, and artist and album fall back to "All" when null. Example: server
     * "Home", filter "Rock", no artist or album gives "Filter: Home-Rock", "Artist: All", "Album :
     * All".
     */
    public void updateGuiForSongProvider(SelectFilter filter) {
        if (player.getSongProviderMode() == SongProviderMode.RANDOM) {

            randomPlayInfoPart.setVisibility(View.VISIBLE);
            sourceSongListView.setVisibility(View.GONE);
            TextView filterInfo = (TextView) baseView.findViewById(R.id.player_randominfo_title_filter);
            TextView artistInfo = (TextView) baseView.findViewById(R.id.player_randominfo_title_artist);
            TextView albumInfo = (TextView) baseView.findViewById(R.id.player_randominfo_title_album);

            String serverFilterName = "";
            String artistFilterName = "All";
            String albumFilterName = "All";

            DtoServerFilter serverFilterDto = GarsatorUPnPPlayerApplication.getInstance().getDbUtility()
                    .getServerFilterDao().selectById(filter.getServerFilterId());
            // The server lookup is skipped when no server filter record matches the id.
            DtoServer server = serverFilterDto == null ? null : GarsatorUPnPPlayerApplication.getInstance()
                    .getDbUtility().getServerDao().selectById(serverFilterDto.getServerid());

            if (server != null && serverFilterDto != null)
                serverFilterName = server.getDisplayName() + "-" + serverFilterDto.getFiltername();

            if (filter.getArtistName() != null)
                artistFilterName = filter.getArtistName();

            if (filter.getAlbumName() != null)
                albumFilterName = filter.getAlbumName();

            filterInfo.setText("Filter: " + serverFilterName);
            artistInfo.setText("Artist: " + artistFilterName);
            albumInfo.setText("Album : " + albumFilterName);
        } else {
            randomPlayInfoPart.setVisibility(View.GONE);
            sourceSongListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public PlayerActionBarEntry getActionBarEntry() {
        // Created on first request and reused afterwards.
        if (actionBarEntry == null)
            this.actionBarEntry = new PlayerActionBarEntry();
        return actionBarEntry;
    }

    /**
     * Formats seconds as mm:ss, clamping zero and negatives to 00:00; minutes are not capped.
     * Example: 125 gives "02:05", 3725 gives "62:05", -4 gives "00:00".
     */
    private String calculateTimeString(int timeInSeconds) {
        int seconds = timeInSeconds;

        if (timeInSeconds <= 0)
            seconds = 0;

        int minutes = (int) Math.floor(seconds / 60);
        seconds = seconds % 60;

        return String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
    }

    /**
     * Rebuilds the rows from the player's queue, clearing first so repeated calls do not duplicate
     * entries; each row is keyed by the song id.
     */
    private void readPlayQueue() {
        songListArrayAdapter.clear();
        final List<DtoSong> playQueue = player.getSongsInPlayQueue();
        if (!playQueue.isEmpty()) {
            for (DtoSong song : playQueue) {
                songListArrayAdapter.add(new PlayerSongListArrayAdapterItem(getBaseView(), songListArrayAdapter, song,
                        song.getId()));
            }
        }
    }

    @Override
    public InfoMessageType getInterestedInfoMessageType(List<UPnPPlayerInfoMessageTypes> activeMessageTypes) {
        // Returns the message type only while it is active, otherwise null.
        return activeMessageTypes.contains(interestedMsg) ? interestedMsg : null;
    }

    /**
     * For a null song, resets the header, times and cover to defaults. Otherwise shows the song
     * text with leading spaces, hides the cover until downloadFinished shows it, and requests the
     * cover only on Wi-Fi or in the emulator. notifyDataSetChanged in both paths re-runs each
     * row's fill so the highlight follows the current song.
     */
    private void updateDrawables(final DtoSong song) {

        if (song == null) {

            baseView.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    songTitle.setText(R.string.player_default_song_header_title);
                    songSubTitle.setText("");
                    songPosition.setProgress(0);
                    cover.setImageResource(R.drawable.disc);
                    maxTime.setText("00:00");
                    currentTime.setText("00:00");
                    songListArrayAdapter.notifyDataSetChanged();

                }
            });
        } else {

            baseView.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // Made visible again by ImageDownloadListener.downloadFinished with either the
                    // image or the disc fallback.
                    cover.setVisibility(View.INVISIBLE);
                    songTitle.setTextSize(13);
                    songTitle.setText("  " + song.getTitle()); // padding left
                    songSubTitle.setText("    " + song.getArtistAlbumLine());
                    songGenreSubTitle.setText("    " + song.getGenre());
                    maxTime.setText(calculateTimeString(player.getEndTimeInfo()));
                    currentTime.setText(calculateTimeString(player.getStartTimeInfo()));
                    songListArrayAdapter.notifyDataSetChanged();

                }
            });

            // Test if we do have a wifi connection
            WifiManager wifiManager = (WifiManager) baseView.getSystemService(Context.WIFI_SERVICE);
            if (GarsatorUPnPPlayerApplication.RUNNING_IN_EMULATOR || wifiManager.isWifiEnabled()) {

                // try to download the image
                URL imageUrl = song.getNameResolvedIconURL();

                // The result arrives through ImageDownloadListener rather than as a return value.
                dlContext.downloadImage(imageUrl, null);
            }
        }
    }

    /**
     * Shows pause while playing and play in every other state; an exception is logged at debug
     * level and leaves the icon unchanged.
     */
    private void updatePlayIcon() {
        try {

            if (player.getPlayerState() == PlayerState.PLAYING) {
                playBtn.setBackgroundResource(R.drawable.pause_selector);
            } else {
                playBtn.setBackgroundResource(R.drawable.play_selector);
            }

        } catch (Exception e) {
            Log.d("ex", "updatePlayIcon: " + e.getMessage());
        }
    }

    /**
     * Accepts only image downloads and applies the result of any finished image download to the
     * cover.
     */
    private class ImageDownloadListener extends DownloadListenerAdapter {

        @Override
        public boolean isInterestedIn(DownloadType downloadType) {
            return downloadType == DownloadType.IMAGE_DOWNLOAD;
        }

        @Override
        public void downloadFinished(final DownloadEvent event) {

            baseView.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // A null result falls back to the disc image; either way the cover is made
                    // visible.
                    Drawable coverImage = (Drawable) event.getResult();
                    if (coverImage == null) {
                        cover.setImageResource(R.drawable.disc);
                    } else {
                        cover.setImageDrawable(coverImage);
                    }
                    cover.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Maps each player event to a view update; UI work is posted either here or inside the helpers
     * it calls.
     */
    private class InternalPlayerEventListener implements PlayerEventListener {

        @Override
        public void updateProgress(PlayerEvent event) {
            updateProgressBar();
        }

        @Override
        public void updateDisplay(PlayerEvent event) {
            updateDrawables(event.getSong());
        }

        @Override
        public void onSongChanged(PlayerEvent event) {
            updateDrawables(event.getSong());
        }

        @Override
        public void onSongProviderChanged(final PlayerEvent event) {
            baseView.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateGuiForSongProvider((SelectFilter) event.getObject());
                }
            });
        }

        @Override
        public void onSongSuccessfullStarted(PlayerEvent event) {
            baseView.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    clearErrorContent();
                }
            });
            // updateDrawables posts its own view work, so it is called outside the runnable.
            updateDrawables(event.getSong());
        }

        @Override
        public void onPlayQueueChanged(PlayerEvent event) {
            baseView.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    readPlayQueue();

                }
            });
            updateDrawables(event.getSong());
            updateInfoContent();
        }

        @Override
        public void onPlayerStateChanged(PlayerEvent event) {
            getBaseView().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updatePlayIcon();
                }
            });
        }

        @Override
        public void onFailure(final PlayerEvent event) {
            baseView.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (event.getEventType() == PlayerEvent.PlayerEventType.COULD_NOT_LOAD_SONG) {
                        // The event object is cast to a String array and passed as the message
                        // arguments; other failure types are only logged.
                        updateErrorContent(R.string.could_not_load_song, (String[]) event.getObject());
                    }
                }
            });
            Log.i(LOG_TAG, event.getEventType().name());

        }

    }

    private class SongSelectedAction implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The click position indexes the adapter directly; the chosen queue song is played
            // from position 0.
            DtoSong song = songListArrayAdapter.getItem(position).getSong();
            player.playFromQueue(song, 0);
        }
    }
}
