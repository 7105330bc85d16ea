/*
 * Lets the user choose a work order type to create for one piece of equipment, then offers to
 * sync, email a notice or just close when leaving. onCreate loads the equipment named by the
 * intent's row id into a static field, which the menu, the email builder and the order query all
 * read. Each choice starts ActivityCreateWorkOrder for a result. A 201 result sets
 * eventsHaveBeenEdited, which routes back presses through the exit dialog. Sync progress returns
 * through syncStateChange, and the email option filters orders by the time this menu was opened.
 */
package com.synorel.sigilo;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.synorel.sigilo.cloud.LoginAndSyncTask;
import com.synorel.sigilo.cloud.SyncDialogs;
import com.synorel.sigilo.cloud.SyncProgress;
import com.synorel.sigilo.cloud.SyncTaskEventListener;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.WorkOrder;
import com.synorel.sigilo.jobSelection.dialogs.DialogListener;
import com.synorel.sigilo.ui.MenuListViewAdapter;
import com.synorel.sigilo.ui.SigiloMenuItem;

import java.util.ArrayList;

public class ActivityWorkOrderMenu extends AppCompatActivity implements SyncTaskEventListener, DialogListener{

    /**
     * Extra key under which the chosen type string, INSPECTION, MAINTENANCE or REPAIR, is passed
     * to ActivityCreateWorkOrder.
     */
    public static final String WORK_ORDER_TYPE = "work_order_type";

    private DatabaseHelper databaseHelper;
    private GlobalState globalState;
    /**
     * Set only by a 201 result for request 101 and kept across recreation. It decides whether back
     * shows the exit dialog.
     */
    private boolean eventsHaveBeenEdited = false;
    /**
     * Static, so it is shared by every instance of this activity and outlives each one. Each
     * onCreate overwrites it with the equipment for its own _id.
     */
    public static Equipment menuSelectedEquipment;
    LoginAndSyncTask loginAndSyncTask;
    ProgressDialog progressDialog;
    /**
     * Set by the cancel button of the connecting dialog, whose handler only sets this flag. After
     * that, syncStateChange just dismisses the progress dialog and ignores the update.
     */
    boolean loginCanceled;
    /**
     * Wall-clock milliseconds when the menu was first opened. Orders with a later dateRequested
     * count as new in the email.
     */
    private long workOrderMenuStartTime;
    private static final int REQUEST_SEND_EMAIL = 77;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalState = ((GlobalState) getApplication());
        requestWindowFeature(Window.FEATURE_ACTION_BAR);

        // Taken before the saved state is read, so it acts as the default. After recreation the
        // saved value replaces it, and the filter keeps counting from the first opening.
        workOrderMenuStartTime = System.currentTimeMillis();
        if (savedInstanceState != null) {
            eventsHaveBeenEdited = savedInstanceState.getBoolean("events_have_been_edited", false);
            workOrderMenuStartTime = savedInstanceState.getLong("work_order_menu_start_time", workOrderMenuStartTime);
        }

        setContentView(R.layout.activity_rental_menu);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        myToolbar.setTitle("Work Order Menu");
        setSupportActionBar(myToolbar);



        // The launching intent must carry an int _id extra. With no extras at all, getExtras
        // returns null and this line throws; a missing key yields 0.
        int id = this.getIntent().getExtras().getInt("_id");

        databaseHelper = globalState.getDbHelper();

        // The row's rowId is handed to each create screen. Its cloudUUID, assetNumber and name are
        // used later by the email option.
        menuSelectedEquipment = databaseHelper.equipmentDataSource.queryForEquipmentByRowId(id);

        ArrayList<SigiloMenuItem> itemList = new ArrayList<>();
        itemList.add(new SigiloMenuItem("Inspection", getResources().getDrawable(android.R.drawable.ic_menu_search)));
        itemList.add(new SigiloMenuItem("Maintenance", getResources().getDrawable(android.R.drawable.ic_menu_manage)));
        itemList.add(new SigiloMenuItem("Repair",getResources().getDrawable(R.drawable.repair)));


