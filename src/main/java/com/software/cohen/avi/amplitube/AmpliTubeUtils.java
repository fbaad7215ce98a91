/*
 * Gathers static helpers for a music player: setting up and updating a media session, text cleanup
 * for input fields and titles, branded toasts and drawables, and a delimited string format for
 * songs. createMediaSession builds the session and wires it to the activity; updatePlaybackState
 * and updateMetadata then push state and track details into that same session object. Both
 * createMediaSession and updatePlaybackState end by calling warmUpAudio. The text watchers route
 * each edit through setCleanText, cleanText and collapseSpaces. serializeSong and parseSong share
 * a fourteen-field positional layout.
 */
package com.software.cohen.avi.amplitube;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AlignmentSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;
import com.software.cohen.avi.amplitube.mediasession.MediaSessionCallback;
import com.software.cohen.avi.amplitube.mediasession.PlaybackListener;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Holds only static members; the private constructor blocks instantiation.
 */
public class AmpliTubeUtils {
    // Supported transport actions, as a PlaybackStateCompat bit mask
    public static long playbackActions = 895L;

    private AmpliTubeUtils() {
    }

    /**
     * A new Random is made on every call and the result lies in 0 to i-1; i must be positive or
     * nextInt throws IllegalArgumentException.
     */
    public static int randomInt(int i) {
        return new java.util.Random().nextInt(i);
    }

