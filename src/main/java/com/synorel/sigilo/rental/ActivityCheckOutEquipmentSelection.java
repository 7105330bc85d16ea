/*
 * Chooses equipment to rent out, found by an NFC tag scan or by a search dialog, and routes the
 * user according to the equipment's stock status. While the activity is resumed, foreground
 * dispatch sends tag intents to onNewIntent. A tech-discovered intent is passed to a
 * ReadSigiloTag, which is built with this activity as its equipment receiver.
 * didRecieveSigiloEquipmentInformation checks the tag text, finds the stored equipment by asset
 * number and calls checkRentalStatus, as the search dialog does. In-stock and in-service items
 * open customer selection with the asset number. A returned RESULT_OK rebuilds this screen, and
 * RESULT_SYNC is passed on to this activity's caller.
 */
package com.synorel.sigilo.rental;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.EquipmentWithEvents;
import com.synorel.sigilo.dialogs.DialogFactory;
import com.synorel.sigilo.dialogs.SearchDialogFactory;
import com.synorel.sigilo.nfc.SigiloNFCEquipmentReceiver;
import com.synorel.sigilo.util.ReadSigiloTag;

public class ActivityCheckOutEquipmentSelection extends Activity implements SigiloNFCEquipmentReceiver
{
	/**
	 * Same value as the confirmation screen's constant, so its sync result can be recognised here.
	 */
	public static final int RESULT_SYNC = 105;

	private EquipmentWithEvents scannedEquipment;
	/**
	 * Used as the request code (0) when customer selection is launched.
	 */
	public int RESULT_EQUIPMENT_CHECKED_OUT = 0;
	private DatabaseHelper databaseHelper;
	private NfcAdapter mAdapter;
	private PendingIntent mPendingIntent;
	private IntentFilter[] mFilters;
	private String[][] mTechLists;
	private TextView mText;
	private GlobalState globalState;
	ReadSigiloTag readSigiloTag;

