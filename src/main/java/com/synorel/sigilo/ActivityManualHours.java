package com.synorel.sigilo;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synorel.sigilo.dbo.EquipmentParts;
import com.synorel.sigilo.dbo.EquipmentWithEvents;
import com.synorel.sigilo.ui.EquipmentEventsDialog;
import com.synorel.sigilo.ui.EquipmentWithEventsAssetListAdapter;
import com.synorel.sigilo.util.DesfireProtocolSigilo;
import com.synorel.sigilo.util.TripleDES;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Activity used to read NFC card, and then perform an action on them.
 *
 */
public class ActivityManualHours extends AppCompatActivity { 
	boolean selectionNFCEnabled;
	public static final String NFC_ENABLED = "NFCENABLED";

	EquipmentWithEventsAssetListAdapter adapter;
	ListView listViewEquipment;
	EquipmentWithEvents scannedEquipment;
    ArrayList<EquipmentWithEvents> equipmentWithEvents;
	
	Context context;
	
    private final int mCount = 0;
    private IntentFilter[] mFilters;
    private NfcAdapter nfcAdapter;
    private PendingIntent mPendingIntent;
    private String[][] mTechLists;
    private TextView mText;
    
    //OBJECTS FOR DATABASE OPERATIONS
    private GlobalState globalState;
    private DatabaseHelper databaseHelper;
    
