/*
 * Builds a two-row menu and starts each choice for a result under EVENTS_EDITED_RESPONSE_CODE. It
 * copies the employee extra across when this menu received one. onActivityResult passes on the
 * child's EVENTS_EDITED_RESULT_CODE by setting it as this screen's own result. JobSelectionMenu
 * therefore gets the code when this menu finishes.
 */
package com.synorel.sigilo.jobSelection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.synorel.sigilo.ActivityVehicleInspection;
import com.synorel.sigilo.R;
import com.synorel.sigilo.jobSelection.events.InspectionEventActivity;
import com.synorel.sigilo.ui.MenuListViewAdapter;
import com.synorel.sigilo.ui.SigiloMenuItem;

import java.util.ArrayList;

/**
 * Inspection sub-menu of JobSelectionMenu: the inspection event checklist and the vehicle
 * inspection form. The employee extra is handed on, and a 201 result from the checklist is passed
 * back to JobSelectionMenu.
 */
public class MenuInspection extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rental_menu);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        myToolbar.setTitle("Inspection Menu");
        setSupportActionBar(myToolbar);

        ArrayList<SigiloMenuItem> itemList = new ArrayList<>();
        // Row order matters because the switch below maps positions 0 and 1 to these entries.
        // Adding or reordering rows means changing the switch too.
        itemList.add(new SigiloMenuItem("Inspection", getResources().getDrawable(android.R.drawable.ic_menu_search)));
        itemList.add(new SigiloMenuItem("Vehicle Inspection", getResources().getDrawable(R.drawable.vehicleinspection)));

        ListView itemsMenuListView = (ListView) findViewById(R.id.listViewMenu);
        itemsMenuListView.setAdapter(new MenuListViewAdapter(getLayoutInflater(), this, R.layout.activity_listview_menu_cell, itemList));

        itemsMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent;
                switch (position) {
                    case 0:
                        intent = new Intent(MenuInspection.this, InspectionEventActivity.class);
                        break;
                    case 1:
                        intent = new Intent(MenuInspection.this, ActivityVehicleInspection.class);
                        break;
                    // Any other position starts nothing.
                    default:
                        return;
                }
                // The extra is copied only when present, so the child then receives no key at all
                // rather than a key holding null.
                String employeeId = getIntent().getStringExtra(JobSelectionMenu.EXTRA_EMPLOYEE_UUID);
                if (employeeId != null) {
                    intent.putExtra(JobSelectionMenu.EXTRA_EMPLOYEE_UUID, employeeId);
                }
                // Both choices use the same request code, so onActivityResult cannot tell which
                // child answered. It checks only the result code.
                startActivityForResult(intent, JobSelectionMenu.EVENTS_EDITED_RESPONSE_CODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // events were saved: JobSelectionMenu gets 201 when this menu closes
        if (requestCode == JobSelectionMenu.EVENTS_EDITED_RESPONSE_CODE
                && resultCode == JobSelectionMenu.EVENTS_EDITED_RESULT_CODE) {
            // setResult only records the code, which is delivered when this menu finishes. A later
            // cancelled child does not reset it, because no other branch calls setResult.
            setResult(JobSelectionMenu.EVENTS_EDITED_RESULT_CODE);
        }
    }
}
