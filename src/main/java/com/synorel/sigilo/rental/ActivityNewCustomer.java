/*
 * Collects the details for a new customer of the equipment whose asset number came in the
 * launching intent. It checks that name, contact and primary phone are filled, then asks for
 * confirmation. It inserts the customer with a new UUID and the current time. It then starts the
 * checkout confirmation screen for that asset and the new row id and closes itself. Result
 * forwarding lets the confirmation screen answer the screen that opened this one.
 */
package com.synorel.sigilo.rental;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.Customer;
import com.synorel.sigilo.dbo.Employee;
import com.synorel.sigilo.util.ToolBox;

public class ActivityNewCustomer extends Activity {
    DatabaseHelper myDb;

    String selectedEquipmentAssetNumber;

    EditText nameField;
    EditText contactNameField;
    EditText primaryPhoneNumberField;
    EditText secondaryPhoneNumberField;

    Employee newEmployee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_new_customer);

        myDb = ((GlobalState) getApplication()).getDbHelper();

        Bundle b = getIntent().getExtras();
        // Not used on this screen; it is only passed on to the checkout confirmation.
        selectedEquipmentAssetNumber = b.getString("ASSET_NUMBER");

        nameField = (EditText) findViewById(R.id.editTextName);
        contactNameField = (EditText) findViewById(R.id.editContactName);
        primaryPhoneNumberField = (EditText) findViewById(R.id.editPrimaryPhoneNumber);
        secondaryPhoneNumberField = (EditText) findViewById(R.id.editSecondaryPhoneNumber);

        Button create = (Button) findViewById(R.id.buttonCreateCustomer);
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The secondary phone may be empty. The check is on length only, so spaces pass.
                if (nameField.getText().toString().length() > 0
                        && contactNameField.getText().toString().length() > 0
                        && primaryPhoneNumberField.getText().toString().length() > 0) {
                    showConfirmDialog();
                }
                else {
                    Toast.makeText(ActivityNewCustomer.this,
                            "Please Fill in Company Name, Contact Name, and Primary Phone Number",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void showConfirmDialog() {
        String msg = "Create this Customer? \n";
        msg += "Name: " + nameField.getText().toString() + "\n";
        msg += "ContactName: " + contactNameField.getText().toString() + "\n";
        msg += "Primary Phone: " + primaryPhoneNumberField.getText().toString() + "\n";
        msg += "Secondary Phone: " + secondaryPhoneNumberField.getText().toString();

        AlertDialog.Builder b = new AlertDialog.Builder(ActivityNewCustomer.this);

        b.setTitle("")
        .setMessage(msg)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton("Create!", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String name = nameField.getText().toString();
                String contactName = contactNameField.getText().toString();
                String primaryPhone = primaryPhoneNumberField.getText().toString();
                String secondaryPhone = secondaryPhoneNumberField.getText().toString();

                // -1 holds the place of the row id until the insert returns the real one on the
                // next line.
                Customer newCustomer = new Customer(-1, name, contactName, primaryPhone, secondaryPhone, ToolBox.generateUUID(), System.currentTimeMillis());
                // The id is cast to int because the confirmation screen receives "_id" as an int
                // extra.
                newCustomer.dbRowId = (int)myDb.customerDataSource.insertCustomer(newCustomer);

                // The confirmation started below answers the selection screen in this screen's
                // place, so its RESULT_OK or RESULT_SYNC reaches the selection screen.
                setResult(RESULT_OK);

                // OK, now go to the checkout confirmation activity.
                Intent i = new Intent(ActivityNewCustomer.this, ActivityCheckOutConfirmation.class);
                i.putExtra("ASSET_NUMBER", selectedEquipmentAssetNumber);
                i.putExtra("_id", newCustomer.dbRowId);
                // Forwarding needs this screen to have been started for a result, which the
                // selection screen does, and needs startActivity without a request code, as here.
                i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(i);

                Toast.makeText(getApplicationContext(), "Customer Created!", Toast.LENGTH_LONG).show();
                // Closing right after the start removes this form from the back stack, so going
                // back from the confirmation skips it.
                finish();
            }
        })
        .setNegativeButton("Cancel", null).show();
    }
}
