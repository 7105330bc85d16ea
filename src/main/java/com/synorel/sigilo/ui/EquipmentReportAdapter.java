/*
 * Lists equipment in a five-column report of name, serial number, model, crew and hours. Position
 * 0 always shows the column labels, and later positions read the list given to the constructor.
 * The hours column also uses the database helper the adapter keeps for its whole life.
 */
package com.synorel.sigilo.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.EquipmentWithEvents;

import java.util.ArrayList;

public class EquipmentReportAdapter extends ArrayAdapter<EquipmentWithEvents> {
    private DatabaseHelper databaseHelper;
    ArrayList<EquipmentWithEvents> equipmentInView;
    private LayoutInflater mInflater;

    public EquipmentReportAdapter(LayoutInflater inflater, Context ctx, int id, ArrayList<EquipmentWithEvents> data, DatabaseHelper dbHelper) {
        super(ctx, id, data);
        this.mInflater = inflater;
        this.equipmentInView = data;
        this.databaseHelper = dbHelper;
    }

    /**
     * Every branch sets all five columns, so recycled rows show no leftover text. Hours are
     * getHours(databaseHelper) plus baseHours, added inside parentheses before the string is
     * built, so numeric values 120 and 30 show as 150, not 12030. The database is consulted each
     * time a row is drawn.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = this.mInflater.inflate(R.layout.equipment_report_row, null);
        } else {
            view = convertView;
        }
        // Row 0 is the header row
        if (position == 0) {
            ((TextView) view.findViewById(R.id.item1)).setText("Equipment Name");
            ((TextView) view.findViewById(R.id.item2)).setText("Serial Number");
            ((TextView) view.findViewById(R.id.item3)).setText("Model");
            ((TextView) view.findViewById(R.id.item4)).setText("Crew");
            ((TextView) view.findViewById(R.id.item5)).setText("Hours");
        } else {
            ((TextView) view.findViewById(R.id.item1)).setText(this.equipmentInView.get(position).name);
            ((TextView) view.findViewById(R.id.item2)).setText(this.equipmentInView.get(position).serialNumber);
            ((TextView) view.findViewById(R.id.item3)).setText(this.equipmentInView.get(position).model);
            ((TextView) view.findViewById(R.id.item4)).setText(this.equipmentInView.get(position).crew);
            ((TextView) view.findViewById(R.id.item5)).setText("" + (this.equipmentInView.get(position).getHours(this.databaseHelper) + this.equipmentInView.get(position).baseHours));
        }
        return view;
    }
}
