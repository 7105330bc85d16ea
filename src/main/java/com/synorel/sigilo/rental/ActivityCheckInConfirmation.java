/*
 * Runs the inspection form for checking one piece of equipment back in. onCreate loads the
 * equipment named by the ASSET_NUMBER extra and its latest rental event, wires up the form, then
 * asks for an employee ID in a dialog that cannot be cancelled by tapping outside it. The confirm
 * button offers a choice: return the equipment to stock or move it to service. Both choices first
 * write the form values into the open rental event, then save the equipment's new status, location
 * and sync timestamp. A last dialog finishes with RESULT_SYNC or RESULT_OK, so the caller can
 * decide whether to sync or scan again.
 */
package com.synorel.sigilo.rental;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.Employee;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.RentalEvent;

public class ActivityCheckInConfirmation extends Activity {
	
	/**
	 * Result code returned when the user picks "Sync Now!". ActivityCheckInEquipmentSelection
	 * declares the same value, 105, and compares against it, so the two must stay equal.
	 */
	public static final int RESULT_SYNC = 105;
	
	DatabaseHelper myDb;
	GlobalState gs;
	Equipment scannedEquipment;
	
	/**
	 * Loaded once in onCreate from the equipment's latestRentalEventRefUUID. It may be null; then
	 * the order number stays editable and finishCurrentRentalEvent saves nothing.
	 */
	RentalEvent currentOpenRentalEvent;
	/**
	 * Set only by the employee dialog. finishCurrentRentalEvent reads its employeeId without a
	 * check, so a login must have succeeded before a check-in is confirmed.
	 */
	Employee currentEmployee;
	/**
	 * Used as the menu item's title; it stays empty until an employee logs in.
	 */
	String currentEmployeeName = "";
	
	//View Items
	EditText orderNumberView;
	Switch fuelFullView;
	EditText fuelLevelView;
	Switch oilLevelFullView;
	EditText oilFilterDateView;
	RadioGroup dischargeChuteView;
	RadioGroup beltCoversView;
	RadioGroup ropsView;
	EditText companyRepNotesView;
	EditText renterRepNotesView;
	CalendarView dueDateView;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {		
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_inspecton);
        
        gs = ((GlobalState)getApplication());
		myDb = gs.getDbHelper();
		
		Bundle extras = getIntent().getExtras();
		String asset_number = extras.getString("ASSET_NUMBER");
		
		// The ASSET_NUMBER extra is required, because getExtras() and this lookup are used without
		// null checks.
		scannedEquipment = myDb.equipmentDataSource.queryForEquipmentWithEventsWithAssetNumber(asset_number, gs.getEventCodeLookup());
				
		currentOpenRentalEvent = myDb.rentalEventDataSource.queryForRentalEvent(scannedEquipment.latestRentalEventRefUUID);

		// ALL the View Stuff
		orderNumberView = (EditText) findViewById(R.id.editTextOrderNumber);
		// An existing rental keeps its order number, shown read-only.
		if (currentOpenRentalEvent != null) {
			orderNumberView.setText(currentOpenRentalEvent.orderNumber);
			orderNumberView.setEnabled(false);
		} 
		fuelFullView = (Switch) findViewById(R.id.switchFuelFull);
		fuelLevelView = (EditText) findViewById(R.id.editTextFuelLevel);
		oilLevelFullView = (Switch) findViewById(R.id.switchOilLevelFull);
		oilFilterDateView = (EditText) findViewById(R.id.editTextOilFilterDate);
		dischargeChuteView = (RadioGroup) findViewById(R.id.radioGroupDischargeChute);
		beltCoversView = (RadioGroup) findViewById(R.id.radioGroupBeltCovers);
		ropsView = (RadioGroup) findViewById(R.id.radioGroupROPS);
		companyRepNotesView = (EditText) findViewById(R.id.editTextCompanyRepNotes);
		renterRepNotesView = (EditText) findViewById(R.id.editTextRenterRepNotes);
		
		// The due date label and calendar in this layout are hidden and never read on this screen.
		TextView v = (TextView) findViewById(R.id.textViewDueDate);
		v.setVisibility(View.GONE);
		dueDateView = (CalendarView) findViewById(R.id.calendarDueDate);
		dueDateView.setVisibility(View.GONE);
		

