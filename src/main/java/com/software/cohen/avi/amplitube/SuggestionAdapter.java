/*
 * Backs an autocomplete list of suggestions, filtering case-insensitively as the user types and
 * coloring the matched text in each row. allItems is the full set, guarded by lock because
 * filtering runs on a worker thread. visibleItems is what the list shows; after construction it is
 * reassigned only in publishResults, which runs on the UI thread.
 */
package com.software.cohen.avi.amplitube;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SuggestionAdapter extends ArrayAdapter implements Filterable {

  private final Object lock = new Object();

  private SuggestionFilter filter;
  private String filterText = "";
  private int layoutResId;
  private int textViewId;

  /**
   * Starts out as the very list passed to the constructor rather than a copy, and is replaced by a
   * new list after each filter run.
   */
  private List<String> visibleItems;
  /**
   * Additions go into this full set, and filtering always works from a snapshot of it.
   */
  private List<String> allItems;

  public SuggestionAdapter(
      Context context, int resource, int textViewResourceId, List objects) {
    super(context, resource, textViewResourceId, objects);
    this.layoutResId = resource;
    this.textViewId = textViewResourceId;
    this.visibleItems = objects;
    this.allItems = new ArrayList<>(visibleItems);
  }

  public String getSuggestion(int index) {
    return visibleItems.get(index);
  }

  /**
   * Adds only to the full set; getCount reads visibleItems, so the new entry appears only after
   * the next filter run.
   */
  public void addSuggestion(String suggestion) {
    synchronized (lock) {
      if (allItems == null) {
        allItems = new ArrayList<>();
      }
      allItems.add(suggestion);
    }

    notifyDataSetChanged();
  }

  public void setAllItems(List<String> items) {
    synchronized (lock) {
      if (allItems == null) {
        allItems = new ArrayList<>();
      } else {
        allItems.clear();
      }

      allItems.addAll(items);
    }

    notifyDataSetChanged();
  }

  @Override
  public void add(Object object) {
    addSuggestion((String) object);
  }

  @Override
  public int getCount() {
    return visibleItems.size();
  }

  @Override
  public Filter getFilter() {
    if(filter == null)
      filter = new SuggestionFilter();

    return filter;
  }

  @Override
  public Object getItem(int position) {
    return getSuggestion(position);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;

    if (v == null) {
      LayoutInflater vi = LayoutInflater.from(getContext());
      v = vi.inflate(layoutResId, null);
    }

    // Example: filter text "ro" turns "Rock" into a font-wrapped "Ro" followed by "ck". $0 sits
    // outside quoteReplacement, so it still refers to the match in the row's own casing. With
    // empty filter text, the pattern matches zero width at the start, which adds an empty tag and
    // no visible highlight.
    TextView suggestionText = v.findViewById(textViewId);

    String highlightedColor = "#b3003b";
    int selectedColor = AmpliTubePrefs.getThemeColor(getContext());
    if (-1 != selectedColor) highlightedColor = AmpliTubeUtils.toHexColor(selectedColor);

    // Highlights the first case-insensitive occurrence of the typed text
    suggestionText.setText(
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
            ? Html.fromHtml(
            getSuggestion(position).replaceFirst(
                "(?i)" + Pattern.quote(String.valueOf(this.filterText)),
                Matcher.quoteReplacement(
                    "<font color='"
                        + highlightedColor
                        + "'>")
                        + "$0"
                        + "</font>"),
            Html.FROM_HTML_MODE_LEGACY)
            : Html.fromHtml(
            getSuggestion(position).replaceFirst(
                "(?i)" + Pattern.quote(String.valueOf(this.filterText)),
                Matcher.quoteReplacement(
                    "<font color='"
                        + highlightedColor
                        + "'>")
                        + "$0"
                        + "</font>")));


    return v;
  }

  private class SuggestionFilter extends Filter {

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
      FilterResults results = new FilterResults();

      if(allItems == null) {
        synchronized (lock) {
          allItems = new ArrayList<>(visibleItems);
        }
      }

      if(constraint != null && constraint.length() != 0) {
        // Lowercasing both sides makes the match case-insensitive, so "RO" keeps "Rock".
        final String filterTerm = constraint.toString().toLowerCase();

        // getView highlights the first case-insensitive match of this text, in the row's own casing.
        filterText = constraint.toString();

        List<String> allValues;
        synchronized (lock) {
          // The snapshot is copied under the lock so the loop below runs without holding it.
          allValues = new ArrayList<>(allItems);
        }
        final int count = allValues.size();

        final List<String> suggestions = new ArrayList<>(count);

        for(int i=0;i < count;i++) {
          String value = allValues.get(i);
          String valueText = value.toLowerCase();

          if(valueText.contains(filterTerm)) {
            suggestions.add(value);
          }
        }

        results.values = suggestions;
        results.count = suggestions.size();
      } else {
        // A null or empty constraint clears the highlight and shows every item.
        filterText = "";
        synchronized (lock) {
          List<String> newList = new ArrayList<>(allItems);
          results.values = newList;
          results.count = newList.size();
        }
      }

      return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
      // A null value becomes an empty list, so getCount never reads null.
      visibleItems =
          results.values != null ? (List<String>) results.values : new ArrayList<String>();

      // An empty result invalidates the data set instead of only reporting a change.
      if(results.count > 0)
        SuggestionAdapter.this.notifyDataSetChanged();
      else
        SuggestionAdapter.this.notifyDataSetInvalidated();
    }
  }
}
