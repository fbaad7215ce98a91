/*
 * Supplies suggestion rows for a search EditText from three string lists: items holds what is on
 * screen, history is the pool that a typed prefix is matched against, and allItems is shown when
 * the prefix is empty. The add, addAll and clear methods change only history, so the visible rows
 * change on the next filter pass, when publishResults swaps in a new items list. Entries
 * containing the "##searchhistory##" marker are drawn as history, with a delete button that
 * reports to the EntryActionListener. Each row highlights the current search text and can copy its
 * text back into the field.
 */
package com.software.cohen.avi.amplitube;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.Space;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchSuggestionAdapter extends ArrayAdapter implements Filterable {
    private Context context;

    private EntryActionListener listener;

    private int layoutResId;

    private LayoutInflater inflater;

    private int displayMode;

    private EditText searchField;

    /**
     * Starts as the very list passed to the constructor, not a copy, and is later replaced by each
     * filter result; getCount and getSuggestion read it.
     */
    private List<String> items;

    private ArrayList<String> history;

    /**
     * Guards the lists because Filter runs performFiltering on a worker thread while the other
     * methods run on the caller's thread.
     */
    private final Object lock = new Object();
    private SuggestionFilter suggestionFilter;
    /**
     * Only removeEntry shrinks this list, and no method here adds to it.
     */
    private List<String> allItems;

    public SearchSuggestionAdapter(Context context, int resource, final EditText searchTextView,
                                   List<String> objects, int mode) {
        // The superclass gets resource 0; rows are built from layoutResId in getView instead.
        super(context, 0, objects);

        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutResId = resource;
        searchField = searchTextView;
        items = objects;
        history = new ArrayList<String>(items);
        allItems = new ArrayList<String>(objects);
        displayMode = mode;
    }

    /**
     * A new row is inflated on every call and the recycled view argument is ignored, so listeners
     * from an earlier bind never carry over.
     */
    private View bindSuggestionView(final int position, View view, ViewGroup parent, int resource) {
        final View convertView = inflater.inflate(resource,
                parent, false);

        try {
            String entry = getSuggestion(position);
            final TextView text1 = (TextView) convertView.findViewById(R.id.text1);
            ImageButton displayActionButton = (ImageButton) convertView.findViewById(R.id.entryType);

            Space space = (Space) convertView.findViewById(R.id.marginRightSpace);
            Space space3 = (Space) convertView.findViewById(R.id.marginRightSpace3);

            // The marker may sit anywhere in the string and is stripped before display, so the
            // delete callback receives the visible text without it.
            if (entry.contains("##searchhistory##")) {
                entry = entry.replace("##searchhistory##", "");
                displayActionButton.setImageResource(R.mipmap.data_backup);

                space.setVisibility(View.GONE);
                ImageButton deleteButton = (ImageButton) convertView.findViewById(R.id.delete);
                deleteButton.setVisibility(View.VISIBLE);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != listener) {
                            listener.deleteHistoryEntry(text1.getText().toString());
                        }
                    }
                });
            } else {
                // For ordinary suggestions, mode 0 shows a search icon and any other mode hides
                // the type icon.
                space.setVisibility(View.GONE);
                space3.setVisibility(View.VISIBLE);
                switch (displayMode) {
                    case 0:
                        displayActionButton.setImageResource(R.mipmap.search);
                        break;
                    default:
                        displayActionButton.setVisibility(View.GONE);
                        break;
                }
            }

            // Every row gets the edit button; tapping it puts the row's text in the search field,
            // moves the cursor to its end and asks for the soft keyboard.
            ImageButton editButton = (ImageButton) convertView.findViewById(R.id.editTube);
            editButton.setVisibility(View.VISIBLE);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String term = text1.getText().toString();

                    searchField.setText(term);
                    searchField.setSelection(term.length());
                    searchField.requestFocus();

                    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
                }
            });

            // For example, typing "ro" with the fallback colour turns "Rock" into "<font
            // color='#b3003b'>Ro</font>ck".
            String color = "#b3003b";
            // An empty term matches at the start and inserts an empty font tag, leaving the
            // visible text unchanged. Only the first match is wrapped, and it keeps the entry's
            // casing, so edit and delete read the entry as stored.
            String searchTerm = "";
            if (null != searchField.getText()) {
                searchTerm = searchField.getText().toString();
            }
            // A result of -1 from getThemeColor means no theme colour, which leaves the fallback
            // in place.
            int resolvedColor = AmpliTubePrefs.getThemeColor(context);
            if (-1 != resolvedColor) {
                color = AmpliTubeUtils.toHexColor(resolvedColor);
            }

            // Highlight the typed text literally, case-insensitively
            entry = entry.replaceFirst("(?i)" + Pattern.quote(searchTerm),
                    Matcher.quoteReplacement("<font color='" + color + "'>") + "$0</font>");

            // FROM_HTML_MODE_LEGACY needs API 24. The entry is parsed as HTML as it is, so a '<'
            // or '&' in it is read as markup.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                text1.setText(Html.fromHtml(entry, Html.FROM_HTML_MODE_LEGACY));
            } else {
                text1.setText(Html.fromHtml(entry));
            }

            applyTint(convertView);

            return convertView;
        } catch (ClassCastException e) {
            // The layout's views are not of the expected types.
            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
            // Any ClassCastException from the view casts is rethrown as IllegalStateException,
            // with the original as its cause.
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
        }
    }

    /**
     * Does nothing while the theme colour is -1; ripple backgrounds are set only on Lollipop and
     * later, while the icon colour filters apply on every version.
     */
    private void applyTint(final View convertView) {
        int resolvedColor = AmpliTubePrefs.getThemeColor(context);
        if (-1 != resolvedColor) {
            ImageButton entryTypeButton = (ImageButton) convertView.findViewById(R.id.entryType);
            entryTypeButton.setColorFilter(resolvedColor);

            ImageButton editButton = (ImageButton) convertView.findViewById(R.id.editTube);
            editButton.setColorFilter(resolvedColor);

            ImageButton deleteButton = (ImageButton) convertView.findViewById(R.id.delete);
            deleteButton.setColorFilter(resolvedColor);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                editButton.setBackground(AmpliTubeUtils.createRipple(resolvedColor));
                deleteButton.setBackground(AmpliTubeUtils.createRipple(resolvedColor));
            }
        }
    }

    /**
     * Indexes the visible list, so a position beyond getCount throws IndexOutOfBoundsException.
     */
    public String getSuggestion(int position) {
        return items.get(position);
    }

    public void setListener(EntryActionListener listener) {
        this.listener = listener;
    }

    /**
     * Creates history on first use; the new entry is not visible until the filter runs again.
     */
    public void addHistory(String entry) {
        synchronized (lock) {
            if (null == history) {
                history = new ArrayList<String>();
            }
            history.add(entry);
        }
        notifyDataSetChanged();
    }

    /**
     * The cast means a non-String argument throws ClassCastException.
     */
    @Override
    public void add(Object object) {
        addHistory((String) object);
    }

    /**
     * Appends to history only; items and allItems keep their contents.
     */
    @Override
    public void addAll(Collection collection) {
        synchronized (lock) {
            if (null == history) {
                history = new ArrayList<String>();
            }
            history.addAll(collection);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the first equal occurrence from each of the three lists. Because items may still be
     * the constructor's list, this can also remove the entry from the caller's list.
     */
    public void removeEntry(String entry) {
        synchronized (lock) {
            if (null == history) {
                history = new ArrayList<String>();
            } else {
                history.remove(entry);
            }

            if (null == allItems) {
                allItems = new ArrayList<String>();
            } else {
                allItems.remove(entry);
            }

            if (null == items) {
                items = new ArrayList<String>();
            } else {
                items.remove(entry);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Empties only history, so the rows on screen and the empty-prefix list stay until removed.
     */
    @Override
    public void clear() {
        synchronized (lock) {
            if (null == history) {
                history = new ArrayList<String>();
            } else {
                history.clear();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * One filter is created lazily and reused for every call.
     */
    @Override
    public Filter getFilter() {
        if (null == suggestionFilter) {
            suggestionFilter = new SearchSuggestionAdapter.SuggestionFilter();
        }
        return suggestionFilter;
    }

    @Override
    public Object getItem(int position) {
        return getSuggestion(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when rows are removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return bindSuggestionView(position, view, parent, layoutResId);
    }

    @Override
    public void remove(Object object) {
        removeEntry((String) object);
    }

    /**
     * Filter calls performFiltering off the main thread and publishResults on it, so the filter
     * replaces items only on the main thread.
     */
    private class SuggestionFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (null == history) {
                synchronized (lock) {
                    history = new ArrayList<String>(allItems);
                }
            }

            // A null or empty prefix shows a copy of allItems, not history.
            if (null == prefix || prefix.length() == 0) {
                synchronized (lock) {
                    ArrayList<String> list = new ArrayList<String>(allItems);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                // Both sides are lowercased with the default locale, so matching ignores case.
                String prefixString = prefix.toString().toLowerCase();

                final List<String> values;
                synchronized (lock) {
                    // Copying under the lock lets the loop run without blocking add or remove
                    // calls.
                    values = new ArrayList<String>(history);
                }
                final int count = values.size();

                final ArrayList<String> newValues = new ArrayList<String>(count);

                for (int i = 0; i < count; i++) {
                    final String value = values.get(i);
                    final String valueText = value.toLowerCase();

                    // Keep entries starting with the prefix, skipping duplicates
                    if (valueText.startsWith(prefixString)) {
                        // For history ["rock##searchhistory##", "rock", "Rock"] and prefix "r",
                        // the first is kept. "rock" is dropped because its marked form is already
                        // present. "Rock" is kept because contains compares case-sensitively.
                        if (!newValues.contains(value) && !newValues.contains(value + "##searchhistory##")) {
                            newValues.add(value);
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Null values give an empty list, so getCount never sees null after filtering.
            if (null != results.values) {
                items = (List<String>) results.values;
            } else {
                items = new ArrayList<String>();
            }

            // An empty result invalidates the list instead of refreshing it.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
