/*
 * Screen that waits, while in the foreground, for an NFC tag and writes the WRITESTRING text to it
 * in encrypted form. On a tech-discovered intent, resolveIntent connects over IsoDep and builds a
 * 16-byte key for the TripleDES helper from keyphrase1 and the tag UID. It accepts the tag only if
 * the tag's key file decrypts to keyphrase2. Under the WRight customization, the existing data
 * file is decrypted first, and a record with a different asset number from WRITEASSET blocks the
 * write. Data is zero-padded to a multiple of 8 bytes before DesfireProtocolSigilo writes it, and
 * the outcome appears in the status text or a success dialog.
 */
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
import com.synorel.sigilo.util.ByteUtils;
import com.synorel.sigilo.util.DesfireProtocolSigilo;
import com.synorel.sigilo.util.TripleDES;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class PostJobWriteTag extends Activity {

	GlobalState gs;
	DatabaseHelper db;
	private NfcAdapter mAdapter;
	private String stringToWrite;
	private String assetNumberToWrite;
	private boolean append;
	private boolean waitingForOk;

	private byte[] keyphrase1;
	private byte[] keyphrase2;

	private PendingIntent mPendingIntent;
	private IntentFilter[] mFilters;
	private String[][] mTechLists;

	TextView mText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gs = (GlobalState)getApplication();
		db = gs.getDbHelper();

		// A missing extras bundle makes getExtras() return null and this line throw. The three
		// keys equal GlobalState.STRING_TO_WRITE, APPEND and ASSET_TO_WRITE.
		stringToWrite = getIntent().getExtras().getString("WRITESTRING");
		append = getIntent().getExtras().getBoolean("APPEND");
		assetNumberToWrite = getIntent().getExtras().getString("WRITEASSET");

		setContentView(R.layout.wait_for_tag);

		try {
			// constructKeyBytes reads the first 9 bytes of keyphrase1, and keyphrase2 is compared
			// whole against the decrypted key file.
			keyphrase1 = "KEYPHRASE_1_PLACEHOLDER".getBytes("UTF-8");
			keyphrase2 = "KEYPHRASE_2_PLACEHOLDER".getBytes("UTF-8");
		} catch (Exception ex) {

		}

		mText = (TextView) findViewById(R.id.textView1);
		mText.setText("Please scan a tag...");

		// Null on devices without NFC; onResume and onPause then skip dispatch, and the screen
		// keeps showing the prompt.
		mAdapter = NfcAdapter.getDefaultAdapter(this);

		// Create a generic PendingIntent that will be deliver to this activity. The NFC stack
		// will fill in the intent with the details of the discovered tag before delivering to
		// this activity.
		mPendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		// Setup an intent filter for all MIME based dispatches
		IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
		IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
		IntentFilter techDetected = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
		try {
			ndef.addDataType("*/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new RuntimeException("fail", e);
		}
		mFilters = new IntentFilter[] {
				ndef, tech, techDetected,
		};

		// Setup a tech list for all NfcA tags
		mTechLists = new String[][] { new String[] { NfcA.class.getName() } };
	}

	/*
	 * Validates a discovered tag and writes the pending data to it.
	 */
	void resolveIntent(Intent intent) {
		// NDEF and plain tag-discovered intents also reach this activity through mFilters, but
		// only ACTION_TECH_DISCOVERED is acted on; the others are ignored.
		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
			Tag t = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			// IsoDep.get returns null for a tag without IsoDep support. connect() then throws
			// NullPointerException, which the generic catch reports as "Tag Write Error", and the
			// finally block skips close().
			IsoDep tech = IsoDep.get(t);

			try {
				tech.connect();
				DesfireProtocolSigilo protocol = new DesfireProtocolSigilo(tech);
				String output = "";
				byte[] uid0 = protocol.getUID();
				String hex0 = ByteUtils.toHexString(uid0) + "\n";
				output += hex0;
				// The UID is mixed into the key, so each tag's key file is decrypted with a key
				// specific to that tag.
				byte[] encKey = constructKeyBytes(this.keyphrase1, uid0);
				TripleDES keyDecrypter = new TripleDES();
				keyDecrypter.setKey(encKey);

				// Returning here, as with the key check below, still runs the finally block, so
				// the connection is closed.
				boolean selectSuccess = protocol.selectApplication();
				output += selectSuccess + "\n";
				if (!selectSuccess) {
					mText.setText("Invalid Tag");
					return;
				}

				byte[] keyDataBytes = protocol.readKeyFile();

				byte[] decKeyDataBytes = keyDecrypter.decode(keyDataBytes);
				// The tag is genuine only if its key file, decrypted with the per-tag key, equals
				// keyphrase2 byte for byte.
				boolean keyvalid = Arrays.equals(decKeyDataBytes, this.keyphrase2);
				output += keyvalid + "\n";
				if (!keyvalid) {
					mText.setText("Invalid Tag");
					return;
				}

				TripleDES fileDecrypter = new TripleDES();
				boolean readSuccess;
				String readData = "";
				// Only the WRight customization reads the existing data file before writing; other
				// customizations overwrite it directly.
				if (gs.getCustomizationType() == GlobalState.CUSTOMIZATION_WRIGHT) {
					byte[] dataFileBytes = protocol.readFile();

					/*
					 * A WRight customization uses the data file,
					 * so to not overwrite the data file,
					 * check if the content matches the equipment-with-events format.
					 */
					dataFileBytes = padByteArray(dataFileBytes);
					// Padding to a multiple of 8 bytes precedes decoding, matching the 8-byte
					// blocks used when writing.
					byte[] decryptedBytes = fileDecrypter.decode(dataFileBytes);
					String decryptedContent = stripPadding(decryptedBytes);
					String toPrint = decryptedContent.substring(0, decryptedContent.length());
					// Matches digits, ";;", any text, ";;", then zero or more groups of three
					// comma-separated numbers, each ending in ";". The first number may be
					// negative and the last may carry one or two fraction digits, e.g.
					// "12;;x;;-3,4,5.25;". matches() requires the whole string to fit.
					String pattern = "\\d+;;.*;;(-?\\d+,\\d+,\\d+(.\\d{1,2})?;)*";

					if (toPrint.matches(pattern)) {
						// Equipment-with-events format
						EquipmentWithEvents ewe = new EquipmentWithEvents(toPrint, gs.getEventCodeLookup(), db);
						if (ewe.assetNumber.length() == 0) {
							if (ewe.serialNumber.length() > 0) {
								ewe.assetNumber = ewe.serialNumber;
							} else if (ewe.name.length() > 0) {
								ewe.assetNumber = ewe.name;
							}
						}

						// Only a tag already holding the same asset is overwritten: tag asset
						// "SN1" with WRITEASSET "SN2" shows the warning and leaves the tag
						// unchanged. A null WRITEASSET also fails this test.
						if (ewe.assetNumber.equals(assetNumberToWrite)) {
							byte[] encryptedBytes = fileDecrypter.encode(padString(stringToWrite));
							readSuccess = protocol.writeToDataFile(encryptedBytes);
							if (readSuccess) {
								showWriteSuccessfulDialog();
							} else {
								mText.setText("Tag Write Error");
							}
						} else {
							mText.setText("Cannot Overwrite this asset. Please ensure you are writing to the correct tag.");
						}
					} else {
						// Content in any other form, including an empty data file, does not block
						// the write.
						byte[] encryptedBytes = fileDecrypter.encode(padString(stringToWrite));
						readSuccess = protocol.writeToDataFile(encryptedBytes);
						// Other format (or a WRight Tag that has not been customized)
						if (readSuccess) {
							showWriteSuccessfulDialog();
						} else {
							mText.setText("Tag Write Error");
						}

					}
				} else {
					byte[] encryptedBytes = fileDecrypter.encode(padString(stringToWrite));
					readSuccess = protocol.writeToDataFile(encryptedBytes);
					if (readSuccess) {
						showWriteSuccessfulDialog();
					} else {
						mText.setText("Tag Write Error");
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				mText.setText("Tag Write Error");
			} catch (Exception e) {
				e.printStackTrace();
				mText.setText("Tag Write Error");
			} finally {
				if (tech != null) {
					try {
						tech.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Remove 0 bytes padding to convert to UTF-8 String. 
	 */
	private String stripPadding(byte[] data) throws Exception {
		// Scans back from the end past zero bytes: [0x41, 0x42, 0, 0] becomes "AB", and an
		// all-zero array becomes the empty string.
		int i = data.length - 1;
		while (i >= 0 && data[i] == 0) {
			--i;
		}

		byte[] content = Arrays.copyOfRange(data, 0, i+1);
		return new String(content, "UTF-8");
	}

	private byte[] padString(String original) throws UnsupportedEncodingException {
		byte[] origBytes = original.getBytes("UTF-8");
		if (origBytes.length % 8 != 0) {
			// Integer division makes this the next multiple of 8: 13 bytes gives 13/8 = 1, plus 1
			// is 2, times 8 is 16, so three zero bytes are appended. 16 bytes, or an empty string,
			// are returned unchanged.
			int paddedSize = (int) (Math.ceil(origBytes.length/8) + 1) * 8;
			byte[] paddedBytes = new byte[paddedSize];
			for (int i = 0; i < origBytes.length; ++i) {
				paddedBytes[i] = origBytes[i];
			}
			return paddedBytes;
		} else {
			return origBytes;
		}
	}

	private byte[] padByteArray(byte[] origBytes) {
		if (origBytes.length % 8 != 0) {
			// Same rounding as padString, applied to raw bytes read from the tag.
			int paddedSize = (int) (Math.ceil(origBytes.length/8) + 1) * 8;
			byte[] paddedBytes = new byte[paddedSize];
			for (int i = 0; i < origBytes.length; ++i) {
				paddedBytes[i] = origBytes[i];
			}
			return paddedBytes;
		} else {
			return origBytes;
		}
	}

	private void showWriteSuccessfulDialog() {
		// Each button only dismisses the dialog, and setCancelable(false) stops the back key or an
		// outside touch from closing it. The activity stays open, so a further scan writes again.
		AlertDialog.Builder builder = new AlertDialog.Builder(PostJobWriteTag.this)
		.setTitle("Tag Write Successful!")
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
				
			}
		});
		builder.setNeutralButton("Back", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.setNegativeButton("Sync", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
			}
		});   
		builder.setCancelable(false);
		builder.show();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Foreground dispatch is enabled only while resumed and, as Android requires, disabled
		// again in onPause.
		if (mAdapter != null) 
			mAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters, mTechLists);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mAdapter != null)
			mAdapter.disableForegroundDispatch(this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		resolveIntent(intent);

	}

	private byte[] constructKeyBytes(byte[] keyPhrase, byte[] uid) {
		// Even positions 0 to 14 take keyPhrase[0..7], odd positions 1 to 13 take uid[0..6], and
		// position 15 takes keyPhrase[8]. A shorter phrase or UID throws
		// ArrayIndexOutOfBoundsException, which resolveIntent reports as a write error.
		byte[] output = new byte[16];

		output[0]  = keyPhrase[0];
		output[2]  = keyPhrase[1];
		output[4]  = keyPhrase[2];
		output[6]  = keyPhrase[3];
		output[8]  = keyPhrase[4];
		output[10] = keyPhrase[5];
		output[12] = keyPhrase[6];
		output[14] = keyPhrase[7];
		output[15] = keyPhrase[8];

		output[1] = uid[0];
		output[3] = uid[1];
		output[5] = uid[2];
		output[7] = uid[3];
		output[9] = uid[4];
		output[11] = uid[5];
		output[13] = uid[6];

		return output;

	}
}
