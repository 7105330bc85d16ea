/*
 * Writes a maintenance-alerts report file on a background thread, then on the main thread closes
 * the activity's progress dialog and offers the file for sending by email. doInBackground stores
 * the file in outputFile, and onPostExecute reads it afterwards; AsyncTask runs onPostExecute only
 * after doInBackground returns. The activity must already have a progress dialog, since
 * onPostExecute calls isShowing on it without a null check.
 */
package com.synorel.sigilo.equipment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.synorel.sigilo.ActivityMaintenanceAlerts;
import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.EquipmentFileReport;
import com.synorel.sigilo.dbo.Equipment;

import java.io.File;
import java.util.ArrayList;

public class GenerateEquipmentAlertsCsvAsyncTask extends AsyncTask {

    private ArrayList<Equipment> equipmentArrayList;
    private File outputFile;
    private ActivityMaintenanceAlerts activityMaintenanceAlerts;
    private DatabaseHelper databaseHelper;

    public GenerateEquipmentAlertsCsvAsyncTask(
                                        final ArrayList<Equipment> equipmentArrayList,
                                        final ActivityMaintenanceAlerts activityMaintenanceAlerts,
                                        final DatabaseHelper databaseHelper) {
        super();
        this.equipmentArrayList = equipmentArrayList;
        this.activityMaintenanceAlerts = activityMaintenanceAlerts;
        this.databaseHelper = databaseHelper;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        outputFile =
                EquipmentFileReport.outputSingleEquipmentsMaintenanceAlerts(activityMaintenanceAlerts,
                        equipmentArrayList, databaseHelper);
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        // Dismiss the progress dialog
        if (activityMaintenanceAlerts.getProgressDialog().isShowing()) {
            activityMaintenanceAlerts.getProgressDialog().dismiss();
        }

        // A null file from the report call skips the email step, so only the progress dialog
        // closes.
        if (outputFile != null) {
            final Uri uri = Uri.fromFile(outputFile);
            // Build an email intent with the report attached
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type asks the chooser for mail apps. The report goes in
            // EXTRA_STREAM as a file Uri, with a fixed recipient and subject filled in.
            intent.setType("message/rfc822");
            intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"example@example.com"});
            intent.putExtra(Intent.EXTRA_SUBJECT, "Sigilo Maintenance Report");
            intent.putExtra(Intent.EXTRA_TEXT, "");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            activityMaintenanceAlerts.startActivity(Intent.createChooser(intent, "Send email..."));
        }
    }
}
