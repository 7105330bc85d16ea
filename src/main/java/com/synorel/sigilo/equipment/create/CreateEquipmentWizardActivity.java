/*
 * Drives a step-by-step equipment creation flow. One Equipment object is kept for the whole run,
 * and each page fragment reads and writes it through getEquipmentBeingCreated. moveToNextFragment
 * advances a counter through seven pages in a fixed order and then opens the save dialog.
 * finalizeAndAddEquipmentToDatabase inserts the default maintenance records for the chosen
 * schedule and then the equipment row, after which checkMaintSchedule either finishes or opens
 * hour-interval entry; the activity finishes when that entry returns. A background task sends two
 * SMS setup messages to a GPS tracker, showing the shared progress dialog meanwhile and then a
 * success dialog that leads into the same schedule check.
 */
package com.synorel.sigilo.equipment.create;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.synorel.sigilo.ActivityInputHourIntervals;
import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.MaintenanceRecord;
import com.synorel.sigilo.dbo.MaintenanceScheduleItem;
import com.synorel.sigilo.dialogs.ConfirmExitDialog;
import com.synorel.sigilo.dialogs.DialogFactory;
import com.synorel.sigilo.dialogs.SaveEquipmentDialog;
import com.synorel.sigilo.util.MaintenanceScheduleDefaults;
import com.synorel.sigilo.util.ToolBox;

import java.util.ArrayList;

public class CreateEquipmentWizardActivity extends Activity{

	private Equipment equipmentBeingCreated;
	/**
	 * Index of the page now shown. It starts at -1 so that the first moveToNextFragment call lands
	 * on page 0.
	 */
	private int currentInputFragment;
	private DatabaseHelper databaseHelper;
	/**
	 * Built once in onCreate, then shown and dismissed by SendGpsSetupMessagesTask.
	 */
	private ProgressDialog progressDialog;
	
	private void checkMaintSchedule(){
		// The test ignores case, so "none" also finishes the wizard straight away.
		if (!this.equipmentBeingCreated.scheduleMaintenenceName.equalsIgnoreCase("None")){
			//Only ask for the maintenance hour intervals when a schedule was chosen.
			Intent intent = new Intent(this, ActivityInputHourIntervals.class);
			// rowId must already hold the id returned by addEquipment, so this method must run
			// after that insert.
			intent.putExtra("_id", this.equipmentBeingCreated.rowId);
			intent.putExtra("use_miles", false);
			startActivityForResult(intent, 0);
		} else {
			this.finish();
		}
	}
	
	/**
	 * Does nothing unless the asset number is not yet in the EQUIPMENT table. Otherwise it writes
	 * the schedule's records, then the equipment, then moves on to the hour-interval step.
	 */
	public void finalizeAndAddEquipmentToDatabase() throws Exception{
		//This code adds the equipment details to the database, it also adds the default maintenance records of the selected schedule.
		if(databaseHelper.isTableValueUnique("EQUIPMENT", "ASSET_NUMBER", this.equipmentBeingCreated.assetNumber)){
			Log.d("DEBUG", "ADDING TO DATABASE");
			// Every default item of every schedule is loaded here. The loop keeps only the items
			// whose name matches the chosen schedule exactly, with case counting.
			ArrayList<MaintenanceScheduleItem> eventsForEquipmentMaintenance = MaintenanceScheduleDefaults.getAllMaintenanceScheduleDefaults();
			
			//The same sync timestamp is used for every record.
			long lastSyncTimestamp = System.currentTimeMillis();
			
			for(MaintenanceScheduleItem defaultMaintenanceSchedule : eventsForEquipmentMaintenance){
				if (defaultMaintenanceSchedule.maintenanceScheduleName.equals(this.equipmentBeingCreated.scheduleMaintenenceName)){
					MaintenanceRecord maintenanceRecordToAdd = new MaintenanceRecord();
					maintenanceRecordToAdd.cloudUUID = ToolBox.generateUUID();
					maintenanceRecordToAdd.doEveryHourAmount = defaultMaintenanceSchedule.hourSchedule;
					maintenanceRecordToAdd.lastDoneAtHour = 0;
					maintenanceRecordToAdd.syncTimestamp = lastSyncTimestamp;
					// Records link to the equipment through its cloud UUID, not the row id, so
					// they can be inserted before the equipment row exists.
					maintenanceRecordToAdd.equipmentUUID = this.equipmentBeingCreated.cloudUUID;
					maintenanceRecordToAdd.eventUUID = defaultMaintenanceSchedule.eventUUID;
					
					this.databaseHelper.maintenanceRecordDataSource.insertMaintenanceRecord(maintenanceRecordToAdd);
				}
			}
			
			//creates the equipment in the database.
			this.equipmentBeingCreated.rowId = (int) this.databaseHelper.equipmentDataSource.addEquipment(this.equipmentBeingCreated);

			// This call must follow the insert above, because checkMaintSchedule passes the new
			// rowId on.
			this.checkMaintSchedule();
			
		} else {
			// A duplicate asset number only logs. Nothing is written, and this method does not
			// finish the activity.
			Log.d("DEBUG", "ASSET NUMBER ALREADY EXISTS");
		}
	}
	
