/*
 * Loads the customer whose row id comes in the "_id" extra and shows its fields in the same form
 * layout used for creating a customer. On the button press it checks the required fields and asks
 * for confirmation. It then copies the edited text into the loaded object, stamps the current time
 * as its sync timestamp, writes it through updateCustomer and closes. No result is set, so the
 * caller receives a cancel; the selection screen reloads on the request code alone.
 */
package com.synorel.sigilo.rental;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class ActivityEditCustomer extends Activity {
    DatabaseHelper myDb;

    Customer selectedCustomer;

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
        // Bundle.getInt returns 0 when the key is missing, so a launch without "_id" queries row
        // 0.
        int customerId = b.getInt("_id");

        // This object is edited in place and passed back to updateCustomer, so it keeps its own
        // row id and any fields the form does not show.
        selectedCustomer = myDb.customerDataSource.queryForCustomer(customerId);

        nameField = (EditText) findViewById(R.id.editTextName);
        nameField.setText(this.selectedCustomer.name);
        contactNameField = (EditText) findViewById(R.id.editContactName);
        contactNameField.setText(this.selectedCustomer.contactName);
        primaryPhoneNumberField = (EditText) findViewById(R.id.editPrimaryPhoneNumber);
        primaryPhoneNumberField.setText(this.selectedCustomer.primaryPhoneNumber);
        secondaryPhoneNumberField = (EditText) findViewById(R.id.editSecondaryPhoneNumber);
        secondaryPhoneNumberField.setText(this.selectedCustomer.secondaryPhoneNumber);

        Button create = (Button) findViewById(R.id.buttonCreateCustomer);
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The secondary phone is optional. The check is on length only, so a field holding
                // just spaces counts as filled.
                if (nameField.getText().toString().length() > 0
                        && contactNameField.getText().toString().length() > 0
                        && primaryPhoneNumberField.getText().toString().length() > 0) {
                    showConfirmDialog();
                }
                else {
                    Toast.makeText(ActivityEditCustomer.this,
                            "Please Fill in Company Name, Contact Name, and Primary Phone Number",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The message shows the current text of the fields, not the stored values, so the user sees
     * what will be saved.
     */
    public void showConfirmDialog() {
        String msg = "Update this Customer? \n";
        msg += "Name: " + nameField.getText().toString() + "\n";
        msg += "ContactName: " + contactNameField.getText().toString() + "\n";
        msg += "Primary Phone: " + primaryPhoneNumberField.getText().toString() + "\n";
        msg += "Secondary Phone: " + secondaryPhoneNumberField.getText().toString();

        AlertDialog.Builder b = new AlertDialog.Builder(ActivityEditCustomer.this);

        b.setTitle("")
        .setMessage(msg)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton("Create!", new DialogInterface.OnClickListener() {
            // The fields are read again when the button is clicked; the message built above is not
            // reused.
            public void onClick(DialogInterface dialog, int whichButton) {
                String name = nameField.getText().toString();
                String contactName = contactNameField.getText().toString();
                String primaryPhone = primaryPhoneNumberField.getText().toString();
                String secondaryPhone = secondaryPhoneNumberField.getText().toString();

                selectedCustomer.name = name;
                selectedCustomer.contactName = contactName;
                selectedCustomer.primaryPhoneNumber = primaryPhone;
                selectedCustomer.secondaryPhoneNumber = secondaryPhone;

                // update the sync timestamp
                selectedCustomer.syncTimestamp = System.currentTimeMillis();

                // The activity closes right after the update, so the write is not checked here for
                // failure.
                myDb.customerDataSource.updateCustomer(selectedCustomer);
                finish();
            }
        })
        .setNegativeButton("Cancel", null).show();
    }
}
