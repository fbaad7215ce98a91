/*
 * Shows the recent items held by PlaybackSessionHolder as a shuffled two-column card grid under a
 * collapsing toolbar, whose backdrop is one item picked at random, with a search box that suggests
 * page labels built from the same items. onCreate inflates the layout, applies the saved theme
 * color and background, and wires the toolbar. loadVideos then hands a non-empty list to
 * showVideos, which builds the grid and calls setupSearch last. Picking a suggestion, tapping the
 * backdrop or tapping a card (in VideoListAdapter) starts AudioThumbnailsActivity with
 * activityType 2 and a selectedIndex, then finishes this activity.
 */
package com.software.cohen.avi.amplitube.interactive;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.software.cohen.avi.amplitube.AudioItem;
import com.software.cohen.avi.amplitube.AudioThumbnailsActivity;
import com.software.cohen.avi.amplitube.AmpliTubePrefs;
import com.software.cohen.avi.amplitube.AmpliTubeUtils;
import com.software.cohen.avi.amplitube.PlaybackSessionHolder;
import com.software.cohen.avi.amplitube.R;
import com.software.cohen.avi.amplitube.SuggestionAdapter;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

public class InteractiveMainActivity extends AppCompatActivity {

    /**
     * Assigned only in showVideos, so it stays null when there are no recent items.
     */
    private RecyclerView recyclerView;
    private VideoListAdapter adapter;
    /**
     * Assigned in onCreate before loadVideos runs; showProgress and hideProgress do nothing while
     * it is null.
     */
    private ProgressBar progressBar = null;
    private AutoCompleteTextView searchTextView;

