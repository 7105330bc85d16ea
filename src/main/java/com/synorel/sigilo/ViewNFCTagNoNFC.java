package com.synorel.sigilo;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.ExpandableListView;

import com.synorel.sigilo.dbo.EquipmentWithEvents;
import com.synorel.sigilo.ui.TagViewAdapter;

import java.util.ArrayList;

public class ViewNFCTagNoNFC extends Activity{
	GlobalState gs;
	DatabaseHelper db;
	ArrayList<EquipmentWithEvents> allEquipmentWithEvents;
	ArrayAdapter<EquipmentWithEvents> adapter;
	EquipmentWithEvents selectedEquipment;
	
	private ExpandableListView equipmentInfo;
	private TagViewAdapter eqInfoAdapter;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tag_view_no_nfc);
		//Get the selected equipment from the static variable
		selectedEquipment = ViewNFCTagList.selectedEquipment;
		// A restarted process has lost it, so the list has to be opened again.
		if (selectedEquipment == null) {
			finish();
			return;
		}
		
		//database connects
		gs = (GlobalState)getApplication(); 
		db =gs.getDbHelper();
		
		equipmentInfo = (ExpandableListView) this.findViewById(R.id.expandableListViewEquipmentInfo);
    	
		//Form the data needed
		String[] equipmentInformation= new String[]{selectedEquipment.getEquipmentInfoString(db)};
		String[] repairEvents= selectedEquipment.outputRepairEvents();
		String[] maintenanceEvents = selectedEquipment.outputMaintenanceEvents();
		String[] inspectionEvents = selectedEquipment.outputInspectionEvents();
		// Notes live in EQUIPMENT.NOTES since version 29; a new database has no NOTES table.
		ArrayList<String> notesLine = new ArrayList<String>();
		if(selectedEquipment.equipmentNotes.length() > 0)
			notesLine.add(selectedEquipment.equipmentNotes);
		
		
		//construct the adapter for the received information
		LayoutInflater mInflater = this.getLayoutInflater();
		
		String[] notesStrings = notesLine.toArray(new String[notesLine.size()]);
		String[] groups = new String[] {"Equipment Info", "Repair Events", "Maintenance Events", "Inspection Events", "Notes" };
		String[][] children = new String[][] {equipmentInformation, repairEvents, maintenanceEvents, inspectionEvents, notesStrings};
	   		    
	    eqInfoAdapter= new TagViewAdapter(mInflater, groups, children);
			
	    equipmentInfo.setAdapter(eqInfoAdapter);
	    
	  //expand the equipment info
	    equipmentInfo.expandGroup(0);
    }
}
