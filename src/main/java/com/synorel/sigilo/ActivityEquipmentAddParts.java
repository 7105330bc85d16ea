/*
 * Shows the parts stored for one piece of equipment and lets the user add, edit or delete them
 * through dialogs built on one shared part layout. onCreate loads the equipment by the "_id"
 * extra, queries its parts by asset number and binds that list directly to an ArrayAdapter. Each
 * dialog writes to the database first and then changes the in-memory list. It re-sorts where names
 * may change order and calls notifyDataSetChanged so the view follows.
 */
package com.synorel.sigilo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.EquipmentParts;
import com.synorel.sigilo.util.ToolBox;

import java.util.ArrayList;
import java.util.Collections;

public class ActivityEquipmentAddParts extends Activity{

	ListView listViewEquipmentParts;
	ArrayList<EquipmentParts> equipmentParts;
	
	GlobalState gs;
	Equipment selectedEquipment;
	DatabaseHelper db;
	/**
	 * Position of the last tapped row, set by the click listener before the edit dialog opens; the
	 * delete handler removes at this index.
	 */
	int selectedRow;
	
	Button buttonAddEquipmentParts;
	ArrayAdapter<EquipmentParts> adapterPartsList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent resultIntent = new Intent();
		// Result code 1 is set before anything else, so the caller receives it however the
		// activity closes.
		this.setResult(1, resultIntent);
		setContentView(R.layout.activity_add_equipment_parts);
		//Get selected Equipment Item
		Bundle myBundle = getIntent().getExtras();
		int passedRowID = myBundle.getInt("_id");
		gs = (GlobalState) getApplication();
		db = gs.getDbHelper();
		selectedEquipment = db.equipmentDataSource.queryForEquipmentByRowId(passedRowID);
		//Create Activity View Elements
		equipmentParts = db.equipmentPartsDataSource.queryForPartsInEquipment(selectedEquipment.assetNumber);
		// Backed by equipmentParts itself, so changes to that list appear after
		// notifyDataSetChanged.
		adapterPartsList = new ArrayAdapter<EquipmentParts>(this, android.R.layout.simple_list_item_1, equipmentParts);
		buttonAddEquipmentParts = (Button) findViewById(R.id.buttonAddEquipmentParts);
		buttonAddEquipmentParts.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showEquipmentPartsAddDialog();
			}
		});
		listViewEquipmentParts = (ListView) findViewById(R.id.listViewEquipmentParts);
		listViewEquipmentParts.setAdapter(adapterPartsList);
		listViewEquipmentParts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedRow = position;
				showEquipmentPartsEditDialog();
			}
		});
		
		
	}
	
	private void showEquipmentPartsEditDialog() {
		//Get currently selected part
		final EquipmentParts selectedPart = equipmentParts.get(selectedRow);
		LayoutInflater inflater = this.getLayoutInflater();
		View rootView = inflater.inflate(R.layout.dialog_new_equipment_part, null);
		final EditText equipmentPartsInput = (EditText) rootView.findViewById(R.id.editTextPartName);
		equipmentPartsInput.setText(selectedPart.partsName);
		final EditText equipmentHTMLInput = (EditText) rootView.findViewById(R.id.editTextPartWebLink);
		equipmentHTMLInput.setText(selectedPart.partsHtmlLink);
        final EditText equipmentCostInput = (EditText) rootView.findViewById(R.id.editTextCost);
        // Shows the double as text, so 12.5 becomes "12.5" and 0.0 becomes "0.0".
        equipmentCostInput.setText(""+selectedPart.cost);

		AlertDialog.Builder newPartDialog = new AlertDialog.Builder(this);
		newPartDialog.setTitle("Edit/Delete Part");
		newPartDialog.setView(rootView);
		// Update sits on the negative button, Cancel on the neutral one and Delete on the positive
		// one.
		newPartDialog.setNegativeButton("Update", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				String partName = equipmentPartsInput.getText().toString();
				String partHTML = equipmentHTMLInput.getText().toString();
				String costString = equipmentCostInput.getText().toString();
				//Check URL
				if (partHTML.length() > 0){
					// String.matches needs the whole text to match WEB_URL. On a mismatch the link
					// is cleared, but the other edits are still saved.
					if (partHTML.matches(Patterns.WEB_URL.pattern())){
						//OKAY URL
						//Do Nothing
					} else {
						//Invalid URL
						Toast.makeText(ActivityEquipmentAddParts.this, "Invalid Website Link.", Toast.LENGTH_LONG).show();
						partHTML = "";
					}
					
				}
                double cost = 0.0;
                // Empty or non-numeric text such as "abc" leaves cost at 0.0.
                try {
                    cost = Double.parseDouble(costString);
                }catch (Exception e){}
				//Check name
				if (partName.length() > 0){
					//Update equipment part
					selectedPart.partsName = partName;
					selectedPart.partsHtmlLink = partHTML;
                    selectedPart.cost = cost;
					// Reached only with a non-empty name; with an empty name every edit in this
					// dialog is dropped without a message.
					db.equipmentPartsDataSource.updateEquipmentParts(selectedPart);
					// Re-sorted because a renamed part can change position.
					Collections.sort(equipmentParts);
					adapterPartsList.notifyDataSetChanged();
				}
			}
		});
		newPartDialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				//Cancelled, do nothing
				
			}
		});
        newPartDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
			// Removes the part from the database by id, then removes the in-memory entry at
			// selectedRow and resets selectedRow to 0.
			public void onClick(DialogInterface dialogInterface, int i) {
				//Delete Part
				//Delete from Database
				db.equipmentPartsDataSource.deleteEquipmentPart(selectedPart.id);
				//Delete from memory
				equipmentParts.remove(selectedRow);
				//Change selected row to zero
				selectedRow = 0;
				//Notify change in array
				adapterPartsList.notifyDataSetChanged();
			}
		});
		newPartDialog.create().show();
	}


	/**
	 * Applies the same link and cost checks as the edit dialog, but builds a new part linked to
	 * the equipment's cloudUUID with id -1. The id returned by the insert replaces that -1 before
	 * the part joins the list.
	 */
	private void showEquipmentPartsAddDialog() {
		LayoutInflater inflater = this.getLayoutInflater();
		View rootView = inflater.inflate(R.layout.dialog_new_equipment_part, null);
		final EditText equipmentPartsInput = (EditText) rootView.findViewById(R.id.editTextPartName);
		final EditText equipmentHTMLInput = (EditText) rootView.findViewById(R.id.editTextPartWebLink);
		final EditText equipmentCostInput = (EditText) rootView.findViewById(R.id.editTextCost);

		AlertDialog.Builder newPartDialog = new AlertDialog.Builder(this);
		newPartDialog.setTitle("Add Part");
		newPartDialog.setView(rootView);
		newPartDialog.setNegativeButton("Add", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				String partName = equipmentPartsInput.getText().toString();
				String partHTML = equipmentHTMLInput.getText().toString();
				String costString = equipmentCostInput.getText().toString();
                double cost = 0.0;
				//Check URL
				if (partHTML.length() > 0){
					if (partHTML.matches(Patterns.WEB_URL.pattern())){
						//OKAY URL
						//Do Nothing
					} else {
						//Invalid URL
						Toast.makeText(ActivityEquipmentAddParts.this, "Invalid Website Link.", Toast.LENGTH_LONG).show();
						partHTML = "";
					}
				}
                try{
                    cost = Double.parseDouble(costString);
                }catch (Exception e){}
				//Check name
				if (partName.length() > 0){
					//Create equipment parts object
					EquipmentParts eqParts = new EquipmentParts(
							-1, partName, partHTML, selectedEquipment.cloudUUID, cost, 
							System.currentTimeMillis(), ToolBox.generateUUID());
					//Save to database
					eqParts.id = db.equipmentPartsDataSource.insertEquipmentParts(eqParts);
					//Edit Array adapter
					equipmentParts.add(eqParts);
					// Sorted after appending so the new part takes its place in the list's
					// ordering.
					Collections.sort(equipmentParts);
					adapterPartsList.notifyDataSetChanged();
				}
			}
		});
		newPartDialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				//Cancelled, do nothing
				
			}
		});
		newPartDialog.create().show();
	}
	
}
