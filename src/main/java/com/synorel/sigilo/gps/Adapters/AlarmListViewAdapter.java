/*
 * Renders each alarm as a list row showing its time, the owning equipment's asset number and
 * phone, and a tracker-specific alert label. For every row, getView reads the alarm at that
 * position, looks up its equipment by the alarm's refId through the database helper, and asks that
 * equipment's message parser to word the alert type. Rows are recycled, so every view, including
 * the map icon and the background, is set again on each call.
 */
package com.synorel.sigilo.gps.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.Alarm;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.gps.trackers.SenalBaseTracker;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AlarmListViewAdapter extends ArrayAdapter{



    private Context context;
    private final ArrayList<Alarm> alarmArrayList;
    /**
     * Static, so the same layout serves both the super constructor and the inflation in getView.
     */
    private static int layoutResource = R.layout.new_alarm_list_view_item; // resource for list view
    private final DatabaseHelper databaseHelper;

    public AlarmListViewAdapter(Context context, ArrayList<Alarm> alarmArrayList, DatabaseHelper databaseHelper) {
        super(context, layoutResource, alarmArrayList);
        this.context = context;
        this.alarmArrayList = alarmArrayList;
        this.databaseHelper = databaseHelper;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView = convertView;
        if (rootView == null) {

            // inflate the view using the layout specified
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so layout params on the XML root are not applied
            // against the list.
            rootView = inflater.inflate(layoutResource, null);
        }

        // locate the list item views
        TextView alertTimeView = (TextView) rootView.findViewById(R.id.alertTime);
        TextView assetNumberView = (TextView) rootView.findViewById(R.id.assetNumber);
        TextView phoneNumberView = (TextView) rootView.findViewById(R.id.phoneNumber);
        TextView alertTypeView = (TextView) rootView.findViewById(R.id.alertType);

        // Get Appropriate data to display
        Alarm alarm = this.alarmArrayList.get(position);
        // Runs one database query per displayed row. The equipment for alarm.refId must exist,
        // since its tracker and fields are read straight away.
        Equipment equipment = this.databaseHelper.equipmentDataSource.queryForEquipmentByRowId(alarm.refId);
        SenalBaseTracker trackerType = equipment.getEquipmentTracker().getMessageParser();

        // Put data into views
        alertTimeView.setText(convertTime(alarm.time));
        assetNumberView.setText(equipment.assetNumber);
        phoneNumberView.setText(formatPhoneNumber(equipment.phoneNumber));
        alertTypeView.setText(trackerType.getFilteredAlertType(alarm.alertType));

        hideMapIconIfNoLatLonExists(rootView, alarm);

        //Change background color
        if (position % 2 == 1) {
            rootView.setBackgroundColor(this.context.getResources().getColor(R.color.gray));
        } else {
            rootView.setBackgroundColor(this.context.getResources().getColor(R.color.lightGray));
        }

        return rootView;
    }

    /**
     * Formats exactly ten characters as (AAA) BBB-CCCC, so 0123456789 becomes (012) 345-6789. Any
     * other length is returned unchanged.
     */
    private String formatPhoneNumber(String phoneNumberStr)
    {
        if(phoneNumberStr.length() == 10)
        {
            int end = phoneNumberStr.length();
            return "(" +phoneNumberStr.substring(0, 3) + ") " + phoneNumberStr.substring(3, 6) + "-" + phoneNumberStr.substring(6, end);
        }

        return phoneNumberStr;
    }

    /**
     * Hides the icon under the same condition in which the click listener declines to open a map:
     * both coordinates are exactly 0.
     */
    private void hideMapIconIfNoLatLonExists(View rootView, Alarm alarm) {
        ImageView mapIcon = (ImageView) rootView.findViewById(R.id.mapIcon);
        // Shown again otherwise, since a recycled row may have hidden it.
        mapIcon.setVisibility(alarm.lat == 0 && alarm.lon == 0 ? View.GONE : View.VISIBLE);
    }


    /**
     * Takes epoch milliseconds and formats them in the device's default locale and time zone as
     * weekday, day, month, year and 12-hour time with an AM/PM marker.
     */
    private String convertTime(long time){
        Date date = new Date(time);
        Format format = new SimpleDateFormat("EEE, d MMM yyyy h:mm:ss aaa");
        return format.format(date);
    }

}
