/*
 * Builds a dialog for editing one Equipment's free-text notes, saving them through the supplied
 * DatabaseHelper when Ok is pressed.
 */
package com.synorel.sigilo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.widget.EditText;

import com.synorel.sigilo.dbo.Equipment;

public class NoteDialog {

	/**
	 * The Ok listener reads these fields when it fires. A second buildNoteDialog call on the same
	 * instance therefore makes an earlier dialog save the newer field's text.
	 */
	Context noteContext;
	EditText noteField;
	DatabaseHelper myDbHelper;
	
	public Dialog buildNoteDialog(Context context, DatabaseHelper myDbHelper, final Equipment equipment) {                
		this.myDbHelper = myDbHelper;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		noteField = new EditText(context);
		noteField.setSingleLine(false);
		noteField.setHorizontallyScrolling(false);
		noteField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
		noteField.setMinLines(7);
		// A null note leaves the field at its empty default.
		if (equipment.equipmentNotes != null) {
			noteField.setText(equipment.equipmentNotes);
		}
		builder.setTitle("Make Notes!");

		builder.setView(noteField)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
				// At this point, the user has typed it in.
				Editable value = noteField.getText();
				// The edited text replaces the whole note, and syncTimestamp is set to now before
				// updateEquipment stores it. Cancel leaves the Equipment untouched.
				equipment.equipmentNotes = value.toString();
				equipment.syncTimestamp = System.currentTimeMillis();
				NoteDialog.this.myDbHelper.equipmentDataSource.updateEquipment(equipment);
			}
		})
		.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
				// do nothing
			}
		});
		return builder.create();
	}
}
