/*
 * Shows a list of Equipment in the platform two-line row layout, with the model on the first line
 * and the serial number and description on the second.
 */
package com.synorel.sigilo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synorel.sigilo.dbo.Equipment;

import java.util.List;

public class EquipmentListAdapter extends ArrayAdapter<Equipment> {
    private Context context;
    private int layoutId;
    private List<Equipment> items;

    public EquipmentListAdapter(Context context, List<Equipment> items) {
        super(context, android.R.layout.simple_list_item_2, items);
        this.context = context;
        this.layoutId = android.R.layout.simple_list_item_2;
        this.items = items;
    }

    public Equipment getItem(int position) {
        return this.items.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(this.layoutId, null);
        } else {
            view = convertView;
        }
        Equipment o = this.items.get(position);
        // A null entry leaves the row as it was inflated or last recycled, without change.
        if (o != null) {
            TextView text1View = (TextView) view.findViewById(android.R.id.text1);
            TextView text2View = (TextView) view.findViewById(android.R.id.text2);
            if (text1View != null) {
                text1View.setText(o.model);
            }
            if (text2View != null) {
                // Example: serial SN9 and name Pump show as two lines, "Serial: SN9" and
                // "Description: Pump".
                text2View.setText("Serial: " + o.serialNumber + "\nDescription: " + o.name);
            }
        }
        return view;
    }
}
