/*
 * Collects a new piece of equipment from a form, checks it, and saves it together with maintenance
 * records from a default schedule. onCreate binds the views and sets up the spinners, then applies
 * demo-level limits through checkAppLevel, which must run after the fields and spinners exist
 * because it disables some of them. The create button reads every field into a fresh Equipment. It
 * validates the tracker phone number, the hour meter id and the asset number, and shows at most
 * one error. When the asset number is unique, it inserts the matching maintenance records and the
 * equipment, then finishes. The overHourMeterLimit and overGPSLimit flags, set once in
 * checkAppLevel, decide whether the create handler reads or overrides those fields.
 */
package com.synorel.sigilo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.synorel.sigilo.bluetooth.EquipmentBluetoothSetupActivity;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.MaintenanceRecord;
import com.synorel.sigilo.dbo.MaintenanceScheduleItem;
import com.synorel.sigilo.dialogs.DialogFactory;
import com.synorel.sigilo.gps.trackers.SigiloGPSTracker;
import com.synorel.sigilo.gps.trackers.TrackerFactory;
import com.synorel.sigilo.hourmeter.HourMeterFactory;
import com.synorel.sigilo.util.MaintenanceScheduleDefaults;
import com.synorel.sigilo.util.ToolBox;

import java.util.ArrayList;
import java.util.Calendar;

public class TraditionalCreateEquipment extends Activity {

	/**
	 * Loaded from resources in onCreate, next to errorColor, which is the light red painted on
	 * fields that fail validation.
	 */
	int okGreen;
	int errorColor;
	int warningRed;

	/**
	 * Set to true by editTextIsNotNullAndMatchesPattern whenever a field contains a character
	 * outside its allowed set.
	 */
	boolean strangeCharacters;

	/**
	 * Built once by setupProgressDialog in onCreate, then shown and dismissed by
	 * SendGpsSetupMessagesTask.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Replaced with a new instance on every tap of the create button, so values from a rejected
	 * attempt are not carried into the next one.
	 */
	Equipment newEquipment;

	EditText phoneNumber, name, serialNumber, partNumber,
			assetNumber, modelYear, engineModel, purchasedFrom,
			manufacturerSite, location, crew, rfidTagId, hours, baseHours, editTextMiles,
			warrantyTermOther, notes, licenseNumber, vin, misc, hourMeterId,
			editTextImei;
	CheckBox isFleet;
	DatePicker purchased, expirationDate;
	Spinner warrantyTerm, trackerTypes, hourMeterType, maintenenceSchedulePicker;
	TextView errorText, noAssetText;
	TextView hourTextHelper;
	TextView baseHourTextHelper;
	Button scanForHourMeter;

	/**
	 * Stays false until the user moves the expiration picker; only then does the create handler
	 * store an expiration date.
	 */
	boolean expirationDateChanged;

	String[] maintenanceSchedules;

	ArrayAdapter<String> warrantyTermSpinnerAdapter;

	ArrayAdapter<String> scheduleSpinnerAdapter;

	ArrayAdapter<SigiloGPSTracker> trackerSpinnerAdapter;

	private GlobalState gs;
	private DatabaseHelper myDbHelper;

