package com.synorel.sigilo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.EquipmentDbHelper;
import com.synorel.sigilo.gps.trackers.SenalBaseTracker;
import com.synorel.sigilo.gps.trackers.SenalSN621;

/**
 * Receives the SMS of the GPS trackers. A message from an equipment's tracker number goes to that
 * equipment's tracker parser: positions are stored as GPS entries, the other messages as alarms,
 * and the equipment is marked checked in. When an SN621 checks in, the command that
 * ActivityTrackerCheckIn queued on the equipment is sent to it.
 */
public class SmsReceiver extends BroadcastReceiver implements SmsListenerInterface {
	private DatabaseHelper databaseHelper;
	private Equipment equipment;

	@Override
	public void onReceive(Context context, Intent intent) {
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (messages == null || messages.length == 0) {
			return;
		}
		// The parts of one long message come together, from the same sender.
		StringBuilder text = new StringBuilder();
		for (SmsMessage message : messages) {
			text.append(message.getMessageBody());
		}
		databaseHelper = ((GlobalState) context.getApplicationContext()).getDbHelper();
		String sender = EquipmentDbHelper.formatNumber(messages[0].getOriginatingAddress());
		equipment = databaseHelper.equipmentDataSource.fetchEquipment(sender);
		if (equipment == null) {
			return;
		}
		String command = messageFromTracker(text.toString());
		if (command != null) {
			SmsManager.getDefault().sendTextMessage(equipment.phoneNumber, null, command, null, null);
		}
	}

	/**
	 * Stores a message of the current equipment's tracker; returns the command to send back to it,
	 * or null.
	 */
	@Override
	public String messageFromTracker(String message) {
		SenalBaseTracker tracker = equipment.getEquipmentTracker().getMessageParser();
		if (tracker.isNonGpsMessage(message)) {
			databaseHelper.alarmDataSource.insertAlarm(tracker.parseAlert(message, equipment));
		} else {
			databaseHelper.gpsEntryDataSource.insertGPSEntry(tracker.parseGPSEntry(message, equipment));
		}
		equipment.checkedIn = "true";
		String command = null;
		if (tracker instanceof SenalSN621 && SenalSN621.isCheckInMessage(message)
				&& (equipment.gpsCommandStack == SenalSN621.SET_ALERT_TIME || equipment.gpsCommandStack == SenalSN621.SET_CHECK_IN_TIME)) {
			command = equipment.commandStackArg;
			// Sent, so no longer pending: alert mode stays on, a new check-in interval ends it.
			equipment.gpsCommandStack = equipment.gpsCommandStack == SenalSN621.SET_ALERT_TIME ? SenalSN621.ALERT : SenalSN621.SLEEP;
		}
		databaseHelper.equipmentDataSource.updateEquipment(equipment);
		return command;
	}
}
