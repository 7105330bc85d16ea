/*
 * Builds a fixed eight-entry list in onCreate and handles each tap by its index, so the list order
 * and the switch cases have to stay aligned. The live-map preference is read once into hasLiveMap.
 * That value goes to the first item and also guards that item's case, so the two stay consistent.
 * "Tracker Settings" opens no screen directly. Instead, showTrackerSelection queries the GPS
 * equipment, shows it in a MaterialDialog, and passes the chosen asset number on to
 * ActivityTrackerCheckIn.
 */
package com.synorel.sigilo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.gps.activities.ActivityAlarmsView;
import com.synorel.sigilo.gps.activities.ActivityLacCidTest;
import com.synorel.sigilo.gps.activities.ActivityTrackerCheckIn;
import com.synorel.sigilo.gps.activities.AlarmsList;
import com.synorel.sigilo.gps.activities.SearchEquipment;
import com.synorel.sigilo.gps.activities.ViewMissing;
import com.synorel.sigilo.gps.activities.ViewReporting;
import com.synorel.sigilo.ui.MenuListViewAdapter;
import com.synorel.sigilo.ui.SigiloMenuItem;
import com.synorel.sigilo.util.PreferenceHelper;

import java.util.ArrayList;

/**
 * GPS menu: live map, alerts (all, or per equipment), fleet reports, equipment search, tracker
 * settings and the cell location test. The live map opens only for accounts with the live map
 * (pref has_live_map).
 */
public class ActivityGPSMenu extends AppCompatActivity {

    /**
     * Only showTrackerSelection uses this, to list the equipment that has GPS.
     */
    private DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rental_menu);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        myToolbar.setTitle("GPS Menu");
        setSupportActionBar(myToolbar);

        databaseHelper = ((GlobalState) getApplication()).getDbHelper();
        // This is read once per creation, so a preference change shows only after the activity is
        // created again.
        final boolean hasLiveMap = PreferenceHelper.getUseLiveMap(this);

        // The order must match the cases in the click handler.
        ArrayList<SigiloMenuItem> itemList = new ArrayList<>();
        // Only the first item gets hasLiveMap as a third argument; its case below checks the same
        // value, so a tap without the live map does nothing.
        itemList.add(new SigiloMenuItem("Live Map", getResources().getDrawable(R.drawable.geo), hasLiveMap));
        itemList.add(new SigiloMenuItem("Alerts", getResources().getDrawable(android.R.drawable.ic_dialog_alert)));
        itemList.add(new SigiloMenuItem("Alerts by Equipment", getResources().getDrawable(android.R.drawable.ic_dialog_alert)));
        itemList.add(new SigiloMenuItem("Missing Equipment", getResources().getDrawable(android.R.drawable.ic_menu_report_image)));
        itemList.add(new SigiloMenuItem("Reporting Equipment", getResources().getDrawable(android.R.drawable.ic_menu_agenda)));
        itemList.add(new SigiloMenuItem("Find Equipment", getResources().getDrawable(android.R.drawable.ic_menu_search)));
        itemList.add(new SigiloMenuItem("Tracker Settings", getResources().getDrawable(android.R.drawable.ic_menu_preferences)));
        itemList.add(new SigiloMenuItem("Cell Location Test", getResources().getDrawable(android.R.drawable.ic_dialog_info)));

        ListView itemsMenuListView = (ListView) findViewById(R.id.listViewMenu);
        itemsMenuListView.setAdapter(new MenuListViewAdapter(getLayoutInflater(), this, R.layout.activity_listview_menu_cell, itemList));

        itemsMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position is the index in itemList; for example, tapping "Find Equipment"
                // gives 5 and opens SearchEquipment.
                switch (position) {
                    case 0:
                        if (hasLiveMap) {
                            startActivity(new Intent(ActivityGPSMenu.this, ActivityViewGPSMap.class));
                        }
                        break;
                    case 1:
                        startActivity(new Intent(ActivityGPSMenu.this, ActivityAlarmsView.class));
                        break;
                    case 2:
                        startActivity(new Intent(ActivityGPSMenu.this, AlarmsList.class));
                        break;
                    case 3:
                        startActivity(new Intent(ActivityGPSMenu.this, ViewMissing.class));
                        break;
                    case 4:
                        startActivity(new Intent(ActivityGPSMenu.this, ViewReporting.class));
                        break;
                    case 5:
                        startActivity(new Intent(ActivityGPSMenu.this, SearchEquipment.class));
                        break;
                    case 6:
                        // Unlike the other entries, this one first needs an equipment picked, so
                        // it opens a picker dialog instead of a screen.
                        showTrackerSelection();
                        break;
                    case 7:
                        startActivity(new Intent(ActivityGPSMenu.this, ActivityLacCidTest.class));
                        break;
                }
            }
        });
    }

    /**
     * The tracker settings screen needs one equipment, picked here from the GPS equipment.
     */
    private void showTrackerSelection() {
        // The query runs each time the picker opens, so newly added GPS equipment appears without
        // restarting the menu.
        final ArrayList<Equipment> gpsEquipment = databaseHelper.equipmentDataSource.queryForAllEquipmentWithGPS();
        new MaterialDialog.Builder(this)
                .title("Select Equipment")
                .items(gpsEquipment)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        Intent intent = new Intent(ActivityGPSMenu.this, ActivityTrackerCheckIn.class);
                        // The asset number travels under ActivityTrackerCheckIn's own key
                        // constant, so both screens agree on the extra's name.
                        intent.putExtra(ActivityTrackerCheckIn.EQUIPMENT_ASSETNUMBER, gpsEquipment.get(position).assetNumber);
                        startActivity(intent);
                    }
                })
                .negativeText("Cancel")
                .show();
    }
}
