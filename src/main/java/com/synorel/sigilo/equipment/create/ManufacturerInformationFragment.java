/*
 * One step of the equipment-creation wizard, covering manufacturer, model, model year and engine
 * model. When its view is created it fills four text fields from the Equipment object held by the
 * hosting CreateEquipmentWizardActivity. When the step is saved, it writes the text back into that
 * same shared object. Validation never blocks this step. onCreateView must run before a save,
 * because the field references are assigned there.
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

public class ManufacturerInformationFragment extends CreateEquipmentFragment {

	private View rootView;
	private CreateEquipmentWizardActivity rootActivity;

	private EditText manufacturerEditText;
	private EditText modelEditText;
	private EditText modelYearEditText;
	private EditText engineModelEditText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(
				R.layout.fragment_create_equipment_manufacturer_info,
				container, false);

		// The cast throws ClassCastException if another activity hosts this fragment, because the
		// wizard activity supplies both the Equipment and the populate helper.
		rootActivity = (CreateEquipmentWizardActivity) getActivity();

		UserInterfaceHelper uiHelper = new UserInterfaceHelper(rootActivity,
				this, rootView);

		uiHelper.setHeaderText("Manufaturer Information");
		uiHelper
				.setContentText("Now we can add more detailed information about our new piece of Equipment. None of these fields are required, and you can always add this information later by going to 'Edit Equipment'.");

		// This must come after rootView and rootActivity are assigned, since it reads both.
		getAndPopulateEditTextFields();

		return rootView;
	}

	private void getAndPopulateEditTextFields() {

		// The values come from the activity's shared object, so text saved earlier is shown again
		// when this view is rebuilt.
		Equipment currentBeingCreated = rootActivity.getEquipmentBeingCreated();

		manufacturerEditText = (EditText) rootView
				.findViewById(R.id.editTextManufacturer);
		rootActivity.populateTextFieldIfValueIsPresent(manufacturerEditText,
				currentBeingCreated.manufacturer);

		modelEditText = (EditText) rootView.findViewById(R.id.editTextModel);
		rootActivity.populateTextFieldIfValueIsPresent(modelEditText,
				currentBeingCreated.model);

		modelYearEditText = (EditText) rootView
				.findViewById(R.id.editTextModelYear);
		rootActivity.populateTextFieldIfValueIsPresent(modelYearEditText,
				currentBeingCreated.year);

		engineModelEditText = (EditText) rootView
				.findViewById(R.id.editTextEngineModel);
		rootActivity.populateTextFieldIfValueIsPresent(engineModelEditText,
				currentBeingCreated.engineModel);
	}

	@Override
	public boolean allFieldsValid() {
		// None of these fields is required, so any content, including all empty, is accepted.
		return true;
	}

	@Override
	public boolean saveFieldsToEquipmentBeingCreated() {

		// Empty fields give empty strings, which replace any earlier value. If onCreateView has
		// not run yet, the EditText fields are null and this line throws NullPointerException.
		String manufacturer = manufacturerEditText.getText().toString();
		String model = modelEditText.getText().toString();
		String year = modelYearEditText.getText().toString();
		String engineModel = engineModelEditText.getText().toString();

		Equipment currentBeingCreated = rootActivity.getEquipmentBeingCreated();

		// These assignments change the activity's object in place, so later wizard steps see them
		// without any extra hand-off.
		currentBeingCreated.manufacturer = manufacturer;
		currentBeingCreated.model = model;
		currentBeingCreated.year = year;
		currentBeingCreated.engineModel = engineModel;

		return true;
	}
}
