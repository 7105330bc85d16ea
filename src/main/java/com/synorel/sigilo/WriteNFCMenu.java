package com.synorel.sigilo;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FilterQueryProvider;
import android.widget.ListView;

import com.synorel.sigilo.dbo.EquipmentWithEvents;
import com.synorel.sigilo.ui.EquipmentListCursorAdapter;

/**
 * Activity used to choose asset to write to NFC (Desfire) chip
 */
public class WriteNFCMenu extends ListActivity{
	GlobalState gs;
	DatabaseHelper db;
	EquipmentListCursorAdapter adapter; 
	boolean filtering;
	int selectedEquipmentRow;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setResult(1, new Intent());
        this.setContentView(R.layout.equipment_list_selection);
        gs = (GlobalState)getApplication(); 
        db =gs.getDbHelper();
        filtering=false;
        Cursor c = db.equipmentDataSource.getCursorForAllEquipmentWithEvents();
        adapter= new EquipmentListCursorAdapter(this,c);
        adapter.setFilterQueryProvider(new FilterQueryProvider() {
			
			public Cursor runQuery(CharSequence constraint) {
				  return getCurrentCursorType(constraint.toString());
			}
		});
        ListView lv = getListView();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				selectedEquipmentRow = position;
				showConfirmDialog();
			}
		});
        
        setListAdapter(adapter);
    }

	@Override
	protected void onDestroy() {
		Cursor c = adapter.getCursor();
		if (c != null) c.close();
		super.onDestroy();
	}
    
    //Lets the user confirm that they want the selected equipment, and if so launches the tag scanner
    public void showConfirmDialog() {
    	new AlertDialog.Builder(this)
    	.setTitle("Update SMiT-Chip?")
    	.setMessage("Confirm update to SMiT-Chip?")
    	.setIcon(android.R.drawable.ic_dialog_alert)
    	.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() { 
    		public void onClick(DialogInterface dialog, int whichButton)
            {
            	//Launch the new intent
            	Intent launchIntent = new Intent(WriteNFCMenu.this, WriteNFCTag.class);

            	Cursor cursor = adapter.getCursor();
            	cursor.moveToPosition(selectedEquipmentRow);
            	
            	long rowId = cursor.getLong(cursor.getColumnIndex("_id"));

            	//pass only selected equipment info
				EquipmentWithEvents selectedEquipment = db.equipmentDataSource.queryForEquipmentWithEventsByRowId(rowId);
             		
            	String output = selectedEquipment.codifyForOutput(gs.getEventLookup());
            	
            	launchIntent.putExtra("_id", (int) rowId);
            	launchIntent.putExtra("WRITESTRING", output);
            	launchIntent.putExtra("APPEND", false);
            	launchIntent.putExtra("WRITEASSET",selectedEquipment.assetNumber);
            	startActivity(launchIntent);
            }
        }).setNegativeButton(android.R.string.no, null).show();
    }
    
    //Textwatcher to update the list as the text is updated
	private TextWatcher filterTextWatcher = new TextWatcher() {

	    public void afterTextChanged(Editable s) {
	    }

	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }

	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	filtering=(s.length()>0);
	        adapter.getFilter().filter(s);
	    }

	};
    
	/**
	 * Method to get the cursor. Will call the appropriate filter method depending
	 * on whether or not the text box is non empty
	 * 
	 * If the filter is empty, simply retrieves the unfiltered list
	 * 
	 * @param constraint
	 * 
	 * @return the appropriate cursor.
	 */
	private Cursor getCurrentCursorType(String constraint)
	{
		return filtering?db.equipmentDataSource.getCursorForAllEquipmentWithEventsFiltered(constraint):db.equipmentDataSource.getCursorForAllEquipmentWithEvents();
	}
}
