/*
 * Lets the user tick one or more inspection event types for the equipment chosen in
 * JobSelectionMenu and record them in one step, with shared notes, hours, duration and cost.
 * onCreate looks up the employee and builds the checked list. setupListViewAdapter merges stored
 * INSPECTION types with the built-in defaults, and it runs again after a new type is added. The
 * confirm dialog reads the ticked rows from the unfiltered list and inserts one EquipmentEvent per
 * type. It then completes matching work orders and refreshes the matching maintenance record.
 * eventTypes and adapter must stay in step, because each row stores its index into eventTypes.
 */
package com.synorel.sigilo.jobSelection.events;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.Employee;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.EquipmentEvent;
import com.synorel.sigilo.dbo.EquipmentEventType;
import com.synorel.sigilo.dbo.MaintenanceRecord;
import com.synorel.sigilo.dbo.WorkOrder;
import com.synorel.sigilo.jobSelection.JobSelectionMenu;
import com.synorel.sigilo.ui.CheckedListFilterAdapter;
import com.synorel.sigilo.ui.CheckedListItem;
import com.synorel.sigilo.util.EquipmentEventDefaults;
import com.synorel.sigilo.util.ToolBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class InspectionEventActivity extends AppCompatActivity {

	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_NEWEVENT = 0;
	DatabaseHelper databaseHelper;
	GlobalState globalState;
	ListView listViewEvents;
	CheckedListFilterAdapter adapter;
	Button newEventButton;
	Button okButton;
	/**
	 * Sorted list; each CheckedListItem's originalArrayPos indexes into it, so it must only be
	 * replaced together with the adapter.
	 */
	ArrayList<EquipmentEventType> eventTypes;
	ArrayList<CheckedListItem> listViewItems;
	HashMap<String, Integer> lookup;
	/**
	 * Same object as JobSelectionMenu.menuSelectedEquipment, so entering an hour reading changes
	 * that shared selection as well.
	 */
	Equipment selectedEquipment;
	Employee currentEmployee;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Comes from the static selection rather than the intent, so JobSelectionMenu must set it
		// before starting this activity.
		selectedEquipment = JobSelectionMenu.menuSelectedEquipment;
		setContentView(R.layout.inspection_event);

		Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		toolbar.setTitle("Inspection");
		setSupportActionBar(toolbar);

		globalState = (GlobalState) getApplication();
		databaseHelper = globalState.getDbHelper();
		listViewEvents = (ListView) findViewById(R.id.listViewEvents);
		Intent i = getIntent();
		String employeeId = i.getStringExtra("employee_id");
		// Without the extra, currentEmployee stays null and addEmployeeId leaves each event's
		// employee UUID untouched.
		if (employeeId != null)
			currentEmployee = databaseHelper.employeeDataSource.queryForEmployeeWithUUID(employeeId);
		setupListViewAdapter();

		newEventButton = (Button) findViewById(R.id.buttonNewEvent);
		newEventButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A managed dialog: the activity calls onCreateDialog only on the first showDialog
				// and reuses that dialog afterwards.
				showDialog(DIALOG_NEWEVENT);
			}
		});

		okButton = (Button) findViewById(R.id.buttonOk);
		okButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showConfirmDialog();
			}
		});
	}

	private void setupListViewAdapter() {
		// Get the lookup table to put name and Ids together
		lookup = globalState.getEventLookup();
		// Defaults are appended to this same returned list, so the list holds stored and default
		// types together.
		eventTypes = this.databaseHelper.equipmentEventTypeDataSource.queryForEventsInGroup("INSPECTION");
		// Insert the default Inspection events
		Map<String, EquipmentEventType> types = EquipmentEventDefaults.getAllEquipmentEventDefaults();
		for (EquipmentEventType type : types.values()) {
			if (type.eventGroupType.equals("INSPECTION")) {
				eventTypes.add(type);
			}
		}

		// Sorting happens before rows are numbered, so each row's index points at the sorted
		// position.
		Collections.sort(eventTypes);
		listViewItems = new ArrayList<CheckedListItem>();

		for (int i = 0; i < eventTypes.size(); i++) {
			// Every row starts unchecked; because a rerun replaces these items, ticks made before
			// adding a new type are cleared.
			listViewItems.add(new CheckedListItem(eventTypes.get(i).eventTypeName, false, i));
		}
		adapter = new CheckedListFilterAdapter(this, listViewItems);
		listViewEvents.setAdapter(adapter);
		listViewEvents.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// getItem reads the filtered view, so the row the user tapped is the one toggled
				// even while a search is active.
				adapter.getItem(position).checked = !adapter.getItem(position).checked;
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_NEWEVENT: {
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.create_new_event, null);
			final EditText textField = (EditText) textEntryView.findViewById(R.id.jobname_field);
			textField.setHint("New Inspection Event Name");
			final Dialog createNewEventDialog = new AlertDialog.Builder(this).setTitle("New Event")
					.setView(textEntryView).create();
			Button okButton = ((Button) textEntryView.findViewById(R.id.button_ok));
			okButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The dialog is closed first; its text field can still be read afterwards.
					createNewEventDialog.cancel();
					Editable value = textField.getText();
					String newEventTypeName = "";
					if (value != null) {
						newEventTypeName = value.toString().trim();
					}
					// A name of only spaces trims to empty and is ignored without a message.
					if (value != null && newEventTypeName.length() > 0) {
						// The -1 id is a placeholder that the id returned by insertEventType
						// replaces.
						EquipmentEventType newEvent = new EquipmentEventType(-1, newEventTypeName, "INSPECTION",
								ToolBox.generateUUID(), System.currentTimeMillis());
						boolean eventAlreadyExists = InspectionEventActivity.this.databaseHelper.equipmentEventTypeDataSource
								.doesEventTypeExistForGroup(newEvent.eventTypeName, newEvent.eventGroupType);
						if (!eventAlreadyExists) {
							newEvent.id = InspectionEventActivity.this.databaseHelper.equipmentEventTypeDataSource
									.insertEventType(newEvent);
							// The list is rebuilt so the new type appears, sorted among the
							// others.
							setupListViewAdapter();
						} else {
							Toast.makeText(InspectionEventActivity.this, "Event Type Already Exists.",
									Toast.LENGTH_LONG).show();
						}
					}
				}
			});
			dialog = createNewEventDialog;
			break;
		}
		}
		return dialog;
	}

	public void showConfirmDialog() {
		AlertDialog.Builder eventDialog = new AlertDialog.Builder(this);
		View v = this.getLayoutInflater().inflate(R.layout.dialog_event_info, null);
		final EditText editTextNotes = (EditText) v.findViewById(R.id.editTextNotes);
		final EditText editTextHours = (EditText) v.findViewById(R.id.editTextDoneAtHours);
		final EditText editTextEventDuration = (EditText) v.findViewById(R.id.editTextEventHours);

		final EditText dialogCostEditText = (EditText) v.findViewById(R.id.editTextCost);
		// The shared event-info layout's parts controls are hidden below; no parts are read for
		// inspections.
		dialogCostEditText.setText("");
		final EditText dialogPartsEditText = (EditText) v.findViewById(R.id.editTextPartsUsed);
		dialogPartsEditText.setVisibility(View.GONE);
		final TextView dialogPartsListTextView = (TextView) v.findViewById(R.id.textViewPartsUsed);
		dialogPartsListTextView.setVisibility(View.GONE);
		final CheckBox partCheckbox = (CheckBox) v.findViewById(R.id.checkBoxAddPart);
		partCheckbox.setVisibility(View.GONE);

		final EditText editTextNewHours = (EditText) v.findViewById(R.id.editTextHourMeterReading);

		eventDialog.setView(v).setTitle("Are these the events you want to use?")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// The result code is set before any validation, so it is in place even
						// when the handler returns early.
						InspectionEventActivity.this.setResult(JobSelectionMenu.EVENTS_EDITED_RESULT_CODE);
						String notes = editTextNotes.getText().toString();
						// -1 means no usable done-at-hours value, for example a blank field or
						// "12.5".
						int hours = -1;
						if (ToolBox.isInteger(editTextHours.getText().toString())) {
							hours = Integer.parseInt(editTextHours.getText().toString());
						}
						// Update hours
						try {
							// A blank reading leaves the equipment's hours unchanged.
							if (editTextNewHours.getText().toString().length() > 0) {
								// Update the equipment's hours
								InspectionEventActivity.this.selectedEquipment.hours = Integer
										.parseInt(editTextNewHours.getText().toString());
								InspectionEventActivity.this.selectedEquipment.syncTimestamp = System
										.currentTimeMillis();
								InspectionEventActivity.this.databaseHelper.equipmentDataSource
										.updateEquipment(InspectionEventActivity.this.selectedEquipment);
							}
						} catch (Exception e) {
							// Numbers weren't valid
							Toast.makeText(getApplicationContext(), "Invalid Hour Meter Reading", Toast.LENGTH_LONG)
									.show();
							return;
						}
						String eventDuration = editTextEventDuration.getText().toString();
						// Stays 0 when the duration is blank or not a number.
						double hoursCompleted = 0;
						if (ToolBox.isDouble(eventDuration)) {
							hoursCompleted = Double.parseDouble(eventDuration);
						}
						// Get the list of events to add
						ArrayList<EquipmentEventType> eventsToAdd = new ArrayList<EquipmentEventType>();
						// The loop walks the unfiltered items, so ticked rows hidden by the
						// current search still count.
						for (int i = 0; i < adapter.getUnfilteredCount(); i++) {
							if (adapter.getUnfilteredItem(i).checked) {
								// originalArrayPos maps the row back to its type, independent of
								// sorting or filtering.
								eventsToAdd.add(eventTypes.get(adapter.getUnfilteredItem(i).originalArrayPos));
							}
						}
						for (int i = 0; i < eventsToAdd.size(); i++) {
							EquipmentEventType newEvent = eventsToAdd.get(i);

							if (!dialogCostEditText.getText().toString().equals("")) {
								// The cost is digits with an optional two-place fraction: "40" and
								// "40.50" pass; "40.5" and "$40" fail.
								if (dialogCostEditText.getText().toString().matches("\\d+(\\.\\d{2})?")) {
									// Cost entered is valid, create a new record
									// and enter cost and notes
									double costEntered = Double.parseDouble(dialogCostEditText.getText().toString());
									EquipmentEvent newEventRecord = new EquipmentEvent(
											-1,
											newEvent.id,
											newEvent.cloudUUID,
											System.currentTimeMillis(),
											InspectionEventActivity.this.selectedEquipment.rowId,
											InspectionEventActivity.this.selectedEquipment.cloudUUID,
											costEntered, ToolBox.generateUUID(), System.currentTimeMillis());
									newEventRecord.notes = notes;
									newEventRecord.doneAtHour = hours;
									newEventRecord.eventDuration = hoursCompleted;
									addEmployeeId(newEventRecord);
									InspectionEventActivity.this.databaseHelper.equipmentEventDataSource
											.insertEvent(newEventRecord);
									// The event is inserted first, so the work orders can point at
									// its cloudUUID.
									updateWorkOrders(newEventRecord);
								} else {
									// A cost was entered, but it was not
									// valid! Show message.
									Toast.makeText(getApplicationContext(), "Invalid Cost", Toast.LENGTH_LONG)
											.show();
									// The same cost is checked for every type, so an invalid cost
									// skips every insert and maintenance update, with one toast
									// per ticked type.
									continue;
								}
							} else {
								// No cost was entered, create a new record
								// with zero cost.
								EquipmentEvent newEventRecord = new EquipmentEvent(-1, newEvent.id,
										newEvent.cloudUUID, System.currentTimeMillis(),
										InspectionEventActivity.this.selectedEquipment.rowId,
										InspectionEventActivity.this.selectedEquipment.cloudUUID, 0,
										ToolBox.generateUUID(), System.currentTimeMillis());
								newEventRecord.notes = notes;
								newEventRecord.doneAtHour = hours;
								newEventRecord.eventDuration = hoursCompleted;
								addEmployeeId(newEventRecord);
								InspectionEventActivity.this.databaseHelper.equipmentEventDataSource
										.insertEvent(newEventRecord);
								updateWorkOrders(newEventRecord);
							}
							// This runs after the hour-meter update, so a newly entered reading
							// feeds lastDoneAtHour.
							updateMaintenanceRecords(newEvent);
						}
						// With an invalid cost the activity stays open so the cost can be
						// corrected; nothing was saved.
						if (dialogCostEditText.getText().toString().matches("\\d+(\\.\\d{2})?")
								|| dialogCostEditText.getText().toString().equals("")) {
							// If the cost was valid or empty, return
							Intent returnIntent = new Intent();
							InspectionEventActivity.this.setResult(JobSelectionMenu.EVENTS_EDITED_RESULT_CODE, returnIntent);
							InspectionEventActivity.this.finish();
						}
					}

				}).setNegativeButton(android.R.string.no, null).show();

	}

	private void addEmployeeId(EquipmentEvent equipmentEvent) {
		// When no employee was found, the field keeps whatever the constructor gave it.
		if (currentEmployee != null)
			equipmentEvent.employeeUUID = currentEmployee.syncUUID;
	}

	private void updateMaintenanceRecords(EquipmentEventType newEvent) {
		MaintenanceRecord matchingRecord = databaseHelper.maintenanceRecordDataSource
				.queryForMaintenanceRecordWithEquipmentAndEvent(
						InspectionEventActivity.this.selectedEquipment.cloudUUID, newEvent.cloudUUID);
		if (matchingRecord != null) {
			// The stored hour is the meter reading plus the base offset, e.g. hours 120 and
			// baseHours 1000 give 1120.
			matchingRecord.lastDoneAtHour = selectedEquipment.hours + selectedEquipment.baseHours;
			matchingRecord.lastDoneAtDate = System.currentTimeMillis();
			matchingRecord.syncTimestamp = System.currentTimeMillis();
			databaseHelper.maintenanceRecordDataSource.updateMaintenanceRecord(matchingRecord);
		}
	}

	private void updateWorkOrders(EquipmentEvent newEventRecord) {
		// Every work order returned for this equipment and event type is marked complete by the
		// new event.
		ArrayList<WorkOrder> matchingWorkOrders = databaseHelper.workOrderDbHelper.queryForWorkOrders(
				selectedEquipment.cloudUUID, newEventRecord.getEventType(databaseHelper).cloudUUID);
		for (int i = 0; i < matchingWorkOrders.size(); i++) {
			WorkOrder order = matchingWorkOrders.get(i);
			order.isCompleted = true;
			order.completionTime = System.currentTimeMillis();
			order.syncTimestamp = System.currentTimeMillis();
			// Links each order to the event that completed it.
			order.completedEventUUID = newEventRecord.cloudUUID;
			databaseHelper.workOrderDbHelper.updateObject(order);
		}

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
				// Filtering changes which item each list position maps to; the click handler
				// relies on that.
				adapter.getFilter().filter(query);
				adapter.notifyDataSetChanged();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// The list is filtered on every keystroke as well as on submit.
				adapter.getFilter().filter(newText);
				adapter.notifyDataSetChanged();
				return true;
			}
		});

		return super.onCreateOptionsMenu(menu);
	}
}
