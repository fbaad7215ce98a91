/*
 * Drives the app's main screen. It shows a list of saved entries, a horizontal feed of suggested
 * tracks, search and filter buttons, a bottom toolbar (shuffle, import, starred, add,
 * multi-remove) and bottom-sheet dialogs for theming, removal and cache cleaning. Entries are told
 * apart by the markers "###!!###" and "!!!##!!!" in their ids. Work goes to background tasks that
 * report back through the callback interfaces this class implements; onTracksLoaded, onResult,
 * onData and onError ignore their argument and read the field holding the latest task of their
 * kind, so starting a new task of that kind changes what they read. Saved entries live in
 * AmpliTubePrefs, and setupArtistList rebuilds the list adapter from them whenever the list
 * changes mode or content. Item lists reach the next screen through the PlaybackSessionHolder
 * singleton rather than intent extras, and onCreate, after theming, either builds the screen or
 * runs only runEmergencyCleanup.
 */
package com.software.cohen.avi.amplitube;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.hint.overlay.HintListener;
import com.hint.overlay.HintView;
import com.rarepebble.colorpicker.ColorPickerView;
import com.software.cohen.avi.amplitube.interactive.InteractiveMainActivity;
import com.software.cohen.avi.amplitube.room.DatabaseTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Two interfaces named ResultCallback come from different packages, so the room one is written
 * fully qualified; which callback methods belong to which interface decides what each task calls
 * back into.
 */
public class MainActivity extends AppCompatActivity implements SongClickListener, TracksLoadedCallback, DataCallback, ErrorCallback, DownloadListener, EntryActionListener, com.software.cohen.avi.amplitube.room.ResultCallback, ResultCallback {

    /**
     * Adapter of the main list. It is replaced by a new instance on every setupArtistList call,
     * which is also how selection mode is left. It is null only before the first setupArtistList,
     * which is why the filter and search handlers check it.
     */
    private SelectableEntryAdapter artistAdapter;
    /**
     * Built in onTracksLoaded from the shuffled feed tracks; clicks on its items come back through
     * onSongClick.
     */
    private SongThumbnailAdapter feedAdapter;
    /**
     * Latest task of each kind; the matching callback reads results from these fields, so each
     * must be assigned before its task is executed, as the start methods below do.
     */
    private ShuffleTask shuffleTask;
    private SearchTask playlistTask;
    private LoadTracksTask feedTask;
    private ExportTask activeTask;
    private FileTask removeTask;
    /**
     * Set only while the theme picker is open; it reports to this activity as its listener.
     */
    private ColorThemeAdapter themeAdapter;

    /**
     * The feed views stay null until onTracksLoaded looks them up, so setFeedVisibility can only
     * run after a feed with enough tracks has loaded; feedHidden and the null check in the search
     * handler keep the restore paths from reaching it earlier.
     */
    private RelativeLayout feedContainer;
    private RelativeLayout feedReasonContainer;
    private View dividerMiddle;
    private RelativeLayout feedRecyclerContainer;
    private ImageView feedImage;
    /**
     * The search and filter controls are looked up only on the normal onCreate path; resetSearchUi
     * and the filter handlers depend on them.
     */
    private ImageButton searchButton;
    private EditText searchEditText;
    private ImageButton allButton;
    private ImageButton searchCloseButton;
    private View dividerThree;
    private ImageButton playlistsButton;
    private View dividerFour;
    private ImageButton artistsButton;
    private ImageButton songsButton;

    /**
     * Unselected filter buttons use halfAlpha and the active one uses fullAlpha, so only the
     * chosen filter looks lit.
     */
    private final float halfAlpha = .5f;
    private final float fullAlpha = 1f;
    private FloatingActionButton fabButton;
    /**
     * Null until onCreate reaches the normal path; showProgress and hideProgress check for null,
     * so calls made before then, or on the emergency cleanup path, do nothing.
     */
    private ProgressBar progressBar = null;
    /**
     * The splash dialog, kept so onPause and onDestroy can dismiss it if it is still showing.
     */
    private Dialog logoDialog = null;
    /**
     * Stays false until onItemsLoaded gets at least 50 items. While it is false updateFab does
     * nothing, so the button keeps whatever visibility the layout gives it.
     */
    private boolean fabEnabled = false;
    /**
     * True only while search has hidden a visible feed; each restore path shows the feed again and
     * clears the flag. Closing the feed with its own remove button does not set it, so a feed the
     * user closed stays closed.
     */
    private boolean feedHidden = false;

    /**
     * Starts DatabaseTask with code 6 and this activity as its callback, so its result arrives in
     * one of the callback methods implemented here.
     */
    private void loadArtists() {
        DatabaseTask task = new DatabaseTask(this, 6, this);
        task.execute();
    }

    /**
     * In single choice mode, checking INVALID_POSITION moves the checked position off every real
     * row. onError uses it when a tapped entry produced no tracks, so that row does not stay
     * highlighted.
     */
    private void clearArtistSelection() {
        ListView artistsList = findViewById(R.id.artistsListView);
        artistsList.setItemChecked(AdapterView.INVALID_POSITION, true);
    }

    /**
     * Imports the file the activity was opened with, if any. The data is removed from the intent
     * before importing, so a later pass over the same intent finds nothing and does not import
     * again. Failures become a toast instead of a crash.
     */
    private void handleIncomingIntent() {
        Uri data = getIntent().getData();
        if (data != null) {
            getIntent().setData(null);
            try {
                importSharedFile(data);
            } catch (Exception e) {
                e.printStackTrace();
                AmpliTubeUtils.makeToast(this, "Oops! Something went wrong during sharing process.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs DatabaseTask code 7 and purgeLegacyArtists, then restarts the app from its launch
     * intent with FLAG_ACTIVITY_CLEAR_TOP and finishes this instance. With no saved artists this
     * happens at once. Otherwise a dialog that cannot be cancelled asks first, so the screen
     * cannot be used until the cleanup runs.
     */
    private void runEmergencyCleanup() {
        // Kept for the dialog listener, where this refers to the listener rather than the
        // activity.
        final MainActivity activity = this;
        if (AmpliTubePrefs.getArtistCount(getApplicationContext()) == 0) {
            new DatabaseTask(this, 7).execute();
            AmpliTubePrefs.purgeLegacyArtists(getApplicationContext());
            // The package's launch intent starts the app from its entry screen, and CLEAR_TOP
            // drops this instance's stack above it.
            final Intent reloadIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            reloadIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(reloadIntent);
            finish();
        } else {
            // Only a negative button is set, labelled with the confirm string; together with
            // setCancelable(false) it is the single way to close the dialog.
            new AlertDialog.Builder(this, R.style.AlertDialogCustom).setIcon(R.mipmap.ic_launcher).setCancelable(false).setTitle(getString(R.string.emergency_cleanup_title)).setMessage(getString(R.string.emergency_cleanup_message)).setNegativeButton(getString(R.string.emergency_cleanup_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    new DatabaseTask(activity, 7).execute();
                    AmpliTubePrefs.purgeLegacyArtists(getApplicationContext());
                    final Intent reloadIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                    reloadIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    dialog.dismiss();
                    startActivity(reloadIntent);
                    finish();
                }
            }).show();
        }
    }

    /**
     * The RatingDialog instance is built with this activity and not kept. The splash calls this
     * only when it runs its full time.
     */
    private void openRatingDialog() {
        new RatingDialog(this);
    }

    /**
     * Shows a bottom sheet with a color picker, a horizontal row of background choices and a
     * two-column grid of saved themes. The picker starts at the saved theme color, or at orange
     * when none is saved (-1). Confirming stores the background and color as a saved theme and
     * reapplies the background at once. It restarts the app only when a new color other than
     * orange was picked, because view colors are applied once in onCreate.
     */
    private void showThemeColorPicker() {
        final int themeBackground = AmpliTubePrefs.getThemeBackground(this.getApplicationContext());
        final int themeColor = AmpliTubePrefs.getThemeColor(this.getApplicationContext());
        View view = LayoutInflater.from(this).inflate(R.layout.activity_theme_color_picker, null);
        final ColorPickerView colorPicker = view.findViewById(R.id.themeColorPickerView);
        // -1 marks "no theme color saved" here and in every other place this class reads the theme
        // color.
        if (-1 != themeColor) {
            colorPicker.setColor(themeColor);
            colorPicker.setOriginalColor(themeColor);
        } else {
            colorPicker.setColor(this.getResources().getColor(R.color.orange));
            colorPicker.setOriginalColor(this.getResources().getColor(R.color.orange));
        }
        // The hex input belongs to the picker itself, so it is found inside the picker view rather
        // than in the inflated layout.
        EditText colorText = colorPicker.findViewById(R.id.hexEdit);
        colorText.setTextColor(Color.WHITE);
        colorPicker.showAlpha(false);
        colorPicker.showHex(true);
        colorPicker.showPreview(true);

        RecyclerView theColor = view.findViewById(R.id.themeColorPickerRecyclerView);
        // The row of background icons is built from the current background. The confirm handler
        // reads the background from prefs again rather than using this local value.
        themeAdapter = new ColorThemeAdapter(AmpliTubePrefs.getAudioWaveIcons(themeBackground), themeBackground, getApplicationContext());
        themeAdapter.setListener(this);
        theColor.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        theColor.setAdapter(themeAdapter);

        RecyclerView theTheme = view.findViewById(R.id.recycler_view);
        List<String> input = AmpliTubePrefs.getAllThemes(getApplicationContext());
        UserThemeAdapter adapter = new UserThemeAdapter(this, input);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 2);
        theTheme.setLayoutManager(layoutManager);
        // Two columns with 10dp of spacing converted to pixels, outer edges included;
        // GridSpacingItemDecoration turns these into per-item offsets.
        theTheme.addItemDecoration(new MainActivity.GridSpacingItemDecoration(2, dpToPx(10), true));
        theTheme.setItemAnimator(new DefaultItemAnimator());
        theTheme.setAdapter(adapter);

        // Full-width sheet pinned to the bottom and not cancelable, so only its abort or confirm
        // button closes it; the other dialogs below use the same setup.
        final Dialog dialog = new Dialog(this, R.style.MaterialDialogSheet);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();

        ImageButton abort = view.findViewById(R.id.abortThemeColorPickerButton);
        abort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ImageButton approve = view.findViewById(R.id.confirmThemeColorPickerButton);
        approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int themeBackground = AmpliTubePrefs.getThemeBackground(getApplicationContext());
                // Saved theme string is the background and the color as decimal ints joined by
                // "##theme##"; color ints are signed, so an opaque color such as 0xFF0000FF is
                // written as -16776961.
                AmpliTubePrefs.addTheme(getApplicationContext(), themeBackground + "##theme##" + colorPicker.getColor());

                // The background is reapplied here so it shows even when no restart follows.
                applyThemeBackground();
                int selectedColor = colorPicker.getColor();
                // Example: no color saved (-1) and orange picked gives no save and no restart;
                // green saved and blue picked stores blue and restarts the app. Picking the orange
                // default never stores a color.
                if (selectedColor != themeColor && selectedColor != getResources().getColor(R.color.orange)) {
                    AmpliTubePrefs.setThemeColor(getApplicationContext(), selectedColor);
                    final Intent reloadIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                    reloadIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    dialog.dismiss();
                    startActivity(reloadIntent);
                    finish();
                } else {
                    dialog.dismiss();
                }
            }
        });

