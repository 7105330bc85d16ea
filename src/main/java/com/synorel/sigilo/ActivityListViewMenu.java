/*
 * Main menu screen: it builds the list of entries and maps taps to other activities. A "Rental"
 * entry is shown first only when PreferenceHelper reports app level 3, and taps are turned into a
 * fixed index so the switch cases keep the same meaning either way. The Sync entry creates a
 * LoginAndSyncTask with this activity as listener. Progress then comes back through
 * syncStateChange, which on the UI thread updates or dismisses the progress dialog and shows a
 * result dialog. loginCanceled is shared between the cancel button and that callback. The
 * hour-fetch entry counts equipment by hour meter type and offers three import choices, disabling
 * a button when no equipment of its type exists.
 */
package com.synorel.sigilo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.synorel.sigilo.bluetooth.ImportHoursActivity;
import com.synorel.sigilo.cloud.LoginAndSyncTask;
import com.synorel.sigilo.cloud.SyncDialogs;
import com.synorel.sigilo.cloud.SyncProgress;
import com.synorel.sigilo.cloud.SyncTaskEventListener;
import com.synorel.sigilo.hourmeter.ActivityScanBLEHourMeterBeacons;
import com.synorel.sigilo.jobSelection.dialogs.DialogListener;
import com.synorel.sigilo.ui.MenuListViewAdapter;
import com.synorel.sigilo.ui.SigiloMenuItem;
import com.synorel.sigilo.util.PreferenceHelper;

import java.util.ArrayList;

public class ActivityListViewMenu extends AppCompatActivity implements SyncTaskEventListener, DialogListener {
    GlobalState globalState;
    /**
     * Replaced on every sync tap; syncStateChange reads its sync notification when a run succeeds.
     */
    LoginAndSyncTask loginAndSyncTask;
    /**
     * Null until the first sync tap; dismissProgressDialog and syncStateChange assume it has been
     * set.
     */
    ProgressDialog progressDialog;
    /**
     * Set by the cancel button; once true, later sync states only close the dialog.
     */
    boolean loginCanceled;
    private DatabaseHelper databaseHelper;
    /**
     * Defaults to 1 until onCreate reads the stored level. The item click listener reads it to
     * shift positions.
     */
    int appLevel = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalState = (GlobalState) getApplication();
        databaseHelper = globalState.getDbHelper();

        setContentView(R.layout.activity_listview_menu);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle("Main Menu");
        setSupportActionBar(toolbar);

        //Get UserAppLevel, rebuild the menu with rental menu item if UserAppLevel == 3
        appLevel = PreferenceHelper.getUserAppLevel(this);
        ArrayList<SigiloMenuItem> uiList = new ArrayList<>();
        // This menu uses the level from PreferenceHelper, while the Sync case below checks
        // globalState.getAppLevel() instead.
        if (appLevel == 3) {
            uiList.add(new SigiloMenuItem("Rental", getResources().getDrawable(android.R.drawable.ic_menu_revert)));
        }

        uiList.add(new SigiloMenuItem("Job Selection", getResources().getDrawable(R.drawable.work)));
        uiList.add(new SigiloMenuItem("Work Orders", getResources().getDrawable(R.drawable.work)));
        uiList.add(new SigiloMenuItem("View Equipment", getResources().getDrawable(R.drawable.view)));
        uiList.add(new SigiloMenuItem("View Reports", getResources().getDrawable(R.drawable.report)));
        uiList.add(new SigiloMenuItem("GPS", getResources().getDrawable(R.drawable.geo)));
        uiList.add(new SigiloMenuItem("Fetch Equipment Hours", getResources().getDrawable(android.R.drawable.ic_menu_recent_history)));
        uiList.add(new SigiloMenuItem("Setup", getResources().getDrawable(android.R.drawable.ic_menu_manage)));
        uiList.add(new SigiloMenuItem("Sync", getResources().getDrawable(R.drawable.cloud)));

        final ListView listView = (ListView) findViewById(R.id.listViewMenu);
        // The order of uiList must match the switch in the click listener: with Rental the rows
        // are 0 to 8; without it they are 0 to 7 and shifted by one.
        listView.setAdapter(new MenuListViewAdapter(
                getLayoutInflater(),
                this,
                R.layout.activity_listview_menu_cell,
                uiList));