    /**
     * The activity must implement PlaybackListener, or the cast below throws ClassCastException.
     */
    public static MediaSessionCompat createMediaSession(Context context, Activity activity) {
        MediaSessionCompat mSession = new MediaSessionCompat(context, activity.getPackageName());
        // Enable callbacks from MediaButtons and TransportControls
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Activate the session
        mSession.setActive(true);
        // Set the session's token so that client activities can communicate with it.
        MediaControllerCompat.setMediaController(activity, mSession.getController());
        // Transport and media-button commands reach the activity through this callback.
        MediaSessionCallback mediaSessionCallback = new MediaSessionCallback((PlaybackListener) activity);
        mSession.setMediaButtonReceiver(null);
        mSession.setCallback(mediaSessionCallback);
        Intent activityIntent = new Intent(activity.getApplicationContext(), activity.getClass());
        activityIntent.putExtra("isRestore", true);
        // The request code is the current time cut down to an int, and the flags are 0.
        mSession.setSessionActivity(PendingIntent.getActivity(activity.getApplicationContext(), (int) System.currentTimeMillis(), activityIntent, 0));

        // The session starts out reported as playing at position 0 with speed 1.
        mSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(playbackActions)
                .setState(PlaybackStateCompat.STATE_PLAYING, 0, 1).build());
        warmUpAudio();
        return mSession;
    }

    public static SpannableString alignStart(String str) {
        SpannableString spannableString = new SpannableString(str);
        AlignmentSpan.Standard alignmentSpan = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL);
        // The span covers the whole string, from 0 to its length.
        spannableString.setSpan(alignmentSpan, 0, spannableString.length(), 0);
        return spannableString;
    }

    public static TextWatcher createFormattingWatcher(final EditText editText) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // setCleanText calls setText, which fires this watcher again; the second pass sees
                // text that is already clean and stops, so there is no endless loop.
                AmpliTubeUtils.setCleanText(editText, charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
    }

    public static TextWatcher createFormattingWatcherWithError(final TextInputLayout layout, final EditText editText) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                AmpliTubeUtils.setCleanText(editText, charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any error shown on the layout is cleared after each edit.
                layout.setError(null);
            }
        };
    }

    public static Toast makeToast(Activity context, String toastText, int duration) {
        Toast baseToast = Toast.makeText(context, toastText, duration);
        // The default toast view is assumed to be a LinearLayout so the logo can be inserted into
        // it.
        LinearLayout toastLayout = (LinearLayout) baseToast.getView();

        ImageView logoImageView = new ImageView(context);
        logoImageView.setImageResource(R.mipmap.ic_launcher);

        // A theme color of -1 means none is set, and the icon keeps its own colors.
        int colorFilter = AmpliTubePrefs.getThemeColor(context.getApplicationContext());
        if (-1 != colorFilter)
            logoImageView.setColorFilter(colorFilter);

        // Index 0 places the logo before the toast text.
        toastLayout.addView(logoImageView, 0);
        return baseToast;
    }

    public static Toast makeToast(Context context, String toastText, int duration) {
        Toast baseToast = Toast.makeText(context, toastText, duration);
        LinearLayout toastLayout = (LinearLayout) baseToast.getView();

        ImageView logoImageView = new ImageView(context);
        logoImageView.setImageResource(R.mipmap.ic_launcher);

        int colorFilter = AmpliTubePrefs.getThemeColor(context);
        if (-1 != colorFilter)
            logoImageView.setColorFilter(colorFilter);

        toastLayout.addView(logoImageView, 0);
        return baseToast;
    }

    /**
     * Forwards description and contentDescription into the title and description slots of the
     * five-argument overload, then applies targetTitle through c(String).
     */
    public static com.a.a.f buildTapTarget(Activity activity, View view, Drawable drawable, String targetTitle,
                                           String description, String contentDescription) {
        return buildTapTarget(activity, view, drawable, description, contentDescription)
                .c(targetTitle);
    }

    public static com.a.a.f buildTapTarget(Activity activity, View view, Drawable drawable, String targetTitle, String description) {
        // The two int calls pass 16 and 14, and the last call sets the color parsed from the hex
        // string.
        return new com.a.a.f(activity)
                .a(view)
                .a(drawable)
                .a(targetTitle)
                .b(description)
                .b(16)
                .c(14)
                .a(Color.parseColor("#b3003b"));
    }


    /**
     * Reads fields by position in the order serializeSong writes them; at least fourteen entries
     * are needed. Index 9, 10 and 13 must parse as numbers, or NumberFormatException is thrown.
     * The download time is not read from the array and is set to the current time instead.
     */
    public static AudioItem parseSong(String[] paramsArr) {
        AudioItem audio = new AudioItem();
        audio.setPlaylistName(paramsArr[0]);
        audio.setId(paramsArr[1]);
        audio.setPlaylistName(paramsArr[2]);
        audio.setDurationText(paramsArr[3]);
        audio.setArtistName(paramsArr[4]);
        audio.setTitle(paramsArr[5]);
        audio.setThumbnailUrl(paramsArr[6]);
        audio.setSourceUrl(paramsArr[7]);
        audio.setChannelName(paramsArr[8]);
        audio.setDownloadTime(new Date().getTime());
        audio.setPosition(Integer.valueOf(paramsArr[9]));
        audio.setPlayedTime(Long.valueOf(paramsArr[10]));
        audio.setAlbumName(paramsArr[11]);
        audio.setFilePath(paramsArr[12]);
        audio.setKind(Integer.valueOf(paramsArr[13]));
        return audio;
    }

    /**
     * Writes fourteen fields joined by the delimiter: the new playlist name appears at positions 0
     * and 2, playListId at 1, and the final field is always "1". Any field that contains the
     * delimiter will shift the positions parseSong reads.
     */
    public static String serializeSong(AudioItem audio, String newPlaylistName, String playListId) {
        String delim = "!!!$$###";
        return newPlaylistName +
                delim + playListId +
                delim + newPlaylistName +
                delim + audio.getDurationText() +
                delim + audio.getArtistName() +
                delim + audio.getTitle() +
                delim + audio.getThumbnailUrl() +
                delim + audio.getSourceUrl() +
                delim + audio.getChannelName() +
                delim + audio.getPosition() +
                delim + audio.getPlayedTime() +
                delim + audio.getAlbumName() +
                delim + audio.getFilePath() +
                delim + "1";
    }

    /**
     * Opens a 48 kHz stereo 16-bit music-stream track with the smallest allowed buffer. It then
     * plays, stops and releases it right away without writing any samples.
     */
    public static void warmUpAudio() {
        AudioTrack  audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 48000,
                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                AudioTrack.getMinBufferSize(48000,
                        AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT),
                AudioTrack.MODE_STREAM);

        audioTrack.play();
        audioTrack.stop();
        audioTrack.release();
    }

    public static void bringLauncherToFront(Context context) {
        // Below API 24 this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            assert activityManager != null;
            for (ActivityManager.AppTask appTask : activityManager
                    .getAppTasks()) {

                Set<String> intentCategories = appTask.getTaskInfo().baseIntent.getCategories();
                // Every app task whose base intent has the LAUNCHER category is moved to the
                // front, not only the first match.
                if (intentCategories != null && intentCategories.contains(Intent.CATEGORY_LAUNCHER)) {
                    appTask.moveToFront();
                }
            }
        }
    }

    public static void releaseSession(MediaSessionCompat session) {
        if (null != session) {
            session.release();
        }
    }

    /**
     * A null session is skipped, but warmUpAudio still runs.
     */
    public static void updatePlaybackState(MediaSessionCompat session, int state, long position, long bufferedPosition, long actions) {

        if (null != session) {
            // An inactive session is activated again before its new state is published.
            if (!session.isActive()) {
                session.setActive(true);
            }
            PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
            builder.setActions(actions);
            // The playback speed is always set to 1.
            builder.setState(state, position, 1);
            builder.setBufferedPosition(bufferedPosition);
            session.setPlaybackState(builder.build());
        }
        warmUpAudio();
    }

    /**
     * Neither session nor audio is null-checked, so both must be non-null.
     */
    public static void updateMetadata(MediaSessionCompat session, AudioItem audio, Bitmap bitmap) {
        session.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, stripHtml(audio.getArtistName()))
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "AmpliTube")
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, stripHtml(audio.getTitle()))
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0 == audio.getPlayedTime() ? -1 : audio.getPlayedTime() * 1000)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap)
                .build());
    }

    public static void setCleanText(EditText editText, String displayText) {
        String cleanText = AmpliTubeUtils.cleanText(displayText);

        // Text is written back only when cleaning changed it, which keeps the cursor in place
        // during normal typing. When it is rewritten, the cursor moves to the end.
        if (!cleanText.equals(displayText)) {
            editText.setText(cleanText);
            editText.setSelection(editText.getText().length());
        }
    }

    public static void deleteQuietly(File file) {
        try {
            // Any IOException is swallowed, so callers get no sign that the delete failed.
            org.apache.commons.io.FileUtils.forceDelete(file);
        } catch (IOException e) {
            // ignored
        }
    }

    public static void addDummyEntry(List<String> _items) {
        // The entry goes in at the front and shifts all other items up by one, so the list must be
        // mutable.
        _items.add(0, "DUMMY");
    }

    public static boolean isShowCaseShown(Context context, String id) {
        SharedPreferences spf = context.getSharedPreferences("BubbleShowCasePrefs", Context.MODE_PRIVATE);
        // Only the presence of a string under the id counts; the stored value itself is never
        // read.
        return (spf != null && spf.getString(id, null) != null);
    }

    /**
     * Splits seconds into minutes and seconds, so 125 gives "02:05". Minutes are not wrapped into
     * hours, so 3600 gives "60:00".
     */
    public static String formatDuration(int duration) {
        int mins = duration / 60;
        int secs = duration % 60;
        return String.format("%02d:%02d", mins, secs);
    }

    public static String stripHtml(String text) {
        if (null == text || text.isEmpty())
            return "AmpliTube"; // fall back to the app name

        Spanned stripped;
        // From API 24 on, the overload with the legacy mode flag is used. Older releases only have
        // the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stripped = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            stripped = Html.fromHtml(text);
        }
        return stripped.toString();
    }

    public static String toHexColor(int color) {
        // The mask drops the alpha byte, so 0xFF336699 gives "#336699".
        return String.format("#%06X", (0xFFFFFF & color));
    }

    public static String cleanText(String displayText) {
        // A field holding just one space is emptied; anything else only has its runs of spaces
        // collapsed.
        if (displayText.equals(" "))
            return "";
        return collapseSpaces(displayText);
    }

    public static RippleDrawable createRipple(int pressedColor) {
        // The content layer is null, and the rounded shape acts as the mask, so the ripple stays
        // inside rounded corners.
        return new RippleDrawable(AmpliTubeUtils.createColorStateList(pressedColor), null, createRoundedBackground(pressedColor));
    }

    public static String collapseSpaces(String displayText) {
        // Only space characters are handled, not tabs or newlines: "a   b" becomes "a b".
        return displayText.replaceAll("  +", " ");
    }

    public static ColorStateList createColorStateList(int pressedColor) {
        // A single empty state set matches every view state, so pressedColor is used whatever the
        // state.
        return new ColorStateList(
                new int[][]{new int[]{}},
                new int[]{pressedColor}
        );
    }

    public static String trimTrailingWhitespace(String source) {
        int i = source.length();
        // Walks back from the last character while it is whitespace. For "ab  ", i stops at 1 and
        // the result is "ab"; all-whitespace or empty input gives "".
        while (--i >= 0 && Character.isWhitespace(source.charAt(i))) {
        }
        return source.substring(0, i + 1);
    }

    public static Drawable createRoundedBackground(int pressedColor) {
        float radius = 3f;
        // RoundRectShape takes eight values, an x and y radius for each of the four corners.
        float[] outerR = new float[8];
        Arrays.fill(outerR, radius);

        RoundRectShape r = new RoundRectShape(outerR, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(r);
        shapeDrawable.getPaint().setColor(pressedColor);
        return shapeDrawable;
    }

    public static String extractTitle(String playlistTitle) {
        // The shuffle marker is checked first; otherwise the text before the first matching
        // separator is returned. "Rock###!!###x" gives "Rock", and a title with neither separator
        // is returned unchanged.
        if (playlistTitle.equals("##shuffle##")) {
            return "Shuffled";
        } else if (playlistTitle.contains("###!!###")) {
            return playlistTitle.split("###!!###")[0];
        } else if (playlistTitle.contains("!!!##!!!")) {
            return playlistTitle.split("!!!##!!!")[0];
        }
        return playlistTitle;
    }

    public static void ensureDirectory(String path) {
        File dir = new File(path);
        // The result of mkdirs is ignored, and if the path already exists as a plain file nothing
        // is done.
        if (!dir.exists())
            dir.mkdirs();
    }

}
