/*
 * Lists equipment in a three-column report of name, event summary and cost. Position 0 always
 * carries column labels. Every later position reads the matching EquipmentWithEvents from the list
 * given to the constructor.
 */
package com.synorel.sigilo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.EquipmentWithEvents;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class EquipmentEventsReportAdapter extends ArrayAdapter<EquipmentWithEvents> {
    ArrayList<EquipmentWithEvents> equipmentInView;
    private LayoutInflater mInflater;
    private NumberFormat nf;

    public EquipmentEventsReportAdapter(LayoutInflater inflater, Context ctx, int id, ArrayList<EquipmentWithEvents> data) {
        super(ctx, id, data);
        this.mInflater = inflater;
        this.equipmentInView = data;
        // Costs are formatted in US dollars whatever the device locale, so a totalCost of 1234.5
        // shows as $1,234.50.
        this.nf = NumberFormat.getCurrencyInstance(Locale.US);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Both branches below set all three columns, so a recycled row never keeps text from the
        // row it showed before.
        if (convertView == null) {
            view = this.mInflater.inflate(R.layout.equipment_event_report_row, null);
        } else {
            view = convertView;
        }
        // Row 0 is the header row
        if (position == 0) {
            ((TextView) view.findViewById(R.id.item1)).setText("Equipment Name");
            ((TextView) view.findViewById(R.id.item2)).setText("Events");
            ((TextView) view.findViewById(R.id.item3)).setText("Cost");
        } else {
            ((TextView) view.findViewById(R.id.item1)).setText(this.equipmentInView.get(position).name);
            ((TextView) view.findViewById(R.id.item2)).setText(this.equipmentInView.get(position).outputAllEvents());
            ((TextView) view.findViewById(R.id.item3)).setText(this.nf.format(this.equipmentInView.get(position).totalCost));
        }
        return view;
    }
}