    //Used to create a decryption object
    TripleDES keyCipher;

    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			this.keyCipher = new TripleDES();
		}catch (Exception ex){
			ex.printStackTrace();
		}

        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        
        setContentView(R.layout.activity_equipment_selection);
        
        Toolbar toolbar = (Toolbar)findViewById(R.id.my_toolbar);
        toolbar.setTitle("Equipment Selection");
        setSupportActionBar(toolbar);
        
        mText = (TextView) findViewById(R.id.textView1);

        this.globalState = (GlobalState)this.getApplication();
    	this.databaseHelper = globalState.getDbHelper();
    	context = this;
    	
    	
    	selectionNFCEnabled = this.getIntent().getBooleanExtra(NFC_ENABLED, true);
    	
    	
    	
    	setupListView();
    	
    	
    	if (!selectionNFCEnabled || NfcAdapter.getDefaultAdapter(this) == null)
    	{
    		//Enable manual find option
    		//Enable search and selection from list
    		
    		//Disable the NFC card scan part of the screen
    		RelativeLayout relativeLayoutScan = (RelativeLayout)findViewById(R.id.relativeLayoutScan);
    		relativeLayoutScan.setVisibility(View.GONE);
    		
    		
    	}
    	else 
    	{
            //Enable the NFC card scan part of the screen
            RelativeLayout relativeLayoutScan = (RelativeLayout)findViewById(R.id.relativeLayoutScan);
            relativeLayoutScan.setVisibility(View.VISIBLE);

    		// FOREGROUND MODE SETUP
            nfcAdapter = NfcAdapter.getDefaultAdapter(this);
            mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

			IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
			IntentFilter td = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
			IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
			try {
				ndef.addDataType("*/*");
			} catch (IntentFilter.MalformedMimeTypeException e) {
				throw new RuntimeException("fail", e);
			}
			mFilters = new IntentFilter[] {
				ndef, td, tech            
			};

			mTechLists = new String[][] { new String[] { NfcA.class.getName() } };
    	}    	
    }

    //Handling of Intent
	@Override
	public void onNewIntent(Intent intent) {
		Log.i("Foreground dispatch", "Discovered tag with intent: " + intent);
		resolveIntent(intent);        
	}

	@Override
	public void onPause() {
		super.onPause();
		//Only excluded from this in manual mode
		if (selectionNFCEnabled)
			if (nfcAdapter != null)
				nfcAdapter.disableForegroundDispatch(this);
		Log.i("Dispatch", "On pause");
	}

	@Override
	public void onResume() {
		super.onResume();

		//Only excluded from this in manual mode.
		if (selectionNFCEnabled)
			if (nfcAdapter != null)
				nfcAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
		
		//Check to see that the Activity started due to an Android Beam
		if (NfcAdapter.getDefaultAdapter(context) != null)
			if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction()))
		      resolveIntent(getIntent());
	}
    
    
    
    // setup the actionbar 
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            
            @Override
            public boolean onQueryTextSubmit(String newText) {
            	adapter.getFilter().filter(newText);
            	adapter.notifyDataSetChanged();            	
                return true;
            }
            
            @Override
            public boolean onQueryTextChange(String query) {
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }


    void setupListView() {

        //prepare the list for the equipment
        this.equipmentWithEvents = databaseHelper.equipmentDataSource.queryForAllEquipmentWithEvents(this.globalState.getEventCodeLookup());
        Collections.sort(this.equipmentWithEvents);
        adapter = new EquipmentWithEventsAssetListAdapter(this, this.equipmentWithEvents);
        this.listViewEquipment = (ListView)findViewById(R.id.listViewEquipment);
        this.listViewEquipment.setAdapter(this.adapter);
        this.listViewEquipment.setTextFilterEnabled(true);

        this.listViewEquipment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                scannedEquipment = adapter.getItem(position);

                setupEquipmentListView(scannedEquipment);
            }
        });
    }
    
	

	void buildTagViews(String readString) {
		//Declare the equipment object
		EquipmentWithEvents equipmentFromTag;
		//Get the sigilo id from the tag

		String sigiloTagString = readString.substring(0, readString.length());	     
		Log.d("PARSE", "Total string: " + sigiloTagString);

		// Compare the string from the tag against the regular expression pattern
		if(sigiloTagString.matches("\\d+;;.*;;(-?\\d+,\\d+,\\d+(.\\d{1,2})?;)*")){
			//Store equipment from NFC tag into an object with events
			equipmentFromTag = new EquipmentWithEvents(sigiloTagString, globalState.getEventCodeLookup(), databaseHelper);
		}
		else{
			mText.setText("Not a valid Sigilo Tag: " + sigiloTagString);
			return;     	       
		}

        //Check the asset number is populated, if not set the serial number. If that is not populated, set the name.
        if (equipmentFromTag.assetNumber.length() == 0) { //Asset number is not populated
            if (equipmentFromTag.serialNumber.length() > 0) { //Serial number is populated
                equipmentFromTag.assetNumber = equipmentFromTag.serialNumber;
            } else if (equipmentFromTag.name.length() > 0) { //Serial number is not populated. Name is populated.
                equipmentFromTag.assetNumber = equipmentFromTag.name;
            }
        }


		//Display the scanned equipments available information
		if (!databaseHelper.isTableValueUnique("EQUIPMENT", "ASSET_NUMBER", equipmentFromTag.assetNumber)){//asset number already exists
			//Update the equipment
            scannedEquipment = databaseHelper.equipmentDataSource.queryForEquipmentWithEventsWithAssetNumber(equipmentFromTag.assetNumber, this.globalState.getEventCodeLookup());

			//Build the listview
			setupEquipmentListView(scannedEquipment);
		}
		else{
			mText.setText("New Equipment Detected");
			showConfirmDialog(sigiloTagString);
		}
		return;       
	}

    /**
     * This method: DOES NOT handle unformatted tags
     *
     * @param intent
     */
    void resolveIntent(Intent intent) 
    {
        // 1) Parse the intent and get the action that triggered this intent
        String action = intent.getAction();
        // 2) Check if it was triggered by a tag discovered interruption.
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {           
        	// 3) Get an instance of the TECH tag from the field
            final IsoDep desfireTag = IsoDep.get((Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
            final Thread getTag = new Thread() {
                public void run() {
                	sendTagCommands(desfireTag);
                }
            };
            getTag.start();
        }else if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {

            mText.setText(R.string.smit_invalid);

        }
        else if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
        	mText.setText(R.string.smit_invalid);
        }
    }
    
    
    private synchronized void sendTagCommands(IsoDep desfireTag) {
    	
    	try {

            desfireTag.connect();
            if (desfireTag.isConnected()){

                // Get DESFire Tag Object
                DesfireProtocolSigilo desTag = new DesfireProtocolSigilo(desfireTag);

                // Attempt to select the smit application ID
                if(desTag.selectApplication()){

                    //Get the UID
                    byte[] UID = desTag.getUID();

                    //Read the key file from the card
                    byte[] keyFileContents = desTag.readKeyFile();

                    //Read the data file from the card
                    byte[] fileContents = desTag.readFile();


                    //Create a 3DES encryption key
                    byte[] tagKey = TripleDES.constructKeyBytes(TripleDES.getKeyPhrase1(), UID);
                    //Load the 3DES encrypter with the key
                    keyCipher.setKey(tagKey);
                    //Decrypt the master key with phrase1
                    byte[] decryptedMaster_KeyBytes = keyCipher.decode(keyFileContents);
                    //Verify the master key
                    if(Arrays.equals(decryptedMaster_KeyBytes, TripleDES.getKeyPhrase2()))
                    {
                        //Load the 3DES encrypter with the real key (phrase 2)
                        keyCipher.setKey(TripleDES.getKeyPhrase2());
                        //Transform the byte array into clear string
                        final String decodedString = TripleDES.stripPadding(keyCipher.decode(fileContents));

                        //Reading data from the tag is also successful
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                buildTagViews(decodedString);
                            }
                        });							

                    }else{
                        //Invalid SMiT-CHiP notification
                        setText("Invalid SMiT-CHiP.");
                    }
                }else{
                    //Write to SmitChip Update notification
                    setText("Could not select application.");
                }		
            }else{
            	//Write to Smit-Chip Update notification
            	setText("Could not connect to SMiT-CHiP.");
            }
        } catch (IOException e) {
            e.printStackTrace();
            setText(getResources().getString(R.string.smit_read_error));
        }
        catch (Exception notConnectedEX)
        {
            //Write to Smit-Chip Update notification
            setText(getResources().getString(R.string.smit_read_error));
            notConnectedEX.printStackTrace();
        }
        finally
        {
            try {
                desfireTag.close();
            } catch (IOException closeEx) {
                closeEx.printStackTrace();
            }
        }
    			
    }
    
    
    
    // This function displays the information menu of the equipment
    // and lets the user continue to the hours input dialog.
    private void setupEquipmentListView(EquipmentWithEvents equipment){
    		
    		 EquipmentEventsDialog dialog = new EquipmentEventsDialog();
    		
    	     //Get the parts in the equipment
    	     ArrayList<EquipmentParts> partsInEquipment = databaseHelper.equipmentPartsDataSource.queryForPartsInEquipment(equipment.assetNumber);
    	     
    	     //Then build the alert using the equipment information
    	    AlertDialog.Builder builder = dialog.build(this, equipment, partsInEquipment, databaseHelper);
    	     
    	     //Back listener
    	     builder.setNegativeButton("Back", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
    	     
    	    //Continue listeners
    	     builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
  				
  				@Override
  				public void onClick(DialogInterface dialog, int which) {
  					 showHoursInputDialog();
  				}
  			});
    	    
    	    //Display the information about the equipment
    	   AlertDialog  alert = builder.create();
    	   alert.show();
    	   
    	   
    }
    

    
    // Asks whether the newly scanned equipment should be imported
    // and opens the import activity with the tag contents.
    public void showConfirmDialog(final String readString){
    	new AlertDialog.Builder(this)
		.setTitle("New Equipment Found")
		.setMessage("Would you like to add this equipment?\n\nYou will be able to review this equipment's information before saving changes.")
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton("Continue", new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(getApplicationContext(), ImportNFCTag.class);
				intent.putExtra("READSTRING", readString);
				startActivityForResult(intent, ImportNFCTag.REQUEST_NEW_TAG);
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		})
		.show();
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		//Result from the tag import activity
		if (requestCode == ImportNFCTag.REQUEST_NEW_TAG){
			if (resultCode == ImportNFCTag.RESULT_CANCEL){
				this.finish();
			}
			else if (resultCode == ImportNFCTag.RESULT_ADDED){				
				this.finish();
			}
		}
	}


	public void showHoursInputDialog(){
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
	     LayoutInflater li = getLayoutInflater();
	     View promptView = li.inflate(R.layout.dialog_one_input, null);

	        //Initiate editext to a number field
	        final EditText orderNumberField = (EditText) promptView.findViewById(R.id.editText1);
	        orderNumberField.setInputType(InputType.TYPE_CLASS_NUMBER);

	        //Get the textview for label and make the set it to GONE so it doesn't show up
	        TextView textViewLabel = (TextView)promptView.findViewById(R.id.textViewLabel);
	        textViewLabel.setVisibility(View.GONE);

	        //Set the view
	        builder.setView(promptView)
		  	 .setTitle("Update Hours")
		  	 .setMessage("Input the current hours on the piece of equipment. (Asset: "+this.scannedEquipment.assetNumber+")")
		  	 .setCancelable(true)
		  	 .setPositiveButton("Update", new DialogInterface.OnClickListener() {
		  		public void onClick(DialogInterface dialog, int id) {
		  			String newHours = orderNumberField.getText().toString();
		  			
		  			if (newHours.length() > 0 && scannedEquipment != null)
		  			{
		  				try {
		  					scannedEquipment.hours = Integer.parseInt(newHours);
		  				} catch (NumberFormatException e) {
		  					Toast.makeText(getApplicationContext(), "Invalid hours value.", Toast.LENGTH_LONG).show();
		  					return;
		  				}
		  				scannedEquipment.syncTimestamp = System.currentTimeMillis();
		  				databaseHelper.equipmentDataSource.updateEquipment(scannedEquipment);
		  				
		  				Toast.makeText(getApplicationContext(), "Equipment Hours Updated!", Toast.LENGTH_LONG).show();
		  				
		  			}
		  		}
		  	 });
	        builder.create().show();
	}	

	public void setText(final String text){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mText.setText(text);
				
			}
		});
		
	}
    
    
	

}