        FloatingActionButton floatingActionButton = (FloatingActionButton) findViewById(R.id.buttonEnterpriseWebsite);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the address returned by ServerUrl.resolve in whatever app handles
                // ACTION_VIEW.
                Uri webpage = Uri.parse(com.synorel.sigilo.util.ServerUrl.resolve("http://www.fleet-portal.example/menu_page.php"));
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(intent);
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // without the rental entry every position shifts by one
                int comboIndex;
                // Example: at level 1, tapping the first row, "Job Selection" at position 0, gives
                // comboIndex 1; at level 3, position 0 is Rental and maps to case 0.
                if (appLevel != 3)
                    comboIndex = position + 1;
                else
                    comboIndex = position;
                switch (comboIndex) {
                    case 0://RENTAL Only for appLevel == 3
                        startActivity(new Intent(ActivityListViewMenu.this, ActivityRentalMenu.class));
                        break;

                    case 1:
                        Intent intent = new Intent(ActivityListViewMenu.this, ActivityEquipmentSelection.class);
                        // The destination is passed as an enum ordinal, so reordering
                        // EquipmentSelectionDestinations changes which screen each case opens.
                        intent.putExtra("DESTINATION", ActivityEquipmentSelection.EquipmentSelectionDestinations.JOB_SELECTION.ordinal());
                        startActivity(intent);
                        break;

                    case 2:
                        Intent intent1 = new Intent(ActivityListViewMenu.this, ActivityEquipmentSelection.class);
                        intent1.putExtra("DESTINATION", ActivityEquipmentSelection.EquipmentSelectionDestinations.WORK_ORDERS.ordinal());
                        startActivity(intent1);
                        break;
                    case 3:
                        Intent intent2 = new Intent(ActivityListViewMenu.this, ActivityEquipmentSelection.class);
                        intent2.putExtra("DESTINATION", ActivityEquipmentSelection.EquipmentSelectionDestinations.VIEW_EQUIPMENT.ordinal());
                        startActivity(intent2);
                        break;
                    case 4:
                        startActivity(new Intent(ActivityListViewMenu.this, ActivityViewReportMenu.class));
                        break;
                    case 5:
                        startActivity(new Intent(ActivityListViewMenu.this, ActivityGPSMenu.class));
                        break;
                    case 6:
                        // Counts equipment with hour meter type 0 and type 1 so the dialog can
                        // disable the button for a type with no equipment.
                        int totalNonBLEEquipment = databaseHelper.equipmentDataSource.queryForAllEquipmentWithHourMeterType(0).size();
                        int totalBLEEquipment = databaseHelper.equipmentDataSource.queryForAllEquipmentWithHourMeterType(1).size();
                        showMeshOrBTLEHourInput(totalNonBLEEquipment, totalBLEEquipment);
                        break;
                    case 7:
                        startActivity(new Intent(ActivityListViewMenu.this, ActivitySetupMenu.class));
                        break;
                    case 8:
                        // Only global app levels 3 and 4 start a sync; every other level gets the
                        // enterprise-only dialog.
                        if ((globalState.getAppLevel() == 4) || (globalState.getAppLevel() == 3)) { // ent / lunbr
                            loginAndSyncTask = new LoginAndSyncTask(globalState, databaseHelper, ActivityListViewMenu.this, ActivityListViewMenu.this);
                            loginAndSyncTask.login();
                            // Reset on each new sync so a cancel from an earlier run does not
                            // close this run's dialog.
                            loginCanceled = false;
                            progressDialog = SyncDialogs.buildConnectingDialog(ActivityListViewMenu.this, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The login already started keeps running, but its later
                                    // states only close the progress dialog.
                                    loginCanceled = true;
                                }
                            });
                            progressDialog.show();
                        } else { // no sync for basic - standard users
                            showEnterpriseOnlyDialog();
                        }
                        break;

                    default:
                        break;
                }

            }
        });

    }

    /**
     * Offers three ways to import hours, each button starting its own activity. The counts decide
     * which of the first two buttons stay enabled; manual entry is always available.
     */
    private void showMeshOrBTLEHourInput(int totalNonBLEEquipment, int totalBLEEquipment) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Hour Meter Scan");
        alert.setMessage("Which hour meter type do you want to import?");
        // Button One, BTLE
        alert.setPositiveButton("20025 - Individual", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent mainActivity = new Intent(ActivityListViewMenu.this, ActivityScanBLEHourMeterBeacons.class);
                startActivity(mainActivity);
            }
        });
        // Button Two, Mesh Network
        alert.setNeutralButton("10012 - Fleet", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent hourMeterActivity = new Intent(ActivityListViewMenu.this, ImportHoursActivity.class);
                startActivity(hourMeterActivity);
            }
        });
        // Manual Entry Button
        alert.setNegativeButton("Manual Entry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent hourMeterActivity = new Intent(ActivityListViewMenu.this, ActivityManualHours.class);
                startActivity(hourMeterActivity);
            }
        });

        // AlertDialog.getButton returns the buttons only once the dialog is shown, so disabling
        // them has to come after show().
        final AlertDialog dialog = alert.create();
        dialog.show();

        // No type-1 equipment disables the positive button; no type-0 equipment below disables the
        // neutral one.
        if (totalBLEEquipment == 0) {
            // enable/disable button
            Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            button.setEnabled(false);
        }
        if (totalNonBLEEquipment == 0) {
            // enable/disable button
            Button button = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            button.setEnabled(false);
        }


    }

    /**
     * OK opens the hour-meter page from ServerUrl.resolve; Back does nothing beyond the dialog
     * closing itself.
     */
    private void showNoHourMetersDetectedDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Sigilo Fleet Management")
                .setMessage("No Equipment with Hour Meters detected. Tap 'OK' to visit our website and learn more!")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent browserIntent;
                        browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(com.synorel.sigilo.util.ServerUrl.resolve("http://www.fleet-vendor.example/hour-meter.php")));
                        startActivity(browserIntent);
                    }
                }).setNegativeButton("Back",
                new DialogInterface.OnClickListener() {

                    // Empty on purpose: the AlertDialog button already dismisses the dialog, and
                    // nothing else is needed.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    /**
     * The body is posted with runOnUiThread so the progress and result dialogs are always touched
     * on the UI thread, whatever thread the task reports from.
     */
    @Override
    public void syncStateChange(final SyncProgress updatedProgress) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After a cancel every later state only closes the dialog, so no result dialog
                // appears for a cancelled sync.
                if (loginCanceled) {
                    dismissProgressDialog();
                    return;
                }
                // Progress states only change the message; result states close the dialog and show
                // one outcome dialog. Any other value leaves the dialog as it is.
                switch (updatedProgress) {
                    case PROGRESS_SYNC_CONNECTING:
                        progressDialog.setMessage("Connecting to Cloud...");
                        break;
                    case PROGRESS_SYNCING:
                        progressDialog.setMessage("Syncing With Cloud..");
                        break;
                    case RESULT_SYNC_SUCCESS:
                        dismissProgressDialog();
                        // This activity is passed as the dialog listener, so onDialogDismissed is
                        // called when the success dialog is closed.
                        SyncDialogs.buildSyncSuccessfulDialog(ActivityListViewMenu.this, loginAndSyncTask.getSyncNotification(), ActivityListViewMenu.this).show();
                        break;
                    case RESULT_SYNC_FAIL:
                        dismissProgressDialog();
                        SyncDialogs.buildSyncFailedDialog(ActivityListViewMenu.this).show();
                        break;
                    case RESULT_NO_CONNECT:
                        dismissProgressDialog();
                        SyncDialogs.buildConnectionFailedDialog(ActivityListViewMenu.this).show();
                        break;
                    case RESULT_SYNC_ACCESS_DENIED:
                        dismissProgressDialog();
                        SyncDialogs.buildInvalidAccount(ActivityListViewMenu.this).show();
                        break;
                }
            }
        });
    }

    /**
     * Required by DialogListener; the button chosen in the sync success dialog triggers nothing
     * here.
     */
    @Override
    public void onDialogDismissed(DialogListener.ButtonSelected selected) {

    }

    /**
     * The isShowing check makes repeat calls harmless, for example a cancel followed by several
     * later states that each call this.
     */
    private void dismissProgressDialog() {
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     * Shown from the Sync entry for app levels other than 3 and 4; OK opens the programs page from
     * ServerUrl.resolve and Back just closes it.
     */
    private void showEnterpriseOnlyDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Sigilo Fleet Management")
                .setMessage("This is an Enterpise feature, tap 'OK' to visit our website and learn more!")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent browserIntent;
                        browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(com.synorel.sigilo.util.ServerUrl.resolve("http://www.fleet-vendor.example/programs.php")));
                        startActivity(browserIntent);
                    }
                }).setNegativeButton("Back",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }


}
