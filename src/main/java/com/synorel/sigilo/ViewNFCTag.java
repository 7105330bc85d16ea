/*
 * Reads equipment data from IsoDep NFC tags and looks it up in the local database. Foreground
 * dispatch, enabled in onResume and disabled in onPause, delivers tags to onNewIntent.
 * Tech-discovered tags are read on a new thread by sendTagCommands, which decrypts the tag's key
 * file and data file with the shared TripleDES instance and hands the text back to the UI thread.
 * buildTagViews validates the text, shows the stored record when its asset number is already
 * present, and otherwise offers to open ImportNFCTag, finishing this screen when that returns. A
 * search button reaches the same record view without a tag.
 */
package com.synorel.sigilo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synorel.sigilo.dbo.EquipmentParts;
import com.synorel.sigilo.dbo.EquipmentWithEvents;
import com.synorel.sigilo.dialogs.DialogFactory;
import com.synorel.sigilo.dialogs.SearchDialogFactory;
import com.synorel.sigilo.ui.EquipmentEventsDialog;
import com.synorel.sigilo.util.DesfireProtocolSigilo;
import com.synorel.sigilo.util.TripleDES;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class ViewNFCTag extends Activity
{

	private NfcAdapter mAdapter;
	
	private PendingIntent mPendingIntent;
	
	private IntentFilter[] mFilters;
	
	private String[][] mTechLists;

	private TextView mText;
	
	private DatabaseHelper databaseHelper;
	
	Context context;
	
	private GlobalState globalState;
	
	/**
	 * Shared by all tag reads and rekeyed during each read. If construction fails it stays null,
	 * and every later read ends in the generic read-error text through the catch in
	 * sendTagCommands.
	 */
	TripleDES keyCipher;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_tag_view);
		mText = (TextView) findViewById(R.id.textView1);

		try {
			keyCipher = new TripleDES();
		} catch (Exception e) {
			e.printStackTrace();
		}

		globalState = ((GlobalState) getApplication());
		databaseHelper = globalState.getDbHelper();
		
		context = this;
		
		Button buttonSearch = (Button) findViewById(R.id.buttonSearch);
		
		buttonSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// searching for equipment
				final SearchDialogFactory searchDialog = new SearchDialogFactory(context, databaseHelper, -1);
				final AlertDialog dialog = searchDialog.build();

				// The result is checked on every dismissal, however the dialog was closed; a null
				// result shows the no-match message.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						if (searchDialog.getEquipmentWithEventsSearchResult() != null) {
							// not null - a match was found - display details about it
							setupEquipmentListView(searchDialog
									.getEquipmentWithEventsSearchResult().assetNumber);

						} else {
							DialogFactory.buildSimpleMessageDialog("Results",
									"Sorry, No Match Found.", context).show();
						}
					}
					
				});
				dialog.show();

			}
			
		});

		// On a device without NFC, mAdapter and the dispatch fields stay null. onResume and
		// onPause check mAdapter, so only the search button is usable.
		if (NfcAdapter.getDefaultAdapter(this) != null) {
			mAdapter = NfcAdapter.getDefaultAdapter(this);
			// SINGLE_TOP makes dispatched tags reach this running instance through onNewIntent
			// instead of starting a new one.
			mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(
					this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
					0);
			IntentFilter ndef = new IntentFilter(
					NfcAdapter.ACTION_NDEF_DISCOVERED);
			IntentFilter discovery = new IntentFilter(
					NfcAdapter.ACTION_TAG_DISCOVERED);
			IntentFilter techActionDetect = new IntentFilter(
					NfcAdapter.ACTION_TECH_DISCOVERED);

			try {
				// The wildcard MIME type matches NDEF tags of any type. The exception cannot arise
				// for this literal and is rethrown unchecked.
				ndef.addDataType("*/*");
			} catch (IntentFilter.MalformedMimeTypeException e) {
				throw new RuntimeException("fail", e);
			}

			mFilters = new IntentFilter[] { ndef, discovery, techActionDetect, };

			// only IsoDep (DESFire) tags are dispatched as tech discoveries
			mTechLists = new String[][] { new String[] { IsoDep.class.getName() } };
		}
	}

	/**
	 * Handles tags delivered through foreground dispatch.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		Log.i("Foreground dispatch", "Discovered tag with intent: " + intent);
		resolveIntent(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mAdapter != null) {
			// Foreground dispatch must be disabled before the activity leaves the foreground,
			// mirroring the enable in onResume.
			mAdapter.disableForegroundDispatch(this);
		}
		Log.i("Dispatch", "On pause");
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAdapter != null) {
			mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters,
					mTechLists);
		}
		if (NfcAdapter.getDefaultAdapter(context) != null) {
			// Also handles an NDEF intent that launched the activity, which only sets the
			// invalid-tag text. This repeats on every resume while that launch intent remains.
			if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) {
				resolveIntent(getIntent());
			}
		}
	}

	/**
	 * Handles a discovered tag according to the action of the intent.
	 */
	void resolveIntent(Intent intent) {
		// 1) Parse the intent and get the action that triggered this intent
		String action = intent.getAction();
		// 2) Check if it was triggered by a tag discovered interruption.
		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {

			// get tag
			Tag tech = (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			// get desfire from tag
			final IsoDep desfireTag = IsoDep.get(tech);
			// run reading/writing in new thread
			new Thread() {
				// Tag I/O blocks, so it runs off the UI thread, and results come back through
				// setText and runOnUiThread.
				public void run() {
					// read unique tag and such
					sendTagCommands(desfireTag);

				}
			}.start();

		} else if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
			// not smit chip compatible
			mText.setText(R.string.smit_invalid);
		} else if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
			// Tags without IsoDep tech, whether plain or NDEF, get the same invalid-tag message.
			mText.setText(R.string.smit_invalid);
		}

	}

	/**
	 * Synchronized so that reads on separate threads cannot interleave their setKey calls on the
	 * shared keyCipher. The steps run in a fixed order: select the application; read the UID, key
	 * file and data file; build the first key from a key phrase and the UID; decrypt the key file
	 * and compare it with the second phrase. Only on a match does it rekey with that phrase and
	 * decrypt the data. Every outcome posts a message or the parsed view to the UI thread.
	 */
	private synchronized void sendTagCommands(IsoDep tag) {
		try {
			tag.connect();
			if (tag.isConnected()) {

				// initialize the DESFire protocol handler
				final DesfireProtocolSigilo desfire = new DesfireProtocolSigilo(
						tag);

				if (desfire.selectApplication()) {

					// get the unique code
					final byte[] uid = desfire.getUID();

					// then read
					final byte[] keyCode = desfire.readKeyFile();
					final byte[] codedResponse = desfire.readFile();

					// get dynamic key
					byte[] finalKey = TripleDES.constructKeyBytes(
							TripleDES.getKeyPhrase1(), uid);

					// The key file must be decoded with this UID-based key before the cipher is
					// rekeyed below.
					keyCipher.setKey(finalKey);

					// decode the key phrase
					byte[] decodedKeyPhrase = keyCipher.decode(keyCode);

					// if key files matches
					if (Arrays.equals(decodedKeyPhrase,
							TripleDES.getKeyPhrase2())) {

						// The phrase that just matched becomes the key for the data file.
						keyCipher.setKey(TripleDES.getKeyPhrase2());

						// decode the response string
						byte[] decodedResponse = keyCipher.decode(codedResponse);

						// convert to string
						final String equipmentInfo = TripleDES.stripPadding(decodedResponse);

						// buildTagViews updates views and shows dialogs, so it is posted to the UI
						// thread.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								buildTagViews(equipmentInfo);
							}
						});
					} else {
						setText("Invalid SMiT-CHiP.");

					}
				} else {
					setText("Could not select application.");
				}

			} else {
				setText("Could not connect to SMiT-CHiP.");
			}
		} catch (IOException e) {
			e.printStackTrace();
			setText(getResources().getString(R.string.smit_read_error));
		} catch (Exception e) {
			setText(getResources().getString(R.string.smit_read_error));
			// something wrong
			e.printStackTrace();
		} finally {
			try {
				// Closing in finally releases the tag connection on every path, including failed
				// connects and selection failures.
				tag.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	void buildTagViews(String readString) {
		
		// A substring over the whole length yields the same text.
		String fullString = readString.substring(0, readString.length());
		// The pattern below requires the whole string to be digits, two semicolons, any text, two
		// semicolons, then zero or more groups. Each group is an optionally negative integer and
		// two digit runs, comma-separated, the last optionally followed by one character and one
		// or two digits, with a semicolon at the end. Example: 12;;Pump;;-1,2,300.25; passes, as
		// does 12;;Pump;; with no groups, while Pump;;12;; fails.
		Log.d("PARSE", "Total string: " + fullString);
		
		// validate
		if (fullString.matches("\\d+;;.*;;(-?\\d+,\\d+,\\d+(.\\d{1,2})?;)*")) {

			// check if this already has been added
			EquipmentWithEvents tester = new EquipmentWithEvents(fullString, globalState.getEventCodeLookup(), databaseHelper);
			// An empty asset number is replaced by the serial number, or else by the name.
			// Example: asset empty, serial S9, name Pump gives asset number S9; all three empty
			// gives the invalid-tag message.
			if( tester.assetNumber.length() == 0){
				if( tester.serialNumber.length() > 0 ){
					tester.assetNumber = tester.serialNumber;
				}else if(tester.name.length() > 0){
					tester.assetNumber = tester.name;
				}
			}
			
			if( tester.assetNumber.length() == 0){
				// not valid asset number, serial number or name
				mText.setText("Invalid Tag Scanned.");
			} else {

				// see if unique
				boolean unique = databaseHelper
						.isTableValueUnique("EQUIPMENT",
								"ASSET_NUMBER",
								tester.assetNumber
								);
	
				// A non-unique asset number in EQUIPMENT is treated as an existing record and
				// shown; a unique one is offered for import.
				if (!unique) {
					// if not unique, show list now
					setupEquipmentListView(tester.assetNumber);
	
					mText.setText("Scan a SMiT CHiP");
				} else {
	
					mText.setText("New Equipment Detected");
					// offer option to add
					showConfirmDialog(fullString);
				}
			}

		} else {
			mText.setText("Not in database");

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Both cancel and added results from the import screen close this activity; any other
		// result code leaves it open.
		if (requestCode == ImportNFCTag.REQUEST_NEW_TAG) {
			if (resultCode == ImportNFCTag.RESULT_CANCEL) {
				this.finish();
			} else if (resultCode == ImportNFCTag.RESULT_ADDED) {
				this.finish();
			}

		}

	}

	/**
	 * uniqueCode is matched as an asset number for both the equipment record and its parts.
	 */
	private void setupEquipmentListView(String uniqueCode) {
		
		// showing events for equipment
		EquipmentWithEvents eventsRecord = databaseHelper.equipmentDataSource.queryForEquipmentWithEventsWithAssetNumber(uniqueCode, globalState.getEventCodeLookup());
		
		EquipmentEventsDialog equipmentDialog = new EquipmentEventsDialog();
		
		ArrayList<EquipmentParts> parts = databaseHelper.equipmentPartsDataSource.queryForPartsInEquipment(uniqueCode);
		
		AlertDialog.Builder builder = equipmentDialog.build(context, eventsRecord, parts, databaseHelper);

		builder.setNegativeButton("Back", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// do nothing, closes
			}

		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void showConfirmDialog(final String fullString) {
		new AlertDialog.Builder(ViewNFCTag.this)
				.setTitle("New Equipment Found")
				.setMessage(
						"Would you like to add this equipment?\n\n"
								+ "You will be able to review this equipment's information before saving changes."
				).setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						Intent nextActivity = new Intent(getApplicationContext(), ImportNFCTag.class);

						// The raw tag string is passed to the import screen under STRING_TO_READ.
						nextActivity.putExtra(ViewNFCTag.STRING_TO_READ,
								fullString);

						// Started for a result so that onActivityResult can finish this screen
						// when the import returns.
						startActivityForResult(nextActivity, ImportNFCTag.REQUEST_NEW_TAG);

					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// nothing
						Log.d("ViewNFCTag", "Cancel");
					}
				}).show();

	}

	/**
	 * Intent extra key for the scanned tag string passed to ImportNFCTag.
	 */
	public static final String STRING_TO_READ = "READSTRING";

	/**
	 * Posts the text to the UI thread, so the tag-reading thread can call it.
	 */
	public void setText(String string) {
		final String toSet = string;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mText.setText(toSet);

			}
		});

	}

}
