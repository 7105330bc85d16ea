/*
 * Shows a dialog listing Bluetooth devices found by discovery and starts pairing with the one the
 * user taps. Showing the dialog registers a found-device receiver and starts discovery; onStop
 * cancels discovery and unregisters that receiver. Found devices go into foundDevices, which backs
 * the list adapter. A tap calls createBond through reflection, reports the result in a toast and
 * dismisses the dialog. The pairing outcome itself is left to callers that listen for bond-state
 * broadcasts.
 */
package com.synorel.sigilo.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.synorel.sigilo.R;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class PairBluetoothDialog extends AlertDialog {

	private BluetoothAdapter bluetoothAdapter;
	private final ArrayList<BluetoothDevice> pairedDevices;
	private final ArrayList<BluetoothDevice> foundDevices;
	private final BluetoothListViewItemAdapter bluetoothDeviceListAdapter;
	private Activity activity;

	@SuppressWarnings("deprecation")
	public PairBluetoothDialog(Activity activity, BluetoothAdapter bluetoothAdapter) {
		super(activity);

		this.activity = activity;
		this.bluetoothAdapter = bluetoothAdapter;
		pairedDevices = new ArrayList<BluetoothDevice>();
		// A snapshot of bonded devices taken at construction; bonds made later are not reflected
		// here.
		pairedDevices.addAll(bluetoothAdapter.getBondedDevices());
		foundDevices = new ArrayList<BluetoothDevice>();

		LayoutInflater factory = activity.getLayoutInflater();
		View bluetoothSpinnerView = factory.inflate(
				R.layout.pair_bluetooth_view, null);
		
		// The adapter shares the foundDevices list, so the receiver mutates that list and then
		// calls notifyDataSetChanged to refresh the view.
		bluetoothDeviceListAdapter = new BluetoothListViewItemAdapter(
				activity, R.layout.bluetooth_spinner_item, foundDevices,
				bluetoothSpinnerView);

		ListView listView = (ListView) bluetoothSpinnerView
				.findViewById(R.id.listView);

		listView.setAdapter(bluetoothDeviceListAdapter);

		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Relies on list positions matching foundDevices indexes, which holds because the
				// adapter is built on that same list.
				BluetoothDevice selectedDevice = foundDevices.get(position);
				pairBluetoothDevice(selectedDevice);
			}
		};
		
		listView.setOnItemClickListener(listener);
		
		setOnShowListener(new PairBluetoothDialogOnShowListener());
		setView(bluetoothSpinnerView);

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Undoes what onShow set up; the dismiss that follows a tap also ends up here.
		bluetoothAdapter.cancelDiscovery();
		getContext().unregisterReceiver(broadcastReceiver);
	}

	private void pairBluetoothDevice(BluetoothDevice bluetoothDevice) {
		// Any reflection failure is caught and leaves isBonded false, so the user sees the error
		// toast; either way the dialog then closes.
		Boolean isBonded = false;
		try {
			isBonded = createBond(bluetoothDevice);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isBonded) {
			Toast.makeText(activity, "Device Pairing! Please wait a moment for the confirmation prompt.", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, "Error! Select Again.", Toast.LENGTH_SHORT).show();
		}
		dismiss();
	}

	// createBond is invoked through reflection
	private boolean createBond(BluetoothDevice btDevice) throws Exception {
		// Looks up the public no-argument createBond and unboxes its Boolean; true means bonding
		// was started, not that pairing finished.
		Class<?> class1 = Class.forName("android.bluetooth.BluetoothDevice");
		Method createBondMethod = class1.getMethod("createBond");
		Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
		return returnValue.booleanValue();
	}

	private class PairBluetoothDialogOnShowListener implements DialogInterface.OnShowListener {
		@Override
		public void onShow(DialogInterface dialog) {
			// Registering on show rather than in the constructor ties the receiver's lifetime to
			// the dialog being visible.
			IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			getContext().registerReceiver(broadcastReceiver, filter);
			bluetoothAdapter.startDiscovery();
		}
	}

	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				Toast.makeText(activity, "Device Discovered", Toast.LENGTH_SHORT).show();
				BluetoothDevice bluetoothDevice = intent.							
				getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (foundDevices.size() < 1) // this checks if the size of bluetooth device is 0,then add the
				{                                    // device to the arraylist.
					addDeviceToList(bluetoothDevice);
				} else {
					// Later devices are appended without a duplicate check, so a device reported
					// twice is listed twice.
					foundDevices.add(bluetoothDevice);
					bluetoothDeviceListAdapter.notifyDataSetChanged();
				}
			}
		}
		
		private void addDeviceToList(BluetoothDevice bluetoothDevice){
			// Clearing and then adding makes the first discovered device the list's sole entry.
			ArrayList<BluetoothDevice> emptyList = new ArrayList<BluetoothDevice>();
			foundDevices.clear();
			foundDevices.addAll(emptyList);
			foundDevices.add(bluetoothDevice);
			bluetoothDeviceListAdapter.notifyDataSetChanged();
		}
	};

}
