/*
 * Runs audio playback as a bound and started service. onStartCommand takes the queue from
 * PlaybackSessionHolder and the start index from the intent extras. preparePlayer builds one
 * concatenated ExoPlayer source from the item ids and posts a media notification, which keeps the
 * service in the foreground. currentIndex tracks the playing window; moves copy it to the holder's
 * secondary index and usually reload the artwork. Removing the task, cancelling the notification
 * or destroying the service releases the player, the shared session and audio focus.
 */
package com.software.cohen.avi.amplitube.fragments;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.software.cohen.avi.amplitube.AmpliTubeUtils;
import com.software.cohen.avi.amplitube.AudioItem;
import com.software.cohen.avi.amplitube.AudioThumbnailsActivity;
import com.software.cohen.avi.amplitube.PlaybackSessionHolder;
import com.software.cohen.avi.amplitube.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AudioPlayerService extends Service {

    /**
     * The service itself, kept as a Context for the player, the toasts and the notification
     * manager.
     */
    private final Context context = AudioPlayerService.this;
    private final IBinder binder = new LocalBinder();

    /**
     * Assigned only in onStartCommand. The notification titles, loadThumbnail and the index
     * wrap-around all read it, so they rely on a start command having run first.
     */
    private List<AudioItem> playlist;
    private com.google.android.exoplayer2.ui.PlayerNotificationManager notificationManager;

    /**
     * Returned from onBind, so a client in the same process can call this service object directly.
     */
    public class LocalBinder extends Binder {
        public AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    private String selection;
    private SimpleExoPlayer player;
    private ConcatenatingMediaSource mediaSource;
    private PlayerCallback callback;
    private AudioManager audioManager;

    private DataSource.Factory dataSourceFactory;

    /**
     * Gaining focus resumes playback unless the session's ready flag is set; MediaSessionCallback
     * sets that flag on pause and stop. A transient loss pauses playback. Any other change, such
     * as a permanent loss or a duck, leaves the player as it is.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (player != null && !PlaybackSessionHolder.getInstance().isReady()) {
                    player.setPlayWhenReady(true);
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if (player != null) {
                    player.setPlayWhenReady(false);
                }
            }
        }
    };

    /**
     * Adds one source per non-null item to the end of the current concatenation, creating it first
     * when there is none.
     */
    private void appendSources(List<AudioItem> items) {
        if (mediaSource == null) {
            mediaSource = new ConcatenatingMediaSource();
        }
        for (AudioItem item : items) {
            if (item != null) {
                mediaSource.addMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(Uri.parse(item.getId())));
            }
        }
    }

    /**
     * Detaches the notification before releasing the player, then clears the shared session and
     * gives up audio focus. player becomes null, so the next playIndex goes through preparePlayer
     * again.
     */
    private void releasePlayer() {
        if (notificationManager != null) {
            notificationManager.setPlayer(null);
        }
        if (player != null) {
            player.release();
            player = null;
        }

        PlaybackSessionHolder.getInstance().reset();
        PlaybackSessionHolder.getInstance().release();

        abandonAudioFocus(audioFocusListener);
    }

    /**
     * Can be called again on a live player. stop(true) then clears the old source and position but
     * keeps the same player and data source factory. Either way, the whole playlist is rebuilt,
     * prepared and started at the beginning of currentIndex. Focus is requested on every call.
     */
    private void preparePlayer() {
        requestAudioFocus();
        if (player != null) {
            player.stop(true);
        } else {
            // The factory is created together with the first player, before rebuildMediaSource
            // below uses it.
            createPlayer();
            dataSourceFactory =
                    new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(context,
                            com.google.android.exoplayer2.util.Util.getUserAgent(context, "AmpliTube"));
        }
        player.setPlayWhenReady(true);
        rebuildMediaSource();
        player.prepare(mediaSource);
        player.seekToDefaultPosition(currentIndex);
        // The title and artist come from the playlist at currentIndex, not from the player
        // argument, so they follow currentIndex as the service updates it.
        final com.google.android.exoplayer2.ui.PlayerNotificationManager.MediaDescriptionAdapter descriptorAdapter = new com.google.android.exoplayer2.ui.PlayerNotificationManager.MediaDescriptionAdapter() {
            @Override
            public CharSequence getCurrentContentText(Player player) {
                return artistFor(player);
            }

            @Override
            public CharSequence getCurrentContentTitle(Player player) {
                return titleFor(player);
            }

            @Override
            public PendingIntent createCurrentContentIntent(Player player) {
                // Tapping the notification opens the thumbnails activity with isRestore set. The
                // request code comes from the current time, cut to an int.
                Intent openIntent = new Intent(getApplicationContext(), AudioThumbnailsActivity.class);
                openIntent.putExtra("isRestore", true);
                return PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), openIntent, 0);
            }

            @Override
            public Bitmap getCurrentLargeIcon(Player player, com.google.android.exoplayer2.ui.PlayerNotificationManager.BitmapCallback bitmapCallback) {
                // Artwork is supplied by the callback; with no callback set, the notification has
                // no large icon.
                if (callback != null) {
                    return callback.getArtwork();
                }
                return null;
            }

            public String titleFor(Player player) {
                return playlist.get(currentIndex).getTitle();
            }

            public String artistFor(Player player) {
                return playlist.get(currentIndex).getArtistName();
            }
        };
        com.google.android.exoplayer2.ui.PlayerNotificationManager.NotificationListener notificationListener = new com.google.android.exoplayer2.ui.PlayerNotificationManager.NotificationListener() {
            @Override
            public void onNotificationCancelled(int notificationId, boolean dismissedByUser) {
                // Dismissing the notification ends playback and then the service.
                releasePlayer();
                stopSelf();
            }

            @Override
            public void onNotificationPosted(int notificationId, Notification notification, boolean ongoing) {
                // Each posted notification keeps the service in the foreground, so playback goes
                // on with no activity shown.
                startForeground(notificationId, notification);
            }
        };
        // One manager serves every prepare, so no earlier one stays attached to the player.
        if (notificationManager == null) {
            notificationManager = com.google.android.exoplayer2.ui.PlayerNotificationManager.createWithNotificationChannel(
                    context,
                    getResources().getString(R.string.app_name),
                    R.string.app_name,
                    R.string.app_name,
                    166,
                    descriptorAdapter,
                    notificationListener);
        }
        notificationManager.setSmallIcon(R.mipmap.ic_launcher);
        notificationManager.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        notificationManager.setControlDispatcher(new PlaybackControlDispatcher());
        // Zero increments leave the fast forward and rewind actions out of the notification.
        notificationManager.setFastForwardIncrementMs(0L);
        notificationManager.setRewindIncrementMs(0L);
        notificationManager.setPriority(NotificationCompat.PRIORITY_HIGH);
        // Links the notification to the shared media session when one exists; without it the
        // notification has no session token.
        if (PlaybackSessionHolder.getInstance().getMediaSession() != null) {
            notificationManager.setMediaSessionToken(PlaybackSessionHolder.getInstance().getMediaSession().getSessionToken());
        }
        notificationManager.setPlayer(player);
    }

    private void createPlayer() {
        // Builds the player with two listeners: one for errors, one for state and position
        // changes.
        player = new SimpleExoPlayer.Builder(context).build();
        player.setShuffleModeEnabled(false);
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Each error type keeps its cause in its own getter, so the toast text is taken
                // from the matching one.
                if (error.type == ExoPlaybackException.TYPE_SOURCE) {
                    AmpliTubeUtils.makeToast(context,
                            "Oops! Something went wrong. (" + error.getSourceException().getMessage() + ")",
                            Toast.LENGTH_LONG).show();
                } else if (error.type == ExoPlaybackException.TYPE_RENDERER) {
                    AmpliTubeUtils.makeToast(context,
                            "Oops! Something went wrong. (" + error.getRendererException().getMessage() + ")",
                            Toast.LENGTH_LONG).show();
                } else if (error.type == ExoPlaybackException.TYPE_UNEXPECTED) {
                    AmpliTubeUtils.makeToast(context,
                            "Oops! Something went wrong. (" + error.getUnexpectedException().getMessage() + ")",
                            Toast.LENGTH_LONG).show();
                } else {
                    AmpliTubeUtils.makeToast(context,
                            "Oops! Something went wrong. (" + error.getMessage() + ")",
                            Toast.LENGTH_LONG).show();
                }
                // Repeat-one is turned off before the move to another track.
                if (Player.REPEAT_MODE_ONE == player.getRepeatMode()) {
                    player.setRepeatMode(Player.REPEAT_MODE_OFF);
                }
                // Without shuffle, the index moves on by one and wraps. With 3 items, index 2 becomes
                // 0. The whole player is then prepared again at that index.
                if (player.getShuffleModeEnabled()) {
                    currentIndex = player.getNextWindowIndex();
                } else if (++currentIndex == playlist.size()) {
                    currentIndex = 0;
                }

                if (callback != null) {
                    callback.onPlayingIndexChanged(currentIndex);
                }
                PlaybackSessionHolder.getInstance().setSecondaryIndex(currentIndex);
                preparePlayer();
                loadThumbnail();
            }
        });
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // On every state change the callback hears three things. It learns whether the
                // player is buffering and whether it should play, and it gets the position and
                // buffered position.
                if (callback != null) {
                    callback.showLoading(playbackState == Player.STATE_BUFFERING);
                    callback.onPlayStateChanged(playWhenReady);
                    callback.updateProgress(playWhenReady ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, player.getCurrentPosition(), player.getBufferedPosition());
                }
                // With repeat off, the player reaches ENDED only after the last window. With 3
                // items, index 2 becomes 3, which equals the size, so it wraps to 0. playWhenReady
                // is still true, so the queue starts over from the first item.
                if (playbackState == Player.STATE_ENDED) {
                    if (++currentIndex == playlist.size()) {
                        currentIndex = 0;
                    }
                    PlaybackSessionHolder.getInstance().setSecondaryIndex(currentIndex);
                    loadThumbnail();
                    player.seekToDefaultPosition(currentIndex);
                    if (callback != null) {
                        callback.onPlayingIndexChanged(currentIndex);
                    }
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                // Acts only on a real change, so the thumbnail and the callback fire once per
                // change. The reset in preparePlayer (a removal) is not one.
                if (reason != Player.DISCONTINUITY_REASON_REMOVE && currentIndex != player.getCurrentWindowIndex()) {
                    currentIndex = player.getCurrentWindowIndex();
                    PlaybackSessionHolder.getInstance().setSecondaryIndex(currentIndex);
                    loadThumbnail();
                    if (callback != null) {
                        callback.onPlayingIndexChanged(currentIndex);
                    }
                }
            }

        });
    }

    /**
     * Makes a new concatenation from every non-null playlist item, discarding whatever
     * appendSources had added. It needs dataSourceFactory to be set.
     */
    private void rebuildMediaSource() {
        mediaSource = new ConcatenatingMediaSource();
        for (AudioItem item : playlist) {
            if (item != null) {
                mediaSource.addMediaSource(new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(Uri.parse(item.getId())));
            }
        }
    }

    /**
     * On API 26 and later, focus is requested through an AudioFocusRequest with the shared
     * listener; older versions use the stream-based call. audioManager is stored here, and
     * abandonAudioFocus depends on it.
     */
    public void requestAudioFocus() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioAttributes attributes = new AudioAttributes
                        .Builder()
                        .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                        .build();
                AudioFocusRequest request = new AudioFocusRequest
                        .Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setAudioAttributes(attributes)
                        .setOnAudioFocusChangeListener(audioFocusListener)
                        .build();
                audioManager.requestAudioFocus(request);
            } else {
                audioManager.requestAudioFocus(audioFocusListener,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
            }
        }
    }

    /**
     * Playlist position of the playing item. The service keeps it equal to the player's window and
     * copies it to the holder's secondary index.
     */
    private int currentIndex = 0;

    /**
     * With a live player, playback seeks and resumes without preparing again. With no player,
     * because none was started or it was released, preparePlayer builds one at this index.
     */
    public void playIndex(int index) {
        // The repeat-mode reset is skipped when the same index is played again.
        if (player != null && currentIndex != index) {
            player.setRepeatMode(Player.REPEAT_MODE_OFF);
        }
        // Set before preparePlayer, which seeks to it and whose notification titles read it.
        currentIndex = index;
        PlaybackSessionHolder.getInstance().setSecondaryIndex(currentIndex);
        if (player != null) {
            player.seekToDefaultPosition(currentIndex);
            player.setPlayWhenReady(true);
        } else {
            preparePlayer();
        }
        loadThumbnail();
    }

    /**
     * Reorders only the player's source; the playlist field keeps its order. The Runnable runs on
     * a Handler bound to the calling thread's Looper.
     */
    public void moveMediaItem(int from, int to) {
        // A released player's source is rebuilt from the playlist on the next prepare.
        if (mediaSource != null && player != null) {
            // Reread from the player once the move is applied, because a move can shift where the
            // current item sits. For example, moving the playing item from 2 to 0 makes the index 0.
            mediaSource.moveMediaSource(from, to, new Handler(), new Runnable() {
                @Override
                public void run() {
                    currentIndex = player.getCurrentWindowIndex();
                    PlaybackSessionHolder.getInstance().setSecondaryIndex(currentIndex);
                }
            });
        }
    }

    /**
     * Does nothing when focus was never requested, since audioManager is set only in
     * requestAudioFocus.
     */
    public void abandonAudioFocus(AudioManager.OnAudioFocusChangeListener listener) {
        if (audioManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioFocusRequest request = new AudioFocusRequest
                        .Builder(AudioManager.AUDIOFOCUS_GAIN)
                        .setOnAudioFocusChangeListener(listener)
                        .build();
                audioManager.abandonAudioFocusRequest(request);
            } else {
                audioManager.abandonAudioFocus(listener);
            }
        }
    }

    /**
     * May be null; every use in this class checks it first.
     */
    public void setCallback(PlayerCallback playerCallback) {
        callback = playerCallback;
    }

    /**
     * Appends to the current source rather than replacing the playlist. While a player is
     * prepared, the new sources join the end of its queue. The next preparePlayer rebuilds from
     * playlist and drops any that playlist does not hold.
     */
    public void setPlaylist(List<AudioItem> items) {
        appendSources(items);
    }

    public SimpleExoPlayer getPlayer() {
        // Null until the first prepare, and null again after release.
        return player;
    }

    public com.google.android.exoplayer2.ui.PlayerNotificationManager getNotificationManager() {
        return notificationManager;
    }

    /**
     * A null URL, a failed load or any exception all fall back to the logo, when the track exists.
     */
    public void loadThumbnail() {
        try {
            com.squareup.picasso.Target target = new com.squareup.picasso.Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    if (callback != null) {
                        // currentIndex is read when the load finishes. If the index moved in the
                        // meantime, the artwork is paired with whatever item is current then.
                        callback.setTrackArtwork(bitmap, playlist.get(currentIndex));
                    }
                }
                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    if (callback != null) {
                        callback.setTrackArtworkResource(R.mipmap.logo_thumbnail, playlist.get(currentIndex));
                    }
                }
                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            (playlist.get(currentIndex).getThumbnailUrl() == null ? Picasso.get().load(R.mipmap.logo_thumbnail) : Picasso.get().load(
                    playlist.get(currentIndex).getThumbnailUrl())).into(target);
        } catch (Exception e) {
            // The bounds check keeps the fallback itself from throwing, for example when playlist
            // is still null.
            if (callback != null && playlist != null && currentIndex >= 0 && currentIndex < playlist.size()) {
                callback.setTrackArtworkResource(R.mipmap.logo_thumbnail, playlist.get(currentIndex));
            }
        }
    }

    /**
     * The index is read back from the player. With no next window, next() does nothing and the
     * same index is returned. Unlike the listener paths, the callback is not told here; the caller
     * gets the index as the return value.
     */
    public int skipToNext() {
        if (player != null) {
            player.setRepeatMode(Player.REPEAT_MODE_OFF);
            player.next();
            player.setPlayWhenReady(true);
            currentIndex = player.getCurrentWindowIndex();
            PlaybackSessionHolder.getInstance().setSecondaryIndex(currentIndex);
            loadThumbnail();
        }
        return currentIndex;
    }

    /**
     * Mirrors skipToNext but uses the player's previous(), and the returned index is again read
     * back from the player.
     */
    public int skipToPrevious() {
        if (player != null) {
            player.setRepeatMode(Player.REPEAT_MODE_OFF);
            player.previous();
            player.setPlayWhenReady(true);
            currentIndex = player.getCurrentWindowIndex();
            PlaybackSessionHolder.getInstance().setSecondaryIndex(currentIndex);
            loadThumbnail();
        }
        return currentIndex;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Only a start that carries extras without isRestore sets up a new session. A restore start or
     * a sticky restart leaves the current state alone and still returns START_STICKY.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent.
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null && !extras.getBoolean("isRestore", false)) {
            // The queue comes from the holder's recent items, not from the extras; the extras
            // supply only the index and the session details.
            playlist = PlaybackSessionHolder.getInstance().getRecentItems();
            currentIndex = extras.getInt("selectedIndex", 0);
            selection = extras.getString("selection");

            PlaybackSessionHolder.getInstance().setActive(true);
            PlaybackSessionHolder.getInstance().setQueueItems(playlist);
            PlaybackSessionHolder.getInstance().setActivityType(extras.getInt("activityType"));
            PlaybackSessionHolder.getInstance().setPinned(extras.getBoolean("isPlayList"));
            PlaybackSessionHolder.getInstance().setTitle(selection);
            PlaybackSessionHolder.getInstance().setNextPageToken(extras.getString("nextPageToken"));

            // The shuffle page tokens and queries are stored only when both extras are present,
            // never one without the other.
            if (extras.getSerializable("shuffleNextPageTokens") != null && extras.getSerializable("multiSearchQueriesByResult") != null) {
                PlaybackSessionHolder.getInstance().setShuffleNextPageTokens((List) extras.getSerializable("shuffleNextPageTokens"));
                PlaybackSessionHolder.getInstance().setShuffleQueries((List) extras.getSerializable("multiSearchQueriesByResult"));
            }

            PlaybackSessionHolder.getInstance().setSecondaryIndex(currentIndex);
            mediaSource = null;
            // Must run before the player calls below, since on a first start player is still null.
            preparePlayer();

            // Repeat and shuffle are reset on every new start, so a mode from the last queue does
            // not carry over.
            player.setRepeatMode(Player.REPEAT_MODE_OFF);
            player.setShuffleModeEnabled(false);
        }
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Swiping the app out of the recent tasks stops playback and the service.
        releasePlayer();
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Release may run again here after onTaskRemoved or a cancelled notification. The player
        // and notification steps check for null first.
        releasePlayer();
        super.onDestroy();
    }

}
