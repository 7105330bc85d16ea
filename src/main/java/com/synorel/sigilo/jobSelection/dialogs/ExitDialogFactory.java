/*
 * Builds the non-cancelable dialog shown after an event is created, offering to skip, sync to the
 * cloud or write to an NFC tag. Only Skip reports back through the DialogListener. Sync, offered
 * only when the global state has sync enabled, starts an account-manager task whose result goes to
 * the given task listener. Write starts the tag-writing activity for a result handled by the
 * caller.
 */
package com.synorel.sigilo.jobSelection.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.WriteNFCTag;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.jobSelection.JobSelectionMenu;
import com.synorel.sigilo.util.AccountManagerAsyncTask;
import com.synorel.sigilo.util.AccountManagerAsyncTaskListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ExitDialogFactory {
    private Activity activity;
    private DialogListener dialogListener;
    private AccountManagerAsyncTaskListener accountManagerAsyncTaskListener;
    private GlobalState globalState;
    private final Equipment equipment;
    private final DatabaseHelper databaseHelper;
    
    public ExitDialogFactory(Activity activity, DialogListener dialogListener, AccountManagerAsyncTaskListener accountManagerAsyncTaskListener, GlobalState globalState,DatabaseHelper databaseHelper, Equipment equipment) {
        this.activity = activity;
        this.dialogListener = dialogListener;
        this.accountManagerAsyncTaskListener = accountManagerAsyncTaskListener;
        this.globalState = globalState;
        this.databaseHelper = databaseHelper;
        this.equipment = equipment;
    }

    public AlertDialog build() {
        // Cancelable is false, so the dialog closes only through one of its buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Success!")
                .setMessage("An event has been created, do you want to sync this data to the cloud or write it to the tag?")
                .setCancelable(false)
                .setNegativeButton("Skip", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialogListener.onDialogDismissed(DialogListener.ButtonSelected.SKIP);
                    }
                });

        // When sync is disabled there is no positive button, leaving only Skip and Write.
        if (globalState.isSyncEnabled()) {
            builder.setPositiveButton("Sync", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    startLoginTask();
                }
            });
        }

        builder.setNeutralButton("Write", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent outgoingIntent = new Intent(activity, WriteNFCTag.class);
                // Re-queries the equipment by asset number with the global event code lookup and
                // passes that row id as "_id" along with the asset number to write.
                outgoingIntent.putExtra("_id",
                        databaseHelper.equipmentDataSource.queryForEquipmentWithEventsWithAssetNumber(equipment.assetNumber,
                                globalState.getEventCodeLookup()).rowId
                );
                outgoingIntent.putExtra(GlobalState.ASSET_TO_WRITE, equipment.assetNumber);
                activity.startActivityForResult(outgoingIntent, JobSelectionMenu.NFC_WRITE_RESPONSE_CODE);
            }
        });
        return builder.create();
    }

    /**
     * Builds the account request address from the stored email and password, each URL-encoded as
     * UTF-8, and runs the async task with it. If encoding throws, the address stays empty and no
     * task is started.
     */
    private void startLoginTask() {
        String username = globalState.getEmailAddress();
        String password = globalState.getLoginPassword();
        String variables = "";
        try {
            variables = "https://sync.example/account/sigilo_account_manager.php?email=" + URLEncoder.encode(username, "utf-8") + "&pass=" + URLEncoder.encode(password, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (!variables.equals("")) {
            new AccountManagerAsyncTask(accountManagerAsyncTaskListener).execute(variables);
        }
    }
}
