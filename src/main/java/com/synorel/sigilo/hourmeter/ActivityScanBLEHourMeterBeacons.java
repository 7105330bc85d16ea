package com.synorel.sigilo.hourmeter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.synorel.sigilo.ActivitySaveHourScan;
import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.R;
import com.synorel.sigilo.bluetooth.EnableBluetoothDialog;
import com.synorel.sigilo.bluetooth.EnableBluetoothDialogCallBack;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.EquipmentHourScan;
import com.synorel.sigilo.util.ToolBox;

import java.util.ArrayList;

/**
 * Scans the advertisements of the individual BLE hour meters (type 1, see
 * BLEHourMeterAdvertisement), takes one reading per equipment, writes its hours, and hands the
 * readings to ActivitySaveHourScan through equipmentHourScanArrayList.
 */
public class ActivityScanBLEHourMeterBeacons extends Activity {

	public static ArrayList<EquipmentHourScan> equipmentHourScanArrayList = new ArrayList<>();

	private GlobalState globalState;
	private DatabaseHelper databaseHelper;
	private ArrayList<Equipment> remainingEquipment;
	private final ArrayList<String> scannedLines = new ArrayList<>();
	private ArrayAdapter<String> scannedAdapter;
	private TextView textViewScanStatus;
	private boolean scanning = false;

	private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					addReading(BLEHourMeterAdvertisement.parse(device, scanRecord));
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_ble_hour_meters);

		globalState = (GlobalState) getApplication();
		databaseHelper = globalState.getDbHelper();
		remainingEquipment = databaseHelper.equipmentDataSource.queryForAllEquipmentWithHourMeterType(1);
		equipmentHourScanArrayList = new ArrayList<>();

		textViewScanStatus = (TextView) findViewById(R.id.textViewScanStatus);
		scannedAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, scannedLines);
		((ListView) findViewById(R.id.listViewHourScans)).setAdapter(scannedAdapter);

		Button buttonSaveHourScan = (Button) findViewById(R.id.buttonSaveHourScan);
		buttonSaveHourScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopScan();
				startActivity(new Intent(ActivityScanBLEHourMeterBeacons.this, ActivitySaveHourScan.class));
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
		textViewScanStatus.setText(scanning ? "Scanning for hour meters... (" + remainingEquipment.size() + " to read)"
				: "Could not start the Bluetooth scan.");
	}

	private void stopScan() {
		if (scanning) {
			scanning = false;
			globalState.getBluetoothAdapter().stopLeScan(scanCallback);
		}
	}

	private void addReading(BLEHourMeterAdvertisement advertisement) {
		if (advertisement == null || !scanning) {
			return;
		}
		for (int i = 0; i < remainingEquipment.size(); i++) {
			Equipment equipment = remainingEquipment.get(i);
			if (equipment.getHourMeterId().equalsIgnoreCase(advertisement.meterId)) {
				EquipmentHourScan equipmentHourScan = new EquipmentHourScan();
				equipmentHourScan.hours = (int) advertisement.getHours();
				equipmentHourScan.dateTimestamp = System.currentTimeMillis();
				equipmentHourScan.equipmentUUID = equipment.cloudUUID;
				equipmentHourScan.cloudUUID = ToolBox.generateUUID();
				equipmentHourScanArrayList.add(equipmentHourScan);
				databaseHelper.equipmentDataSource.updateHours(equipment.getHourMeterId(), equipmentHourScan.hours + "");

				remainingEquipment.remove(i);
				scannedLines.add(equipment.assetNumber + ": " + equipmentHourScan.hours + " hours");
				scannedAdapter.notifyDataSetChanged();
				if (remainingEquipment.isEmpty()) {
					stopScan();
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
		stopScan();
		super.onDestroy();
	}
}
