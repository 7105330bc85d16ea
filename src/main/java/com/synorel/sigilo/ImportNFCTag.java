/*
 * Screen that previews one equipment record read from an NFC tag and lets the user store it.
 * onCreate builds an Equipment from the second ";;"-separated segment of the READSTRING extra. It
 * fills a missing asset number from the serial number or the name, and copies the fields into the
 * form. The add button stamps a sync time and a new cloud UUID, inserts the record through the
 * shared DatabaseHelper, and returns RESULT_ADDED or RESULT_CANCEL. The form is only displayed:
 * the add button saves the Equipment parsed in onCreate, not the text in the views.
 */
package com.synorel.sigilo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.util.ToolBox;

public class ImportNFCTag extends Activity{

	/**
	 * Result codes returned to the caller; this RESULT_CANCEL (110) is a different value from
	 * GlobalState.RESULT_CANCEL (6).
	 */
	public static final int REQUEST_NEW_TAG = 8230;
	public static final int RESULT_CANCEL = 110;
	public static final int RESULT_ADDED = 111;

	/**
	 * Static, so the add button saves whatever Equipment the most recent onCreate parsed.
	 */
	private static Equipment equipment;

	TextView rfidTagId;
	TextView name;
	TextView serialNumber;
	TextView partNumber;
	TextView assetNumber;
	TextView engineModel;
	TextView purchased;
	TextView purchasedFrom;
	TextView warrantyTerm;
	TextView manufacturerSite;
	TextView location;
	TextView crew;
	TextView hours;
	TextView hourMeterId;
	TextView misc;
	TextView notes;

	Button addEquipment;
	Button cancel;

	String[] sections = {};

	// String to store the retrieved data for UI
	String mName = "";
	String mSerialNumber = "";
	String mPartNumber = "";
	String mAssetNumber = "";
	String mEngineModel = "";
	String mPurchased = "";
	String mPurchasedFrom = "";
	String mWarrantyTerm = "";
	String mManufacturerSite = "";
	String mLocation = "";
	String mCrew = "";
	String mRfidTagId = "";
	String mHours = "";
	String mHourMeterId = "";
	String mMisc = "";
	String mNotes = "";

	private GlobalState gs;
	private DatabaseHelper myDbHelper;
	private String stringToRead;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_tag);

		gs = (GlobalState)getApplication();
		myDbHelper = gs.getDbHelper();

		name = (TextView) findViewById(R.id.editTextName);
		serialNumber = (TextView) findViewById(R.id.editTextSN);
		partNumber = (TextView) findViewById(R.id.editTextPartNumber);
		assetNumber = (TextView) findViewById(R.id.editTextAssetNumber);
		engineModel = (TextView) findViewById(R.id.editTextEModel);
		purchased = (TextView) findViewById(R.id.editTextDatePurchased);
		purchasedFrom = (TextView) findViewById(R.id.editTextPurchasedFrom);
		warrantyTerm = (TextView) findViewById(R.id.editTextWarrentyTerm);
		manufacturerSite = (TextView) findViewById(R.id.editTextManufacturerSite);
		location = (TextView) findViewById(R.id.editTextLocation);
		crew = (TextView) findViewById(R.id.editTextCrew);
		rfidTagId = (TextView) findViewById(R.id.editTextRFIDNum);
		hours = (TextView) findViewById(R.id.editTextHours);
		hourMeterId = (TextView) findViewById(R.id.editTextHoursMeterId);
		misc = (TextView) findViewById(R.id.editTextMisc);
		notes = (TextView) findViewById(R.id.editTextNotes);

		// The extras bundle and READSTRING are required, or this line throws. The text must
		// contain ";;": "x;;y;;z" passes "y" to Equipment, while text with no separator makes
		// parts[1] throw ArrayIndexOutOfBoundsException.
		stringToRead = getIntent().getExtras().getString("READSTRING");
		String[] parts = stringToRead.split(";;");
		equipment = new Equipment(parts[1]);

		// Set the Asset Number to something
		if (equipment.assetNumber.length() == 0) {
			if (equipment.serialNumber.length() > 0) {
				equipment.assetNumber = equipment.serialNumber;
			} else if (equipment.name.length() > 0) {
				equipment.assetNumber = equipment.name;
			}
		}
		// finish() does not leave onCreate, so the views below are still filled before the
		// activity closes. No setResult precedes it, so the caller receives
		// Activity.RESULT_CANCELED rather than RESULT_CANCEL.
		if (equipment.assetNumber.length() == 0) {
			finish();
		}

		name.setText(equipment.name);
		serialNumber.setText(equipment.serialNumber);
		// The part-number field shows model, and the manufacturer-site field further down shows
		// manufacturer.
		partNumber.setText(equipment.model);
		assetNumber.setText(equipment.assetNumber);
		engineModel.setText(equipment.engineModel);
		purchased.setText(equipment.purchased);
		purchasedFrom.setText(equipment.purchasedFrom);
		warrantyTerm.setText(equipment.warrantyTerm);
		manufacturerSite.setText(equipment.manufacturer);
		location.setText(equipment.location);
		crew.setText(equipment.crew);
		rfidTagId.setText(equipment.rfidTagId);
		// Concatenation with an empty string turns the numeric hours into text for setText.
		hours.setText(""+equipment.hours);
		hourMeterId.setText(equipment.getHourMeterId());
		misc.setText(equipment.miscFields);
		notes.setText(equipment.equipmentNotes);

		addEquipment = (Button) findViewById(R.id.button_add_equipment);
		addEquipment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sync time and UUID are assigned only when saving, so cancelling leaves the
				// parsed Equipment without them.
				equipment.syncTimestamp = System.currentTimeMillis();
				equipment.cloudUUID = ToolBox.generateUUID();

				// Any exception from the insert is logged and reported as RESULT_CANCEL; finish()
				// runs either way.
				try {
					myDbHelper.equipmentDataSource.addEquipment(equipment);
					setResult(RESULT_ADDED);
				} catch (Exception e) {
					e.printStackTrace();
					setResult(RESULT_CANCEL);
				}
				finish();

			}

		});

		cancel = (Button) findViewById(R.id.button_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCEL);
				finish();
			}

		});
	}
}
