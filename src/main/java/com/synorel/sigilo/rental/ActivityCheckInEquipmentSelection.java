/*
 * Lets a user find one piece of equipment, by NFC tag or through a search dialog, and then acts on
 * its current status. While resumed, the activity takes NFC foreground dispatch, and
 * tech-discovered intents are handed to a ReadSigiloTag. Tag text reaching
 * didRecieveSigiloEquipmentInformation is format-checked, turned into an asset number and looked
 * up. A found record goes through checkRentalStatus, which picks one of three dialogs by status.
 * Rented equipment opens ActivityCheckInConfirmation, whose result either restarts this screen or
 * ends this activity with RESULT_SYNC.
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
import com.synorel.sigilo.dbo.RentalEvent;
import com.synorel.sigilo.dialogs.DialogFactory;
import com.synorel.sigilo.dialogs.SearchDialogFactory;
import com.synorel.sigilo.nfc.SigiloNFCEquipmentReceiver;
import com.synorel.sigilo.util.ReadSigiloTag;

/**
 * This Activity allows the use to scan/search for an asset and check it in
 * 
 */
public class ActivityCheckInEquipmentSelection extends Activity implements SigiloNFCEquipmentReceiver {

    /**
     * Must equal ActivityCheckInConfirmation.RESULT_SYNC, since that activity's result is compared
     * with this constant and then passed on upward.
     */
    public static final int RESULT_SYNC = 105;
    /**
     * Serves as the request code when starting the confirmation screen and is checked again in
     * onActivityResult. Because the same field is read in both places, it only has to stay
     * unchanged between the two.
     */
    public static int RESULT_EQUIPMENT_CHECKED_IN;
    
    ReadSigiloTag readSigiloTag;
    
    //NFC Stuff
    private NfcAdapter mAdapter;
    private PendingIntent mPendingIntent;
    private IntentFilter[] mFilters;
    private String[][] mTechLists;
    private TextView mText; // View to print stuff to screen.
       
    private GlobalState globalState;
    private DatabaseHelper databaseHelper;
    /**
     * Set by a search result or by a successful tag lookup. checkRentalStatus and every dialog
     * handler read it, so it must be set before any of them runs.
     */
    private EquipmentWithEvents scannedEquipment;
    
