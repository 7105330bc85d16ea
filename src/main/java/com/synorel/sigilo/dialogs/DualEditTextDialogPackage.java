/*
 * Carries the builder and the two text fields that DialogFactory.buildDoubleEditTextDialog
 * returns. The caller sets the buttons through this object, then calls create on the builder and
 * reads the fields from its click listeners. The button setters only affect dialogs created after
 * they are called.
 */
package com.synorel.sigilo.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

public class DualEditTextDialogPackage {
    private final AlertDialog.Builder dialogBuilder;
    private final EditText entryOne;
    private final EditText entryTwo;

    public DualEditTextDialogPackage(EditText entry1, EditText entry2, AlertDialog.Builder dialog) {
        entryOne = entry1;
        entryTwo = entry2;
        dialogBuilder = dialog;
    }

    public AlertDialog.Builder getDialogBuilder(){
        return dialogBuilder;
    }

    public EditText getEntryOne() {
        return entryOne;
    }

    public EditText getEntryTwo() {
        return entryTwo;
    }

    /**
     * Sets the button on the shared builder; it has no effect on a dialog that was already created
     * from it.
     */
    public void setNegativeButtonOnClickListener(String negativeButtonLabel, DialogInterface.OnClickListener negativeClickListener) {
        dialogBuilder.setNegativeButton(negativeButtonLabel, negativeClickListener);
    }

    public void setPositiveButtonOnClickListener(String positiveButtonLabel, DialogInterface.OnClickListener positiveClickListener) {
        dialogBuilder.setPositiveButton(positiveButtonLabel, positiveClickListener);
    }
}
