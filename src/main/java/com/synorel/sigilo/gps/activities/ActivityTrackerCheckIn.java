/*
 * Shows a control screen for one GPS tracker, found by an asset number passed in the launching
 * intent, and lets the user change its state by SMS command. onCreate loads the Equipment record,
 * then setUpButtons reads its gpsCommandStack value to pick each button's label, colour, enabled
 * state and click listener. Each action other than opening GPS info changes gpsCommandStack and
 * sometimes commandStackArg, saves the record through the shared DatabaseHelper and calls
 * setUpButtons again so the screen matches the saved state. Disabling alert mode and toggling the
 * buzzer send an SMS at once, while enabling alert mode and changing the check-in interval only
 * store the command text.
 */
package com.synorel.sigilo.gps.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dialogs.DialogFactory;
import com.synorel.sigilo.dialogs.SpinnerDialogPackage;
import com.synorel.sigilo.gps.trackers.SenalSN621;

public class ActivityTrackerCheckIn extends Activity{
	private GlobalState globalState;
	private DatabaseHelper databaseHelper;
	/**
	 * The tracker record that every listener reads and changes in place before saving it with
	 * updateEquipment.
	 */
	private Equipment selectedEquipment;
	/**
	 * Intent extra key that the launching code must set; onCreate reads it from getExtras() with
	 * no null check, so the extras bundle must be present.
	 */
	public static final String EQUIPMENT_ASSETNUMBER = "ASSET_NUMBER";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sn621_menu);
		globalState = (GlobalState) getApplication();
		databaseHelper = globalState.getDbHelper();
		// The asset number is the only input; the rest of the record, including phone number and
		// command state, comes from the database.
		String equipment_assetnumber = this.getIntent().getExtras().getString(EQUIPMENT_ASSETNUMBER);
		selectedEquipment = databaseHelper.equipmentDataSource.queryForEquipmentWithAssetNumber(equipment_assetnumber);
		setUpButtons();
	}

	private void setUpButtons() {
		// Reloads the record by its asset number so the buttons reflect what is stored; the field
		// is replaced, and the listeners read the field when clicked, so they always act on the
		// latest instance.
		selectedEquipment = databaseHelper.equipmentDataSource.queryForEquipmentWithAssetNumber(selectedEquipment.assetNumber);
		Button gpsInfoButton = (Button) this.findViewById(R.id.buttonOne);
		gpsInfoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ActivityTrackerCheckIn.this, GPSInfo.class);
				i.putExtra("phonenumber", selectedEquipment.phoneNumber);
				startActivity(i);
			}
		});
		
		Button toggleAlertModeButton = (Button)findViewById(R.id.buttonTwo);
		Button toggleAlertBuzzerButton = (Button)findViewById(R.id.buttonThree);
		// gpsCommandStack is compared with == against one constant at a time, so each flag is true
		// only for an exact match.
		boolean isBuzzerEnabledInStack = (selectedEquipment.gpsCommandStack == SenalSN621.BUZZER_ENABLED)? true : false;
		// Alert mode counts as on for ALERT, SET_ALERT_TIME or BUZZER_ENABLED; for example, after
		// the buzzer is disabled the value becomes ALERT, so alert mode still shows enabled with
		// the buzzer off.
		boolean isAlertModeEnabled = 
				(selectedEquipment.gpsCommandStack == SenalSN621.ALERT ||
				 selectedEquipment.gpsCommandStack == SenalSN621.SET_ALERT_TIME ||
				 isBuzzerEnabledInStack)
				 ? true : false;
				 
		final int colorRed = this.getResources().getColor(R.color.red);
		final int colorGreen = this.getResources().getColor(R.color.green);
		
		// Red marks an active or pending state and green an inactive one, on every button this
		// method styles.
		if(isAlertModeEnabled) {
			toggleAlertModeButton.setText("Alert Mode Enabled!");
			toggleAlertModeButton.setTextColor(colorRed);
			
			// The buzzer button is usable only in alert mode, and its listener is chosen from the
			// current state so the same button toggles between enable and disable.
			toggleAlertBuzzerButton.setEnabled(true);
			if(isBuzzerEnabledInStack) {
				toggleAlertBuzzerButton.setOnClickListener(buzzerDisableOnClickListener);
				toggleAlertBuzzerButton.setText("Buzzer: Enabled");
				toggleAlertBuzzerButton.setTextColor(colorRed);
			} else {
				toggleAlertBuzzerButton.setOnClickListener(buzzerEnableOnClickListener);
				toggleAlertBuzzerButton.setText("Buzzer: Disabled");
				toggleAlertBuzzerButton.setTextColor(colorGreen);
			}
		} else {
			toggleAlertModeButton.setText("Alert Mode Disabled");
			toggleAlertModeButton.setTextColor(colorGreen);
			
			toggleAlertBuzzerButton.setText("Buzzer: Disabled");
			// Outside alert mode the buzzer button is disabled, so neither buzzer listener can be
			// reached.
			toggleAlertBuzzerButton.setEnabled(false);
			toggleAlertBuzzerButton.setTextColor(colorGreen);
		}
		// Copied into a final local so the anonymous listener can read it; the value is fixed for
		// this call, which is why every action calls setUpButtons again to rebind with the new
		// state.
		final boolean alertInCommandStack = isAlertModeEnabled;
		toggleAlertModeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(alertInCommandStack)
					showConfirmDisableAlert();
				else
					showConfirmSetAlert();
			}
		});
		
		Button changeCheckInTimeButton = (Button)findViewById(R.id.buttonFour);
		changeCheckInTimeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showConfirmSetCheckInTime();
			}
		});
		
		// Only an exact SET_CHECK_IN_TIME value shows as pending; storing any other command
		// afterwards turns the label back to the normal text.
		boolean checkInCommandInStack = (selectedEquipment.gpsCommandStack == SenalSN621.SET_CHECK_IN_TIME) ? true : false;
		if(checkInCommandInStack) {
			changeCheckInTimeButton.setText("Check-In Interval Change Pending");
			changeCheckInTimeButton.setTextColor(getResources().getColor(R.color.red));
		} else {
			changeCheckInTimeButton.setText("Change Check-In Interval");
			changeCheckInTimeButton.setTextColor(Color.BLACK);
		}
	}
	
	/**
	 * On confirm, stores SLEEP, saves it, sends the "sleep" command by SMS to the tracker's phone
	 * number and refreshes the buttons; Cancel closes the dialog with no change.
	 */
	private void showConfirmDisableAlert() {
		AlertDialog dialog = DialogFactory.buildMessageDialog("Disable Alert Mode?", "Would you like to disable Alert Mode for this GPS tracker?", this, "Disable Alert!", 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						selectedEquipment.gpsCommandStack = SenalSN621.SLEEP;
						databaseHelper.equipmentDataSource.updateEquipment(selectedEquipment);
						SmsManager smsManager = SmsManager.getDefault();
						String[] args = {""};
						String commandText = selectedEquipment.getEquipmentTracker().getTextMessageCommand("sleep", args);
						smsManager.sendTextMessage(selectedEquipment.phoneNumber, null, commandText, null, null);
						setUpButtons();
					}
				}, "Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				});
			dialog.show();
	}
	
	/**
	 * Offers the alert interval options in a spinner; the chosen label is turned by
	 * getAlertTimeValue into the argument of an "alertTime" command, which is stored in
	 * commandStackArg with SET_ALERT_TIME rather than sent.
	 */
	private void showConfirmSetAlert() {
    	final SpinnerDialogPackage dialogPackage = 
    			DialogFactory.buildSpinnerDialogWithHTML(this, SenalSN621.getAlertIntervalOptions(), 
    					"Enable Alert Mode?", "Alert Mode tells the GPS tracker to report in its GPS Coordinates at a given interval until you disable Alert Mode.");
    	DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
			}
		};
		dialogPackage.setNegativeButtonOnClickListener("Cancel", clickListener);
		dialogPackage.setPositiveButtonOnClickListener("Cancel", clickListener);
		// The dialog is created here so the show listener can reach its positive button, which
		// exists only after show.
		final AlertDialog alertDialog = dialogPackage.getDialogBuilder().create();
		final OnClickListener positiveButtonOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Uses the spinner's selected label text, so the label must be one that
				// getAlertTimeValue accepts.
				String selectedItem = dialogPackage.getSpinner().getSelectedItem().toString();
				String[] args = {SenalSN621.getAlertTimeValue(selectedItem)};
				selectedEquipment.commandStackArg = selectedEquipment.getEquipmentTracker().getTextMessageCommand("alertTime", args);
				selectedEquipment.gpsCommandStack = SenalSN621.SET_ALERT_TIME;
				databaseHelper.equipmentDataSource.updateEquipment(selectedEquipment);
				setUpButtons();
				// Dismissing here is required because a click listener set directly on the shown
				// button replaces the dialog's own dismiss-on-click handling.
				alertDialog.dismiss();
			}
		};
		// The positive button is rebound once shown so the real action and label replace the placeholder
		alertDialog.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface arg0) {
				Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				positiveButton.setOnClickListener(positiveButtonOnClickListener);
				positiveButton.setText("Enable Alert!");
			}
		});
		alertDialog.show();
	}
	
	/**
	 * Same pattern as showConfirmSetAlert, but the chosen check-in option becomes the argument of
	 * a stored "sleepDuration" command marked by SET_CHECK_IN_TIME.
	 */
	private void showConfirmSetCheckInTime() {
    	final SpinnerDialogPackage dialogPackage = 
    			DialogFactory.buildSpinnerDialogWithHTML(this, SenalSN621.getCheckInIntervalOptions(), 
    					"Change Check-In Interval?", "The <b>Check-In Frequency</b> is the interval the currently " +
    							"selected GPS tracker will <b>check-in</b> at. <br><br>For optimal battery life, we recommend using the largest interval " +
    							"you fell comfortable with. Once a week (10080 minutes) is what we have found to be optimal.");
    	DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
			}
		};
		dialogPackage.setNegativeButtonOnClickListener("Cancel", clickListener);
		dialogPackage.setPositiveButtonOnClickListener("Cancel", clickListener );
		final AlertDialog alertDialog = dialogPackage.getDialogBuilder().create();
		final OnClickListener positiveButtonOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String selectedItem = dialogPackage.getSpinner().getSelectedItem().toString();
				SenalSN621.getCheckInValue(selectedItem);
				String[] args = {SenalSN621.getCheckInValue(selectedItem)};
				// The finished command text is kept in commandStackArg and saved; no SMS is sent
				// from this screen for it.
				selectedEquipment.commandStackArg = selectedEquipment.getEquipmentTracker().getTextMessageCommand("sleepDuration", args);
				selectedEquipment.gpsCommandStack = SenalSN621.SET_CHECK_IN_TIME;
				databaseHelper.equipmentDataSource.updateEquipment(selectedEquipment);
				setUpButtons();
				alertDialog.dismiss();
			}
		};
		alertDialog.setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface arg0) {
				Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				positiveButton.setOnClickListener(positiveButtonOnClickListener);
				positiveButton.setText("Modify Check-In Time!");
			}
		});
		alertDialog.show();
	}
	
	/**
	 * Sends the "buzzerEnable" SMS first, then records BUZZER_ENABLED, which setUpButtons reads as
	 * alert mode on with the buzzer on.
	 */
	private final OnClickListener buzzerEnableOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SmsManager smsManager = SmsManager.getDefault();
			String[] args = {""};
			String commandText = selectedEquipment.getEquipmentTracker().getTextMessageCommand("buzzerEnable", args);
			smsManager.sendTextMessage(selectedEquipment.phoneNumber, null, commandText, null, null);
			selectedEquipment.gpsCommandStack = SenalSN621.BUZZER_ENABLED;
			databaseHelper.equipmentDataSource.updateEquipment(selectedEquipment);
			setUpButtons(); //Refresh all buttons
		}
	};
	
	/**
	 * Sends "buzzerDisable" and sets the state back to ALERT rather than SLEEP, so alert mode
	 * stays on and only the buzzer turns off.
	 */
	private final OnClickListener buzzerDisableOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SmsManager smsManager = SmsManager.getDefault();
			String[] args = {""};
			String commandText = selectedEquipment.getEquipmentTracker().getTextMessageCommand("buzzerDisable", args);
			smsManager.sendTextMessage(selectedEquipment.phoneNumber, null, commandText, null, null);
			selectedEquipment.gpsCommandStack = SenalSN621.ALERT;
			databaseHelper.equipmentDataSource.updateEquipment(selectedEquipment);
			setUpButtons(); //Refresh all buttons
		}
	};
}
