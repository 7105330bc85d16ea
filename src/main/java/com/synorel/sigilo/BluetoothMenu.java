/*
 * Lists the paired Bluetooth devices and, when one is tapped, imports hour meter readings from it
 * into the database. The tap starts a BluetoothCommunication thread and a progress dialog; the
 * thread's messages reach the static rowHandler, which converts each reading to whole hours,
 * writes it, and removes the matched item from allEquipment. Static fields hold the thread,
 * dialogs, database helper and counters shared by the activity and the handler, and the tap resets
 * them at the start of each import. The import ends when allEquipment empties, on a COMPLETE,
 * CONNECTION_FAILED or DISCONNECTED code, or when the screen is destroyed.
 */
package com.synorel.sigilo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.synorel.sigilo.dbo.Equipment;

import java.util.ArrayList;

public class BluetoothMenu extends Activity {

   public static final int DIALOG_SUCCESS = 1;
   public static final int DIALOG_FAILED = 2;
   public static final int DIALOG_DISCONNECTED = 3;
   public static final int REQUEST_ENABLE_BT = 1;

   BluetoothAdapter mBluetoothAdapter;
   ListView bluetoothDevices;
   ArrayList<String> pairedDeviceNames;
   public static final String hourMeterRegex = "w+";
   /**
    * Matches a whole reading: "56", eight hex digits of seconds at characters 2 to 9, then a
    * six-hex-digit meter id at characters 10 to 15.
    */
   public static final String hourUpdateRegex = "56[a-fA-F0-9]{14}";
   ArrayList<BluetoothDevice> pairedHourMeterDevices;

   static boolean finished;
   static boolean canceled;
   /**
    * equipmentUpdated counts readings written to the database; equipmentStrings counts every valid
    * reading received, including repeats for meters already stored.
    */
   static int equipmentUpdated;
   static int equipmentStrings;
   int responses;
   static ProgressDialog pb;

   static BluetoothCommunication btComm;
   static AlertDialog hourImportFailedAlert, hourImportDisonnectedAlert, finishHourImportAlert;

   static DatabaseHelper db;

