/*
 * Shows the items in the platform's simple spinner layouts, using each item's toString as the row
 * text, for both the closed spinner and its dropdown.
 */
package com.synorel.sigilo.bluetooth;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Spinner adapter showing each item's device name.
 */
public class BluetoothDeviceAdapter extends ArrayAdapter<BluetoothSpinnerListItem> {

	public BluetoothDeviceAdapter(Context context, ArrayList<BluetoothSpinnerListItem> items) {
		super(context, android.R.layout.simple_spinner_item, items);
		// Without this call, the open dropdown would use the same compact layout as the closed
		// spinner.
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}
}
