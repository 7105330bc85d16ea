/*
 * Shows the setup menu as a list of six entries and routes each tap, by list position, to
 * equipment creation, editing, import, employee management, chip update or a database backup. The
 * DatabaseHelper and the equipment limit both come from the GlobalState application object fetched
 * in onCreate. Creating equipment first counts the stored equipment against that limit, then lets
 * the user pick between the wizard and the traditional screen. Employee management sits behind a
 * password dialog that reopens itself after each wrong attempt.
 */
package com.synorel.sigilo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.synorel.sigilo.equipment.create.CreateEquipmentWizardActivity;
import com.synorel.sigilo.rental.ActivityManageEmployees;
import com.synorel.sigilo.ui.MenuListViewAdapter;
import com.synorel.sigilo.ui.SigiloMenuItem;
import com.synorel.sigilo.util.DbBackup;

import java.util.ArrayList;

public class ActivitySetupMenu extends AppCompatActivity{

    /**
     * Request codes passed to startActivityForResult: the import flow uses EQUIPMENT_CREATED and
     * the edit flow uses EQUIPMENT_DELETED.
     */
    public static final int EQUIPMENT_CREATED = 0;
    public static final int EQUIPMENT_DELETED = 1;

    DatabaseHelper databaseHelper;

    private GlobalState globalState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs the running Application to be a GlobalState, or it throws a
        // ClassCastException. Both the helper and the equipment limit used below come from this
        // object.
        globalState = (GlobalState) this.getApplication();
        databaseHelper = globalState.getDbHelper();

        setContentView(R.layout.activity_rental_menu);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar); // Attaching the layout to the toolbar object

        toolbar.setTitle("Setup Menu");

        setSupportActionBar(toolbar);

        // The order of this list is the contract with the switch below. Position 0 is Create
        // Equipment and position 5 is Backup Data, so inserting or reordering an item must be
        // matched in the case numbers.
        ArrayList<SigiloMenuItem> sigiloMenuItems = new ArrayList<SigiloMenuItem>();
        sigiloMenuItems.add(new SigiloMenuItem("Create Equipment", getResources().getDrawable(android.R.drawable.ic_menu_add)));
        sigiloMenuItems.add(new SigiloMenuItem("Edit Equipment", getResources().getDrawable(android.R.drawable.ic_menu_edit)));
        sigiloMenuItems.add(new SigiloMenuItem("Import Equipment", getResources().getDrawable(android.R.drawable.ic_menu_upload)));
        sigiloMenuItems.add(new SigiloMenuItem("Manage Employees", getResources().getDrawable(android.R.drawable.ic_menu_manage)));
        sigiloMenuItems.add(new SigiloMenuItem("Update SMiT-CHiP", getResources().getDrawable(android.R.drawable.ic_menu_set_as)));
        sigiloMenuItems.add(new SigiloMenuItem("Backup Data", getResources().getDrawable(R.drawable.cloud)));

        ListView listView = (ListView) findViewById(R.id.listViewMenu);
        MenuListViewAdapter menuListViewAdapter = new MenuListViewAdapter(this.getLayoutInflater(), this, R.layout.activity_listview_menu_cell, sigiloMenuItems);
        listView.setAdapter(menuListViewAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // i is the tapped row's position in the adapter, which matches the index in
                // sigiloMenuItems.
                switch (i) {
                    case 0:
                        // check to see if we have exceeded our equipment limit or not
                        if(databaseHelper.equipmentDataSource.queryForAllEquipment().size() >= globalState.getEquipmentLimit()) {
                            showLimitExceeded();
                        } else {
                            showAdvancedViewOrWizardDialog();
                        }
                        break;
                    case 1:
                        Intent toEquipmentSelection = new Intent(ActivitySetupMenu.this, ActivityEquipmentSelection.class);
                        // The edit entry and the chip-update entry open the same selection screen.
                        // The DESTINATION extra carries the enum ordinal that tells that screen
                        // which flow follows the selection.
                        toEquipmentSelection.putExtra("DESTINATION", ActivityEquipmentSelection.EquipmentSelectionDestinations.EDIT_EQUIPMENT.ordinal());
                        startActivityForResult(toEquipmentSelection, EQUIPMENT_DELETED);
                        break;
                    case 2: // import equipment
                        Intent importIntent = new Intent(ActivitySetupMenu.this, EquipmentImportActivity.class);
                        startActivityForResult(importIntent, EQUIPMENT_CREATED);
                        break;
                    case 3:
                        showAskForPasswordDialog("Enter the password to create/manage employees");
                        break;
                    case 4:
                        Intent toUpdateSmitChip = new Intent(ActivitySetupMenu.this, ActivityEquipmentSelection.class);
                        toUpdateSmitChip.putExtra("DESTINATION", ActivityEquipmentSelection.EquipmentSelectionDestinations.UPDATE_SMIT_CHIP.ordinal());
                        // Started without a request code, unlike the edit and import flows, so no
                        // result comes back to this screen.
                        startActivity(toUpdateSmitChip);
                        break;
                    case 5:
                        // The toast appears only when exportDb reports success; a false return
                        // shows nothing here.
                        if(DbBackup.exportDb(ActivitySetupMenu.this)){
                            Toast.makeText(getApplicationContext(), "Exported database!", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });
    }

    /**
     * The positive and negative buttons serve as two choices, wizard or traditional view, and
     * neither one cancels. The dialog stays cancelable, so tapping outside closes it with no
     * screen opened.
     */
    private void showAdvancedViewOrWizardDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Create Equipment");
        builder.setMessage("Would you like to add New Equipment using the Traditional View or the Equipment Creation Wizard");
        builder.setPositiveButton("Equipment Creation Wizard", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startActivity(new Intent(ActivitySetupMenu.this, CreateEquipmentWizardActivity.class));
            }
        });
        builder.setNegativeButton("Traditional View", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startActivity(new Intent(ActivitySetupMenu.this, TraditionalCreateEquipment.class));
            }
        });
        builder.create().show();
    }

    /**
     * Notice with a no-op button; it returns the user to the menu without opening any creation
     * screen.
     */
    private void showLimitExceeded() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Create Equipment");
        builder.setMessage("Limit exceedeed for demo users to create equipment. Please contact us to upgrade this account. (555)-010-0100");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { }
        });
        builder.create().show();

    }

    /**
     * Non-cancelable prompt, so only Ok or Cancel closes it. An empty message leaves the dialog
     * with just a title. The menu passes a request text, and a wrong attempt passes an error text.
     */
    private void showAskForPasswordDialog(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View inflatorView = inflater.inflate(R.layout.dialog_enter_password, null);

        // get the password field
        final EditText passwordText = (EditText) inflatorView.findViewById(R.id.password);

        builder.setView(inflatorView)
                .setTitle("Password Required")
                .setCancelable(false)
                .setPositiveButton("Ok!", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        String passwordAttempt = passwordText.getText().toString();

                        // Exact match against a fixed string, with no trimming. Any other input
                        // reopens this dialog with an error message, as many times as needed.
                        if (passwordAttempt.equals("8230")) {
                            // open employee management
                            Intent toManageEmployees = new Intent(getBaseContext(), ActivityManageEmployees.class);
                            // A plain start with no result requested, so nothing comes back here
                            // when employee management closes.
                            startActivity(toManageEmployees);
                        } else {
                            showAskForPasswordDialog("Incorrect Password. Enter password.");
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog and leaves the user on the menu.
                    public void onClick(DialogInterface dialog, int which) {}
                });

        if (!message.equals("")) {
            builder.setMessage(message);
        }

        builder.create().show();
    }
}
