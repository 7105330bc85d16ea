package com.synorel.sigilo.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.Spinner;
import android.widget.TextView;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.EquipmentWithEvents;
import com.synorel.sigilo.ui.EquipmentDropdownCursorAdapter;

/**
 * Creates alert dialog which allows user to search for an equipment entry within the database.
 */

public class SearchDialogFactory {

    // The adapter driving the spinner of search results
    private EquipmentDropdownCursorAdapter adapter;

    // The current context/activity
    private final Context context;

    // Feature toggles
    private final int currentAppLevel;

    // Whether or not the SearchDialogFactory is using a filtered cursor
    private boolean filtered;

    // When the SearchDialogFactory is used, the object selected here is returned
    private EquipmentWithEvents equipmentWithEventsSearchResult;

    // The DatabaseHelper
    private DatabaseHelper db;

    /**
     * This class creates a custom alert dialog which can be used to search for equipment.
     *
     * @param context         The context of the application
     * @param db              The database helper
     * @param currentAppLevel current application level
     */
    public SearchDialogFactory(final Context context, final DatabaseHelper db,
                               final int currentAppLevel) {
        // The search result starts null and stays null until Select is pressed with a row
        // selected, so callers must handle a null result.
        this.context = context;
        this.currentAppLevel = currentAppLevel;
        this.equipmentWithEventsSearchResult = null;
        this.db = db;
    }

    /**
     * Returns the search dialog with behavior defined at construction.
     *
     * @return The search dialog
     */
    public AlertDialog build() {
        // App level 3 uses the rental search dialog
        if (currentAppLevel == 3) {
            // Level 3 builds the rental variant, which hides the results spinner and shows
            // asset-number instructions. Every other level gets the default dialog.
            return rentalSearchDialog();
        }
        return defaultSearchDialog();
    }

