/*
 * Reads the equipment from JobSelectionMenu's static menuSelectedEquipment, so that field must be
 * set before this screen starts. The events are loaded once into an ArrayAdapter, which shows each
 * event's toString. The list is not reloaded while the screen is open.
 */
package com.synorel.sigilo.jobSelection.events;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.EquipmentEvent;
import com.synorel.sigilo.jobSelection.JobSelectionMenu;
import com.synorel.sigilo.jobSelection.dialogs.EventInformationDialogFactory;

/**
 * Lists the events of the equipment chosen in JobSelectionMenu, newest first. Tapping one opens
 * the edit dialog, which saves the event, sets result 201 and closes this screen.
 */
public class ActivityEditEvent extends AppCompatActivity {

    DatabaseHelper databaseHelper;
    ArrayAdapter<EquipmentEvent> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rental_menu);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle("Events");
        setSupportActionBar(toolbar);

        databaseHelper = ((GlobalState) getApplication()).getDbHelper();
        // The variable is final so the click listener can capture it. If it is null, the asset
        // number lookup below fails.
        final Equipment equipment = JobSelectionMenu.menuSelectedEquipment;

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                databaseHelper.equipmentEventDataSource.queryForEventsInEquipment(equipment.assetNumber));
        ListView listViewEvents = (ListView) findViewById(R.id.listViewMenu);
        listViewEvents.setAdapter(adapter);
        listViewEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The event edited is the adapter item at the tapped row. The factory gets this
                // activity, the shared database helper, the same equipment, and null as its last
                // argument.
                new EventInformationDialogFactory(ActivityEditEvent.this, databaseHelper, equipment, null)
                        .buildEditDialog(adapter.getItem(position)).show();
            }
        });
    }
}
