/*
 * Lists every stored customer, sorted, so the user can pick one for checking out the equipment
 * whose asset number arrived in the launching intent. A tap asks for confirmation and opens the
 * checkout confirmation screen with that asset number and the customer's row id. A long press asks
 * for confirmation and opens the edit screen. The "new customer" button opens the creation screen.
 * The item listeners store the chosen customer in a field that the dialogs read afterwards. When
 * an edit returns, the list is reloaded; a RESULT_OK or RESULT_SYNC from a child is passed to this
 * screen's caller, and this screen closes.
 */
package com.synorel.sigilo.rental;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.Customer;

import java.util.ArrayList;
import java.util.Collections;

public class ActivityCheckOutSelectCustomer extends Activity {
    /**
     * The first three values are used only as request codes for startActivityForResult and are
     * never returned as results by this class.
     */
    public static final int RESULT_CUSTOMER_ADDED = 0;
    public static final int RESULT_EQUIPMENT_CHECKED_OUT = 1;
    public static final int RESULT_CUSTOMER_EDITED = 2;
    /**
     * Compared against the result code a child returns and, when it matches, set as this screen's
     * own result.
     */
    public static final int RESULT_SYNC = 105;

    TextView titleText;
    ListView lsv;

    ArrayList<Customer> customers;
    /**
     * Set by the tap or long-press listener just before the matching dialog is shown; both dialogs
     * read it when building their text and extras.
     */
    Customer selectedCustomer;

    Button newCustomer;

    DatabaseHelper myDb;

    String selectedEquipmentAssetNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_select_customer_list);

        myDb = ((GlobalState) getApplication()).getDbHelper();

        // The launching intent must carry extras, because getExtras returns null without them and
        // the next call would throw.
        Bundle b = getIntent().getExtras();
        selectedEquipmentAssetNumber = b.getString("ASSET_NUMBER");

        setupListAdapter();

        newCustomer = (Button) findViewById( R.id.buttonNewCustomer );
        newCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getBaseContext(), ActivityNewCustomer.class);
                i.putExtra("ASSET_NUMBER", selectedEquipmentAssetNumber);
                // The creation screen forwards the checkout confirmation's result, so
                // onActivityResult sees that screen's RESULT_OK or RESULT_SYNC under this request
                // code.
                startActivityForResult(i, RESULT_CUSTOMER_ADDED);
            }
        });
    }

    /**
     * Requires selectedCustomer to be set. Yes opens the confirmation screen with the asset number
     * and the row id under "_id"; no only closes the dialog.
     */
    public void showConfirmDialog() {
        String msg = "Do you want to select this Customer?\n";
        msg += "Customer Name: " + this.selectedCustomer.name + "\n";
        msg += "Contact Name: " + this.selectedCustomer.contactName + "\n";
        msg += "Primary Phone Number: " + this.selectedCustomer.primaryPhoneNumber + "\n";
        msg += "Secondary Phone Number: " + this.selectedCustomer.secondaryPhoneNumber + "\n";

        new AlertDialog.Builder(this)
        .setTitle("")
        .setMessage(msg)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent i = new Intent(ActivityCheckOutSelectCustomer.this, ActivityCheckOutConfirmation.class);
                i.putExtra("ASSET_NUMBER", selectedEquipmentAssetNumber);
                i.putExtra("_id", selectedCustomer.dbRowId);
                startActivityForResult(i, RESULT_EQUIPMENT_CHECKED_OUT);
            }
        })
        .setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Unlike the checkout dialog, this sends only the row id, because editing does not involve the
     * equipment.
     */
    public void showConfirmEditDialog() {
        String msg = "Do you want to edit this Customer?\n";
        msg += "Customer Name: " + this.selectedCustomer.name + "\n";
        msg += "Contact Name: " + this.selectedCustomer.contactName + "\n";
        msg += "Primary Phone Number: " + this.selectedCustomer.primaryPhoneNumber + "\n";
        msg += "Secondary Phone Number: " + this.selectedCustomer.secondaryPhoneNumber + "\n";

        AlertDialog.Builder b = new AlertDialog.Builder(ActivityCheckOutSelectCustomer.this);
        b.setTitle("").setMessage(msg)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent i = new Intent(ActivityCheckOutSelectCustomer.this, ActivityEditCustomer.class);
                i.putExtra("_id", selectedCustomer.dbRowId);
                startActivityForResult(i, RESULT_CUSTOMER_EDITED);
            }
        })
        .setNegativeButton(android.R.string.no, null).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("result", "Checking database");

        // The request code is tested first, so any return from the edit screen reloads the list,
        // whatever its result code. Other returns are tested by result code, and any other result,
        // such as a cancel, keeps this screen open.
        if (requestCode == RESULT_CUSTOMER_EDITED) {
            this.setupListAdapter();
        } else if (resultCode == RESULT_SYNC) {
            this.setResult(RESULT_SYNC);
            this.finish();
        } else if (resultCode == RESULT_OK) {
            this.setResult(RESULT_OK);
            this.finish();
        }
    }

    /**
     * Runs from onCreate and again after an edit. It rebinds the listeners, reloads the customers,
     * sorts them, and builds a name array in the same order. A list position then equals an index
     * in customers, which both listeners rely on.
     */
    private void setupListAdapter() {
        lsv = (ListView) findViewById(R.id.listView);
        lsv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                selectedCustomer = customers.get(position);
                showConfirmDialog();
            }
        });
        lsv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> p, View v, int pos,
                    long id) {
                selectedCustomer = customers.get(pos);
                showConfirmEditDialog();
                return true;
            }
        });

        customers = myDb.customerDataSource.queryForAllCustomers();
        // Sorting happens before the names are copied; reordering customers later without
        // rebuilding the adapter would make taps pick the wrong customer.
        Collections.sort(customers);
        String[] customerNames = new String[customers.size()];
        for (int i = 0; i < customers.size(); i++) {
            customerNames[i] = customers.get(i).name;
        }
        // Only the name strings are shown, so two customers with the same name look identical in
        // the list.
        ArrayAdapter<String> mArrayAdapter = new ArrayAdapter<String>(ActivityCheckOutSelectCustomer.this, android.R.layout.simple_list_item_1, android.R.id.text1, customerNames);
        lsv.setAdapter(mArrayAdapter);
    }
}