    /**
     * A status other than the three tested here shows no dialog.
     */
    private void checkRentalStatus() {
    	if (scannedEquipment.status == Equipment.STATUS_IN_STOCK) {
    		showEquipmentInStockDialog();
    	} else if (scannedEquipment.status == Equipment.STATUS_RENTED_OUT) {
    		showConfirmDialog();
    	} else if (scannedEquipment.status == Equipment.STATUS_IN_SERVICE) {
    		showEquipmentInServiceDialog();
    	} 
    }
 
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("result", "Checking database");
        // check that it is the check-in confirmation with an OK result
        if (requestCode == RESULT_EQUIPMENT_CHECKED_IN && resultCode == RESULT_OK) {
            // Runs the whole setup again, rebuilding the layout and NFC objects, to return to a
            // fresh scanning screen.
            this.onCreate(null);
        } else if (resultCode == ActivityCheckInEquipmentSelection.RESULT_SYNC) {
        	// A sync request from the confirmation screen is passed straight on to this activity's
        	// caller.
        	setResult(ActivityCheckInEquipmentSelection.RESULT_SYNC);
			finish();
        }
    }
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_tag_view);
        
    	// Created with this activity; onNewIntent hands tag intents to it for reading.
    	readSigiloTag = new ReadSigiloTag(this);

        globalState = ((GlobalState)getApplication());
        databaseHelper = globalState.getDbHelper();
        
        mText = (TextView) findViewById(R.id.textView1);
        mAdapter = NfcAdapter.getDefaultAdapter(this);
        final ActivityCheckInEquipmentSelection context = this;
        

        // Create a generic PendingIntent that will be deliver to this activity. The NFC stack
        // will fill in the intent with the details of the discovered tag before delivering to
        // this activity.
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
 
        // Setup an intent filter for all MIME based dispatches
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        // Only ACTION_TECH_DISCOVERED intents are read in onNewIntent. Intents matched by the
        // other two filters reach the activity but are ignored there.
        IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        IntentFilter tech2 = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);

        try {
            ndef.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException("fail", e);
        }
        mFilters = new IntentFilter[] {
            ndef,tech,tech2
        };
 
        // Setup a tech list for all NfcA tags
        mTechLists = new String[][] { new String[] { NfcA.class.getName() } };
        
        
		// Query all equipment with events.
		databaseHelper.equipmentDataSource.queryForAllEquipmentWithEvents(globalState.getEventCodeLookup());
		
    	Button searchButton = (Button) findViewById(R.id.buttonSearch);
    	searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new factory is made on each tap, so an earlier search result never carries
				// over.
				final SearchDialogFactory searchDialogFactory = new SearchDialogFactory(context, databaseHelper, globalState.getAppLevel());
				AlertDialog dialog = searchDialogFactory.build();
		        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                    	// Runs on every dismissal, so closing the search with no result shows
                    	// "Sorry, No Match Found."
                    	if ( searchDialogFactory.getEquipmentWithEventsSearchResult() != null)
                        {
                        	//We found our equipment, now lets continue.
                        	scannedEquipment = searchDialogFactory.getEquipmentWithEventsSearchResult();
                        	checkRentalStatus();
                        } else {
            	        	DialogFactory.buildSimpleMessageDialog("Results", "Sorry, No Match Found.", context).show();
                        }
                    }
                });
		        
		        dialog.show();
			}
		});
    }
    
    
    @Override
    public void onNewIntent(Intent intent) {
        // setIntent keeps getIntent() pointing at the newest tag intent, which the action check
        // below reads.
        setIntent(intent);
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(getIntent().getAction())) {
        	readSigiloTag.readTagFromIntent(intent);
        }   
    }

    @Override
    public void onResume() {
        super.onResume();
 
        if (mAdapter != null) {
            // Foreground dispatch is on only while the activity is resumed and is turned off in
            // onPause. With no adapter (null), NFC is skipped and search still works.
            mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdapter != null) {
            mAdapter.disableForegroundDispatch(this);
        }
    }

    /**
     * Used after a service-to-stock return when the user chooses to check in more equipment.
     */
    protected void reset(){
        this.onCreate(null);
    }   
 
    /**
     * Loads the latest rental event only to show the renter's details. With no event or no
     * customer, only the question is shown. Yes opens the confirmation screen for this asset
     * number.
     */
    public void showConfirmDialog() {
    	
		RentalEvent e = databaseHelper.rentalEventDataSource.queryForRentalEvent(scannedEquipment.latestRentalEventRefUUID);
    	
    	String customer_info = "";
    	
    	if (e != null && e.getRentedToCustomer() != null) {
    		customer_info = "Do you want to check in this equipment? \n\nCustomer Info:\n" + e.getRentedToCustomer().listCustomerInfo();
    	} else {
    		customer_info = "Do you want to check in this equipment?";
    	}
    	
		new AlertDialog.Builder(this).setTitle("Equipment Found")
		.setMessage(customer_info)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent = new Intent(ActivityCheckInEquipmentSelection.this, ActivityCheckInConfirmation.class);
				intent.putExtra("ASSET_NUMBER", scannedEquipment.assetNumber);
				startActivityForResult(intent, RESULT_EQUIPMENT_CHECKED_IN);
			}})
			.setNegativeButton(android.R.string.no, null).show();
    }
    
	/**
	 * Returns serviced equipment straight to stock with no inspection form. Only the status and
	 * sync timestamp change; the location is left as it was.
	 */
	public void showEquipmentInServiceDialog() {
		new AlertDialog.Builder(this).setTitle("")
		.setMessage("This equipment was marked as undergoing service. Would you like to return it to the stock?")
		.setIcon(android.R.drawable.ic_dialog_alert) 
		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) 
			{																		
				scannedEquipment.status = Equipment.STATUS_IN_STOCK;
				scannedEquipment.syncTimestamp = System.currentTimeMillis();
				databaseHelper.equipmentDataSource.updateEquipment(scannedEquipment);
				showScanNowDialog();
			}})
			.setNegativeButton(android.R.string.no, null).show();
	}   
	
	/**
	 * Informational only; the Ok handler does nothing.
	 */
	public void showEquipmentInStockDialog() {
		new AlertDialog.Builder(this).setTitle("")
		.setMessage("This equipment is currently in stock.")
		.setIcon(android.R.drawable.ic_dialog_alert) 
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) 
			{																		
					
			}})
			.show();
	}
	
	/**
	 * "Check In More Equipment" resets this screen instead of finishing it, unlike the same dialog
	 * in the confirmation activity.
	 */
	public void showScanNowDialog() {
		new AlertDialog.Builder(this).setTitle("")
		.setMessage("Would you like to Sync now or check in additonal equipment?")
		.setIcon(android.R.drawable.ic_dialog_alert) 
		.setPositiveButton("Sync Now!", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				setResult(RESULT_SYNC);
				finish();
			}})
			.setNegativeButton("Check In More Equipment", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					reset();
				}
			}).show();
	}

	@Override
	public void didRecieveSigiloEquipmentInformation(final String pipe_delimited_string) {
		// The work is posted to the UI thread because it updates views and shows dialogs.
		this.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				// Validate the format of the tag string
				String regex = "\\d+;;.*;;(-?\\d+,\\d+,\\d+(.\\d{1,2})?;)*";
				if ( pipe_delimited_string.matches(regex) ) {
					//First Look up equipment by ID
					EquipmentWithEvents equipment = new EquipmentWithEvents(pipe_delimited_string,
							globalState.getEventCodeLookup(), databaseHelper);

					// An empty asset number falls back to the serial number, then to the name. If
					// all three are empty, it stays empty and the lookup below decides.
					if (equipment.assetNumber.length() == 0) {
						if (equipment.serialNumber.length() > 0) {
							equipment.assetNumber = equipment.serialNumber;
						} else if (equipment.name.length() > 0) {
							equipment.assetNumber = equipment.name;
						}
					}
					
					//See if the scanned id exists in the database or not.
					if (!databaseHelper.isTableValueUnique("EQUIPMENT", "ASSET_NUMBER", equipment.assetNumber)) {
						scannedEquipment = databaseHelper.equipmentDataSource.queryForEquipmentWithEventsWithAssetNumber(equipment.assetNumber, globalState.getEventCodeLookup());
						checkRentalStatus();
					} else {
						// Unknown equipment is reported in the text view, not in a dialog.
						mText.setText("Equipment not in database");
					}
				} else {
					mText.setText("Not a valid SMiT-CHiP");
				}
			}
		});
	}
}