        ListView itemsMenuListView;

        itemsMenuListView = (ListView) findViewById(R.id.listViewMenu);
        itemsMenuListView.setAdapter(new MenuListViewAdapter(getLayoutInflater(), this, R.layout.activity_listview_menu_cell, itemList));

        itemsMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // request code 101: new work order created
                switch (position){

                    case 0:
                        Intent intent = new Intent(ActivityWorkOrderMenu.this, ActivityCreateWorkOrder.class);
                        intent.putExtra(WORK_ORDER_TYPE, "INSPECTION");
                        intent.putExtra("_id", menuSelectedEquipment.rowId);
                        // All three types share request code 101, so onActivityResult can only
                        // tell whether an order was saved, not which type it was.
                        startActivityForResult(intent, 101);
                        break;

                    case 1:
                        intent = new Intent(ActivityWorkOrderMenu.this, ActivityCreateWorkOrder.class);
                        intent.putExtra(WORK_ORDER_TYPE, "MAINTENANCE");
                        intent.putExtra("_id", menuSelectedEquipment.rowId);
                        startActivityForResult(intent, 101);
                        break;

                    case 2:
                        intent = new Intent(ActivityWorkOrderMenu.this, ActivityCreateWorkOrder.class);
                        intent.putExtra(WORK_ORDER_TYPE, "REPAIR");
                        intent.putExtra("_id", menuSelectedEquipment.rowId);
                        startActivityForResult(intent, 101);
                        break;
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate restores both values. Losing the start time would reset it to the recreation
        // moment and drop orders created before a rotation from the email.
        outState.putBoolean("events_have_been_edited", eventsHaveBeenEdited);
        outState.putLong("work_order_menu_start_time", workOrderMenuStartTime);
    }

    @Override
    public void onBackPressed() {
        // When no work order has been saved, back behaves normally. Once one has, leaving goes
        // through the exit dialog, whose choices finish the activity.
        if (eventsHaveBeenEdited)
        showExitDialog();
        else
            super.onBackPressed();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result code 201: a work order was saved
        if (requestCode == 101){
            // Any other result code, such as a cancel, leaves the flag unchanged.
            if (resultCode == 201){
                eventsHaveBeenEdited = true;
            }
        }else if (requestCode == REQUEST_SEND_EMAIL){
            finish();
        }
    }