    /**
     * Constructs an alert dialog with the ability to search the equipment database.
     *
     * @return The alert dialog which allows user to select and return an equipment from the
     * database
     */
    private AlertDialog defaultSearchDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Inflate the dialog view and set the builder to use it
        final LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogLayout = layoutInflater.inflate(R.layout.dialog_tag_search, null);
        final EditText editTextAssetSearch = dialogLayout.findViewById(R.id.editTextAssetSearch);
        // The watcher reads the adapter field when text changes, not when it is attached. It
        // therefore always filters the adapter of the dialog most recently built by this factory.
        editTextAssetSearch.addTextChangedListener(filterTextWatcher);
        final Spinner searchResults = dialogLayout.findViewById(R.id.spinnerSearchResults);
        this.adapter = new EquipmentDropdownCursorAdapter(context,
                db.equipmentDataSource.getCursorForAllEquipmentWithEvents());
        this.adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Filtering swaps the adapter's cursor for the one returned here. getCurrentCursorType
        // chooses between the filtered and full query using the flag set by the text watcher.
        this.adapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                return getCurrentCursorType(constraint.toString());
            }
        });
        searchResults.setAdapter(this.adapter);
        builder.setView(dialogLayout);

        // Set default text for builder
        builder.setTitle("Equipment Search");
        builder.setIcon(android.R.drawable.ic_menu_search);

        // Set the action for when user presses positive button
        builder.setPositiveButton("Select", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The position is -1 when nothing is selected. The count check protects against a
                // cursor that filtering has replaced with fewer rows.
                final int selectedItemIndex = searchResults.getSelectedItemPosition();
                final Cursor cursor = adapter.getCursor();
                // Store the selected equipmentWithEvents object, if an item is selected
                if (selectedItemIndex > -1 && selectedItemIndex < cursor.getCount()) {
                    cursor.moveToPosition(selectedItemIndex);
                    // The adapter's cursor must expose an "_id" column, which is the row id passed
                    // to the lookup below.
                    long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
                    // The result is only overwritten on a valid selection. Otherwise any earlier
                    // result from this factory is kept.
                    equipmentWithEventsSearchResult = db.equipmentDataSource
                            .queryForEquipmentWithEventsByRowId(rowId);

                }
            }
        });

        // Return the alert dialog object
        closeCursorOnDetach(dialogLayout);
        return builder.create();
    }

    /**
     * Get the result of the search operation.
     *
     * @return The equipmentWithEvents
     */
    public EquipmentWithEvents getEquipmentWithEventsSearchResult() {
        return this.equipmentWithEventsSearchResult;
    }

    /**
     * Creates a search dialog specifically for the use in the Rental Activity.
     *
     * @return A search dialog
     */
    private AlertDialog rentalSearchDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Inflate the dialog view and set the builder to use it
        final LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogLayout = layoutInflater.inflate(R.layout.dialog_tag_search, null);
        final EditText editTextAssetSearch = dialogLayout.findViewById(R.id.editTextAssetSearch);
        editTextAssetSearch.addTextChangedListener(filterTextWatcher);
        final Spinner searchResults = dialogLayout.findViewById(R.id.spinnerSearchResults);
        this.adapter = new EquipmentDropdownCursorAdapter(context,
                db.equipmentDataSource.getCursorForAllEquipmentWithEvents());
        this.adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.adapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                return getCurrentCursorType(constraint.toString());
            }
        });
        searchResults.setAdapter(this.adapter);
        // The spinner is hidden but still holds a selection, normally the first row once the
        // adapter has data. Select therefore returns the top match for the typed text.
        searchResults.setVisibility(View.GONE);
        final TextView searchTextView = dialogLayout.findViewById(R.id.textViewSearchText);
        final String searchText = "Enter the <b>Asset Number</b> of the Equipment";
        // Html.fromHtml is used so the <b> tags render as bold instead of showing as literal text.
        searchTextView.setText(Html.fromHtml(searchText));
        builder.setView(dialogLayout);

        // Set default text for builder
        builder.setTitle("Equipment Search");
        builder.setIcon(android.R.drawable.ic_menu_search);

        // Set the action for when user presses positive button
        builder.setPositiveButton("Select", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                final int selectedItemIndex = searchResults.getSelectedItemPosition();
                final Cursor cursor = adapter.getCursor();
                // Store the selected equipmentWithEvents object, if an item is selected
                if (selectedItemIndex > -1 && selectedItemIndex < cursor.getCount()) {
                    cursor.moveToPosition(selectedItemIndex);
                    long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
                    equipmentWithEventsSearchResult = db.equipmentDataSource
                            .queryForEquipmentWithEventsByRowId(rowId);

                }
            }
        });

        // Return the alert dialog object
        closeCursorOnDetach(dialogLayout);
        return builder.create();
    }

    /**
     * Closes the adapter's cursor once the dialog's view leaves the window. Callers set their own
     * dismiss listener, so the dialog's listeners can't be used for this.
     */
    private void closeCursorOnDetach(final View dialogLayout) {
        final EquipmentDropdownCursorAdapter dialogAdapter = this.adapter;
        dialogLayout.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                dialogAdapter.changeCursor(null);
            }
        });
    }

    /**
     * A TextWatcher which updates the filter state of the underlying Cursor Adapter, driving the
     * spinner's display of equipment assets.
     */
    private final TextWatcher filterTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The flag is set before filtering starts because getCurrentCursorType reads it.
            // Clearing the field to empty text switches back to the unfiltered list of all
            // equipment.
            filtered = (s.length() > 0);
            adapter.getFilter().filter(s);
        }
    };

    /**
     * Returns the Cursor type, filtered or non-filtered for all EquipmentWithEvents.
     *
     * @return A Cursor
     */
    private Cursor getCurrentCursorType(final String filterString) {
        // The filter string is only used when the flag is true. For empty text the full cursor is
        // returned and the string is ignored.
        return this.filtered
                ? db.equipmentDataSource.getCursorForAllEquipmentWithEventsFiltered(filterString)
                : db.equipmentDataSource.getCursorForAllEquipmentWithEvents();
    }
}