	public DatabaseHelper getDatabaseHelper(){
		return this.databaseHelper;
	}
	
	public Equipment getEquipmentBeingCreated(){
		return this.equipmentBeingCreated;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result, a cancel included, ends the wizard.
		this.finish();
	}
	
	@Override
	public void onBackPressed(){
		// Back never leaves the wizard directly; the confirm dialog decides.
		new ConfirmExitDialog(this).show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_equipment);
		
		this.equipmentBeingCreated = new Equipment();
		this.currentInputFragment = -1;
		
		Application applicationReference = getApplication();
		// Relies on the application object being GlobalState; the cast throws otherwise.
		this.databaseHelper = ((GlobalState) applicationReference).getDbHelper();
		
		// Moves the counter from -1 to 0, showing BasicInformationFragment first.
		this.moveToNextFragment();
		this.setupProgressDialog();
	}
	
	/**
	 * An empty value leaves the field untouched, so its hint stays visible.
	 */
	protected void populateTextFieldIfValueIsPresent(EditText editTextInput, String valueToInject){
		//Populates the EditText view with the selected equipment values.
		if (valueToInject.length() > 0 ){
			editTextInput.setText(valueToInject);
		}
	}
	
	/**
	 * Same rule for plain TextViews. Because EditText is a TextView, calls with an EditText pick
	 * the more specific overload above.
	 */
	protected void populateTextFieldIfValueIsPresent(TextView editTextInput, String valueToInject){
		//Populates the EditText view with the selected equipment values.
		if (valueToInject.length() > 0 ){
			editTextInput.setText(valueToInject);
		}
	}
	
	public void setEquipmentBeingCreated(Equipment equipmentBeingCreated) { 
		this.equipmentBeingCreated = equipmentBeingCreated;
	}
	
	private void setupProgressDialog(){
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setMessage("Please Wait...");
		this.progressDialog.setIndeterminate(true);
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Cancelable, so Back can hide the dialog, but the SMS task keeps running.
		this.progressDialog.setCancelable(true);
	}

	/**
	 * Shown only after both SMS messages went out. OK continues to the schedule check, while
	 * Cancel has a null listener and just closes the dialog, leaving the wizard open.
	 */
	private void showSuccessDialog(){
		DialogFactory.buildMessageDialog("Setup Success!", "Setup successful, tap \"OK\" to continue.", CreateEquipmentWizardActivity.this, "OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CreateEquipmentWizardActivity.this.checkMaintSchedule();
			}
		}, "Cancel", null).show();
	}
	
	/**
	 * Each call advances one page. Any index past 6 shows the save dialog, and further calls keep
	 * showing it because the counter never resets.
	 */
	public void moveToNextFragment() {
		
		this.currentInputFragment++;
		
		switch (this.currentInputFragment){
		case 0: this.swapFragments(new BasicInformationFragment());
		break;
		
		case 1: this.swapFragments(new ManufacturerInformationFragment());
		break;
		
		case 2: this.swapFragments(new WarrantyInformationFragment());
		break;
		
		case 3: this.swapFragments(new MaintenanceScheduleFragment());
		break;
		
		case 4: this.swapFragments(new HourMeterInformationFragment());
		break;

		case 5: this.swapFragments(new MiscellaneousInformationFragment());
		break;
		
		case 6: this.swapFragments(new GpsTrackerInformationFragment());
		break;
		
		default:
			(new SaveEquipmentDialog(this, this.getEquipmentBeingCreated())).show();
		break;
		}
	}
	
	private void swapFragments(CreateEquipmentFragment fragmentToSwap) {
	    FragmentManager fragmentManager = this.getFragmentManager();
	    // Replace rather than add, so only one page sits in the container at a time.
	    fragmentManager.beginTransaction().replace(R.id.fragment_container, fragmentToSwap).commit();
	    
	    //always dismiss the keyboard when swapping frags.
	    View view = this.getCurrentFocus();
	    // With no focused view there is no window token to hide the keyboard from.
	    if (view != null) {
	        InputMethodManager inputManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE); 
	        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0); 
	    }
	}
	
	/**
	 * The tracker number and the two message bodies come through the constructor; the arguments
	 * passed to execute are ignored.
	 */
	protected class SendGpsSetupMessagesTask extends AsyncTask<String, Integer, String> {
			final private String adminNumberMessage, sleepTimeMessage, trackerPhoneNumber;
			
			public SendGpsSetupMessagesTask( String phoneNumber, String adminMessage, String sleepTimeMessage){
				this.adminNumberMessage = adminMessage;
				this.sleepTimeMessage = sleepTimeMessage;
				this.trackerPhoneNumber = phoneNumber;
			}
			
			/**
			 * Returns null on success or the exception text on failure. onPostExecute treats null
			 * as the success signal.
			 */
			protected String doInBackground(String...arg0) {
			    try{
			        
			    	Thread.sleep(1000);
			        SmsManager smsManager = SmsManager.getDefault();
			        smsManager.sendTextMessage(this.trackerPhoneNumber, null, this.adminNumberMessage, null, null);
			    	
			        Log.d("DEBUG", "ADMIN NUMBER SENT");
			    	
			        //Sleep for some time between messages (GSM).
			    	Thread.sleep(20000);
			    	// If the first send or either sleep throws, this send is never attempted.
			    	smsManager.sendTextMessage(this.trackerPhoneNumber, null, this.sleepTimeMessage, null, null);
			    	Log.d("DEBUG", "SLEEP TIME SENT");
			    	
			    }
			    catch(Exception ex){
			        return ex.toString();
			    }
			    
			    return null;
			}
			
			@Override
	        protected void onPreExecute() {
	            progressDialog.show();
	            Log.d("DEBUG", "ASYNC START");
	        }

	        @Override
	        protected void onPostExecute(String sentSMS) {
	        	// Dismissed in both outcomes. A failure only logs, so the user sees no error.
	        	progressDialog.dismiss();
	            if (sentSMS != null) {
	                Log.d("DEBUG", "SEND SMS FAILED");
	            } else {
	                showSuccessDialog();
	            }
	        }
	        
	        /**
	         * Makes the dialog determinate out of 100 when a value is published; publishing 40,
	         * for example, shows 40 of 100.
	         */
	        protected void onProgressUpdate (Integer... progress){
	            super.onProgressUpdate(progress);
	            CreateEquipmentWizardActivity.this.progressDialog.setIndeterminate(false);
	            CreateEquipmentWizardActivity.this.progressDialog.setMax(100);
	            CreateEquipmentWizardActivity.this.progressDialog.setProgress(progress[0]);
	        }
		}
}
