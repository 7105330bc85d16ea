/*
 * Lets the user pick a piece of equipment that has alarms and open its alarm list. fillSpinner
 * loads that equipment from the database into a spinner. clickAlarms starts AlarmsView for the
 * selected item's phone number and waits for a result, and when that activity returns the spinner
 * is refilled so it reflects alarms cleared there.
 */
package com.synorel.sigilo.gps.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.Equipment;

import java.util.ArrayList;

public class AlarmsList extends Activity {

    private DatabaseHelper myDbHelper;
    private GlobalState gs;
    private ArrayList<Equipment> allEquipmentWithAlarms;
    private Spinner spinner;
    /**
     * Request code matched in onActivityResult to refill the spinner.
     */
    private static final int ALARMVIEW_CREATE = 0;
    private SimpleCursorAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dev_alarms_list);

        gs = (GlobalState) getApplication();
        myDbHelper = gs.getDbHelper();

        fillSpinner();
    }

    private void fillSpinner() {
        allEquipmentWithAlarms = myDbHelper.equipmentDataSource.fetchAllEquipmentWithAlarms();

        ArrayAdapter<Equipment> aa = new ArrayAdapter<Equipment>(this, android.R.layout.simple_spinner_item, allEquipmentWithAlarms);
        spinner = (Spinner) findViewById(R.id.dev_alarm_spinner);

        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(aa);
    }

    /**
     * With no equipment listed the tap does nothing; otherwise the spinner position indexes the
     * same list its adapter was built from.
     */
    public void clickAlarms(View v) {
        if (allEquipmentWithAlarms.size() > 0) {
            Intent loadAlarms = new Intent(this, AlarmsView.class);
            // The key "phonenumber" must match the one AlarmsView reads.
            loadAlarms.putExtra("phonenumber", this.allEquipmentWithAlarms.get(this.spinner.getSelectedItemPosition()).phoneNumber);
            startActivityForResult(loadAlarms, ALARMVIEW_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Refilled whatever the result code, so both cleared alarms (RESULT_OK) and a plain
            // back press (RESULT_CANCELED) reload the spinner.
            case ALARMVIEW_CREATE:
                fillSpinner();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

}
