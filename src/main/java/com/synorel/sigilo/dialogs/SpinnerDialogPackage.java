/*
 * Pairs a Spinner with the AlertDialog.Builder meant to show it, so the caller can later read the
 * selection through getSpinner and add buttons to that same builder. The button setters only
 * forward to the builder, so they take effect only before the builder creates or shows the dialog.
 */
package com.synorel.sigilo.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Spinner;

/**
 * A dialog package object which encapsulates a single Spinner object, as well as an
 * AlertDialog.Builder object.
 */

public class SpinnerDialogPackage {

    private final AlertDialog.Builder dialogBuilder;
    private final Spinner spinner;

    public SpinnerDialogPackage(AlertDialog.Builder dialogBuilder, Spinner spinner) {
        this.dialogBuilder = dialogBuilder;
        this.spinner = spinner;
    }

    public AlertDialog.Builder getDialogBuilder() {
        return this.dialogBuilder;
    }

    public Spinner getSpinner() {
        return this.spinner;
    }

    public void setNegativeButtonOnClickListener(String text,
                                                 DialogInterface.OnClickListener on_click_listener) {
        this.dialogBuilder.setNegativeButton(text, on_click_listener);
    }

    /**
     * A second call replaces the earlier positive button text and listener.
     */
    public void setPositiveButtonOnClickListener(String text,
                                                 DialogInterface.OnClickListener on_click_listener) {
        this.dialogBuilder.setPositiveButton(text, on_click_listener);
    }
}
