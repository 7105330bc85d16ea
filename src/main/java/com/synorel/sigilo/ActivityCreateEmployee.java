/*
 * Collects a name and an ID for a new employee, confirms them in a dialog, and inserts the
 * employee through the database helper created in onCreate. The button listener only checks that
 * both fields are non-empty before the dialog opens. The dialog's positive button reads the fields
 * again, builds the Employee and inserts it. A duplicate ID or any other SQLite error keeps the
 * activity open with the ID field tinted red, while success closes it.
 */
package com.synorel.sigilo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.transition.Transition;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.synorel.sigilo.dbo.Employee;
import com.synorel.sigilo.util.ToolBox;

public class ActivityCreateEmployee extends Activity {

    Employee newEmployee;
    EditText nameField;
    EditText idField;
    /**
     * A helper instance of this activity's own, created in onCreate rather than taken from the
     * application object.
     */
    DatabaseHelper myDb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_employee);
        // The slide-in enter transition is set only on API 21 and later, where
        // Window.setEnterTransition exists.
        if(Build.VERSION.SDK_INT >= 21){
            Window window = getWindow();
            Transition transition = new Slide(Gravity.RIGHT);
            window.setEnterTransition(transition);
        }
        myDb = new DatabaseHelper(this);

        nameField = (EditText) findViewById(R.id.editTextName);
        idField = (EditText) findViewById(R.id.editTextId);

        Button createEmployee = (Button) findViewById(R.id.buttonCreateEmployee);
        createEmployee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameField.getText().toString();
                String id = idField.getText().toString();
                // Only emptiness is checked, so whitespace-only input such as " " passes.
                if ((name.length() > 0) && (id.length() > 0)) {
                    //ok to create employee
                    showConfirmDialog();
                }else{
                    Toast.makeText(ActivityCreateEmployee.this,"Please Input All Fields",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void showConfirmDialog() {
        // Field text is read once here for the message and again on confirm, so each read reflects
        // what the fields hold at that moment.
        new AlertDialog.Builder(this)
                // set the title of both confirm and cancel dialogs
                .setTitle("")
                // set the message in the confirm dialog
                .setMessage("Create this employee? \nName: " + nameField.getText().toString() + "\n" + "ID: " + idField.getText().toString())
                // set the icon on the confirm dialog
                .setIcon(android.R.drawable.ic_dialog_alert)
                // if they click on OK, call the implemented onClick method in the interface below
                .setPositiveButton("Create!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameField.getText().toString();
                        String id = idField.getText().toString();
                        //Create Employee Object
                        Employee newEmp = new Employee(-1, name, id, "1234", ToolBox.generateUUID(), System.currentTimeMillis());
                        try {
                            //Insert into DB
                            newEmp.dbRowId = (int) myDb.employeeDataSource.insertEmployee(newEmp);
                            // The insert ignores a duplicate ID (UNIQUE(COMPANY_ID)) and returns -1.
                            if (newEmp.dbRowId == -1) throw new SQLiteException("Employee ID Already Exists");
                            //Success! Show Toast
                            Toast.makeText(getApplicationContext(), "Employee Created!", Toast.LENGTH_LONG).show();
                            finish();
                        } catch (SQLiteException e) {
                            Toast.makeText(getApplicationContext(), "Employee ID Already Exists", Toast.LENGTH_LONG).show();
                            //Notify Field ERR
                            idField.setBackgroundColor(Color.rgb(255,95,95));
                        }
                    }

                })
                // Set the negative/no button click listener
                .setNegativeButton("Cancel", null)
                // show the dialog
                .show();
    }

}
