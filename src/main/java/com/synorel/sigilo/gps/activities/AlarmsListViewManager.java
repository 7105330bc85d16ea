/*
 * Fills the alarms screen of a given activity as soon as it is constructed, so the activity must
 * already have set a layout containing noAlertsView and listView. All alarms are fetched once. An
 * empty result shows the empty-state view and hides the list; otherwise the list gets an
 * AlarmListViewAdapter and an AlarmListOnItemClickedListener.
 */
package com.synorel.sigilo.gps.activities;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.Alarm;
import com.synorel.sigilo.gps.Adapters.AlarmListOnItemClickedListener;
import com.synorel.sigilo.gps.Adapters.AlarmListViewAdapter;

import java.util.ArrayList;

public class AlarmsListViewManager {

    private DatabaseHelper databaseHelper;
    private Activity activity;


    public AlarmsListViewManager(Activity activity) {
        this.activity = activity;
        GlobalState gs = (GlobalState) this.activity.getApplication();
        this.databaseHelper = gs.getDbHelper();
        configureView();
    }


    private void configureView() {

        RelativeLayout noAlertsView = (RelativeLayout ) this.activity.findViewById(R.id.noAlertsView);
        ListView alertsList = (ListView ) this.activity.findViewById(R.id.listView);

        ArrayList<Alarm> arrAlarms = this.databaseHelper.alarmDataSource.fetchAllAlarms();

        if (arrAlarms.isEmpty())
        {
            noAlertsView.setVisibility(View.VISIBLE);
            alertsList.setVisibility(View.GONE);
        }
        else
        {
            noAlertsView.setVisibility(View.GONE);
            alertsList.setVisibility(View.VISIBLE);

            alertsList.setAdapter(new AlarmListViewAdapter(this.activity, arrAlarms, this.databaseHelper));
            // The listener gets the same list as the adapter, so a tapped row position selects the
            // alarm shown in that row.
            alertsList.setOnItemClickListener(new AlarmListOnItemClickedListener(this.activity, arrAlarms));
        }
    }
}
