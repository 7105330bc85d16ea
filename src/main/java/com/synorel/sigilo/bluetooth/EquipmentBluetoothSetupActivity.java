/*
 * Starts a BLEHourMeterScanner in onCreate and stops it on a pick or in onDestroy. The scanner
 * also gets the status TextView. Each reported meterId is added once to meterIds, which backs the
 * list adapter, so a tapped position indexes that list directly.
 */
package com.synorel.sigilo.bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.synorel.sigilo.R;
import com.synorel.sigilo.hourmeter.BLEHourMeterAdvertisement;
import com.synorel.sigilo.hourmeter.BLEHourMeterScanner;

import java.util.ArrayList;

/**
 * Lists the individual BLE hour meters in range; tapping one returns its id (SIG-XXXX or its
 * Bluetooth address) as the "deviceAddress" extra with RESULT_OK.
 */
public class EquipmentBluetoothSetupActivity extends Activity {

	/**
	 * This backs the adapter and holds each meterId only once, in the order first seen.
	 */
	private final ArrayList<String> meterIds = new ArrayList<>();
	private ArrayAdapter<String> meterAdapter;
	private TextView textViewScanStatus;
	private BLEHourMeterScanner scanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equipment_bluetooth_setup);

		textViewScanStatus = (TextView) findViewById(R.id.textViewScanStatus);
		meterAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, meterIds);
		ListView listViewMeters = (ListView) findViewById(R.id.listViewMeters);
		listViewMeters.setAdapter(meterAdapter);
		listViewMeters.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Scanning stops before finishing, so no advertisement is handled after a meter
				// has been picked.
				scanner.stop();
				setResult(RESULT_OK, new Intent().putExtra("deviceAddress", meterIds.get(position)));
				finish();
			}
		});

		scanner = new BLEHourMeterScanner(this, textViewScanStatus, new BLEHourMeterScanner.Listener() {
			@Override
			public void scanStarted() {
				textViewScanStatus.setText("Scanning for hour meters... Tap one to use it.");
			}

			@Override
			public void advertisementFound(BLEHourMeterAdvertisement advertisement) {
				// The contains check keeps one row per meterId, however many advertisements report
				// it.
				if (!meterIds.contains(advertisement.meterId)) {
					meterIds.add(advertisement.meterId);
					// meterIds is changed directly, so the adapter must be told to redraw.
					meterAdapter.notifyDataSetChanged();
				}
			}
		});
		scanner.start();
	}

	@Override
	protected void onDestroy() {
		// This also stops the scan when the screen is left without a pick, for example by pressing
		// back.
		scanner.stop();
		super.onDestroy();
	}
}
