/*
 * Lets the user set, once, the next due point for each maintenance record of one piece of
 * equipment. onCreate reads the equipment row id and a miles flag from the starting intent, then
 * loads the equipment and its records. It writes a worked example based on the first record and
 * adds one label, hint and numeric input per record, in the same order as the records. On submit,
 * each integer input is turned back into a "last done" value by subtracting the record's interval,
 * then saved, and the activity finishes. The lists records, nextServiceInputs and recordEventTypes
 * share indexes, so position i in each refers to the same record.
 */
package com.synorel.sigilo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.EquipmentEventType;
import com.synorel.sigilo.dbo.MaintenanceRecord;
import com.synorel.sigilo.util.ToolBox;

import java.util.ArrayList;

public class ActivityInputMaintenanceBaseHours extends Activity {

	// DATABASE HELPER OBJECT
	DatabaseHelper db;
	GlobalState gs;
	Button updateBaseHours;
	boolean useMiles;

	Equipment selectedEquipment;
	/**
	 * Filled once in onCreate; the click handler looks records up by the same index as
	 * nextServiceInputs, so the two lists must never be reordered independently.
	 */
	ArrayList<MaintenanceRecord> records;
	ArrayList<EditText> nextServiceInputs;
	ArrayList<EquipmentEventType> recordEventTypes;

	LinearLayout layoutHolder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Set before anything else so the caller receives result code 1 with an empty intent
        // however the activity is closed, by back press or by the submit button's finish().
        setResult(1, new Intent() );

		int[] attrs = new int[] { android.R.attr.listDivider };
		TypedArray ta = this.getApplicationContext().obtainStyledAttributes(attrs);
		ta.getDrawable(0);
		ta.recycle();

		this.setContentView(R.layout.activity_input_base_hours);

		Intent startingIntent  = this.getIntent();
	    // getExtras() must not be null, or this line throws; a missing "_id" yields 0, and a
	    // missing "use_miles" below yields false, which means hours.
	    int equipPkey = startingIntent.getExtras().getInt("_id");
        useMiles = startingIntent.getExtras().getBoolean("use_miles");

		// LOAD DATABASE
        gs = (GlobalState) getApplication();
		db = gs.getDbHelper();

		// GRAB EQUIPMENT OBJECT FROM DATABASE
		selectedEquipment = db.equipmentDataSource.queryForEquipmentByRowId(equipPkey);

		// GET CURRENT HOUR BALANCE
		int currentHours = selectedEquipment.getHours(db) + selectedEquipment.baseHours;


		// UPDATE UI WITH INITIAL HOURS/MILES VALUE SWAP
		TextView hourBase = (TextView) findViewById(R.id.textViewHours);
        // In miles mode the label shows the stored miles field, not the hour total computed above.
        if (useMiles) {
            hourBase.setText("Initial Miles: " + String.valueOf(selectedEquipment.miles));
        } else {
            hourBase.setText("Initial Hours: " + String.valueOf(currentHours));
        }

		// QUERY FOR ALL MAINTENANCE RECORDS THAT BELONG TO THIS EQUIPMENT
		records = db.maintenanceRecordDataSource.queryForMaintenanceRecordsWithEquipment(selectedEquipment);

		nextServiceInputs = new ArrayList<EditText>();
		recordEventTypes = new ArrayList<EquipmentEventType>(records.size());

		// An equipment without records (schedule "None") gets no example and no inputs.
		if (!records.isEmpty()) {
		// FIRST RECORD PROVIDES THE EVENT NAME USED IN THE EXAMPLE
		MaintenanceRecord firstRecord = records.get(0);
		// Only the first record's event name and interval feed the example text; the other records
		// do not change it.
		EquipmentEventType firstEventType = firstRecord.getLinkedEvent(db);

		// Example: with 1000 current hours the yellow label reads 1040, which is 80% of the
		// 50-hour example interval added on.
		String yellowExampleLabel = (currentHours + 40) + "";
		// 80% of the first record's interval is added, then truncated by the int cast; 1000 hours
		// and a 250 interval give 1200.
		String yellowExampleValue = (int)(currentHours + firstRecord.doEveryHourAmount*.8) + "";

		// UPDATE UI WITH DESCRIPTION USING INFORMATION FROM FIELDS
		TextView explainationTV = (TextView) findViewById(R.id.textViewExplaination);
		String explaination = "This feature is used to perform a one time adjustment to the next required interval. For each event, place your next event hour information.\n"+
				"For Example, your current hours (initial hours) on your equipment is "+ currentHours+
				" hours.\n";

		explaination += "If your next "+firstEventType.eventTypeName+" occurs at the "+(currentHours+50)+" hour mark, then enter "+(currentHours+50)+" in the field. ";

		explaination += "This will begin to trigger alerts as follows: "+yellowExampleLabel+" (80% of 50 + "+currentHours+") a warning in yellow, then after "+(currentHours+50)+" a red warning/alert.";

		explaination += "\n";

		explaination += "If you don't enter a value, the default is your next interval. IE warning at: "+ yellowExampleValue+" (80% of "+ firstRecord.doEveryHourAmount + " + "+currentHours+") in yellow, then after "+ (currentHours + firstRecord.doEveryHourAmount) +" a red warning/alert.";

		explainationTV.setText( explaination );
		}


