/*
 * Wizard page for an optional hour meter ID and a count of hours run before it was fitted.
 * configureVisibility runs at creation and on every edit. It tests the upper-cased ID against six
 * hex characters, shows the historical-hours field only when the ID passes, and flags a non-empty
 * ID that fails. Saving and allFieldsValid apply the same rule: an empty ID is accepted and saves
 * nothing, a valid ID is stored upper-cased along with the historical hours, and anything else is
 * rejected.
 */
package com.synorel.sigilo.equipment.create;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.equipment.ui.UserInterfaceHelper;
import com.synorel.sigilo.util.ToolBox;

public class HourMeterInformationFragment extends CreateEquipmentFragment {
	
	private EditText hourMeterIDEditText, unitsHistoricalEditText;
	private CreateEquipmentWizardActivity rootActivity;
	private View rootView;
	
	private void configureVisibility() {
		
		// Exactly six characters from 0-9 and A-F in either case, for example "0A1B2C".
		String filter = "[0-9A-F]{6}";
		String hourMeterID = this.hourMeterIDEditText.getText().toString();
		
		int visibilityInt;
		// Upper-casing first lets lower-case input such as "0a1b2c" pass.
		if (hourMeterID.toUpperCase().matches(filter)){
			visibilityInt = View.VISIBLE;
			this.hourMeterIDEditText.setBackgroundResource(R.drawable.custom_edit_text);
		} else {
			// An empty ID is allowed, so it keeps the normal background, though the historical
			// field still hides.
			if(hourMeterID.length() == 0){
				this.hourMeterIDEditText.setBackgroundResource(R.drawable.custom_edit_text);
			} else {
				this.hourMeterIDEditText.setBackgroundResource(R.drawable.custom_edit_text_entry_invalid);
			}
			// INVISIBLE rather than GONE, so the layout keeps the field's space.
			visibilityInt = View.INVISIBLE;
		}
		
		this.unitsHistoricalEditText.setVisibility(visibilityInt);
	}
	
	private void getAndPopulateEditTextFields() {
		Equipment equipmentBeingCreated = this.rootActivity.getEquipmentBeingCreated();
		
		this.hourMeterIDEditText = (EditText) this.rootView.findViewById(R.id.editTextHourMeterID);
		this.rootActivity.populateTextFieldIfValueIsPresent(this.hourMeterIDEditText, equipmentBeingCreated.getHourMeterId());
		
		//revalidate the hour meter ID on every change.
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				configureVisibility();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				configureVisibility();
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				configureVisibility();
			}
		};
		
		this.hourMeterIDEditText.addTextChangedListener(textWatcher);
		
		this.unitsHistoricalEditText = (EditText) this.rootView.findViewById(R.id.editTextUnitHistorical);
		// Zero is skipped so the hint shows instead of "0".
		if(equipmentBeingCreated.baseHours > 0) {
			this.rootActivity.populateTextFieldIfValueIsPresent(this.unitsHistoricalEditText, Integer.toString(equipmentBeingCreated.baseHours));
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.rootView = inflater.inflate(R.layout.fragment_create_equipment_hour_meter_information , container, false);
		this.rootActivity = ((CreateEquipmentWizardActivity) this.getActivity());
		
		UserInterfaceHelper userInterfaceHelper = new UserInterfaceHelper(this.rootActivity, this, this.rootView);
		userInterfaceHelper.setHeaderText("Hour Meter Information");
		userInterfaceHelper.setContentText("If your equipment has a <b>Siglo Hour Meter</b> you can enter this information here.");
		this.getAndPopulateEditTextFields();
		
		// Initial pass, so a stored ID shows the historical field at once.
		this.configureVisibility();
		// Always false here, so this page always shows the hours wording.
		this.updateEditTextHints(false);
		
		return rootView;
	}

	@Override
	public boolean saveFieldsToEquipmentBeingCreated() {
		Equipment equipmentBeingCreated = this.rootActivity.getEquipmentBeingCreated();
		
		//if the string lengths equal 6...
		String hourMeterID = this.hourMeterIDEditText.getText().toString().toUpperCase();
		if (hourMeterID.length() == 6 && hourMeterID.matches("[0-9A-F]{6}")){
			// Stored in upper case, e.g. "0a1b2c" is saved as "0A1B2C".
			equipmentBeingCreated.setHourMeterId(hourMeterID);
			
			int historicalHours;
			String historicalHoursString = this.unitsHistoricalEditText.getText().toString();
			// Text that ToolBox.isInteger rejects counts as 0 historical hours.
			if(ToolBox.isInteger(historicalHoursString))
				historicalHours = Integer.parseInt(historicalHoursString);
			else
				historicalHours = 0;
			
			//New Equipment Commit
			equipmentBeingCreated.hours = 0;
			// Pre-existing hours go into baseHours, while the running count starts again from 0.
			equipmentBeingCreated.baseHours = historicalHours;
			
			return true;
		}
		else {
			//If the length is > 0
			if(hourMeterID.length() > 0) {
				// A partial or non-hex ID blocks the step.
				return false;
			}
		}
		// With an empty ID, nothing on the equipment changes.
		return true;
	}

	@Override
	public boolean allFieldsValid() {
		String hourMeterID = this.hourMeterIDEditText.getText().toString().toUpperCase();
		if (hourMeterID.length() == 0 || hourMeterID.matches("[0-9A-F]{6}"))
			return true;
		return false;
	}
	
	private void updateEditTextHints(boolean useMiles) {
		String hoursString, milesString;
		hoursString = "Historical Equipment Hours (Pre-Sigilo)";
		milesString = "Historical Equipment Miles (Pre-Sigilo)";
		this.unitsHistoricalEditText.setHint(useMiles ? milesString : hoursString);
	}
}
