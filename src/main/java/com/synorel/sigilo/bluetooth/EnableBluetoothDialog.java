/*
 * Builds one of two dialogs depending on whether GlobalState has a Bluetooth adapter. With no
 * adapter there is only an OK button, and the callback is never called. Otherwise "Turn On"
 * enables the adapter and then calls enableSelected, while "Cancel" does nothing.
 */
package com.synorel.sigilo.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;

import com.synorel.sigilo.GlobalState;

/**
 * Offers to turn Bluetooth on; on "Turn On" it enables the adapter and calls the callback.
 */
public class EnableBluetoothDialog {

	private final Activity activity;
	private final GlobalState globalState;
	private final EnableBluetoothDialogCallBack callBack;

	public EnableBluetoothDialog(Activity activity, GlobalState globalState, EnableBluetoothDialogCallBack callBack) {
		this.activity = activity;
		this.globalState = globalState;
		this.callBack = callBack;
	}

	public void show() {
		final BluetoothAdapter bluetoothAdapter = globalState.getBluetoothAdapter();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Bluetooth");
		if (bluetoothAdapter == null) {
			builder.setMessage("This device has no Bluetooth.").setPositiveButton("OK", null);
		} else {
			builder.setMessage("Bluetooth is off. Turn it on to read the hour meters?")
					.setPositiveButton("Turn On", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// BluetoothAdapter.enable starts turning the radio on and returns
							// before it is on, so enableSelected can run while the adapter is
							// still off.
							bluetoothAdapter.enable();
							callBack.enableSelected();
						}
					})
					.setNegativeButton("Cancel", null);
		}
		builder.show();
	}
}