	/**
	 * Any status other than these three shows no dialog and leaves the scan silently ignored.
	 */
	private void checkRentalStatus()
	{
		if(scannedEquipment.status == Equipment.STATUS_IN_STOCK)
			showConfirmDialog();
		else if(scannedEquipment.status == Equipment.STATUS_RENTED_OUT)
			showAlreadyRentedDialog();
		else if(scannedEquipment.status == Equipment.STATUS_IN_SERVICE)
			showEquipmentInServiceDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		Log.d("result", "Checking database");

		// onCreate(null) resets the layout, the tag reader and the listeners for the next item.
		// RESULT_SYNC is honoured whatever the request code.
		if(requestCode == RESULT_EQUIPMENT_CHECKED_OUT && resultCode == RESULT_OK)
		{
			onCreate(null);
		}
		else if(resultCode == RESULT_SYNC)
		{
			setResult(RESULT_SYNC);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_tag_view);

		readSigiloTag = new ReadSigiloTag(this);

		final ActivityCheckOutEquipmentSelection context = this;
		globalState = (GlobalState) getApplication();
		databaseHelper = globalState.getDbHelper();

		mText = (TextView)findViewById(R.id.textView1);

		mAdapter = NfcAdapter.getDefaultAdapter(this);

		// Create a generic PendingIntent that will be deliver to this activity. The NFC stack
		// will fill in the intent with the details of the discovered tag before delivering to
		// this activity.
		mPendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		// Setup an intent filter for all MIME based dispatches
		IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
		IntentFilter td = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
		IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
		try
		{
			// A wildcard MIME type lets NDEF dispatch match any payload; a parsing failure here is
			// rethrown unchecked.
			ndef.addDataType("*/*");
		}
		catch (IntentFilter.MalformedMimeTypeException e)
		{
			throw new RuntimeException("fail", e);
		}
		mFilters = new IntentFilter[]
		{
				ndef, td, tech
		};

		// Setup a tech list for all NfcA tags
		mTechLists = new String[][]
		{
			new String[] { NfcA.class.getName() }
		};

		databaseHelper.equipmentDataSource.queryForAllEquipmentWithEvents(globalState.getEventCodeLookup());

		Button searchButton = (Button)findViewById(R.id.buttonSearch);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
					// A new factory is built on every click, so each search starts without an
					// earlier result.
					final SearchDialogFactory searchDialogFactory = new SearchDialogFactory(context , databaseHelper, globalState.getAppLevel());
				AlertDialog dialog = searchDialogFactory.build();
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						// A null result, including closing the dialog without a pick, reports no
						// match.
						if(searchDialogFactory.getEquipmentWithEventsSearchResult() != null)
						{
							scannedEquipment = searchDialogFactory.getEquipmentWithEventsSearchResult();
							checkRentalStatus();
						}
						else
							DialogFactory.buildSimpleMessageDialog("Results", "Sorry, No Match Found.", context).show();
					}
				});
				dialog.show();
			}
		});
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		// setIntent makes getIntent return this tag intent. Only tech-discovered actions are read;
		// NDEF and plain tag intents are dropped.
		setIntent(intent);
		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(getIntent().getAction()))
		{
			readSigiloTag.readTagFromIntent(intent);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// getDefaultAdapter returns null on devices without NFC; the screen then works through
		// search only.
		if (mAdapter != null)
		{
			mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
		}
	}

	@Override
	public void onPause()
	{
		// Foreground dispatch must be turned off before the activity leaves the foreground,
		// matching its enabling in onResume.
		super.onPause();
		if (mAdapter != null)
		{
			mAdapter.disableForegroundDispatch(this);
		}
	}

	public void showAlreadyRentedDialog()
	{
		String message = "This Equipment is currently rented out. You must check it in before being able to rent it out again.\n\n" + scannedEquipment.getEquipmentInfoString(databaseHelper);

		new AlertDialog.Builder(this)
		.setTitle("Equipment Found")
		.setMessage(message)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
		{
			// Only closes the dialog; the equipment must be checked in before it can be rented
			// again.
			public void onClick(DialogInterface dialog, int whichButton) 
			{	

			}
		})
		.show();
	}

	public void showConfirmDialog()
	{
		String message = "Do you want to select this equipment?\n\n" + scannedEquipment.getEquipmentInfoString(databaseHelper);

		new AlertDialog.Builder(this)
		.setTitle("Equipment Found")
		.setMessage(message)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				/*
				 * Go to customer select dialog.
				 */
				Intent intent = new Intent(ActivityCheckOutEquipmentSelection.this, ActivityCheckOutSelectCustomer.class);
				intent.putExtra("ASSET_NUMBER", scannedEquipment.assetNumber);
				startActivityForResult(intent, RESULT_EQUIPMENT_CHECKED_OUT);
			}
		})
		.setNegativeButton(android.R.string.no, null)
		.show();
	}

	public void showEquipmentInServiceDialog()
	{
		// Yes goes to the same customer selection as an in-stock item. No status change happens
		// here, and the confirmation screen later sets the status to rented out.
		String message = "This equipment was marked as undergoing service." +
				"Would you like to return it to the stock and rent it out?\n\n" + scannedEquipment.getEquipmentInfoString(databaseHelper);

		new AlertDialog.Builder(this)
		.setTitle("Equipment Found")
		.setMessage(message)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				/*
				 * Go to customer select dialog.
				 */
				Intent intent = new Intent(ActivityCheckOutEquipmentSelection.this, ActivityCheckOutSelectCustomer.class);
				intent.putExtra("ASSET_NUMBER", scannedEquipment.assetNumber);
				startActivityForResult(intent, RESULT_EQUIPMENT_CHECKED_OUT);
			}
		})
		.setNegativeButton(android.R.string.no, null)
		.show();
	}

	@Override
	public void didRecieveSigiloEquipmentInformation(final String equipmentInfo)
	{
		// Dialogs and the text view are touched, so the work is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String tagText = equipmentInfo;
				// Expects digits, ";;", any text, ";;", then zero or more "a,b,c;" groups with an
				// optional two-digit tail; "7;;Pump;;-1,2,3.45;" matches, while text with no ";;"
				// fails.
				if(tagText.matches("\\d+;;.*;;(-?\\d+,\\d+,\\d+(.\\d{1,2})?;)*"))
				{
					EquipmentWithEvents tagEquipment = new EquipmentWithEvents(equipmentInfo, globalState.getEventCodeLookup(), databaseHelper);


					// Fall back to serial number, then name, when the tag carries no asset number
					if(tagEquipment.assetNumber.length() == 0)
					{
						if(tagEquipment.serialNumber.length() > 0)
							tagEquipment.assetNumber = tagEquipment.serialNumber;
						else if(tagEquipment.name.length() > 0)
							tagEquipment.assetNumber = tagEquipment.name;
					}
					// A non-unique asset number means a matching EQUIPMENT row exists. That stored
					// record, not the tag's copy, becomes scannedEquipment.
					if(!databaseHelper.isTableValueUnique("EQUIPMENT", "ASSET_NUMBER", tagEquipment.assetNumber)){
						scannedEquipment = databaseHelper.equipmentDataSource.queryForEquipmentWithEventsWithAssetNumber(tagEquipment.assetNumber, globalState.getEventCodeLookup());
						checkRentalStatus();
					}
					else
						mText.setText("Equipment not in database");
				}
				else
					mText.setText("Not a valid SMiT-CHiP");
			}
		});
	}
}
