/*
 * Shows a three-row rental menu: the first two rows open the rent-out and check-in screens for a
 * result, and the third asks for a password before opening employee management. When a screen
 * returns the sync result code, onActivityResult shows a connecting dialog and starts a
 * login-and-sync task with this activity as its listener. The task reports back through
 * syncStateChange, which closes that dialog on a final state and shows the matching outcome
 * dialog. progressDialog and loginAndSyncTask are set in onActivityResult and read later by the
 * callback.
 */
package com.synorel.sigilo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.synorel.sigilo.cloud.LoginAndSyncTask;
import com.synorel.sigilo.cloud.SyncDialogs;
import com.synorel.sigilo.cloud.SyncProgress;
import com.synorel.sigilo.cloud.SyncTaskEventListener;
import com.synorel.sigilo.rental.ActivityCheckInEquipmentSelection;
import com.synorel.sigilo.rental.ActivityCheckOutEquipmentSelection;
import com.synorel.sigilo.rental.ActivityManageEmployees;
import com.synorel.sigilo.ui.MenuListViewAdapter;
import com.synorel.sigilo.ui.SigiloMenuItem;

import java.util.ArrayList;

public class ActivityRentalMenu extends AppCompatActivity implements SyncTaskEventListener {
	
	/**
	 * These are passed as request codes to startActivityForResult; onActivityResult does not check
	 * them and tests only the result code.
	 */
	public final static int RESULT_CHECKOUT = 100;
	public final static int RESULT_CHECKIN = 101;

	private LoginAndSyncTask loginAndSyncTask;
	private ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rental_menu);
		
        Toolbar toolbar = (Toolbar)findViewById(R.id.my_toolbar);
        toolbar.setTitle("Rental Menu");
        setSupportActionBar(toolbar);
		
		ArrayList<SigiloMenuItem> listOfItems = new ArrayList<SigiloMenuItem>();
		
		listOfItems.add(new SigiloMenuItem("Rent Out", getResources().getDrawable(R.drawable.leftarrow)));
		listOfItems.add(new SigiloMenuItem("Check In", getResources().getDrawable(R.drawable.rightarrow)));
		listOfItems.add(new SigiloMenuItem("Manage Employees", getResources().getDrawable(android.R.drawable.ic_menu_manage)));
		
		
		ListView listView = (ListView)findViewById(R.id.listViewMenu);
        listView.setAdapter(new MenuListViewAdapter(getLayoutInflater(), this, R.layout.activity_listview_menu_cell, listOfItems));
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Positions follow the order the rows were added to listOfItems, so reordering
				// those adds needs the cases reordered too; any other position does nothing.
				switch(position)
				{
				case 0:
					//Start equipment rental
					Intent checkoutIntent = new Intent(getBaseContext(), ActivityCheckOutEquipmentSelection.class);
					ActivityRentalMenu.this.startActivityForResult(checkoutIntent, RESULT_CHECKOUT);
					break;
				case 1:
					//Check-in equipment
					Intent intent = new Intent(getBaseContext(), ActivityCheckInEquipmentSelection.class);
					ActivityRentalMenu.this.startActivityForResult(intent, RESULT_CHECKIN);
					break;
				case 2:
					showAskForPasswordDialog("Enter the password to create/manage employees");
					break;
				}
			}
		});
	}
	
	
	
	/**
	 * "Sync Now!" after a rent-out or check-in comes back as RESULT_SYNC: the sync runs as from
	 * the main menu's Sync row.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either child screen can trigger the sync, because only the result code is checked, not
		// which request returned.
		if (resultCode == ActivityCheckOutEquipmentSelection.RESULT_SYNC) {
			GlobalState globalState = (GlobalState) getApplication();
			// The dialog is stored before the task starts so syncStateChange can dismiss it when a
			// final state arrives.
			progressDialog = SyncDialogs.buildConnectingDialog(this, null);
			progressDialog.show();
			loginAndSyncTask = new LoginAndSyncTask(globalState, globalState.getDbHelper(), this, this);
			// login() only begins the work; progress and outcome arrive later through
			// syncStateChange.
			loginAndSyncTask.login();
		}
	}

	@Override
	public void syncStateChange(final SyncProgress progress) {
		// Dialog work is posted to the UI thread, so the listener can be called from any thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Connecting and syncing are intermediate states, so the dialog stays up; every
				// other state dismisses it first.
				if (progress == SyncProgress.PROGRESS_SYNC_CONNECTING || progress == SyncProgress.PROGRESS_SYNCING)
					return;
				progressDialog.dismiss();
				// A final state not named in this chain still closes the progress dialog but shows
				// no result dialog.
				if (progress == SyncProgress.RESULT_SYNC_SUCCESS)
					SyncDialogs.buildSyncSuccessfulDialog(ActivityRentalMenu.this, loginAndSyncTask.getSyncNotification()).show();
				else if (progress == SyncProgress.RESULT_SYNC_FAIL)
					SyncDialogs.buildSyncFailedDialog(ActivityRentalMenu.this).show();
				else if (progress == SyncProgress.RESULT_SYNC_ACCESS_DENIED)
					SyncDialogs.buildInvalidAccount(ActivityRentalMenu.this).show();
				else if (progress == SyncProgress.RESULT_NO_CONNECT)
					SyncDialogs.buildConnectionFailedDialog(ActivityRentalMenu.this).show();
			}
		});
	}

	/**
	 * Builds a prompt that cannot be dismissed with Back; it closes only through Ok or Cancel, and
	 * Cancel does nothing. The message is set only when it is non-empty.
	 */
	private void showAskForPasswordDialog(String message)
	{
    	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
	     LayoutInflater li = getLayoutInflater();
	     View promptView = li.inflate(R.layout.dialog_enter_password, null);

        final EditText passwordText = (EditText) promptView.findViewById(R.id.password);


	        //Set the view
        builder.setView(promptView)

	  	 .setTitle("Password Required")
	  	 .setCancelable(false) //NOT Cancelable
	  	 .setPositiveButton("Ok!", new DialogInterface.OnClickListener() {

	  		// A matching entry opens employee management without waiting for a result. Any other
	  		// entry, including an empty one, rebuilds this dialog with a retry message, so the
	  		// prompt repeats until there is a match or the user cancels.
	  		public void onClick(DialogInterface dialog, int id) {
	  			if (passwordText.getText().toString().equals("8230"))
                {
                    Intent intent = new Intent(getBaseContext(), ActivityManageEmployees.class);
                    
                    ActivityRentalMenu.this.startActivity(intent);

                }
                else {
                    showAskForPasswordDialog("Incorrect Password. Enter password.");

                }
	  		}
	  	 }) .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

	  		public void onClick(DialogInterface dialog, int id) {

	  		}
	  	 });

        //Show the message only if one was given
        if (!message.equals(""))
	        			builder.setMessage(message);

        builder.create().show();
    }
}
