/*
 * Shows every equipment row from the shared DatabaseHelper in a searchable list. A tap offers to
 * open the edit screen for that row, and a long press offers to delete it and reload the list. The
 * clicked row's _id is kept in a field until the dialog button is pressed. The adapter holds the
 * current cursor, which the search filter and the reload after a delete replace; onDestroy closes
 * the last one.
 */
package com.synorel.sigilo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.Toast;

import com.synorel.sigilo.ui.EquipmentListCursorAdapter;

public class EquipmentEditMenu extends AppCompatActivity {

	/**
	 * This helper is shared through GlobalState, so it is not closed here.
	 */
	DatabaseHelper db;
	EquipmentListCursorAdapter listCursorAdapter;
	GlobalState gs;
	boolean filtering;
	/**
	 * Holds the tapped row's _id until the edit dialog is confirmed.
	 */
	long selectedEquipmentId;
	/**
	 * Holds the long-pressed row's _id until the delete is confirmed. A successful delete resets
	 * it to -1.
	 */
	long selectedIdToDelete;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The result is set before anything else, so the caller receives code 1 however this
		// screen ends.
		setResult(1, new Intent());

		requestWindowFeature(Window.FEATURE_ACTION_BAR);

		setContentView(R.layout.equipment_list_selection);

		Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
		myToolbar.setTitle("Edit Equipment Selection");
		setSupportActionBar(myToolbar);

		gs = (GlobalState) getApplication();
		db = gs.getDbHelper();

		filtering = false;

		Cursor cursor = db.equipmentDataSource.getCursorForAllEquipmentWithEvents();
		listCursorAdapter = new EquipmentListCursorAdapter(this, cursor);

		// An empty search returns the unfiltered list. Any other text asks the equipment helper
		// for a filtered cursor.
		listCursorAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			public Cursor runQuery(CharSequence constraint) {
				if (constraint.length() == 0) {
					return db.equipmentDataSource
							.getCursorForAllEquipmentWithEvents();
				} else {
					return db.equipmentDataSource
							.getCursorForAllEquipmentWithEventsFiltered(constraint.toString());
				}
			}
		});
		ListView textSearchListView = (ListView) findViewById(R.id.listViewEquipment);
		textSearchListView.setAdapter(listCursorAdapter);
		textSearchListView.setTextFilterEnabled(true);

		textSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The position is read against the adapter's current cursor, so after filtering it
			// points into the filtered rows.
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				Cursor cursor = listCursorAdapter.getCursor();
				cursor.moveToPosition(position);
				selectedEquipmentId = cursor.getLong(cursor.getColumnIndex("_id"));
				EquipmentEditMenu.this.showConfirmDialog();
			}
		});

		// Returning true stops a normal item click from also firing after the long press.
		textSearchListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> l, View v, int position, long id) {
				Cursor cursor = listCursorAdapter.getCursor();
				cursor.moveToPosition(position);
				selectedIdToDelete = cursor.getLong(cursor.getColumnIndex("_id"));
				EquipmentEditMenu.this.showDeleteConfirmDialog();
                return true; // indicate that we handled the event
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Only the cursor the adapter holds now is closed. The cursors it replaced are left to the
		// adapter's own cursor swapping.
		Cursor cursor = listCursorAdapter.getCursor();
		if (cursor != null) {
			cursor.close();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.search_menu, menu);

		SearchView mSearchView = (SearchView) MenuItemCompat
				.getActionView(menu.findItem(R.id.search));

		// Both typing and submitting run the same filter, so the list follows each keystroke.
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextChange(String newText) {

				listCursorAdapter.getFilter().filter(newText);
				listCursorAdapter.notifyDataSetChanged();
				return true;

			}

			public boolean onQueryTextSubmit(String query) {

				listCursorAdapter.getFilter().filter(query);
				listCursorAdapter.notifyDataSetChanged();
				return true;
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	public void showConfirmDialog() {
		new AlertDialog.Builder(this)
				.setTitle("")
				.setMessage("Do you want to edit this equipment?")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						Intent intent = new Intent(EquipmentEditMenu.this, EquipmentEdit.class);
						// The edit screen reads the selected row's _id as an int under the key "_id".
						intent.putExtra("_id", (int) selectedEquipmentId);
						EquipmentEditMenu.this.startActivity(intent);
					}
				})
				.setNegativeButton(android.R.string.no, null).show();
	}

	public void showDeleteConfirmDialog() {
		new AlertDialog.Builder(this)
				.setTitle("")
				.setMessage("Do you want to delete this equipment?")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        try {
							// After a successful delete, the list gets a fresh unfiltered cursor.
							// If any step throws, a toast is shown instead and the list and the
							// selected id stay as they were.
							db.equipmentDataSource.deleteEquipment(selectedIdToDelete);
							selectedIdToDelete = -1;
							listCursorAdapter.changeCursor(
									db.equipmentDataSource.getCursorForAllEquipmentWithEvents());
						}
						catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(EquipmentEditMenu.this,
									"Could not delete this equipment.", Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setNegativeButton(android.R.string.no, null).show();
	}
}