    /**
     * Sets up the search box with a theme-tinted icon one text line high, a hint, page-label
     * suggestions from recentItems, and listeners that open a chosen page or dismiss the keyboard.
     */
    private void setupSearch(List<AudioItem> recentItems) {

        searchTextView = findViewById(R.id.menuSearchAutoCompleteTextView);
        Drawable drawable = getResources().getDrawable(R.mipmap.dj);
        int themeColor = AmpliTubePrefs.getThemeColor(getApplicationContext());
        // A value of -1 means no theme color is saved, and the icon is left untinted.
        if (-1 != themeColor) {
            drawable.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        // A square of the line height keeps the icon level with the text; setCompoundDrawables
        // uses these bounds, so they must be set first.
        drawable.setBounds(0, 0, searchTextView.getLineHeight(), searchTextView.getLineHeight());
        searchTextView.setCompoundDrawables(drawable, null, null, null);
        searchTextView.setCompoundDrawablePadding(25);
        searchTextView.setHint(String.format(getResources().getString(R.string.refine_search), getResources().getString(R.string.title_activity_interactive)));

        List<String> suggestions = AmpliTubePrefs.buildPageLabels(recentItems);
        SuggestionAdapter suggestionAdapter = new SuggestionAdapter(this, R.layout.refine_search_custom, R.id.refine_search_id, suggestions);
        // Suggestions appear after one typed character instead of the default two.
        searchTextView.setThreshold(1);
        searchTextView.setAdapter(suggestionAdapter);

        searchTextView.addTextChangedListener(AmpliTubeUtils.createFormattingWatcher(searchTextView));

        searchTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Setting the current text again runs the text-changed listeners once more,
                // including the formatting watcher; empty text is skipped.
                if (hasFocus) {
                    if (searchTextView.getText() != null && !searchTextView.getText().toString().isEmpty()) {
                        searchTextView.setText(searchTextView.getText());
                    }
                }
            }
        });

        searchTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Hides the search row and its divider, turns the chosen label back into a page
                // number and opens that page; a null item does nothing.
                if (parent.getItemAtPosition(position) != null) {

                    final LinearLayout searchLayout = findViewById(R.id.menuSearchLinearLayout);
                    final View searchDivider = findViewById(R.id.divider4);

                    searchLayout.setVisibility(View.GONE);
                    searchDivider.setVisibility(View.GONE);

                    int pageNumber = AmpliTubePrefs.parsePageNumber((String) parent.getItemAtPosition(position));
                    openThumbnails(pageNumber);
                }
            }
        });

        searchTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Any editor action, not only Done or Search, closes the keyboard and drops focus;
                // returning true stops the default action from also running.
                hideKeyboard();
                searchTextView.clearFocus();
                return true;
            }
        });
    }

    /**
     * selectedIndex is passed as is to AudioThumbnailsActivity; finish removes this screen, so
     * Back does not return to it.
     */
    private void openThumbnails(int selectedIndex) {

        showProgress();
        Intent thumbnailsActivityIntent = new Intent(InteractiveMainActivity.this, AudioThumbnailsActivity.class);
        thumbnailsActivityIntent.putExtra("activityType", 2);
        thumbnailsActivityIntent.putExtra("initiateNewActivity", true);
        thumbnailsActivityIntent.putExtra("selectedIndex", selectedIndex);
        InteractiveMainActivity.this.startActivity(thumbnailsActivityIntent);
        finish();
    }

    /**
     * Converts density-independent pixels to whole pixels, for example 10 dp at density 3.0 gives
     * 30 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Shows the title, icon and toolbar background only while the app bar is fully collapsed, and
     * clears them as soon as it starts to expand again.
     */
    private void setupCollapsingToolbar() {

        final CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        final TextView colHeaderText = findViewById(R.id.col_toolbar_text);
        final AppBarLayout appBarLayout = findViewById(R.id.appbar);
        appBarLayout.setExpanded(true);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            boolean visible = false;
            // Total scroll range, with -1 meaning not yet read; it is read on the first callback
            // and then reused.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }

                // verticalOffset runs from 0 when expanded down to minus the scroll range when
                // collapsed, so with a range of 300 the bar is collapsed at offset -300.
                if (scrollRange + verticalOffset == 0) {

                    Drawable drawable = getResources().getDrawable(R.mipmap.dj);
                    drawable.setBounds(0, 0, colHeaderText.getLineHeight(), colHeaderText.getLineHeight());
                    colHeaderText.setCompoundDrawables(drawable, null, null, null);
                    colHeaderText.setCompoundDrawablePadding(25);
                    colHeaderText.setText(getString(R.string.title_activity_interactive));
                    collapsingToolbarLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.mipmap.toolbar_bg, null));
                    visible = true;

                } else if (visible) {

                    // The visible flag guards this branch, so the header is cleared once per
                    // expand and not on every offset change.
                    colHeaderText.setCompoundDrawablePadding(0);
                    colHeaderText.setCompoundDrawables(null, null, null, null);
                    colHeaderText.setText(getString(R.string.title_activity_interactive_empty));
                    collapsingToolbarLayout.setBackground(null);
                    visible = false;
                }
            }
        });
    }

    /**
     * hideSoftInputFromWindow needs a view's window token; when nothing has focus, a freshly
     * created View is used so the call is never made on a null view.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // check if no view has focus:
        View currentFocusedView = getCurrentFocus();
        if (currentFocusedView == null) {
            currentFocusedView = new View(InteractiveMainActivity.this);
        }

        inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(),
                0);
    }

    /**
     * Draws the saved background drawable at alpha 80 out of 255 behind the grid; -1 means none is
     * saved, and the layout background is left as it is.
     */
    private void applyBackgroundTheme() {

        int bgThemeId = AmpliTubePrefs.getThemeBackground(getApplicationContext());
        if (-1 != bgThemeId) {

            final View artistsLayout = findViewById(R.id.artistsRelativeLayout);
            final Drawable bgDrawable = getResources().getDrawable(bgThemeId);
            bgDrawable.setAlpha(80);
            artistsLayout.setBackground(bgDrawable);
        }
    }

    /**
     * Paints four dividers with a black-to-theme-color-to-black gradient, colors the two menu
     * dividers and the search highlight with the flat theme color, and tints the spinner; all of
     * it is skipped when the saved color is -1.
     */
    private void applyDividerTheme() {

        GradientDrawable gradientDrawable;
        int DividerColor = AmpliTubePrefs.getThemeColor(getApplicationContext());
        if (-1 != DividerColor) {

            final View dividerTop = findViewById(R.id.dividerTop);
            final View divider4 = findViewById(R.id.divider4);
            final View dividerMiddle = findViewById(R.id.dividerMiddle);
            final View dividerBottom = findViewById(R.id.dividerBottom);

            // One drawable instance is set on all four dividers, so they share it.
            gradientDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{Color.BLACK, DividerColor, Color.BLACK});
            gradientDrawable.setCornerRadius(0f);

            dividerTop.setBackground(gradientDrawable);
            divider4.setBackground(gradientDrawable);
            dividerMiddle.setBackground(gradientDrawable);
            dividerBottom.setBackground(gradientDrawable);

            View divider1 = findViewById(R.id.menuDivider1);
            View divider2 = findViewById(R.id.menuDivider2);
            divider1.setBackgroundColor(DividerColor);
            divider2.setBackgroundColor(DividerColor);

            ((EditText) findViewById(R.id.menuSearchAutoCompleteTextView)).setHighlightColor(DividerColor);

            ProgressBar progressBar = findViewById(R.id.progressBar);
            // MULTIPLY combines the spinner's own colors with the theme color instead of replacing
            // them.
            progressBar.getIndeterminateDrawable().setColorFilter(DividerColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * loadVideos calls this only with a non-empty list, so there is always an item to pick for the
     * backdrop.
     */
    public void showVideos(List<AudioItem> audioItems) {

        // Shuffling reorders the given list in place, so the grid, the backdrop index and the
        // search suggestions all follow the new order.
        Collections.shuffle(audioItems);

        ImageView backdrop = findViewById(R.id.backdrop);
        // The backdrop item is picked at random; an item without a thumbnail URL shows the bundled
        // logo instead.
        int index = AmpliTubeUtils.randomInt(audioItems.size());
        AudioItem backdropItem = audioItems.get(index);

        if (backdropItem.getThumbnailUrl() != null) {
            Picasso.get()
                    .load(backdropItem.getThumbnailUrl())
                    .into(backdrop);
        } else {
            Picasso.get()
                    .load(R.mipmap.logo_thumbnail)
                    .into(backdrop);
        }

        backdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The random index is passed as selectedIndex, the same way a card passes its grid
                // position.
                openThumbnails(index);
            }
        });

        recyclerView = findViewById(R.id.recycler_view);
        adapter = new VideoListAdapter(this, audioItems);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(mLayoutManager);

        // Two columns with 10 dp gaps, outer edges included; GridSpacingItemDecoration splits each
        // gap between neighbors.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Starting a drag hides the keyboard, but only while an input is accepting text.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (in.isAcceptingText()) {
                        in.hideSoftInputFromWindow(recyclerView.getWindowToken(), 0);
                    }
                }
            }
        });

        // Search is set up last, from the same shuffled list the grid shows.
        setupSearch(audioItems);
    }

    /**
     * Gives each cell left and right offsets that add up to the same total in every column, so
     * columns keep equal width and every gap equals spacing.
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
            // The column is the position modulo spanCount, which matches the grid only while every
            // item takes one span.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            // With 2 columns and 30 px spacing, column 0 gets left 30 and right 15, and column 1
            // gets left 15 and right 30; outer edges get 30, the middle gap is 15 + 15 = 30, and
            // only the first row gets top spacing.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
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

    /**
     * The theme code calls findViewById, so it must run after setContentView creates the views;
     * progressBar is set before loadVideos so that show and hide reach it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_interactive);

        applyBackgroundTheme();
        applyDividerTheme();

        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        // Alpha 80 out of 255 is applied to whatever background the layout has now, including one
        // set by applyBackgroundTheme.
        findViewById(R.id.artistsRelativeLayout).getBackground().setAlpha(80);
        setupCollapsingToolbar();
        loadVideos();
    }

    /**
     * Reads the recent items in the same call and shows them only if there are any; with none, the
     * grid and search stay unset, and the progress bar is shown and hidden within this call.
     */
    protected void loadVideos() {

        showProgress();

        List<AudioItem> recentItems = PlaybackSessionHolder.getInstance().getRecentItems();
        if (recentItems != null && !recentItems.isEmpty()) {
            showVideos(recentItems);
        }

        hideProgress();
    }
}
