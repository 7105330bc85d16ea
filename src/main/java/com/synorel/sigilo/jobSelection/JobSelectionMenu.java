/*
 * Serves as the job hub for one piece of equipment: it loads the equipment from the row id passed
 * under "_id" and offers inspection, maintenance, repair, a web page and event editing. Event
 * screens are started for a result, and a return with EVENTS_EDITED_RESULT_CODE sets
 * eventsHaveBeenEdited, which makes Back show an exit dialog offering a tag write, a cloud sync,
 * an email notification or skip. The logged-in employee comes from preferences, is passed to each
 * event screen and is shown in the options menu. Cloud sync runs through LoginAndSyncTask, which
 * reports progress to syncStateChange; a completed tag write closes the activity.
 */
package com.synorel.sigilo.jobSelection;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.synorel.sigilo.ActivityEquipmentAddParts;
import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.R;
import com.synorel.sigilo.WriteNFCTag;
import com.synorel.sigilo.cloud.LoginAndSyncTask;
import com.synorel.sigilo.cloud.SyncDialogs;
import com.synorel.sigilo.cloud.SyncProgress;
import com.synorel.sigilo.cloud.SyncTaskEventListener;
import com.synorel.sigilo.dbo.Employee;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.EquipmentEvent;
import com.synorel.sigilo.dbo.EquipmentWithEvents;
import com.synorel.sigilo.jobSelection.dialogs.DialogListener;
import com.synorel.sigilo.jobSelection.dialogs.EmployeeLoginDialogFactory;
import com.synorel.sigilo.jobSelection.events.ActivityEditEvent;
import com.synorel.sigilo.jobSelection.events.MaintenanceEventActivity;
import com.synorel.sigilo.jobSelection.events.RepairEventActivity;
import com.synorel.sigilo.ui.MenuListViewAdapter;
import com.synorel.sigilo.ui.SigiloMenuItem;
import com.synorel.sigilo.util.PreferenceHelper;

import java.util.ArrayList;

