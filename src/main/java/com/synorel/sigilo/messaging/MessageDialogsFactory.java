/*
 * Shows the app's informational alerts: a server message in a titled dialog, and a fixed notice
 * that a newer version is available in the app store.
 */
package com.synorel.sigilo.messaging;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MessageDialogsFactory {

    public static final void showWebMessageDialog(Context context, String message) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Sigilo Fleet Management")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Takes no version data; deciding that the installed app is out of date is left to the caller.
     */
    public static final void showVersionOutOfDateDialog(Context context) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("App Update Available")
                .setMessage("There is a new version of this app available on the Google Play App store. Go to the google play store to update.\n\n" +
                        "To keep up to date with the newest updates, enable auto updates for Sigilo Fleet Management in the Google Play App.")
                .setCancelable(false)
                .setPositiveButton("Ok!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

}
