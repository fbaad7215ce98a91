/*
 * Shows the ExoPlayer owned by AudioPlayerService and sends commands to it. onCreate starts the
 * service, onStart binds to it and onStop unbinds. Once connected, attachPlayer takes the
 * service's player, registers this fragment as its PlayerCallback, and wires the PlayerView and
 * the notification to the shared media session. The service then calls back with progress,
 * artwork, index and play state; these update the session, recolor the controls from the artwork
 * and are passed on to the host PlayerControls.
 */
package com.software.cohen.avi.amplitube.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import artwork.palette.ArtworkPalette;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.RepeatModeUtil;
import com.software.cohen.avi.amplitube.AmpliTubeUtils;
import com.software.cohen.avi.amplitube.AudioItem;
import com.software.cohen.avi.amplitube.ImmersiveMode;
import com.software.cohen.avi.amplitube.PlaybackSessionHolder;
import com.software.cohen.avi.amplitube.PlayerControls;
import com.software.cohen.avi.amplitube.R;

import java.util.List;

public class PlayerFragment extends androidx.fragment.app.Fragment implements PlayerCallback {
    /**
     * Set in onServiceConnected and null until then. Most forwarding methods check it first, but
     * skipToNext and skipToPrevious call it directly and so need a live connection.
     */
    private AudioPlayerService audioService;
    /**
     * Set through setHost. Every use checks for null except through getHostActivity, whose callers
     * dereference the result.
     */
    private PlayerControls host;

    private PlayerView playerView;

