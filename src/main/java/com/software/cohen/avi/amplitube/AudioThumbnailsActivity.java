/*
 * Shows the tracks of one selection (a search result, playlist, shuffle, starred list, feed or
 * downloads) and hosts a PlayerFragment that plays them. On each resume it either rebuilds from
 * the active PlaybackSessionHolder session, restoring its queue, selection and index, or reads the
 * selection from intent extras and loads the holder's recent items; if neither gives a list
 * adapter, the screen closes. addItems builds the adapter on the first load and appends on later
 * pages, which endless scrolling fetches through SearchTask or ShuffleTask and receives back in
 * onError and onResult. FileTask results for adding to or removing from playlists come back
 * through onData. Row taps, search suggestions and media keys all go through playItemAt, and the
 * isSelectionTracking flag decides whether playback changes move the checked row.
 */
package com.software.cohen.avi.amplitube;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputLayout;
import com.mobeta.android.dslv.DragSortListView;
import com.skydoves.powerspinner.OnSpinnerItemSelectedListener;
import com.skydoves.powerspinner.PowerSpinnerView;
import com.software.cohen.avi.amplitube.dragsort.DragSortHelper;
import com.software.cohen.avi.amplitube.mediasession.PlaybackListener;
import com.software.cohen.avi.amplitube.fragments.PlayerFragment;
import com.software.cohen.avi.amplitube.room.DatabaseTask;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AudioThumbnailsActivity extends AppCompatActivity implements OnItemActionListener, PlaybackListener, DataCallback, ErrorCallback, DownloadListener, EntryActionListener, PlayerControls, ResultCallback {

    /**
     * Selects the list source. 0 reads the selection and paging state from extras or the session,
     * 1 maps to "##star##", 2 to "##feed##" and 3 to "##downloads##". The same mapping is repeated
     * in onResume, restoreFromPlayer and resolveSelection, and it also picks the adapter class in
     * addItems and the search hint.
     */
    private int activityType;
    /**
     * Passed to the player fragment; after a load-more it is recomputed as whether the selection
     * contains "###!!###".
     */
    private boolean isPlayList;
    /**
     * Key string for the current list. It drives the icon, the recording of most-wanted tracks,
     * how removals are done and whether loadMore shuffles, and onError replaces it when a
     * load-more returns a different query.
     */
    private String selection;
    /**
     * Row to start from. It comes from the intent's "selectedIndex" or from the session's
     * secondary index on restore.
     */
    private int selectedIndex;
    /**
     * Token for the next search page; loadMore fetches only while it is non-null and non-empty,
     * and each completed load-more replaces it.
     */
    private String nextPageToken;
    /**
     * Per-query page tokens and queries for shuffle paging, replaced after each ShuffleTask
     * completes and handed to the player fragment in its arguments.
     */
    private List<String> shuffleNextPageTokens;
    private List<String> shuffleQueries;
    private List<AudioItem> items;
    //a temporary item to save a pending remove item until the dialog is validated
    private AudioItem pendingItem;


    /**
     * Created only in addItems when not appending, so it stays null until a non-empty list has
     * loaded; onResume finishes the activity while it is null.
     */
    private AudioAdapter listAdapter;
    private SuggestionAdapter searchAdapter;
    /**
     * Each task field holds the most recently started task of its kind, so the matching callback
     * (onDownloaded, onData, onError, onResult) can read that task's results after it completes.
     */
    private ExportTask shareTask;
    private FileTask playlistTask;
    private SearchTask loadMoreTask;
    private ShuffleTask shuffleTask;

    /**
     * Kept as a field so showProgress, hideProgress, onData and onDestroy can reach the dialog
     * after showAddPlaylistDialog returns.
     */
    private Dialog addPlaylistDialog;
    private AutoCompleteTextView searchView;
    private ProgressBar searchProgressBar = null;
    private ProgressBar addPlaylistProgressBar;
    private DragSortListView listView;
    private PlayerFragment playerFragment;
    //flag first-time autoscroll for special selection (highlight current playing song)
    private boolean hasScrolledToSelection = false;
    //flag selection scrolling state
    private boolean isSelectionTracking = true;

    /**
     * Back goes through handleBack first; the default back behaviour, which ends this activity,
     * runs only when handleBack returns true.
     */
    @Override
    public void onBackPressed() {
        if (handleBack())
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme colours and background are applied straight after inflation, before any list or
        // search setup, because both only touch views from the layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_thumbnails);
        applyBackground();
        applyDividerColors();
    }

    @Override
    protected void onDestroy() {
        // Clears the not-touchable window flag that showProgress may have set, then lets the
        // session holder release the session when it is not active.
        hideProgress();
        PlaybackSessionHolder.getInstance().releaseIfInactive();
        // Dismissed before super.onDestroy so the dialog's window does not outlive the activity.
        if (null != addPlaylistDialog)
            addPlaylistDialog.dismiss();
        super.onDestroy();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // From Lollipop on, media keys are left to the default handling; below it they are mapped
        // here onto the PlayerControls methods.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return super.onKeyDown(keyCode, event);
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    play();
                    return true;
                // Pause also calls play(), which toggles, so a pause key during playback pauses
                // and a pause key while paused resumes.
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    play();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    skipToNext();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    skipToPrevious();
                    return true;
                // Play/pause is handled like play, which toggles.
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    play();
                    return true;
                default:
                    return super.onKeyDown(keyCode, event);
            }
        }
    }


    @Override
    protected void onPause() {
        hideProgress();
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        //restore the state of the running playback session
        if (getIntent().getBooleanExtra("isRestore", false) || isRestoring()) {
            restoreFromPlayer();
        } else {
            // Fresh start: the paging and shuffle state come from the intent only for type 0; the
            // other types only fix the selection key.
            activityType = getIntent().getIntExtra("activityType", 0);
            if (activityType == 0) {
                isPlayList = getIntent().getBooleanExtra("isPlayList", false);
                selection = getIntent().getStringExtra("selection");
                nextPageToken = getIntent().getStringExtra("nextPageToken");
                shuffleNextPageTokens = (List<String>) getIntent().getSerializableExtra("shuffleNextPageTokens");
                shuffleQueries = (List<String>) getIntent().getSerializableExtra("shuffleQueries");
            } else if (activityType == 1)
                selection = "##star##";
            else if (activityType == 2)
                selection = "##feed##";
            else if (activityType == 3)
                selection = "##downloads##";
            // Defaults to row 0 when the extra is missing.
            selectedIndex = getIntent().getIntExtra("selectedIndex", 0);
            // Fills the list from the session holder's recent items; with no items no adapter is
            // created and the null check below closes the screen.
            loadItems();

            // Must run after loadItems, because it reads listAdapter and listView, which addItems
            // sets up.
            restoreSelection();

        }

        // With nothing restored or loaded (the session and the holder's items live only in this
        // process), the screen closes instead of setting up a search box over no list.
        if (null == listAdapter) {
            finish();
            return;
        }

        // Runs only once an adapter exists, because the suggestion labels are built from its
        // tracks.
        setupSearchViews();

    }

    private void setupSearchViews() {
        // The bar starts hidden; showProgress relies on its GONE state to decide whether to block
        // touches.
        searchProgressBar = findViewById(R.id.searchProgressBar);
        searchProgressBar.setVisibility(View.GONE);
        setupSearchBox();
        // Alpha 80 of 255 leaves the background drawable at about 31% opacity, the same value
        // applyBackground uses.
        findViewById(R.id.searchThumbnailsRelativeLayout).getBackground().setAlpha(80);
    }

    private void restoreSelection() {
        // Selections that contain "!!!##!!!" or equal "##shuffle##" or "##feed##" start playback
        // at selectedIndex as soon as the list loads; other selections wait for a tap. A null
        // selection skips this.
        boolean isSpecialSelection = null != selection &&
                (selection.contains("!!!##!!!") ||
                        selection.equals("##shuffle##") ||
                        selection.equals("##feed##"));
        if (isSpecialSelection) {
            // Requires selectedIndex to be within the loaded tracks, since playItemAt calls
            // get(index) on the list.
            playItemAt(listAdapter.getTracks(), selectedIndex);
            listView.setItemChecked(selectedIndex, true);
            listView.setSelection(selectedIndex);
        }
    }

    private boolean isSpecialSelection() {
        // Decides whether a played item is recorded as most wanted in playItemAt. It needs a
        // non-null selection, which a type 0 intent without a "selection" extra would not give.
        return selection.equals("##star##") || selection.equals("##downloads##") || selection.contains("###!!###") || selection.contains("!!!##!!!");
    }

    private void loadItems() {
        showProgress();
        // Reads whatever the holder currently stores as recent items; restoreFromPlayer replaces
        // these with the session queue before calling here.
        items = PlaybackSessionHolder.getInstance().getRecentItems();
        // A null or empty list leaves listAdapter as it was, so the caller sees no adapter on a
        // first load.
        if (null != items && !items.isEmpty()) {
            addItems(items, false);
        }
        hideProgress();
    }

    private void setupSearchBox() {

        searchView = findViewById(R.id.menuSearchAutoCompleteTextView);
        // Needs searchView assigned just above and a non-null selection, because the icon is
        // chosen with equals and contains on it and sized from the view's line height.
        setSearchIcon(selection);
        // The hint names the source: the extracted selection title for type 0, otherwise the
        // history, interactive or downloads title string.
        if (activityType == 0)
            searchView.setHint(String.format(getResources().getString(R.string.refine_search), AmpliTubeUtils.extractTitle(selection)));
        else if (activityType == 1)
            searchView.setHint(String.format(getResources().getString(R.string.refine_search), getResources().getString(R.string.title_activity_history)));
        else if (activityType == 2)
            searchView.setHint(String.format(getResources().getString(R.string.refine_search), getResources().getString(R.string.title_activity_interactive)));
        else if (activityType == 3)
            searchView.setHint(String.format(getResources().getString(R.string.refine_search), getResources().getString(R.string.title_activity_downloads)));
        // One label per track. A tapped suggestion is turned back into a row index through
        // parsePageNumber, so labels and parsing must stay in step.
        List<String> titles = AmpliTubePrefs.buildPageLabels(listAdapter.getTracks());

        searchAdapter =
                new SuggestionAdapter(
                        this,
                        R.layout.refine_search_custom,
                        R.id.refine_search_id,
                        titles
                );

        // Suggestions appear after a single typed character.
        searchView.setThreshold(1);
        searchView.setAdapter(searchAdapter);

        // Each call of setupSearchBox adds one more watcher to the same view; onError calls it
        // again after a load-more.
        searchView.addTextChangedListener(AmpliTubeUtils.createFormattingWatcher(searchView));

        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Setting the same non-empty text again on focus makes the AutoCompleteTextView
                // filter again and show its dropdown.
                if (hasFocus && searchView.getText() != null && !searchView.getText().toString().isEmpty()) {
                    searchView.setText(searchView.getText());
                }
            }
        });

        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                if (arg0.getItemAtPosition(arg2) != null) {
                    // The chosen label is mapped back to a row, which is then played and scrolled
                    // into view.
                    int index = AmpliTubePrefs.parsePageNumber((String) arg0.getItemAtPosition(arg2));
                    playItemAt(listAdapter.getTracks(), index);
                    scrollToRow(index);
                }
            }
        });
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action only closes the keyboard and drops focus; the typed text does
                // not start a search.
                hideKeyboard();
                searchView.clearFocus();
                return true;
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // With nothing focused, a new unattached view stands in so the call still has a view to
        // take a token from.
        if (null == view) view = new View(this);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void restoreFromPlayer() {

        // Only an active session is restored; otherwise nothing is loaded here and onResume
        // finishes when there is no adapter.
        if (Boolean.TRUE.equals(PlaybackSessionHolder.getInstance().getActive())) {
            String intentSelection = getIntent().getStringExtra("selection");
            // Restores only when the intent names no selection or names the session's title; a
            // different selection is left unloaded by this path.
            if (null == intentSelection || intentSelection.equals(PlaybackSessionHolder.getInstance().getTitle())) {
                // The stored activity type takes the 0..3 mapping below.
                activityType = PlaybackSessionHolder.getInstance().getActivityType();

                if (activityType == 0) {
                    isPlayList = PlaybackSessionHolder.getInstance().getPinned();
                    selection = PlaybackSessionHolder.getInstance().getTitle();
                    nextPageToken = PlaybackSessionHolder.getInstance().getNextPageToken();
                    shuffleNextPageTokens = PlaybackSessionHolder.getInstance().getShuffleNextPageTokens();
                    shuffleQueries = PlaybackSessionHolder.getInstance().getShuffleQueries();
                } else if (activityType == 1)
                    selection = "##star##";
                else if (activityType == 2)
                    selection = "##feed##";
                else if (activityType == 3)
                    selection = "##downloads##";
                selectedIndex = PlaybackSessionHolder.getInstance().getSecondaryIndex();
                // Clearing the adapter makes loadItems build a fresh one over the session queue
                // instead of appending.
                listAdapter = null;
                // The session's queue is copied into the recent items so loadItems shows exactly
                // what is playing.
                PlaybackSessionHolder.getInstance().setRecentItems(PlaybackSessionHolder.getInstance().getQueueItems());
                loadItems();
                showPlayerFragment();
                // Called after the fragment transaction is committed; the scroll is posted, so it
                // runs after the list has the new adapter.
                scrollToRow(selectedIndex);

            }
        }
    }

    private void showPlayerFragment() {
        // Obtains the playback session with this activity as listener before the fragment is
        // attached.
        PlaybackSessionHolder.getInstance().getSession(getApplicationContext(), this);
        if (null != searchView) {
            hideKeyboard();
            searchView.setText(null);
            searchView.clearFocus();
        }
        listView.setItemChecked(PlaybackSessionHolder.getInstance().getSecondaryIndex(), true);
        listView.setSelection(PlaybackSessionHolder.getInstance().getSecondaryIndex());
        findViewById(R.id.divider3).setVisibility(View.VISIBLE);
        findViewById(R.id.playerFragmentRelativeLayout).setVisibility(View.VISIBLE);
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        playerFragment = new PlayerFragment();
        playerFragment.setHost(this);
        // Uses the intent's extras as the fragment arguments, marked isRestore, so the fragment
        // resumes the session rather than starting a new queue.
        Bundle bundle = getIntent().getExtras();
        bundle.putBoolean("isRestore", true);
        playerFragment.setArguments(bundle);
        mFragmentTransaction.add(R.id.playerFragment, playerFragment);
        mFragmentTransaction.commit();
    }

    /**
     * True when the session is active, the intent does not ask for a new activity, and the
     * intent's resolved selection is absent or equals the session title, as restoreFromPlayer
     * takes it.
     */
    private boolean isRestoring() {
        return Boolean.TRUE.equals(PlaybackSessionHolder.getInstance().getActive()) &&
                !getIntent().getBooleanExtra("initiateNewActivity", false) &&
                (null == resolveSelection() || resolveSelection().equals(PlaybackSessionHolder.getInstance().getTitle()));
    }

    private String resolveSelection() {
        // For types outside 0..3 this non-null value is returned and compared with the session
        // title; only a type 0 intent without a selection gives null, which isRestoring treats as
        // a match.
        String resolvedSelection = "NOT_FOUND_AS_NULL";
        int activityType = getIntent().getIntExtra("activityType", 0);
        if (activityType == 0)
            resolvedSelection = getIntent().getStringExtra("selection");
        else if (activityType == 1)
            resolvedSelection = "##star##";
        else if (activityType == 2)
            resolvedSelection = "##feed##";
        else if (activityType == 3)
            resolvedSelection = "##downloads##";
        return resolvedSelection;
    }

    private void applyBackground() {
        int background = AmpliTubePrefs.getThemeBackground(getApplicationContext());
        // -1 means no theme background is set, and the layout's own background is kept.
        if (-1 != background) {
            View rootLayout = findViewById(R.id.searchThumbnailsRelativeLayout);
            Drawable drawable = getResources().getDrawable(background);
            drawable.setAlpha(80);
            rootLayout.setBackground(drawable);
        }
    }

    private void applyDividerColors() {
        int color = AmpliTubePrefs.getThemeColor(getApplicationContext());
        if (-1 != color) {
            View divider1 = findViewById(R.id.divider1);
            View divider2 = findViewById(R.id.divider2);

            View divider3 = findViewById(R.id.divider3);
            View divider4 = findViewById(R.id.divider4);
            // A horizontal black, theme colour, black gradient; the single drawable object is set
            // on all four dividers.
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.BLACK, color, Color.BLACK});
            gradientDrawable.setCornerRadius(0f);
            divider1.setBackground(gradientDrawable);
            divider2.setBackground(gradientDrawable);
            divider3.setBackground(gradientDrawable);
            divider4.setBackground(gradientDrawable);

            findViewById(R.id.menuDivider1).setBackgroundColor(color);
            findViewById(R.id.menuDivider2).setBackgroundColor(color);

            ((EditText) findViewById(R.id.menuSearchAutoCompleteTextView)).setHighlightColor(color);
            ((ProgressBar) findViewById(R.id.searchProgressBar)).getIndeterminateDrawable()
                    .setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);
        }

    }

    // Simulate a click on one of the track list items.
    private void playItemAt(List<AudioItem> items, int index) {
        // Obtains the session and clears any search text before playing, so the dropdown closes
        // once a track is chosen.
        PlaybackSessionHolder.getInstance().getSession(getApplicationContext(), this);
        if (null != searchView) {
            hideKeyboard();
            searchView.setText(null);
            searchView.clearFocus();
        }
        // Rows cannot be removed once playback has started from this list.
        listAdapter.setRemovable(false);
        listView.setItemChecked(index, true);
        listView.setSelection(index);
        // The index must be valid for the list given, otherwise get throws.
        AudioItem item = items.get(index);
        // Only starred, downloads, playlist ("###!!###") and song ("!!!##!!!") selections record
        // the played item as most wanted.
        if (isSpecialSelection())
            AmpliTubePrefs.recordMostWanted(getApplicationContext(), item);
        findViewById(R.id.divider3).setVisibility(View.VISIBLE);
        findViewById(R.id.playerFragmentRelativeLayout).setVisibility(View.VISIBLE);
        // The first play creates the player fragment with the full list state; every later play
        // only asks the existing fragment to play another index.
        if (playerFragment == null) {
            // For shuffle and feed the intent is marked as not starting a new activity before its
            // extras are copied into the fragment arguments.
            if ("##shuffle##".equals(selection) || "##feed##".equals(selection))
                getIntent().putExtra("initiateNewActivity", false);
            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();

            playerFragment = new PlayerFragment();
            playerFragment.setHost(this);
            // The bundle carries the current fields rather than the original extras, so a
            // selection changed by a load-more reaches the fragment.
            Bundle bundle = getIntent().getExtras();
            bundle.putInt("activityType", activityType);
            bundle.putBoolean("isPlayList", isPlayList);
            bundle.putString("selection", selection);
            bundle.putString("nextPageToken", nextPageToken);
            bundle.putSerializable("shuffleNextPageTokens", (Serializable) shuffleNextPageTokens);
            bundle.putSerializable("shuffleQueries", (Serializable) shuffleQueries);
            bundle.putInt("selectedIndex", index);
            playerFragment.setArguments(bundle);
            mFragmentTransaction.add(R.id.playerFragment, playerFragment);
            mFragmentTransaction.commit();
        } else {
            playerFragment.playIndex(index);
        }
    }

    private void runPlaylistTask(boolean isUpdate, String playlistId, AudioItem entryTrack) {
        // isUpdate true adds to an existing playlist, false creates one; playlistId is the name
        // followed by "###!!###". onData receives the result.
        playlistTask = new FileTask(this, isUpdate, playlistId, entryTrack);
        playlistTask.listener = this;
        playlistTask.execute();
    }

    private void setSearchIcon(String q) {
        Resources r = getResources();
        // Microphone is the default; fixed keys get their own icons. Any selection containing
        // "###!!###" gets the playlist icon, except exactly "Shared with me###!!###", which gets
        // the transfer icon.
        int iconResId = R.mipmap.microphone;
        if (q.equals("##star##"))
            iconResId = R.mipmap.star;
        else if (q.equals("##feed##"))
            iconResId = R.mipmap.dj;
        else if (q.equals("##downloads##"))
            iconResId = R.mipmap.import_lists;
        else if (q.equals("##shuffle##"))
            iconResId = R.mipmap.shuffle;
        else if (q.contains("###!!###")) {
            if (q.equals("Shared with me###!!###"))
                iconResId = R.mipmap.transfer;
            else {
                iconResId = R.mipmap.playlist;
            }
        } else if (q.contains("!!!##!!!")) {
            iconResId = R.mipmap.song;
        }
        // mutate() gives this drawable its own state, so the colour filter does not tint other
        // users of the same resource.
        Drawable draw = r.getDrawable(iconResId).mutate();
        int color = AmpliTubePrefs.getThemeColor(getApplicationContext());
        if (-1 != color)
            draw.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        // A square icon as high as one text line, drawn at the start of the search box.
        draw.setBounds(0, 0, searchView.getLineHeight(), searchView.getLineHeight());
        searchView.setCompoundDrawables(draw, null, null, null);
        searchView.setCompoundDrawablePadding(25);
    }

    @Override
    public void hideControls() {
        // Hiding the player controls snaps the list back to the playing row.
        scrollToSelection();
    }

    @Override
    public AppCompatActivity getHostActivity() {
        return this;
    }

    @Override
    public void removeGroup(String group) {

    }

    /**
     * Action codes: 4 shows the description, 2 opens EditArtistsActivity with the track, 3 starts
     * an export task, -1 removes the row and 1 starts adding it to a playlist. Other codes do
     * nothing, as does an empty or missing adapter.
     */
    @Override
    public void onItemAction(int index, int action) {
        if (listAdapter != null && !listAdapter.isEmpty()) {
            AudioItem track = listAdapter.getItem(index);
            if (action == 4) {
                showDescription(track);
            } else if (action == 2) {
                // The source URL plus "!!!##!!!" is the key passed as "dispatchAddSong", next to
                // the track itself.
                String path = track.getSourceUrl() + "!!!##!!!";
                Intent intent = new Intent(this, EditArtistsActivity.class);
                intent.putExtra("dispatchAddSong", path);
                intent.putExtra("dispatchAddSongData", track);
                startActivity(intent);
            } else if (action == 3) {
                // ExportTask reports back through onDownloaded, which shares the resulting file.
                shareTask = new ExportTask(this, track, 0);
                shareTask.listener = this;
                shareTask.execute();
            } else if (action == -1) {
                // pendingItem must be set before startDeleteTask, which builds its FileTask from
                // it.
                pendingItem = track;
                listView.setItemChecked(index, false);
                listAdapter.remove(track);
                // Ordinary lists delete through a DatabaseTask given the playlist name and id;
                // playlist, song and downloads selections delete the file through FileTask, whose
                // result onData handles.
                if (!selection.contains("###!!###") && !selection.contains("!!!##!!!") && !selection.equals("##downloads##"))
                    new DatabaseTask(this, new String[]{track.getPlaylistName(), track.getId()}, -1).execute();
                else
                    startDeleteTask();
                // Removing the last row removes the selection from the stored artists and closes
                // the screen.
                if (listAdapter == null || listAdapter.isEmpty()) {
                    AmpliTubePrefs.removeArtist(getApplicationContext(), selection);
                    finish();
                }
            } else if (action == 1) {
                pendingItem = track;
                // A fetch-all task. onData then opens the add-playlist dialog with the fetched
                // playlist ids.
                startNewPlaylistTask();
            }
        }
    }

    @Override
    public void seekTo(long position) {
        if (null != playerFragment)
            playerFragment.seekTo(position);
    }

    @Override
    public void play() {
        // With no player yet, play starts at row 0, which needs a loaded adapter with at least one
        // track.
        if (null == playerFragment) {
            playItemAt(listAdapter.getTracks(), 0);
            if (!hasScrolledToSelection) {
                scrollToRow(0);
                hasScrolledToSelection = true;
            }
        } else {
            // Once a player exists, play only toggles between playing and paused.
            playerFragment.togglePlayPause();
        }
    }

    @Override
    public void skipToNext() {
        if (null != playerFragment) {
            // The index skipToNext() returns is the row to mark. Marking is skipped while tracking is
            // off.
            int item = playerFragment.skipToNext();
            if (isSelectionTracking) {
                listView.setItemChecked(item, true);
                listView.setSelection(item);
            }
        }

    }

    @Override
    public void rewind() {
    }

    @Override
    public void skipToPrevious() {
        if (null != playerFragment) {
            // Same as skipToNext: the returned index is checked and shown only while tracking is
            // on.
            int item = playerFragment.skipToPrevious();
            if (isSelectionTracking) {
                listView.setItemChecked(item, true);
                listView.setSelection(item);
            }
        }
    }

    @Override
    public void fastForward() {
    }

    public void showDescription(final AudioItem track) {
        View promptView = LayoutInflater.from(this).inflate(R.layout.activity_tube_description, null);
        // A bottom sheet that fills the width; it cannot be cancelled, so only the close button
        // dismisses it.
        final Dialog dialog = new Dialog(this, R.style.MaterialDialogSheet);

        dialog.setContentView(promptView);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();

        final TextView headerText = promptView.findViewById(R.id.tubeDescriptionHeaderText);
        Spanned spanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The header shows the source URL parsed as HTML; the legacy flag is needed from N on,
            // and the single-argument form is used below it.
            spanned = Html.fromHtml(track.getSourceUrl(), Html.FROM_HTML_MODE_LEGACY);
        }

        else {
            spanned = Html.fromHtml(track.getSourceUrl());
        }
        headerText.setText(spanned);
        TextView descriptionTextView = promptView.findViewById(R.id.tubeDescriptionTextView);

        // A null or blank format falls back to the fixed message.
        String description = track.getFormat() != null && !track.getFormat().trim().isEmpty()?track.getFormat() : "Additional information is currently unavailable.";
        descriptionTextView.setText(description);
        final ImageButton closeButton = promptView.findViewById(R.id.approveTubeDescription);

        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        int color = AmpliTubePrefs.getThemeColor(getApplicationContext());
        if (-1 != color) {
            final ImageButton logo = promptView.findViewById(R.id.tubeDescriptionHeaderLogo);
            logo.setColorFilter(color);
            promptView.findViewById(R.id.tubeDescriptionDividerTop).setBackgroundColor(color);
            promptView.findViewById(R.id.tubeDescriptionDividerBottom).setBackgroundColor(color);
            closeButton.setColorFilter(color);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                closeButton.setBackground(AmpliTubeUtils.createRipple(color));
            }
        }

    }

    @Override
    public void onDownloaded(String title, File file) {
        if (file != null) {
            // Shares the exported file with the title in the message text, only when the export
            // produced a file.
            String sendPlaylistBody = String.format(getResources().getString(R.string.share_playlist_sms_content), title);
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("application/amp3");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, sendPlaylistBody);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The content URI comes from the FileProvider at package name + ".provider", and the
            // read grant lets the receiving app open it.
            sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                    getApplicationContext(),
                    getPackageName() + ".provider", file));
            // Starts sharing only when some activity handles the intent, so a missing handler is
            // skipped rather than thrown.
            if (sharingIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(sharingIntent);
            }
        }
        // Runs whether or not a file was produced, so the progress state is always cleared.
        hideProgress();
    }

    public void showAddPlaylistDialog(List<String> playlists) {
        View promptView = LayoutInflater.from(this).inflate(R.layout.activity_add_playlist, null);
        addPlaylistProgressBar = promptView.findViewById(R.id.addPlaylistDialogProgressBar);
        addPlaylistProgressBar.setVisibility(View.GONE);
        PowerSpinnerView spinner = promptView.findViewById(R.id.addFromExistingPlaylistSpinner);
        // Turns the stored ids into display names by cutting at "###!!###"; with none, the spinner
        // hint says so.
        List<String> listItems = extractPlaylistNames(playlists);
        String hint_value = listItems.size() == 0 ? "There are no existing playlists" : "Please specify";
        spinner.setHint(hint_value);
        spinner.setItems(listItems);
        addPlaylistDialog = new Dialog(this, R.style.MaterialDialogSheet);

        addPlaylistDialog.setContentView(promptView);
        // Not cancelable, so the dialog closes only through the abort button or onData after a
        // successful add.
        addPlaylistDialog.setCancelable(false);
        addPlaylistDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        addPlaylistDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        addPlaylistDialog.getWindow().setGravity(Gravity.BOTTOM);
        addPlaylistDialog.show();
        final ImageButton abortButton = promptView.findViewById(R.id.abortFromNewPlaylist);
        abortButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                addPlaylistDialog.dismiss();
            }
        });

        // Picking an existing playlist adds pendingItem at once as an update; pendingItem was set
        // by action 1 in onItemAction.
        spinner.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int oldIndex, String oldItem, int newIndex, String newItem) {
                pendingItem.setPlaylistName(newItem);
                runPlaylistTask(true, newItem + "###!!###", pendingItem);
            }
        });

        final TextInputLayout nameLayout = promptView.findViewById(R.id.addPlaylistNameValueInputLayout);
        final EditText nameEditText = promptView.findViewById(R.id.addPlaylistNameValueTextView);
        nameEditText.addTextChangedListener(AmpliTubeUtils.createFormattingWatcherWithError(nameLayout, nameEditText));
        nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // A non-empty spinner text means an existing playlist and an update; otherwise
                    // the typed name creates a new playlist, and an empty name shows the
                    // required-field error.
                    String selected = spinner.getText().toString();
                    // what if nothing has been selected to begin with?
                    // what if the user has merely clicked on the "done" button with no selection having been made
                    if (!selected.equals("")) {
                        pendingItem.setPlaylistName(selected);
                        runPlaylistTask(true, selected + "###!!###", pendingItem);
                    } else {
                        String newName = AmpliTubeUtils.trimTrailingWhitespace(nameEditText.getText().toString());
                        if (null == newName || newName.isEmpty()) {
                            nameLayout.setError(getResources().getString(R.string.error_at_least_one_field_is_required));
                        } else {
                            pendingItem.setPlaylistName(newName);
                            runPlaylistTask(false, newName + "###!!###", pendingItem);

                        }
                    }
                    return true;
                }
                return false;
            }
        });

        final ImageButton successButton = promptView.findViewById(R.id.addToNewPlaylist);
        successButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same rule as the keyboard Done action: spinner text first, then the typed name,
                // else the error.
                String selected = spinner.getText().toString();
                // what if nothing has been selected to begin with?
                // what if the user has merely clicked on the "done" button with no selection having been made
                if (!selected.equals("")) {
                    pendingItem.setPlaylistName(selected);
                    runPlaylistTask(true, selected + "###!!###", pendingItem);
                } else {
                    String newName = AmpliTubeUtils.trimTrailingWhitespace(nameEditText.getText().toString());
                    if (null == newName || newName.isEmpty()) {
                        nameLayout.setError(getResources().getString(R.string.error_at_least_one_field_is_required));
                    } else {
                        pendingItem.setPlaylistName(newName);
                        runPlaylistTask(false, newName + "###!!###", pendingItem);

                    }
                }

            }
        });

        // -1 means no theme colour, and the layout's default colours stay.
        int color = AmpliTubePrefs.getThemeColor(getApplicationContext());
        if (-1 != color) {
            final ImageButton logo = promptView.findViewById(R.id.addPlaylistsHeaderLogo);
            logo.setColorFilter(color);
            promptView.findViewById(R.id.addPlaylistsDividerTop).setBackgroundColor(color);
            nameEditText.setHighlightColor(color);
            promptView.findViewById(R.id.addPlaylistsDividerBottom).setBackgroundColor(color);
            successButton.setColorFilter(color);
            abortButton.setColorFilter(color);
            ((ProgressBar) promptView.findViewById(R.id.addPlaylistDialogProgressBar)).getIndeterminateDrawable()
                    .setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                successButton.setBackground(AmpliTubeUtils.createRipple(color));
                abortButton.setBackground(AmpliTubeUtils.createRipple(color));
            }
        }

    }


    public void addItems(final List<AudioItem> items, boolean shouldAppend) {
        if (items != null && !items.isEmpty()) {
            // A non-append call replaces the adapter and rewires the list; only types 0 and 3
            // (AudioListAdapter), 1 (HistoryAdapter) and 2 (FeedAdapter) create one.
            if (!shouldAppend) {
                if (activityType == 0)
                    listAdapter = new AudioListAdapter(this, activityType, selection, items);
                else if (activityType == 1)
                    listAdapter = new HistoryAdapter(this, items);
                else if (activityType == 3)
                    listAdapter = new AudioListAdapter(this, activityType, selection, items);
                else if (activityType == 2)
                    listAdapter = new FeedAdapter(this, items);
                // The adapter reports row actions back to onItemAction.
                listAdapter.setOnItemActionListener(this);
                listView = findViewById(R.id.videos_listview);
                // Drag sorting is set up before the adapter is attached to the list.
                DragSortHelper.configureDragSort(this, listView, listAdapter);
                listView.setAdapter(listAdapter);
                // Reaching the end of the list calls loadMore, which pages either search or
                // shuffle results.
                listView.setOnScrollListener(new EndlessScrollListener() {
                    @Override
                    public void onLoadMore(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemsCount) {
                        loadMore();
                    }
                });
                // A tap turns selection tracking back on and plays the row from the list passed to
                // this call; only the first tap also scrolls to it.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, final int index, long arg3) {
                        isSelectionTracking = true;
                        playItemAt(items, index);
                        if (!hasScrolledToSelection) {
                            scrollToRow(index);
                            hasScrolledToSelection = true;
                        }
                    }
                });
            } else {
                // Appending keeps the adapter and adds the new tracks after the existing ones.
                listAdapter.addAll(items);
                if (null != searchAdapter) {
                    // The suggestions are rebuilt over all tracks so new pages can be found.
                    searchAdapter.setAllItems(AmpliTubePrefs.buildPageLabels(listAdapter.getTracks()));
                    // If the user is typing, the text is cleared and appended again so the
                    // dropdown filters over the new labels.
                    if (searchView.hasFocus() && searchView.getText() != null && !searchView.getText().toString().isEmpty()) {
                        Editable text = searchView.getText();
                        searchView.setText("");
                        searchView.append(text);
                    }
                }
                // The player's queue gets only the newly loaded items, and the list is redrawn so
                // rows and queue stay aligned.
                if (null != playerFragment) {
                    playerFragment.setQueue(items);
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void setPanelState(boolean expanded, int oldIndex, int newIndex) {
        // Moves the queue item in the player, then either snaps to the playing row when expanded
        // or checks the new position; nothing happens while tracking is off or before a player
        // exists.
        if (null != playerFragment && isSelectionTracking) {
            playerFragment.moveQueueItem(oldIndex, newIndex);
            if (expanded)
                scrollToSelection();
            else {
                listView.setItemChecked(newIndex, true);
            }
        }
    }

    @Override
    public void onResult(Object result) {
        // Reads the ShuffleTask held in shuffleTask, whose tokens and queries replace the old ones
        // so the next loadMore continues from them.
        List<AudioItem> items = shuffleTask.getResults();
        shuffleNextPageTokens = shuffleTask.getPageTokens();
        shuffleQueries = shuffleTask.getTitles();
        // Results are always appended; an empty page leaves the list and adapter untouched.
        if (null != items && items.size() > 0)
            addItems(items, true);
        hideProgress();
    }

    @Override
    public void onError(Object result) {

        // Reads the load-more SearchTask held in loadMoreTask; an empty result changes nothing
        // except hiding progress.
        List<AudioItem> items = loadMoreTask.getTracks();
        if (null != items && !items.isEmpty()) {
            String query = loadMoreTask.getQuery();
            // When the task answered a different query, the list is cleared and now shows that
            // query; tracking stops so playback of the old list does not move the checked row.
            if (!query.equals(selection)) {
                isSelectionTracking = false;
                selection = query;
                listAdapter.clear();
            }
            // Rebuilt so the icon, hint and suggestions match the possibly new selection; addItems
            // below then refreshes the labels with the appended tracks.
            setupSearchBox();
            isPlayList = selection.contains("###!!###");
            // Stores the next page token so the following scroll to the end continues paging.
            nextPageToken = loadMoreTask.getPage();
            addItems(loadMoreTask.getTracks(), true);
        }
        hideProgress();
    }

    public void showProgress() {
        // With the add-playlist dialog open, only its bar is shown; otherwise the search bar is
        // shown and the window stops taking touches until hideProgress.
        if (null != addPlaylistDialog && addPlaylistDialog.isShowing() && null != addPlaylistProgressBar)
            addPlaylistProgressBar.setVisibility(View.VISIBLE);
        else if (null != searchProgressBar && searchProgressBar.getVisibility() == View.GONE) {
            searchProgressBar.setVisibility(View.VISIBLE);
            // Set only when the bar goes from GONE to visible, so repeated calls do not stack the
            // flag.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    public void hideProgress() {
        // Both bars are handled independently, so one call clears whichever is showing.
        if (null != addPlaylistDialog && addPlaylistDialog.isShowing() && null != addPlaylistProgressBar)
            addPlaylistProgressBar.setVisibility(View.GONE);
        // The not-touchable flag is cleared only when showProgress had made the search bar
        // visible.
        if (null != searchProgressBar && searchProgressBar.getVisibility() == View.VISIBLE) {
            searchProgressBar.setVisibility(View.GONE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    @Override
    public void onData(Object result) {
        // playlistTask is in one of three modes. Fetch-all stores the ids and opens the dialog,
        // remove-file removes the track from most wanted, and any other mode is an add to a
        // playlist.
        if (playlistTask.isFetchAll()) {
            AmpliTubePrefs.addArtists(getApplicationContext(), playlistTask.getPlaylistIds());
            showAddPlaylistDialog(playlistTask.getPlaylistIds());
        } else if (playlistTask.isRemoveFile()) {
            AmpliTubePrefs.removeMostWantedById(getApplicationContext(), playlistTask.getTrack().getId());
            // After the last file is removed, the selection is dropped from the artists and the
            // screen goes back; the return value of handleBack is not used here.
            if (listAdapter == null || listAdapter.isEmpty()) {
                AmpliTubePrefs.removeArtist(getApplicationContext(), selection);
                handleBack();
            }
        } else {
            //if not already a playlist, include in artists list
            if (!playlistTask.isPlaylistTrack())
                AmpliTubePrefs.addArtist(getApplicationContext(), playlistTask.getPlaylistId());
            // The dialog closes only on success, so a failed add leaves it open to retry.
            if (playlistTask.isSuccess() && null != addPlaylistDialog && addPlaylistDialog.isShowing()) {
                addPlaylistDialog.dismiss();
            }
        }
        hideProgress();
    }

    @Override
    public void setPlaying(boolean playing) {
    }

    @Override
    public void setPlayingIndex(int index) {
        // Follows the playing index in the list only while tracking is on.
        if (isSelectionTracking) {
            listView.setItemChecked(index, true);
            listView.setSelection(index);
        }
    }

    @Override
    public void removeEntry(String item) {

    }

    @Override
    public void shareEntry(String item) {

    }

    @Override
    public void editEntry(String item) {

    }

    @Override
    public void deleteHistoryEntry(String item) {
        // History entries are stored with the "##searchhistory##" suffix, so it is added here
        // before removing.
        AmpliTubePrefs.removeSearchHistory(getApplicationContext(), item + "##searchhistory##");
    }

    public boolean handleBack() {
        // While video is showing, back brings the launcher forward and returns false, so the
        // activity is not ended.
        if (playerFragment != null && playerFragment.isVideoVisible()) {
            AmpliTubeUtils.bringLauncherToFront(this);
            return false;
        } else {
            // Otherwise it opens MainActivity and returns true, so onBackPressed also ends this
            // activity.
            Intent intent = new Intent(this, MainActivity.class);
            startWithFlags(intent);
            return true;
        }
    }

    private void startWithFlags(Intent intent) {
        // CLEAR_TOP brings an existing MainActivity to the top by finishing the activities above
        // it, and "showLogo" false is passed along.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("showLogo", false);
        startActivity(intent);
    }

    private List<String> extractPlaylistNames(List<String> items) {
        List<String> list = new ArrayList<>();
        if (null == items || items.isEmpty())
            return list;
        for (String artist : items) {
            // The marker has no regex metacharacters, so it splits literally; for example
            // "Road###!!###" gives ["Road"] and the name "Road".
            String[] artists = artist.split("###!!###");
            list.add(artists[0]);
        }
        return list;
    }

    protected void startNewPlaylistTask() {
        // The context-only constructor gives the fetch-all mode that onData checks through
        // isFetchAll.
        playlistTask = new FileTask(this);
        playlistTask.listener = this;
        playlistTask.execute();
    }

    protected void startDeleteTask() {
        // Built from the current selection and pendingItem, so onItemAction sets pendingItem
        // first.
        playlistTask = new FileTask(this, selection, pendingItem, true);
        playlistTask.listener = this;
        playlistTask.execute();
    }

    public void scrollToRow(final int index) {
        // Posted with a 10 ms delay so it runs after the list has taken in pending adapter or
        // layout changes.
        listView.postDelayed(new Runnable() {
            public void run() {
                listView.setItemChecked(index, true);
                // A zero-distance smooth scroll halts any fling in progress, so setSelection is
                // not overridden by it.
                listView.smoothScrollBy(0,0);
                listView.setSelection(index);
            }
        }, 10);
    }

    public void scrollToSelection() {
        // Falls back to row 0 when there is no player or tracking is off.
        int selectionItemIndex = 0;
        if (null != playerFragment && isSelectionTracking) {
            listView.setItemChecked(PlaybackSessionHolder.getInstance().getSecondaryIndex(), true);
            listView.smoothScrollBy(0, 0);
            selectionItemIndex = PlaybackSessionHolder.getInstance().getSecondaryIndex();
        } else {
            listView.smoothScrollBy(0, 0);
        }
        listView.setSelection(selectionItemIndex);
    }

    public void loadMore() {
        // The shuffle selection pages through its own tokens; other selections page only while a
        // next-page token exists.
        if (selection.equals("##shuffle##")) {
            startShuffleTask();
        } else if (null != nextPageToken && !nextPageToken.isEmpty())
            startLoadMoreTask();
    }

    protected void startLoadMoreTask() {
        // Its tracks, query and next page are read back in onError.
        loadMoreTask = new SearchTask(this, selection, nextPageToken);
        loadMoreTask.listener = this;
        loadMoreTask.execute();
    }

    public void startShuffleTask()
    {
        if (hasShuffleTokens()) {
            // Runs only when at least one shuffle query still has a page to load.
            shuffleTask = new ShuffleTask(this, shuffleQueries, shuffleNextPageTokens);
            shuffleTask.listener = this;
            shuffleTask.execute();
        }
    }

    public boolean hasShuffleTokens() {
        // True if any token is non-null and non-empty; for example [null, "", "x"] gives true,
        // while an empty or null list gives false.
        if (null != shuffleNextPageTokens && shuffleNextPageTokens.size() > 0) {
            for (String token : shuffleNextPageTokens) {
                if (null != token && !token.isEmpty())
                    return true;
            }
        }
        return false;
    }

}
