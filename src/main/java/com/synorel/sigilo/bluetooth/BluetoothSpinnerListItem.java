/*
 * Instances can only be made through convertBluetoothDeviceArrayList, since the constructor is
 * private. Index 0 always holds the entry with no device. A caller tells that entry apart because
 * getBluetoothDevice returns null for it.
 */
package com.synorel.sigilo.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

/**
 * One spinner entry: a bonded device, or (first entry, no device) the "pair a new device" choice.
 */
public class BluetoothSpinnerListItem {

	private final BluetoothDevice bluetoothDevice;
	private final String deviceName;

	private BluetoothSpinnerListItem(BluetoothDevice bluetoothDevice, String deviceName) {
		this.bluetoothDevice = bluetoothDevice;
		this.deviceName = deviceName;
	}

	public static ArrayList<BluetoothSpinnerListItem> convertBluetoothDeviceArrayList(ArrayList<BluetoothDevice> devices) {
		ArrayList<BluetoothSpinnerListItem> items = new ArrayList<>();
		items.add(new BluetoothSpinnerListItem(null, "Pair a new device..."));
		for (BluetoothDevice device : devices) {
			String name = device.getName();
			// A device without a known name is listed under its address, so no entry has a null
			// label.
			items.add(new BluetoothSpinnerListItem(device, name != null ? name : device.getAddress()));
		}
		return items;
	}

	public BluetoothDevice getBluetoothDevice() {
		return bluetoothDevice;
	}

	public String getDeviceName() {
		return deviceName;
	}

	@Override
	public String toString() {
		// ArrayAdapter shows this string as the row text.
		return deviceName;
	}
}
