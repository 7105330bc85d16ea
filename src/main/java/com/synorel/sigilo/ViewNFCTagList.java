/*
 * Lists every piece of equipment with its events, sorted, and opens a detail screen for the row
 * the user taps. The tapped item is handed over through the static selectedEquipment field rather
 * than the Intent, so it must be set before startActivity runs.
 */
package com.synorel.sigilo;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.synorel.sigilo.dbo.EquipmentWithEvents;
import com.synorel.sigilo.ui.EquipmentWithEventsAssetListAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class ViewNFCTagList extends ListActivity{
	GlobalState gs;
	DatabaseHelper db;
	ArrayList<EquipmentWithEvents> allEquipmentWithEvents;
	ArrayAdapter<EquipmentWithEvents> adapter;
	/**
	 * Static so the detail activity can read it in its own onCreate. It is lost if the process
	 * restarts, and that activity then finishes early.
	 */
	public static EquipmentWithEvents selectedEquipment;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.setContentView(R.layout.equipment_list_selection);
    	gs = (GlobalState)getApplication(); 
    	db =gs.getDbHelper();
    	allEquipmentWithEvents = db.equipmentDataSource.queryForAllEquipmentWithEvents(gs.getEventCodeLookup());
		// The order comes from EquipmentWithEvents' own compareTo, so the elements must be
		// Comparable.
		Collections.sort(allEquipmentWithEvents);
		adapter= new EquipmentWithEventsAssetListAdapter(this,allEquipmentWithEvents);
		setListAdapter(adapter);
	
    	//add filtering capabilities
		ListView lv = getListView();
		// Lets typing on the list narrow the rows through the adapter's Filter.
		lv.setTextFilterEnabled(true);	
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// Read from the adapter, not from allEquipmentWithEvents, because a filtered list
				// renumbers its rows. For example, after filtering, position 0 is the first match,
				// not the first stored item.
				selectedEquipment = adapter.getItem(position);
				Intent launchIntent = new Intent(ViewNFCTagList.this, ViewNFCTagNoNFC.class);
				startActivity(launchIntent);
			}
		});
    }
	
  //Lets the user confirm that they want the selected equipment, and if so launches the tag view
    public void showConfirmDialog() {
    	new AlertDialog.Builder(this)
    	.setTitle("")
    	.setMessage("Is this the tag you wish to use?")
    	.setIcon(android.R.drawable.ic_dialog_alert)
    	.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() { 
    		public void onClick(DialogInterface dialog, int whichButton)
            {
            	//Launch the new intent
            	Intent launchIntent = new Intent(ViewNFCTagList.this, ViewNFCTagNoNFC.class);
            	startActivity(launchIntent);
            }
        }).setNegativeButton(android.R.string.no, null).show();
    }
    
    //Textwatcher to update the list as the text is updated
 	private final TextWatcher filterTextWatcher = new TextWatcher() {

 	    public void afterTextChanged(Editable s) {
 	    }

 	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
 	    }

 	    public void onTextChanged(CharSequence s, int start, int before, int count) {
 	        // Filter.filter runs off the UI thread, so the list updates after this returns.
 	        adapter.getFilter().filter(s);
 	    }

 	};
    
    
}
