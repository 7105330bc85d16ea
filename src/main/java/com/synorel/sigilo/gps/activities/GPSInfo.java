/*
 * Looks up the equipment by the phone number passed in. It then lists that equipment's readings
 * through an ArrayAdapter, which shows each GPSEntry's toString. fillReadings is the only place
 * that loads the list, both at start and after Clear All. It assigns gpsEntries and the adapter
 * together, so a tapped row position always maps to the entry shown there.
 */
package com.synorel.sigilo.gps.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.GPSEntry;

import java.util.ArrayList;

/**
 * GPS readings of one tracker, chosen by the "phonenumber" extra, newest first. Tapping a reading
 * opens its position in a maps viewer; Clear All marks every reading of the tracker as cleared.
 */
public class GPSInfo extends ListActivity {

    private DatabaseHelper databaseHelper;
    private Equipment requestedEquipment;
    /**
     * This must be the same list the adapter was built from, because onListItemClick indexes it by
     * row position.
     */
    private ArrayList<GPSEntry> gpsEntries;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gps_info);

        GlobalState globalState = (GlobalState) getApplication();
        databaseHelper = globalState.getDbHelper();

        String requestedPhoneNumber = getIntent().getExtras().getString("phonenumber");
        requestedEquipment = databaseHelper.equipmentDataSource.fetchEquipment(requestedPhoneNumber);

        if (getActionBar() != null) {
            getActionBar().setTitle("GPS: " + requestedEquipment.assetNumber);
        }

        fillReadings();

        Button clearAll = (Button) findViewById(R.id.clear_all);
        clearAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The clear goes through the data source first. The list is then fetched again, so
                // the screen shows the data source's state after the clear.
                databaseHelper.gpsEntryDataSource.clearGPSByDevice(requestedEquipment.rowId);
                fillReadings();
            }
        });
    }

    private void fillReadings() {
        gpsEntries = databaseHelper.gpsEntryDataSource.fetchGPSByDevice(requestedEquipment.rowId);
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, gpsEntries));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        GPSEntry entry = gpsEntries.get(position);
        // (0, 0) means the reading had no position, as in the alarm lists.
        if (entry.lat != 0 || entry.lon != 0) {
            // The doubles are appended in their default string form. For example, lat 45.5 and lon
            // -73.6 give the query q=45.5,-73.6.
            String googleMapsURLString = "http://maps.google.com/?q=" + entry.lat + "," + entry.lon;
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(googleMapsURLString)));
        }
    }
}
