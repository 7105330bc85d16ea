/*
 * Opens the tapped alarm's position in a map viewer. The row position picks an alarm from the list
 * the adapter also shows, and an ACTION_VIEW intent with a maps query URL is started only when
 * that alarm has coordinates.
 */
package com.synorel.sigilo.gps.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.synorel.sigilo.dbo.Alarm;

import java.util.ArrayList;

public class AlarmListOnItemClickedListener implements AdapterView.OnItemClickListener {

    private ArrayList<Alarm> alarmArrayList;
    private Context context;


    public AlarmListOnItemClickedListener(Context context, ArrayList<Alarm> alarmArrayList) {
        this.context = context;
        this.alarmArrayList = alarmArrayList;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Alarm selectedAlarm = this.alarmArrayList.get(position);

        // A point is skipped only when both values are exactly 0, so lat 0 with lon 12.5 still
        // opens the map.
        if(isLatAndLonValid(selectedAlarm))
        {
            String googleMapsURLString = "http://maps.google.com/?q=" + selectedAlarm.lat + "," + selectedAlarm.lon;
            Intent switchToGoogleMapsIntent = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(googleMapsURLString));

            context.startActivity(switchToGoogleMapsIntent);
        }
    }

    private boolean isLatAndLonValid(Alarm alarm) {
        boolean latAndLongAreNotZero = alarm.lat != 0 || alarm.lon != 0;
        return  latAndLongAreNotZero;
    }
}
