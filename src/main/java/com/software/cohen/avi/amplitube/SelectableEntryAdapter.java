/*
 * Lists string-like entries under a header: row 0 always shows the header layout, and every other
 * row decodes its entry by marker. "###!!###" marks a group (playlist icon, or a transfer icon for
 * "Shared with me"), "!!!##!!!" marks a song, and anything else is a plain entry. After
 * enableSelection each row shows a checkbox plus share, edit and delete buttons, and checked rows
 * are kept in selectedItems as keys built from the row's text and marker. Button taps go to the
 * EntryActionListener, and the data list changes only through clear, remove and addAll.
 */
package com.software.cohen.avi.amplitube;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Space;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SelectableEntryAdapter<T> extends BaseAdapter {
    // Working copy of the supplied list, used as the adapter's data.
    private ArrayList<T> items;

    private EntryActionListener listener;

    private int layoutResId;

    private LayoutInflater inflater;

    private boolean selectionMode;
    /**
     * Holds keys of the form display text plus marker. "Rock###!!###" is shown as "Rock" and keyed
     * "Rock###!!###", so for an entry that ends with its marker the key equals the entry.
     */
    private List<String> selectedItems;

    /**
     * Guards items and selectedItems in clear, remove and addAll; the checkbox listener changes
     * selectedItems without it.
     */
    private final Object lock = new Object();
    private Context context;

    public SelectableEntryAdapter(Context context, int resource, List<T> array) {
    
        initialize(context, resource, array);
    }
    
    /**
     * Position and the recycled view are ignored; a new header row is inflated each time.
     */
    private View inflateHeaderView(int position, View view, ViewGroup parent,int
            resource) {
        return inflater.inflate(resource,
                parent, false);
    }
    
    private void initialize(Context context, int resource, List<T> objects) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutResId = resource;
        // A copy, so later changes to the caller's list do not reach the adapter.
        items = new ArrayList<T>(objects);
        // Selection starts off; enableSelection turns it on, and no method here turns it off.
        selectionMode = false;
        selectedItems = new ArrayList<String>();
    }

    /**
     * Skipped when the theme colour is -1; ripples and the checkbox tint need Lollipop or later,
     * while colour filters and the highlight colour apply on every version.
     */
    private void applyTint(final View convertView) {
        int resolvedColor = AmpliTubePrefs.getThemeColor(context);
        if (-1 != resolvedColor) {
            ImageButton shareButton = (ImageButton) convertView.findViewById(R.id.shareTube);
            shareButton.setColorFilter(resolvedColor);

            ImageButton editButton = (ImageButton) convertView.findViewById(R.id.editTube);
            editButton.setColorFilter(resolvedColor);

            ImageButton deleteButton = (ImageButton) convertView.findViewById(R.id.delete);
            deleteButton.setColorFilter(resolvedColor);

            ImageButton entryTypeButton = (ImageButton) convertView.findViewById(R.id.entryType);
            entryTypeButton.setColorFilter(resolvedColor);

            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.radio1);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                shareButton.setBackground(AmpliTubeUtils.createRipple(resolvedColor));
                editButton.setBackground(AmpliTubeUtils.createRipple(resolvedColor));
                deleteButton.setBackground(AmpliTubeUtils.createRipple(resolvedColor));
                checkBox.setButtonTintList(ColorStateList.valueOf(resolvedColor));
            }
            checkBox.setHighlightColor(resolvedColor);
        }
    }

    /**
     * Always inflates a fresh row and ignores the recycled view, so no listener or checkbox state
     * carries over between positions.
     */
    private View bindEntryView(final int position, View view, ViewGroup parent, int resource) {
        final View convertView = inflater.inflate(resource,
                parent, false);

        try {
            // getView sends position 0 to the header, so the item at index 0 is never drawn as an
            // entry.
            T item = getItem(position);

            final String entry;
            if (item instanceof CharSequence) {
                entry = ((CharSequence) item).toString();
            } else {
                entry = item.toString();
            }

            final TextView text1 = (TextView) convertView.findViewById(R.id.text1);

            final TextView text2 = (TextView) convertView.findViewById(R.id.text2);
            // text2 and text3 hold only a marker, and whether they are empty is how the delete and
            // checkbox handlers tell a group or song from a plain entry.
            text2.setText(null);

            final TextView text3 = (TextView) convertView.findViewById(R.id.text3);
            text3.setText(null);

            ImageButton shareButton = (ImageButton) convertView.findViewById(R.id.shareTube);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        listener.shareEntry(entry);
                    }
                }
            });

            ImageButton editButton = (ImageButton) convertView.findViewById(R.id.editTube);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        listener.editEntry(entry);
                    }
                }
            });

            ImageButton deleteButton = (ImageButton) convertView.findViewById(R.id.delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A group is removed only when text2 holds the marker and a listener is set.
                    // The adapter's own list is not changed here; notifyDataSetChanged only
                    // redraws, so the row stays unless the listener removes it.
                    if (entry.contains("###!!###")) {
                        if (null == text2.getText() || text2.getText().length() <= 0) {
                            return;
                        }
                        if (null == listener) {
                            return;
                        }

                        listener.removeGroup(entry);
                    } else {
                        if (null == listener) {
                            return;
                        }

                        listener.removeEntry(entry);
                    }
                    notifyDataSetChanged();
                }
            });

            ImageButton entryTypeButton = (ImageButton) convertView.findViewById(R.id.entryType);
            // The group test comes first, so an entry holding both markers is treated as a group;
            // only the text before the first marker is displayed.
            if (entry.contains("###!!###")) {
                // Exact match only: "Shared with me###!!###" gets the transfer icon, while "Shared
                // with me###!!###x" gets the playlist icon.
                if (entry.equals("Shared with me"+"###!!###")){
                    entryTypeButton.setImageResource(R.mipmap.transfer);
                }else{
                    entryTypeButton.setImageResource(R.mipmap.playlist);
                }
                text1.setText(entry.split("###!!###")[0]);
                text2.setText("###!!###");
            } else if (entry.contains("!!!##!!!")) {
                entryTypeButton.setImageResource(R.mipmap.song);
                text1.setText(entry.split("!!!##!!!")[0]);

                text3.setText("!!!##!!!");
            } else {
                entryTypeButton.setImageResource(R.mipmap.microphone);
                text1.setText(entry);
            }

            final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.radio1);
            checkBox.setTag(position);
            // setChecked further down fires this listener when a row is bound; a key already held
            // is not added again.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    final int getPosition = Integer.parseInt(compoundButton.getTag().toString());
                    
                    if (checked && selectedItems.contains(entry)) {
                        return;
                    }
                    // For a song entry "Intro!!!##!!!abc", text1 is "Intro" and text3 holds the
                    // marker, so checking adds "Intro!!!##!!!" and unchecking removes that same
                    // key.
                    if (checked) {
                        if (null != text2.getText() && text2.getText().length() > 0) {
                            selectedItems.add(text1.getText().toString() + text2.getText().toString());
                        } else if (null != text3.getText() && text3.getText().length() > 0) {
                            selectedItems.add(text1.getText().toString() + text3.getText().toString());
                        } else {
                            selectedItems.add(text1.getText().toString());
                        }
                    } else {
                        if (null != text2.getText() && text2.getText().length() > 0) {
                            selectedItems.remove(text1.getText().toString() + text2.getText().toString());
                        } else if (null != text3.getText() && text3.getText().length() > 0) {
                            selectedItems.remove(text1.getText().toString() + text3.getText().toString());
                        } else {
                            selectedItems.remove(text1.getText().toString());
                        }
                    }
                }
            });

            final Space space = (Space) convertView.findViewById(R.id.marginRightSpace);
            // In selection mode, share stays enabled only for group and song rows; plain rows show
            // it disabled at half opacity.
            if (selectionMode) {
                checkBox.setVisibility(View.VISIBLE);

                shareButton.setVisibility(View.VISIBLE);
                if (entry.contains("###!!###") || entry.contains("!!!##!!!")) {
                    shareButton.setEnabled(true);
                    shareButton.setAlpha(1f);
                } else {
                    shareButton.setEnabled(false);
                    shareButton.setAlpha(0.5f);
                }

                editButton.setVisibility(View.VISIBLE);

                deleteButton.setVisibility(View.VISIBLE);

                space.setVisibility(View.GONE);

                // The checkbox is set only while something is selected, and is matched against the
                // whole entry; with an empty selection it keeps the state it was inflated with.
                if (null != selectedItems && !selectedItems.isEmpty()) {
                    if (selectedItems.contains(entry)) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                }
            } else {
                checkBox.setVisibility(View.GONE);

                // Outside selection mode only group and song rows hide share; plain rows keep the
                // share visibility from the layout.
                if (entry.contains("###!!###") || entry.contains("!!!##!!!")) {
                    shareButton.setVisibility(View.GONE);
                }

                editButton.setVisibility(View.GONE);

                deleteButton.setVisibility(View.GONE);

                space.setVisibility(View.VISIBLE);
            }

            applyTint(convertView);

            return convertView;
        } catch (ClassCastException e) {
            // The layout's views are not of the expected types.
            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
        }
    }
    
    /**
     * Also removes the index-0 item that the header position occupies; selected keys are left in
     * place.
     */
    public void clear() {
        synchronized (lock) {
            if (null == items) {
                items = new ArrayList<T>();
            } else {
                items.clear();
            }
        }
        notifyDataSetChanged();
    }

    public void setListener(EntryActionListener listener) {
        this.listener = listener;
    }

    /**
     * Removes the first equal item; selectedItems is searched with the same item object, so it
     * only drops a key that the item equals.
     */
    public void remove(T item) {
        synchronized (lock) {
            if (null == items) {
                items = new ArrayList<T>();
            } else {
                items.remove(item);
            }

            if (null == selectedItems) {
                selectedItems = new ArrayList<String>();
            } else {
                selectedItems.remove(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing items, so the header index keeps the first item.
     */
    public void addAll(Collection<? extends T> newItems) {
        synchronized (lock) {
            if (null == items) {
                items = new ArrayList<T>();
            }
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    /**
     * Redraws every row so the checkboxes and buttons appear.
     */
    public void enableSelection() {
        selectionMode = true;
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Returns the adapter's own list, so changes made by the caller alter the selection.
     */
    public List<String> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public int getCount() {
        // Includes the header at index 0.
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The layout is chosen here by position, so the resource given to the constructor is
        // overwritten before any row uses it.
        if (0 == position) {
            layoutResId = R.layout.header_list_view_item;
            return inflateHeaderView(position, view, parent, layoutResId);
        }

        layoutResId = R.layout.custom_list_view_item;
        return bindEntryView(position, view, parent, layoutResId);
    }
}