	/**
	 * Sends two SMS commands to a tracker's number in the background: first the admin-number
	 * message, then the sleep-time message. Its result is null on success or the exception text on
	 * failure.
	 */
	protected class SendGpsSetupMessagesTask extends
			AsyncTask<String, Integer, String> {
		private final String trackerPhoneNumber;
		private final String sleepTimeMessage;
		private final String adminNumberMessage;

		public SendGpsSetupMessagesTask(String trackerPhoneNumber,
				String adminNumberMessage, String sleepTimeMessage) {
			super();
			this.adminNumberMessage = adminNumberMessage;
			this.sleepTimeMessage = sleepTimeMessage;
			this.trackerPhoneNumber = trackerPhoneNumber;

		}

		@Override
		protected String doInBackground(String... aurl) {
			try {
				try {
					// Waits one second before the first send and twenty seconds between the two
					// sends, so the tracker receives the messages spaced apart.
					Thread.sleep(1000);
					SmsManager smsManager = SmsManager.getDefault();
					// No sent or delivery intents are passed, so success here only means the call
					// did not throw.
					smsManager.sendTextMessage(trackerPhoneNumber,
							null, adminNumberMessage, null,
							null);
					Log.d("DEBUG", "ADMIN NUMBER SENT");
					Thread.sleep(20000);
					smsManager.sendTextMessage(trackerPhoneNumber,
							null, sleepTimeMessage, null,
							null);
					Log.d("DEBUG", "SLEEP TIME SENT");
					return null;
				} catch (Exception e) {

					// Returning the exception text instead of null is how onPostExecute
					// distinguishes a failure.
					return e.toString();
				}
			}finally {
				
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// Switches the dialog from indeterminate to a 0–100 bar and shows the first value
			// passed.
			progressDialog.setIndeterminate(false);
			progressDialog.setMax(100);
			progressDialog.setProgress(progress[0]);

		}
		
		@Override
		protected void onPostExecute(String errorString) {
			
			// The dialog is closed in both cases; a failure is only logged, while success opens
			// the dialog whose OK button finishes the activity.
			progressDialog.dismiss();
			if (errorString != null) {	
				Log.d("DEBUG", "SEND SMS FAILED");
				
			} else {
				
			showSuccessDialog();
			
			}
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog
					.show();
			Log.d("DEBUG", "ASYNC START");
		}
	}

	/**
	 * Shows a confirmation dialog. OK finishes the activity; Cancel has no listener, so it only
	 * closes the dialog and leaves the activity open.
	 */
	private void showSuccessDialog() {
		String title = "Setup Success!";
		String message = "Setup successfull, tap \"OK\" to continue.";

		Activity activity = this;
		DialogInterface.OnClickListener onSuccessListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		};

		String positiveButtonText = "OK";
		DialogInterface.OnClickListener positiveListener = onSuccessListener;
		String negativeButtonText = "Cancel";
		DialogInterface.OnClickListener negativeListener = null; // just cancel

		DialogFactory
				.buildMessageDialog(title, message, activity,
						positiveButtonText, positiveListener,
						negativeButtonText, negativeListener).show();
	}

