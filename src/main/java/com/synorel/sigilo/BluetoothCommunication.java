/*
 * Runs on its own thread to read hour meters over a Bluetooth RFCOMM socket to one device. run
 * connects, then for each equipment item sends a request with its hour meter id and polls the
 * reply stream, passing each complete line that matches BluetoothMenu.hourUpdateRegex and names a
 * listed meter to the Handler. Connection state goes to the same Handler as integer control codes.
 * cancel, called from another thread, sets the volatile canceled flag and closes the socket, which
 * ends the polling loops and keeps a connect aborted by the close from being reported as a
 * failure.
 */
package com.synorel.sigilo;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.synorel.sigilo.dbo.Equipment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

public class BluetoothCommunication extends Thread {

   public UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

   private final BluetoothSocket mmSocket;

   private final BluetoothDevice mmDevice;

   private InputStream mmInStream = null;
   private OutputStream mmOutStream = null;

   private final Handler mHandler;
   /**
    * A private copy of the list given to the constructor, so removals from the caller's list
    * change neither which meters are polled nor the indexes used by responded.
    */
   private ArrayList<Equipment> equipmentWithHourIds;

   public static final int CONNECTED = 1;
   public static final int CONNECTION_FAILED = 2;
   public static final int DISCONNECTED = 3;
   public static final int COMPLETE = 4;

   public static final String MESSAGE_READ = "btstring";
   public static final String MESSAGE_CONTROL = "control";

   volatile boolean canceled;

   public BluetoothCommunication(BluetoothDevice device, Handler h, ArrayList<Equipment> equipmentWithHour) {
      BluetoothSocket tmp = null;
      mmDevice = device;
      mHandler = h;
      equipmentWithHourIds = new ArrayList<Equipment>();
      equipmentWithHourIds.addAll(equipmentWithHour);
      Log.d("bt", "equipment to update: "+equipmentWithHourIds.size());
      canceled = false;

      // Get a BluetoothSocket for a connection with the
      // given BluetoothDevice
      try {
         // If socket creation fails, mmSocket stays null and run reports CONNECTION_FAILED at
         // once.
         tmp = mmDevice.createRfcommSocketToServiceRecord(MY_UUID);
      } catch (IOException e) {
         e.printStackTrace();
      }
      mmSocket = tmp;
   }

