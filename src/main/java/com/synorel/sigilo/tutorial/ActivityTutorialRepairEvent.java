/*
 * Lets the user record a repair event for one piece of equipment as part of the tutorial. onCreate
 * looks up the equipment by the row id from the intent, wires a Skip button, and fills the list
 * with repair event types from the database plus the built-in defaults. Tapping a type opens a
 * details dialog. Ok builds an EquipmentEvent from the typed values, inserts it through dbHelper
 * and opens ActivityTutorialGroup3 with the same row id, while Cancel records nothing. The event
 * takes its row id and cloud UUID from createdEquipment, so that lookup must be done before any Ok
 * press.
 */
package com.synorel.sigilo.tutorial;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.belvetec.rememberedittext.RememberEditText;

import com.synorel.sigilo.ActivityListViewMenu;
import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.EquipmentEvent;
import com.synorel.sigilo.dbo.EquipmentEventType;
import com.synorel.sigilo.util.EquipmentEventDefaults;
import com.synorel.sigilo.util.PreferenceHelper;
import com.synorel.sigilo.util.ToolBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ActivityTutorialRepairEvent extends ListActivity {

    DatabaseHelper dbHelper;

    /**
     * Holds the sorted list built in setupListViewAdapter; item clicks read the chosen type back
     * from it by position.
     */
    ArrayAdapter<EquipmentEventType> equipmentEventTypeArrayAdapter;

    /**
     * Static, so the last event saved by any instance is reachable as
     * ActivityTutorialRepairEvent.equipmentEvent; each Ok press replaces it.
     */
    public static EquipmentEvent equipmentEvent;
    public Equipment createdEquipment;
    int rowId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorialrepair_event);
        setTitle("Tutorial - Maintenance Event");

        dbHelper = new DatabaseHelper(this);

        // This is -1 when the intent has no row id; that value is still used for the lookup below
        // and forwarded to the next screen.
        rowId = getIntent().getIntExtra("EQUIPMENT_ROW_ID", -1);
        createdEquipment = dbHelper.equipmentDataSource.queryForEquipmentByRowId(rowId);

        final CheckBox checkbox = (CheckBox)findViewById(R.id.checkboxSkip);

        final Button buttonSkip = (Button)findViewById(R.id.skip_button);
        buttonSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A checked box stores true; an unchecked box writes nothing, so an earlier stored
                // value is kept.
                if (checkbox.isChecked()) {
                    PreferenceHelper.setTutorialSkipped(ActivityTutorialRepairEvent.this, checkbox.isChecked());
                }

                Intent in = new Intent(ActivityTutorialRepairEvent.this, ActivityListViewMenu.class);
                startActivity(in);
            }
        });

        // This sets equipmentEventTypeArrayAdapter, which the item-click listener below reads.
        setupListViewAdapter();

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Declared final so that the dialog's Ok handler, which runs later, can use the
                // chosen type's id and cloud UUID.
                final EquipmentEventType equipmentEventType = equipmentEventTypeArrayAdapter.getItem(position);

                String eventTypeName = equipmentEventType.eventTypeName;
                String eventType = equipmentEventType.eventGroupType;


                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityTutorialRepairEvent.this);
                LayoutInflater inflater = getLayoutInflater();
                View dialogLayout = inflater.inflate(R.layout.dialog_event_info, null);

                final EditText editTextCost = (EditText) dialogLayout.findViewById(R.id.editTextCost);
                final EditText editTextNotes = (EditText) dialogLayout.findViewById(R.id.editTextNotes);
                final EditText editTextHourMeterReading = (EditText) dialogLayout.findViewById(R.id.editTextHourMeterReading);
                final EditText editTextDoneAtHours = (EditText) dialogLayout.findViewById(R.id.editTextDoneAtHours);
                final EditText editTextEventHours = (EditText) dialogLayout.findViewById(R.id.editTextEventHours);
                final EditText editTextPartsUsed = (EditText) dialogLayout.findViewById(R.id.editTextPartsUsed);
                final RememberEditText editTextOutsideVendor = (RememberEditText) dialogLayout.findViewById(R.id.editTextOutsideVendor);


                // The dialog is not cancelable, so it only closes through Ok or Cancel.
                builder.setView(dialogLayout)
                        .setTitle("Event Details")
                        .setCancelable(false)
                        .setPositiveButton("Ok!", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String costText = editTextCost.getText().toString();
                                // Any text that Double.parseDouble rejects falls back to 0.0:
                                // "12.5" gives 12.5, while an empty field or "abc" gives 0.0.
                                Double cost = 0.0;
                                try {
                                    cost = Double.parseDouble(costText);
                                }catch(NumberFormatException e){}
                                String eventHoursText = editTextEventHours.getText().toString();
                                String notes = editTextNotes.getText().toString();
                                String currentHours = editTextHourMeterReading.getText().toString();
                                String doneAtHours = editTextDoneAtHours.getText().toString();
                                String partsUsed = editTextPartsUsed.getText().toString();

                                // The two timestamps come from separate System.currentTimeMillis
                                // calls and can differ by a few milliseconds; a new UUID is
                                // generated on each Ok press.
                                equipmentEvent = new EquipmentEvent(-1L, equipmentEventType.id, equipmentEventType.cloudUUID, System.currentTimeMillis(), createdEquipment.rowId, createdEquipment.cloudUUID, cost, ToolBox.generateUUID(), System.currentTimeMillis());
                                equipmentEvent.notes = notes;
                                // A blank or unreadable field falls back to the equipment's hours. For
                                // example, if getHours returns 120, doneAtHour becomes 120.
                                if (ToolBox.isInteger(doneAtHours)) {
                                    equipmentEvent.doneAtHour = Integer.parseInt(doneAtHours);
                                } else {
                                    equipmentEvent.doneAtHour = createdEquipment.getHours(dbHelper);
                                }
                                equipmentEvent.partsUsed = partsUsed;

                                // A blank or unreadable duration leaves eventDuration as the constructor set it.
                                if (ToolBox.isDouble(eventHoursText)) {
                                    equipmentEvent.eventDuration = Double.parseDouble(eventHoursText);
                                }

                                // The value insertEvent returns replaces the id the event was
                                // built with.
                                equipmentEvent.id = dbHelper.equipmentEventDataSource.insertEvent(equipmentEvent);


                                // The next screen is opened only after the insert call has
                                // returned.
                                Intent in = new Intent(ActivityTutorialRepairEvent.this, ActivityTutorialGroup3.class);
                                in.putExtra("EQUIPMENT_ROW_ID", rowId);
                                startActivity(in);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    private void setupListViewAdapter() {
        // Starts from the REPAIR-group types in the database; this returned list is then appended
        // to and sorted in place.
        ArrayList<EquipmentEventType> receivedActivities = dbHelper.equipmentEventTypeDataSource.queryForEventsInGroup("REPAIR");

        HashMap<String, EquipmentEventType> defaultEventTypes = EquipmentEventDefaults.getAllEquipmentEventDefaults();
        // Defaults in the REPAIR group are appended without checking for types already in the
        // list.
        for (EquipmentEventType equipmentEventType : defaultEventTypes.values()) {
            if (equipmentEventType.eventGroupType.equals("REPAIR")) {
                receivedActivities.add(equipmentEventType);
            }
        }
        // Sorts by EquipmentEventType's own compareTo, merging both sources into one order.
        Collections.sort(receivedActivities);

        // simple_list_item_1 shows each entry's toString() in a single text row.
        equipmentEventTypeArrayAdapter = new ArrayAdapter<EquipmentEventType>(this,
                android.R.layout.simple_list_item_1, receivedActivities);
        setListAdapter(equipmentEventTypeArrayAdapter);
    }
}
