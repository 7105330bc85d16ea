package com.synorel.sigilo.cloud;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.jobSelection.dialogs.DialogListener;

/**
 * Runs sync() off the UI thread and returns an int result code. onPostExecute then shows a dialog
 * matching that code.
 */
public class SyncTask extends AsyncTask<Void, Integer, Integer>
{
    CloudHelper cloudHelper;
    Context context;
    GlobalState globalState;
    DatabaseHelper myDbHelper;

    ProgressDialog progressDialog;
    AlertDialog postDialog;
    volatile boolean canceled;
    String syncNotification;
    private DialogListener dialogListener;


    public SyncTask(CloudHelper cloudHelper, GlobalState globalState, DatabaseHelper myDbHelper, Context context)
    {
        this.cloudHelper    = cloudHelper;
        this.globalState    = globalState;
        this.myDbHelper     = myDbHelper;
        this.context        = context;
        canceled            = false;
    }

    public SyncTask(CloudHelper cloudHelper, GlobalState globalState, DatabaseHelper myDbHelper, Context context, DialogListener dl)
    {
        this.cloudHelper    = cloudHelper;
        this.globalState    = globalState;
        this.myDbHelper     = myDbHelper;
        this.context        = context;
        this.dialogListener = dl;
        canceled            = false;
    }

    /*
     * (non-Javadoc)
     * Note: publishProgress(Integers) triggers onProgressUpdate(Int) from this
     *       AsyncTask and we can use that to update the progress dialog.
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Integer doInBackground(Void... params)
    {
        return sync();
    }


    /* (non-Javadoc) Shows the dialog for the sync result
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Integer integer)
    {
        // progressDialog is always created in onPreExecute, which runs before this method.
        progressDialog.dismiss();

        // Codes 6 (canceled) and 9 (not needed) show no dialog.
        if(integer == 7){ // Success
            if(dialogListener != null){
                postDialog = SyncDialogs.buildSyncSuccessfulDialog(context, syncNotification, dialogListener);
            }else{
                postDialog =  SyncDialogs.buildSyncSuccessfulDialog(context, syncNotification);
            }
            postDialog.show();
        }
        else if(integer == 8){ // Fail
            postDialog = SyncDialogs.buildSyncFailedDialog(context);
            postDialog.show();
        }
        else if(integer == 5){ // No connection
            postDialog = SyncDialogs.buildConnectionFailedDialog(context);
            postDialog.show();
        }
        else if(integer == 10){ // No cloud helper
            postDialog = SyncDialogs.buildSyncFailedDialog(context);
            postDialog.show();
        }

    }

    /*
     * (non-Javadoc) Shows the progress dialog with a cancel button
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        // The Cancel button sets the canceled flag, which sync() checks before connecting.
        progressDialog = SyncDialogs.buildConnectingDialog(context, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                canceled = true;
            }
        });

        progressDialog.show();
    }

    /*
     * (non-Javadoc) Changes text on the progress dialogs display
     * @see android.os.AsyncTask#onProgressUpdate(Progress[])
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        // Codes 2 and 3 come from sync(). Any other code leaves the message unchanged.
        for(int progress : values){
            switch(progress){
                case 1:
                    progressDialog.setMessage("Switching to Sync Mode...");
                    break;
                case 2:
                    progressDialog.setMessage("Connecting to Cloud...");
                    break;
                case 3:
                    progressDialog.setMessage("Syncing With Cloud..");
                    break;
                case 4:
                    progressDialog.setMessage("Enabling Wifi...");
            }
        }
    }



    // Result codes: 5 no connection, 6 canceled, 7 success, 8 fail, 9 not needed, 10 no cloud helper
    private int sync(){
        // Starts as fail, so an exception or an incomplete sync reports 8.
        int result = 8;

        if(cloudHelper != null){
            publishProgress(2); // Connecting

            if(!canceled && !isCancelled()) {
                if (cloudHelper.connect()) {
                    publishProgress(3); // Syncing

                    if (syncNeeded()) {
                        try {
                            // The notification text is set before returning, so it is ready when
                            // onPostExecute shows the success dialog.
                            if (syncDatabase(cloudHelper)) {
                                result = 7;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        result = 9;
                    }
                } else { // Connection failed
                    result = 5;
                }
            } else { // Task canceled before connecting
                result = 6;
            }
        }
        else{ // Cloud helper not initialized
            result = 10;
        }

        return result;
    }
    private boolean syncDatabase(CloudHelper cloudHelper){
        CloudSyncer cloudSyncer = new CloudSyncer(globalState, myDbHelper, cloudHelper);
        boolean complete = cloudSyncer.syncDatabase();

        if(complete)
            syncNotification = cloudSyncer.buildSyncNotification();
        else
            syncNotification = "";

        return complete;
    }

    /**
     * Always true, so a connected sync never yields code 9.
     */
    private boolean syncNeeded(){
        return true;
    }

}
