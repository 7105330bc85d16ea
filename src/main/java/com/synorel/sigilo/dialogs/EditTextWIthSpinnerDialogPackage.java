/*
 * Carries the builder, spinner and text field from DialogFactory.buildEditTextWithSpinnerDialog.
 * Callers add buttons through the setters, create the dialog from getDialogBuilder, and read the
 * spinner selection and typed text in the click listeners. Buttons set after the dialog is created
 * do not appear on it.
 */
package com.synorel.sigilo.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

public class EditTextWIthSpinnerDialogPackage {
    private final AlertDialog.Builder dialogBuilder;
    private final Spinner spinner;
    private final EditText editText;

    public EditTextWIthSpinnerDialogPackage(AlertDialog.Builder dialog, Spinner spinner, EditText editText) {
        dialogBuilder = dialog;
        this.spinner = spinner;
        this.editText = editText;
    }

    public AlertDialog.Builder getDialogBuilder(){
        return dialogBuilder;
    }

    public EditText getEditText() {
        return editText;
    }

    public Spinner getSpinner() {
        return spinner;
    }

    /**
     * Sets the button on the shared builder, so it must run before create to show on the dialog.
     */
    public void setNegativeButtonOnClickListener(String button, DialogInterface.OnClickListener onClickListener) {
        dialogBuilder.setNegativeButton(button, onClickListener);
    }

    public void setPositiveButtonOnClickListener(String positiveButtonIdLabel, DialogInterface.OnClickListener onClickListener) {
        dialogBuilder.setPositiveButton(positiveButtonIdLabel, onClickListener);
    }
}
