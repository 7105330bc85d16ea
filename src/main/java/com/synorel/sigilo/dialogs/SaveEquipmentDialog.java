/*
 * Asks whether to save the equipment built in CreateEquipmentWizardActivity before leaving it. The
 * dialog is built once in the constructor with three choices: save, discard, or stay. Save calls
 * the activity's finalizeAndAddEquipmentToDatabase. Discard finishes the activity without saving.
 * Cancel only closes the dialog.
 */
package com.synorel.sigilo.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.equipment.create.CreateEquipmentWizardActivity;

public class SaveEquipmentDialog {
    private final AlertDialog dialog;

    public SaveEquipmentDialog(final CreateEquipmentWizardActivity rootActivity, Equipment createdEquipment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(rootActivity);
        builder.setTitle("Save Equipment?");
        // The name and asset number are read once here, so later edits to createdEquipment are not
        // reflected in the text.
        builder.setMessage("Would you like to save changes to Equipment: " + createdEquipment.name+" <"+ createdEquipment.assetNumber+">?");
        builder.setPositiveButton("Exit and Save Equipment", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any exception from saving is caught and reported only by the toast. The dialog
                // still closes, and this handler does not finish the activity.
                try {
                    rootActivity.finalizeAndAddEquipmentToDatabase();
                } catch (Exception e) {
                    Toast.makeText(rootActivity, "Equipment could not be saved", Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNeutralButton("Exit and Discard Equipment", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                rootActivity.finish();
            }
        });
        // The empty listener relies on the button click dismissing the dialog, leaving the user in
        // the wizard.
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
