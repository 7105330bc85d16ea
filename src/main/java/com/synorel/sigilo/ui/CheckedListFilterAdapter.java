/*
 * Backs a checkable, searchable list of CheckedListItem rows. The adapter keeps the full list and
 * a filtered view of it. Count, item lookup and row drawing all read the filtered list, while the
 * getUnfiltered methods read the full one. getFilter computes matches from the full list and swaps
 * them in through publishResults, which then refreshes any attached list view.
 */
package com.synorel.sigilo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

public class CheckedListFilterAdapter extends ArrayAdapter<CheckedListItem> implements Filterable {
    private Context context;
    /**
     * Starts as the same list object as items, so every row shows until a filter runs.
     */
    private ArrayList<CheckedListItem> filteredItems;
    private ArrayList<CheckedListItem> items;
    private int itemLayoutId;

    public CheckedListFilterAdapter(Context context, ArrayList<CheckedListItem> items) {
        super(context, android.R.layout.simple_list_item_checked, items);
        this.context = context;
        this.itemLayoutId = android.R.layout.simple_list_item_checked;
        this.items = items;
        this.filteredItems = this.items;
    }

    public CheckedListItem getItem(int position) {
        return this.filteredItems.get(position);
    }

    public int getCount() {
        return this.filteredItems.size();
    }

    public int getUnfilteredCount() {
        return this.items.size();
    }

    /**
     * Indexes the full list, so its position differs from getItem's once a filter has narrowed the
     * rows.
     */
    public CheckedListItem getUnfilteredItem(int position) {
        return this.items.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            // Inflates a new row only when the list offers no recycled view. The layout's text1 is
            // a CheckedTextView that shows the item's text and check mark.
            view = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(this.itemLayoutId, null);
        } else {
            view = convertView;
        }
        CheckedListItem o = this.filteredItems.get(position);
        if (o != null) {
            CheckedTextView text1View = (CheckedTextView) view.findViewById(android.R.id.text1);
            if (text1View != null) {
                text1View.setText(o.text);
                text1View.setChecked(o.checked);
            }
        }
        return view;
    }

    public Filter getFilter() {
        return new Filter() {
            protected void publishResults(CharSequence constraint, FilterResults results) {
                CheckedListFilterAdapter.this.filteredItems = (ArrayList) results.values;
                CheckedListFilterAdapter.this.notifyDataSetChanged();
            }

            // Runs on the Filter's worker thread and only reads items; publishResults later
            // applies the result on the UI thread.
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<CheckedListItem> FilteredArrayNames = new ArrayList();
                // Matching is a case-insensitive substring test: "pu" matches both "Pump" and
                // "Sump pump". An empty constraint is contained in every text, so it brings back
                // the full list.
                constraint = constraint.toString().toLowerCase();
                for (int i = 0; i < CheckedListFilterAdapter.this.items.size(); i++) {
                    CheckedListItem dataNames = CheckedListFilterAdapter.this.items.get(i);
                    String str = dataNames.text.toLowerCase();
                    if (str.contains(constraint) || str.equalsIgnoreCase(constraint.toString())) {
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
