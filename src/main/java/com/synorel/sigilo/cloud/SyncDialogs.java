/*
 * Static factories for the dialogs shown around a cloud sync: a progress dialog while connecting,
 * and alerts for a failed connection, a failed sync, a successful sync and a rejected account.
 * Each method only builds and returns its dialog, and the caller shows it. Every alert is
 * non-cancelable and has a single OK button, so OK is the only way to close it. Only the success
 * variant that takes a DialogListener reports that click back to the caller.
 */
package com.synorel.sigilo.cloud;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.synorel.sigilo.jobSelection.dialogs.DialogListener;

public class SyncDialogs {

    /**
     * The Cancel button runs the given listener and the dialog keeps no cancel state of its own,
     * so whatever stopping happens is up to that listener; SyncTask's listener sets its canceled
     * flag.
     */
    public static ProgressDialog buildConnectingDialog( Context context, DialogInterface.OnClickListener onClickListener ){
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle("Syncing with Cloud");
        dialog.setMessage("Establishing connection with cloud database");
        dialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", onClickListener);
        // Back presses and outside touches do not dismiss it, which leaves Cancel as the only way
        // for the user to close it.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Alert for when the cloud cannot be reached; OK only closes it.
     */
    public static AlertDialog buildConnectionFailedDialog( Context context ){

        String title = "Connection Failed!", message = "Ensure your device can connect to the internet.";

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing for now...
                    }
                });

        builder.setCancelable(false); // Disallows the user from clicking outside the alert to exit.

        return builder.create();
    }

    /**
     * Generic failure alert; SyncTask shows it both for a failed sync and for a missing cloud
     * helper, so both cases show the same message.
     */
    public static AlertDialog buildSyncFailedDialog( Context context ){

        String title = "Sync Failed!", message = "Sync Failed to complete.";

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing for now...
                    }
                });

        builder.setCancelable(false); // Disallows the user from clicking outside the alert to exit.

        return builder.create();
    }

    /**
     * Success alert showing the caller's text; SyncTask passes the notification built by
     * CloudSyncer, which is empty if the sync did not complete.
     */
    public static AlertDialog buildSyncSuccessfulDialog( Context context, String message ){

        String title = "Sync Complete!";

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing for now...
                    }
                });

        builder.setCancelable(false); // Disallows the user from clicking outside the alert to exit.

        return builder.create();
    }

    /**
     * Lets the calling UI handle the OK button click.
     */
    public static AlertDialog buildSyncSuccessfulDialog( Context context, String message, final DialogListener dialogListener ){

        String title = "Sync Complete!";

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // SyncTask picks this variant only when its listener is non-null, which
                        // this call needs.
                        dialogListener.onDialogDismissed(DialogListener.ButtonSelected.OK);
                    }
                });

        builder.setCancelable(false); // Disallows the user from clicking outside the alert to exit.

        return builder.create();
    }

    /**
     * Shown when the account or password is not accepted.
     */
    public static AlertDialog buildInvalidAccount( Context context ){

        // The OK button closes the alert without doing anything else.
        String title = "Connection Failed!", message = "Please ensure your invisi-tag account and password are correct.";

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing for now...
                    }
                });

        builder.setCancelable(false); // Disallows the user from clicking outside the alert to exit.

        return builder.create();
    }

}
