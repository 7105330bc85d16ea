/*
 * Opens a dialog when an equipment entry is tapped, showing its details and an HTML summary of the
 * maintenance records past their threshold, with the lowest next done mark first. The tapped
 * position indexes equipmentAlertList directly, so that list must be in the same order as the
 * adapter's rows. The positive button shows the activity's progress dialog and starts a CSV report
 * task for only this one piece of equipment, and Cancel just closes the dialog.
 */
package com.synorel.sigilo.equipment.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;

import com.synorel.sigilo.ActivityMaintenanceAlerts;
import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.MaintenanceRecord;
import com.synorel.sigilo.equipment.GenerateEquipmentAlertsCsvAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class OnEquipmentSelectedListener implements AdapterView.OnItemClickListener {
	
	private ActivityMaintenanceAlerts activityMaintenanceAlerts;
	private ArrayList<Equipment> equipmentAlertList;
	private DatabaseHelper databaseHelper;
	
	
	public OnEquipmentSelectedListener(ActivityMaintenanceAlerts activityMaintenanceAlerts, ArrayList<Equipment> equipmentAlertList, DatabaseHelper databaseHelper) {
		this.activityMaintenanceAlerts = activityMaintenanceAlerts;
		this.equipmentAlertList = equipmentAlertList;
		this.databaseHelper = databaseHelper;
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
		//Create alert dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(activityMaintenanceAlerts);
		final Equipment equipment = equipmentAlertList.get(index);
		// The report task takes a list, so the single selected item is wrapped in one.
		final ArrayList<Equipment> equipmentsToSend = new ArrayList<Equipment>();
		equipmentsToSend.add(equipment);
		builder.setTitle(equipment.assetNumber);
		builder.setMessage(Html.fromHtml(generateMessageText(equipment)));
		builder.setPositiveButton("Email Maintenance Report", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//Generate email report
				activityMaintenanceAlerts.getProgressDialog().show();
				new GenerateEquipmentAlertsCsvAsyncTask(equipmentsToSend, activityMaintenanceAlerts, databaseHelper).execute();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	
	private String generateMessageText(final Equipment equipment) {
		String textHTML = "<b>Equipment Info:</b>";
		// The meter reading plus baseHours gives the current hours that every hours-based due line
		// below is measured against.
		int currentHourDifference = equipment.getHours(databaseHelper) + equipment.baseHours;
		textHTML = addLineToMessage(textHTML, "Name: " + equipment.name);
		textHTML = addLineToMessage(textHTML, "Asset Number: " + equipment.assetNumber);
		textHTML = addLineToMessage(textHTML, "Hour Meter ID: " + equipment.getHourMeterId());
		textHTML = addLineToMessage(textHTML, "Current Hours: " + currentHourDifference);
		textHTML = addLineToMessage(textHTML, "<br/><b>Alerts:</b>");
		
		ArrayList<MaintenanceRecord> records = databaseHelper.maintenanceRecordDataSource
				.queryForMaintenanceRecordsWithEquipment(equipment);
		// Sorts in ascending order of next done mark, so alerts due at the lowest reading come
		// first.
		Collections.sort(records, new Comparator<MaintenanceRecord>() {
			@Override
			public int compare(MaintenanceRecord lhs, MaintenanceRecord rhs) {
				return lhs.getNextDoneMark() - rhs.getNextDoneMark();
			}
		});
		//For each maintenance record
		for(MaintenanceRecord record : records) {
			if(activityMaintenanceAlerts.isMaintenanceEventPastThreshold(record, equipment)) {
				//Add a section describing the event
				textHTML = addLineToMessage(textHTML, "");
				textHTML = addLineToMessage(textHTML, record.getLinkedEvent(databaseHelper).eventTypeName);
				
				if(record.maintenanceRecordType == MaintenanceRecord.MAINTENANCER_RECORD_TYPE_HOURS) {
					// Example: a mark of 500 at 480 current hours gives 20, shown as Due In 20
					// Hours; at 510 current hours it gives -10, shown as Due 10 Hours Ago; equal
					// values give Due Now.
					int hourDifference = record.getNextDoneMark() - currentHourDifference;
					String textHours = "In " + Integer.toString(hourDifference) + " Hours";
					if(hourDifference < 0)
						textHours = Integer.toString(Math.abs(hourDifference)) + " Hours Ago";
					if(hourDifference == 0)
						textHours = "Now";
					textHTML = addLineToMessage(textHTML, "Due " + textHours);
				} else if(record.maintenanceRecordType == MaintenanceRecord.MAINTENANCER_RECORD_TYPE_MILES) {
					int hourDifference = record.getNextDoneMark() - currentHourDifference;
					String textHours = "In " + Integer.toString(hourDifference) + " Hours";
					if(hourDifference < 0)
						textHours = Integer.toString(Math.abs(hourDifference)) + " Hours Ago";
					if(hourDifference == 0)
						textHours = "Now";
					textHTML = addLineToMessage(textHTML, "Due " + textHours);
				} else {
					// Milliseconds until the next done date divided by the 86,400,000 ms in a day.
					// Integer division truncates toward zero, so anything within a day on either
					// side reads Now, and 36 hours overdue reads 1 Days Ago.
					long timeDifference = (record.getNextDoneDate() - System.currentTimeMillis())/(1000 * 60 * 60 * 24);
					String textDays = "In " + timeDifference + " Days";
					if(timeDifference < 0)
						textDays = Math.abs(timeDifference) + " Days Ago";
					if(timeDifference == 0)
						textDays = "Now";
					textHTML = addLineToMessage(textHTML, "Due " + textDays);
				}
			}
		}
		return textHTML;
	}
	
	
	/**
	 * Each addition is preceded by a line break, so the heading stays on the first line and every
	 * later entry starts its own line.
	 */
	private String addLineToMessage(String text, String addition) {
		text += "<br/>" + addition;
		return text;
	}


}
