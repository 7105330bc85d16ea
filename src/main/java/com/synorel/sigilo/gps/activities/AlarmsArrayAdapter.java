/*
 * Two-line list adapter for the alarms of one tracker type. For each row, the first line shows the
 * tracker's filtered alert type, and the second shows its filtered description followed by the
 * alarm's date string. Rows are recycled, and text is set only when both the alarm and the tracker
 * are present.
 */
package com.synorel.sigilo.gps.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synorel.sigilo.dbo.Alarm;
import com.synorel.sigilo.gps.trackers.SenalBaseTracker;

import java.util.ArrayList;

public class AlarmsArrayAdapter extends ArrayAdapter<Alarm> {
    private ArrayList<Alarm> items;
    private SenalBaseTracker trackerType;
    private Context context;
    private int itemLayoutId;

    public AlarmsArrayAdapter(Context context, ArrayList<Alarm> items, SenalBaseTracker trackerTypes) {
        super(context, android.R.layout.simple_list_item_2, items);
        this.context = context;
        // Kept equal to the layout given to the super constructor, since getView inflates this
        // layout itself.
        this.itemLayoutId = android.R.layout.simple_list_item_2;
        this.items = items;
        this.trackerType = trackerTypes;
    }

    /**
     * Reads by position straight from the list passed to the constructor.
     */
    @Override
    public Alarm getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            v = inflater.inflate(itemLayoutId, null);
        }

        Alarm alarm = items.get(position);

        if (alarm != null && this.trackerType != null) {
            TextView txtLine0 = (TextView) v.findViewById(android.R.id.text1);
            TextView txtLine1 = (TextView) v.findViewById(android.R.id.text2);

            if (txtLine0 != null) {
                txtLine0.setText(this.trackerType.getFilteredAlertType(alarm.alertType));
            }

            if (txtLine1 != null) {
                // The date goes on its own line under the description: description, newline, then
                // alarm.getDateString().
                txtLine1.setText(this.trackerType.getFilteredAlertDescription(alarm.alertType) + "\n" + alarm.getDateString());

            }

        }

        return v;
    }
}
