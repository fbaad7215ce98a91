/*
 * Runs one text-entry screen whose mode comes from intent extras: an online search
 * (dispatchSearch), adding a song to a playlist (dispatchAddSong), renaming a saved entry
 * (editExisting), or, with none of these, recording the text and returning to MainActivity.
 * onCreate reads the extras, themes the views, fills the input and picks a suggestion adapter.
 * Typing starts a SuggestionTask, whose results come back through onSuggestionsReady. The confirm
 * button, the keyboard action and a list tap all lead to submitSearch, which either finishes at
 * once or starts a SearchTask or FileTask. onError reads the SearchTask results and onData the
 * FileTask result; both hide the progress bar and then either leave the screen or re-enable
 * suggestions for another try.
 */
package com.software.cohen.avi.amplitube;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.software.cohen.avi.amplitube.room.DatabaseTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditArtistsActivity extends AppCompatActivity implements DataCallback, ErrorCallback, SuggestionListener, EntryActionListener {

    /**
     * Kept as fields so the callbacks can read results back: onError reads searchTask, and
     * onSuggestionsReady reads suggestionTask.
     */
    private SearchTask searchTask;
    private SuggestionTask suggestionTask;

    /**
     * Mode values read from the intent in onCreate; dispatchSong is only read when dispatchAddSong
     * is present.
     */
    private boolean dispatchSearch;
    private String dispatchAddSong;
    private String editExisting;
    private AudioItem dispatchSong;

    private EditText searchInput;

    private ListView resultsList;

    /**
     * Set to true when a list item is picked, so the setText that follows does not start a
     * suggestion fetch; it goes back to false when a task comes back without a result.
     */
    private boolean suppressSuggestions = false;

    /**
     * Null until onCreate assigns it, which is why showProgress and hideProgress check for null.
     */
    private ProgressBar progressBar = null;


    /**
     * Always assigned in onCreate, because the three mode branches there cover every combination
     * of extras.
     */
    private SearchSuggestionAdapter suggestionAdapter;

    /**
     * Read by onData, which relies on this task having been started by startAddSongTask.
     */
    private FileTask addSongTask;

    private TextInputLayout inputLayout;
    private CheckBox saveCheckBox;


    /**
     * Registers this activity as listener before execute, so the result reaches onData.
     */
    private void startAddSongTask(boolean add, String albumName, AudioItem song) {
        addSongTask = new FileTask(this, add, albumName, song);
        addSongTask.listener = this;
        addSongTask.execute();
    }

    /**
     * -1 means no theme background is saved; alpha 80 out of 255 keeps the image faint behind the
     * content.
     */
    private void applyBackgroundImage() {
        int newBackground = AmpliTubePrefs.getThemeBackground(this.getApplicationContext());
        if (-1 != newBackground) {
            View mainLayout = findViewById(R.id.editArtistsRelativeLayout);
            Drawable background = getResources().getDrawable(newBackground);
            background.setAlpha(80);
            mainLayout.setBackground(background);
        }
    }

    private void applyColorTheme() {
        // -1 means no theme color is saved, and the whole tint step is then skipped.
        int newColor = AmpliTubePrefs.getThemeColor(this.getApplicationContext());
        if (-1 != newColor) {
            // logo button
            ImageButton logo = (ImageButton) findViewById(R.id.activityLogoButton);
            logo.setColorFilter(newColor);
            // info button
            ImageButton info = (ImageButton) findViewById(R.id.activityAboutButton);
            info.setColorFilter(newColor);
            // layout dividers
            findViewById(R.id.dividerTop).setBackgroundColor(newColor);
            findViewById(R.id.dividerMiddle).setBackgroundColor(newColor);
            findViewById(R.id.dividerBottom).setBackgroundColor(newColor);
            findViewById(R.id.menuDivider1).setBackgroundColor(newColor);
            findViewById(R.id.menuDivider2).setBackgroundColor(newColor);
            // checkbox update
            CheckBox saveCheckBox = (CheckBox) findViewById(R.id.saveSearchCheckBox);
            // Button tint lists and the ripple backgrounds below are only applied on Lollipop and
            // later.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                saveCheckBox.setButtonTintList(ColorStateList.valueOf(newColor));
            }
            saveCheckBox.setHighlightColor(newColor);

            ImageButton confirmButton = (ImageButton) findViewById(R.id.confirmButton);
            confirmButton.setColorFilter(newColor);
            ImageButton cancelButton = (ImageButton) findViewById(R.id.cancelButton);
            cancelButton.setColorFilter(newColor);

            EditText editArtistTextView = (EditText) findViewById(R.id.editArtistsTextView);
            editArtistTextView.setHighlightColor(newColor);

            // progress bar update
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBarEditArtists);
            progressBar.getIndeterminateDrawable().setColorFilter(
                    newColor, PorterDuff.Mode.MULTIPLY);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                logo.setBackground(AmpliTubeUtils.createRipple(newColor));
                info.setBackground(AmpliTubeUtils.createRipple(newColor));

                confirmButton.setBackground(AmpliTubeUtils.createRipple(newColor));
                cancelButton.setBackground(AmpliTubeUtils.createRipple(newColor));
            }
        }


    }

    @Override
    public void onSuggestionsReady(Object data) {
        // If the input was cleared while the fetch ran, the results are dropped so stale
        // suggestions do not show.
        if (!searchInput.getText().toString().isEmpty()) {
            // update the suggestions dropdown with the newly fetched suggestions
            String[] suggestions = suggestionTask.getSuggestions();
            if (null != suggestions && suggestions.length > 0) {
                List<String> newSuggestions = new ArrayList<String>(Arrays.asList(suggestions));
                // New entries are added to the adapter and then filtered against the query the
                // task was started with, not the current text.
                suggestionAdapter.addAll(newSuggestions);
                suggestionAdapter.getFilter().filter(suggestionTask.getQuery());

            }
        }
    }


    @Override
    public void onData(Object data) {
        hideProgress();
        // On failure the progress bar is hidden and the screen stays open for another try, with
        // suggestions enabled again.
        if (addSongTask.isSuccess()) {
            // add the playlist name as a saved search
            AmpliTubePrefs.addArtist(this.getApplicationContext(), addSongTask.getPlaylistId());

            finish();
        } else
            suppressSuggestions = false;
    }

    /**
     * Required by EntryActionListener; this screen takes no action for remove, share, edit or
     * group removal.
     */
    @Override
    public void removeEntry(String entry) {

    }

    @Override
    public void onError(Object error) {

        // With no tracks the screen stays open, the progress bar is hidden and suggestions are
        // enabled again.
        if (null == searchTask.getTracks() || searchTask.getTracks().isEmpty()) {
            resultsList.setItemChecked(-1, true);
            suppressSuggestions = false;
            hideProgress();
            return;
        }

        String searchString = searchTask.getQuery();
        // The query is saved as an artist only when the checkbox is ticked, but it always goes
        // into the search history with the history marker appended.
        if (saveCheckBox.isChecked()) {
            AmpliTubePrefs.addArtist(this.getApplicationContext(), searchString);
        }
        AmpliTubePrefs.addSearchHistory(this.getApplicationContext(),
                searchString + "##searchhistory##");

        Intent intent = new Intent(this, AudioThumbnailsActivity.class);
        intent.putExtra("selection", searchString);

        // The track list travels through the shared PlaybackSessionHolder rather than in the
        // intent; only the query and the next page token are put in extras.
        PlaybackSessionHolder.getInstance().setRecentItems(searchTask.getTracks());

        intent.putExtra("nextPageToken", searchTask.getPage());
        startActivity(intent);

        hideProgress();
        finish();
    }

    @Override
    public void shareEntry(String entry) {

    }

    @Override
    public void editEntry(String entry) {

    }

    @Override
    public void removeGroup(String group) {

    }

    @Override
    public void deleteHistoryEntry(String entry) {
        // History entries are stored with the "##searchhistory##" suffix, so it is appended before
        // removal; for example "queen" removes "queen##searchhistory##" from both the prefs and
        // the adapter.
        AmpliTubePrefs.removeSearchHistory(this.getApplicationContext(),
                entry + "##searchhistory##");
        suggestionAdapter.removeEntry(entry + "##searchhistory##");
    }

    public void cancel() {
        finish();
    }

    protected void startSearch(String query, boolean saved) {
        // The saved flag is the checkbox state at submit time; this activity becomes the task
        // listener so results come back to the callbacks.
        searchTask = new SearchTask(this, query, null, saved);
        searchTask.listener = this;
        searchTask.execute();

    }

    public void submitSearch() {
        String strWithoutSpaces = searchInput.getText().toString();
        // Cleans the text with AmpliTubeUtils.trimTrailingWhitespace; an empty result shows the
        // required-field error and aborts with the screen still open.
        strWithoutSpaces = AmpliTubeUtils.trimTrailingWhitespace(strWithoutSpaces);

        if (strWithoutSpaces.isEmpty()) {
            inputLayout.setError(
                    getResources().getString(R.string.error_this_field_is_required));
            inputLayout.setVisibility(View.VISIBLE);
            inputLayout.requestFocus();
            return;
        }

        // Modes are checked in a fixed order: dispatchSearch wins over dispatchAddSong, which wins
        // over editExisting; plain search is the fallback.
        if (dispatchSearch) {
            startSearch(strWithoutSpaces, saveCheckBox.isChecked());
        } else if (null != dispatchAddSong) {
            // Without song data nothing is started and the screen stays open.
            if (null != dispatchSong) {
                // this is an add to existing playlist action
                dispatchSong.setPlaylistName(strWithoutSpaces);
                // The new name gets the "!!!##!!!" suffix, the same marker onCreate strips for
                // display.
                startAddSongTask(false, strWithoutSpaces + "!!!##!!!",
                        dispatchSong);
            }
        } else {
            if (null != editExisting) {
                DatabaseTask updateTask;
                // The database is updated only when the old name carries one of the two markers,
                // and the new name keeps that same marker; renaming "rock!!!##!!!" to "jazz" sends
                // {"rock!!!##!!!", "jazz!!!##!!!", "jazz"}.
                if (editExisting.contains("!!!##!!!")) {
                    String[] updateParams = new String[]{editExisting,
                            strWithoutSpaces + "!!!##!!!", strWithoutSpaces};
                    updateTask = new DatabaseTask(this,
                            updateParams, 14);
                    updateTask.execute();
                } else if (editExisting.contains("###!!###")) {
                    String[] updateParams = new String[]{editExisting,
                            strWithoutSpaces + "###!!###", strWithoutSpaces};
                    updateTask = new DatabaseTask(this,
                            updateParams, 14);
                    updateTask.execute();
                }
                // Prefs are renamed in every edit case, marker or not.
                AmpliTubePrefs.renameArtist(this, this.getApplicationContext(),
                        editExisting, strWithoutSpaces);

            } else {
                // this is a search AmpliTube action
                if (saveCheckBox.isChecked()) {
                    AmpliTubePrefs.addArtist(this.getApplicationContext(), strWithoutSpaces);
                }
                AmpliTubePrefs.addSearchHistory(this.getApplicationContext(),
                        strWithoutSpaces + "##searchhistory##");

                Intent intent = new Intent(this, MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity forward and drops the activities above
                // it; showLogo false is passed along to it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("showLogo", false);
                startActivity(intent);
            }

            // Only the edit and plain-search paths close here; the search and add-song paths close
            // from onError and onData.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_artists);
        // Theming runs right after setContentView, because it needs the inflated views; the fields
        // are looked up afterwards.
        applyBackgroundImage();

        applyColorTheme();

        progressBar = (ProgressBar) findViewById(R.id.progressBarEditArtists);
        progressBar.setVisibility(View.GONE);

        inputLayout = (TextInputLayout) findViewById(R.id.editArtistsInputLayout);

        searchInput = (EditText) findViewById(R.id.editArtistsTextView);

        searchInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);

        saveCheckBox = (CheckBox) findViewById(R.id.saveSearchCheckBox);

        View layout = findViewById(R.id.editArtistsRelativeLayout);
        // Makes the layout's current background translucent with the same alpha of 80.
        layout.getBackground().setAlpha(80);

        dispatchSearch = getIntent().getBooleanExtra("dispatchSearch", false);
        dispatchAddSong = getIntent().getStringExtra("dispatchAddSong");
        if (null != dispatchAddSong) {
            dispatchSong = getIntent().getParcelableExtra("dispatchAddSongData");
            TextView txtView = (TextView) findViewById(R.id.activityTitleTextView);
            txtView.setText(getResources().getText(R.string.title_activity_add_existing_tube));

            ImageButton logo = (ImageButton) findViewById(R.id.activityLogoButton);

            logo.setImageResource(R.mipmap.more);

            saveCheckBox.setVisibility(View.GONE);

            // The display name is the text before "!!!##!!!"; for example "Road Trip!!!##!!!"
            // shows "Road Trip", and a name without the marker is shown whole.
            String playlistName = dispatchAddSong.split("!!!##!!!")[0];
            searchInput.setText(playlistName);
            searchInput.setSelection(playlistName.length());
            // The DONE action lets the keyboard submit through the editor action listener set up
            // below.
            searchInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

            searchInput.setHint(String.format(
                    getResources().getString(R.string.refine_add),
                    playlistName));

            // setup suggestions adapter for the 'add song to playlist' case
            suggestionAdapter = new SearchSuggestionAdapter(
                    this, R.layout.custom_list_view_item,
                    searchInput, new ArrayList<String>(), 2);
        }

        // get intent extra for editing artist
        editExisting = getIntent().getStringExtra("editExisting");
        // If both dispatchAddSong and editExisting are present, this branch replaces the title,
        // icon and adapter set by the add-song branch.
        if (null != editExisting) {
            TextView txtView = (TextView) findViewById(R.id.activityTitleTextView);
            txtView.setText(getResources().getText(R.string.title_activity_edit_existing_tube));

            ImageButton logo = (ImageButton) findViewById(R.id.activityLogoButton);
            logo.setImageResource(R.mipmap.edit);

            saveCheckBox.setVisibility(View.GONE);

            String itemDisplayName = editExisting;
            // "###!!###" is checked before "!!!##!!!", so a name containing both is split on the
            // first.
            if (editExisting.contains("###!!###")) {
                itemDisplayName = editExisting.split("###!!###")[0];
            } else if (editExisting.contains("!!!##!!!")) {
                itemDisplayName = editExisting.split("!!!##!!!")[0];
            }

            searchInput.setText(itemDisplayName);
            searchInput.setSelection(itemDisplayName.length());
            searchInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

            searchInput.setHint(String.format(
                    getResources().getString(R.string.refine_edit),
                    itemDisplayName));

            // setup suggestions adapter for the 'edit' case
            suggestionAdapter = new SearchSuggestionAdapter(
                    this, R.layout.custom_list_view_item,
                    searchInput, new ArrayList<String>(), 1);

        }

        // Only the plain mode seeds the adapter with saved search history; the other modes start
        // with an empty list.
        if (null == dispatchAddSong && null == editExisting) {
            searchInput.setHint(getResources().getString(R.string.refine_search_amplitube));
            // setup suggestions adapter for the main use case
            List<String> history = AmpliTubePrefs.getSearchHistory(getApplicationContext());
            suggestionAdapter = new SearchSuggestionAdapter(
                    this, R.layout.custom_list_view_item,
                    searchInput, history, 0);
        }

        suggestionAdapter.setListener(this);

        resultsList = (ListView) findViewById(R.id.editArtistsListView);
        resultsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        resultsList.setAdapter(suggestionAdapter);

        // Kept so the anonymous TextWatcher can pass the activity as listener, since inside the
        // watcher this means the watcher itself.
        final EditArtistsActivity activity = this;

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                // Any edit clears and hides the required-field error raised by submitSearch.
                inputLayout.setVisibility(View.GONE);
                inputLayout.setError(null);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!suppressSuggestions) {
                    // validate user input
                    AmpliTubeUtils.setCleanText(searchInput, s.toString());
                    String query = searchInput.getText().toString();

                    // Two or more characters start a remote fetch that filters once results arrive
                    // in onSuggestionsReady; shorter text only filters the entries already in the
                    // adapter.
                    if (query.length() >= 2) {
                        suggestionTask = new SuggestionTask(query);
                        suggestionTask.listener = activity;
                        suggestionTask.execute();
                        return;
                    }

                    suggestionAdapter.getFilter().filter(query);
                }
            }
        });

        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (null != parent.getItemAtPosition(position)) {
                    // The flag blocks the suggestion fetch from the setText below; the history
                    // marker is stripped before the text is submitted.
                    suppressSuggestions = true;
                    String selectedSearch = (String) parent.getItemAtPosition(position);
                    selectedSearch = selectedSearch.replace("##searchhistory##", "");
                    searchInput.setText(selectedSearch);
                    searchInput.setSelection(selectedSearch.length());
                    submitSearch();
                }
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both SEARCH and DONE submit, because the add-song and edit modes switch the
                // keyboard action to DONE.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    submitSearch();
                    return true;
                }
                return false;
            }
        });

        // search/save group playlist button listener
        ImageButton confirmButton = (ImageButton) findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSearch();
            }
        });

        // cancel button listener
        ImageButton cancelButton = (ImageButton) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        // info button listener
        ImageButton infoButton = (ImageButton) findViewById(R.id.activityAboutButton);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditArtistsActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The progress bar is hidden on pause and destroy so it does not stay visible once the
        // user leaves the screen.
        hideProgress();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        hideProgress();
        super.onPause();
    }

    /**
     * Public so callers outside this class can show the spinner; it does nothing before onCreate
     * has assigned the bar.
     */
    public void showProgress() {
        if (null != progressBar) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (null != progressBar) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
