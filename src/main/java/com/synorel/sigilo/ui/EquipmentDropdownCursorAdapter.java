/*
 * Draws equipment rows from a database cursor in a spinner, both when it is closed and in its open
 * drop-down. newView and newDropDownView inflate different platform layouts, but each stores its
 * text1 view in a ViewHolder tag, so one bindView can fill either kind of row.
 */
package com.synorel.sigilo.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

public class EquipmentDropdownCursorAdapter extends ResourceCursorAdapter {


    private class ViewHolder {
        TextView dropdown;

    }

    public EquipmentDropdownCursorAdapter(Context context, Cursor c) {
        // The false argument turns off automatic requery, so the rows change only when the caller
        // changes or swaps the cursor.
        super(context, android.R.layout.simple_spinner_item, c, false);
    }

    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View retView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.dropdown = (TextView) retView.findViewById(android.R.id.text1);
        retView.setTag(holder);
        return retView;
    }

    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        View retView = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);

        ViewHolder holder = new ViewHolder();
        holder.dropdown = (TextView) retView.findViewById(android.R.id.text1);
        retView.setTag(holder);
        return retView;
    }
	
	

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        ViewHolder holder = (ViewHolder) view.getTag();

        // The cursor must expose ASSET_NUMBER, NAME and SERIAL_NUMBER columns. A row holding A12,
        // Pump and SN9 reads "A12 - Pump - SN9".
        String assetNumber = cursor.getString(cursor.getColumnIndex("ASSET_NUMBER"));
        String name = cursor.getString(cursor.getColumnIndex("NAME"));
        String serialNumber = cursor.getString(cursor.getColumnIndex("SERIAL_NUMBER"));

        String displayValue = assetNumber + " - " + name + " - " + serialNumber;
        holder.dropdown.setText(displayValue);
    }
}
