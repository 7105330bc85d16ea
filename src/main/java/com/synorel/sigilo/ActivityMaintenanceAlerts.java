package com.synorel.sigilo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.MaintenanceRecord;
import com.synorel.sigilo.equipment.GenerateEquipmentAlertsCsvAsyncTask;
import com.synorel.sigilo.equipment.ui.MaintenanceAlertsEquipmentListViewAdapter;
import com.synorel.sigilo.equipment.ui.OnEquipmentSelectedListener;

import java.util.ArrayList;

public class ActivityMaintenanceAlerts extends Activity{
	
	private ArrayList<Equipment> equipmentAlertList;
	private Button emailButton;
	private DatabaseHelper databaseHelper;
	private ProgressDialog progressDialog;
	private final int threshold = 80;//percent of the interval, as for day records
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintenance_alerts);

		buildProgressDialog();
		
		databaseHelper = ((GlobalState)this.getApplication()).getDbHelper();
		
		this.equipmentAlertList = this.getEquipmentAlertList(databaseHelper);
		
		ListView listView = (ListView)findViewById(R.id.listView);
		
		RelativeLayout relativeLayoutNoAlerts = (RelativeLayout)findViewById(R.id.noAlertsView);
		
		emailButton = (Button)findViewById(R.id.emailButton);
		
		if (equipmentAlertList.isEmpty())
		{
			listView.setVisibility(View.GONE);
			relativeLayoutNoAlerts.setVisibility(View.VISIBLE);
		}
		else
		{
			listView.setVisibility(View.VISIBLE);
			relativeLayoutNoAlerts.setVisibility(View.GONE);
			
			listView.setAdapter(new MaintenanceAlertsEquipmentListViewAdapter(this, R.layout.maintenance_alert_list_item, databaseHelper, equipmentAlertList));
	
			listView.setOnItemClickListener(new OnEquipmentSelectedListener(this, equipmentAlertList, databaseHelper));		
			
			emailButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {

					progressDialog.show();
					
					new GenerateEquipmentAlertsCsvAsyncTask(equipmentAlertList, ActivityMaintenanceAlerts.this, databaseHelper).execute();
					
				}
			});
		}
		
		
		

		//Ask for storage permission
		if (EquipmentFileReport.requestFilePremission(ActivityMaintenanceAlerts.this))
		{
			//File permission already granted
			
			//If there is at least one equipment that has event(s) past max hours, enable the button
			if (! equipmentAlertList.isEmpty())
				emailButton.setEnabled(true);
		}
		
		
	}
			
	private void buildProgressDialog()
	{
		progressDialog = new ProgressDialog(ActivityMaintenanceAlerts.this);
		progressDialog.setMessage("Please wait...");
		progressDialog.setCancelable(false);
	}	
	
	public ProgressDialog getProgressDialog()
	{
		return progressDialog;
	}
	
	private ArrayList<Equipment> getEquipmentAlertList(DatabaseHelper dbHelper)
	{
		ArrayList<Equipment> list = new ArrayList<>();
		
		ArrayList<Equipment> allEquipments = dbHelper.equipmentDataSource.queryForAllEquipment();
		
		for (Equipment e : allEquipments)
		{			
			ArrayList<MaintenanceRecord> recordList = dbHelper.maintenanceRecordDataSource.queryForMaintenanceRecordsWithEquipment(e);

			for (MaintenanceRecord r : recordList)
			{
				if (isMaintenanceEventPastThreshold(r, e))
				{
					list.add(e);
					break;
				}
			}
		}
		
		return list;
	}
	
	public boolean isMaintenanceEventPastThreshold(MaintenanceRecord record, Equipment equipment)
	{
		//Check if the record is scheduled in days or hours
		if (record.maintenanceRecordType == MaintenanceRecord.MAINTENANCER_RECORD_TYPE_DAYS)
		{
			//The record is scheduled in days.
			
			//Get the distance between the last done date and the current date
			double millisUntilDue = System.currentTimeMillis() - record.lastDoneAtDate;	

			//Get the total amount of time in between scheduled event
			double recordScheduledInMilliseconds = record.getScheduleMillis();
			
			//Check if the current date is past the threshold date to the next maintenance event
			if (millisUntilDue >= recordScheduledInMilliseconds * .80)
			{
				return true;
			}

		}
		else
		{
			//The record is scheduled in hours
	
			int recordNextHours = record.getNextDoneMark();
			
			//Get total amount of hours on the equipment
			int equipmentHours = equipment.getHours(databaseHelper) + equipment.baseHours;
			
			//Check if the equipment is passed the threshold of hours until the record is due
			if (((recordNextHours - equipmentHours)*100.0 / record.doEveryHourAmount) <= 100 - threshold)
			{
				return true;
			}
		}
		
		
		return false;
	}
	
	
	public boolean isMaintenanceEventPastDue(MaintenanceRecord record, Equipment equipment)
	{
		//Check if the record is scheduled in days or hours
		if (record.maintenanceRecordType == MaintenanceRecord.MAINTENANCER_RECORD_TYPE_DAYS)
		{
			//The record is scheduled in days.
			
			//Get the distance between the last done date and the current date
			double millisUntilDue = System.currentTimeMillis() - record.lastDoneAtDate;	

			//Get the total amount of time in between scheduled event
			double recordScheduledInMilliseconds = record.getScheduleMillis();
			
			//Check if the current date is past the date of the next maintenance event
			if (millisUntilDue >= recordScheduledInMilliseconds)
			{
				return true;
			}

		}
		else
		{
			//The record is scheduled in hours
	
			int recordNextHours = record.getNextDoneMark();
			
			//Get total amount of hours on the equipment
			int equipmentHours = equipment.getHours(databaseHelper) + equipment.baseHours;
			
			//Check if hours is past the hours about when the record is due
			if (((equipmentHours*100.0 / recordNextHours) >= 100.0))
			{
				return true;
			}
		}
		
		return false;
	}	

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
	                                       int[] grantResults) {
	    switch (requestCode) {
	        case EquipmentFileReport.MY_PERMISSIONS_REQUEST_FILE: { // storage permission request
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

	            	
	            	//If there is at least one piece of equipment with events that have past the max threshold, enable the button
	            	if (! equipmentAlertList.isEmpty())    				
	            		emailButton.setEnabled(true);


	            }
	            return;
	        }


	    }
	}
	
	
}