		Button checkInButton = (Button) findViewById(R.id.buttonConfirm);
		checkInButton.setText("Check In");
		checkInButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showConfirmDialog();
			}
		});
		
		// Shown at the end of onCreate, so the form is already built behind it. The user must log
		// in or leave through Cancel.
		showEmployeeIdDialog("Input Employee ID");
	}
	
	/**
	 * Copies the form into the open rental event and saves it. It does nothing when there is no
	 * open event.
	 */
	public void finishCurrentRentalEvent() {
		
		// Try to parse the user input and fail safe
		int fuelLevel;
        // A blank or non-numeric fuel entry is stored as -1 gallons instead of throwing. For
        // example, "12" gives 12 and "" gives -1.
        try {
        	fuelLevel = Integer.parseInt(fuelLevelView.getText().toString());
        } catch (NumberFormatException e) {
        	fuelLevel = -1;
        }
        
		if (currentOpenRentalEvent != null) {
			currentOpenRentalEvent.dischargeChuteState = getStateFromRadioGroup(dischargeChuteView);
			currentOpenRentalEvent.beltCoverState = getStateFromRadioGroup(beltCoversView);
			currentOpenRentalEvent.ropsState = getStateFromRadioGroup(ropsView);
			currentOpenRentalEvent.companyRepNotes = companyRepNotesView.getText().toString();
			currentOpenRentalEvent.renterRepNotes = renterRepNotesView.getText().toString();
			currentOpenRentalEvent.isFuelFull = !fuelFullView.isChecked();
			currentOpenRentalEvent.isOilFull = !oilLevelFullView.isChecked();
			currentOpenRentalEvent.dateOnFilter = oilFilterDateView.getText().toString();
			currentOpenRentalEvent.gallonsInTank = fuelLevel;
			
			// timeReturned and syncTimestamp each read the clock separately, so they may differ by
			// a few milliseconds.
			currentOpenRentalEvent.timeReturned = System.currentTimeMillis();
			// Requires that an employee has logged in: currentEmployee is dereferenced with no
			// null check.
			currentOpenRentalEvent.employeeInspectorUUID = this.currentEmployee.employeeId;
			currentOpenRentalEvent.syncTimestamp = System.currentTimeMillis();
			currentOpenRentalEvent.rentalInLocation = gs.getTabletLocation();

			myDb.rentalEventDataSource.updateRentalEvent(currentOpenRentalEvent);
		}
	}
	
	/**
	 * Maps a three-button group to a state string by child position: child 0 is "ON", 1 is "OFF",
	 * 2 is "MISSING". The children are tested in that order and a later checked one wins. If none
	 * is checked, the result stays "ON". The group needs at least three RadioButton children, or
	 * getChildAt and the casts lead to an exception.
	 */
	private String getStateFromRadioGroup(RadioGroup rg) {
		//Try to find better way to do this.
		String result = "ON";
		View v = rg.getChildAt(0);
		boolean b = ((RadioButton)v).isChecked();
		result = b ? "ON" : result;
		
		b = ((RadioButton)rg.getChildAt(1)).isChecked();
		result = b ? "OFF" : result;
		
		b = ((RadioButton)rg.getChildAt(2)).isChecked();
		result = b ? "MISSING" : result;
		return result;
	}

	//TODO: Lots of String hardcodes. 
	public void showConfirmDialog() {
		// The two action buttons differ only in the status written and the toast text. Cancel
		// closes the dialog without saving anything.
		new AlertDialog.Builder(this).setTitle("")
		.setMessage("What would you like to do with this equipment?")
		.setIcon(android.R.drawable.ic_dialog_alert) 
		.setPositiveButton("Check In", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				//Now we do most of the Logic for the check in. 

				finishCurrentRentalEvent();
				
				//finally update the status of the equipment
				scannedEquipment.status = Equipment.STATUS_IN_STOCK;
				// Along with the new status, the equipment's location is set to the tablet's
				// configured location.
				scannedEquipment.location = gs.getTabletLocation();
				scannedEquipment.syncTimestamp = System.currentTimeMillis();
				myDb.equipmentDataSource.updateEquipment(scannedEquipment);
				
				Toast.makeText(getApplicationContext(), "Equipment Checked In!", Toast.LENGTH_LONG).show();
				showScanNowDialog();
			}})
			.setNeutralButton("Service", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) 
				{														
					//Now we do most of the Logic for the check in. 
					//save db data
					finishCurrentRentalEvent();
							
					//finally update the status of the equipment
					scannedEquipment.status = Equipment.STATUS_IN_SERVICE;
					scannedEquipment.location = gs.getTabletLocation();
					scannedEquipment.syncTimestamp = System.currentTimeMillis();
					myDb.equipmentDataSource.updateEquipment(scannedEquipment);
						
					Toast.makeText(getApplicationContext(), "Equipment Moved To Service!", Toast.LENGTH_LONG).show();
					showScanNowDialog();
				}
			})
			.setNegativeButton("Cancel", null)
			.show();
	}
	
	/**
	 * Both buttons end the activity. The result code tells the caller to sync (RESULT_SYNC) or go
	 * back to scanning (RESULT_OK).
	 */
	public void showScanNowDialog() {
		new AlertDialog.Builder(this).setTitle("")
		.setMessage("Would you like to Sync now or check in additonal equipment?")
		.setIcon(android.R.drawable.ic_dialog_alert) 
		.setPositiveButton("Sync Now!", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				setResult(RESULT_SYNC);
				hideSoftKeyboard();
				finish();
			}})
			.setNegativeButton("Check In More Equipment", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					setResult(RESULT_OK);
					finish();
				}
			}).show();
	}
	
	/**
	 * Hides the keyboard using the decor view's window token; it is called before finishing on the
	 * sync path.
	 */
	protected void hideSoftKeyboard() {
	    InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    inputMethodManager.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
	}

	/**
	 * Builds a fresh dialog on each call, and the message tells the user why they are being asked
	 * again. Every failure path calls this method again: empty input, an unknown ID, or a query
	 * exception. So the prompt repeats until a valid ID is entered or Cancel finishes the
	 * activity.
	 */
	protected void showEmployeeIdDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater layoutInflater = getLayoutInflater();
		View dialogLayout = layoutInflater.inflate(R.layout.dialog_employee_login, null);
		final EditText loginField = (EditText) dialogLayout.findViewById(R.id.employeeId);
		// Limits the field to the numeric keypad.
		loginField.setInputType(InputType.TYPE_CLASS_NUMBER); 
		
		builder.setView(dialogLayout)
		.setTitle("Employee Login")
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton("Ok!", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) 
			{
				String employeeId = loginField.getText().toString();
				if(employeeId.length() > 0){
					try{
						currentEmployee = myDb.employeeDataSource.queryForEmployeeWithEmployeeId(employeeId);
						if (currentEmployee == null) {
							showEmployeeIdDialog("Could not find employee ID: " + employeeId);
						} else {
							currentEmployeeName = currentEmployee.employeeName;
							// Makes the system call onPrepareOptionsMenu again, so the menu shows
							// the new employee's name.
							invalidateOptionsMenu();
						}
					}catch(Exception e){
						e.printStackTrace();
						showEmployeeIdDialog("Could not find employee ID: " + employeeId);
					}
				}else {
					showEmployeeIdDialog("Please enter both fields.");
				}
			}
		})
		.setNegativeButton(
			    "Cancel",
			    new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int id) {
			        	finish();
			        }
			    }
		);

		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * The menu is rebuilt each time it is prepared, so its title always matches
	 * currentEmployeeName.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	   menu.clear();
	   getMenuInflater().inflate(R.menu.check_out_menu, menu);
	   MenuItem item = menu.findItem(R.id.menuEmployeeName);
	   item.setTitle(currentEmployeeName);
	   return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		switch (item.getItemId()) {
	    	// Tapping the name reopens the login dialog. An unknown ID sets currentEmployee to
	    	// null until a valid one is entered, and Cancel closes the whole screen.
	    	case R.id.menuEmployeeName :
	    		showEmployeeIdDialog("Input Employee ID");
	    		break;
	    }
	    // Returns true for every item, so all menu selections are treated as handled.
	    return true;
	}
}
