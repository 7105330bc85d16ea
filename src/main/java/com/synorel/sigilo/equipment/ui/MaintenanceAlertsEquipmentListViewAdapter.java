/*
 * Builds each row of the maintenance alerts list, showing the name, the asset number and how many
 * maintenance records for that equipment are past their threshold. Each row queries the database
 * for that equipment's records and asks the hosting ActivityMaintenanceAlerts to judge each one,
 * so the adapter only works when its context is that activity. A row turns red when any record is
 * past due and otherwise stays yellow.
 */
package com.synorel.sigilo.equipment.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synorel.sigilo.ActivityMaintenanceAlerts;
import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.MaintenanceRecord;

import java.util.ArrayList;

public class MaintenanceAlertsEquipmentListViewAdapter extends ArrayAdapter {
	
	private Context context;
	private int resource;
	private DatabaseHelper databaseHelper;
	private ArrayList<Equipment> equipmentList;
	
	
	public MaintenanceAlertsEquipmentListViewAdapter(Context context, int resource, DatabaseHelper databaseHelper, ArrayList<Equipment> equipmentList) {
		super(context, resource, equipmentList);
		this.context = context;
		this.resource = resource;
		this.databaseHelper = databaseHelper;
		this.equipmentList = equipmentList;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the list view attaches the row itself.
			convertView = inflater.inflate(resource, null);
		}
		
		ActivityMaintenanceAlerts activityMaintenanceAlerts = (ActivityMaintenanceAlerts)context;
		LinearLayout layoutListItem = (LinearLayout)convertView.findViewById(R.id.list_item_layout);
		// Reset to yellow on every call because a recycled row may still be red from the equipment
		// it showed before.
		layoutListItem.setBackgroundColor(Color.YELLOW);
		Equipment equipment = equipmentList.get(position);
		
		int numberOfAlerts = 0;
		
		ArrayList<MaintenanceRecord> maintenanceRecords = databaseHelper.maintenanceRecordDataSource.queryForMaintenanceRecordsWithEquipment(equipment);
		// Example: three records, two past threshold and one of those also past due, give the text
		// 2 on a red row.
		for(MaintenanceRecord record : maintenanceRecords) {
			if(activityMaintenanceAlerts.isMaintenanceEventPastThreshold(record, equipment)) {
				++numberOfAlerts;
			}
			if(activityMaintenanceAlerts.isMaintenanceEventPastDue(record, equipment)) {
				layoutListItem.setBackgroundColor(Color.RED);
			}
		}
		
		TextView textViewEquipmentName = (TextView)convertView.findViewById(R.id.equipment_name);
		textViewEquipmentName.setText(equipment.name);
		TextView textViewEquipmentAssetNumber = (TextView)convertView.findViewById(R.id.equipment_asset_number);
		textViewEquipmentAssetNumber.setText(equipment.assetNumber);
		TextView textViewAlerts = (TextView)convertView.findViewById(R.id.equipment_alerts);
		textViewAlerts.setText(Integer.toString(numberOfAlerts));
		return convertView;
	}
	

}
