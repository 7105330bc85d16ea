/*
 * Settings screen for one tracker unit picked by asset number. onCreate reads the asset number
 * from the launching intent, setUpButtons loads the matching equipment and wires three buttons,
 * and the equipment name is then logged. The first button feeds a fixed sample position message
 * into the equipment's base tracker parser, together with that equipment; the message holds a maps
 * link, speed, timestamp and device identifier.
 */
package com.synorel.sigilo.gps.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.gps.trackers.SenalBaseTracker;

public class ActivitySN621TrackerSettings extends Activity {
    /**
     * Intent extra key. Callers must put the asset number under it, and the intent must carry
     * extras at all, since getExtras() returns null otherwise.
     */
    protected static final String EQUIPMENT_ASSETNUMBER = "ASSET_NUMBER";

    private GlobalState globalState;
    private DatabaseHelper databaseHelper;
    private String selectedEquipmentAssetNumber;
    private Equipment selectedEquipment;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sn621_settings);

        globalState = (GlobalState) this.getApplication();
        this.databaseHelper = globalState.getDbHelper();

        selectedEquipmentAssetNumber = getIntent().getExtras().getString(EQUIPMENT_ASSETNUMBER);

        setUpButtons();

        // Must follow setUpButtons, which is where selectedEquipment is first assigned.
        Log.d("DEBUG", "Name: " + selectedEquipment.name);
    }


    private void setUpButtons() {
        selectedEquipment = this.databaseHelper.equipmentDataSource.queryForEquipmentWithAssetNumber(selectedEquipmentAssetNumber);

        Button btnParseText = (Button) findViewById(R.id.buttonOne);
        btnParseText.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                String googleMapsURLString = "http://maps.google.com/?q=42.315607,-83.189075 <0.0km/h 0.0> <2014-09-12 23:20:15> Imei:123456789012345";
                SenalBaseTracker trackerType = selectedEquipment.getEquipmentTracker().getBaseTracker();
                // Equipment whose tracker has no base tracker simply ignores the tap.
                if (trackerType != null) {
                    trackerType.parseGPSEntry(googleMapsURLString, selectedEquipment);
                }
            }

        });

        Button btnParseText2 = (Button) findViewById(R.id.buttonTwo);
        btnParseText2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

            }

        });

        Button btnParseText3 = (Button) findViewById(R.id.buttonThree);
        btnParseText3.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

            }

        });

    }


}
