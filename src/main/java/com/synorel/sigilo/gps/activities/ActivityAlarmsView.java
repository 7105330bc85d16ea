/*
 * Shows the alarms screen by inflating its layout and then handing the activity to
 * AlarmsListViewManager.
 */
package com.synorel.sigilo.gps.activities;

import android.app.Activity;
import android.os.Bundle;

import com.synorel.sigilo.R;

public class ActivityAlarmsView extends Activity {

    private AlarmsListViewManager alarmsListViewManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_alarms_activity);

        // The manager looks up views in its constructor, so it must be created after
        // setContentView.
        this.alarmsListViewManager = new AlarmsListViewManager(this);
    }


}