   public void run() {

      Log.d("bt", "running connect");
      if (mmSocket == null) {
         // The socket could not be created; report it as a failed connection
         sendControlNotification(CONNECTION_FAILED);
         return;
      }
      // Attempt to connect to the device
      try {
         mmSocket.connect();
      } catch (IOException connectException) {
         // Unable to connect; get out
         if (!canceled) {
            sendControlNotification(CONNECTION_FAILED);
         }
         return;
      }

      try {
         mmInStream = mmSocket.getInputStream();
         mmOutStream = mmSocket.getOutputStream();
      } catch (IOException connectException) {
         // Unable to open the streams; get out
         if (!canceled) {
            sendControlNotification(CONNECTION_FAILED);
         }
         return;
      }

      sendControlNotification(CONNECTED);
      BufferedReader br = new BufferedReader(new InputStreamReader(mmInStream));
      Log.d("bt", "writing");

      char[] in = new char[512];
      String received = "";

      // One flag per equipment item, matched by index; a reply from any listed meter marks that
      // meter, so a later item can already be answered and skipped before its own request is sent.
      boolean[] responded = new boolean[equipmentWithHourIds.size()];
      for(int i=0; i<responded.length; i++) {
         responded[i] = false;
      }

      for (int i = 0; i < equipmentWithHourIds.size(); i++) {
         try {
            // up to 3 requests per hour meter until it responds
            for (int j = 0; j < 3; j++) {
               if(canceled) {
                  break;
               }
               if (!responded[i]) {
                  write(("u" + equipmentWithHourIds.get(i).getHourMeterId()).getBytes());

                  long time = System.currentTimeMillis();
                  // Each attempt polls every 500 ms for up to 5 seconds, so a silent meter costs
                  // about 15 seconds over its three attempts, plus the per-byte delay in write.
                  while (!canceled && !responded[i] && System.currentTimeMillis() - time < 5000) { //wait 5s for response
                     if (br.ready()) { //if bluetooth is ready
                        int n = br.read(in); //read the bluetooth input

                        // Reads pile up in received until a line break arrives, because one
                        // message can come in split over several reads.
                        received += new String(in, 0, n);
                        received = received.replaceAll("[\r]", ""); //strip carriage returns
                     }

                     if (received.length() > 0) {
                        if (received.contains("\n")) {
                           // split drops trailing empty strings, so data ending in a line break
                           // yields only whole lines, and data made only of line breaks yields an
                           // empty array.
                           String[] lines = received.split("\n"); //split the data into messages
                           int lastIndex = 0;
                           for (int k = 0; k < lines.length; k++) {
                              if(lines[k].matches(BluetoothMenu.hourUpdateRegex)) {
                                 // A match is 16 characters: "56", eight hex digits of seconds,
                                 // then a six-character meter id taken by substring(10); for
                                 // 5600000E10ABCDEF the id is ABCDEF.
                                 String hourMeterId = lines[k].substring(10);
                                 Log.d("btcomm", "" + lines[k]);
                                 int equipIndex = isResponseInEquipmentList(hourMeterId);
                                 // items that match the regex but are not in the list are thrown away
                                 if(equipIndex != -1) {
                                    responded[equipIndex] = true;
                                    sendMessage(lines[k]);
                                 }
                              }
                              lastIndex = k + 1;
                           }

                           if (lastIndex == 0) {  //nothing but line breaks was received
                              received = "";
                           } else {
                              // For "5600000E10ABCDEF\n56AB", split gives two pieces, lastIndex
                              // becomes 2 then 1, and the unterminated "56AB" is kept as the start
                              // of the next message.
                              lastIndex--;
                              // keep the last piece for the next read when it has no line break yet
                              received = received.endsWith("\n") ? "" : lines[lastIndex];
                           }
                        }
                     }

                     Thread.sleep(500);
                  }
               }
            }


         } catch (IOException e) {
            // A read failure or interrupt ends the whole run with DISCONNECTED, skipping the
            // remaining items and the COMPLETE report.
            e.printStackTrace();
            sendControlNotification(DISCONNECTED);
            return;
         } catch (InterruptedException e) {
            e.printStackTrace();
            sendControlNotification(DISCONNECTED);
            return;
         }
      }
      // COMPLETE is sent only when not canceled, after a further 5 second wait; the flag is
      // checked before that wait, not after it.
      if(!canceled) {
         try {
            Thread.sleep(5000);
         } catch (InterruptedException e) {}
         sendControlNotification(COMPLETE);
      }
   }

   /**
    * canceled is set before close because closing makes a blocked connect or stream setup throw,
    * and run checks the flag there to stay silent instead of reporting CONNECTION_FAILED.
    */
   public void cancel() {
      try {
         canceled=true;
         if (mmSocket != null) mmSocket.close();
      } catch (IOException e) {}
   }

   /**
    * Sends each byte separately with a 200 ms pause, so "u" plus a six-character id takes about
    * 1.4 seconds; write errors are only printed, and run then waits for a reply as usual.
    */
   public void write(byte[] bytes) {
      try {
         // send one byte at a time with a pause after each
         for (int i = 0; i < bytes.length; i++) {
            mmOutStream.write(bytes[i]);
            Thread.sleep(200);
         }
      } catch (IOException e) {
         e.printStackTrace();
      } catch (InterruptedException e) {
         e.printStackTrace();
      }

   }

   /**
    * Readings and control codes travel under different Bundle keys, MESSAGE_READ and
    * MESSAGE_CONTROL, so the receiving Handler tells them apart by which key is present.
    */
   private void sendMessage(String text) {
      Bundle data = new Bundle();
      Message msg = mHandler.obtainMessage();
      data.putString(MESSAGE_READ, text);
      msg.setData(data);
      mHandler.sendMessage(msg);
   }

   private void sendControlNotification(int text) {
      Bundle data = new Bundle();
      Message msg = mHandler.obtainMessage();
      data.putInt(MESSAGE_CONTROL, text);
      msg.setData(data);
      mHandler.sendMessage(msg);
   }

   /**
    * Compares ids ignoring case and returns the index of the last match, or -1 when none matches.
    */
   private int isResponseInEquipmentList(String hourId) {
      int result = -1;
      for(int i=0; i<equipmentWithHourIds.size(); i++) {
         if(equipmentWithHourIds.get(i).getHourMeterId().equalsIgnoreCase(hourId)) {
            result = i;
         }
      }
      return result;
   }
}