public class JobSelectionMenu extends AppCompatActivity
        implements SyncTaskEventListener, DialogListener
{
    /**
     * Extra key that carries the current employee's sync UUID to each event screen; the extra is
     * left out when no employee is logged in.
     */
    public static final String EXTRA_EMPLOYEE_UUID = "employee_id";
    /**
     * Used as the request code for all four event screens. onActivityResult treats the result as
     * an edit only when it comes back with EVENTS_EDITED_RESULT_CODE.
     */
    public static final int EVENTS_EDITED_RESPONSE_CODE = 101; // request
    // and result
    // codes for
    // the started activities
    public static final int NFC_WRITE_RESPONSE_CODE = 102;
    /**
     * Result codes the started screens must return; any other result, such as a plain cancel,
     * leaves this activity's state unchanged.
     */
    public static final int EVENTS_EDITED_RESULT_CODE = 201;
    public static final int NFC_WRITE_RESULT_CODE = 202;

    private DatabaseHelper databaseHelper;
    private EmployeeLoginDialogFactory employeeLoginDialogFactory;
    /**
     * Wall-clock milliseconds, restored from saved state so a recreated activity keeps the first
     * value. Only events whose time is strictly greater than it are mailed: with a start of 1000,
     * an event at 1000 is left out and one at 1001 is included.
     */
    private long jobMenuStartTime; // time the job menu was loaded, used for
    // time comparisons to create notification list for
    // sending in e-mail.

    private boolean eventsHaveBeenEdited = false;

    /**
     * Static, so it is shared by every instance and can be read from other classes; each onCreate
     * overwrites it with the equipment for its own "_id".
     */
    public static Equipment menuSelectedEquipment;
    /**
     * A new task is created each time sync is chosen in the exit dialog; syncStateChange reads its
     * sync notification once sync succeeds.
     */
    LoginAndSyncTask loginAndSyncTask;
    ProgressDialog progressDialog;
    /**
     * Set by the cancel button of the connecting dialog; syncStateChange checks it before anything
     * else, and here it only closes the progress dialog.
     */
    boolean loginCanceled;

    Employee currentEmployee;
    /**
     * Worked out once in onCreate. It decides whether the login dialog may appear and which
     * options menu is inflated.
     */
    boolean hasEmployees;

    private GlobalState globalState;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        globalState = (GlobalState) getApplication();

        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_rental_menu);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle("Job Selection Menu");
        setSupportActionBar(toolbar);

        // The activity expects extras to be present; Bundle.getInt returns 0 when "_id" is
        // missing.
        Bundle extras = getIntent().getExtras(); // the row id of the selected
        // equipment is passed in via
        // the intent extras
        int selectedEqRowId = extras.getInt("_id");
        databaseHelper = globalState.getDbHelper();
        menuSelectedEquipment = databaseHelper.equipmentDataSource
                .queryForEquipmentByRowId(selectedEqRowId);

        currentEmployee = PreferenceHelper.getCurrentLoggedInEmployee(
                this, databaseHelper);
        employeeLoginDialogFactory = new EmployeeLoginDialogFactory(this, databaseHelper);

        // Any employee record at all turns on the employee login flow.
        hasEmployees = databaseHelper.employeeDataSource
                .queryForAllEmployees().size() > 0;
        // The login dialog appears only when employees exist and no one is logged in yet; with no
        // employees, work goes on without one.
        if (hasEmployees && currentEmployee == null)
        {
            employeeLoginDialogFactory.buildDialog().show();
        }

        // Takes the current time first and then lets a saved value win, so events made before a
        // rotation still count as new for the notification email.
        jobMenuStartTime = System.currentTimeMillis();
        if (savedInstanceState != null)
        {
            eventsHaveBeenEdited = savedInstanceState.getBoolean("events_have_been_edited", false);
            jobMenuStartTime = savedInstanceState.getLong("job_menu_start_time", jobMenuStartTime);
        }

        // The order of adds fixes the positions the click switch relies on: Inspection 0,
        // Maintenance 1, Repair 2, Website 3, Events 4. Inserting an item shifts every case after
        // it.
        ArrayList<SigiloMenuItem> menuItems = new ArrayList<SigiloMenuItem>();
        menuItems.add(new SigiloMenuItem("Inspection", this.getResources().getDrawable(android.R.drawable.ic_menu_search))); // index
        // constant:
        // 0
        menuItems.add(new SigiloMenuItem("Maintenance", this.getResources().getDrawable(android.R.drawable.ic_menu_preferences)));// index
        // constant:
        // 1
        menuItems.add(new SigiloMenuItem("Repair", this.getResources().getDrawable(R.drawable.repair)));// index
        // constant:
        // 2
        menuItems.add(new SigiloMenuItem("Website", this.getResources().getDrawable(R.drawable.webgray)));// index
        // constant:
        // 3
        menuItems.add(new SigiloMenuItem("Events", this.getResources().getDrawable(android.R.drawable.ic_menu_today)));// index
        // constant:
        // 4

        ListView menuItemsListView = (ListView) findViewById(R.id.listViewMenu);
        MenuListViewAdapter mlva = new MenuListViewAdapter(getLayoutInflater(), this,
                R.layout.activity_listview_menu_cell, menuItems);
        menuItemsListView.setAdapter(mlva);
        menuItemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int index, long arg3)
            {
                // Dispatches on the tapped row position. Case 4 has no break, but it is the last
                // case, so nothing falls through.
                switch (index)
                {
                    case 0:
                        Intent intent = new Intent(JobSelectionMenu.this,
                                MenuInspection.class);
                        // Without a logged-in employee the event screen gets no employee extra at
                        // all.
                        if (currentEmployee != null)
                        {
                            intent.putExtra(EXTRA_EMPLOYEE_UUID, currentEmployee.syncUUID);
                        }
                        startActivityForResult(intent, EVENTS_EDITED_RESPONSE_CODE); // start
                        // the
                        // event
                        // activity
                        break;
                    case 1:
                        Intent maintenanceIntent = new Intent(
                                JobSelectionMenu.this,
                                MaintenanceEventActivity.class);

                        if (currentEmployee != null)
                        {
                            maintenanceIntent.putExtra(EXTRA_EMPLOYEE_UUID, currentEmployee.syncUUID);
                        }
                        startActivityForResult(maintenanceIntent,
                                EVENTS_EDITED_RESPONSE_CODE); // start the event
                        // activity
                        break;
                    case 2:
                        Intent repairIntent = new Intent(
                                JobSelectionMenu.this,
                                RepairEventActivity.class);
                        if (currentEmployee != null)
                        {
                            repairIntent.putExtra(EXTRA_EMPLOYEE_UUID, currentEmployee.syncUUID);
                        }
                        startActivityForResult(repairIntent,
                                EVENTS_EDITED_RESPONSE_CODE); // start the event
                        // activity
                        break;
                    case 3:
                        // The address is passed through ServerUrl.resolve before parsing. The page
                        // is opened with a plain start rather than for a result, so it never marks
                        // events as edited.
                        Uri uri = Uri
                                .parse(com.synorel.sigilo.util.ServerUrl.resolve("http://www.company.example/menu_page.php"));
                        Intent iRentalPage = new Intent(Intent.ACTION_VIEW, uri);

                        startActivity(iRentalPage);
                        break;
                    case 4:
                        Intent eventEditIntent = new Intent(
                                JobSelectionMenu.this,
                                ActivityEditEvent.class);
                        if (currentEmployee != null)
                        {
                            eventEditIntent.putExtra(EXTRA_EMPLOYEE_UUID, currentEmployee.syncUUID);
                        }
                        startActivityForResult(eventEditIntent,
                                EVENTS_EDITED_RESPONSE_CODE); // start
                        // the
                        // event
                        // activity

                }

            }

        });

    }

    /**
     * Saves the two values that onCreate restores, so a rotation neither drops the exit prompt nor
     * resets the event cutoff time.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean("events_have_been_edited", eventsHaveBeenEdited);
        outState.putLong("job_menu_start_time", jobMenuStartTime);
    }

    @Override
    public void onBackPressed()
    {
        // With no reported edits, Back behaves normally and the exit dialog never appears.
        if (eventsHaveBeenEdited)
        {
            showExitDialog();
        } else
        {
            super.onBackPressed();
        }
    }

    /**
     * Offers four choices whose list positions 0 to 3 match the which branches below; Cancel only
     * closes the dialog.
     */
    private void showExitDialog()
    {
        ArrayList<String> list = new ArrayList<String>();
        list.add("Write To SMiT-Chip");
        list.add("Sync with cloud");
        list.add("Send event email notification");
        list.add("Skip");

        new MaterialDialog.Builder(this).title("Work Completed!")
                .content("An event has been created, do you want to sync this data to the cloud, write it to the tag, or send an event notification?)")
                .items(list).itemsCallback(new MaterialDialog.ListCallback()
                {
                    public void onSelection(MaterialDialog dialog, View view,
                                            int which, CharSequence text)
                    {
                        if (which == 0)
                        {
                            // Gets the row id by looking up the equipment by asset number, then
                            // sends both the row id and the asset number to the tag writer. A
                            // result of NFC_WRITE_RESULT_CODE later finishes this activity.
                            Intent ntIntent = new Intent(JobSelectionMenu.this,
                                    WriteNFCTag.class);
                            // row id of the equipment that matches the
                            // current asset number
                            int equipmentRowID = databaseHelper.equipmentDataSource
                                    .queryForEquipmentWithEventsWithAssetNumber(
                                            menuSelectedEquipment.assetNumber,
                                            globalState.getEventCodeLookup())
                                    .rowId;
                            ntIntent.putExtra("_id", equipmentRowID);
                            ntIntent.putExtra(GlobalState.ASSET_TO_WRITE, menuSelectedEquipment.assetNumber);
                            startActivityForResult(ntIntent,
                                    NFC_WRITE_RESPONSE_CODE);
                        } else if (which == 1)
                        {
                            // attempt to sync with cloud
                            loginAndSyncTask = new LoginAndSyncTask(
                                    globalState, databaseHelper, JobSelectionMenu.this,
                                    JobSelectionMenu.this);
                            loginAndSyncTask.login();
                            // Resets the cancel flag so a cancel from an earlier attempt does not
                            // hide this attempt's progress.
                            loginCanceled = false;
                            progressDialog = SyncDialogs
                                    .buildConnectingDialog(JobSelectionMenu.this,
                                            new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which)
                                                {
                                                    loginCanceled = true;
                                                }
                                            });
                            progressDialog.show();

                        } else if (which == 2)
                        {
                            // Reloads the equipment by row id to get its current events, including
                            // those the event screens just saved.
                            EquipmentWithEvents createNotification = databaseHelper.equipmentDataSource
                                    .queryForEquipmentWithEventsByRowId(menuSelectedEquipment
                                            .rowId); // get equipment with
                            // all current
                            // events
                            ArrayList<EquipmentEvent> mostRecentEvents = new ArrayList<EquipmentEvent>(); // list
                            // of
                            // events
                            // created
                            // since
                            // the
                            // menu
                            // was
                            // opened

                            for (int x = 0; x < createNotification.maintenenceEvents
                                    .size(); x++)
                            {
                                if (createNotification.maintenenceEvents.get(x).time > jobMenuStartTime) // add
                                // the
                                // recent
                                // maintenance
                                // events
                                // to
                                // the
                                // list
                                {
                                    mostRecentEvents
                                            .add(createNotification.maintenenceEvents
                                                    .get(x));
                                }
                            }

                            for (int x = 0; x < createNotification.repairEvents
                                    .size(); x++)
                            {
                                if (createNotification.repairEvents.get(x).time > jobMenuStartTime)
                                {
                                    mostRecentEvents
                                            .add(createNotification.repairEvents
                                                    .get(x));
                                }
                            }

                            for (int x = 0; x < createNotification.inspectionEvents
                                    .size(); x++)
                            {
                                if (createNotification.inspectionEvents.get(x).time > jobMenuStartTime)
                                {
                                    mostRecentEvents
                                            .add(createNotification.inspectionEvents
                                                    .get(x));
                                }

                            }

                            // Called even when the list is empty; the email then holds only the
                            // header and the equipment lines.
                            sendEventNotificationEmail(menuSelectedEquipment,
                                    mostRecentEvents);
                        } else if (which == 3)
                        {
                            // Skip leaves without writing, syncing or mailing.
                            JobSelectionMenu.this.finish(); // skip and
                            // finish the
                            // activity
                        }

                    }
                }).negativeText("Cancel").show();

    }

    /**
     * Builds a plain-text body with a header, the asset number and name, then one "group type:
     * type name" entry per event, followed by a blank line. For example, two new events give two
     * such entries after the name. The body is sent through a chooser, and a toast appears if no
     * app can take it.
     */
    private void sendEventNotificationEmail(Equipment completedWorkEquipment, ArrayList<EquipmentEvent> mostRecentEventList)
    {
        String msgText = "The following maintenance events have been completed in sigilo: \r\n";
        msgText += "For Equipment: \r\n";
        msgText += "Asset number: " + completedWorkEquipment.assetNumber
                + "\r\n";
        msgText += "Name: " + completedWorkEquipment.name + "\r\n\r\n";

        for (int x = 0; x < mostRecentEventList.size(); x++)
        {
            // Each event's type is fetched twice, once for the group and once for the name.
            msgText += mostRecentEventList.get(x).getEventType(databaseHelper).eventGroupType
                    + ": "
                    + mostRecentEventList.get(x).getEventType(databaseHelper).eventTypeName
                    + "\r\n\r\n";
        }

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email messages.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                "Sigilo: Maintenance Complete");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, msgText);
        try
        {
            // The chooser lets the user pick among apps that can send the message; the catch
            // handles the case where none is found.
            startActivity(Intent.createChooser(emailIntent,
                    "Send work order notification..."));
        } catch (ActivityNotFoundException ex)
        {
            Toast.makeText(JobSelectionMenu.this,
                    "There are no email clients installed.", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Each request code is checked only against its own result code. Edits set a flag and wait for
     * Back, while a finished tag write closes the menu at once.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // check if the job actually needs to be completed
        if (requestCode == EVENTS_EDITED_RESPONSE_CODE)
        {
            if (resultCode == EVENTS_EDITED_RESULT_CODE)
            {
                eventsHaveBeenEdited = true;
            }
        } else if (requestCode == NFC_WRITE_RESPONSE_CODE)
        {
            if (resultCode == NFC_WRITE_RESULT_CODE)
            {
                this.finish();
            }
        }

    }

    /**
     * Stores the employee both in the field and in preferences, so later screens and later
     * onCreate calls see the same login. invalidateOptionsMenu causes the menu to be prepared
     * again, and onPrepareOptionsMenu then shows the new name.
     */
    public void updateCurrentEmployee(Employee employee)
    {
        this.currentEmployee = employee;
        PreferenceHelper.setCurrentLoggedInEmployee(this, this.currentEmployee);
        invalidateOptionsMenu(); // Forces a redraw of the menu
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The employee menu, which holds the name item, is used only when employees exist;
        // otherwise a menu without that item is inflated.
        if (hasEmployees)
        {
            getMenuInflater().inflate(R.menu.job_selection_employee_menu, menu);

            if (currentEmployee != null)
            {
                MenuItem employeeMenuItem = menu.findItem(R.id.menuEmployeeName);
                employeeMenuItem.setTitle(currentEmployee.employeeName);
            }
        } else
        {
            getMenuInflater().inflate(R.menu.job_selection_no_employee_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Sets the name title again each time the menu is prepared, so a login made after the menu was
     * built is shown. Returning true keeps the menu visible.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (hasEmployees)
        {
            if (currentEmployee != null)
            {
                MenuItem employeeMenuItem = menu.findItem(R.id.menuEmployeeName);
                employeeMenuItem.setTitle(currentEmployee.employeeName);
            }
        }
        return true;
    }

    /**
     * Tapping the employee name reopens the login dialog. The parts screen gets the selected
     * equipment's row id under "_id", and the help item opens the address from resources.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean ret = true;
        switch (item.getItemId())
        {
            case R.id.menuEmployeeName:
                employeeLoginDialogFactory.buildDialog().show();
                break;
            case R.id.action_edit_parts:
                Intent editIntent = new Intent(this, ActivityEquipmentAddParts.class);

                editIntent.putExtra("_id", menuSelectedEquipment.rowId);

                startActivity(editIntent);
                break;
            case R.id.menu_help:
                // Opens the help page
                String url = getResources().getString(
                        R.string.help_job_selection_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;

            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Finishes the menu on any dismissal reported through DialogListener, whatever button was
     * chosen.
     */
    @Override
    public void onDialogDismissed(ButtonSelected selection)
    {
        finish();

    }

    /**
     * All updates are moved to the UI thread before the dialogs are touched, whatever thread the
     * sync task calls from.
     */
    @Override
    public void syncStateChange(final SyncProgress updatedProgress)
    {
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (loginCanceled)
                {
                    dismissProgressDialog();
                    return;
                }
                // The two progress states only change the message. Each final state closes the
                // progress dialog and then shows a matching result dialog, and any other state is
                // ignored.
                switch (updatedProgress)
                {
                    case PROGRESS_SYNC_CONNECTING:
                        progressDialog.setMessage("Connecting to Cloud...");
                        break;
                    case PROGRESS_SYNCING:
                        progressDialog.setMessage("Syncing With Cloud..");
                        break;
                    case RESULT_SYNC_SUCCESS:
                        dismissProgressDialog();
                        SyncDialogs.buildSyncSuccessfulDialog(JobSelectionMenu.this,
                                loginAndSyncTask.getSyncNotification(), JobSelectionMenu.this).show();
                        break;
                    case RESULT_SYNC_FAIL:
                        dismissProgressDialog();
                        SyncDialogs.buildSyncFailedDialog(JobSelectionMenu.this).show();
                        break;
                    case RESULT_NO_CONNECT:
                        dismissProgressDialog();
                        SyncDialogs.buildConnectionFailedDialog(JobSelectionMenu.this).show();
                        break;
                    case RESULT_SYNC_ACCESS_DENIED:
                        dismissProgressDialog();
                        SyncDialogs.buildInvalidAccount(JobSelectionMenu.this).show();
                        break;
                    default:
                        // Do nothing
                        break;
                }
            }
        });
    }

    /**
     * The isShowing check lets a cancel and a final state both call this without dismissing a
     * dialog that is already closed.
     */
    private void dismissProgressDialog()
    {
        if (progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }
}
