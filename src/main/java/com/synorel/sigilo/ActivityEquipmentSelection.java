/*
 * Fills a cursor-backed list of all equipment with events, which the toolbar SearchView narrows by
 * re-querying through a FilterQueryProvider. A tapped row and a scanned tag both end in
 * openDestination with a row id. NFC is active only between onResume and onPause, through
 * foreground dispatch. Tag intents come back to this same instance via onNewIntent and go to
 * ReadSigiloTag, which was built with this activity. The tag text then arrives in
 * didRecieveSigiloEquipmentInformation, where it is checked and resolved to a database row.
 */
package com.synorel.sigilo;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.Toast;

import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.EquipmentWithEvents;
import com.synorel.sigilo.jobSelection.JobSelectionMenu;
import com.synorel.sigilo.nfc.SigiloNFCEquipmentReceiver;
import com.synorel.sigilo.ui.EquipmentEventsDialog;
import com.synorel.sigilo.ui.EquipmentListCursorAdapter;
import com.synorel.sigilo.util.ReadSigiloTag;

/**
 * Picks one equipment, from the searchable list or by its SMiT-CHiP where the device has NFC, and
 * opens the screen named by the int extra "DESTINATION" (an EquipmentSelectionDestinations
 * ordinal) with the equipment's row id as the int extra "_id". For EDIT_EQUIPMENT a long press
 * offers deletion.
 */
public class ActivityEquipmentSelection extends AppCompatActivity implements SigiloNFCEquipmentReceiver {

	/**
	 * Callers pass the ordinal as "DESTINATION", so reordering these constants changes which
	 * screen an existing caller's number reaches.
	 */
	public enum EquipmentSelectionDestinations {
		JOB_SELECTION, WORK_ORDERS, VIEW_EQUIPMENT, EDIT_EQUIPMENT, UPDATE_SMIT_CHIP
	}

	EquipmentSelectionDestinations destination;
	GlobalState gs;
	DatabaseHelper db;
	EquipmentListCursorAdapter listCursorAdapter;
	/**
	 * The long press sets this and the delete dialog's Yes button reads it, so it must hold the
	 * row that was long-pressed when the dialog was opened.
	 */
	long selectedIdToDelete;

	private NfcAdapter nfcAdapter;
	private PendingIntent pendingIntent;
	private IntentFilter[] filters;
	private String[][] techLists;
	private ReadSigiloTag readSigiloTag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No other setResult follows in this class, so a caller that started this screen for a
		// result always receives code 1.
		setResult(1, new Intent());

		setContentView(R.layout.equipment_list_selection);

		// With no extra, getIntExtra gives 0, which is JOB_SELECTION.
		destination = EquipmentSelectionDestinations.values()[getIntent().getIntExtra("DESTINATION", 0)];

		Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
		myToolbar.setTitle("Equipment Selection");
		setSupportActionBar(myToolbar);

		gs = (GlobalState) getApplication();
		db = gs.getDbHelper();