    private SimpleExoPlayer player;
    private Intent serviceIntent;
    private com.google.android.exoplayer2.ui.PlayerNotificationManager notificationManager;
    /**
     * A connection calls attachPlayer and a lost connection calls detachPlayer. Android calls
     * onServiceDisconnected only when the connection drops unexpectedly, not after the
     * unbindService in onStop.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AudioPlayerService.LocalBinder binder = (AudioPlayerService.LocalBinder) service;
            audioService = binder.getService();
            attachPlayer();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            detachPlayer();
        }
    };

    /**
     * Does nothing when the view is gone. With a view, the title is always set to the track's
     * source URL, and colors are applied only when artwork is given.
     */
    private void applyTrackTheme(AudioItem track, Drawable artwork) {
        View view = getView();
        if (view != null) {

            TextView trackTitle = view.findViewById(R.id.exo_title);
            trackTitle.setText(track.getSourceUrl());

            if (null != artwork) {

                ArtworkPalette paletteBuilder = new ArtworkPalette(getContext(), artwork);
                int primary = paletteBuilder.getPrimaryColor();
                int primaryText = paletteBuilder.getPrimaryTextColor();
                int secondaryText = paletteBuilder.getSecondaryTextColor();

                LinearLayout trackBackground = view.findViewById(R.id.exo_controller_bg);
                // The mask keeps only the RGB of primary and replaces its alpha with 0xd9. For
                // example, 0xff336699 becomes 0xd9336699, so the gradient runs from that
                // translucent shade at the top to primary at the bottom.
                int bgOpacity = 0xd9000000;
                int invertBgOpacity = 0x00ffffff;

                int gradientColorPrimary = bgOpacity | (invertBgOpacity & primary);
                int[] colors = {gradientColorPrimary, primary};
                GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                gd.setCornerRadius(0f);
                trackBackground.setBackground(gd);

                trackTitle.setTextColor(primaryText);

                // All eight transport buttons are tinted with the primary text color using SRC_IN,
                // which keeps each icon's shape and replaces its color.
                ImageButton control = view.findViewById(R.id.exo_prev);
                control.setColorFilter(primaryText, PorterDuff.Mode.SRC_IN);
                control = view.findViewById(R.id.exo_rew);
                control.setColorFilter(primaryText, PorterDuff.Mode.SRC_IN);
                control = view.findViewById(R.id.exo_play);
                control.setColorFilter(primaryText, PorterDuff.Mode.SRC_IN);
                control = view.findViewById(R.id.exo_pause);
                control.setColorFilter(primaryText, PorterDuff.Mode.SRC_IN);
                control = view.findViewById(R.id.exo_ffwd);
                control.setColorFilter(primaryText, PorterDuff.Mode.SRC_IN);
                control = view.findViewById(R.id.exo_next);
                control.setColorFilter(primaryText, PorterDuff.Mode.SRC_IN);
                control = view.findViewById(R.id.exo_shuffle);
                control.setColorFilter(primaryText, PorterDuff.Mode.SRC_IN);
                control = view.findViewById(R.id.exo_repeat_toggle);
                control.setColorFilter(primaryText, PorterDuff.Mode.SRC_IN);

                TextView progressText = view.findViewById(R.id.exo_position);
                progressText.setTextColor(secondaryText);
                // Buffered progress uses the secondary text color, and the played part and
                // scrubber use the primary one, so the two stay distinct on the themed background.
                DefaultTimeBar timeBar = view.findViewById(R.id.exo_progress);
                timeBar.setBufferedColor(secondaryText);
                timeBar.setPlayedColor(primaryText);
                timeBar.setScrubberColor(primaryText);
                progressText = view.findViewById(R.id.exo_duration);
                progressText.setTextColor(secondaryText);

                ProgressBar progressBar = view.findViewById(R.id.exo_custom_buffering);
                progressBar.getIndeterminateDrawable().setColorFilter(
                        primaryText, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * player must be assigned before setupPlayerView, which hands it to the PlayerView.
     * setCallback runs before loadThumbnail, so the fragment is already registered when the
     * service works on the thumbnail.
     */
    private void attachPlayer() {
        player = audioService.getPlayer();
        audioService.setCallback(this);
        notificationManager = audioService.getNotificationManager();
        if (null != notificationManager) {
            notificationManager.setMediaSessionToken(
                    PlaybackSessionHolder.getInstance()
                            .getSession(getContext(), getActivity()).getSessionToken()
            );
        }

        setupPlayerView();

        // The spinner shows only while the player is loading and not set to play; otherwise the
        // normal controls are shown.
        showLoading(player.isLoading() && !player.getPlayWhenReady());

        audioService.loadThumbnail();
    }

    /**
     * Needs getView to be non-null. The repeat toggle cycles only between off and repeat-one, and
     * PlaybackControlDispatcher receives every control action.
     */
    private void setupPlayerView() {
        View view = getView();
        playerView = view.findViewById(R.id.exo_player_view);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        playerView.setRepeatToggleModes(RepeatModeUtil.REPEAT_TOGGLE_MODE_ONE);
        playerView.setShowShuffleButton(true);
        playerView.setControlDispatcher(new PlaybackControlDispatcher());
        playerView.setPlayer(player);
        playerView.showController();
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With a host, a touch hides the host's controls and consumes the event. Without a
                // host it returns false, so PlayerView handles the touch itself.
                if (host != null) {
                    host.hideControls();
                    return true;
                } else
                    return false;
            }
        });
    }

    /**
     * The notification is detached from the player before the player is stopped, reset and
     * released. Nulling the field makes the later player null checks skip work, and the shared
     * session is then reset.
     */
    private void detachPlayer() {

        if (null != notificationManager) {
            notificationManager.setPlayer(null);
        }

        if (null != player) {
            player.setPlayWhenReady(false);
            player.stop(true);
            player.release();

            player = null;
        }

        PlaybackSessionHolder.getInstance().reset();
    }

    /**
     * Through PlaybackControlDispatcher the ready flag equals !playWhenReady. A pause from the
     * controls therefore sets it to true, so returning to the fragment does not restart playback
     * the user paused.
     */
    @Override
    public void onResume() {

        // Calls player.setPlayWhenReady(true) only when a player exists and the session is not ready.
        if (player != null && !PlaybackSessionHolder.getInstance().isReady())
            player.setPlayWhenReady(true);
        super.onResume();
    }

    /**
     * Unbinding does not stop the service, which was also started with startForegroundService.
     */
    @Override
    public void onStop() {
        // Pairs with the bindService call in onStart.
        getContext().unbindService(serviceConnection);
        super.onStop();
    }

    public int skipToPrevious() {
        return audioService.skipToPrevious();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_player, container, false);
    }

    public void moveQueueItem(int from, int to) {
        if (null != audioService)
            audioService.moveMediaItem(from, to);
    }

    /**
     * Publishes the service's reported state, position and buffered position to the media session
     * with the fixed AmpliTubeUtils.playbackActions set.
     */
    @Override
    public void updateProgress(int state, long time, long bufferProgress) {
        AmpliTubeUtils.updatePlaybackState(
                PlaybackSessionHolder.getInstance().getSession(getContext(), getActivity()),
                state, time, bufferProgress,
                AmpliTubeUtils.playbackActions
        );
    }

    /**
     * Takes resources from the host activity, so a host must be set. The drawable themes the
     * controls and becomes the default artwork, while the media session metadata gets a separately
     * decoded bitmap of the same resource.
     */
    @Override
    public void setTrackArtworkResource(int resourceId, AudioItem track) {
        Drawable defaultArt = getHostActivity().getResources()
                .getDrawable(resourceId);
        applyTrackTheme(track, defaultArt);

        playerView.setDefaultArtwork(defaultArt);

        AmpliTubeUtils.updateMetadata(
                PlaybackSessionHolder.getInstance()
                        .getSession(getContext(), getActivity()), track,
                BitmapFactory.decodeResource(getContext()
                        .getResources(), resourceId)
        );
    }

