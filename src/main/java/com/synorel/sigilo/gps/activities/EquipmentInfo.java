/*
 * Loads one equipment row through the database helper held by the application object and shows its
 * info text. The readings button passes the equipment's phone number on, because GPSInfo looks the
 * tracker up by that number. The equipment is read once in onCreate, and both click handlers use
 * that same object.
 */
package com.synorel.sigilo.gps.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.Equipment;

/**
 * Details of one GPS equipment, chosen by its row id in the "_id" extra. GPS Readings opens
 * GPSInfo for its tracker; Done answers RESULT_OK, which also closes the search that opened it.
 */
public class EquipmentInfo extends Activity {

    private Equipment selectedEquipment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gps_equipment_info);

        GlobalState globalState = (GlobalState) getApplication();
        DatabaseHelper databaseHelper = globalState.getDbHelper();

        // getExtras() is used without a null check, so the starting intent must carry extras. If
        // the "_id" key is missing, getInt gives 0.
        int id = getIntent().getExtras().getInt("_id");
        selectedEquipment = databaseHelper.equipmentDataSource.queryForEquipmentByRowId(id);

        // getActionBar() returns null under a theme without an action bar, so the title is set
        // only when one exists.
        if (getActionBar() != null) {
            getActionBar().setTitle("Equipment Info");
        }

        TextView infoText = (TextView) findViewById(R.id.equipmentInfoText);
        // getEquipmentInfoString supplies the leading text. The tracker and phone lines are
        // appended after it, and each ends in a newline.
        infoText.setText(selectedEquipment.getEquipmentInfoString(databaseHelper)
                + "GPS Tracker: " + selectedEquipment.getEquipmentTracker() + "\n"
                + "Phone Number: " + selectedEquipment.phoneNumber + "\n");

        Button gpsReadingsButton = (Button) findViewById(R.id.buttonGPSReadings);
        gpsReadingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(EquipmentInfo.this, GPSInfo.class);
                intent.putExtra("phonenumber", selectedEquipment.phoneNumber);
                startActivity(intent);
            }
        });

        Button doneButton = (Button) findViewById(R.id.buttonDone);
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Back leaves the default RESULT_CANCELED, so only this button makes the caller
                // close as well.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