        // With a custom color saved, the sheet's logo, dividers, hex highlight and buttons take
        // that color; without one the layout defaults stay.
        if (-1 != themeColor) {
            ImageButton indicator = view.findViewById(R.id.themeColorPickerHeaderLogo);
            indicator.setColorFilter(themeColor);
            View divider = view.findViewById(R.id.themeColorPickerDividerTop);
            divider.setBackgroundColor(themeColor);
            divider = view.findViewById(R.id.themeColorPickerDividerBottom);
            divider.setBackgroundColor(themeColor);
            colorText.setHighlightColor(themeColor);
            abort.setColorFilter(themeColor);
            approve.setColorFilter(themeColor);

            // Ripple backgrounds from createRipple are set only on Lollipop and later; older
            // versions keep the default button background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                abort.setBackground(AmpliTubeUtils.createRipple(themeColor));
                approve.setBackground(AmpliTubeUtils.createRipple(themeColor));
            }
        }
    }

    /**
     * Draws the chosen background resource behind the list layout at alpha 80 of 255, about 31%
     * opaque. With no saved background (-1) the layout's own background stays.
     */
    private void applyThemeBackground() {
        int themeBackground = AmpliTubePrefs.getThemeBackground(this.getApplicationContext());
        if (-1 != themeBackground) {
            View ui = this.findViewById(R.id.artistsRelativeLayout);
            Drawable bgDrawable = this.getResources().getDrawable(themeBackground);
            bgDrawable.setAlpha(80);
            ui.setBackground(bgDrawable);
        }
    }

    /**
     * Tints the top bar, search and filter buttons, menu dividers, floating button, bottom toolbar
     * buttons, gradient dividers and progress spinner with the saved color. With -1 nothing
     * changes. It runs only from onCreate, which is why a new color needs the restart done in the
     * theme picker.
     */
    private void applyThemeColorToViews() {
        int themeColor = AmpliTubePrefs.getThemeColor(this.getApplicationContext());
        if (-1 != themeColor) {
            ImageButton logoButton = findViewById(R.id.activityLogoButton);
            logoButton.setColorFilter(themeColor);
            ImageButton themeButton = findViewById(R.id.activityAboutButton);
            themeButton.setColorFilter(themeColor);
            ImageButton removeFeedButton = findViewById(R.id.removeFeedButton);
            removeFeedButton.setColorFilter(themeColor);
            ImageButton menuSearchButton = findViewById(R.id.menuSearchButton);
            menuSearchButton.setColorFilter(themeColor);
            View divider1 = findViewById(R.id.menuDivider1);
            divider1.setBackgroundColor(themeColor);
            EditText menuSearchEditText = findViewById(R.id.menuSearchEditText);
            menuSearchEditText.setHighlightColor(themeColor);
            ImageButton menuAllButton = findViewById(R.id.menuAllButton);
            menuAllButton.setColorFilter(themeColor);
            View divider2 = findViewById(R.id.menuDivider2);
            divider2.setBackgroundColor(themeColor);
            ImageButton menuSearchCloseButton = findViewById(R.id.menuSearchCloseButton);
            menuSearchCloseButton.setColorFilter(themeColor);
            ImageButton menuPlaylistsButton = findViewById(R.id.menuPlaylistsButton);
            menuPlaylistsButton.setColorFilter(themeColor);
            View divider3 = findViewById(R.id.menuDivider3);
            divider3.setBackgroundColor(themeColor);
            ImageButton menuArtistsButton = findViewById(R.id.menuArtistsButton);
            menuArtistsButton.setColorFilter(themeColor);
            View divider4 = findViewById(R.id.menuDivider4);
            divider4.setBackgroundColor(themeColor);
            ImageButton menuSongsButton = findViewById(R.id.menuSongsButton);
            menuSongsButton.setColorFilter(themeColor);
            FloatingActionButton mainFloatingActionButton = findViewById(R.id.mainFloatingActionButton);
            mainFloatingActionButton.setColorFilter(themeColor);
            ImageButton backButton = findViewById(R.id.backButton);
            backButton.setColorFilter(themeColor);
            ImageButton starButton = findViewById(R.id.starButton);
            starButton.setColorFilter(themeColor);
            ImageButton shuffleButton = findViewById(R.id.shuffleButton);
            shuffleButton.setColorFilter(themeColor);
            ImageButton importPlaylistsButton = findViewById(R.id.importPlaylistsButton);
            importPlaylistsButton.setColorFilter(themeColor);
            ImageButton addTubeButton = findViewById(R.id.addTubeButton);
            addTubeButton.setColorFilter(themeColor);
            ImageButton multipleRemoveButton = findViewById(R.id.multipleRemoveButton);
            multipleRemoveButton.setColorFilter(themeColor);

            View divider5 = findViewById(R.id.dividerTop);
            View divider6 = findViewById(R.id.dividerMiddle);
            View divider7 = findViewById(R.id.dividerBottom);

            // Each of the three long dividers fades from black at both ends to the theme color in
            // the middle; one drawable instance is shared by all three.
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.BLACK, themeColor, Color.BLACK});
            gradient.setCornerRadius(0f);
            divider5.setBackground(gradient);
            divider6.setBackground(gradient);
            divider7.setBackground(gradient);

            ProgressBar pb = findViewById(R.id.progressBar);
            // MULTIPLY tints the spinner while keeping its own shading and transparency.
            pb.getIndeterminateDrawable().setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                logoButton.setBackground(AmpliTubeUtils.createRipple(themeColor));
                themeButton.setBackground(AmpliTubeUtils.createRipple(themeColor));
                removeFeedButton.setBackground(AmpliTubeUtils.createRipple(themeColor));
                menuSearchButton.setBackground(AmpliTubeUtils.createRipple(themeColor));
                menuAllButton.setBackground(AmpliTubeUtils.createRipple(themeColor));
                menuSearchCloseButton.setBackground(AmpliTubeUtils.createRipple(themeColor));
                menuPlaylistsButton.setBackground(AmpliTubeUtils.createRipple(themeColor));
                menuArtistsButton.setBackground(AmpliTubeUtils.createRipple(themeColor));
                menuSongsButton.setBackground(AmpliTubeUtils.createRipple(themeColor));
                backButton.setBackground(AmpliTubeUtils.createRipple(themeColor));
                starButton.setBackground(AmpliTubeUtils.createRipple(themeColor));
                shuffleButton.setBackground(AmpliTubeUtils.createRipple(themeColor));
                importPlaylistsButton.setBackground(AmpliTubeUtils.createRipple(themeColor));
                addTubeButton.setBackground(AmpliTubeUtils.createRipple(themeColor));
                multipleRemoveButton.setBackground(AmpliTubeUtils.createRipple(themeColor));
            }
        }
    }

    /**
     * Reads a zip shared as a content URI; any other scheme is ignored. Entries whose names
     * contain ".txt" each hold one song's fields, and other entries are media files copied into
     * files/media. Each parsed song gets its id and channel name set to its media path and a
     * playlist id made of its playlist name plus "###!!###". All songs are then saved together
     * with DatabaseTask code 15, whose result reaches onSaved.
     */
    private void importSharedFile(Uri uri) {
        InputStream inputStream = null;
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            try {
                // Progress is shown before the stream is opened so the import is visible while the
                // archive is read.
                showProgress();
                inputStream = this.getContentResolver().openInputStream(uri);
                if (inputStream == null) {
                    return;
                }
                List<SongHolder> shared = new ArrayList<>();
                ZipInputStream stream = new ZipInputStream(inputStream);
                ZipEntry zipEntry;
                AmpliTubeUtils.ensureDirectory(getFilesDir() + "/media");
                // The canonical root gets a trailing separator so the prefix check below rejects
                // sibling folders: ".../files/media2/x" starts with ".../files/media" but not with
                // ".../files/media/".
                String mediaRoot = new File(getFilesDir() + "/media").getCanonicalPath() + File.separator;
                // The copy buffer is 1024 bytes, and reads below ask for at most that much per
                // call.
                byte[] buffer = new byte[1024];
                int length;
                while ((zipEntry = stream.getNextEntry()) != null) {
                    if (!zipEntry.getName().contains(".txt")) {
                        File target = new File(getFilesDir() + "/media/" + zipEntry.getName());
                        // skip entries that would be written outside the media folder
                        if (!target.getCanonicalPath().startsWith(mediaRoot)) {
                            stream.closeEntry();
                            continue;
                        }
                        FileOutputStream fos = new FileOutputStream(target);
                        // ZipInputStream.read returns -1 at the end of the current entry, not of
                        // the whole archive, so this loop copies exactly one entry.
                        while ((length = stream.read(buffer, 0, 1024)) > -1) {
                            fos.write(buffer, 0, length);
                        }
                        fos.close();
                    } else {
                        StringBuilder builder = new StringBuilder();
                        // The Scanner also stops at the end of the current entry. Lines are joined
                        // with no separator, so field boundaries come only from the "!!!$$###"
                        // marker used in the split below.
                        Scanner sc = new Scanner(stream);
                        while (sc.hasNextLine()) {
                            builder.append(sc.nextLine());
                        }
                        if (builder.length() > 0) {
                            AudioItem newItem = AmpliTubeUtils.parseSong(builder.toString().split("!!!\\$\\$###"));
                            // The song's id becomes a path, for example id abc becomes
                            // <filesDir>/media/abc, the same path a media entry named abc is
                            // written to.
                            String newId = getFilesDir() + "/media/" + newItem.getId();
                            newItem.setId(newId);
                            newItem.setChannelName(newId);
                            SongHolder sh = new SongHolder();
                            // The "###!!###" suffix makes the import appear under the playlists
                            // filter, and it is the id onSaved adds to the saved artists.
                            sh.setPlaylistId(newItem.getPlaylistName() + "###!!###");
                            sh.setSong(newItem);
                            shared.add(sh);
                        }
                    }
                    stream.closeEntry();
                }
                // Nothing is saved when no ".txt" entry held text; otherwise the whole batch goes
                // in one DatabaseTask with this activity as callback.
                if (!shared.isEmpty()) {
                    DatabaseTask dt = new DatabaseTask(this, shared, 15, this);
                    dt.execute();
                }

                stream.close();
                // Progress is hidden right after the save task starts, not when it finishes;
                // onSaved reports the result separately.
                hideProgress();
            }
            catch (Exception e) {
                hideProgress();
                AmpliTubeUtils.makeToast(this, "Oops! Something went wrong during sharing process. (" + e.getMessage() + ")", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows or hides the feed together with its header, list, image and the middle divider. It
     * relies on the views looked up in onTracksLoaded.
     */
    private void setFeedVisibility(int status) {
        this.dividerMiddle.setVisibility(status);
        this.feedReasonContainer.setVisibility(status);
        this.feedRecyclerContainer.setVisibility(status);
        this.feedImage.setVisibility(status);
        this.feedContainer.setVisibility(status);
    }

    /**
     * 1 shows and -1 hides the floating button; other values, or any call before onItemsLoaded
     * enabled it, change nothing.
     */
    private void updateFab(int state) {
        if (fabEnabled) {
            if (state == 1) {
                fabButton.show();
            } else if (state == -1) {
                fabButton.hide();
            }
        }
    }

    /**
     * Converts density-independent pixels for the current screen and rounds; for example 10dp at
     * density 2.625 is 26.25, rounded to 26px.
     */
    private int dpToPx(int dp) {
        Resources r = this.getResources();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }

    /**
     * Falls back to a new View when nothing has focus so that getWindowToken is never called on
     * null.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view == null) {
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onTracksLoaded(Object tracks) {
        if (feedTask.getTracks() != null && !feedTask.getTracks().isEmpty() && feedTask.getTracks().size() >= 5) {
            Collections.shuffle(feedTask.getTracks());

            TextView feedReason = findViewById(R.id.feedReason);
            String artistName = feedTask.getTracks().get(0).getArtistName();
            if (artistName == null || artistName.isEmpty()) {
                artistName = "AmpliTube";
            }
            CharSequence reasonText = null;
            // fromHtml with a mode flag exists from Android N; older versions use the one-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                reasonText = Html.fromHtml("More from " + artistName, Html.FROM_HTML_MODE_LEGACY);
            } else {
                reasonText = Html.fromHtml("More from " + artistName);
            }
            feedReason.setText(reasonText);

            feedContainer = findViewById(R.id.idFeedRelativeLayout);
            feedImage = findViewById(R.id.idFeedImageView);
            feedRecyclerContainer = findViewById(R.id.idFeedRecyclerViewRelativeLayout);
            feedReasonContainer = findViewById(R.id.idFeedReasonRelativeLayout);
            dividerMiddle = findViewById(R.id.dividerMiddle);

            RecyclerView theTubes = findViewById(R.id.idRecyclerViewHorizontalList);

            feedAdapter = new SongThumbnailAdapter(feedTask.getTracks(), this.getApplicationContext());
            feedAdapter.setOnSongClickListener(this);

            theTubes.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            theTubes.setAdapter(feedAdapter);

            // The remove button hides the feed without setting feedHidden, so search and resume do
            // not bring it back.
            ImageButton removeFeed = findViewById(R.id.removeFeedButton);
            removeFeed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFeedVisibility(View.GONE);
                }
            });

            // setFillAfter keeps the final alpha of 1 after the fade. The views are made visible
            // when the animation starts, and the hint keyed "20" is shown then.
            Animation animation = new AlphaAnimation(0, 1);
            animation.setDuration(1000);
            animation.setFillAfter(true);
            final MainActivity activity = this;
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    AmpliTubeUtils.buildTapTarget(activity, feedContainer, MainActivity.this.getResources().getDrawable(R.mipmap.good_decision_sb), "20", MainActivity.this.getApplicationContext().getString(R.string.showcase_feed_title), MainActivity.this.getApplicationContext().getString(R.string.showcase_feed_subtitle)).setListener(new HintListener() {
                        @Override
                        public void onTargetClick(HintView hint) {
                            hint.dismiss();
                        }
                        @Override
                        public void onTargetLongClick(HintView hint) {
                            hint.dismiss();
                        }
                        @Override
                        public void onTargetCancel(HintView hint) {
                            hint.dismiss();
                        }
                        @Override
                        public void onOuterCircleClick(HintView hint) {
                            hint.dismiss();
                        }
                    }).show();
                    setFeedVisibility(View.VISIBLE);
                }
                @Override
                public void onAnimationRepeat(Animation animation) { }
                @Override
                public void onAnimationEnd(Animation animation) { }
            });
            feedContainer.startAnimation(animation);
        }
    }

    @Override
    public void removeGroup(String group) {
        showRemovePlaylistDialog(group);
    }

    @Override
    public void onDownloaded(String title, File result) {
        if (result != null) {
            String summary = String.format(getResources().getString(R.string.share_playlist_sms_content), title);
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("application/amp3");
            share.putExtra(Intent.EXTRA_TEXT, summary);
            String appName = getResources().getString(R.string.app_name);
            share.putExtra(Intent.EXTRA_SUBJECT, appName);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", result);
            share.putExtra(Intent.EXTRA_STREAM, uri);

            if (share.resolveActivity(this.getPackageManager()) != null) {
                startActivity(share);
            }
        }
        hideProgress();
    }

    /**
     * Starts DatabaseTask code 9 with the given paths and this activity as callback.
     */
    protected void syncArtists(List<String> paths) {
        DatabaseTask task = new DatabaseTask(this, 9, paths, this);
        task.execute();
    }

    @Override
    public void onSongClick(List<AudioItem> recentItems, int selectedIndex) {
        Intent intent = new Intent(MainActivity.this, AudioThumbnailsActivity.class);
        intent.putExtra("activityType", 2);
        intent.putExtra("initiateNewActivity", true);
        intent.putExtra("selectedIndex", selectedIndex);
        PlaybackSessionHolder.getInstance().setRecentItems(recentItems);
        startActivity(intent);
    }

    @Override
    public void onSaved(boolean status, List<SongHolder> data) {
        if (status) {
            AmpliTubePrefs.addArtist(this.getApplicationContext(), data.get(0).getPlaylistId());
            startPlaylistTask(data.get(0).getPlaylistId());
            String playlistName = "";
            // Imports under the "Shared with me" playlist are named in the toast by the song's
            // source URL rather than by a playlist name.
            if (data.get(0).getPlaylistId().equals("Shared with me###!!###")) {
                playlistName = data.get(0).getSong().getSourceUrl();
            } else {
                playlistName = data.get(0).getSong().getPlaylistName();
            }
            AmpliTubeUtils.makeToast(this, "Successfully imported:\n" + playlistName, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResult(Object result) {
        List<AudioItem> shuffled = shuffleTask.getResults();
        if (shuffled != null && shuffled.size() > 0) {
            Intent intent = new Intent(MainActivity.this, AudioThumbnailsActivity.class);
            intent.putExtra("selection", "##shuffle##");
            intent.putExtra("initiateNewActivity", true);
            PlaybackSessionHolder.getInstance().setRecentItems(shuffled);
            intent.putExtra("nextPageToken", "");
            intent.putExtra("shuffleQueries", (Serializable) shuffleTask.getTitles());
            intent.putExtra("shuffleNextPageTokens", (Serializable) shuffleTask.getPageTokens());
            startActivity(intent);
        }
        hideProgress();
    }

    @Override
    public void onData(Object data) {
        if (removeTask.isFetchAll()) {
            List<String> artists = removeTask.getPlaylistIds();
            if (artists != null && !artists.isEmpty()) {
                AmpliTubePrefs.addArtists(this.getApplicationContext(), artists);
                if (null != artistAdapter) {
                    setupArtistList();
                }
            }
        } else if (-1 == removeTask.getAction()) {
            deleteAndRefresh(removeTask.getPlaylistId());
        }
        hideProgress();
    }

    @Override
    public void removeEntry(String entry) {
        if (entry.contains("!!!##!!!")) {
            startDeleteTask(entry);
        }
        deleteAndRefresh(entry);
    }

    /**
     * Asks to remove the selected entries with a spinner whose first item, the abort text, is
     * preselected. Approving does nothing to the entries unless the confirm text is chosen.
     */
    public void showMultiRemoveDialog(final List<String> paths) {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_multi_remove_tubes, null);
        final CustomSpinner spinner = view.findViewById(R.id.multiRemoveSpinner);

        String[] queries = {getString(R.string.spinner_multi_remove_tubes_abort), getString(R.string.spinner_multi_remove_tubes_confirm)};
        ArrayAdapter<String> spinnerArray = new ArrayAdapter<>(MainActivity.this, R.layout.spinner_row, queries);
        spinner.setAdapter(spinnerArray);

        final Dialog dialog = new Dialog(this, R.style.MaterialDialogSheet);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();

        ImageButton abort = view.findViewById(R.id.abortMultiRemove);
        abort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final MainActivity activity = this;
        ImageButton approve = view.findViewById(R.id.approveMultiRemove);
        approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is recognised by comparing the spinner's text with the confirm
                // string.
                if (spinner.getSelectedItem().toString().equals(getApplicationContext().getString(R.string.spinner_multi_remove_tubes_confirm))) {
                    for (String group : paths) {
                        if (group == null || group.isEmpty()) {
                            continue;
                        }
                        // Playlist or song entries go through startDeleteTask; plain entries only
                        // get the database delete with code 1. Every non-empty entry is then
                        // removed from prefs.
                        if (group.contains("!!!##!!!") || group.contains("###!!###")) {
                            startDeleteTask(group);
                        } else {
                            new DatabaseTask(activity, new String[] { group }, 1).execute();
                        }
                        AmpliTubePrefs.removeArtist(getApplicationContext(), group);
                    }
                }
                // The list is rebuilt whether or not anything was removed, which also ends
                // selection mode.
                setupArtistList();
                dialog.dismiss();
            }
        });
    }

    /**
     * GONE is the normal toolbar: multi-remove and the two placeholders gone, add, import, star
     * and four spacers visible. VISIBLE is selection mode: multi-remove shown, placeholders
     * INVISIBLE so they still take space, and the rest gone.
     */
    protected void setBottomToolbarVisibility(int status) {
        ImageButton multipleRemove = findViewById(R.id.multipleRemoveButton);
        multipleRemove.setVisibility(status);

        int dummyOne = status == View.GONE ? View.GONE : View.INVISIBLE;
        ImageButton dummyOneBtn = findViewById(R.id.dummy1Button);
        dummyOneBtn.setVisibility(dummyOne);
        ImageButton dummyTwoBtn = findViewById(R.id.dummy2Button);
        dummyTwoBtn.setVisibility(dummyOne);

        int vanishing = status == View.GONE ? View.VISIBLE : View.GONE;
        ImageButton addBtn = findViewById(R.id.addTubeButton);
        addBtn.setVisibility(vanishing);
        ImageButton importBtn = findViewById(R.id.importPlaylistsButton);
        importBtn.setVisibility(vanishing);
        ImageButton starBtn = findViewById(R.id.starButton);
        starBtn.setVisibility(vanishing);

        View dOne = findViewById(R.id.bottomToolbarSpacer1);
        dOne.setVisibility(vanishing);
        View dTwo = findViewById(R.id.bottomToolbarSpacer2);
        dTwo.setVisibility(vanishing);
        View dThr = findViewById(R.id.bottomToolbarSpacer3);
        dThr.setVisibility(vanishing);
        View dFour = findViewById(R.id.bottomToolbarSpacer4);
        dFour.setVisibility(vanishing);
    }

    @Override
    public void onError(Object e) {
        if (playlistTask.getTracks() != null && !playlistTask.getTracks().isEmpty()) {
            Intent intent = new Intent(MainActivity.this, AudioThumbnailsActivity.class);
            intent.putExtra("isPlayList", playlistTask.getQuery().contains("###!!###"));
            intent.putExtra("selection", playlistTask.getQuery());
            PlaybackSessionHolder.getInstance().setRecentItems(playlistTask.getTracks());
            intent.putExtra("nextPageToken", playlistTask.getPage());
            startActivity(intent);
        } else {
            clearArtistSelection();
        }
        hideProgress();
    }

    @Override
    public void shareEntry(String ref) {
        int taskCode = ref.contains("!!!##!!!") ? 1 : 2;
        activeTask = new ExportTask(this, ref, taskCode);
        activeTask.listener = this;
        if (taskCode == 1) {
            activeTask.execute();
        } else {
            activeTask.executeOnExecutor(AppExecutor.executor);
        }
    }

    @Override
    public void onIdsLoaded(List<String> ids) {}

    @Override
    public void editEntry(String entry) {
        Intent editIntent = new Intent(MainActivity.this, EditArtistsActivity.class);
        editIntent.putExtra("dispatchSearch", false);
        editIntent.putExtra("editExisting", entry);
        startActivity(editIntent);
    }

    @Override
    public void onItemsLoaded(final List<AudioItem> items) {
        if (items == null || items.size() < 50) return;

        fabButton = findViewById(R.id.mainFloatingActionButton);
        fabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, InteractiveMainActivity.class);
                PlaybackSessionHolder.getInstance().setRecentItems(items);
                startActivity(intent);
            }
        });

        fabEnabled = true;
        updateFab(1);
    }

    @Override
    public void deleteHistoryEntry(String entry) {

    }

    @Override
    public void onSearchResults(List<AudioItem> results) {
        if (results == null || results.isEmpty()) {
            AmpliTubeUtils.buildTapTarget(this, this.findViewById(R.id.importPlaylistsButton), this.getResources().getDrawable(R.mipmap.downloading_updates_sb), this.getString(R.string.showcase_downloads_title), this.getString(R.string.showcase_empty_downloads_subtitle)).setListener(new HintListener() {
                @Override
                public void onTargetClick(HintView hint) {
                    hint.dismiss();
                }
                @Override
                public void onTargetLongClick(HintView hint) {
                    hint.dismiss();
                }
                @Override
                public void onTargetCancel(HintView hint) {
                    hint.dismiss();
                }
                @Override
                public void onOuterCircleClick(HintView hint) {
                    hint.dismiss();
                }
            }).show();
        } else {
            Intent intent = new Intent(MainActivity.this, AudioThumbnailsActivity.class);
            intent.putExtra("activityType", 3);
            intent.putExtra("selectedIndex", 0);
            PlaybackSessionHolder.getInstance().setRecentItems(results);
            startActivity(intent);
        }
    }

    /**
     * The query is the entry id built by the list click handler or onSaved. onError reads the
     * task's tracks, query and page once it reports.
     */
    protected void startPlaylistTask(String query) {
        playlistTask = new SearchTask(this, query, null);
        playlistTask.listener = this;
        playlistTask.execute();
    }

    /**
     * Confirms removing one playlist; its title shows the name before "###!!###", so
     * "Rock###!!###" reads "Remove Rock".
     */
    protected void showRemovePlaylistDialog(final String playlistId) {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_remove_playlist, null);
        final Dialog dialog = new Dialog(this, R.style.MaterialDialogSheet);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        if (playlistId != null && !playlistId.isEmpty()) {
            TextView sectionTitle = view.findViewById(R.id.removePlaylistsHeaderText);
            sectionTitle.setText("Remove " + playlistId.split("###!!###")[0]);
        }

        dialog.show();

        ImageButton abort = view.findViewById(R.id.abortFromRemovePlaylist);
        abort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ImageButton remove = view.findViewById(R.id.removePlaylist);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Progress is shown and hidden within the same click, since the work is only
                // handed to tasks here.
                showProgress();
                if (playlistId != null && !playlistId.isEmpty()) {
                    startDeleteTask(playlistId);
                    // Starred items are removed by the playlist's name part, without the
                    // "###!!###" suffix.
                    AmpliTubePrefs.removeMostWantedByArtist(getApplicationContext(), playlistId.split("###!!###")[0]);
                    deleteAndRefresh(playlistId);
                }
                dialog.dismiss();
                hideProgress();
            }
        });
        int themeColor = AmpliTubePrefs.getThemeColor(this.getApplicationContext());
        if (-1 != themeColor) {
            ImageButton logo = view.findViewById(R.id.removePlaylistsHeaderLogo);
            logo.setColorFilter(themeColor);
            View divider = view.findViewById(R.id.removePlaylistsDividerTop);
            divider.setBackgroundColor(themeColor);
            divider = view.findViewById(R.id.removePlaylistsDividerBottom);
            divider.setBackgroundColor(themeColor);
            abort.setColorFilter(themeColor);
            remove.setColorFilter(themeColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                abort.setBackground(AmpliTubeUtils.createRipple(themeColor));
                remove.setBackground(AmpliTubeUtils.createRipple(themeColor));
            }
        }
    }

    /**
     * Runs a FileTask with action -1 and this activity as listener. onData then sees action -1 and
     * calls deleteAndRefresh for the task's playlist id. Each call replaces removeTask, and onData
     * reads whichever task the field holds when it runs.
     */
    public void startDeleteTask(String playlistId) {
        removeTask = new FileTask(this, -1, playlistId);
        removeTask.listener = this;
        removeTask.execute();
    }

    /**
     * Deletes the entry with DatabaseTask code 1 and drops it from prefs. When entries remain,
     * only its row leaves the existing adapter; when none remain, or no list exists yet, the list
     * is rebuilt from prefs.
     */
    protected void deleteAndRefresh(String playlistId) {
        new DatabaseTask(this, new String[] {playlistId}, 1).execute();
        AmpliTubePrefs.removeArtist(this.getApplicationContext(), playlistId);
        if (artistAdapter != null && AmpliTubePrefs.getArtistCount(this.getApplicationContext()) > 0) {
            artistAdapter.remove(playlistId);
        } else {
            setupArtistList();
        }
    }

    /**
     * dispatchSearch true opens the editor ready to search for a new entry.
     */
    public void openAddTube() {
        Intent intent = new Intent(MainActivity.this, EditArtistsActivity.class);
        intent.putExtra("dispatchSearch", true);
        startActivity(intent);
    }

    /**
     * Returns the menu to its idle state: search field cleared and hidden, close button hidden,
     * and every filter button visible at half alpha, so none looks selected.
     */
    protected void resetSearchUi() {
        searchButton.setAlpha(halfAlpha);
        searchEditText.setText(null);
        searchEditText.setVisibility(View.GONE);
        allButton.setAlpha(halfAlpha);
        allButton.setVisibility(View.VISIBLE);
        searchCloseButton.setVisibility(View.GONE);
        playlistsButton.setAlpha(halfAlpha);
        playlistsButton.setVisibility(View.VISIBLE);
        dividerThree.setVisibility(View.VISIBLE);
        artistsButton.setAlpha(halfAlpha);
        artistsButton.setVisibility(View.VISIBLE);
        dividerFour.setVisibility(View.VISIBLE);
        songsButton.setAlpha(halfAlpha);
        songsButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        if (artistAdapter != null && artistAdapter.isSelectionMode()) {
            setupArtistList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        applyThemeBackground();
        applyThemeColorToViews();
        if (AmpliTubePrefs.isEmergencyCleanupDone(getApplicationContext())) {
            // The splash shows only on a fresh start, not on recreation, and is skipped when the
            // starting intent sets showLogo to false.
            if (null == savedInstanceState && getIntent().getBooleanExtra("showLogo", true)) {
                showLogoSplash();
            }

            progressBar = findViewById(R.id.progressBar);
            progressBar.setVisibility(View.GONE);

            searchButton = findViewById(R.id.menuSearchButton);
            searchEditText = findViewById(R.id.menuSearchEditText);
            allButton = findViewById(R.id.menuAllButton);
            searchCloseButton = findViewById(R.id.menuSearchCloseButton);
            playlistsButton = findViewById(R.id.menuPlaylistsButton);
            dividerThree = findViewById(R.id.menuDivider3);
            artistsButton = findViewById(R.id.menuArtistsButton);
            dividerFour = findViewById(R.id.menuDivider4);
            songsButton = findViewById(R.id.menuSongsButton);

            // The list is built before incoming files are handled, so an import can add to and
            // refresh it.
            setupArtistList();
            View ui = this.findViewById(R.id.artistsRelativeLayout);
            // Alpha 80 is applied to whatever background the layout now holds, the themed one
            // again or the layout's own.
            Drawable mDrawable = ui.getBackground();
            mDrawable.setAlpha(80);

            handleIncomingIntent();
            // DatabaseTask code 2 runs without a callback, so nothing here waits for its result.
            DatabaseTask dt = new DatabaseTask(this, 2);
            dt.execute();

            ImageButton backButton = findViewById(R.id.backButton);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back closes the keyboard if search is open, brings back a feed that search
                    // hid, and rebuilds the list.
                    if (searchEditText.getVisibility() == View.VISIBLE) {
                        hideKeyboard();
                    }
                    if (feedHidden) {
                        setFeedVisibility(View.VISIBLE);
                        feedHidden = false;
                    }
                    setupArtistList();
                }
            });
            // Returning false leaves the long press unconsumed, so releasing the finger can also
            // fire the click handler above.
            backButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showCleanCacheDialog();
                    return false;
                }
            });
            final MainActivity activity = this;
            ImageButton multipleRemoveButton = findViewById(R.id.multipleRemoveButton);
            multipleRemoveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a non-empty selection made in selection mode is offered for removal;
                    // anything else shows "Nothing selected.".
                    List<String> selected = artistAdapter.isSelectionMode() && !artistAdapter.getSelectedItems().isEmpty() ? artistAdapter.getSelectedItems() : new ArrayList<String>(0);
                    if (selected.size() > 0) {
                        showMultiRemoveDialog(selected);
                    } else {
                        AmpliTubeUtils.makeToast(activity, "Nothing selected.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            final ImageButton importPlaylistsButton = findViewById(R.id.importPlaylistsButton);
            importPlaylistsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first time, the button shows the hint keyed "3": tapping its target
                    // imports, tapping outside dismisses and imports, and other actions only
                    // dismiss.
                    if (AmpliTubeUtils.isShowCaseShown(getApplicationContext(), "3") == false) {
                        AmpliTubeUtils.buildTapTarget(activity, importPlaylistsButton, MainActivity.this.getResources().getDrawable(R.mipmap.downloading_updates_sb), "3", MainActivity.this.getApplicationContext().getString(R.string.showcase_downloads_title), MainActivity.this.getApplicationContext().getString(R.string.showcase_downloads_subtitle)).setListener(new HintListener() {
                            @Override
                            public void onTargetClick(HintView hint) {
                                importPlaylistsFromDevice();
                            }
                            @Override
                            public void onTargetLongClick(HintView hint) {
                                hint.dismiss();
                            }
                            @Override
                            public void onTargetCancel(HintView hint) {
                                hint.dismiss();
                            }
                            @Override
                            public void onOuterCircleClick(HintView hint) {
                                hint.dismiss();
                                importPlaylistsFromDevice();
                            }
                        }).show();
                    } else {
                        importPlaylistsFromDevice();
                    }
                }
            });
            final ImageButton addTubeButton = findViewById(R.id.addTubeButton);
            addTubeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAddTube();
                }
            });
            final ImageButton shuffleButton = findViewById(R.id.shuffleButton);
            shuffleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AmpliTubeUtils.isShowCaseShown(getApplicationContext(), "4") == false) {
                        AmpliTubeUtils.buildTapTarget(activity, shuffleButton, getResources().getDrawable(R.mipmap.shuffle_sb), "4", getApplicationContext().getString(R.string.showcase_shuffle_title), getApplicationContext().getString(R.string.showcase_shuffle_subtitle)).setListener(new HintListener() {
                            @Override
                            public void onTargetClick(HintView hint) {
                                shuffleArtists();
                            }
                            @Override
                            public void onTargetLongClick(HintView hint) {
                                hint.dismiss();
                            }
                            @Override
                            public void onTargetCancel(HintView hint) {
                                hint.dismiss();
                            }
                            @Override
                            public void onOuterCircleClick(HintView hint) {
                                hint.dismiss();
                                // Tapping outside the first-time hint shuffles only when artists
                                // exist; tapping the target calls shuffleArtists, which shows its
                                // own hint when none exist.
                                if (AmpliTubePrefs.getArtistCount(getApplicationContext()) > 0) {
                                    shuffleArtists();
                                }
                            }
                        }).show();
                    } else {
                        shuffleArtists();
                    }
                }
            });
            ImageButton logoButton = findViewById(R.id.activityLogoButton);
            logoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, AboutActivity.class);
                    startActivity(intent);
                }
            });

            ImageButton themeButton = findViewById(R.id.activityAboutButton);
            themeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showThemeColorPicker();
                }
            });
            final ImageButton starButton = findViewById(R.id.starButton);
            starButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AmpliTubeUtils.isShowCaseShown(getApplicationContext(), "6") == false) {
                        AmpliTubeUtils.buildTapTarget(activity, starButton, getResources().getDrawable(R.mipmap.star_sb), "6", getApplicationContext().getString(R.string.showcase_star_tubes_title), getApplicationContext().getString(R.string.showcase_star_tubes_subtitle)).setListener(new HintListener() {
                            @Override
                            public void onTargetClick(HintView hint) {
                                openStarredTubes();
                            }
                            @Override
                            public void onTargetLongClick(HintView hint) {
                                hint.dismiss();
                            }
                            @Override
                            public void onTargetCancel(HintView hint) {
                                hint.dismiss();
                            }
                            @Override
                            public void onOuterCircleClick(HintView hint) {
                                hint.dismiss();
                                // Tapping outside the first-time hint opens starred items only
                                // when some exist; openStarredTubes shows its own hint otherwise.
                                if (AmpliTubePrefs.getMostWantedCount(getApplicationContext()) > 0) {
                                    openStarredTubes();
                                }
                            }
                        }).show();
                    } else {
                        openStarredTubes();
                    }
                }
            });
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A visible feed is hidden while searching and feedHidden records it, so the
                    // restore paths know to bring it back.
                    if (feedContainer != null && View.VISIBLE == feedContainer.getVisibility()) {
                        setFeedVisibility(View.GONE);
                        feedHidden = true;
                    }
                    searchButton.setAlpha(fullAlpha);
                    searchEditText.setVisibility(View.VISIBLE);
                    searchEditText.requestFocus();
                    if (searchEditText.getText() != null && !searchEditText.getText().toString().isEmpty()) {
                        searchEditText.setText(null);
                    }
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
                    // Each text change passes the text through setCleanText, reloads the saved
                    // artists, keeps those matching the typed prefix, and refills the adapter.
                    searchEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            AmpliTubeUtils.setCleanText(searchEditText, s.toString());
                            String query = searchEditText.getText().toString();
                            if (null != artistAdapter) {
                                List<String> artists = AmpliTubePrefs.getArtists(getApplicationContext());
                                if (null != artists) {
                                    AmpliTubePrefs.retainArtistsWithPrefix(artists, query);
                                    AmpliTubeUtils.addDummyEntry(artists);
                                    artistAdapter.clear();
                                    artistAdapter.addAll(artists);
                                }
                            }
                        }
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                        @Override
                        public void afterTextChanged(Editable s) {}
                    });
                    searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            hideKeyboard();
                            searchEditText.clearFocus();
                            // The idle menu returns when the query is empty, no adapter exists, or
                            // the list has just one row.
                            boolean hideButton = searchEditText.getText() == null || searchEditText.getText().toString().isEmpty() || artistAdapter == null || artistAdapter.getCount() == 1;
                            if (hideButton) {
                                resetSearchUi();
                            }
                            if (feedHidden) {
                                setFeedVisibility(View.VISIBLE);
                                feedHidden = false;
                            }
                            return true;
                        }
                    });
                    // While searching, only the close button stays in the menu row beside the
                    // search field.
                    allButton.setVisibility(View.GONE);
                    searchCloseButton.setVisibility(View.VISIBLE);
                    playlistsButton.setVisibility(View.GONE);
                    dividerThree.setVisibility(View.GONE);
                    artistsButton.setVisibility(View.GONE);
                    dividerFour.setVisibility(View.GONE);
                    songsButton.setVisibility(View.GONE);
                    // The full list is shown when search opens, so filtering starts from every
                    // saved entry.
                    if (null != artistAdapter) {
                        List<String> artists = AmpliTubePrefs.getArtists(getApplicationContext());
                        AmpliTubeUtils.addDummyEntry(artists);
                        artistAdapter.clear();
                        artistAdapter.addAll(artists);
                    }
                }
            });
            // "All" lists every saved entry and lights only its own button.
            allButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchButton.setAlpha(halfAlpha);
                    allButton.setAlpha(fullAlpha);
                    playlistsButton.setAlpha(halfAlpha);
                    artistsButton.setAlpha(halfAlpha);
                    songsButton.setAlpha(halfAlpha);
                    if (null != artistAdapter) {
                        List<String> artists = AmpliTubePrefs.getArtists(getApplicationContext());
                        AmpliTubeUtils.addDummyEntry(artists);
                        artistAdapter.clear();
                        artistAdapter.addAll(artists);
                    }
                }
            });
            searchCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    resetSearchUi();
                    if (feedHidden) {
                        setFeedVisibility(View.VISIBLE);
                        feedHidden = false;
                    }
                }
            });
            playlistsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchButton.setAlpha(halfAlpha);
                    allButton.setAlpha(halfAlpha);
                    playlistsButton.setAlpha(fullAlpha);
                    artistsButton.setAlpha(halfAlpha);
                    songsButton.setAlpha(halfAlpha);
                    if (null != artistAdapter) {
                        // Playlists are the entries whose ids contain "###!!###".
                        List<String> artists = AmpliTubePrefs.findArtistsContaining(getApplicationContext(), "###!!###");
                        AmpliTubeUtils.addDummyEntry(artists);
                        artistAdapter.clear();
                        artistAdapter.addAll(artists);
                    }
                }
            });
            artistsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchButton.setAlpha(halfAlpha);
                    allButton.setAlpha(halfAlpha);
                    playlistsButton.setAlpha(halfAlpha);
                    artistsButton.setAlpha(fullAlpha);
                    songsButton.setAlpha(halfAlpha);
                    if (null != artistAdapter) {
                        // Artists are the entries containing neither "###!!###" nor "!!!##!!!".
                        List<String> artists = AmpliTubePrefs.findArtistsContainingNone(getApplicationContext(), new String[]{"###!!###", "!!!##!!!"});
                        AmpliTubeUtils.addDummyEntry(artists);
                        artistAdapter.clear();
                        artistAdapter.addAll(artists);
                    }
                }
            });
            songsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchButton.setAlpha(halfAlpha);
                    allButton.setAlpha(halfAlpha);
                    playlistsButton.setAlpha(halfAlpha);
                    artistsButton.setAlpha(halfAlpha);
                    songsButton.setAlpha(fullAlpha);
                    if (null != artistAdapter) {
                        // Songs are the entries whose ids contain "!!!##!!!".
                        List<String> artists = AmpliTubePrefs.findArtistsContaining(getApplicationContext(), "!!!##!!!");
                        AmpliTubeUtils.addDummyEntry(artists);
                        artistAdapter.clear();
                        artistAdapter.addAll(artists);
                    }
                }
            });
            // The idle menu is set after all handlers exist; the feed and artist loads then run in
            // the background, and the feed reaches onTracksLoaded.
            resetSearchUi();

            loadFeed();
            loadArtists();
            // With no saved artists, a hint on the add button leads to openAddTube from its target
            // or from outside it.
            if (AmpliTubePrefs.getArtistCount(this.getApplicationContext()) == 0) {
                AmpliTubeUtils.buildTapTarget(this, addTubeButton, this.getResources().getDrawable(R.mipmap.search_sb), this.getString(R.string.showcase_add_tube_title), this.getString(R.string.showcase_add_tube_subtitle)).setListener(new HintListener() {
                    @Override
                    public void onTargetClick(HintView hint) {
                        openAddTube();
                    }
                    @Override
                    public void onTargetLongClick(HintView hint) {
                        hint.dismiss();
                    }
                    @Override
                    public void onTargetCancel(HintView hint) {
                        hint.dismiss();
                    }
                    @Override
                    public void onOuterCircleClick(HintView hint) {
                        hint.dismiss();
                        openAddTube();
                    }
                }).show();
            }
        } else {
            // On this path nothing else is set up, so progressBar and the menu fields stay null.
            runEmergencyCleanup();
        }
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        if (null != logoDialog && logoDialog.isShowing()) {
            logoDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        hideProgress();
        if (null != logoDialog && logoDialog.isShowing()) {
            logoDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (artistAdapter != null && !artistAdapter.isEmpty()) {
            setupArtistList();
        }
        if (feedHidden) {
            setFeedVisibility(View.VISIBLE);
            feedHidden = false;
        }
    }

    /**
     * Rebuilds the main list from saved entries in normal mode: idle menu, normal toolbar,
     * floating button shown if enabled. It also wires row clicks, long-press selection and toolbar
     * scrolling.
     */
    protected void setupArtistList() {
        resetSearchUi();
        setBottomToolbarVisibility(View.GONE);
        updateFab(1);
        List<String> artists = AmpliTubePrefs.getArtists(this.getApplicationContext());
        AmpliTubeUtils.addDummyEntry(artists);

        // The old adapter is cleared and dropped; the new one starts without selection mode.
        if (null != artistAdapter) {
            artistAdapter.clear();
            artistAdapter = null;
        }

        // Set up the artists list
        artistAdapter = new SelectableEntryAdapter(MainActivity.this, R.layout.custom_list_view_item, artists);
        artistAdapter.setListener(this);
        final ListView artistsList = findViewById(R.id.artistsListView);
        // Single choice is set again because a long press switches the list to CHOICE_MODE_NONE.
        artistsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        artistsList.setAdapter(artistAdapter);

        // Set up the toolbar
        final Toolbar toolbar = findViewById(R.id.toolbar3);
        // The toolbar height is known only after layout, so the scroll listener is attached on the
        // first layout pass. The layout listener then removes itself, using the pre-Jelly Bean
        // method name on older versions.
        toolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    toolbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    toolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                artistsList.setOnScrollListener(new ScrollDistanceListener(toolbar.getHeight()) {
                    @Override
                    public void onDistanceChanged(int distance) {
                        // The toolbar moves up by the scrolled distance reported by
                        // ScrollDistanceListener, which is built with the measured toolbar height.
                        toolbar.setTranslationY(-distance);
                    }
                });
            }
        });
        artistsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In selection mode a tap toggles the row's checkbox instead of opening it.
                if (artistAdapter.isSelectionMode()) {
                    CheckBox checkbox = view.findViewById(R.id.radio1);
                    checkbox.setChecked(!checkbox.isChecked());
                } else {
                    // The query is the title followed by the channel text if any, else the
                    // playlist text, else the title alone; startPlaylistTask searches with it.
                    String title = ((TextView) view.findViewById(R.id.text1)).getText().toString();
                    String channel = ((TextView) view.findViewById(R.id.text2)).getText().toString();
                    String playlist = ((TextView) view.findViewById(R.id.text3)).getText().toString();
                    if (channel != null && !channel.isEmpty()) {
                        startPlaylistTask(title + channel);
                    } else if (playlist != null && !playlist.isEmpty()) {
                        startPlaylistTask(title + playlist);
                    } else {
                        startPlaylistTask(title);
                    }
                }
            }
        });
        artistsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                // A long press switches to selection mode: no single choice, selection toolbar
                // shown, adapter selecting, floating button hidden.
                artistsList.setChoiceMode(ListView.CHOICE_MODE_NONE);
                setBottomToolbarVisibility(View.VISIBLE);
                artistAdapter.enableSelection();
                updateFab(-1);
                return true;
            }
        });
    }

    protected void loadFeed() {
        startFeedTask();
    }

    protected void startFeedTask() {
        // The callback is set before execute so onTracksLoaded can read this task's tracks when it
        // reports.
        feedTask = new LoadTracksTask(this);
        feedTask.callback = this;
        feedTask.execute();
    }

    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void shuffleArtists() {
        // Reads the "artistsSet" string set straight from the default shared preferences. With
        // none saved, a hint points to adding an entry instead.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Set<String> artists = preferences.getStringSet("artistsSet", null);
        if (artists != null && !artists.isEmpty()) {
            // The selection is used in selection mode when it is non-empty; otherwise a copy of
            // all saved entries.
            List<String> target = artistAdapter.isSelectionMode() && !artistAdapter.getSelectedItems().isEmpty() ? artistAdapter.getSelectedItems() : new ArrayList<String>(artists);
            List<String> newList = new ArrayList<>();
            Collections.shuffle(target);
            // Up to 10 shuffled entries become queries: 3 saved entries give 3 queries, 25 give
            // the first 10 after shuffling.
            int maxSize = 10;
            if (target.size() < maxSize) {
                maxSize = target.size();
            }
            for (int i = 0; i < maxSize; i++) {
                newList.add(target.get(i));
            }
            shuffleTask = new ShuffleTask(this, newList, null);
            // The listener is set before execute so onResult can read this task's titles, tokens
            // and results.
            shuffleTask.listener = this;
            shuffleTask.execute();
        } else {
            AmpliTubeUtils.buildTapTarget(this, this.findViewById(R.id.shuffleButton), this.getResources().getDrawable(R.mipmap.shuffle_sb), this.getString(R.string.showcase_shuffle_title), this.getString(R.string.showcase_empty_shuffle_subtitle)).setListener(new HintListener() {
                @Override
                public void onTargetClick(HintView hint) {
                    openAddTube();
                }
                @Override
                public void onTargetLongClick(HintView hint) {
                    hint.dismiss();
                }
                @Override
                public void onTargetCancel(HintView hint) {
                    hint.dismiss();
                }
                @Override
                public void onOuterCircleClick(HintView hint) {
                    hint.dismiss();
                    openAddTube();
                }
            }).show();
        }
    }

    protected void showLogoSplash() {
        // Shows a transparent, non-cancelable splash that plays a one-shot wave animation and
        // closes itself after 2100 ms, then opens the rating dialog.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_logo, null);
        logoDialog = new Dialog(this, R.style.MaterialDialogSheet);
        logoDialog.setContentView(view);
        logoDialog.setCancelable(false);
        logoDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        logoDialog.getWindow().setLayout(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        logoDialog.show();

        AnimationDrawable animation = new AnimationDrawable();
        animation.addFrame(this.getResources().getDrawable(R.mipmap.audio_wave_256_1), 100);
        animation.addFrame(this.getResources().getDrawable(R.mipmap.audio_wave_256_2), 100);
        animation.addFrame(this.getResources().getDrawable(R.mipmap.audio_wave_256_3), 100);
        animation.addFrame(this.getResources().getDrawable(R.mipmap.audio_wave_256_4), 100);
        animation.addFrame(this.getResources().getDrawable(R.mipmap.audio_wave_256_5), 100);
        animation.addFrame(this.getResources().getDrawable(R.mipmap.audio_wave_256_6), 100);
        animation.addFrame(this.getResources().getDrawable(R.mipmap.audio_wave_256_7), 100);
        animation.addFrame(this.getResources().getDrawable(R.mipmap.audio_wave_256_8), 100);
        // Sixteen frames last 100 ms and this one 400 ms, so a full run takes 16 × 100 + 400 =
        // 2000 ms, just before the 2100 ms close.
        animation.addFrame(this.getResources().getDrawable(R.mipmap.audio_wave_256_9), 400);
        animation.addFrame(this.getResources().getDrawable(R.mipmap.audio_wave_256_10), 100);
        animation.addFrame(this.getResources().getDrawable(R.mipmap.audio_wave_256_11), 100);
        animation.addFrame(this.getResources().getDrawable(R.mipmap.audio_wave_256_12), 100);
        animation.addFrame(this.getResources().getDrawable(R.mipmap.audio_wave_256_13), 100);
        animation.addFrame(this.getResources().getDrawable(R.mipmap.audio_wave_256_14), 100);
        animation.addFrame(this.getResources().getDrawable(R.mipmap.audio_wave_256_15), 100);
        animation.addFrame(this.getResources().getDrawable(R.mipmap.audio_wave_256_16), 100);
        animation.addFrame(this.getResources().getDrawable(R.mipmap.audio_wave_256_17), 100);

        int themeColor = AmpliTubePrefs.getThemeColor(this.getApplicationContext());
        if (-1 != themeColor) {
            // SRC_IN draws every frame's shape in the theme color and keeps its transparency.
            animation.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }

        // One shot stops on the last frame instead of looping.
        animation.setOneShot(true);
        ImageView imageAnimation = view.findViewById(R.id.logoImageView);
        imageAnimation.setBackgroundDrawable(animation);
        animation.start();

        final Handler handler = new Handler();
        final Runnable hideRunnable = new Runnable() {
            @Override
            public void run() {
                // A splash that is already gone means the screen was paused or destroyed, so
                // openRatingDialog is skipped.
                if (logoDialog.isShowing()) {
                    logoDialog.dismiss();
                    openRatingDialog();
                }
            }
        };
        // Any dismissal, including the one from onPause or onDestroy, cancels the pending close,
        // so the rating dialog opens only if the splash runs its full time.
        logoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(hideRunnable);
            }
        });
        handler.postDelayed(hideRunnable, 2100L);
    }

    public void showCleanCacheDialog() {
        // Confirms clearing the cache. Approving runs DatabaseTask code 3 and rebuilds the list at
        // once, without waiting for the task to finish.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_clean_cache, null);
        final Dialog dialog = new Dialog(this, R.style.MaterialDialogSheet);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();

        ImageButton abort = view.findViewById(R.id.abortCleanCacheButton);
        abort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final MainActivity activity = this;
        ImageButton approve = view.findViewById(R.id.cleanCacheButton);
        approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseTask cleaner = new DatabaseTask(activity, 3);
                cleaner.execute();
                setupArtistList();
                dialog.dismiss();
            }
        });
        int themeColor = AmpliTubePrefs.getThemeColor(this.getApplicationContext());
        if (-1 != themeColor) {
            ImageButton logo = view.findViewById(R.id.cleanCacheHeaderLogo);
            logo.setColorFilter(themeColor);
            View divider = view.findViewById(R.id.cleanCacheDividerTop);
            divider.setBackgroundColor(themeColor);
            divider = view.findViewById(R.id.cleanCacheDividerBottom);
            divider.setBackgroundColor(themeColor);
            approve.setColorFilter(themeColor);
            abort.setColorFilter(themeColor);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                approve.setBackground(AmpliTubeUtils.createRipple(themeColor));
                abort.setBackground(AmpliTubeUtils.createRipple(themeColor));
            }
        }
    }

    protected void importPlaylistsFromDevice() {
        // Stored media file paths are synced as entries through syncArtists. When none exist, the
        // empty-downloads hint is shown on the import button.
        List<String> playlistPaths = AmpliTubePrefs.getMediaFilePaths(this);
        if (playlistPaths != null && !playlistPaths.isEmpty()) {
            syncArtists(playlistPaths);
        } else {
            AmpliTubeUtils.buildTapTarget(this, this.findViewById(R.id.importPlaylistsButton), this.getResources().getDrawable(R.mipmap.downloading_updates_sb), this.getString(R.string.showcase_downloads_title), this.getString(R.string.showcase_empty_downloads_subtitle)).setListener(new HintListener() {
                @Override
                public void onTargetClick(HintView hint) {
                    hint.dismiss();
                }
                @Override
                public void onTargetLongClick(HintView hint) {
                    hint.dismiss();
                }
                @Override
                public void onTargetCancel(HintView hint) {
                    hint.dismiss();
                }
                @Override
                public void onOuterCircleClick(HintView hint) {
                    hint.dismiss();
                }
            }).show();
        }
    }

    protected void openStarredTubes() {
        // Starred items open as activityType 1 with selection "##star##". When none exist, the
        // empty-star hint is shown on the star button.
        List<AudioItem> starredTubes = AmpliTubePrefs.getMostWanted(getApplicationContext());
        if (starredTubes == null || starredTubes.isEmpty()) {
            AmpliTubeUtils.buildTapTarget(this, this.findViewById(R.id.starButton), this.getResources().getDrawable(R.mipmap.star_sb), this.getString(R.string.showcase_star_tubes_title), this.getString(R.string.showcase_empty_star_subtitle)).setListener(new HintListener() {
                @Override
                public void onTargetClick(HintView hint) {
                    hint.dismiss();
                }
                @Override
                public void onTargetLongClick(HintView hint) {
                    hint.dismiss();
                }
                @Override
                public void onTargetCancel(HintView hint) {
                    hint.dismiss();
                }
                @Override
                public void onOuterCircleClick(HintView hint) {
                    hint.dismiss();
                }
            }).show();
        } else {
            Intent intent = new Intent(MainActivity.this, AudioThumbnailsActivity.class);
            intent.putExtra("activityType", 1);
            intent.putExtra("selection", "##star##");
            PlaybackSessionHolder.getInstance().setRecentItems(starredTubes);
            startActivity(intent);
        }
    }

    /**
     * Sets per-item offsets so a grid gets even gaps between its columns. The left and right
     * offsets of the items in a row add up to the same gap.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                if (position < spanCount) {
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                // Without edges, the same numbers give column 0 left 0 and right 15, and column 1
                // left 15 and right 0. Gaps appear only between items, and rows after the first
                // get top spacing.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