    /**
     * Builds a plain-text body with CRLF line endings. It contains a header line, each order's
     * outputForEmailNotification text in list order, a blank line, then the equipment's asset
     * number and name. An empty list still produces the header and equipment lines.
     */
    private void sendWorkOrderEmail(ArrayList<WorkOrder> orders){

        String message = "New work orders have been created in Sigilo. Sync your app and complete the following events: \r\n";

        for (int i = 0; i < orders.size(); i ++){
            message+= orders.get(i).outputForEmailNotification();
        }

        message+= "\r\n";

        message+="For Equipment:\r\n";
        message+="Asset number: " + menuSelectedEquipment.assetNumber + "\r\n";
        message+="Name: " + menuSelectedEquipment.name + "\r\n";

        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type steers the chooser toward email apps. The subject joins asset
        // number and name with a dash; asset 12 named Loader gives 12-Loader.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_SUBJECT, menuSelectedEquipment.assetNumber + "-" + menuSelectedEquipment.name);
        i.putExtra(Intent.EXTRA_TEXT, message);
        // Started for a result so that returning from the chooser reaches onActivityResult with
        // REQUEST_SEND_EMAIL and closes this menu. If nothing can handle the intent, a toast
        // appears and the menu stays open.
        try {
            startActivityForResult(Intent.createChooser(i, "Send work order notification..."), REQUEST_SEND_EMAIL);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offers three list choices. The Cancel button only closes the dialog and leaves the user on
     * this menu.
     */
    private void showExitDialog(){

        final ArrayList<String> names = new ArrayList<>();
        names.add("Sync with cloud");
        names.add("Send work order email notification");
        names.add("Skip");

        new MaterialDialog.Builder(this)
                .title("Work Completed!")
                .content("New work orders have been created. Do you want to sync this data to the cloud or send an event notification?)")
                .items(names)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {

                        if (position == 0){
                            // The task gets this activity both as context and as
                            // SyncTaskEventListener, so its progress comes back through
                            // syncStateChange. loginCanceled is reset on each attempt so that a
                            // cancel from an earlier attempt does not hide this one.
                            loginAndSyncTask = new LoginAndSyncTask(globalState, databaseHelper, ActivityWorkOrderMenu.this, ActivityWorkOrderMenu.this);
                            loginAndSyncTask.login();
                            loginCanceled = false;
                            // The progress dialog is built only here, so syncStateChange and
                            // dismissProgressDialog depend on this option having run first.
                            progressDialog = SyncDialogs.buildConnectingDialog(ActivityWorkOrderMenu.this, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    loginCanceled = true;
                                }
                            });
                            progressDialog.show();

                        } else if (position == 1){

                            // only the work orders created since this menu was opened
                            ArrayList<WorkOrder> filteredOrders = new ArrayList<>();
                           ArrayList<WorkOrder> allOrders = databaseHelper.workOrderDbHelper.queryForWorkOrders(menuSelectedEquipment.cloudUUID);

                            for (int i = 0; i < allOrders.size(); i ++ ){
                                // The comparison is strictly later. With the menu opened at 1000,
                                // an order dated 1500 is included, and orders dated 1000 or 900
                                // are not.
                                if (allOrders.get(i).dateRequested > workOrderMenuStartTime)
                                    filteredOrders.add(allOrders.get(i));
                            }



                            sendWorkOrderEmail(filteredOrders);
                        }else if (position == 2){
                            // Skip leaves the menu without syncing or emailing.
                            finish();
                        }

                    }
                })
                .negativeText("Cancel")
                .show();
    }

    @Override
    public void syncStateChange(final SyncProgress updatedProgress) {

        // Sync callbacks can arrive off the main thread, so dialog updates are posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After a cancel, every later update, success or failure, only closes the progress
                // dialog, and no result dialog is shown.
                if (loginCanceled) {
                    dismissProgressDialog();
                    return;
                }

                // Progress states only change the dialog text. Result states close it and open the
                // matching result dialog, and a state with no case is ignored.
                switch (updatedProgress){

                    case RESULT_SYNC_SUCCESS:
                        dismissProgressDialog();
                        // Only the success dialog receives this activity as its DialogListener, so
                        // closing it reaches onDialogDismissed and finishes the menu. The other
                        // result dialogs are built without a listener.
                        SyncDialogs.buildSyncSuccessfulDialog(ActivityWorkOrderMenu.this, loginAndSyncTask.getSyncNotification(), ActivityWorkOrderMenu.this).show();

                        break;

                    case PROGRESS_SYNC_CONNECTING:
                        progressDialog.setMessage("Connecting to Cloud...");
                        break;
                    case PROGRESS_SYNCING:
                        progressDialog.setMessage("Syncing With Cloud..");
                        break;

                    case RESULT_SYNC_ACCESS_DENIED:
                        dismissProgressDialog();
                        SyncDialogs.buildInvalidAccount(ActivityWorkOrderMenu.this).show();

                        break;

                    case RESULT_SYNC_FAIL:
                        dismissProgressDialog();
                        SyncDialogs.buildSyncFailedDialog(ActivityWorkOrderMenu.this).show();

                        break;
                    case RESULT_NO_CONNECT:
                        dismissProgressDialog();
                        SyncDialogs.buildConnectionFailedDialog(ActivityWorkOrderMenu.this).show();
                        break;

                }
            }
        });
    }

    /**
     * isShowing guards against dismissing a dialog that is already closed. progressDialog must
     * already have been created by the sync option.
     */
    private void dismissProgressDialog(){
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * The button is not inspected, so any way of closing the success dialog finishes the activity.
     */
    @Override
    public void onDialogDismissed(ButtonSelected buttonClicked) {
        finish();
    }
}
