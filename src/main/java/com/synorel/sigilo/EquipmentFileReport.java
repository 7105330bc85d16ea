/*
 * Exports equipment and event data as CSV files in the root of external storage and helps obtain
 * the storage-write permission those exports need. Each export builds a fixed file name, deletes
 * any earlier copy, writes a header through CSVWriter and then the data rows. Each returns the
 * written File, or null when external storage is not mounted or an IOException is thrown. Callers
 * are expected to call requestFilePremission first and export only once it returns true. When it
 * returns false, the answer arrives later in the activity's permission-result callback under
 * MY_PERMISSIONS_REQUEST_FILE.
 */
package com.synorel.sigilo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.synorel.sigilo.dbo.Employee;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.EquipmentEvent;
import com.synorel.sigilo.dbo.EquipmentEventType;
import com.synorel.sigilo.dbo.EquipmentWithEvents;
import com.synorel.sigilo.dbo.MaintenanceRecord;
import com.nofacepress.csv4180.CSVWriter;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EquipmentFileReport {
    /**
     * Request code passed to every requestPermissions call here, so an activity can recognise the
     * storage-permission answer in its result callback.
     */
    public static final int MY_PERMISSIONS_REQUEST_FILE = 3;

    /**
     * Writes equipment_event_report.csv with one row per event, grouped by equipment in list
     * order. For each equipment, inspection events come first, then repair events, then
     * maintenenceEvents. An event whose getEventType(databaseHelper) returns null produces no row,
     * so an equipment with no resolvable events leaves no trace in the file.
     */
    public static File outputEventReportToFile(ArrayList<EquipmentWithEvents> list, DatabaseHelper databaseHelper){
        // Only MEDIA_MOUNTED passes this check; a read-only mount or absent storage falls through
        // to return null without touching any file.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            File outputFile = new File(Environment.
                    getExternalStorageDirectory(), "equipment_event_report.csv");
            // Removes the previous report so the new file holds only this run's rows; the boolean
            // result of delete is not checked.
            if (outputFile.exists()) outputFile.delete();
            try {
                PrintWriter writer = new PrintWriter(outputFile);
                CSVWriter csvWriter = new CSVWriter(writer);
                // Seven header columns; every data row below writes exactly seven fields in this
                // same order, so the columns stay aligned.
                csvWriter.writeField("Name");
                csvWriter.writeField("Serial Number");
                csvWriter.writeField("Event");
                csvWriter.writeField("Event Time");
                csvWriter.writeField("Done At Hour");
                csvWriter.writeField("Cost");
                csvWriter.writeField("Notes");
                csvWriter.newLine();
                for (int i = 0; i < list.size(); i++) {
                    for (int j = 0; j< list.get(i).inspectionEvents.size(); j++) {
                        EquipmentEventType inspectionEventType = list.get(i).
                                inspectionEvents.get(j).getEventType(databaseHelper);
                        // Type lookup happens per event, and a null type skips the whole row
                        // rather than writing a blank event name.
                        if(inspectionEventType!=null) {

                            csvWriter.writeField(list.get(i).name);
                            csvWriter.writeField(list.get(i).serialNumber);
                            csvWriter.writeField(inspectionEventType.eventTypeName);
                            // Event Time, Done At Hour and Cost come from the event's own
                            // formatting methods, so their text format is decided there and not in
                            // this report.
                            csvWriter.writeField(list.get(i).inspectionEvents.get(j).getTimeString());
                            csvWriter.writeField(list.get(i).inspectionEvents.get(j).getDoneAtHourString());
                            csvWriter.writeField(list.get(i).inspectionEvents.get(j).getCostString());
                            csvWriter.writeField(list.get(i).inspectionEvents.get(j).notes);
                            csvWriter.newLine();
                        }
                    }
                    for (int j = 0; j< list.get(i).repairEvents.size(); j++) {
                        EquipmentEventType repairEventType = list.get(i).
                                repairEvents.get(j).getEventType(databaseHelper);
                        if(repairEventType!=null) {
                            csvWriter.writeField(list.get(i).name);
                            csvWriter.writeField(list.get(i).serialNumber);
                            csvWriter.writeField(repairEventType.eventTypeName);
                            csvWriter.writeField(list.get(i).repairEvents.get(j).getTimeString());
                            csvWriter.writeField(list.get(i).repairEvents.get(j).getDoneAtHourString());
                            csvWriter.writeField(list.get(i).repairEvents.get(j).getCostString());
                            csvWriter.writeField(list.get(i).repairEvents.get(j).notes);
                            csvWriter.newLine();
                        }
                    }
                    for (int j = 0; j< list.get(i).maintenenceEvents.size(); j++) {
                        EquipmentEventType maintenenceEventType = list.get(i).
                                maintenenceEvents.get(j).getEventType(databaseHelper);
                        if(maintenenceEventType!=null) {
                            csvWriter.writeField(list.get(i).name);
                            csvWriter.writeField(list.get(i).serialNumber);
                            csvWriter.writeField(maintenenceEventType.eventTypeName);
                            csvWriter.writeField(list.get(i).maintenenceEvents.get(j).getTimeString());
                            csvWriter.writeField(list.get(i).maintenenceEvents.get(j).getDoneAtHourString());
                            csvWriter.writeField(list.get(i).maintenenceEvents.get(j).getCostString());
                            csvWriter.writeField(list.get(i).maintenenceEvents.get(j).notes);
                            csvWriter.newLine();
                        }
                    }

                }

                // Closing the CSVWriter is what flushes buffered rows to the file; the File is
                // returned only after a successful close.
                csvWriter.close();
                return outputFile;

            } catch (IOException e) {
                // The failure is printed and execution falls through to return null, so callers
                // see null for both an unmounted storage and a write error.
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * This writes one row per event. Events lacking equipment or an event type are skipped.
     */
    public static File outputDailyEventReportToFile(ArrayList<EquipmentEvent> list,
                                    DatabaseHelper databaseHelper, GlobalState globalState){
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            File outputFile = new File(Environment.
                    getExternalStorageDirectory(), "events_by_day.csv");
            if (outputFile.exists()) outputFile.delete();
            try {
                PrintWriter writer = new PrintWriter(outputFile);
                CSVWriter csvWriter = new CSVWriter(writer);
                // Nine columns; the loop below writes nine fields per kept event in this order.
                csvWriter.writeField("Employee");
                csvWriter.writeField("Day");
                csvWriter.writeField("Event");
                csvWriter.writeField("Cost");
                csvWriter.writeField("Duration");
                csvWriter.writeField("Asset Number");
                csvWriter.writeField("Equipment Description");
                csvWriter.writeField("Notes");
                csvWriter.writeField("Parts Used");
                csvWriter.newLine();
                for (int i = 1; i < list.size(); i++) {
                    EquipmentEvent event = list.get(i);
                    EquipmentEventType eventType = event.getEventType(databaseHelper);
                    Equipment equipment = event.getEquipmentObject(databaseHelper);
                    if(equipment ==null || eventType ==null)   //in case of an event with no associated equipment or type
                        continue;
                    // A missing worker does not skip the event: an empty string is written so the
                    // remaining eight fields stay in their columns.
                    Employee worker = event.getWorker(databaseHelper);
                    if(worker != null) {
                        csvWriter.writeField(worker.employeeName);
                    }else{
                        csvWriter.writeField("");
                    }
                    // The Day column uses the condensed time string, a different format from the
                    // Event Time column of the equipment event report.
                    csvWriter.writeField(event.getCondensedTimeString());
                    csvWriter.writeField(eventType.eventTypeName);
                    csvWriter.writeField(event.getCostString());
                    // The Duration column is filled from getHourString, whereas the equipment
                    // event report uses getDoneAtHourString for its hour column.
                    csvWriter.writeField(event.getHourString());
                    // Asset number and description come from the equipment resolved through
                    // databaseHelper, which the check above guarantees is non-null here.
                    csvWriter.writeField(equipment.assetNumber);
                    csvWriter.writeField(equipment.name);
                    csvWriter.writeField(event.notes);
                    csvWriter.writeField(event.partsUsed);
                    csvWriter.newLine();
                }

                csvWriter.close();
                return outputFile;

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    /**
     * Builds its own data: it queries all equipment with events, using the global event-code
     * lookup, then sorts the list by EquipmentWithEvents' natural ordering. The query and sort run
     * before the storage check, so they happen even when the method ends up returning null.
     */
    public static File outputEquipmentReportToFile(DatabaseHelper databaseHelper, GlobalState globalState){
        ArrayList<EquipmentWithEvents> list = databaseHelper.equipmentDataSource.
                queryForAllEquipmentWithEvents(globalState.getEventCodeLookup());
        Collections.sort(list);
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            File outputFile = new File(Environment.
                    getExternalStorageDirectory(), "equipment_report.csv");
            if (outputFile.exists()) outputFile.delete();
            try {
                PrintWriter writer = new PrintWriter(outputFile);
                CSVWriter csvWriter = new CSVWriter(writer);
                // Sixteen header columns, matched one-for-one by the sixteen fields written per
                // equipment below.
                csvWriter.writeField("Name");
                csvWriter.writeField("Serial Number");
                csvWriter.writeField("Model");
                csvWriter.writeField("Engine Model");
                csvWriter.writeField("Warranty Term");
                csvWriter.writeField("Purchased From");
                csvWriter.writeField("Purchased Date");
                csvWriter.writeField("Manufacturer Site");
                csvWriter.writeField("Location");
                csvWriter.writeField("Crew");
                csvWriter.writeField("RFID Tag");
                csvWriter.writeField("Hours");
                csvWriter.writeField("Hour Meter Id");
                csvWriter.writeField("Asset Number");
                csvWriter.writeField("Notes");
                csvWriter.writeField("Misc");
                csvWriter.newLine();

                for (int i = 0; i < list.size(); i++) {
                    csvWriter.writeField(list.get(i).name);
                    csvWriter.writeField(list.get(i).serialNumber);
                    csvWriter.writeField(list.get(i).model);
                    csvWriter.writeField(list.get(i).engineModel);
                    csvWriter.writeField(list.get(i).warrantyTerm);
                    csvWriter.writeField(list.get(i).purchasedFrom);
                    csvWriter.writeField(list.get(i).purchased);
                    csvWriter.writeField(list.get(i).manufacturer);
                    csvWriter.writeField(list.get(i).location);
                    csvWriter.writeField(list.get(i).crew);
                    csvWriter.writeField(list.get(i).rfidTagId);
                    // The hours value is computed through databaseHelper, not read from a field,
                    // and concatenated with an empty string because writeField is given text.
                    csvWriter.writeField("" + list.get(i).getHours(databaseHelper));
                    csvWriter.writeField(list.get(i).getHourMeterId());
                    csvWriter.writeField(list.get(i).assetNumber);
                    csvWriter.writeField(list.get(i).equipmentNotes);
                    csvWriter.writeField(list.get(i).miscFields);
                    csvWriter.newLine();
                }
                csvWriter.close();
                return outputFile;

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return null;
    }


    /**
     * Writes equipment_maintenance_alerts.csv as stacked blocks rather than one table. Each
     * equipment gets five label/value rows, a blank row and a Type/Status/Due In header. Below
     * that come its flagged maintenance records, then a blank separator row.
     */
    public static File outputSingleEquipmentsMaintenanceAlerts(ActivityMaintenanceAlerts activity,
                                                                 final ArrayList<Equipment> equipmentList,
                                                                 DatabaseHelper databaseHelper){


        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            File outputFile = new File(Environment.
                    getExternalStorageDirectory(), "equipment_maintenance_alerts.csv");
            if (outputFile.exists()) outputFile.delete();
            // Declared outside the try so the finally block can close the PrintWriter on both the
            // success and exception paths.
            PrintWriter writer = null;
            try {
                writer = new PrintWriter(outputFile);
                CSVWriter csvWriter = new CSVWriter(writer);

                for (Equipment equipment: equipmentList) {
                    csvWriter.writeField("Name");
                    csvWriter.writeField(equipment.name);
                    csvWriter.newLine();
                    csvWriter.writeField("Asset Number");
                    csvWriter.writeField(equipment.assetNumber);
                    csvWriter.newLine();
                    csvWriter.writeField("Serial Number");
                    csvWriter.writeField(equipment.serialNumber);
                    csvWriter.newLine();
                    csvWriter.writeField("Hour Meter ID");
                    csvWriter.writeField(equipment.getHourMeterId());
                    csvWriter.newLine();
                    csvWriter.writeField("Current Hours");
                    // Current Hours prints the raw hours field, while the due calculation below
                    // uses getHours(databaseHelper) plus baseHours, so the two numbers can differ.
                    csvWriter.writeField(Integer.toString(equipment.hours));
                    csvWriter.newLine();
                    // The second newLine leaves an empty row between the identity rows and the
                    // alert table.
                    csvWriter.newLine();
                    csvWriter.writeField("Type");
                    csvWriter.writeField("Status");
                    csvWriter.writeField("Due In (Hours)");
                    csvWriter.newLine();
                    ArrayList<MaintenanceRecord> maintenanceRecordList =
                            databaseHelper.maintenanceRecordDataSource.
                                    queryForMaintenanceRecordsWithEquipment(equipment);
                    // Sorts ascending by next done mark so the soonest-due record is listed first;
                    // for example, marks 1500 and 1250 are written as 1250 then 1500.
                    Collections.sort(maintenanceRecordList, new Comparator<MaintenanceRecord>() {
                        @Override
                        public int compare(MaintenanceRecord lhs, MaintenanceRecord rhs) {
                            return lhs.getNextDoneMark() - rhs.getNextDoneMark();
                        }
                    });

                    // Absolute hours place the equipment on the same scale as getNextDoneMark. For
                    // example, getHours of 120 and baseHours of 1000 give 1120.
                    int currentAbsoluteHours = equipment.getHours(databaseHelper) +
                            equipment.baseHours;
                    for (MaintenanceRecord maintenanceRecord : maintenanceRecordList) {

                        // Which records count as alerts is decided entirely by the activity's
                        // threshold check; records it rejects produce no row.
                        if(activity.isMaintenanceEventPastThreshold(maintenanceRecord, equipment)){
                            // Worked example with 1120 absolute hours: a mark of 1150 leaves 30
                            // and is written as Imminent. A mark of 1100 leaves -20 and stays Past
                            // Due. A remainder of exactly 0 is also Past Due, because only values
                            // above zero switch the label.
                            int remainingHours = (maintenanceRecord.getNextDoneMark() - currentAbsoluteHours);
                            String pastDue = "Past Due";
                            if (remainingHours > 0) {
                                pastDue = "Imminent";
                            }
                            csvWriter.writeField(maintenanceRecord.getLinkedEvent(databaseHelper)
                                    .eventTypeName);
                            csvWriter.writeField(pastDue);
                            csvWriter.writeField(Integer.toString(remainingHours));
                            csvWriter.newLine();
                        }
                    }
                    // Blank row separating this equipment's block from the next one.
                    csvWriter.newLine();
                }

                csvWriter.close();
                return outputFile;

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (writer != null) writer.close();
            }

        }
        return null;
    }

    /** REQUEST THE MISSING PERMISSION **/
    public static boolean requestFilePremission(final Activity activityContext){
        if (ContextCompat.checkSelfPermission(activityContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activityContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // shouldShowRequestPermissionRationale is true when the user has denied before
                // without choosing not to be asked again, so the explanation goes first in that
                // case.
                showFilePermissionDialog(activityContext);

            } else {
                ActivityCompat.requestPermissions(activityContext,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_FILE);
            }
            return false;
        }
        else return true;
    }


    /** SHOW THE PERMISSION DIALOGS WITH EXPLANATIONS **/
    public static void showFilePermissionDialog(final Activity activityContext){
        // The dialog has only an OK button and is made non-cancelable, so it can be left only
        // through OK. OK issues the same request, with the same request code, as the direct path
        // in requestFilePremission.
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext)
                .setTitle("Sigilo needs permission.")
                .setMessage("Sigilo needs to permission to access device storage. This is" +
                        " required to create and send reports in android 6.0 and above." +
                        " \n Press \"Allow\" to use this feature.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions(activityContext,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_FILE);

                    }
                });
        builder.setCancelable(false);
        builder.show();
    }
}
