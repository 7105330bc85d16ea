/*
 * Shows the equipment that matches a search text passed in the launching Intent as a tappable
 * list, and opens EquipmentInfo for the tapped row. onCreate reads the text and calls fillData,
 * which queries the database and builds one display line per result. onListItemClick maps the
 * tapped position back into the same result list.
 */
package com.synorel.sigilo.gps.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.Equipment;

import java.util.ArrayList;

public class ListSearchedEquipment extends ListActivity
{

	private String textSearched;
	private DatabaseHelper myDbHelper;
	private GlobalState gs;
	/**
	 * Kept after fillData so that tapped positions can be resolved, because the display lines are
	 * built in this list's order.
	 */
	private ArrayList<Equipment> searchedEquipment;
	private Bundle receivedBundle;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		receivedBundle = this.getIntent().getExtras();
		
		// Requires the Intent to carry extras that hold "search", since getExtras returns null for
		// an Intent without extras.
		textSearched = receivedBundle.getString("search");
						
		setContentView(R.layout.main);

		gs = (GlobalState) getApplication();
		myDbHelper = gs.getDbHelper();
		
		fillData();

		
	}

	/**
	 * build a simple list interface
	 */
	private void fillData()
	{
				
		searchedEquipment = myDbHelper.equipmentDataSource.fetchSearchEquipment(textSearched);
		
		String test[] = new String[searchedEquipment.size()];
		
		for(int i = 0; i < searchedEquipment.size(); i++) 
		{
			Equipment e = searchedEquipment.get(i);

			String string = "Asset: " + e.assetNumber;
			
			// Serial number and location are appended only when non-null, e.g. "Asset: 42
			// SN:A1\nLocation: Yard".
			if(e.serialNumber != null)
			{
				string += " SN:" + e.serialNumber;
			}
			
			if(e.location != null)
			{
				string += "\nLocation: " + e.location;
			}
			
			test[i] = string;
		}
		
		setListAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, test));
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id)
	{
		super.onListItemClick(listView, view, position, id);
		Equipment e = searchedEquipment.get(position);
		
		Intent intent = new Intent(ListSearchedEquipment.this, EquipmentInfo.class);

		intent.putExtra("_id", e.rowId);

		startActivity(intent);
		
	}	

}
