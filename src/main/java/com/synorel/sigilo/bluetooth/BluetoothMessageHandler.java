/*
 * Handles the Bluetooth thread's Messages, whose bundles carry a received string under
 * MESSAGE_READ and a connection state under MESSAGE_CONTROL. Valid readings are matched against a
 * list of type-0 equipment taken at construction. Each match writes that meter's hours once and
 * removes it from the list. Once the list is empty, or the connection reports an end, the handler
 * dismisses the progress dialog, shows a result and asks the listener to shut the connection down.
 * The finished flag stops a second "complete" dialog.
 */
package com.synorel.sigilo.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.synorel.sigilo.BluetoothCommunication;
import com.synorel.sigilo.BluetoothMenu;
import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.dbo.Equipment;

import java.util.ArrayList;

/**
 * Receives the fleet gateway's readings and connection states from BluetoothCommunication, writes
 * each meter's hours to its equipment once, and reports the outcome (with the meters that gave no
 * reading) in the progress dialog and in result dialogs.
 */
public class BluetoothMessageHandler extends Handler {

	/**
	 * This is called on every ending path, including an early finish, so the owner can close the
	 * Bluetooth link.
	 */
	public interface BluetoothMessageHandlerListener {
		void shutdownBluetoothConnection();
	}

	private final Activity activity;
	private final ProgressDialog progressDialog;
	private final BluetoothMessageHandlerListener listener;
	private final DatabaseHelper db;

	// Type-0 equipment not yet updated in this import
	private final ArrayList<Equipment> remainingEquipment;
	/**
	 * This is set when every listed meter has answered; later readings are ignored, and later
	 * control states skip their result dialog.
	 */
	private boolean finished = false;
	/**
	 * Counts distinct equipment written, at most the starting size of remainingEquipment.
	 */
	private int equipmentUpdated = 0;
	/**
	 * Counts every valid reading, including repeats and meters that match no equipment.
	 */
	private int equipmentStrings = 0;

	public BluetoothMessageHandler(Activity activity, ProgressDialog progressDialog, BluetoothMessageHandlerListener listener, DatabaseHelper db) {
		this.activity = activity;
		this.progressDialog = progressDialog;
		this.listener = listener;
		this.db = db;
		// If no type-0 equipment exists, the first valid reading already empties nothing and
		// finishes the import.
		remainingEquipment = db.equipmentDataSource.queryForAllEquipmentWithHourMeterType(0);
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle data = msg.getData();
		// A bundle can hold both keys; the read part and the control part below are checked
		// independently.
		if (!finished && data.containsKey(BluetoothCommunication.MESSAGE_READ)) {
			String received = data.getString(BluetoothCommunication.MESSAGE_READ);
			// "56", 8 hex digits of seconds, 6 hex digits of meter id
			if (received.matches(BluetoothMenu.hourUpdateRegex)) {
				equipmentStrings++;
				// For example, "56" + "0001C200" + "ABC123": hex 1C200 is 115200 seconds, and
				// 115200 / 3600 is 32 hours; integer division drops partial hours, so 7199 seconds
				// is 1.
				long hours = Long.valueOf(received.substring(2, 10), 16) / 3600;
				Log.d("bt", "id:" + received.substring(10) + " hours: " + hours);
				updateEquipment(received.substring(10), hours);
				if (remainingEquipment.size() == 0) {
					finished = true;
					listener.shutdownBluetoothConnection();
					dismissProgress();
					showResult("Import Complete!", resultMessage());
				}
			}
		}

		if (data.containsKey(BluetoothCommunication.MESSAGE_CONTROL)) {
			int control = data.getInt(BluetoothCommunication.MESSAGE_CONTROL);
			if (control == BluetoothCommunication.CONNECTED) {
				setProgressMessage("Connected. Recieving hour meter information.");
			} else if (control == BluetoothCommunication.CONNECTION_FAILED) {
				dismissProgress();
				listener.shutdownBluetoothConnection();
				if (!finished) {
					showResult("Bluetooth Connection!", "Connection Failed, please make sure the bluetooth device is enabled and in range.");
				}
			} else if (control == BluetoothCommunication.COMPLETE) {
				dismissProgress();
				if (!finished) {
					showResult("Import Complete!", resultMessage());
				}
				listener.shutdownBluetoothConnection();
			} else if (control == BluetoothCommunication.DISCONNECTED) {
				dismissProgress();
				if (!finished) {
					// A disconnect after at least one update counts as a completed import;
					// otherwise the user is asked to reconnect.
					if (equipmentUpdated > 0) {
						showResult("Import Complete!", resultMessage());
					} else {
						showResult("Bluetooth Connection!", "Bluetooth disconnected, please reconnect.");
					}
				}
				listener.shutdownBluetoothConnection();
			}
		}
	}

	// A meter counts once; its hours are written under the id as stored.
	private void updateEquipment(String hourMeterId, long hours) {
		// The match ignores case, and the removal before break means a repeated reading from the
		// same meter finds nothing and only raises equipmentStrings.
		for (int i = 0; i < remainingEquipment.size(); i++) {
			Equipment equipment = remainingEquipment.get(i);
			if (equipment.getHourMeterId().equalsIgnoreCase(hourMeterId)) {
				// The stored id, not the received one, keys the update, so its case in the
				// database is kept.
				db.equipmentDataSource.updateHours(equipment.getHourMeterId(), hours + "");
				remainingEquipment.remove(i);
				equipmentUpdated++;
				break;
			}
		}
		// The progress text is refreshed even when the id matched no equipment.
		setProgressMessage("Connected. Recieving hour meter information. \n Hour Meter Updates: " + equipmentStrings
				+ " \n Equipment Updated: " + equipmentUpdated);
	}

	// The count, then each meter of this import that gave no reading
	private String resultMessage() {
		StringBuilder message = new StringBuilder("Equipment updated in DB: " + equipmentUpdated);
		// What is still in the list is exactly the meters that gave no reading before the result
		// was shown.
		for (Equipment equipment : remainingEquipment) {
			message.append("\nNo answer from meter ").append(equipment.getHourMeterId()).append(" (").append(equipment.assetNumber).append(")");
		}
		return message.toString();
	}

	private void setProgressMessage(String message) {
		// Updates and dismissals are skipped once the dialog is gone, so a late message after the
		// finish does nothing to it.
		if (progressDialog.isShowing()) {
			progressDialog.setMessage(message);
		}
	}

	private void dismissProgress() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void showResult(String title, String message) {
		// No result dialog is shown while the activity is finishing.
		if (!activity.isFinishing()) {
			new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
		}
	}
}
