/*
 * Builds a non-cancelable employee login prompt for the job selection menu that either sets the
 * menu's current employee or closes the menu. The Ok handler looks up the typed ID through the
 * employee data source and hands a found employee to the menu. On an empty entry, an unknown ID or
 * a lookup exception, it builds and shows a fresh copy of the same dialog with an explanatory
 * message. The user is therefore re-prompted until a lookup succeeds or they press Cancel.
 */
package com.synorel.sigilo.jobSelection.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.Employee;
import com.synorel.sigilo.jobSelection.JobSelectionMenu;

public class EmployeeLoginDialogFactory {
    private JobSelectionMenu jobSelectionMenu;
    private DatabaseHelper databaseHelper;
    /**
     * Holds the result of the most recent lookup, which is null after an ID that was not found.
     */
    private Employee employee;

    public EmployeeLoginDialogFactory(JobSelectionMenu jobSelectionMenu, DatabaseHelper databaseHelper) {
        this.jobSelectionMenu = jobSelectionMenu;
        this.databaseHelper = databaseHelper;
    }

    public AlertDialog buildDialog() {
        return build("Login with your employee ID to log events.");
    }

    private AlertDialog build(String message) {
        AlertDialog.Builder editDialog = new AlertDialog.Builder(jobSelectionMenu);

        LayoutInflater inflater = this.jobSelectionMenu.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_employee_login, null);

        final EditText loginField = (EditText) view.findViewById(R.id.employeeId);
        // The numeric input type brings up a number keyboard for the ID field.
        loginField.setInputType(InputType.TYPE_CLASS_NUMBER);

        editDialog.setView(view)
                .setTitle("Employee Login")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok!",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog,int which) {
                        String employeeId = loginField.getText().toString();
                        if (employeeId.length() > 0) {
                            try {
                                employee = databaseHelper.employeeDataSource.queryForEmployeeWithEmployeeId(employeeId);
                                // A builder-set button has already dismissed this dialog, so a new
                                // one is built with the error text in place of the default message
                                // to re-prompt.
                                if (employee == null) {
                                    // Alert that employee doesn't yet exist
                                    build("Could not find employee ID: " + employeeId).show();
                                } else {
                                    jobSelectionMenu.updateCurrentEmployee(employee);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Alert that the employee lookup failed
                                build("Error looking up employee ID: " + employeeId + ". Please try again.").show();
                            }
                        } else {
                            build("Please enter employee ID.").show();
                        }
                    }
                })
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog,int which) {
                        // Cancel finishes the job selection menu activity itself, not only the
                        // dialog.
                        jobSelectionMenu.finish();
                    }
                });
        return editDialog.create();
    }
}
