/*
 * Lets the user pick a bonded Bluetooth device and start fetching hour-meter data from it. On
 * create, the activity checks Bluetooth. If it is off, the enable dialog's listener waits five
 * seconds and then fills the device spinner; otherwise the spinner is filled at once. Choosing
 * spinner position 0 opens the pairing dialog and registers a bond-state receiver that rebuilds
 * the spinner. Submit wires a BluetoothMessageHandler into a new BluetoothCommunication for the
 * selected device, starts it, and shows a progress dialog whose Cancel button, like
 * shutdownBluetoothConnection, stops that communication.
 */
package com.synorel.sigilo.bluetooth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.synorel.sigilo.BluetoothCommunication;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.R;

import java.util.ArrayList;

public class ImportHoursActivity extends Activity implements BluetoothMessageHandler.BluetoothMessageHandlerListener{
	
	private GlobalState globalState;
	private BluetoothCommunication bluetoothCommunication;
	private Spinner bluetoothDevicesSpinner;
	
	
	/**
	 * One progress dialog is built here and reused for every submit, so each press reconfigures
	 * and reshows the same instance.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.new_select_bluetooth_screen);

		globalState = ((GlobalState) getApplication());

		checkBluetoothAndPromptIfDisabled();

		
		
		final ProgressDialog progressDialog = new ProgressDialog(this);
		
		
		Button submitButton = (Button) findViewById(R.id.button);
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Depends on initializeBluetoothSelectionSpinner having already assigned the
				// spinner, either directly or after the enable delay.
				BluetoothSpinnerListItem item = (BluetoothSpinnerListItem) bluetoothDevicesSpinner.getSelectedItem();
				item.getBluetoothDevice();
				
				BluetoothMessageHandler bluetoothMessageHandler = new BluetoothMessageHandler(ImportHoursActivity.this,
						progressDialog, 
						ImportHoursActivity.this,
						globalState.getDbHelper());
				
				// Each press replaces the previous communication object, so Cancel and
				// shutdownBluetoothConnection only reach the most recent one.
				bluetoothCommunication = new BluetoothCommunication(item.getBluetoothDevice(),
						bluetoothMessageHandler,
						globalState.getDbHelper().equipmentDataSource.queryForAllEquipmentWithHourMeterType(0));
				
				bluetoothCommunication.start();
				
				progressDialog.setMessage("Fetching data from hour meters...");
				progressDialog.setTitle("Update Hours");
				
				// Back and outside touches cannot close the dialog, so the Cancel button is the
				// way out; it dismisses the dialog and then stops the transfer.
				progressDialog.setCancelable(false);
				progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

		               @Override
		               public void onClick(DialogInterface dialog, int which) {
		                   dialog.dismiss();
		                   bluetoothCommunication.cancel();

		               }
				    });

				progressDialog.show();
				
			}
		});
		
	}
	
		
	
private void checkBluetoothAndPromptIfDisabled() {
		// Two routes lead to the same spinner setup: it runs immediately when Bluetooth is on, or
		// through the enable dialog's callback and a delay.
		if(!globalState.isBluetoothEnabled()){
			EnableBluetoothDialog bluetoothDialog = new EnableBluetoothDialog(this, globalState, new BluetoothEnabledListener());
			bluetoothDialog.show();
		} else {
			initializeBluetoothSelectionSpinner();
		}
	}

public class BluetoothEnabledListener implements EnableBluetoothDialogCallBack{

	/**
	 * Callback given to EnableBluetoothDialog; instead of filling the spinner at once, it runs the
	 * delay task, whose completion on the UI thread does the fill.
	 */
	@Override
	public void enableSelected() {
		new BluetoothDelayAsycTask().execute();

	}
	
	//Delay while bluetooth enables
	private class BluetoothDelayAsycTask extends AsyncTask<String, Void, Void>{

		private ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(ImportHoursActivity.this);
			progressDialog.setMessage("Turning On Bluetooth...");
			progressDialog.show();
		}
		
		@Override
		protected Void doInBackground(String... params) {
			try {
				// The wait is a fixed 5000 ms and does not check the adapter's state; an interrupt
				// just ends the wait early, and onPostExecute still fills the spinner.
				Thread.sleep(5000);
			}catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			initializeBluetoothSelectionSpinner();
		}
		
		
		
	}
}
	
	private void initializeBluetoothSelectionSpinner() {
		ArrayList<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();
		deviceList.addAll(globalState.getBluetoothAdapter().getBondedDevices());
		ArrayList<BluetoothSpinnerListItem> spinnerList = BluetoothSpinnerListItem.convertBluetoothDeviceArrayList(deviceList);

		bluetoothDevicesSpinner = (Spinner) findViewById(R.id.spinner);
		
		BluetoothDeviceAdapter bluetoothDeviceAdapter = new BluetoothDeviceAdapter(this, spinnerList);
		bluetoothDevicesSpinner.setAdapter(bluetoothDeviceAdapter);
		
		//already selected if 'SIGILO' in name of one of them
		for(int i = 0; i < spinnerList.size(); i++){
			// There is no break, so when several bonded names contain SIGILO the last one wins;
			// for example, matches at positions 1 and 3 leave position 3 selected.
			if(spinnerList.get(i).getDeviceName().contains("SIGILO")){
				bluetoothDevicesSpinner.setSelection(i);
			}
		}
		
		bluetoothDevicesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 opens pairing and starts listening for bond changes; any other
				// position only sets the device that submit will use.
				if(position == 0){	
					PairBluetoothDialog pairBluetoothDialog = new PairBluetoothDialog(ImportHoursActivity.this, globalState.getBluetoothAdapter());
					pairBluetoothDialog.show();
					registerReceivers();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	private void registerReceivers() {
		registerReceiver(broadcastReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
	}
	
	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				// A successful bond rebuilds the spinner from the adapter's bonded devices, so the
				// new device appears and the SIGILO preselection runs again; any other state is
				// only logged.
				if(intent.getExtras().getInt(BluetoothDevice.EXTRA_BOND_STATE) == 12){
					//paired!
					initializeBluetoothSelectionSpinner();
				} else {
					Log.d("DEBUG", "FAILED PAIR!!!!");
				}
			}
		}
	};
	
	@Override
	public void shutdownBluetoothConnection() {
		// The null check covers the handler calling back before any submit has created a
		// connection.
		if(bluetoothCommunication != null){
			bluetoothCommunication.cancel();
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Clearing before inflating keeps the help item from being added again each time the menu
		// is prepared.
		menu.clear();
		inflater.inflate(R.menu.generic_help, menu);

		return super.onPrepareOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case (R.id.menu_help):
			String importEquipHoursUrl = getResources().getString(
					R.string.help_get_equipment_hours_url);

			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(importEquipHoursUrl)));

		}
		return true;
	}
}
