package com.synorel.sigilo.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.R;
import com.synorel.sigilo.hourmeter.BLEHourMeterAdvertisement;

import java.util.ArrayList;

/**
 * Lists the individual BLE hour meters in range; tapping one returns its id (SIG-XXXX or its
 * Bluetooth address) as the "deviceAddress" extra with RESULT_OK.
 */
public class EquipmentBluetoothSetupActivity extends Activity {

	private GlobalState globalState;
	private final ArrayList<String> meterIds = new ArrayList<>();
	private ArrayAdapter<String> meterAdapter;
	private TextView textViewScanStatus;
	private boolean scanning = false;

	private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BLEHourMeterAdvertisement advertisement = BLEHourMeterAdvertisement.parse(device, scanRecord);
					if (advertisement != null && !meterIds.contains(advertisement.meterId)) {
						meterIds.add(advertisement.meterId);
						meterAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equipment_bluetooth_setup);
		globalState = (GlobalState) getApplication();

		textViewScanStatus = (TextView) findViewById(R.id.textViewScanStatus);
		meterAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, meterIds);
		ListView listViewMeters = (ListView) findViewById(R.id.listViewMeters);
		listViewMeters.setAdapter(meterAdapter);
		listViewMeters.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				stopScan();
				setResult(RESULT_OK, new Intent().putExtra("deviceAddress", meterIds.get(position)));
				finish();
			}
		});

		if (globalState.isBluetoothEnabled()) {
			startScan();
		} else {
			new EnableBluetoothDialog(this, globalState, new EnableBluetoothDialogCallBack() {
				@Override
				public void enableSelected() {
					textViewScanStatus.setText("Turning On Bluetooth...");
					// give the adapter time to come up before scanning
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							startScan();
						}
					}, 5000);
				}
			}).show();
		}
	}

	private void startScan() {
		if (isFinishing() || scanning) {
			return;
		}
		scanning = globalState.isBluetoothEnabled() && globalState.getBluetoothAdapter().startLeScan(scanCallback);
		textViewScanStatus.setText(scanning ? "Scanning for hour meters... Tap one to use it."
				: "Could not start the Bluetooth scan.");
	}

	private void stopScan() {
		if (scanning) {
			scanning = false;
			globalState.getBluetoothAdapter().stopLeScan(scanCallback);
		}
	}

	@Override
	protected void onDestroy() {
		stopScan();
		super.onDestroy();
	}
}
