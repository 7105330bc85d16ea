/*
 * Turns a list of equipment events into table rows, drawing position 0 as a column-header row and
 * every later position as one event. Each data row resolves its worker, event type and equipment
 * through the database helper at display time. A missing worker or missing equipment shows "N/A"
 * instead. Row views are reused whenever the list supplies a convertView.
 */
package com.synorel.sigilo.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.Employee;
import com.synorel.sigilo.dbo.EquipmentEvent;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class AdapterEventByDay extends ArrayAdapter<EquipmentEvent> {
	
	private LayoutInflater mInflater;
	/**
	 * Same list object given to the superclass, so the row count and the items read here stay in
	 * step.
	 */
	ArrayList<EquipmentEvent> eventsInView;
	private NumberFormat nf;
	private DatabaseHelper db;
	
	public AdapterEventByDay(LayoutInflater linflater, Context context, int textViewResId,ArrayList<EquipmentEvent> objects, DatabaseHelper db) {
		super(context, textViewResId, objects);
		mInflater = linflater;
		eventsInView = objects;
		nf = NumberFormat.getCurrencyInstance(Locale.US);
		this.db = db;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A new row is inflated only when no recycled view is supplied.
		if (view == null) {
			view = mInflater.inflate(R.layout.row_event_by_day, null);
		}
		
		// Expects the caller to have put a placeholder at index 0, whose contents are never read.
		// Both branches set all seven columns, so a recycled header view shown as a data row, or a
		// data row reused as the header, never keeps stale text.
		if (position == 0) {
			((TextView) view.findViewById(R.id.item1)).setText("Employee");
			((TextView) view.findViewById(R.id.item2)).setText("Day");
			((TextView) view.findViewById(R.id.item3)).setText("Event");
			((TextView) view.findViewById(R.id.item4)).setText("Cost");
			((TextView) view.findViewById(R.id.item5)).setText("Equipment");
			((TextView) view.findViewById(R.id.item6)).setText("Asset");
			((TextView) view.findViewById(R.id.item7)).setText("Parts Used");
		} else {
		
			EquipmentEvent eventInView = eventsInView.get(position);
			Employee employee = eventInView.getWorker(db);
			
			TextView tv1 = ((TextView) view.findViewById(R.id.item1));
			// With no worker found, the first column shows "N/A" rather than a name.
			if (employee != null)
				tv1.setText(employee.employeeName);
			else
				tv1.setText("N/A");
			
			((TextView) view.findViewById(R.id.item2)).setText(eventInView.getCondensedTimeString());
			((TextView) view.findViewById(R.id.item3)).setText(eventInView.getEventType(db).eventTypeName);
			((TextView) view.findViewById(R.id.item4)).setText(eventInView.getCostHourString());
			// Equipment is checked for null first because the next two columns read its name and
			// asset number.
			if (eventInView.getEquipmentObject(db) != null) {
				((TextView) view.findViewById(R.id.item5)).setText(eventInView.getEquipmentObject(db).name);
				((TextView) view.findViewById(R.id.item6)).setText(eventInView.getEquipmentObject(db).assetNumber);
			} else {
				((TextView) view.findViewById(R.id.item5)).setText("N/A");
				((TextView) view.findViewById(R.id.item6)).setText("N/A");
			}
			((TextView) view.findViewById(R.id.item7)).setText(eventInView.partsUsed);

			
		}
		
		return view;
		
	}
	

}
