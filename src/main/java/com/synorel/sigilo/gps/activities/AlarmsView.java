/*
 * Shows the alarms of one piece of equipment, found by the phone number passed as an intent extra,
 * in a list whose labels come from that equipment's message parser. Tapping a row with coordinates
 * opens it in a map viewer. Clear All deletes the device's alarms and returns RESULT_OK, while the
 * back key returns RESULT_CANCELED, letting the caller refresh either way.
 */
package com.synorel.sigilo.gps.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.Alarm;
import com.synorel.sigilo.dbo.Equipment;

import java.util.ArrayList;

public class AlarmsView extends ListActivity {
    private Equipment requestedEquipment;
    private DatabaseHelper myDbHelper;
    private GlobalState gs;
    Button ClearAll;
    private ArrayList<Long> clicks;
    private ArrayList<Alarm> allAlarms;
    private AlarmsArrayAdapter adapter;

    public static final String TAG = "TESTING";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_new);

        clicks = new ArrayList<Long>();
        gs = (GlobalState) getApplication();
        myDbHelper = gs.getDbHelper();

        // Requires the "phonenumber" extra that AlarmsList puts. The equipment fetched for it must
        // exist, since its name, row id and tracker are read.
        String requestedPhoneNumber = getIntent().getExtras().getString("phonenumber");
        requestedEquipment = myDbHelper.equipmentDataSource.fetchEquipment(requestedPhoneNumber);

        // getActionBar() returns null when the theme has no action bar, so the title is set only
        // when one exists.
        if (getActionBar() != null) {
            getActionBar().setTitle("Alerts: " + requestedEquipment.name);
        }

        fillAlarms();

        ClearAll = (Button) findViewById(R.id.clear_all);
        ClearAll.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                myDbHelper.alarmDataSource.clearAlarmsByDevice(requestedEquipment.rowId);
                // Alarms are deleted before the result is set and the activity closes, so the
                // caller's refresh already sees them gone.
                setResult(RESULT_OK);
                finish();
            }

        });

    }

    private void fillAlarms() {
        allAlarms = myDbHelper.alarmDataSource.fetchAlarmsByDevice(requestedEquipment.rowId);
        adapter = new AlarmsArrayAdapter(this, allAlarms, requestedEquipment.getEquipmentTracker().getMessageParser());
        this.setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Alarm alarm = allAlarms.get(position);
        // Same rule as the alarm list listener: only both coordinates being exactly 0 keeps the
        // map from opening.
        if (alarm.lat != 0 || alarm.lon != 0) {
            String googleMapsURLString = "http://maps.google.com/?q=" + alarm.lat + "," + alarm.lon;
            Intent switchActivity = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(googleMapsURLString));

            startActivity(switchActivity);
        }
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.setResult(RESULT_CANCELED);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

}
