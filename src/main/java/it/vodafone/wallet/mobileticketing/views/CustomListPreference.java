/*
 * Replaces the standard ListPreference dialog with an inflated layout holding a title, a message,
 * a ListView of radio rows and two buttons, all wired back to this preference. selectedIndex is
 * the shared state: radio clicks and item clicks set it, and EntryAdapter reads it to check one
 * row. The button handler persists the entry value at that index, and closing the dialog resets
 * the index from the persisted string, so unsaved picks are dropped. onSetInitialValue seeds the
 * index and the summary when the preference is first bound.
 */
package it.vodafone.wallet.mobileticketing.views;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import it.vodafone.wallet.mobileticketing.MobileTicketingResources;

/**
 * Class used to extend ListPreference, so as to create a personalized behavior and look.
 *
 */
public class CustomListPreference extends ListPreference implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Feeds getEntries() to the list; each row is one radio button whose checked state is
     * recomputed from selectedIndex on every getView call.
     */
    private class EntryAdapter extends BaseAdapter {

        /**
         * Caches the row's radio button in the row view's tag, so recycled rows skip findViewById.
         */
        private class ViewHolder {
            public RadioButton radioButton;
        }

        @Override
        public int getCount() {
            return getEntries().length;
        }

        @Override
        public Object getItem(int pos) {
            return getEntries()[pos];
        }

        @Override
        public long getItemId(int pos) {
            // Row ids are not used here, so every row reports -1.
            return -1;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup container) {
            ViewHolder holder = null;

            if (convertView == null) {
                convertView = View.inflate(getContext(), MobileTicketingResources.LayoutResources.row_list_preference, null);

                holder = new ViewHolder();
                holder.radioButton = (RadioButton) convertView.findViewById(MobileTicketingResources.IdResources.radioEntry_listPreferenceRow);
                // The listener is attached once per inflated row but stays correct after
                // recycling, because it reads the position from the button's tag, which getView
                // refreshes below.
                holder.radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedIndex = (Integer) v.getTag();
                        // Redrawing all rows clears the previously checked button, so only one row
                        // stays checked.
                        notifyDataSetChanged();
                    }
                });

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CharSequence entry = getEntries()[pos];
            holder.radioButton.setText(entry);
            // Example: tapping the row at pos 2 sets selectedIndex to 2; on redraw only that row
            // passes pos == selectedIndex.
            holder.radioButton.setTag(pos);
            holder.radioButton.setChecked(pos == selectedIndex);

            return convertView;
        }

    }

    /**
     * Index into both getEntries() and getEntryValues(); -1 means no entry matches, and the field
     * is 0 until onSetInitialValue runs.
     */
    private int selectedIndex;

    public CustomListPreference(Context context) {
        super(context);
    }

    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * button2 carries the positive text, so only that button persists the choice, when an entry
     * is chosen. Both buttons close the dialog.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == android.R.id.button2 && selectedIndex >= 0) {
            // persist the selected value
            persistString(getEntryValues()[selectedIndex].toString());

            // set summary
            setSummary(getEntries()[selectedIndex]);
        }

        // Dismissing leads to onDialogClosed, which reloads selectedIndex from storage, so after
        // the negative button the earlier choice comes back.
        getDialog().dismiss();
    }

    @Override
    protected View onCreateDialogView() {
        // The dialog layout must provide android.R.id.title, content, list, button1 and button2; a
        // missing view makes these casts and setText calls throw NullPointerException.
        View v = View.inflate(getContext(), getDialogLayoutResource(), null);

        // Custom title
        ((TextView) v.findViewById(android.R.id.title)).setText(getDialogTitle());

        // Custom message
        ((TextView) v.findViewById(android.R.id.content)).setText(getDialogMessage());

        // List view
        ListView lv = (ListView) v.findViewById(android.R.id.list);
        lv.setAdapter(new EntryAdapter());
        // Item clicks only set selectedIndex without redrawing; it is the radio listener in
        // EntryAdapter that refreshes the checks.
        lv.setOnItemClickListener(CustomListPreference.this);

        // Custom buttons
        Button btn = (Button) v.findViewById(android.R.id.button1);
        btn.setText(getNegativeButtonText());
        btn.setOnClickListener(CustomListPreference.this);

        btn = (Button) v.findViewById(android.R.id.button2);
        btn.setText(getPositiveButtonText());
        btn.setOnClickListener(CustomListPreference.this);

        return v;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The widget layout must contain android.R.id.title and android.R.id.summary; the summary
        // shown is whatever getSummary returns when the view is created.
        View v = View.inflate(getContext(), getWidgetLayoutResource(), null);

        // Custom title
        ((TextView) v.findViewById(android.R.id.title)).setText(getTitle());

        // Custom summary
        ((TextView) v.findViewById(android.R.id.summary)).setText(getSummary());

        return v;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Reloading from storage keeps selectedIndex in step with what was saved, so a pick not
        // confirmed with button2 is discarded here.
        selectedIndex = findIndexOfValue(getPersistedString(""));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        if (getEntries() == null || getEntryValues() == null) {
            // Fall back to the default dialog when entries are missing
            super.onPrepareDialogBuilder(builder);
            return;
        }

        // With the builder's title and buttons removed, only the custom view's own title and
        // buttons appear, and onCreateDialogView wires those to this class.
        builder.setTitle(null);
        builder.setPositiveButton(null, null);
        builder.setNegativeButton(null, null);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        if (restorePersistedValue) {
            // When restoring, the default is used only if nothing is persisted. Otherwise the
            // default is persisted at once. Either way, a value outside the entry values gives an
            // index of -1: no entry is checked and no summary is set.
            selectedIndex = findIndexOfValue(getPersistedString((String) defaultValue));
        } else {
            // On a fresh start the default is persisted only if it matches an entry value; for
            // example, default "b" with values {"a","b"} gives index 1 and persists "b".
            selectedIndex = findIndexOfValue((String) defaultValue);
            if (selectedIndex >= 0)
                persistString(getEntryValues()[selectedIndex].toString());
        }
        if (selectedIndex >= 0)
            setSummary(getEntries()[selectedIndex]);
    }

}
