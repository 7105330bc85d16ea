/*
 * Builds the confirm dialog used to create a new equipment event or edit an existing one, then
 * saves the result and finishes the host activity. Each build method first loads the event's
 * identity (type, cloud UUID, row id, time, employee) into fields and inflates a fresh view. The
 * positive-button handler later reads those fields and the view through prepareEquipmentEvent and
 * storeEvent. Building another dialog therefore overwrites the state of one not yet confirmed.
 * Saving an event also stamps the matching maintenance record and marks every matching work order
 * complete.
 */
package com.synorel.sigilo.jobSelection.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.belvetec.rememberedittext.RememberEditText;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.EquipmentEvent;
import com.synorel.sigilo.dbo.EquipmentEventType;
import com.synorel.sigilo.dbo.EquipmentParts;
import com.synorel.sigilo.dbo.MaintenanceRecord;
import com.synorel.sigilo.dbo.WorkOrder;
import com.synorel.sigilo.jobSelection.JobSelectionMenu;
import com.synorel.sigilo.util.ToolBox;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class EventInformationDialogFactory {
    private Activity activity;
    private DatabaseHelper databaseHelper;
    private View dialogView;
    private Equipment equipment;
    private EquipmentEventType equipmentEventType;
    private String equipmentEventCloudUUID;
    /**
     * Row id of the event being edited, or -1 for a new event; storeEvent uses -1 to choose insert
     * over update.
     */
    private long equipmentEventID;
    /**
     * Original event time, kept unchanged on edit and set to the creation moment on create.
     */
    private long equipmentEventTime;
    private String employeeUUID;
    // When creating a dialog, newHourMeterReading will default to the equipments hour meter reading
    private int newHourMeterReading;
    EventInformationDialogCallback callback;

    public EventInformationDialogFactory(Activity activity, DatabaseHelper databaseHelper, Equipment equipment, EventInformationDialogCallback callback) {
        this.activity = activity;
        this.databaseHelper = databaseHelper;
        this.equipment = equipment;
        this.callback = callback;
    }

    /**
     * Loads the existing event's identity so the save overwrites the same row with its original
     * time and cloud UUID. It hides the add-part, hour meter and done-at-hours inputs but still
     * fills them. Because of this, the hidden done-at-hours value is read back unchanged on save;
     * for example, a stored 250 is saved again as 250.
     */
    public AlertDialog buildEditDialog(EquipmentEvent equipmentEvent) {
        equipmentEventType = equipmentEvent.getEventType(this.databaseHelper);
        equipmentEventCloudUUID = equipmentEvent.cloudUUID;
        equipmentEventID = equipmentEvent.id;
        equipmentEventTime = equipmentEvent.time;
        employeeUUID = equipmentEvent.employeeUUID;
        // When creating a dialog, newHourMeterReading will default to the equipments hour meter reading
        newHourMeterReading = equipment.getHours(databaseHelper);

        // First, setup the view
        this.dialogView = this.activity.getLayoutInflater().inflate(R.layout.dialog_event_info, null);

        // Hide the add part checkbox during edit
        CheckBox addPartCheckBox = (CheckBox) this.dialogView.findViewById(R.id.checkBoxAddPart);
        addPartCheckBox.setVisibility(View.GONE);

        // Hide the hour meter reading and done-at-hours fields during edit
        TextView editTextHourMeterReadingLabel = (TextView) this.dialogView.findViewById(R.id.textViewHourMeterReading);
        EditText editTextHourMeterReading = (EditText) this.dialogView.findViewById(R.id.editTextHourMeterReading);
        editTextHourMeterReading.setVisibility(View.GONE);
        editTextHourMeterReadingLabel.setVisibility(View.GONE);

        TextView editTextDoneAtHoursLabel = (TextView) this.dialogView.findViewById(R.id.textViewDoneAtHours);
        EditText editTextDoneAtHours = (EditText) this.dialogView.findViewById(R.id.editTextDoneAtHours);
        editTextDoneAtHours.setVisibility(View.GONE);
        editTextDoneAtHoursLabel.setVisibility(View.GONE);

        populateEditTextFieldsWithExistingData(equipmentEvent);

        AlertDialog.Builder builder = createBaseBuilder();
        builder.setTitle("Update a " + this.equipmentEventType.eventTypeName + " event?");

        return builder.create();
    }

    /**
     * Pre-fills the view from the stored event. The mileage and hour meter values come from the
     * equipment, not the event.
     */
    private void populateEditTextFieldsWithExistingData(EquipmentEvent equipmentEvent) {
        EditText editTextNotes = (EditText) this.dialogView.findViewById(R.id.editTextNotes);
        EditText editTextDoneAtHours = (EditText) this.dialogView.findViewById(R.id.editTextDoneAtHours);
        EditText editTextMiles = (EditText) this.dialogView.findViewById(R.id.editTextMileage);
        EditText editTextEventDurationHours = (EditText) this.dialogView.findViewById(R.id.editTextEventHours);
        EditText editTextCost = (EditText) this.dialogView.findViewById(R.id.editTextCost);
        EditText editTextPartsUsed = (EditText) this.dialogView.findViewById(R.id.editTextPartsUsed);
        EditText editTextHourMeterReading = (EditText) this.dialogView.findViewById(R.id.editTextHourMeterReading);
        RememberEditText editTextOutsideVendor = (RememberEditText) this.dialogView.findViewById(R.id.editTextOutsideVendor);

        // Set default text
        editTextNotes.setText(equipmentEvent.notes);
        editTextDoneAtHours.setText(Integer.toString(equipmentEvent.doneAtHour));
        editTextEventDurationHours.setText(Double.toString(equipmentEvent.eventDuration));
        editTextCost.setText(Double.toString(equipmentEvent.cost));
        editTextPartsUsed.setText(equipmentEvent.partsUsed + "");
        // Filled but hidden during edit; storeEvent reads the hour meter field only on the insert
        // path, so this value is never applied on edit.
        editTextHourMeterReading.setText(equipment.getHours(this.databaseHelper) + "");
        editTextOutsideVendor.setText(equipmentEvent.vendor);
        editTextMiles.setText(equipment.miles + "");
    }

    /**
     * Create-path overload that only pre-fills the cost field, leaving the other inputs at their
     * layout defaults.
     */
    private void populateEditTextFieldsWithExistingData(String eventCost) {
        EditText editTextCost = (EditText) this.dialogView.findViewById(R.id.editTextCost);
        editTextCost.setText(eventCost);
    }

    /**
     * A new cloud UUID and an id of -1 mark the event as new, so confirming inserts it. The event
     * time is fixed here, when the dialog is built, not when it is confirmed.
     */
    public AlertDialog buildCreateDialog(EquipmentEventType equipmentEventType, String eventEmployeeUUID, String eventCost) {
        this.equipmentEventType = equipmentEventType;
        this.employeeUUID = eventEmployeeUUID;
        this.equipmentEventCloudUUID = ToolBox.generateUUID();
        this.equipmentEventID = -1;
        this.equipmentEventTime = System.currentTimeMillis();
        // When creating a dialog, newHourMeterReading will default to the equipments hour meter reading
        newHourMeterReading = equipment.getHours(this.databaseHelper);

        // First, setup the view
        this.dialogView = this.activity.getLayoutInflater().inflate(R.layout.dialog_event_info, null);

        populateEditTextFieldsWithExistingData(eventCost);

        AlertDialog.Builder builder = createBaseBuilder();
        builder.setTitle("Create a " + this.equipmentEventType.eventTypeName + " event?");

        return builder.create();
    }

    /**
     * Shared builder setup for both paths. The empty title is replaced by each caller.
     */
    private AlertDialog.Builder createBaseBuilder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setView(this.dialogView);
        builder.setTitle("");
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        setClickListeners(builder);

        return builder;
    }

    /**
     * Reads the dialog's inputs into a new EquipmentEvent, or returns null after a toast if the
     * cost cannot be parsed. An empty cost is 0. A non-integer done-at-hours becomes -1, a
     * non-numeric duration becomes 0 and a null employee UUID becomes "".
     */
    private EquipmentEvent prepareEquipmentEvent() {
        EditText editTextNotes = (EditText) this.dialogView.findViewById(R.id.editTextNotes);
        EditText editTextDoneAtHours = (EditText) this.dialogView.findViewById(R.id.editTextDoneAtHours);
        EditText editTextEventDurationHours = (EditText) this.dialogView.findViewById(R.id.editTextEventHours);
        EditText editTextCost = (EditText) this.dialogView.findViewById(R.id.editTextCost);
        EditText editTextPartsUsed = (EditText) this.dialogView.findViewById(R.id.editTextPartsUsed);
        EditText editTextMiles = (EditText) this.dialogView.findViewById(R.id.editTextMileage);
        RememberEditText editTextOutsideVendor = (RememberEditText) this.dialogView.findViewById(R.id.editTextOutsideVendor);

        double cost = 0d;
        String costString = editTextCost.getText().toString();
        if (!costString.equals("")) {
            try {
                // For example, "12.345" parses and rounds to 12.35.
                cost = round(Double.parseDouble(costString), 2);
            } catch (Exception e) {
                Toast.makeText(this.activity, "Invalid Cost", Toast.LENGTH_LONG).show();
                return null;
            }
        }

        // The last argument is a fresh current time on every save, while the event time stays as
        // loaded by the build method.
        EquipmentEvent equipmentEvent = new EquipmentEvent(this.equipmentEventID, this.equipmentEventType.id,
                this.equipmentEventType.cloudUUID, this.equipmentEventTime, equipment.rowId, equipment.cloudUUID,
                cost, this.equipmentEventCloudUUID, System.currentTimeMillis());
        equipmentEvent.notes = editTextNotes.getText().toString();
        equipmentEvent.doneAtHour = ToolBox.isInteger(editTextDoneAtHours.getText().toString()) ? Integer.parseInt(editTextDoneAtHours.getText().toString()) : -1;
        equipmentEvent.vendor = editTextOutsideVendor.getText().toString();
        equipmentEvent.eventDuration = ToolBox.isDouble(editTextEventDurationHours.getText().toString()) ? Double.parseDouble(editTextEventDurationHours.getText().toString()) : 0;
        equipmentEvent.employeeUUID = this.employeeUUID != null ? this.employeeUUID : "";
        equipmentEvent.partsUsed = editTextPartsUsed.getText().toString();
        // A valid integer mileage is written to the equipment record straight away, before the
        // event itself is stored.
        if (ToolBox.isInteger(editTextMiles.getText().toString())) {
            equipment.miles = Integer.parseInt(editTextMiles.getText().toString());
            equipment.syncTimestamp = System.currentTimeMillis();
            this.databaseHelper.equipmentDataSource.updateEquipment(equipment);
        }

        return equipmentEvent;
    }

    /**
     * Yes saves the event and finishes the activity with the events-edited result code. No has no
     * handler and only dismisses the dialog.
     */
    private void setClickListeners(AlertDialog.Builder builder) {
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {
                EquipmentEvent equipmentEvent = prepareEquipmentEvent();
                // On an invalid cost nothing is stored and the activity stays open. The button
                // click still dismisses the dialog.
                if (equipmentEvent == null) return;

                storeEvent(equipmentEvent);

                Intent intent = new Intent();
                activity.setResult(JobSelectionMenu.EVENTS_EDITED_RESULT_CODE, intent);
                activity.finish();
            }
        }).setNegativeButton(android.R.string.no, null);
    }

    /**
     * Inserts a new event (id -1) or updates an existing one. On insert, it also notifies the
     * callback with the new row id, optionally records the parts and applies the hour meter
     * reading. Both paths then update maintenance records and work orders.
     */
    private void storeEvent(EquipmentEvent equipmentEvent) {
        if (equipmentEvent.id == -1) {
            equipmentEvent.id = this.databaseHelper.equipmentEventDataSource.insertEvent(equipmentEvent);
            if (callback != null) callback.onEventCreated(equipmentEvent);

            CheckBox addPartCheckBox = (CheckBox) this.dialogView.findViewById(R.id.checkBoxAddPart);
            // A parts record is created only when the box is ticked and the parts text is
            // non-empty.
            if (addPartCheckBox.isChecked() && equipmentEvent.partsUsed.length() > 0) {
                EquipmentParts equipmentParts =
                        new EquipmentParts(-1, equipmentEvent.partsUsed, "", equipment.cloudUUID, 0, System.currentTimeMillis(), ToolBox.generateUUID());
                equipmentParts.id = databaseHelper.equipmentPartsDataSource.insertEquipmentParts(equipmentParts);
            }

            EditText editTextHourMeterReading = (EditText) this.dialogView.findViewById(R.id.editTextHourMeterReading);
            // A non-numeric reading only shows a toast; the event has already been inserted at
            // this point. An empty field leaves the equipment hours unchanged.
            try {
                if (editTextHourMeterReading.getText().toString().length() > 0) {
                    this.equipment.hours = Integer.parseInt(editTextHourMeterReading.getText().toString());
                    this.equipment.syncTimestamp = System.currentTimeMillis();
                    this.databaseHelper.equipmentDataSource.updateEquipment(this.equipment);
                }
            } catch (Exception e) {
                Toast.makeText(this.activity, "Invalid Hour Meter Reading", Toast.LENGTH_LONG).show();
            }
        } else {
            this.databaseHelper.equipmentEventDataSource.updateEvent(equipmentEvent);
        }

        // Runs after the hour meter update above, so any new reading is already stored when the
        // maintenance record reads the equipment hours.
        updateMaintenanceRecords();
        updateWorkOrders(equipmentEvent);
    }

    /**
     * Stamps the maintenance record for this equipment and event type, if one exists, with the
     * current date. Its done-at hour is the equipment hours plus the base hours; for example, 120
     * plus 30 gives 150.
     */
    private void updateMaintenanceRecords() {
        MaintenanceRecord maintenanceRecord = this.databaseHelper.maintenanceRecordDataSource.queryForMaintenanceRecordWithEquipmentAndEvent(
                this.equipment.cloudUUID, this.equipmentEventType.cloudUUID);

        if (maintenanceRecord != null) {
            maintenanceRecord.lastDoneAtHour = equipment.getHours(this.databaseHelper) + equipment.baseHours;
            maintenanceRecord.lastDoneAtDate = System.currentTimeMillis();
            maintenanceRecord.syncTimestamp = System.currentTimeMillis();

            this.databaseHelper.maintenanceRecordDataSource.updateMaintenanceRecord(maintenanceRecord);
        }
    }

    /**
     * Marks every work order for this equipment and event type as completed by this event, on both
     * create and edit. An empty list changes nothing.
     */
    private void updateWorkOrders(EquipmentEvent equipmentEvent) {
        ArrayList<WorkOrder> workOrders = databaseHelper.workOrderDbHelper.queryForWorkOrders(equipment.cloudUUID, equipmentEventType.cloudUUID);
        for (int i = 0; i < workOrders.size(); i++) {
            WorkOrder workOrder = workOrders.get(i);
            workOrder.isCompleted = true;
            workOrder.completionTime = System.currentTimeMillis();
            workOrder.syncTimestamp = System.currentTimeMillis();
            workOrder.completedEventUUID = equipmentEvent.cloudUUID;
            databaseHelper.workOrderDbHelper.updateObject(workOrder);
        }
    }

    /**
     * Rounds half up to the given number of decimal places; a negative count throws.
     * BigDecimal.valueOf goes through the double's decimal string, so 1.005 rounds to 1.01 rather
     * than to 1.00.
     */
    private static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = BigDecimal.valueOf(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }
}
