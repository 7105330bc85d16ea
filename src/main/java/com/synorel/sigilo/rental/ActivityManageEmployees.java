/*
 * Shows the stored employees in a list and adds new ones through two dialogs. The first dialog
 * collects a name and an ID and reopens itself until both are filled. It then builds a pending
 * employee, and the second dialog asks before inserting it. A successful insert appends the
 * employee to the list already on screen; a duplicate ID only shows a message. The result is
 * preset when the screen is created, so whoever opened this screen gets it however the screen
 * closes.
 */
package com.synorel.sigilo.rental;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.Employee;
import com.synorel.sigilo.util.ToolBox;

import java.util.ArrayList;

public class ActivityManageEmployees extends ListActivity {
    DatabaseHelper db;
    Button addNewEmployee;

    ArrayList<Employee> allEmployees;
    ArrayAdapter<Employee> adapter;

    int selectedIndexToDelete;
    /**
     * Written by the entry dialog and read by the confirmation dialog; each accepted entry
     * replaces it.
     */
    Employee pendingNewEmployee;

    GlobalState gs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preset the result so the caller knows data may have changed
        this.setResult(1, new Intent());

        setContentView(R.layout.activity_manage_employees);
        gs = ((GlobalState)getApplication());
        db = gs.getDbHelper();
        // This list is the adapter's backing list, so appending to it and calling
        // notifyDataSetChanged updates the view without querying again.
        allEmployees = db.employeeDataSource.queryForAllEmployees();

        addNewEmployee = (Button) findViewById(R.id.buttonNewEmployee);
        addNewEmployee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewEmployeeDialog("Input new employee details.");
            }
        });

        // Each row shows the Employee's toString text.
        adapter = new ArrayAdapter<Employee>(this, android.R.layout.simple_list_item_1, allEmployees);
        setListAdapter(adapter);

        ListView lv = getListView();
        // Typing while the list has focus filters the rows through the adapter's filter.
        lv.setTextFilterEnabled(true);
    }

    public void showConfirmDialog() {
        String msg = "Create this employee? \n";
        msg += "Name: " + pendingNewEmployee.employeeName + "\n";
        msg += "ID: " + pendingNewEmployee.employeeId;

        AlertDialog.Builder b = new AlertDialog.Builder(ActivityManageEmployees.this);

        b.setTitle("")
        .setMessage(msg)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton("Create!", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    // The long returned by the insert is cast to int; -1 stays -1 after the cast,
                    // so the check below still works.
                    pendingNewEmployee.dbRowId = (int)db.employeeDataSource.insertEmployee(pendingNewEmployee);
                    // The insert ignores a duplicate ID (UNIQUE(COMPANY_ID)) and returns -1.
                    if (pendingNewEmployee.dbRowId == -1) throw new SQLiteException("Employee ID Already Exists");
                    // Only reached after a real row id came back, so the list never shows an
                    // employee that was not stored.
                    allEmployees.add(pendingNewEmployee);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(getApplicationContext(), "Employee Created!", Toast.LENGTH_LONG).show();
                } catch (SQLiteException e) {
                    // Every SQLiteException from the insert, whether thrown by the data source or
                    // above, is reported as a duplicate ID.
                    Toast.makeText(getApplicationContext(), "Employee ID Already Exists", Toast.LENGTH_LONG).show();
                }
            }
        })
        .setNegativeButton("Cancel", null).show();
    }

    /**
     * Inflates a new view on every call, so fields start empty after each reopen. The dialog
     * cannot be cancelled, so only its buttons close it. An empty field calls this method again
     * with a prompt.
     */
    protected void showNewEmployeeDialog(String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_new_employee, null);
        final EditText name = ((EditText) dialogView.findViewById(R.id.editTextName));
        final EditText id = ((EditText) dialogView.findViewById(R.id.editTextId));

        dialog.setView(dialogView).setTitle("New Employee").setMessage(msg).setCancelable(false)
        .setPositiveButton("Ok!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String nameStr = name.getText().toString();
                String idStr = id.getText().toString();
                if (nameStr.length() > 0 && idStr.length() > 0) {
                    // -1 stands for the row id until the insert returns the real one. Each
                    // employee gets a new UUID and the current time.
                    pendingNewEmployee = new Employee(-1, nameStr, idStr, "1234", ToolBox.generateUUID(), System.currentTimeMillis());
                    showConfirmDialog();
                } else {
                    showNewEmployeeDialog("Please enter both fields.");
                }
            }
        })
        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel closes the whole screen, not just the dialog.
                finish();
            }
        });
        AlertDialog mAlertDialog = dialog.create();
        mAlertDialog.show();
    }
}
