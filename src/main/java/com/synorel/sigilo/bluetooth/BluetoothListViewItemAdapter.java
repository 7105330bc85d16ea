/*
 * Inflates the given row layout for each discovered device and fills its name and address text
 * views. A recycled row is reused when the list passes one in. dialogRoot is accepted but never
 * stored.
 */
package com.synorel.sigilo.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.synorel.sigilo.R;

import java.util.ArrayList;

/**
 * Rows of discovered devices (name and address) for the pairing dialog. The dialog's root view
 * (dialogRoot) is not needed to build the rows.
 */
public class BluetoothListViewItemAdapter extends ArrayAdapter<BluetoothDevice> {

	private final Activity activity;
	private final int layoutResource;

	public BluetoothListViewItemAdapter(Activity activity, int layoutResource, ArrayList<BluetoothDevice> devices, View dialogRoot) {
		super(activity, layoutResource, devices);
		this.activity = activity;
		this.layoutResource = layoutResource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is refilled below, so every text it shows is overwritten for the new
		// position.
		View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(layoutResource, parent, false);
		BluetoothDevice device = getItem(position);
		// BluetoothDevice.getName can return null when the name is not known, so a fixed label is
		// shown instead.
		String name = device.getName();
		((TextView) row.findViewById(R.id.textViewDeviceName)).setText(name != null ? name : "Unnamed device");
		((TextView) row.findViewById(R.id.textViewDeviceAddress)).setText(device.getAddress());
		return row;
	}
}
