/*
 * Records a check-out inspection for one piece of equipment and one customer, named by the launch
 * intent's "ASSET_NUMBER" and "_id" extras, and stores it as a rental event. onCreate loads both
 * records, binds the form views and opens the employee login dialog at once. That dialog cannot be
 * dismissed by back, and Cancel finishes the activity, so the form is only used after the login
 * loop succeeds and createRentalEvent can read currentEmployee. The Check Out button leads either
 * to a confirm dialog or, when the order number is blank, to a prompt for it. Both paths build and
 * insert the event, mark the equipment rented out at the tablet's location, and then finish with a
 * result chosen in the sync dialog.
 */
package com.synorel.sigilo.rental;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.Toast;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.Customer;
import com.synorel.sigilo.dbo.Employee;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.RentalEvent;
import com.synorel.sigilo.util.ToolBox;

public class ActivityCheckOutConfirmation extends Activity 
{
	/**
	 * Result code the selection screen checks to finish itself with the same code, so a sync
	 * request reaches its own caller.
	 */
	public static final int RESULT_SYNC = 105;

	DatabaseHelper myDb;
	GlobalState gs;
	Equipment scannedEquipment;
	Customer selectedCustomer;
	/**
	 * Set by the login dialog; createRentalEvent reads its employeeId without a null check.
	 */
	Employee currentEmployee;
	EditText orderNumberInput;
	EditText fuelLevelView;
	EditText oilFilterDateView;
	EditText companyRepNotesView;
	EditText renterRepNotesView;

	CalendarView dueDateView;
	
	Switch fuelFullView;
	Switch oilLevelFullView;

	RadioGroup beltCoversView;
	RadioGroup dischargeChuteView;
	RadioGroup ropsView;
	
	String orderNumber;
	/**
	 * Starts empty so the menu title is blank until a login succeeds.
	 */
	String currentEmployeeName = "";
	
