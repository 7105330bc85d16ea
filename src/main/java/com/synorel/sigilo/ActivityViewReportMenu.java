/*
 * Builds the reports menu, a list of twelve rows. The first four rows open in-app report screens.
 * Each of the other eight either opens a server report page in an external viewer or shows an
 * upgrade dialog. The app level from GlobalState decides how those eight rows are constructed, and
 * it is checked again at tap time to decide whether they open. Every server address carries the
 * stored email and password as an encoded query string and goes through ServerUrl.resolve before
 * Uri.parse.
 */
package com.synorel.sigilo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.synorel.sigilo.report.ActivityReportEventByDay;
import com.synorel.sigilo.ui.MenuListViewAdapter;
import com.synorel.sigilo.ui.SigiloMenuItem;
import com.synorel.sigilo.util.PreferenceHelper;

import java.util.ArrayList;

public class ActivityViewReportMenu extends AppCompatActivity{

    DatabaseHelper databaseHelper;
    private GlobalState globalState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rental_menu);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        myToolbar.setTitle("View Reports Menu");
        setSupportActionBar(myToolbar);

        // The cast succeeds only when GlobalState is the running Application class. GlobalState
        // supplies both the database helper and the app level used below.
        globalState = (GlobalState) getApplication();

        databaseHelper = globalState.getDbHelper();

        // Built once and captured as final by the click listener, so all eight server reports use
        // the credentials read when the activity was created.
        final String parameters = "email=" + Uri.encode(PreferenceHelper.getEmailAddress(this)) +
                "&password=" + Uri.encode(PreferenceHelper.getLoginPassword(this));

        // Row order is the contract with the switch below. Positions 0–3 are the in-app reports
        // and 4–11 the enterprise reports, so inserting or reordering an entry here must be
        // matched in the case numbers.
        ArrayList<SigiloMenuItem> itemList = new ArrayList<>();
        itemList.add(new SigiloMenuItem("Equipment Report", getResources().getDrawable(R.drawable.report)));
        itemList.add(new SigiloMenuItem("Event Report", getResources().getDrawable(android.R.drawable.ic_menu_sort_by_size)));
        itemList.add(new SigiloMenuItem("Maintenance Schedule Reports", getResources().getDrawable(android.R.drawable.ic_menu_report_image)));
        itemList.add(new SigiloMenuItem("Daily Events", getResources().getDrawable(android.R.drawable.ic_menu_today)));

        // Levels 3 and 4 get the enterprise rows through the two-argument constructor. Any other
        // level value falls to the else branch.
        if((globalState.getAppLevel() == 4)||(globalState.getAppLevel() == 3)){
            itemList.add(new SigiloMenuItem("Enterprise Equipment Report", getResources().getDrawable(R.drawable.report)));
            itemList.add(new SigiloMenuItem("Enterprise Equipment Utilization Report", getResources().getDrawable(android.R.drawable.ic_menu_manage)));
            itemList.add(new SigiloMenuItem("Enterprise Equipment Hours", getResources().getDrawable(android.R.drawable.ic_dialog_dialer)));
            itemList.add(new SigiloMenuItem("Enterprise Event Report", getResources().getDrawable(android.R.drawable.ic_menu_sort_by_size)));
            itemList.add(new SigiloMenuItem("Enterprise Hour Meter Scans", getResources().getDrawable(android.R.drawable.ic_menu_agenda)));
            itemList.add(new SigiloMenuItem("Enterprise Maintenance Schedule Reports", getResources().getDrawable(android.R.drawable.ic_menu_report_image)));
            itemList.add(new SigiloMenuItem("Enterprise Vehicle Registration Report", getResources().getDrawable(R.drawable.vehicleinspection)));
            itemList.add(new SigiloMenuItem("Enterprise Work Orders", getResources().getDrawable(R.drawable.work)));

        }else {

            // Other levels still get all eight enterprise rows, each with an extra false argument.
            // The list therefore always has twelve rows and positions 4–11 keep their meaning,
            // while the click handler rechecks the level itself.
            itemList.add(new SigiloMenuItem("Enterprise Equipment Report", getResources().getDrawable(R.drawable.report), false));
            itemList.add(new SigiloMenuItem("Enterprise Equipment Utilization Report", getResources().getDrawable(android.R.drawable.ic_menu_manage), false));
            itemList.add(new SigiloMenuItem("Enterprise Equipment Hours", getResources().getDrawable(android.R.drawable.ic_dialog_dialer), false));
            itemList.add(new SigiloMenuItem("Enterprise Event Report", getResources().getDrawable(android.R.drawable.ic_menu_sort_by_size), false));
            itemList.add(new SigiloMenuItem("Enterprise Hour Meter Scans", getResources().getDrawable(android.R.drawable.ic_menu_agenda), false));
            itemList.add(new SigiloMenuItem("Enterprise Maintenance Schedule Reports", getResources().getDrawable(android.R.drawable.ic_menu_report_image), false));
            itemList.add(new SigiloMenuItem("Enterprise Vehicle Registration Report", getResources().getDrawable(R.drawable.vehicleinspection), false));

            itemList.add(new SigiloMenuItem("Enterprise Work Orders", getResources().getDrawable(R.drawable.work), false));
        }


        ListView itemsMenuListView;

        itemsMenuListView = (ListView) findViewById(R.id.listViewMenu);
        // The adapter is handed the list built above, and the position passed to the click
        // listener is an index into that same list.
        itemsMenuListView.setAdapter(new MenuListViewAdapter(getLayoutInflater(), this, R.layout.activity_listview_menu_cell, itemList));

        itemsMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent;
                // Rows are matched by index only and the label text is never read. A position with
                // no case, such as a thirteenth row, does nothing.
                switch (position){

                    // Rows 0 and 1 open the same screen and differ only in the REPORTTYPE extra
                    // passed to it.
                    case 0:
                        intent = new Intent(ActivityViewReportMenu.this, EquipmentReportActivity.class);
                        intent.putExtra(EquipmentReportActivity.REPORTTYPE, EquipmentReportActivity.REPORTEQUIPMENT);
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(ActivityViewReportMenu.this, EquipmentReportActivity.class);
                        intent.putExtra(EquipmentReportActivity.REPORTTYPE, EquipmentReportActivity.REPORTEVENTS);
                        startActivity(intent);
                        break;
                    // The maintenance schedule and daily events rows open their own activities
                    // with no extras.
                    case 2:
                        intent = new Intent(ActivityViewReportMenu.this, ActivityMaintenanceAlerts.class);
                        startActivity(intent);
                        break;


                    case 3:
                        intent = new Intent(ActivityViewReportMenu.this, ActivityReportEventByDay.class);
                        startActivity(intent);
                        break;

                    // enterprise reports open only for app levels 3 and 4
                    case 4:
                        // The level is checked again at tap time because the lower-level branch
                        // above still adds the enterprise rows to the list. Without this check,
                        // those rows would open the reports for any level.
                        if((globalState.getAppLevel() == 4)||(globalState.getAppLevel() == 3)){
                            // ACTION_VIEW with an https Uri hands the page to whichever app the
                            // device resolves for it, outside this activity. startActivity throws
                            // ActivityNotFoundException if no app can handle the Uri.
                            Uri uri = Uri.parse(com.synorel.sigilo.util.ServerUrl.resolve("https://fleetportal.example/inventory_report.php?" + parameters));
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(myIntent);
                        }else showEnterpriseDialog();

                        break;
                    // Cases 5 to 11 repeat the pattern of case 4. Only the report page path
                    // changes, and each case reuses the shared parameters string.
                    case 5:
                        if((globalState.getAppLevel() == 4)||(globalState.getAppLevel() == 3)){
                            Uri uri = Uri.parse(com.synorel.sigilo.util.ServerUrl.resolve("https://fleetportal.example/equipment_utilization_report.php?" + parameters));
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(myIntent);
                        }else showEnterpriseDialog();

                        break;
                    case 6:
                        if((globalState.getAppLevel() == 4)||(globalState.getAppLevel() == 3)){
                            Uri uri = Uri.parse(com.synorel.sigilo.util.ServerUrl.resolve("https://fleetportal.example/equipment_hours.php?" + parameters));
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(myIntent);
                        }else showEnterpriseDialog();

                        break;

                    case 7:
                        if((globalState.getAppLevel() == 4)||(globalState.getAppLevel() == 3)){
                            Uri uri = Uri.parse(com.synorel.sigilo.util.ServerUrl.resolve("https://fleetportal.example/event_report.php?" + parameters));
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(myIntent);
                        }else showEnterpriseDialog();

                        break;

                    case 8:
                        if((globalState.getAppLevel() == 4)||(globalState.getAppLevel() == 3)){
                            Uri uri = Uri.parse(com.synorel.sigilo.util.ServerUrl.resolve("https://fleetportal.example/report_equipment_hour_scan.php?" + parameters));
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(myIntent);
                        }else showEnterpriseDialog();

                        break;

                    case 9:
                        if((globalState.getAppLevel() == 4)||(globalState.getAppLevel() == 3)){
                            Uri uri = Uri.parse(com.synorel.sigilo.util.ServerUrl.resolve("https://fleetportal.example/hour_alert.php?" + parameters));
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(myIntent);
                        }else showEnterpriseDialog();

                        break;

                    case 10:
                        if((globalState.getAppLevel() == 4)||(globalState.getAppLevel() == 3)){
                            Uri uri = Uri.parse(com.synorel.sigilo.util.ServerUrl.resolve("https://fleetportal.example/report_registration.php?" + parameters));
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(myIntent);
                        }else showEnterpriseDialog();

                        break;

                    case 11:
                        if((globalState.getAppLevel() == 4)||(globalState.getAppLevel() == 3)){
                            Uri uri = Uri.parse(com.synorel.sigilo.util.ServerUrl.resolve("https://fleetportal.example/work_order_report.php?" + parameters));
                            Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(myIntent);
                        }else showEnterpriseDialog();

                        break;
                }
            }
        });
    }


    /**
     * Every enterprise case shows this dialog when the level is neither 3 nor 4. It only informs
     * the user and offers a single button.
     */
    private void showEnterpriseDialog(){
        new MaterialDialog.Builder(this)
                .title("Sigilo Fleet Management")
                .icon(getResources().getDrawable(R.drawable.ab_icon))
                .maxIconSize(50)
                .titleColorRes(R.color.green)
                .positiveColorRes(R.color.green)
                .content("Upgrade to an enterprise account to use this feature. Call us at (555) 010-0199.")
                .positiveText("Ok")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    // The positive callback is empty, so tapping Ok just closes the dialog.
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    }
                })
                .show();
    }
}
