package com.synorel.sigilo.bluetooth;

/**
 * Told when the user has chosen to turn Bluetooth on.
 */
public interface EnableBluetoothDialogCallBack {

	void enableSelected();
}