		// DYNAMICALLY ADDING ELEMENTS TO LAYOUT
		layoutHolder = (LinearLayout) findViewById(R.id.baseInputLayout);
		// Clears any views the layout file placed in the holder, so only the generated rows
		// remain.
		layoutHolder.removeAllViews();



		// Each record adds three views in order: schedule label, "next" hint and numeric input.
		// The input is also kept in nextServiceInputs at the record's index.
		for(MaintenanceRecord mr : records) {

			EquipmentEventType eventType = mr.getLinkedEvent(db);
			recordEventTypes.add(eventType);

			// LABEL WIDGET DATA
			TextView label = new TextView(this);

            String recordLabelText;
            String recordInputText;
            
            // Day-based records always show days, whatever the miles flag says.
            if(mr.maintenanceRecordType == MaintenanceRecord.MAINTENANCER_RECORD_TYPE_DAYS) {
                recordLabelText = ("Do " + eventType.eventTypeName + " every " + mr.scheduleDays + " Days: ");
                recordInputText = "Next " + eventType.eventTypeName + " in: _______ days";
            } else {
                if (!useMiles) {
                    recordLabelText = ("Do " + eventType.eventTypeName + " every " + mr.doEveryHourAmount + " Hours: ");
                    recordInputText = "Next " + eventType.eventTypeName + " at: _______ " + "Hours";
                } else {
                    recordLabelText = ("Do " + eventType.eventTypeName + " every " + mr.doEveryHourAmount + " Miles: ");
                    recordInputText = "Next " + eventType.eventTypeName + " at: _______ " + "Miles";
                }
            }


            label.setText(recordLabelText);
            label.setLayoutParams(
            		new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                
			// INPUT LABEL
			TextView inputLabel = new TextView(this);
			inputLabel.setText(recordInputText);
			inputLabel.setLayoutParams(
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// INPUT WIDGET DATA
			EditText input = new EditText(this);
			// The numeric input type only shapes the keyboard; the click handler still checks each
			// value with ToolBox.isInteger.
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			LinearLayout.LayoutParams inputLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The 50-pixel bottom margin separates one record's group of views from the next.
			inputLayoutParams.setMargins(0, 0, 0, 50);
			input.setLayoutParams(inputLayoutParams);


			layoutHolder.addView(label);
			layoutHolder.addView(inputLabel);
			layoutHolder.addView(input);

			nextServiceInputs.add(input);
		}


		layoutHolder.requestFocus();


		updateBaseHours = (Button)findViewById(R.id.buttonSubmitBaseHours);

        // SWAP OF BUTTON LABEL
        if (useMiles) {
            updateBaseHours.setText("Update Next Service Miles");
        } else {
        	updateBaseHours.setText("Update Next Service Hours");

        }
        updateBaseHours.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One timestamp is taken per click, so every record saved in this pass gets the
				// same syncTimestamp.
				long timeNow = System.currentTimeMillis();

				// EXTRACT DATA FROM INPUT FIELDS
				for(int i = 0; i < nextServiceInputs.size(); i++) {
					String nextServiceString = nextServiceInputs.get(i).getText().toString();
					// Empty or non-integer fields skip their record, leaving it unchanged in the
					// database.
					if(nextServiceString.equals("") || !ToolBox.isInteger(nextServiceString)) {
						continue;
					}

					MaintenanceRecord record = records.get(i);

					/******* CALCULATING LAST HOUR ACCORDING TO INPUT DATA *******/
                    // for hour based logic trigger
                    if (useMiles) {
                        // Stores the entered next value minus the interval, so that last done plus
                        // interval equals what was typed. For example, entering 1050 with a 250
                        // interval stores 800.
                        record.lastDoneAtHour = Integer.parseInt(nextServiceString) - record.doEveryHourAmount;
                    } else {
                        record.lastDoneAtHour = Integer.parseInt(nextServiceString) - record.doEveryHourAmount;
                    }
					// for day based trigger
					if(record.maintenanceRecordType == MaintenanceRecord.MAINTENANCER_RECORD_TYPE_DAYS) {
						// The entered day count becomes an absolute due time, now plus days in
						// milliseconds, and the schedule length is subtracted from it. If
						// getScheduleMillis returns 30 days, entering 10 sets the last done date
						// 20 days ago. The 24L operand keeps the product in long arithmetic.
						record.lastDoneAtDate = ((Long.parseLong(nextServiceString) * 24L * 60 * 60 * 1000)  + System.currentTimeMillis())-record.getScheduleMillis();
					}
					
					record.syncTimestamp = timeNow;
					db.maintenanceRecordDataSource.updateMaintenanceRecord(record);
				}
				// Runs after every field is processed; the result code set in onCreate is what the
				// caller receives.
				finish();
			}
		});

	}

	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		// onPrepareOptionsMenu runs each time the menu is shown, so clearing first stops the help
		// item from being added again on every showing.
		menu.clear();
		inflater.inflate(R.menu.generic_help, menu);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.menu_help:
				String url = getResources().getString(R.string.help_add_maintenance_schedule_url);
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);
				break;
		}

		// Returns true for every item, including ids this switch does not handle.
		return true;
	}
}
