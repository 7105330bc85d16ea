/*
 * Lets the user find equipment in two ways. Typing text opens ListSearchedEquipment, and picking
 * from a spinner of all GPS-equipped equipment opens EquipmentInfo for that row. fillSpinner loads
 * allEquipment and builds the labels in the same order, so a spinner position indexes straight
 * into allEquipment. A RESULT_OK coming back from EquipmentInfo finishes this screen, and any
 * returned result also reloads the spinner.
 */
package com.synorel.sigilo.gps.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.Equipment;

import java.util.ArrayList;

public class SearchEquipment extends AppCompatActivity
{

	/**
	 * Request code that ties the EquipmentInfo launch to its result in onActivityResult.
	 */
	private static final int EQUIP_INFO = 1006;
	
	private GlobalState gs;
	private Spinner spinner;
	private DatabaseHelper myDbHelper;
	private ArrayAdapter<String> adapter;
	private String[] equipmentList;
	private ArrayList<Equipment> allEquipment;
	
	private void fillSpinner()
	{

		allEquipment = myDbHelper.equipmentDataSource.queryForAllEquipmentWithGPS();
				
		equipmentList = new String[allEquipment.size()];
		
		for(int i = 0; i < allEquipment.size(); i++) 
		{
			Equipment e = allEquipment.get(i);
			String asset = "Asset: " + e.assetNumber;
			// There is no null check here, so a missing serial number shows as "SN:null" through
			// string concatenation.
			String serialNumber = " SN:" + e.serialNumber;

			equipmentList[i] = asset + serialNumber;
		}
		
		adapter = new ArrayAdapter<String>(this,
		android.R.layout.simple_spinner_item, equipmentList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner = (Spinner) findViewById(R.id.EquipmentSpinner);
		spinner.setAdapter(adapter);
		        		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{	
		super.onActivityResult(requestCode, resultCode, intent);
		
		if (resultCode == RESULT_OK && requestCode == EQUIP_INFO)
		{
						finish();
		}
		
	// Runs for every returned result, including the case that has just called finish.
	fillSpinner();
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.find_equipment);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle("Find Equipment");
        setSupportActionBar(toolbar);
		
		gs = (GlobalState) getApplication();
		myDbHelper = gs.getDbHelper();
		
		
		
		fillSpinner();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Marks the result as cancelled for any caller waiting on this activity; the key event
			// still goes on to super.
			setResult(RESULT_CANCELED);
			finish();
	
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Takes a View so that it fits an android:onClick handler; an empty text is still sent as the
	 * search.
	 */
	public void searchText(View v)
	{
		
		//get users text
		EditText editText = (EditText) this.findViewById(R.id.searchText);
		String text = editText.getText().toString();
		
		
		Bundle bundle = new Bundle();
		
		bundle.putString("search", text);
												
		//start new activity
		Intent intent = new Intent(this, ListSearchedEquipment.class);
		
		intent.putExtras(bundle);
						
		this.startActivity(intent);		
		
		
	}
	
	public void viewFromSpinner(View v)
	{
		
		Intent intent = new Intent(this, EquipmentInfo.class);
		
		// Guards the empty case, where the spinner has no selection and indexing allEquipment with
		// its position would fail.
		if(allEquipment.size() > 0)
		{
			intent.putExtra("_id", allEquipment.get(spinner.getSelectedItemPosition()).rowId);
			this.startActivityForResult(intent, EQUIP_INFO);

		}
		
	}
			

}
