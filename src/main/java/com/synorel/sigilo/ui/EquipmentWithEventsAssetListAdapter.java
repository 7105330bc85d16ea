/*
 * Backs a searchable list of EquipmentWithEvents that shows asset number, description and serial
 * number. The full list and the filtered list start as the same object. Count, item lookup and row
 * drawing read only the filtered list. The Filter from getFilter rebuilds that list from the full
 * one and swaps it in through publishResults, which refreshes the attached view.
 */
package com.synorel.sigilo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.EquipmentWithEvents;

import java.util.ArrayList;
import java.util.List;

public class EquipmentWithEventsAssetListAdapter extends ArrayAdapter<EquipmentWithEvents> implements Filterable {
    private Context context;
    private List<EquipmentWithEvents> filteredItems;
    private List<EquipmentWithEvents> items;
    private int layoutId;

    public EquipmentWithEventsAssetListAdapter(Context context, List<EquipmentWithEvents> items) {
        super(context, android.R.layout.simple_list_item_2, items);
        this.context = context;
        this.layoutId = android.R.layout.simple_list_item_2;
        this.items = items;
        this.filteredItems = items;
    }

    /**
     * Positions refer to the filtered list, so the same index can name a different item before and
     * after filtering.
     */
    public EquipmentWithEvents getItem(int position) {
        return this.filteredItems.get(position);
    }

    public int getCount() {
        return this.filteredItems.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(this.layoutId, null);
        } else {
            view = convertView;
        }
        Equipment o = this.filteredItems.get(position);
        if (o != null) {
            TextView text1View = (TextView) view.findViewById(android.R.id.text1);
            TextView text2View = (TextView) view.findViewById(android.R.id.text2);
            if (text1View != null) {
                text1View.setText(o.assetNumber);
            }
            // Example: name Pump and serial SN9 show as "Description: Pump" above "Serial: SN9".
            if (text2View != null) {
                text2View.setText("Description: " + o.name + "\nSerial: " + o.serialNumber);
            }
        }
        return view;
    }

    public Filter getFilter() {
        return new Filter() {
            protected void publishResults(CharSequence constraint, FilterResults results) {
                EquipmentWithEventsAssetListAdapter.this.filteredItems = (List) results.values;
                EquipmentWithEventsAssetListAdapter.this.notifyDataSetChanged();
            }

            // Matches asset number anywhere, serial number and name by prefix
            protected FilterResults performFiltering(CharSequence constraint) {
                // An empty constraint is contained in, and is a prefix of, every field, so it
                // returns the full list.
                FilterResults results = new FilterResults();
                ArrayList<EquipmentWithEvents> FilteredArrayNames = new ArrayList();
                // Only the constraint is lowercased here; each field is lowercased per item, so
                // case is ignored on both sides.
                constraint = constraint.toString().toLowerCase();
                for (int i = 0; i < EquipmentWithEventsAssetListAdapter.this.items.size(); i++) {
                    EquipmentWithEvents dataNames = EquipmentWithEventsAssetListAdapter.this.items.get(i);
                    // The else-if chain adds each item at most once, in its original order.
                    // Example with constraint "12": asset A-120 matches because it contains 12,
                    // and serial 12X matches as a prefix, but serial X12 or name Pump 12 does not.
                    if (dataNames.assetNumber.toLowerCase().contains(constraint.toString()) || dataNames.assetNumber.equalsIgnoreCase(constraint.toString())) {
                        FilteredArrayNames.add(dataNames);
                    } else if (dataNames.serialNumber.toLowerCase().startsWith(constraint.toString()) || dataNames.serialNumber.equalsIgnoreCase(constraint.toString())) {
                        FilteredArrayNames.add(dataNames);
                    } else if (dataNames.name.toLowerCase().startsWith(constraint.toString()) || dataNames.name.equalsIgnoreCase(constraint.toString())) {
                        FilteredArrayNames.add(dataNames);
                    }
                }
                results.count = FilteredArrayNames.size();
                results.values = FilteredArrayNames;
                return results;
            }
        };
    }
}
