/*
 * Lists maintenance event types for the equipment chosen in JobSelectionMenu; tapping one opens an
 * event-information dialog. EventInformationDialogFactory builds that dialog and receives this
 * activity as its callback, so onEventCreated runs for a created event and may send a web
 * notification. The list merges stored MAINTENANCE types with built-in defaults and is rebuilt
 * after the user adds a new type through a simple name dialog. A search box filters the list by
 * each type's displayed text.
 */
package com.synorel.sigilo.jobSelection.events;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.EquipmentEvent;
import com.synorel.sigilo.dbo.EquipmentEventType;
import com.synorel.sigilo.jobSelection.JobSelectionMenu;
import com.synorel.sigilo.jobSelection.dialogs.EventInformationDialogCallback;
import com.synorel.sigilo.jobSelection.dialogs.EventInformationDialogFactory;
import com.synorel.sigilo.messaging.NotificationWebEvent;
import com.synorel.sigilo.util.EquipmentEventDefaults;
import com.synorel.sigilo.util.ToolBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class MaintenanceEventActivity extends AppCompatActivity implements EventInformationDialogCallback {

	DatabaseHelper databaseHelper;
	GlobalState globalState;
	ListView listViewEvents;
	/**
	 * Replaced by setupListViewAdapter whenever the list is rebuilt; the click and search handlers
	 * always read the current instance.
	 */
	ArrayAdapter<EquipmentEventType> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_event);

		Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		toolbar.setTitle("Maintenance");
		setSupportActionBar(toolbar);

		globalState = (GlobalState) getApplication();
		databaseHelper = globalState.getDbHelper();
		listViewEvents = (ListView) findViewById(R.id.listViewEvents);

		setupListViewAdapter();

		listViewEvents.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// getItem reads the filtered list, so the type matches the tapped row during a
				// search.
				EquipmentEventType eventType = adapter.getItem(position);
				Equipment selectedEquipment = JobSelectionMenu.menuSelectedEquipment;
				Intent i = getIntent();
				// The employee id is read from the intent on each tap and may be null.
				String employeeId = i.getStringExtra("employee_id");
				EditText prevCostValue = (EditText) findViewById(R.id.editTextCost);
				EventInformationDialogFactory factory = new EventInformationDialogFactory(
						MaintenanceEventActivity.this, databaseHelper, selectedEquipment, MaintenanceEventActivity.this);
				factory.buildCreateDialog(eventType, employeeId, "").show();
			}
		});

		Button cancelButton = (Button) findViewById(R.id.buttonCancel);
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Closes without setting a result code.
				finish();
			}
		});

		Button newEventButton = (Button) findViewById(R.id.buttonNewEvent);
		newEventButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showNewEventDialog("Create New Event");
			}
		});
	}

	private void setupListViewAdapter() {
		// Defaults with group MAINTENANCE are appended to this returned list before sorting.
		ArrayList<EquipmentEventType> eventTypes = this.databaseHelper.equipmentEventTypeDataSource
				.queryForEventsInGroup("MAINTENANCE");
		// Insert the default Maintenance events
		Map<String, EquipmentEventType> types = EquipmentEventDefaults.getAllEquipmentEventDefaults();
		for (EquipmentEventType type : types.values()) {
			if (type.eventGroupType.equals("MAINTENANCE")) {
				eventTypes.add(type);
			}
		}
		Collections.sort(eventTypes);
		// ArrayAdapter shows each type using its toString text.
		adapter = new ArrayAdapter<EquipmentEventType>(this, android.R.layout.simple_list_item_1, eventTypes);
		listViewEvents.setAdapter(adapter);
	}

	protected void showNewEventDialog(String title) {
		AlertDialog.Builder eventDialog = new AlertDialog.Builder(this);
		// Reuses the employee-login layout; its employeeId field serves as the name entry.
		View v = this.getLayoutInflater().inflate(R.layout.dialog_employee_login, null);
		final EditText eventTypeNameField = (EditText) v.findViewById(R.id.employeeId);
		eventTypeNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		eventTypeNameField.setHint("New Maintenance Event Name");
		eventDialog.setView(v).setTitle("New Event").setMessage(title).setCancelable(true)
				.setPositiveButton("Ok!", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String value = eventTypeNameField.getText().toString();
						// Only an empty field is rejected; the text is used as typed, with no
						// trimming.
						if (value.length() > 0) {
							// The -1 id is replaced by the id that insertEventType returns.
							EquipmentEventType newEvent = new EquipmentEventType(-1, value, "MAINTENANCE",
									ToolBox.generateUUID(), System.currentTimeMillis());
							boolean eventAlreadyExists = MaintenanceEventActivity.this.databaseHelper.equipmentEventTypeDataSource
									.doesEventTypeExistForGroup(newEvent.eventTypeName, newEvent.eventGroupType);
							if (!eventAlreadyExists) {
								newEvent.id = MaintenanceEventActivity.this.databaseHelper.equipmentEventTypeDataSource
										.insertEventType(newEvent);
								// The rebuild creates a fresh adapter, so any search filter
								// applied to the old one no longer applies.
								setupListViewAdapter();
							} else {
								Toast.makeText(MaintenanceEventActivity.this, "Event Type Already Exists.",
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(MaintenanceEventActivity.this, "No Name supplied, event type not created.",
									Toast.LENGTH_LONG).show();
						}
					}
				});
		AlertDialog alertDialog = eventDialog.create();
		alertDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.search_menu, menu);

		MenuItem item = menu.findItem(R.id.search);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// ArrayAdapter's filter keeps types whose displayed text, ignoring case, starts
				// with the query or has a word that starts with it.
				adapter.getFilter().filter(query);
				adapter.notifyDataSetChanged();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				adapter.getFilter().filter(newText);
				adapter.notifyDataSetChanged();
				return true;
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onEventCreated(EquipmentEvent equipmentEvent) {
		// Notifications go out only when sync is enabled, using the stored email address and
		// password.
		if (globalState.isSyncEnabled()) {
			NotificationWebEvent.createWebEventNotification(this, globalState.getEmailAddress(),
					globalState.getLoginPassword(), equipmentEvent, databaseHelper);
		}
	}
}
