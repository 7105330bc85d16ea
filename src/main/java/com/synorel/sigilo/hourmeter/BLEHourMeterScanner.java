package com.synorel.sigilo.hourmeter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.widget.TextView;

import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.bluetooth.EnableBluetoothDialog;
import com.synorel.sigilo.bluetooth.EnableBluetoothDialogCallBack;

/**
 * The LE scan of both BLE hour-meter screens: with Bluetooth off it offers to turn it on first and
 * scans once the adapter has had time to come up; each hour-meter advertisement goes to the
 * listener on the UI thread while the scan runs.
 */
public class BLEHourMeterScanner {

	public interface Listener {
		void scanStarted();

		void advertisementFound(BLEHourMeterAdvertisement advertisement);
	}

	private final Activity activity;
	private final GlobalState globalState;
	private final TextView textViewScanStatus;
	private final Listener listener;
	private boolean scanning = false;

	private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BLEHourMeterAdvertisement advertisement = BLEHourMeterAdvertisement.parse(device, scanRecord);
					if (scanning && advertisement != null) {
						listener.advertisementFound(advertisement);
					}
				}
			});
		}
	};

	public BLEHourMeterScanner(Activity activity, TextView textViewScanStatus, Listener listener) {
		this.activity = activity;
		this.globalState = (GlobalState) activity.getApplication();
		this.textViewScanStatus = textViewScanStatus;
		this.listener = listener;
	}

	public void start() {
		if (globalState.isBluetoothEnabled()) {
			startScan();
		} else {
			new EnableBluetoothDialog(activity, globalState, new EnableBluetoothDialogCallBack() {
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
		if (activity.isFinishing() || scanning) {
			return;
		}
		scanning = globalState.isBluetoothEnabled() && globalState.getBluetoothAdapter().startLeScan(scanCallback);
		if (scanning) {
			listener.scanStarted();
		} else {
			textViewScanStatus.setText("Could not start the Bluetooth scan.");
		}
	}

	public void stop() {
		if (scanning) {
			scanning = false;
			globalState.getBluetoothAdapter().stopLeScan(scanCallback);
		}
	}
}
