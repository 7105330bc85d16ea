/*
 * Collects a reference number and an optional employee for the equipment hour scans gathered on
 * the beacon scanning screen, then writes each scan to the database and closes. onCreate takes the
 * scan list straight from a static field of ActivityScanBLEHourMeterBeacons, so it works on that
 * same list object and edits its entries in place. The employee is chosen through an ID dialog
 * that looks the ID up and keeps the match in currentEmployee, which the save button reads later.
 * Saving is blocked until the reference number field holds text.
 */
package com.synorel.sigilo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synorel.sigilo.dbo.Employee;
import com.synorel.sigilo.dbo.EquipmentHourScan;
import com.synorel.sigilo.hourmeter.ActivityScanBLEHourMeterBeacons;

import java.util.ArrayList;

public class ActivitySaveHourScan extends Activity {

    DatabaseHelper mDatabaseHelper;

    TextView textViewCurrentEmployee;

    Button buttonChangeCurrentEmployee;
    EditText editTextReferenceNumber;
    Button buttonCreateHourScanReport;

    TextView textViewEquipmentHourCount;
    ListView equipmentScanListView;

    /**
     * Null until a lookup in showEmployeeIdDialog succeeds, and a failed lookup sets it back to
     * null. While it is null, saved scans keep whatever employee fields they already had.
     */
    Employee currentEmployee;
    /**
     * Holds the same list object as the static field in ActivityScanBLEHourMeterBeacons, assigned
     * in onCreate, so the in-place edits made on save show through that static field as well.
     */
    ArrayList<EquipmentHourScan> equipmentHourScanArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_hour_scan);
        // The list is read once here, so the count label set below is fixed at this moment and
        // never refreshed.
        equipmentHourScanArrayList = ActivityScanBLEHourMeterBeacons.equipmentHourScanArrayList;
        mDatabaseHelper = new DatabaseHelper(this);

        textViewCurrentEmployee  = (TextView) findViewById(R.id.textViewCurrentEmployee);

        // set text view for the number of scanned equipment
        textViewEquipmentHourCount = (TextView) findViewById(R.id.textViewEquipmentHourCount);
        textViewEquipmentHourCount.setText("Equipment Scanned: " + equipmentHourScanArrayList.size());

        editTextReferenceNumber = (EditText) findViewById(R.id.editTextReferenceNumber);

        // setting up button to change the current employee
        buttonChangeCurrentEmployee = (Button) findViewById(R.id.buttonChangeCurrentEmployee);
        buttonChangeCurrentEmployee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmployeeIdDialog("Input Employee ID");
            }
        });

        // button for saving the report
        buttonCreateHourScanReport = (Button) findViewById(R.id.buttonCreateHourScanReport);
        buttonCreateHourScanReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // must specify a reference number before exiting
                if (editTextReferenceNumber.getText().length() > 0) {

                    // get the reference number for this report
                    String referenceNumber = editTextReferenceNumber.getText().toString();

                    // Every scan gets the same reference number, which groups them into one job
                    // history. Each scan's employee fields are overwritten only when an employee
                    // was selected.
                    for (int i = 0; i < equipmentHourScanArrayList.size(); i++) {

                        EquipmentHourScan equipmentHourScan = equipmentHourScanArrayList.get(i);

                        // if an employee has been selected, log that employee
                        if (currentEmployee != null) {
                            equipmentHourScan.employeeName = currentEmployee.employeeName;
                            equipmentHourScan.employeeUUID = currentEmployee.syncUUID;
                        }

                        equipmentHourScan.referenceNumber = referenceNumber;
                        // The time is read once per scan, so scans saved in one pass can differ by
                        // a few milliseconds.
                        equipmentHourScan.syncTimestamp = System.currentTimeMillis();
                        // Cleared so each stored row reads as not yet synced, even if the scan
                        // object was flagged before.
                        equipmentHourScan.hasBeenSynced = false;

                        // store it in the database
                        mDatabaseHelper.equipmentHourScanDbHelper.insertHourScan(equipmentHourScan);
                    }

                    Toast.makeText(ActivitySaveHourScan.this, "Hour Scan Saved. Reference Number: " + referenceNumber, Toast.LENGTH_LONG).show();

                    // quit this window
                    finish();

                } else {
                    // requires an associated job number
                    showMissingReferenceNumber();
                }
            }
        });

        // Sets the label on first display; currentEmployee starts null, so it shows the
        // none-selected text.
        updateEmployeeTextViewWithCurrentEmployee();
    }

    /**
     * Info-only dialog whose button has an empty handler and simply dismisses it, leaving the user
     * on this screen to type the number.
     */
    public void showMissingReferenceNumber() {
        new AlertDialog.Builder(this)
                .setTitle("Missing Reference Number")
                .setMessage("A reference number is required to group together equipment scans to create a history of hours on a job. " +
                        "Please input a reference number.")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Ok!", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) { }
                }).show();
    }

    /**
     * Shows a non-cancelable login dialog with a fixed title and a caller-supplied message, so the
     * same method serves the first prompt and every error re-prompt. Each error opens a fresh
     * dialog by calling itself, so the user stays in the loop until an ID matches or Cancel is
     * pressed.
     */
    protected void showEmployeeIdDialog(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View inflatorView = inflater.inflate(R.layout.dialog_employee_login, null);

        // get the employee id field
        final EditText loginField = (EditText) inflatorView.findViewById(R.id.employeeId);
        loginField.setInputType(2);

        builder.setView(inflatorView)
                .setTitle("Employee Login")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok!", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        String employeeId = loginField.getText().toString();

                        if (employeeId.length() > 0) {

                            // The result replaces any earlier choice even when it is null, so a
                            // wrong ID clears a previously selected employee.
                            currentEmployee = mDatabaseHelper.employeeDataSource.queryForEmployeeWithEmployeeId(employeeId);

                            if (currentEmployee == null) {
                                // Re-prompts with the failed ID in the message; entering 42 with
                                // no match shows "Could not find employee ID: 42".
                                showEmployeeIdDialog("Could not find employee ID: " + employeeId);
                            }

                            // call this to update the text view
                            updateEmployeeTextViewWithCurrentEmployee();

                        } else {
                            showEmployeeIdDialog("Please enter an employee ID.");
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel leaves currentEmployee as it was and only redraws the label.
                        updateEmployeeTextViewWithCurrentEmployee();
                    }
                });

        builder.create().show();
    }

    /**
     * Builds the label from currentEmployee alone, so it must be called after every change to that
     * field.
     */
    public void updateEmployeeTextViewWithCurrentEmployee () {
        if (currentEmployee != null) {
            textViewCurrentEmployee.setText("Logging Employee: " + currentEmployee.employeeName);
        } else {
            textViewCurrentEmployee.setText("Logging Employee: None Selected");
        }
    }
}
