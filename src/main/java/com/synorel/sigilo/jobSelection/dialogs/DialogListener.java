/*
 * Callback contract reporting which button (OK, cancel or skip) closed a dialog.
 */
package com.synorel.sigilo.jobSelection.dialogs;

public interface DialogListener {
    enum ButtonSelected {
        OK, CANCEL, SKIP
    }

    void onDialogDismissed(ButtonSelected buttonSelected);
}
