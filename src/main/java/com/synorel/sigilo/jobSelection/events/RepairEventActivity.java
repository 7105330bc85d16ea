/*
 * Lists repair event types, merging the database rows of the REPAIR group with the built-in
 * defaults of that group into one sorted list, and lets the user record an event or add a new
 * type. Tapping a type opens a creation dialog for the equipment chosen in the job selection menu
 * and the employee id from the launching intent. When the dialog reports a created event through
 * onEventCreated, a web notification is sent if sync is on. A new type is stored only if its name
 * is not yet used in the group, and then the list is rebuilt. The toolbar search filters the
 * current list.
 */
package com.synorel.sigilo.jobSelection.events;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.EquipmentEvent;
import com.synorel.sigilo.dbo.EquipmentEventType;
import com.synorel.sigilo.jobSelection.JobSelectionMenu;
import com.synorel.sigilo.jobSelection.dialogs.EventInformationDialogCallback;
import com.synorel.sigilo.jobSelection.dialogs.EventInformationDialogFactory;
import com.synorel.sigilo.messaging.NotificationWebEvent;
import com.synorel.sigilo.util.EquipmentEventDefaults;
import com.synorel.sigilo.util.ToolBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Serves as the EventInformationDialogCallback for the dialogs it builds, so every created event
 * comes back through onEventCreated.
 */
public class RepairEventActivity extends AppCompatActivity implements EventInformationDialogCallback {
    // Objects
    GlobalState globalState;
    DatabaseHelper databaseHelper;
    /**
     * Replaced on each call to setupListViewAdapter; the click and search listeners read this
     * field at call time, so they use the latest list.
     */
    ArrayAdapter<EquipmentEventType> equipmentEventTypeArrayAdapter;
    // UI
    ListView listViewEvents;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, since the findViewById calls below look up views in it.
        setContentView(R.layout.repair_event);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitle("Repair");
        setSupportActionBar(toolbar);

        // The application object must be a GlobalState or this cast throws; it supplies the shared
        // database helper and the sync settings read in onEventCreated.
        globalState = (GlobalState) getApplication();
        databaseHelper = globalState.getDbHelper();
        listViewEvents = findViewById(R.id.listViewEvents);
        // Must run after listViewEvents and databaseHelper are assigned, because it queries the
        // database and attaches the adapter to that list.
        setupListViewAdapter();
        listViewEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's current, possibly filtered, items, so a tap
                // during a search still maps to the type shown.
                EquipmentEventType selectedEvent = equipmentEventTypeArrayAdapter.getItem(position);
                Equipment menuSelectedEquipment = JobSelectionMenu.menuSelectedEquipment;
                // getStringExtra returns null when the launching intent carried no employee_id.
                String enteredEmployeeId = getIntent().getStringExtra("employee_id");

                // Passing this activity as the callback is what routes the created event back to
                // onEventCreated.
                AlertDialog alertDialog = new EventInformationDialogFactory(RepairEventActivity.this, databaseHelper, menuSelectedEquipment, RepairEventActivity.this)
                        .buildCreateDialog(selectedEvent, enteredEmployeeId, "");
                alertDialog.show();
            }
        });
        Button buttonCancel = findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button buttonNewEvent = findViewById(R.id.buttonNewEvent);
        buttonNewEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RepairEventActivity.this.showNewEventDialog("Create New Repair Event");
            }
        });
    }

    private void setupListViewAdapter() {
        // The defaults are appended to this same list, so stored and default types share one sort
        // and one adapter.
        ArrayList<EquipmentEventType> equipmentEventTypes = databaseHelper.equipmentEventTypeDataSource.queryForEventsInGroup("REPAIR");
        HashMap<String, EquipmentEventType> equipmentEventTypeHashMap = EquipmentEventDefaults.getAllEquipmentEventDefaults();
        for(EquipmentEventType e: equipmentEventTypeHashMap.values()) {
            // Only defaults whose group is exactly REPAIR, compared case-sensitively, are added.
            if ( e.eventGroupType.equals("REPAIR") ) {
                equipmentEventTypes.add(e);
            }
        }
        // Order follows EquipmentEventType's own compareTo.
        Collections.sort(equipmentEventTypes);
        // A fresh adapter is built on every call, so any search filter set on the old one is
        // dropped when the list is rebuilt.
        equipmentEventTypeArrayAdapter = new ArrayAdapter<EquipmentEventType>(this, android.R.layout.simple_list_item_1, equipmentEventTypes);
        listViewEvents.setAdapter(equipmentEventTypeArrayAdapter);
    }

    private void showNewEventDialog(String message) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        LayoutInflater layoutInflaterAndroid = getLayoutInflater();
        // Reuses the employee login layout, taking its employeeId field as the name input and
        // re-hinting it for event names.
        View view = layoutInflaterAndroid.inflate(R.layout.dialog_employee_login, null);
        final EditText eventTypeNameField = view.findViewById(R.id.employeeId);
        eventTypeNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        eventTypeNameField.setHint("New Repair Event Name");

        alert.setView(view)
                .setTitle("New Event")
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("Ok!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String eventTypeName = eventTypeNameField.getText().toString();
                        // Only a non-empty name is accepted; the text is not trimmed, so a name of
                        // spaces passes this check.
                        if ( eventTypeName.length() > 0 ) {
                            try {
                                // New types always go into the REPAIR group with a fresh UUID and
                                // the current time in milliseconds.
                                EquipmentEventType equipmentEventType = new EquipmentEventType(-1L, eventTypeName, "REPAIR", ToolBox.generateUUID(), System.currentTimeMillis());
                                // The duplicate check is by name within the REPAIR group, so the
                                // same name may already exist in another group.
                                if ( databaseHelper.equipmentEventTypeDataSource.doesEventTypeExistForGroup(equipmentEventType.eventTypeName, equipmentEventType.eventGroupType) == false ) {
                                    // The row id from the insert is written back onto the object,
                                    // and the list is rebuilt from the database so the new type
                                    // appears.
                                    long id = databaseHelper.equipmentEventTypeDataSource.insertEventType(equipmentEventType);
                                    equipmentEventType.id = id;
                                    setupListViewAdapter();
                                } else {
                                    Toast.makeText(RepairEventActivity.this, "Event Type Already Exists.", Toast.LENGTH_LONG).show();
                                }
                            } catch ( Exception e ) {
                                Log.e("RepairEventActivity", "Failed to create event type", e);
                                Toast.makeText(RepairEventActivity.this, "Event type could not be created.", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(RepairEventActivity.this, "No Name supplied, event type not created.", Toast.LENGTH_LONG).show();
                        }
                    }
                });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem item = menu.findItem(R.id.search);
        SearchView searchView = (SearchView)(MenuItemCompat.getActionView(item));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // ArrayAdapter filters its items by their text asynchronously; typing and
                // submitting are handled the same way, and returning true marks the query as
                // handled.
                equipmentEventTypeArrayAdapter.getFilter().filter(query);
                equipmentEventTypeArrayAdapter.notifyDataSetChanged();
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                equipmentEventTypeArrayAdapter.getFilter().filter(query);
                equipmentEventTypeArrayAdapter.notifyDataSetChanged();
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onEventCreated(EquipmentEvent equipmentEvent) {
        // The event is passed on with the stored email address and login password only when sync
        // is enabled.
        if (globalState.isSyncEnabled()) {
            NotificationWebEvent.createWebEventNotification(this, globalState.getEmailAddress(), globalState.getLoginPassword(), equipmentEvent, databaseHelper);
        }
    }
}
