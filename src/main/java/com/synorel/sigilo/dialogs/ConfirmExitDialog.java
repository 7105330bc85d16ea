/*
 * Builds a confirmation dialog once, when the object is created, to ask before leaving the calling
 * activity. Choosing Exit finishes that activity; Cancel only closes the dialog. show can be
 * called again to redisplay the same dialog.
 */
package com.synorel.sigilo.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class ConfirmExitDialog {
    private final AlertDialog dialog;

    public ConfirmExitDialog(final Activity callingActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(callingActivity);
        builder.setTitle("Exit Tutorial?");
        builder.setMessage("Are you sure you want to exit? All progress will be lost.");
        builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callingActivity.finish();
            }
        });
        // The listener is empty because an AlertDialog button click already dismisses the dialog,
        // which is all Cancel needs to do.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog = builder.create();
    }

    public void show(){
        dialog.show();
    }
}