	/**
	 * Allows #, '.', '+', ':', '-', '/', word characters, whitespace and digits. Because of the
	 * trailing '*', an empty field passes. For example, "A-12/3" passes, while "A&B" fails on '&',
	 * which marks strangeCharacters and colors the field.
	 */
	public Boolean editTextIsNotNullAndMatchesPattern(EditText et) {
		String allowedCharactersPattern = "[#\\.\\+\\:\\-\\/\\w\\s\\d]*";
		Boolean valid = et.getText().toString()
				.matches(allowedCharactersPattern);

		if (!valid) {
			strangeCharacters = true;
			et.setBackgroundColor(errorColor);
			return false;
		}

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the result code 1 up front, so the caller receives it whenever this activity
		// finishes.
		this.setResult(1, new Intent());

		setContentView(R.layout.create_equipment);

		gs = (GlobalState) getApplication();

		myDbHelper = gs.getDbHelper();

		Resources res = getResources();
		warningRed = res.getColor(R.color.red);
		okGreen = res.getColor(R.color.green);
		errorColor = android.graphics.Color.rgb(255, 95, 95);
		// The dialog must exist before any SendGpsSetupMessagesTask runs, because the task shows
		// it in onPreExecute.
		setupProgressDialog();

		isFleet = (CheckBox) findViewById(R.id.fleetCheckBox);
		// The fields and spinners are bound before checkAppLevel, which writes to and disables
		// hourMeterId, phoneNumber and trackerTypes.
		this.instantiateEditTextFields();
		this.instantiateSpinners();
		this.checkAppLevel();
		
		errorText = (TextView) findViewById(R.id.errorText);
		noAssetText = (TextView) findViewById(R.id.emptyAssetText);
		hourTextHelper = (TextView) findViewById(R.id.textViewHoursMiles);
		baseHourTextHelper = (TextView) findViewById(R.id.textViewBaseHoursMiles);

		Button create = (Button) findViewById(R.id.create_equipment_button);
		create.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				newEquipment = new Equipment();

				newEquipment.syncTimestamp = System.currentTimeMillis();
				// This UUID is also written as equipmentUUID on every maintenance record inserted
				// below, which links the records to the equipment without needing its row id.
				newEquipment.cloudUUID = ToolBox.generateUUID();

				newEquipment.name = name.getText().toString();
				name.setBackgroundColor(errorColor);
				newEquipment.serialNumber = serialNumber.getText().toString();
				serialNumber.setBackgroundColor(errorColor);
				newEquipment.model = partNumber.getText().toString();
				// Upper-cased before the uniqueness check and the insert; for example, "ab12" is
				// checked and stored as "AB12".
				newEquipment.assetNumber = assetNumber.getText().toString()
						.toUpperCase();
				newEquipment.engineModel = engineModel.getText().toString();
				newEquipment.year = modelYear.getText().toString();

				// DatePicker months are zero-based, so month index 2 with day 5 produces
				// ".../3/5", with no zero padding.
				int month = purchased.getMonth() + 1;
				String date = purchased.getYear() + "/" + month + "/"
						+ purchased.getDayOfMonth();

				newEquipment.purchased = date;
				newEquipment.purchasedFrom = purchasedFrom.getText().toString();
				// A normal selection is mapped through Equipment.getWarrantyTermValue. The
				// override option uses the free text from warrantyTermOther, which
				// updateWarrantyTermUI makes visible only for that option.
				if (!warrantyTerm.getSelectedItem().toString()
						.equals(Equipment.getWarrantyTermOverrideFlag())) {
					newEquipment.warrantyTerm = Equipment.getWarrantyTermValue(warrantyTerm
							.getSelectedItem().toString());
				} else {
					newEquipment.warrantyTerm = warrantyTermOther.getText().toString();
				}
				newEquipment.manufacturer = manufacturerSite.getText()
						.toString();
				newEquipment.location = location.getText().toString();
				newEquipment.crew = crew.getText().toString();
				newEquipment.rfidTagId = rfidTagId.getText().toString();

				Integer myHours;
				String myHoursString = hours.getText().toString();
				// If ToolBox.isInteger rejects the text, hours falls back to 0; "120" gives 120.
				if (ToolBox.isInteger(myHoursString))
					myHours = Integer.parseInt(myHoursString);
				else
					myHours = 0;

				newEquipment.hours = myHours;
				
				// Base hours is assigned only when the field has text; otherwise the Equipment
				// keeps its own default.
				if (!baseHours.getText().toString().equals("")) {
					String baseHoursString = baseHours.getText().toString();
					Integer baseHoursParsed;
					if (ToolBox.isInteger(baseHoursString)) {
						baseHoursParsed = Integer.parseInt(baseHoursString);
					} else {
						baseHoursParsed = 0;
					}
					
					newEquipment.baseHours = baseHoursParsed;
				}

				Integer myMiles;
				String milesString = editTextMiles.getText().toString();
				if (ToolBox.isInteger(milesString))
					myMiles = Integer.parseInt(milesString);
				else
					myMiles = 0;

				newEquipment.miles = myMiles;

				// The type is the spinner position; positions 0 and 1 select the two id formats
				// checked below.
				newEquipment.hourMeterType = hourMeterType
						.getSelectedItemPosition();

				// Only year, month and day are set, so the stored millis keep the current time of
				// day.
				if (expirationDateChanged) {
					Calendar c = Calendar.getInstance();
					c.set(expirationDate.getYear(), expirationDate.getMonth(),
							expirationDate.getDayOfMonth());

					newEquipment.expirationDate = c.getTimeInMillis();
				}

				newEquipment.licenseNumber = licenseNumber.getText().toString();
				newEquipment.vinNumber = vin.getText().toString();

				// Phone number errors
				int emptyFields = 0;
				// Hour meter id errors
				int errors = 0;
				
				// When the demo hour-meter limit is reached, the field's content is ignored and
				// the id is forced to empty.
				if(!overHourMeterLimit) {
					// Check to see if the hour meter id is correctly
					// formatted.
					String hourMeterIdStr = hourMeterId.getText().toString().toUpperCase();
					// An empty id is allowed: no error is counted and no id is set.
					if (hourMeterIdStr.length()!=0) {
						// Type 0 needs exactly six hex characters, such as "0A1B2C". Type 1
						// accepts a colon-separated address, such as "00:11:22:AA:BB:CC", or
						// "SIG-" followed by four hex characters, such as "SIG-00FF".
						if (newEquipment.hourMeterType == 0 &&
								hourMeterId.getText().toString().matches("[0-9A-F]{6}")) {
							newEquipment.setHourMeterId(hourMeterIdStr);
						} else if (newEquipment.hourMeterType == 1
								&& (hourMeterIdStr.matches("[0-9A-F]{2}:[0-9A-F]{2}:[0-9A-F]{2}:[0-9A-F]{2}:[0-9A-F]{2}:[0-9A-F]{2}") || hourMeterIdStr.matches("SIG-[0-9A-F]{4}"))) {
							newEquipment.setHourMeterId(hourMeterIdStr);
						} else {
							errors++;
							hourMeterId.setBackgroundColor(errorColor);
						}
					}
				} else {
					newEquipment.setHourMeterId("");		
				}
				
				newEquipment.imei = editTextImei.getText().toString();

				newEquipment.equipmentNotes = notes.getText().toString();
				newEquipment.miscFields = misc.getText().toString();

				// Over the demo GPS limit, the tracker is forced to NONE and fleet to "false", and
				// the phone number is not read.
				if(!overGPSLimit) {
					SigiloGPSTracker trackerTypeSelection = (SigiloGPSTracker) trackerTypes.getSelectedItem();
					if (!(trackerTypeSelection == SigiloGPSTracker.NONE)) {
						// A tracker needs a 10 digit phone number
						if (phoneNumber.getText().toString() != "") {
							String pattern = "\\d{10}";
							String existingPhoneNo;
							String phoneNo1;

								existingPhoneNo = phoneNumber.getText()
										.toString();
								phoneNo1 = existingPhoneNo.replaceAll("\\D", "");
							

							if (phoneNo1.matches(pattern)) {
								Log.d("DEBUB", "INPUT MATCHES PATTERN");

								newEquipment.phoneNumber = phoneNo1;
							} else {

								emptyFields++;
								phoneNumber.setBackgroundColor(errorColor);

							}
						} else {

							emptyFields++;
							phoneNumber.setBackgroundColor(errorColor);

						}
					}
					// Fleet and checkedIn are stored as the strings "true" or "false"; new
					// equipment always starts with checkedIn as "false".
					String fleetVal = isFleet.isChecked() ? "true" : "false";

					newEquipment.fleet = fleetVal;
					newEquipment.checkedIn = "false";

					trackerTypes.getSelectedItem().toString();
					newEquipment.trackerType = trackerTypeSelection.getTrackerId();
				} else {
					newEquipment.trackerType = SigiloGPSTracker.NONE.getTrackerId();
					newEquipment.fleet = "false";
				}

				
				// The chosen name is later matched against the names of the default schedule items
				// to decide which maintenance records to create.
				String schedule = (String)maintenenceSchedulePicker.getSelectedItem();
				newEquipment.scheduleMaintenenceName = schedule;


				
				
				
				// Errors are reported in priority order: phone number, then hour meter id, then an
				// empty asset number. Nothing is saved unless all three pass.
				if (emptyFields != 0) {
					
					errorText
							.setText("Invalid Phone number, please enter a 10 digit phone number");
					errorText.setVisibility(View.VISIBLE);
					Log.d("DEBUG", "Phone Number EMPTY!");
				} else if (errors != 0) {

					errorText
							.setText("Invalid Hour Meter Id, please enter a 6 digit capitalized (A-F or 0-9) number");
					errorText.setVisibility(View.VISIBLE);
				} else if (newEquipment.assetNumber.equals("")) {

					noAssetText.setVisibility(View.VISIBLE);
					assetNumber.setBackgroundColor(errorColor);
					assetNumber.requestFocus();

				} else {
					Log.d("DEBUG", "END!!!");

					try {
						
						// Uniqueness is checked before any insert, so a duplicate asset number
						// writes nothing and only shows a toast.
						if (myDbHelper.isTableValueUnique("EQUIPMENT",
								"ASSET_NUMBER", newEquipment.assetNumber)) {
							ArrayList<MaintenanceScheduleItem> defaultSchedules = MaintenanceScheduleDefaults.getAllMaintenanceScheduleDefaults();


							long syncTimeStamp = System.currentTimeMillis(); 

							// Each default item whose schedule name equals the chosen one becomes
							// a record. It starts at hour 0, uses the item's hour interval and
							// event, and all records share one sync timestamp.
							for(MaintenanceScheduleItem item : defaultSchedules ) {
								if(item.maintenanceScheduleName.equals(newEquipment.scheduleMaintenenceName)){
									MaintenanceRecord newRecord = new MaintenanceRecord();
									newRecord.cloudUUID = ToolBox.generateUUID();

									newRecord.doEveryHourAmount = item.hourSchedule;
									newRecord.lastDoneAtHour = 0;
									newRecord.syncTimestamp = syncTimeStamp;
									newRecord.equipmentUUID = newEquipment.cloudUUID;
									newRecord.eventUUID = item.eventUUID;

									myDbHelper.maintenanceRecordDataSource.insertMaintenanceRecord(newRecord);
								}
							}
							// The equipment is inserted after its records; the returned long row
							// id is narrowed to int for rowId.
							long equipmentId = myDbHelper.equipmentDataSource
									.addEquipment(newEquipment);

							newEquipment.rowId = (int) equipmentId;

							// For any schedule other than "None" (case-insensitive), the
							// hour-interval screen is opened with the new row id as "_id". finish
							// runs in both cases, so this form closes behind it.
							if (!newEquipment.scheduleMaintenenceName.equalsIgnoreCase("None")) {
								Intent i = new Intent(TraditionalCreateEquipment.this,
								ActivityInputHourIntervals.class);
								 i.putExtra("_id", newEquipment.rowId);
								 startActivity(i);
							}

							finish();
						} else {
							Toast.makeText(TraditionalCreateEquipment.this,
									"Asset Number already in database.",
									Toast.LENGTH_LONG).show();
						}

					} catch (Exception e) {
						// Any failure while writing is only printed, and the form stays open with
						// its values.
						e.printStackTrace();
					}

				}

			}
		});

	}

	/**
	 * Request code for the Bluetooth scan; onActivityResult uses it to recognize the scan's
	 * answer.
	 */
	public static final int BT_SCAN_RESULT = 111;
	/**
	 * Both flags are set by checkAppLevel during onCreate and read by the create handler.
	 */
	boolean overHourMeterLimit = false;
	boolean overGPSLimit = false;

	/**
	 * Passing true disables the phone number field and the fleet checkbox; the tracker spinner
	 * passes true when NONE is selected.
	 */
	private void disableGpsTrackerFields(Boolean disabled) {

		phoneNumber.setEnabled(!disabled);
		isFleet.setEnabled(!disabled);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On RESULT_OK, the scanned "deviceAddress" is placed into the id field, where it must
		// still pass the type 1 format check on create.
		if (requestCode == BT_SCAN_RESULT) {
			// Make sure the request was successful
			if (resultCode == RESULT_OK) {
				String hourMeterId = data.getStringExtra("deviceAddress");
				this.hourMeterId.setText(hourMeterId);
			}
		}
	}
	
	private void instantiateEditTextFields() {
		phoneNumber = (EditText) findViewById(R.id.phoneNumber);
		name = (EditText) findViewById(R.id.editTextName);
		serialNumber = (EditText) findViewById(R.id.editTextSN);
		partNumber = (EditText) findViewById(R.id.editTextPartNumber);
		assetNumber = (EditText) findViewById(R.id.editTextAssetNumber);
		modelYear = (EditText) findViewById(R.id.editTextModelYear);
		engineModel = (EditText) findViewById(R.id.editTextEModel);
		purchased = (DatePicker) findViewById(R.id.editTextDatePurchased);
		purchasedFrom = (EditText) findViewById(R.id.editTextPurchasedFrom);
		manufacturerSite = (EditText) findViewById(R.id.editTextManufacturerSite);
		location = (EditText) findViewById(R.id.editTextLocation);
		crew = (EditText) findViewById(R.id.editTextCrew);
		rfidTagId = (EditText) findViewById(R.id.editTextRFIDNum);
		hours = (EditText) findViewById(R.id.editTextHours);
		// Hours, base hours and miles use a numeric keyboard.
		hours.setInputType(InputType.TYPE_CLASS_NUMBER);
		baseHours = (EditText) findViewById(R.id.editTextBaseHours);
		baseHours.setInputType(InputType.TYPE_CLASS_NUMBER);
		editTextMiles = (EditText) findViewById(R.id.editTextMiles);
		editTextMiles.setInputType(InputType.TYPE_CLASS_NUMBER);
		hourMeterId = (EditText) findViewById(R.id.editTextHoursMeterId);
		warrantyTermOther = (EditText) findViewById(R.id.editTextWarrentyTerm);
	    // Hidden until the warranty override option is selected.
	    warrantyTermOther.setVisibility(View.GONE);
		notes = (EditText) findViewById(R.id.editTextNotes);
		notes.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
		licenseNumber = (EditText) findViewById(R.id.editTextLicense);
		vin = (EditText) findViewById(R.id.editTextVIN);
		expirationDate = (DatePicker) findViewById(R.id.datePickerExpiration);
		
		// The picker starts at today's date; any change the user makes flips expirationDateChanged
		// to true.
		expirationDateChanged = false;
		final Calendar today = Calendar.getInstance();

		expirationDate.init(today.get(Calendar.YEAR),
				today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						expirationDateChanged = true;
					}
				});

		misc = (EditText) findViewById(R.id.editTextMisc);
		editTextImei = (EditText) findViewById(R.id.editTextImei);
		
		scanForHourMeter = (Button) findViewById(R.id.buttonScanMeterId);
		scanForHourMeter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(v.getContext(),
							EquipmentBluetoothSetupActivity.class);
    				// The scan screen returns its result to onActivityResult under BT_SCAN_RESULT.
    				startActivityForResult(intent, BT_SCAN_RESULT); 
				
			}
		});
	}
	
	/**
	 * At app level 1, only one equipment item may have GPS and only one may have an hour meter id.
	 * If one already exists, the matching fields are disabled, their labels are marked, and the
	 * create handler overrides their values.
	 */
	private void checkAppLevel() {
		int appLevel = gs.getAppLevel();
		// Demo level
		if (appLevel == 1) {
			
			// A count above zero means the single allowed slot is already used.
			overGPSLimit = myDbHelper.equipmentDataSource.queryForAllEquipmentWithGPS().size() > 0;

			overHourMeterLimit = myDbHelper.equipmentDataSource.queryForAllEquipmentWithHourMeterIds().size() > 0;
			
			if (overHourMeterLimit) {
				TextView hourMeterIdLabel = (TextView) findViewById(R.id.textViewHourMeterId);
				modifyLabelForDemoApp(hourMeterIdLabel);
				// This placeholder text is never saved, because the create handler skips the field
				// while overHourMeterLimit is true.
				hourMeterId.setText("Over Demo Limit of 1");
				hourMeterId.setEnabled(false);
			}
			
			if(overGPSLimit) {
				TextView trackerTypesLabel = (TextView) findViewById(R.id.trackerTypesLabel);
				modifyLabelForDemoApp(trackerTypesLabel);
				
				TextView phoneNumberLabel = (TextView) findViewById(R.id.phoneNumberLabel);
				modifyLabelForDemoApp(phoneNumberLabel);

				phoneNumber.setText("Over Demo Limit of 1");
				phoneNumber.setEnabled(false);
				trackerTypes.setEnabled(false);
			}
		}
	}
	
	/**
	 * Binds the warranty, tracker, hour-meter-type and schedule spinners to their adapters and
	 * listeners.
	 */
	private void instantiateSpinners() {
		warrantyTerm = (Spinner) findViewById(R.id.spinner);
		warrantyTermSpinnerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, Equipment.getWarrantyTermsOptions());
		warrantyTermSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		warrantyTerm.setAdapter(warrantyTermSpinnerAdapter);
		warrantyTerm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		  @Override
		  public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
		    updateWarrantyTermUI();
		  }

		  @Override
		  public void onNothingSelected(AdapterView<?> parentView) {
		  }

		});

		trackerTypes = (Spinner) findViewById(R.id.trackerTypes);

		trackerSpinnerAdapter = new ArrayAdapter<SigiloGPSTracker>(this,
				android.R.layout.simple_spinner_item,
				TrackerFactory.AVAILABLE_TRACKERS);
		trackerSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		trackerTypes.setAdapter(trackerSpinnerAdapter);

		trackerTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
					int position, long id) {

				
				
				// Selecting NONE disables the phone number and fleet inputs; any other tracker
				// enables them again.
				boolean isNone = (SigiloGPSTracker) trackerTypes
						.getSelectedItem() == SigiloGPSTracker.NONE;

				disableGpsTrackerFields(isNone);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				boolean isNone = (SigiloGPSTracker) trackerTypes
						.getSelectedItem() == SigiloGPSTracker.NONE;
				disableGpsTrackerFields(isNone);
			}

		});
		trackerTypes.setSelection(0);

		hourMeterType = (Spinner) findViewById(R.id.spinnerHourMeterType);
		ArrayAdapter<String> hourMeterAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				HourMeterFactory.HOUR_METER_TYPES);
		hourMeterAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		hourMeterType.setAdapter(hourMeterAdapter);

		hourMeterType
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
							int position, long id) {
						// Position 0 hides the scan button and position 1 shows it. Both clear the
						// id, so an id typed for one format does not carry over to the other.
						if(position == 0) {
							scanForHourMeter.setEnabled(false);
							scanForHourMeter.setVisibility(View.GONE);
							hourMeterId.setText("");
						} else if(position == 1){
							scanForHourMeter.setEnabled(true);
							scanForHourMeter.setVisibility(View.VISIBLE);
							hourMeterId.setText("");

						}
						
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
					}
				});
		hourMeterType.setSelection(0);
		
		maintenenceSchedulePicker = (Spinner) findViewById(R.id.scheduleChooser);
		// Schedule names come from MaintenanceScheduleDefaults; the create handler matches default
		// items against the name chosen here.
		maintenanceSchedules = MaintenanceScheduleDefaults.scheduleNames;

		scheduleSpinnerAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, maintenanceSchedules);
		scheduleSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		maintenenceSchedulePicker.setAdapter(scheduleSpinnerAdapter);
	}
	
	/**
	 * Appends " (Upgrade to Unlock)" to the given label and disables it.
	 */
	private void modifyLabelForDemoApp(TextView trackerTypesLabel) {
		trackerTypesLabel.setText(trackerTypesLabel.getText() + " (Upgrade to Unlock)");
		trackerTypesLabel.setEnabled(false);
		
	}

	/**
	 * Starts as an indeterminate horizontal bar that the user can cancel; onProgressUpdate
	 * switches it to a determinate bar.
	 */
	private void setupProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Please Wait...");
		progressDialog.setIndeterminate(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(true);
		
	}
	
	private void updateWarrantyTermUI() {
		// The comparison ignores case, so the free-text warranty field appears for the override
		// option in any casing.
		if (warrantyTerm.getSelectedItem().toString()
				.equalsIgnoreCase(Equipment.getWarrantyTermOverrideFlag())) {
			warrantyTermOther.setVisibility(View.VISIBLE);
			Log.d("DEBUG", "VIEWABLE");
		} else {
			warrantyTermOther.setVisibility(View.GONE);
		}
	}

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The menu is cleared before inflating, so repeated prepares do not add the help item
        // twice.
        menu.clear();
        inflater.inflate(R.menu.generic_help, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Called when an options item is clicked
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Help opens the URL from a string resource in an external viewer; the method returns true
        // for every item.
        if (item.getItemId() == R.id.menu_help) {
			String url = this.getResources().getString(R.string.help_add_equipment_url);
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(i);
        }
        return true;
    }
}