	ScrollView layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_inspecton);
		
		gs = ((GlobalState)getApplication());
		myDb = gs.getDbHelper();
		
		Intent intent = getIntent();
		// The launch intent must carry extras, or getExtras() returns null and this line throws; a
		// missing "_id" reads as 0.
		String assetNumber = intent.getExtras().getString("ASSET_NUMBER");
		int customerId = intent.getExtras().getInt("_id");
		
		scannedEquipment = myDb.equipmentDataSource.queryForEquipmentWithEventsWithAssetNumber(assetNumber, gs.getEventCodeLookup()); 
		selectedCustomer = myDb.customerDataSource.queryForCustomer(customerId);

		fuelFullView = 				(Switch) 		findViewById(R.id.switchFuelFull);
		fuelLevelView = 			(EditText) 		findViewById(R.id.editTextFuelLevel);
		oilLevelFullView = 			(Switch) 		findViewById(R.id.switchOilLevelFull);
		oilFilterDateView = 		(EditText) 		findViewById(R.id.editTextOilFilterDate);
		dischargeChuteView = 		(RadioGroup) 	findViewById(R.id.radioGroupDischargeChute);
		beltCoversView = 			(RadioGroup) 	findViewById(R.id.radioGroupBeltCovers);
		ropsView = 					(RadioGroup) 	findViewById(R.id.radioGroupROPS);
		companyRepNotesView = 		(EditText) 		findViewById(R.id.editTextCompanyRepNotes);
		renterRepNotesView = 		(EditText) 		findViewById(R.id.editTextRenterRepNotes);
		dueDateView =				(CalendarView)	findViewById(R.id.calendarDueDate);

		orderNumberInput = 			(EditText)		findViewById(R.id.editTextOrderNumber);
		
		layout =					(ScrollView)	findViewById(R.id.inspectionView);
		
		Button confirmButton = (Button)findViewById(R.id.buttonConfirm);
		confirmButton.setText("Check Out");
		confirmButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// A blank order number does not block check-out: the error dialog asks for one and
				// then stores the event itself.
				if(orderNumberInput.getText().toString().length() > 0) 
					showConfirmDialog();
				else showErrorDialog();
			}
		});		
		// The login prompt opens on top of the form before anything can be entered.
		showEmployeeIdDialog("Input Employee ID");
	}

	/**
	 * Builds an unsaved event from the form: row id -1, a fresh UUID, the current clock, and the
	 * tablet's location. Callers insert it and then copy the returned row id into dbRowId.
	 */
	public RentalEvent createRentalEvent(String orderNumber) {
		RentalEvent rentalEventToBeStored;

		// Kept at -1 when the fuel field is empty or not a whole number; "3.5" or "" both fail
		// parseInt and leave -1.
		int gallonsInTank = -1;
		try {
			gallonsInTank = Integer.parseInt(fuelLevelView.getText().toString());
		}catch(NumberFormatException e){};
		String employeeId = currentEmployee.employeeId;
		// The calendar's selected day, in epoch milliseconds, becomes the due date.
		long dueDate = dueDateView.getDate();
		rentalEventToBeStored = new RentalEvent(myDb, -1,
				selectedCustomer.syncUUID, scannedEquipment.cloudUUID, dueDate,
				System.currentTimeMillis(), -1, null,employeeId,
				ToolBox.generateUUID(),System.currentTimeMillis(), orderNumber, gs.getTabletLocation(), "");

		rentalEventToBeStored.dischargeChuteStateOut = getStateFromRadioGroup(dischargeChuteView);
		rentalEventToBeStored.beltCoverStateOut = getStateFromRadioGroup(beltCoversView);
		rentalEventToBeStored.ropsStateOut = getStateFromRadioGroup(ropsView);

		rentalEventToBeStored.companyRepNotesOut = companyRepNotesView.getText().toString();
		rentalEventToBeStored.renterRepNotesOut = renterRepNotesView.getText().toString();

		//Have to negate isChecked because switches are backwards
		rentalEventToBeStored.isFuelFullOut = !fuelFullView.isChecked();
		rentalEventToBeStored.isOilFullOut = !oilLevelFullView.isChecked();

		rentalEventToBeStored.dateOnFilterOut = oilFilterDateView.getText().toString();
		rentalEventToBeStored.gallonsInTankOut = gallonsInTank;
		return rentalEventToBeStored;
	}

	/**
	 * Reads the first three children as the ON, OFF and MISSING buttons, in that order, so each
	 * group in the layout must start with three RadioButtons. Later checks override earlier ones,
	 * and an unanswered group is reported as "ON".
	 */
	private String getStateFromRadioGroup(RadioGroup radioGroup){
		String answer = "ON";
		boolean onChecked = ((RadioButton)radioGroup.getChildAt(0)).isChecked();
		boolean offChecked = ((RadioButton)radioGroup.getChildAt(1)).isChecked();
		boolean missingChecked = ((RadioButton)radioGroup.getChildAt(2)).isChecked();
		if(onChecked)
			answer = "ON";
		if(offChecked)
			answer = "OFF";
		if(missingChecked)
			answer = "MISSING";
		return answer;
	}
	
	public void showConfirmDialog()
    {
		// Positive choice stores the event; Cancel just closes, leaving the form as it was.
		new AlertDialog.Builder(this)
		.setTitle("")
		.setMessage("What would you like to do with this equipment?")
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton("Rent out!", new DialogInterface.OnClickListener() 
		{
			RentalEvent rentalEventToBeStored;
	        public void onClick(DialogInterface dialog, int whichButton) 
	        {
	        	// The toast shows before the insert and the equipment update run.
	        	Toast.makeText(getApplicationContext(), "Equipment Rented Out!", Toast.LENGTH_LONG).show();
				rentalEventToBeStored = createRentalEvent(orderNumberInput.getText().toString());
				// The insert's long row id is narrowed to int.
				rentalEventToBeStored.dbRowId = (int) myDb.rentalEventDataSource.insertRentalEvent(rentalEventToBeStored);
				// The equipment points at the new event by its UUID, and its timestamp is reset to
				// now.
				scannedEquipment.latestRentalEventRefUUID = rentalEventToBeStored.cloudUUID;
				scannedEquipment.status = Equipment.STATUS_RENTED_OUT;
				scannedEquipment.location = gs.getTabletLocation();
				scannedEquipment.syncTimestamp = System.currentTimeMillis();
				myDb.equipmentDataSource.updateEquipment(scannedEquipment);

				// The next dialog finishes the activity, so the form cannot be submitted a second
				// time.
				showScanNowDialog();
	        }
	    })
	    .setNegativeButton("Cancel", null)
		.show();
    }
	
	/**
	 * Asks for the order number in a numbers-only field that cannot be dismissed. A non-blank
	 * entry stores the event directly, with the same steps as the confirm dialog. The entry is
	 * passed to createRentalEvent but is not written back into orderNumberInput.
	 */
	public void showErrorDialog()
	{
		//Get the dialog layout.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.dialog_one_input, null);
		
		//Configure input for dialog.
		final EditText input = (EditText) dialogLayout.findViewById(R.id.editText1);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		//Configure dialog.
		builder.setView(dialogLayout)
			.setTitle("Order Number Required")
			.setMessage("Please Input Order Number")
			.setCancelable(false)	// Prevents dialog from being dismissed with back button.
			.setPositiveButton("Ok!", new DialogInterface.OnClickListener() 
			{
				RentalEvent rentalEventToBeStored;
				public void onClick(DialogInterface dialog, int whichButton) 
				{
					//Get User Input
					String orderNumber = input.getText().toString();

					// These are a required field and may not be blank//
					if(orderNumber.length() > 0) 
					{
						Toast.makeText(getApplicationContext(), "Equipment Rented Out!", Toast.LENGTH_LONG).show();
						rentalEventToBeStored = createRentalEvent(orderNumber);
						rentalEventToBeStored.dbRowId = (int) myDb.rentalEventDataSource.insertRentalEvent(rentalEventToBeStored);
						scannedEquipment.latestRentalEventRefUUID = rentalEventToBeStored.cloudUUID;
						scannedEquipment.status = Equipment.STATUS_RENTED_OUT;
						scannedEquipment.location = gs.getTabletLocation();
						scannedEquipment.syncTimestamp = System.currentTimeMillis();
						myDb.equipmentDataSource.updateEquipment(scannedEquipment);
						
						showScanNowDialog();
					}
					else
					{
						// A blank entry reopens this dialog, so the only way out is to type a
						// number.
						showErrorDialog();
					}
				}
			});
		
		//Create and show dialog.
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Both buttons finish the activity with a result for the caller. This dialog cannot be dismissed
	 * with back, so the form is not left open after the event has already been stored.
	 */
	public void showScanNowDialog()
    {
		new AlertDialog.Builder(this)
		.setTitle("")
		.setMessage("Would you like to Sync now or check out additonal equipment?")
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setCancelable(false)	// Prevents dialog from being dismissed with back button.
		.setPositiveButton("Sync Now!", new DialogInterface.OnClickListener() 
		{
	        public void onClick(DialogInterface dialog, int whichButton) 
	        {	
	        	// The selection screen finishes with RESULT_SYNC as well.
	        	setResult(RESULT_SYNC);
	        	hideSoftKeyboard();
	        	finish();
	        }
		})
	    .setNegativeButton("Check Out More Equipment", new DialogInterface.OnClickListener()
	    {
			public void onClick(DialogInterface dialog, int which)
			{
				// RESULT_OK makes the selection screen rebuild itself for the next scan.
				setResult(RESULT_OK);
				finish();
			}
		})
		.show();	
    }
	
	/**
	 * Uses the window's own token, since getCurrentFocus() returns null when nothing has focus.
	 */
	protected void hideSoftKeyboard() {
	    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}	
	
	/**
	 * The message argument lets each retry say why the last attempt failed. Blank input, an
	 * unknown id, or a lookup exception all reopen the dialog, and Cancel closes the whole
	 * activity.
	 */
	protected void showEmployeeIdDialog(String message)
	{
		//Get dialog layout.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_employee_login, null);
		
		//Create and configure input field.
		final EditText input = (EditText) layout.findViewById(R.id.employeeId);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		//Configure dialog.
		builder.setView(layout);
		builder.setTitle("Employee Login");
		builder.setMessage(message);
		builder.setCancelable(false);	// Prevents dialog from being dismissed with back button.
		builder.setPositiveButton("Ok!", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				//Get User Input
				String employeeId = input.getText().toString();
				
				if(employeeId.length() > 0)
				{
					try
					{
						currentEmployee = myDb.employeeDataSource.queryForEmployeeWithEmployeeId(employeeId);
						// A null result means no employee has that id.
						if(currentEmployee == null)
							showEmployeeIdDialog("Could not find employee ID: " + employeeId);
						else
						{
							currentEmployeeName = currentEmployee.employeeName;
							// Forces onPrepareOptionsMenu to run again so the menu shows the new
							// name.
							invalidateOptionsMenu();
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
						showEmployeeIdDialog("Could not find employee ID: " + employeeId);
					}
				}
				else
					showEmployeeIdDialog("Please enter both fields.");
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}
		});
		
		//Create and show dialog.
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// Clearing before inflating keeps the items from being added again on each invalidation.
		menu.clear();
		getMenuInflater().inflate(R.menu.check_out_menu, menu);
		menu.findItem(R.id.menuEmployeeName).setTitle(currentEmployeeName);		
		return super.onPrepareOptionsMenu(menu); 
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Tapping the employee name reopens the login so a different employee can take over; every
		// item is reported as handled.
		if(item.getItemId() == R.id.menuEmployeeName)
			showEmployeeIdDialog("Input Employee ID");
		
		return true;
	}
}
