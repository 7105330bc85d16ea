/*
 * A wizard step for free-form notes. It shows a one-line miscellaneous field and a multi-line
 * notes field, both filled from the Equipment object shared through CreateEquipmentWizardActivity.
 * Saving copies both texts back into that object. The EditText references are only set in
 * onCreateView, so a save made before the view exists would fail.
 */
package com.synorel.sigilo.equipment.create;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.equipment.ui.UserInterfaceHelper;

public class MiscellaneousInformationFragment extends CreateEquipmentFragment {

	private View rootView;
	private CreateEquipmentWizardActivity rootActivity;

	private EditText miscEditText;
	private EditText notesEditText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(
				R.layout.fragment_create_equipment_misc_information, container, false);

		// The host must be the wizard activity, or this cast throws.
		rootActivity = (CreateEquipmentWizardActivity) getActivity();

		UserInterfaceHelper uiHelper = new UserInterfaceHelper(rootActivity,
				this, rootView);

		uiHelper.setHeaderText("Miscellaneous Information");
		uiHelper
				.setContentText("These fields allow you to enter any additonal information about your equipment you may want to keep track of. The <b>Miscellaneous</b> field can be used for quick one line information and the <b>Notes</b> field is for more detailed, multiple line information");

		// This needs both rootView and rootActivity, so it stays after their assignment.
		getAndPopulateEditTextFields();

		return rootView;
	}

	private void getAndPopulateEditTextFields() {

		Equipment currentBeingCreated = rootActivity.getEquipmentBeingCreated();

		// The field is filled only when the stored miscFields value is present, as the helper's
		// name says, so an empty or new equipment leaves the layout's default text.
		miscEditText = (EditText) rootView.findViewById(R.id.editTextMisc);
		rootActivity.populateTextFieldIfValueIsPresent(miscEditText,
				currentBeingCreated.miscFields);

		notesEditText = (EditText) rootView.findViewById(R.id.editTextNotes);
		rootActivity.populateTextFieldIfValueIsPresent(notesEditText,
				currentBeingCreated.equipmentNotes);
	}

	@Override
	public boolean allFieldsValid() {
		// Both fields are optional, so this step always reports itself valid.
		return true;
	}

	@Override
	public boolean saveFieldsToEquipmentBeingCreated() {

		Equipment currentBeingCreated = rootActivity.getEquipmentBeingCreated();

		// Empty text is saved as an empty string, which clears whatever the object held before.
		String miscText = miscEditText.getText().toString();
		String notesText = notesEditText.getText().toString();
		
		currentBeingCreated.miscFields = miscText;
		currentBeingCreated.equipmentNotes = notesText;

		return true;
	}
}