		listCursorAdapter = new EquipmentListCursorAdapter(this, db.equipmentDataSource.getCursorForAllEquipmentWithEvents());
		// A null or empty search text gives the unfiltered cursor; any other text goes to the
		// filtered query, and the CursorAdapter's filter swaps the result in as its cursor.
		listCursorAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			public Cursor runQuery(CharSequence constraint) {
				if (constraint == null || constraint.length() == 0) {
					return db.equipmentDataSource.getCursorForAllEquipmentWithEvents();
				}
				return db.equipmentDataSource.getCursorForAllEquipmentWithEventsFiltered(constraint.toString());
			}
		});

		ListView listView = (ListView) findViewById(R.id.listViewEquipment);
		listView.setAdapter(listCursorAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// After a search, the adapter's cursor is the filtered one, so the clicked
				// position indexes the rows that are actually shown.
				Cursor cursor = listCursorAdapter.getCursor();
				cursor.moveToPosition(position);
				openDestination(cursor.getInt(cursor.getColumnIndex("_id")));
			}
		});

		if (destination == EquipmentSelectionDestinations.EDIT_EQUIPMENT) {
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					Cursor cursor = listCursorAdapter.getCursor();
					cursor.moveToPosition(position);
					selectedIdToDelete = cursor.getLong(cursor.getColumnIndex("_id"));
					showDeleteConfirmDialog();
					// Returning true consumes the long press, so the row's normal click does not
					// also open the destination.
					return true;
				}
			});
		}

		// This is null on devices without NFC; the NFC fields then stay null, and every NFC path
		// checks nfcAdapter or readSigiloTag first.
		nfcAdapter = NfcAdapter.getDefaultAdapter(this);
		if (nfcAdapter != null) {
			myToolbar.setSubtitle("Scan a SMiT-CHiP or pick from the list");
			readSigiloTag = new ReadSigiloTag(this);
			// SINGLE_TOP makes a scanned tag reopen this running instance through onNewIntent
			// instead of stacking a new one.
			pendingIntent = PendingIntent.getActivity(this, 0,
					new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
			// Only tags with the NfcA technology are dispatched here while the screen is in front.
			filters = new IntentFilter[] { new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED) };
			techLists = new String[][] { new String[] { NfcA.class.getName() } };
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (nfcAdapter != null) {
			// Foreground dispatch is allowed only while the activity is resumed, so it is enabled
			// here and disabled again in onPause.
			nfcAdapter.enableForegroundDispatch(this, pendingIntent, filters, techLists);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (nfcAdapter != null) {
			nfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	protected void onDestroy() {
		// This closes whichever cursor the adapter holds last, whether the original one, a
		// filtered one or the one set after a delete.
		Cursor cursor = listCursorAdapter.getCursor();
		if (cursor != null) {
			cursor.close();
		}
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		// The starting intent is kept, as it holds the destination.
		super.onNewIntent(intent);
		if (readSigiloTag != null && NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
			readSigiloTag.readTagFromIntent(intent);
		}
	}

	@Override
	public void didRecieveSigiloEquipmentInformation(final String tagText) {
		// Posted to the UI thread so the Toasts and the started activity run there, whatever
		// thread delivers the tag text.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The text must be a number, ";;", a field, ";;", then zero or more ";"-ended
				// comma triples; for example "12;;Pump;;" and "12;;Pump;;-3,4,5;" both pass.
				if (!tagText.matches("\\d+;;.*;;(-?\\d+,\\d+,\\d+(.\\d{1,2})?;)*")) {
					Toast.makeText(ActivityEquipmentSelection.this, "Not a valid SMiT-CHiP", Toast.LENGTH_LONG).show();
					return;
				}
				EquipmentWithEvents tagEquipment = new EquipmentWithEvents(tagText, gs.getEventCodeLookup(), db);
				// Tags without an asset number are known by their serial number, else their name.
				if (tagEquipment.assetNumber.length() == 0) {
					if (tagEquipment.serialNumber.length() > 0) {
						tagEquipment.assetNumber = tagEquipment.serialNumber;
					} else {
						tagEquipment.assetNumber = tagEquipment.name;
					}
				}
				// For example, a tag with an empty asset number and serial "SN1" is looked up
				// under "SN1".
				Equipment equipment = db.equipmentDataSource.queryForEquipmentWithAssetNumber(tagEquipment.assetNumber);
				if (equipment == null) {
					Toast.makeText(ActivityEquipmentSelection.this, "Equipment not in database", Toast.LENGTH_LONG).show();
				} else {
					openDestination(equipment.rowId);
				}
			}
		});
	}

	/**
	 * VIEW_EQUIPMENT falls to the default branch and shows a dialog on this screen instead of
	 * starting another activity.
	 */
	void openDestination(int rowId) {
		Intent intent;
		switch (destination) {
			case JOB_SELECTION:
				intent = new Intent(this, JobSelectionMenu.class);
				break;
			case WORK_ORDERS:
				intent = new Intent(this, ActivityWorkOrderMenu.class);
				break;
			case EDIT_EQUIPMENT:
				intent = new Intent(this, EquipmentEdit.class);
				break;
			case UPDATE_SMIT_CHIP:
				intent = new Intent(this, WriteNFCTag.class);
				// The tag writer gets the asset number as "WRITEASSET", read fresh from the row,
				// as well as the "_id" added below.
				intent.putExtra("WRITEASSET", db.equipmentDataSource.queryForEquipmentByRowId(rowId).assetNumber);
				break;
			default:
				showEquipmentInformation(rowId);
				return;
		}
		intent.putExtra("_id", rowId);
		startActivity(intent);
	}

	private void showEquipmentInformation(int rowId) {
		// The dialog's parts are queried by the equipment's asset number, not by its row id.
		EquipmentWithEvents equipment = db.equipmentDataSource.queryForEquipmentWithEventsByRowId(rowId);
		AlertDialog.Builder builder = new EquipmentEventsDialog().build(this, equipment,
				db.equipmentPartsDataSource.queryForPartsInEquipment(equipment.assetNumber), db);
		builder.setNegativeButton("Back", null);
		builder.create().show();
	}

	public void showDeleteConfirmDialog() {
		new AlertDialog.Builder(this)
				.setTitle("")
				.setMessage("Do you want to delete this equipment?")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						db.equipmentDataSource.deleteEquipment(selectedIdToDelete);
						// The new cursor is the unfiltered one, so after a delete the list shows
						// all equipment whatever is typed in the search box.
						listCursorAdapter.changeCursor(db.equipmentDataSource.getCursorForAllEquipmentWithEvents());
					}
				})
				.setNegativeButton(android.R.string.no, null).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_menu, menu);
		// Each keystroke and each submit reruns the adapter's filter, which reaches the
		// FilterQueryProvider set in onCreate.
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextChange(String newText) {
				listCursorAdapter.getFilter().filter(newText);
				return true;
			}

			public boolean onQueryTextSubmit(String query) {
				listCursorAdapter.getFilter().filter(query);
				return true;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}
}
