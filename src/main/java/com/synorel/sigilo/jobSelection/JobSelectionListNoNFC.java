/*
 * Shows all equipment loaded from the database as a list sorted by the items' own ordering, and
 * opens the job selection menu for the item the user taps. onCreate gets the database helper from
 * the application-wide state, loads and sorts the list once, and binds it to an adapter. A tap or
 * a confirmed dialog starts JobSelectionMenu with the item's row id under the "_id" extra. The
 * dialog path reads selectedEquipment, so it relies on a tap having set that field first.
 */
package com.synorel.sigilo.jobSelection;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.EquipmentWithEvents;
import com.synorel.sigilo.ui.EquipmentWithEventsAssetListAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class JobSelectionListNoNFC extends ListActivity
{
    /**
     * Sends each change of the typed text to the adapter's filter, which narrows the rows shown;
     * the before and after callbacks do nothing.
     */
    private final TextWatcher filterTextWatcher = new TextWatcher()
    {
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count)
        {
            adapter.getFilter().filter(s);
        }

        public void afterTextChanged(Editable s)
        {
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after)
        {
        }
    };
    /**
     * Taps look items up through this adapter rather than through allEquipmentWithEvents, so the
     * position is read against the adapter's current contents.
     */
    ArrayAdapter<EquipmentWithEvents> adapter;
    DatabaseHelper db;
    ArrayList<EquipmentWithEvents> allEquipmentWithEvents;
    GlobalState gs;
    /**
     * Null until the first tap; each tap overwrites it, and showConfirmDialog reads the latest
     * value.
     */
    EquipmentWithEvents selectedEquipment;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.equipment_list_selection);

        gs = (GlobalState) getApplication();
        db = gs.getDbHelper();

        // The event code lookup from the shared application state is passed in so each item is
        // loaded together with its events.
        allEquipmentWithEvents = db.equipmentDataSource
                .queryForAllEquipmentWithEvents(gs.getEventCodeLookup());
        // Sorting before the adapter is built fixes the starting row order; this relies on
        // EquipmentWithEvents being Comparable.
        Collections.sort(allEquipmentWithEvents);

        adapter = new EquipmentWithEventsAssetListAdapter(this,
                allEquipmentWithEvents);

        this.setListAdapter(adapter);

        ListView lv = this.getListView();

        // Lets keys typed while the list has focus drive the adapter's filter.
        lv.setTextFilterEnabled(true);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
                selectedEquipment = adapter.getItem(position);
                Intent selectionIntent = new Intent(
                        JobSelectionListNoNFC.this,
                        JobSelectionMenu.class);

                // JobSelectionMenu reads the row id back under the same "_id" key to reload the
                // equipment from the database.
                selectionIntent.putExtra("_id",
                        selectedEquipment.rowId);
                JobSelectionListNoNFC.this
                        .startActivity(selectionIntent);
            }
        });
    }

    /**
     * The Yes button opens the same menu as a tap, using the last tapped equipment; No has a null
     * listener, so it only closes the dialog.
     */
    public void showConfirmDialog()
    {
        new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage("Is this the tag you wish to use?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog,
                                                int whichButton)
                            {
                                Intent selectionIntent = new Intent(
                                        JobSelectionListNoNFC.this,
                                        JobSelectionMenu.class);

                                selectionIntent.putExtra("_id",
                                        selectedEquipment.rowId);
                                JobSelectionListNoNFC.this
                                        .startActivity(selectionIntent);
                            }
                        }).setNegativeButton(android.R.string.no, null).show();
    }
}
