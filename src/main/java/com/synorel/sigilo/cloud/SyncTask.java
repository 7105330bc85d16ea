/*
 * Runs a cloud sync on a background thread and drives its dialogs on the UI thread. onPreExecute
 * shows a connecting dialog whose Cancel button sets the volatile canceled flag. doInBackground
 * calls sync, which checks that flag, connects through the CloudHelper and hands the work to a new
 * CloudSyncer, publishing progress codes that onProgressUpdate turns into dialog text.
 * onPostExecute dismisses the progress dialog and picks a result dialog from the returned code.
 * The progressDialog and syncNotification fields carry data between these steps, which relies on
 * AsyncTask running onPreExecute first and onPostExecute last.
 */
package com.synorel.sigilo.cloud;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.jobSelection.dialogs.DialogListener;

public class SyncTask extends AsyncTask<Void, Integer, Integer>
{
    CloudHelper cloudHelper;
    Context context;
    GlobalState globalState;
    DatabaseHelper myDbHelper;

    ProgressDialog progressDialog;
    AlertDialog postDialog;
    /**
     * Written by the Cancel click on the UI thread and read by sync on the background thread;
     * volatile makes that write visible there.
     */
    volatile boolean canceled;
    /**
     * Summary text set by syncDatabase and shown in the success dialog; it is empty after an
     * incomplete sync.
     */
    String syncNotification;
    /**
     * Stays null with the four-argument constructor, in which case success shows the plain OK
     * dialog.
     */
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
        // The progress dialog is closed for every code. RESULT_CANCEL, RESULT_SYNC_NOT_NEEDED and
        // any other code match none of the branches below and leave no dialog on screen.
        progressDialog.dismiss();

        if(integer == GlobalState.RESULT_SYNC_SUCCESS){ // Success
            if(dialogListener != null){
                postDialog = SyncDialogs.buildSyncSuccessfulDialog(context, syncNotification, dialogListener);
            }else{
                postDialog =  SyncDialogs.buildSyncSuccessfulDialog(context, syncNotification);
            }
            postDialog.show();
        }
        else if(integer == GlobalState.RESULT_SYNC_FAIL){ // Fail
            postDialog = SyncDialogs.buildSyncFailedDialog(context);
            postDialog.show();
        }
        else if(integer == GlobalState.RESULT_NO_CONNECT){ // No connection
            postDialog = SyncDialogs.buildConnectionFailedDialog(context);
            postDialog.show();
        }
        else if(integer == GlobalState.RESULT_SYNC_ACCESS_DENIED){ // No cloud helper
            // A missing cloud helper reuses the generic sync-failed alert, so the user sees the
            // same message as for a failed sync.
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
        // Connecting and syncing come from sync(). Any other code leaves the message unchanged.
        for(int progress : values){
            switch(progress){
                case GlobalState.PROGRESS_SYNC_MODE:
                    progressDialog.setMessage("Switching to Sync Mode...");
                    break;
                case GlobalState.PROGRESS_SYNC_CONNECTING:
                    progressDialog.setMessage("Connecting to Cloud...");
                    break;
                case GlobalState.PROGRESS_SYNCING:
                    progressDialog.setMessage("Syncing With Cloud..");
                    break;
                case GlobalState.PROGRESS_WIFI_MODE:
                    progressDialog.setMessage("Enabling Wifi...");
            }
        }
    }



    // Returns one of GlobalState's sync result codes; access denied means no cloud helper
    private int sync(){
        // Starts as failure, so a sync that returns false or throws ends as RESULT_SYNC_FAIL.
        int result = GlobalState.RESULT_SYNC_FAIL;

        if(cloudHelper != null){
            publishProgress(GlobalState.PROGRESS_SYNC_CONNECTING); // Connecting

            // Both the dialog's flag and AsyncTask's own cancel are checked here, and only once; a
            // cancel after this point does not stop the connect or the sync, which run to their
            // own result.
            if(!canceled && !isCancelled()) {
                if (cloudHelper.connect()) {
                    publishProgress(GlobalState.PROGRESS_SYNCING); // Syncing

                    // syncNeeded returns true, so this branch always syncs.
                    if (syncNeeded()) {
                        try {
                            if (syncDatabase(cloudHelper)) {
                                result = GlobalState.RESULT_SYNC_SUCCESS;
                            }
                        } catch (Exception e) {
                            // The exception is only printed, and the result stays at failure.
                            e.printStackTrace();
                        }
                    } else {
                        result = GlobalState.RESULT_SYNC_NOT_NEEDED;
                    }
                } else { // Connection failed
                    result = GlobalState.RESULT_NO_CONNECT;
                }
            } else { // Task canceled before connecting
                result = GlobalState.RESULT_CANCEL;
            }
        }
        else{ // Cloud helper not initialized
            result = GlobalState.RESULT_SYNC_ACCESS_DENIED;
        }

        return result;
    }
    private boolean syncDatabase(CloudHelper cloudHelper){
        // A new CloudSyncer is built for each run from the shared global state, the database
        // helper and the connected cloud helper.
        CloudSyncer cloudSyncer = new CloudSyncer(globalState, myDbHelper, cloudHelper);
        boolean complete = cloudSyncer.syncDatabase();

        // The notification is built only after a completed sync; otherwise it is set empty so no
        // stale text from an earlier run remains.
        if(complete)
            syncNotification = cloudSyncer.buildSyncNotification();
        else
            syncNotification = "";

        return complete;
    }

    private boolean syncNeeded(){
        return true;
    }

}