    /**
     * Does nothing without a player. Session state is refreshed only when the service has a
     * notification manager, and it reports the requested time rather than reading the position
     * back from the player.
     */
    public void seekTo(long time) {

        if (player != null) {
            player.seekTo(time);
            notificationManager = audioService.getNotificationManager();
            if (null != notificationManager) {
                AmpliTubeUtils.updatePlaybackState(
                        PlaybackSessionHolder.getInstance()
                                .getSession(getContext(), getActivity()),
                        player.getPlaybackState(),
                        time,
                        player.getBufferedPosition(),
                        AmpliTubeUtils.playbackActions
                );
            }
        }
    }

    @Override
    public void setTrackArtwork(Bitmap bitmap, AudioItem track) {
        Drawable drawable = new BitmapDrawable(getHostActivity().getResources(), bitmap);
        applyTrackTheme(track, drawable);

        playerView.setDefaultArtwork(drawable);
        AmpliTubeUtils.updateMetadata(PlaybackSessionHolder.getInstance()
                .getSession(getContext(), getActivity()), track, bitmap);
    }

    public void setHost(PlayerControls pc) {

        host = pc;
    }

    public void setQueue(List<AudioItem> items) {
        if (null != audioService) {
            audioService.setPlaylist(items);
        }
    }

    public boolean isVideoVisible() {
        return false;
    }

    /**
     * Returns the bitmap behind the PlayerView's default artwork, or null before setupPlayerView
     * has run or when no artwork is set.
     */
    @Override
    public Bitmap getArtwork() {
        if (null != playerView) {
            if (null != playerView.getDefaultArtwork()) {
                return ((BitmapDrawable) playerView.getDefaultArtwork()).getBitmap();
            } else
                return null;
        } else
            return null;
    }

    public androidx.appcompat.app.AppCompatActivity getHostActivity() {
        if (host != null)
            return host.getHostActivity();
        else
            return null;
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isVisible) {
        super.onPictureInPictureModeChanged(isVisible);

        // In picture-in-picture the on-screen controller is turned off and the activity goes
        // immersive; leaving it restores both.
        if (isVisible) {
            playerView.setUseController(false);
            ImmersiveMode.applyImmersive(getActivity());
        } else {
            playerView.setUseController(true);
            ImmersiveMode.clearImmersive(getActivity());
        }
    }

    /**
     * This call goes straight to the player and does not pass through PlaybackControlDispatcher,
     * so the session's ready flag is not changed here.
     */
    public void togglePlayPause() {
        if (player != null) {
            player.setPlayWhenReady(!player.getPlayWhenReady());
        }
    }

    public void playIndex(int index) {
        if (null != audioService) {
            audioService.playIndex(index);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // serviceIntent is assigned only here, so onStart must run after onCreate. The fragment's arguments are
        // passed to the service as extras.
        serviceIntent = new Intent(getContext(), AudioPlayerService.class);
        serviceIntent.putExtras(getArguments());
        // ExoPlayer's Util.startForegroundService uses Context.startForegroundService on API 26
        // and above, and startService below that.
        com.google.android.exoplayer2.util.Util.startForegroundService(getContext(), serviceIntent);
    }

    @Override
    public void onPlayingIndexChanged(int index) {
        if (host != null)
            host.setPlayingIndex(index);
    }

    public int skipToNext() {
        return audioService.skipToNext();
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. The connection arrives later
     * through serviceConnection, which then calls attachPlayer.
     */
    @Override
    public void onStart() {
        super.onStart();

        getContext().bindService(serviceIntent,
                serviceConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        if (host != null)
            host.setPlaying(isPlaying);
    }

    /**
     * Swaps the transport controls row with the buffering progress layout, so exactly one of them
     * is visible; with no view it does nothing.
     */
    @Override
    public void showLoading(boolean isLoading) {
        View view = getView();
        if (null != view) {
            if (isLoading) {
                LinearLayout controllers = view.findViewById(R.id.exo_controllers_layout);
                controllers.setVisibility(View.GONE);
                controllers = view.findViewById(R.id.exo_progress_bar_layout);
                controllers.setVisibility(View.VISIBLE);
            } else {
                LinearLayout controllers = view.findViewById(R.id.exo_controllers_layout);
                controllers.setVisibility(View.VISIBLE);
                controllers = view.findViewById(R.id.exo_progress_bar_layout);
                controllers.setVisibility(View.GONE);
            }
        }
    }

}
