/*
 * Lists fleet equipment that has checked in, taken from all GPS-equipped equipment, and opens
 * GPSInfo with the phone number of a tapped item. onCreate queries the rows, keeps the matching
 * ones in reporting and calls fillReport. onResume calls onCreate again, so the view and list are
 * rebuilt on every return to the foreground, and once more right after the first start.
 */
package com.synorel.sigilo.gps.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.Equipment;

import java.util.ArrayList;

public class ViewReporting extends ListActivity
{
	
	private DatabaseHelper databaseHelper;
	private GlobalState globalState;
	private ArrayAdapter<Equipment> adapter;
	/**
	 * Backs the adapter directly, so a tapped position indexes into it.
	 */
	private ArrayList<Equipment> reporting = new ArrayList<>();
	private ArrayList<Equipment> allEquipment;
	private Equipment currentEquipment;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.fleet_report_view);
				
		globalState = (GlobalState) this.getApplication();
		databaseHelper = globalState.getDbHelper();
				
		allEquipment = databaseHelper.equipmentDataSource.queryForAllEquipmentWithGPS();
		
		// Needed because onResume re-runs onCreate on the same instance; without it, rows would be
		// appended again.
		reporting.clear();
		
		for(int i = 0, len = allEquipment.size(); i < len; ++i)
		{
			Equipment e = allEquipment.get(i);
			
			//fleet equipment that has checked in
			if(e.fleet.contains("true") && e.checkedIn.contains("true"))
			{
				reporting.add(e);
			}
		}
				
		fillReport();			
		
	}
	
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id)
	{
		super.onListItemClick(listView, view, position, id);
		
		currentEquipment = reporting.get(position);
		
		Intent intent = new Intent(this, com.synorel.sigilo.gps.activities.GPSInfo.class);
		intent.putExtra("phonenumber", currentEquipment.phoneNumber);
		startActivity(intent);
	}	
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		switch(keyCode)
		{

		
			case KeyEvent.KEYCODE_BACK:
			{
				// Finishes immediately on back; the event is still passed to super.
				finish();
				break;
			}

			default:
			{
				break;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
		
	@Override
	protected void onResume()
	{
	    super.onResume();
	    onCreate(null);
	}
	
	/**
	 * Perform any final cleanup before an activity is destroyed.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	
	private void fillReport()
	{
		Log.d("Jory", "Fill REPORT");
	    // Now create an array adapter and set it as the list adapter
	    adapter = new ArrayAdapter<Equipment>(this, android.R.layout.simple_list_item_1, reporting);
	    setListAdapter(adapter);
	}

	
}
