/*
 * Loads the equipment given by "_id" and its maintenance records, then builds one label and one
 * number field per record inside baseInputLayout. records and intervalInputs are filled in step,
 * so index i pairs a field with its record. Saving walks the fields, writes each parsed value back
 * to its record with one shared sync timestamp, and finishes.
 */
package com.synorel.sigilo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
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

/**
 * Asks for the interval of each maintenance record of the equipment "_id" (the records its
 * schedule has just given it). Each field starts at the schedule's default; a blank or non-integer
 * field keeps it. "use_miles" only switches the labels.
 */
public class ActivityInputHourIntervals extends Activity {

	DatabaseHelper db;
	/**
	 * This flag only picks the words "Miles" or "Hours"; the value is stored in doEveryHourAmount
	 * either way.
	 */
	boolean useMiles;

	Equipment selectedEquipment;
	ArrayList<MaintenanceRecord> records;
	ArrayList<EditText> intervalInputs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The wizard finishes on any result, so one is always set.
		setResult(1, new Intent());

		setContentView(R.layout.activity_input_base_hours);

		Bundle extras = getIntent().getExtras();
		// getInt returns 0 when "_id" is missing.
		int equipPkey = extras.getInt("_id");
		useMiles = extras.getBoolean("use_miles");
		String units = useMiles ? "Miles" : "Hours";

		db = ((GlobalState) getApplication()).getDbHelper();
		selectedEquipment = db.equipmentDataSource.queryForEquipmentByRowId(equipPkey);

		TextView title = (TextView) findViewById(R.id.textViewHours);
		title.setText("Maintenance Schedule: " + selectedEquipment.scheduleMaintenenceName);

		TextView explanation = (TextView) findViewById(R.id.textViewExplaination);
		explanation.setText("Enter how many " + units.toLowerCase() + " apart each event of "
				+ selectedEquipment.assetNumber + " is done. Each field starts at the schedule's default; "
				+ "leave it as it is to keep that interval.");

		// The order of the returned records sets the order of the fields on screen.
		records = db.maintenanceRecordDataSource.queryForMaintenanceRecordsWithEquipment(selectedEquipment);
		intervalInputs = new ArrayList<>();

		LinearLayout layoutHolder = (LinearLayout) findViewById(R.id.baseInputLayout);
		// This clears whatever the layout file put in the holder, so only the generated rows are
		// shown.
		layoutHolder.removeAllViews();

		// Index i of intervalInputs is records.get(i).
		for (MaintenanceRecord mr : records) {
			EquipmentEventType eventType = mr.getLinkedEvent(db);

			TextView label = new TextView(this);
			label.setText("Do " + eventType.eventTypeName + " every (" + units + "):");
			label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			EditText input = new EditText(this);
			// A plain number field offers no minus sign or decimal point.
			input.setInputType(InputType.TYPE_CLASS_NUMBER);
			// Because the field is prefilled, an untouched field with 250 still parses on save and
			// rewrites 250 with a new syncTimestamp.
			input.setText(String.valueOf(mr.doEveryHourAmount));
			LinearLayout.LayoutParams inputLayoutParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			inputLayoutParams.setMargins(0, 0, 0, 50);
			input.setLayoutParams(inputLayoutParams);

			layoutHolder.addView(label);
			layoutHolder.addView(input);
			intervalInputs.add(input);
		}

		layoutHolder.requestFocus();

		Button saveIntervals = (Button) findViewById(R.id.buttonSubmitBaseHours);
		saveIntervals.setText("Save " + units + " Intervals");
		saveIntervals.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every record saved by one tap gets the same timestamp.
				long timeNow = System.currentTimeMillis();
				for (int i = 0; i < intervalInputs.size(); i++) {
					String intervalString = intervalInputs.get(i).getText().toString();
					if (!ToolBox.isInteger(intervalString)) {
						continue;
					}
					MaintenanceRecord record = records.get(i);
					// A record whose field was skipped keeps both its interval and its old
					// syncTimestamp.
					record.doEveryHourAmount = Integer.parseInt(intervalString);
					record.syncTimestamp = timeNow;
					db.maintenanceRecordDataSource.updateMaintenanceRecord(record);
				}
				// This finishes without a new setResult, so the caller still gets the code 1 set
				// in onCreate.
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.generic_help, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_help) {
			String url = getResources().getString(R.string.help_add_maintenance_schedule_url);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
