/*
 * Pairs an EditText with the AlertDialog.Builder meant to show it, so the caller can later read
 * the typed text through getEntryOne and add buttons to that same builder. The button setters only
 * forward to the builder, so they affect the dialog only if called before the builder creates or
 * shows it.
 */
package com.synorel.sigilo.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * A dialog package object which encapsulates a single EditText object, as well as an
 * AlertDialog.Builder object.
 */

public class SingleEditTextDialogPackage {
    private final AlertDialog.Builder dialogBuilder;
    private final EditText entryOne;

    public SingleEditTextDialogPackage(EditText entryOne,
                                       AlertDialog.Builder dialogBuilder) {
        this.entryOne = entryOne;
        this.dialogBuilder = dialogBuilder;
    }

    public AlertDialog.Builder getDialogBuilder() {
        return this.dialogBuilder;
    }

    public EditText getEntryOne() {
        return this.entryOne;
    }

    /**
     * Forwards to setNegativeButton on the stored builder. A second call replaces the earlier text
     * and listener rather than adding another button.
     */
    public void setNegativeButtonOnClickListener(String text,
                                                 DialogInterface.OnClickListener on_click_listener) {
        this.dialogBuilder.setNegativeButton(text, on_click_listener);
    }

    public void setPositiveButtonOnClickListener(String text,
                                                 DialogInterface.OnClickListener on_click_listener) {
        this.dialogBuilder.setPositiveButton(text, on_click_listener);
    }
}