   /**
    * Each tap resets the counters and reloads the equipment list, but a new thread and progress
    * dialog are made only when no import thread is alive.
    */
   private AdapterView.OnItemClickListener mMessageClickedHandler = new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView parent, View v, int position, long id) {
         finished = false;
         canceled = false;
         equipmentUpdated = 0;
         equipmentStrings  = 0;
         allEquipment = db.equipmentDataSource.queryForAllEquipmentWithHourMeterType(0);
         if(btComm == null || !btComm.isAlive()) {
            // The thread copies allEquipment, so the handler's removals track what is left to
            // store without changing what the thread polls.
            btComm = new BluetoothCommunication(pairedHourMeterDevices.get(position),rowHandler, allEquipment);
            btComm.start();
            pb = new ProgressDialog(BluetoothMenu.this);
            pb.setMessage("Fetching data from hour meters...");
            pb.setTitle("Update Hours");
            pb.setCancelable(false);
            pb.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener(){

               @Override
               public void onClick(DialogInterface dialog, int arg1) {
                  dialog.dismiss();
                  // btComm.cancel closes the socket, which ends the thread's polling.
                  btComm.cancel();
               }

            });
            pb.show();
         }

      }
   };

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      db = ((GlobalState) this.getApplication()).getDbHelper();
      finished = false;
      canceled = false;
      mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

      if (mBluetoothAdapter == null) { // Device does not support Bluetooth
         return;
      }

      if (!mBluetoothAdapter.isEnabled()) {
         Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
         // With Bluetooth off only the enable request is shown. Once the user turns it on,
         // onActivityResult recreates the screen to set up the list and dialogs.
         startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
      } else {
         setContentView(R.layout.bluetooth_menu);
         bluetoothDevices = (ListView)findViewById(R.id.listView1);
         pairedDeviceNames = new ArrayList<String>();
         pairedHourMeterDevices = new ArrayList<BluetoothDevice>();
         final ArrayAdapter<String> pairedDeviceAdapter = new ArrayAdapter<String>(
               this, android.R.layout.simple_list_item_1, pairedDeviceNames);
         bluetoothDevices.setAdapter(pairedDeviceAdapter);
         bluetoothDevices.setOnItemClickListener(mMessageClickedHandler);

         // Every bonded device is listed, whatever its type; names and devices are added together
         // so a list position indexes the matching device.
         ArrayList<BluetoothDevice> pairedDevices = new ArrayList<BluetoothDevice>(mBluetoothAdapter.getBondedDevices());
         // If there are paired devices
         if (pairedDevices.size() > 0) {
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
               // Add the name and address to an array
               pairedDeviceNames.add(device.getName()+"\n"+device.getAddress());
               pairedHourMeterDevices.add(device);
            }
            pairedDeviceAdapter.notifyDataSetChanged();
         }

         // The alert dialogs are built once here and shown later from rowHandler; they exist only
         // when Bluetooth was already on when the screen was created.
         hourImportFailedAlert = buildConnectFailedDialog();

         hourImportDisonnectedAlert = buildBTDisconnectDialog();

         finishHourImportAlert = buildHourMeterImportSuccessDialog();
      }
   }



   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // If the user declines, the screen stays without a layout, since setContentView runs only
      // when Bluetooth is enabled.
      if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
         recreate();
      }
   }

   /**
    * Equipment still waiting for a reading; rowHandler removes each item once its hours are
    * stored.
    */
   static ArrayList<Equipment> allEquipment; 
   static final Handler rowHandler = new Handler() {

      @Override
      public void handleMessage(Message msg) { 
         // Readings are ignored once finished or canceled is set, but the control codes below are
         // handled either way.
         if(!finished && !canceled) {
            if (msg.getData().containsKey(BluetoothCommunication.MESSAGE_READ)) {
               String received = msg.getData().getString(BluetoothCommunication.MESSAGE_READ);
               //save the received string to the db. 				
               if (received.matches(hourUpdateRegex)) {
                  //separate id from seconds
                  String id = received.substring(10);
                  String hours = received.substring(2,10);
                  equipmentStrings++;
                  setProgressDialogMessage("Connected. Recieving hour meter information. \n Hour Meter Updates: "+equipmentStrings+" \n Equipment Updated: "+equipmentUpdated);
                  //convert seconds to hours
                  long secondsLong = Long.valueOf(hours, 16);
                  long hoursLong = secondsLong / 3600;
                  Log.d("bt", "id:"+id+" seconds:"+secondsLong+" hours: "+hoursLong);
                  //update DB with new hours
                  updateEquipment(id,hoursLong);
                  // When every listed item has been stored, the import finishes at once instead of
                  // waiting for the thread's COMPLETE code.
                  if(allEquipment.size() == 0) {
                     finished = true;
                     //exit bluetooth connection
                     btComm.cancel();
                     //send finished message
                     if(pb != null &  pb.isShowing()) {
                        pb.cancel();
                     }
                     finishHourImportAlert.setMessage("Equipment updated in DB: "+equipmentUpdated);
                     finishHourImportAlert.show();
                  }
               }
            }
         }

         //connection state changes
         if (msg.getData().containsKey(BluetoothCommunication.MESSAGE_CONTROL)) {
            int control = msg.getData().getInt(BluetoothCommunication.MESSAGE_CONTROL); //get the control code
            if(control == BluetoothCommunication.CONNECTED) { //Bluetooth connection established

               if(pb != null & pb.isShowing()) {
                  pb.setMessage("Connected. Recieving hour meter information.");
               }

            }else if(control == BluetoothCommunication.CONNECTION_FAILED) { //failed to make a connection
               //alert connection failed dialog
               if(pb !=  null & pb.isShowing()) {
                  pb.dismiss();
               }
               // Each of the failure, completion and disconnect outcomes cancels the thread
               // through shutdownBTConnection.
               shutdownBTConnection();
               Log.d("BTConnection", "Connection Failed");
               if(!finished && !canceled) {
                  hourImportFailedAlert.show();
               }
            } else if(control == BluetoothCommunication.COMPLETE ) { //update complete alert dialog
               if(pb !=  null & pb.isShowing()) {
                  pb.dismiss();
               }
               Log.d("BTConnection", "Complete");
               finishHourImportAlert.setMessage("Equipment updated in DB: "+equipmentUpdated);
               finishHourImportAlert.show();
               shutdownBTConnection();
            }else if(control == BluetoothCommunication.DISCONNECTED ) { //bluetooth disconnected alert dialog
               if(pb !=  null & pb.isShowing()) {
                  pb.dismiss();
               }
               Log.d("BTConnection", "Disconnected");
               // A disconnect after at least one stored reading is reported as a success with the
               // count, not as an error.
               if(equipmentUpdated > 0) {
                  finishHourImportAlert.setMessage("Equipment updated in DB: "+equipmentUpdated);
                  finishHourImportAlert.show();
               } else if(!finished && !canceled) {
                  hourImportDisonnectedAlert.show();
               }
               shutdownBTConnection();
            }
         }
      }

      // Writes hours only for ids still in allEquipment, so a repeated reading for an already
      // stored meter is counted in equipmentStrings but not written again.
      private synchronized void updateEquipment(String id, long hours) {

         int index = equipmentWithHourMeterId(id);

         if(index != -1) {
            db.equipmentDataSource.updateHours(id, hours+"");
            allEquipment.remove(index);
            equipmentUpdated++;
            setProgressDialogMessage("Connected. Recieving hour meter information. \n Hour Meter Updates: "+equipmentStrings+" \n Equipment Updated: "+equipmentUpdated);
         }
      }
   };

   /**
    * Case-insensitive search returning the first matching index, or -1 when the id is not in
    * allEquipment.
    */
   protected static int equipmentWithHourMeterId(String hourMeterId) {
      int index = -1;
      for(int i=0; i<allEquipment.size(); i++) {
         if(allEquipment.get(i).getHourMeterId().equalsIgnoreCase(hourMeterId)) {
            return i;
         }
      }
      return index;
   }

   @Override
   public void onDestroy() {
      // Cancelling here closes the socket so the import thread stops when the screen goes away.
      shutdownBTConnection();
      super.onDestroy();
   }

   protected static void shutdownBTConnection() {
      if(btComm != null) {
         btComm.cancel();
      }
   }

   /**
    * Changes the text only while the progress dialog is showing.
    */
   protected static void setProgressDialogMessage(String message) {
      if(pb != null &  pb.isShowing()) {
         pb.setMessage(message);
      }
   }

   public AlertDialog buildConnectFailedDialog() {
      AlertDialog.Builder builder = new AlertDialog.Builder(BluetoothMenu.this);
      builder.setTitle("Bluetooth Connection!");
      builder.setMessage("Connection Failed, please make sure the bluetooth device is enabled and in range.");
      builder.setPositiveButton("okButton", new DialogInterface.OnClickListener() {  
         public void onClick(DialogInterface dialog, int which) {  
            // Do nothing, just close the dialog  
         }  
      }); 
      return builder.create();
   }

   public AlertDialog buildBTDisconnectDialog() {
      AlertDialog.Builder builder = new AlertDialog.Builder(BluetoothMenu.this);
      builder.setTitle("Bluetooth Connection!");
      builder.setMessage("Bluetooth disconnected, please reconnect.");
      builder.setPositiveButton("okButton", new DialogInterface.OnClickListener() {  
         public void onClick(DialogInterface dialog, int which) {  
            // Do nothing, just close the dialog  
         }  
      }); 
      return builder.create();
   }

   /**
    * Has no fixed message; callers set the updated count before each show.
    */
   public AlertDialog buildHourMeterImportSuccessDialog() {
      AlertDialog.Builder builder = new AlertDialog.Builder(BluetoothMenu.this);
      builder.setTitle("Import Complete!");
      builder.setPositiveButton("okButton", new DialogInterface.OnClickListener() {  
         public void onClick(DialogInterface dialog, int which) {  
            // Do nothing, just close the dialog  
         }  
      }); 
      return builder.create();
   }

}
