package com.synorel.sigilo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.widget.TextView;

import com.synorel.sigilo.dbo.EquipmentWithEvents;
import com.synorel.sigilo.jobSelection.JobSelectionMenu;
import com.synorel.sigilo.util.ByteUtils;
import com.synorel.sigilo.util.DesfireProtocolSigilo;
import com.synorel.sigilo.util.TripleDES;

import java.io.IOException;
import java.util.Arrays;

public class WriteNFCTag extends Activity{
	
	GlobalState gs;
	DatabaseHelper db;
	TripleDES keyCipher;
	
	//NFC adapter and foreground dispatch setup
	private NfcAdapter mAdapter;
	private String stringToWrite;
    private PendingIntent mPendingIntent;
    private IntentFilter[] mFilters;
    private String[][] mTechLists;
    private boolean waitingForOk;
    private boolean append;
    private String assetNumberToWrite;
    
    TextView mText;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        gs = (GlobalState)getApplication(); 
        db =gs.getDbHelper();

        
        try {
	        keyCipher = new TripleDES();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        
        long id = getIntent().getIntExtra("_id", -1);
        
        EquipmentWithEvents ewe = db.equipmentDataSource.queryForEquipmentWithEventsByRowId(id);
        
        stringToWrite = ewe.codifyForOutput(gs.getEventLookup());
        
        append=false;
        
        assetNumberToWrite = getIntent().getExtras().getString("WRITEASSET");
        
        
        
        
        this.setContentView(R.layout.wait_for_tag);
        mText = (TextView) findViewById(R.id.textView1);

        mAdapter = NfcAdapter.getDefaultAdapter(this);

        // Create a generic PendingIntent that will be deliver to this activity. The NFC stack
        // will fill in the intent with the details of the discovered tag before delivering to
        // this activity.
        mPendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

    	// Setup an intent filter for all MIME based dispatches
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        IntentFilter tag = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        try {
            ndef.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException("fail", e);
        }
        mFilters = new IntentFilter[] {
                ndef,tag,tech
        };	        
        
        // Setup a tech list for all NfcA tags
        mTechLists = new String[][] { new String[] { NfcA.class.getName() } };
        
    }
    
    void resolveIntent(Intent intent) {
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
        	Tag tag  = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        	IsoDep mIso = IsoDep.get(tag);
        	
           	try {
				mIso.connect();
				DesfireProtocolSigilo sigiloProtocol= new DesfireProtocolSigilo(mIso);
				
				//get the uid of the smit chip
				byte[] uid = sigiloProtocol.getUID();
				
				//Get the master key for the file
				byte[] masterKey = TripleDES.constructKeyBytes(TripleDES.getKeyPhrase1(), uid);
				keyCipher.setKey(masterKey);
				
				String payload = ByteUtils.toHexString(uid)+"\n";
            	
				boolean selectSuccess = sigiloProtocol.selectApplication();
            	
            	//selects the SMIT app on the debice, returns true if succsessfull
            	payload+=selectSuccess+"\n";
            	if(selectSuccess)
            	{
            		//Read the key file
            		byte[] fileKey = sigiloProtocol.readKeyFile();
            		fileKey = keyCipher.decode(fileKey);
            		boolean validKeyFile = Arrays.equals(fileKey, TripleDES.getKeyPhrase2());
            		
            		//Successful read of key file
            		payload+=validKeyFile+"\n";
            		if(validKeyFile)
            		{
            			keyCipher.setKey(TripleDES.getKeyPhrase2());
            			
            			//There is no need to check for  duplicates if the customization type is not 2. 
            			if(gs.getCustomizationType() == GlobalState.CUSTOMIZATION_WRIGHT)
            			{
            				boolean verified = true;
            				
            				//Read in the raw bytes
            				byte[] encodedResponse = sigiloProtocol.readFile();
            				encodedResponse=TripleDES.padByteArray(encodedResponse);
            				//decode the response from the specified key
            	        	String decoded = TripleDES.stripPadding(keyCipher.decode(encodedResponse));
            	        	
            	        	decoded=decoded.substring(0,decoded.length());
            				
            	        	//Check if it matches the desired output regex
            	        	if(decoded.matches("\\d+;;.*;;(-?\\d+,\\d+,\\d+(.\\d{1,2})?;)*"))
            	        	{
            	        		
            	        		EquipmentWithEvents toRead = new EquipmentWithEvents(decoded, gs.getEventCodeLookup(), db);
            	        		if(toRead.assetNumber.length() ==0)
            	        		{
            	        			if(toRead.serialNumber.length() >0)
            	        			{
            	        				//Use serial number if asset num is not defined
            	        				toRead.assetNumber = toRead.serialNumber;
            	        			}
            	        			else if(toRead.name.length() >0)
            	        			{
            	        				//use name if asset and serial num are not defined
            	        				toRead.assetNumber =toRead.name;
            	        			}
            	        			
            	        		}
            	        		if(!(toRead.assetNumber.equals(assetNumberToWrite)))
            	        		{
            	        			mText.setText("Cannot Overwrite this asset. " +
    	        							"Please ensure you are writing to the correct tag.");
            	        			verified=false;	
            	        		}
            	        	}
            				if(verified)
            				{
            					//no duplicates, write as usual
            					//pad the payload
            					byte[] writePayload = TripleDES.padString(stringToWrite);
            					//write the data
            					boolean writeSuccess;
            					writeSuccess = sigiloProtocol.writeToDataFile(keyCipher.encode(writePayload));
                        	
            					//Finished writing data file
            					if(writeSuccess)
            					{
            						//Show success dialog
            						this.showWriteSuccessfulDialog();
            					}
            					else
            					{
            						mText.setText(R.string.smit_write_error);
            					}
            				}
            			}
            			else
            			{
        					//pad the string
                         	byte[] writePayload = TripleDES.padString(stringToWrite);
        					//write the data
        					boolean writeSuccess;
        					writeSuccess = sigiloProtocol.writeToDataFile(keyCipher.encode(writePayload));
                    	
        					//Finished writing data file
        					if(writeSuccess)
        					{
        						//Show success dialog
        						this.showWriteSuccessfulDialog();
        					}
        					else
        					{
        						mText.setText(R.string.smit_write_error);
        					}
            			}
            		}
            		else //Failure to read key file
            		{
            			mText.setText("Encryption Error");
            		}
            	}
            	else //Failure to connect to SMIT application
            	{
            		mText.setText(R.string.smit_invalid);
            	}
				
			} catch (IOException e) {
				e.printStackTrace();
				mText.setText(R.string.smit_write_error);
			}catch (Exception e) {
				e.printStackTrace();
				mText.setText(R.string.smit_write_error);
			} finally {
				if (mIso != null) {
					try {
						mIso.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
        }
    }
    
    private void showWriteSuccessfulDialog()
    {
		AlertDialog.Builder b = new AlertDialog.Builder(this)
			.setTitle("Tag Write Successful!")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent returnToMenu = new Intent();
					setResult(JobSelectionMenu.NFC_WRITE_RESULT_CODE, returnToMenu);
					finish();
				}
			});
		
		b.setCancelable(false);
		b.show();
    }

    
    
    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);

        }
    }

    @Override
    public void onNewIntent(Intent intent) {

        resolveIntent(intent);

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdapter != null) {
            mAdapter.disableForegroundDispatch(this);
        }
    }
	
    
    

}
