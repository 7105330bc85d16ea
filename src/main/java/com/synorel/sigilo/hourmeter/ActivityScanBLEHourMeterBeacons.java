/*
 * Loads the type-1 equipment still to be read and starts a BLEHourMeterScanner. The scanner's
 * listener feeds each advertisement to addReading, which matches it against that remaining list by
 * meter id. A matched equipment gets one EquipmentHourScan in the static list and is then removed,
 * so each equipment yields at most one reading. When none remain, the scan stops by itself.
 */
package com.synorel.sigilo.hourmeter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.synorel.sigilo.ActivitySaveHourScan;
import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.EquipmentHourScan;
import com.synorel.sigilo.util.ToolBox;

import java.util.ArrayList;

/**
 * Scans the advertisements of the individual BLE hour meters (type 1, see
 * BLEHourMeterAdvertisement), lists one reading per equipment, and hands the readings to
 * ActivitySaveHourScan through equipmentHourScanArrayList.
 */
public class ActivityScanBLEHourMeterBeacons extends Activity {

	/**
	 * This list is static so ActivitySaveHourScan can read it after this screen finishes. Each
	 * onCreate replaces it rather than clearing it, so a new launch starts empty.
	 */
	public static ArrayList<EquipmentHourScan> equipmentHourScanArrayList = new ArrayList<>();

	private DatabaseHelper databaseHelper;
	private ArrayList<Equipment> remainingEquipment;
	private final ArrayList<String> scannedLines = new ArrayList<>();
	private ArrayAdapter<String> scannedAdapter;
	private TextView textViewScanStatus;
	private BLEHourMeterScanner scanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_ble_hour_meters);

		databaseHelper = ((GlobalState) getApplication()).getDbHelper();
		// The argument is the position in HourMeterFactory.HOUR_METER_TYPES, here the individual
		// meter.
		remainingEquipment = databaseHelper.equipmentDataSource.queryForAllEquipmentWithHourMeterType(1);
		equipmentHourScanArrayList = new ArrayList<>();

		textViewScanStatus = (TextView) findViewById(R.id.textViewScanStatus);
		scannedAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, scannedLines);
		((ListView) findViewById(R.id.listViewHourScans)).setAdapter(scannedAdapter);

		Button buttonSaveHourScan = (Button) findViewById(R.id.buttonSaveHourScan);
		buttonSaveHourScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The scan stops before leaving, so nothing more is added to the list while the
				// save screen reads it.
				scanner.stop();
				startActivity(new Intent(ActivityScanBLEHourMeterBeacons.this, ActivitySaveHourScan.class));
				finish();
			}
		});

		scanner = new BLEHourMeterScanner(this, textViewScanStatus, new BLEHourMeterScanner.Listener() {
			@Override
			public void scanStarted() {
				textViewScanStatus.setText("Scanning for hour meters... (" + remainingEquipment.size() + " to read)");
			}

			@Override
			public void advertisementFound(BLEHourMeterAdvertisement advertisement) {
				addReading(advertisement);
			}
		});
		scanner.start();
	}

	private void addReading(BLEHourMeterAdvertisement advertisement) {
		for (int i = 0; i < remainingEquipment.size(); i++) {
			Equipment equipment = remainingEquipment.get(i);
			// The match ignores case, so an id stored as sig-00a1 still matches the upper-cased
			// name that parse returns.
			if (equipment.getHourMeterId().equalsIgnoreCase(advertisement.meterId)) {
				EquipmentHourScan equipmentHourScan = new EquipmentHourScan();
				// getHours truncates, so 7199 seconds gives 1 hour. The largest 4-byte value,
				// 4294967295 seconds, gives 1193046 hours, which fits in an int.
				equipmentHourScan.hours = (int) advertisement.getHours();
				equipmentHourScan.dateTimestamp = System.currentTimeMillis();
				equipmentHourScan.equipmentUUID = equipment.cloudUUID;
				equipmentHourScan.cloudUUID = ToolBox.generateUUID();
				equipmentHourScanArrayList.add(equipmentHourScan);

				// Removing by index is harmless here because the method returns right after. The
				// loop never goes on over shifted indexes.
				remainingEquipment.remove(i);
				scannedLines.add(equipment.assetNumber + ": " + equipmentHourScan.hours + " hours");
				scannedAdapter.notifyDataSetChanged();
				if (remainingEquipment.isEmpty()) {
					scanner.stop();
					textViewScanStatus.setText("All hour meters read.");
				} else {
					textViewScanStatus.setText("Scanning for hour meters... (" + remainingEquipment.size() + " to read)");
				}
				return;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// This ends the LE scan when the screen closes without Save, for example through Back.
		// stop does nothing if no scan is running.
		scanner.stop();
		super.onDestroy();
	}
}
