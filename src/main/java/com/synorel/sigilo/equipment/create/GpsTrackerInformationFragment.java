/*
 * Wizard page where the user picks a GPS tracker type and, for any type other than NONE, enters
 * the tracker's phone number and a fleet flag. The spinner, the phone field's text watcher and the
 * initial setup all lead into configureVisibility. That method validates the phone number only
 * while its field is shown; otherwise it restores the normal background and refreshes the next
 * button. A number counts once all non-digits are stripped and exactly ten digits remain, so
 * "(123) 456-7890" becomes "1234567890" and passes. Saving always writes the tracker id, but
 * writes the number and fleet flag only when that check passes.
 */
package com.synorel.sigilo.equipment.create;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.equipment.ui.UserInterfaceHelper;
import com.synorel.sigilo.gps.trackers.SigiloGPSTracker;
import com.synorel.sigilo.gps.trackers.TrackerFactory;

public class GpsTrackerInformationFragment extends CreateEquipmentFragment{

	private EditText phoneNumberEditText;
	private CheckBox fleetCheckBox;
	private CreateEquipmentWizardActivity rootActivity;
	private Spinner trackerTypesSpinner;
	private View rootView;
	/**
	 * Created in onCreateView before the spinner setup. This order matters because
	 * configureVisibility calls the helper during that setup.
	 */
	private UserInterfaceHelper userInterfaceHelper;
	
	private void configureVisibility(){
		if(this.phoneNumberEditText.getVisibility() == View.VISIBLE){
			this.showErrorIfInvalidField(this.phoneNumberEditText, 
					this.validateField(
							this.phoneNumberEditText.getText().toString().replaceAll("\\D", ""), false, "\\d{10}"));
		} else {
			// A hidden field cannot be invalid, so its normal background is put back.
			this.phoneNumberEditText.setBackgroundResource(R.drawable.custom_edit_text);
			this.userInterfaceHelper.updateNextButton();
		}
	}
	
	public void gpsTrackerFieldsEnabled(boolean isGpsTrackerEnabled){
		// The phone and fleet controls share one visibility; GONE also frees their layout space.
		int visibilityValue = (isGpsTrackerEnabled) ? View.VISIBLE : View.GONE;
		this.phoneNumberEditText.setVisibility(visibilityValue);
		this.fleetCheckBox.setVisibility(visibilityValue);
		this.configureVisibility();
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.rootView = inflater.inflate(R.layout.fragment_create_equipment_gps_tracker, container, false);
		// Assumes the host is CreateEquipmentWizardActivity; with any other host this cast throws.
		this.rootActivity = ((CreateEquipmentWizardActivity) this.getActivity());
		
		this.userInterfaceHelper = new UserInterfaceHelper(this.rootActivity, this, this.rootView);
		this.userInterfaceHelper.setHeaderText("GPS Tracker Information");
		this.userInterfaceHelper.setContentText("If you purchased a <b>GPS Tracker</b> for this Equipment, please select the type of tracker below and fill out the <b>required fields</b>.");
		
		this.setupTrackerTypesSpinnerAndGpsFields();
		
		return rootView;
	}

	@Override
	public boolean saveFieldsToEquipmentBeingCreated() {
		Equipment equipmentBeingCreated = this.rootActivity.getEquipmentBeingCreated();
		SigiloGPSTracker trackerSelected = ((SigiloGPSTracker)this.trackerTypesSpinner.getSelectedItem());
		
		// The tracker id is written before validation, so it sticks even when false is returned
		// below.
		equipmentBeingCreated.trackerType = trackerSelected.getTrackerId();
		if(trackerSelected != SigiloGPSTracker.NONE){
			String phoneNumber = this.phoneNumberEditText.getText().toString().replaceAll("\\D", "");
			if(phoneNumber.matches("\\d{10}")){
				equipmentBeingCreated.phoneNumber = phoneNumber;
				// Fleet is stored as the text "true" or "false", matching the equalsIgnoreCase
				// read during setup.
				equipmentBeingCreated.fleet = this.fleetCheckBox.isChecked() ? "true" : "false";
			} else { return false; }
		}
		// NONE needs no number, so it always saves. Phone and fleet values already on the
		// equipment are left as they were.
		return true;
	}

	@Override
	public boolean allFieldsValid() {
		SigiloGPSTracker trackerSelected = ((SigiloGPSTracker)this.trackerTypesSpinner.getSelectedItem());
		
		if(trackerSelected != SigiloGPSTracker.NONE){
			String phoneNumber = this.phoneNumberEditText.getText().toString().replaceAll("\\D", "");
			// Uses the same strip-and-count rule as saving, so a true result here means saving
			// succeeds.
			return phoneNumber.matches("\\d{10}");
		}
		
		return true;
	}
	
	private void setupTrackerTypesSpinnerAndGpsFields(){
		Equipment equipmentBeingCreated = this.rootActivity.getEquipmentBeingCreated();
		
		this.trackerTypesSpinner = (Spinner) this.rootView.findViewById(R.id.spinnerTrackerType);
		// The adapter is backed by AVAILABLE_TRACKERS, so a spinner position indexes that array
		// directly in the listeners below.
		ArrayAdapter<SigiloGPSTracker> trackerTypesAdapter = new ArrayAdapter<SigiloGPSTracker>(this.rootActivity, android.R.layout.simple_spinner_item, TrackerFactory.AVAILABLE_TRACKERS);
		trackerTypesAdapter.setDropDownViewResource(R.layout.create_equipment_spinner_item);
		this.trackerTypesSpinner.setAdapter(trackerTypesAdapter);
		this.trackerTypesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
				
				//Evaluated if the tracker has been set to none.
				boolean trackerToSetTypeNone = TrackerFactory.AVAILABLE_TRACKERS[trackerTypesSpinner.getSelectedItemPosition()] == SigiloGPSTracker.NONE;
				
				//Show the GPS tracker fields unless no tracker is selected.
				GpsTrackerInformationFragment.this.gpsTrackerFieldsEnabled(!trackerToSetTypeNone);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				//Evaluated if the tracker has been set to none.
				boolean trackerToSetTypeNone = TrackerFactory.AVAILABLE_TRACKERS[trackerTypesSpinner.getSelectedItemPosition()] == SigiloGPSTracker.NONE;
				
				//Show the GPS tracker fields unless no tracker is selected.
				GpsTrackerInformationFragment.this.gpsTrackerFieldsEnabled(!trackerToSetTypeNone);
			}
		});
		
		// Restores the stored tracker's position when the page is shown again.
		this.trackerTypesSpinner.setSelection(TrackerFactory.getTrackerDropDownPosition(equipmentBeingCreated.trackerType));
		
		//defines a new text changed listener for the phone number Edit Text field.
		TextWatcher textWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				configureVisibility();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				configureVisibility();
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
					configureVisibility();
			}
		};
		
		this.phoneNumberEditText = (EditText) this.rootView.findViewById(R.id.editTextGPSPhoneNumber);
		this.rootActivity.populateTextFieldIfValueIsPresent(this.phoneNumberEditText, equipmentBeingCreated.phoneNumber);
		this.fleetCheckBox = (CheckBox) this.rootView.findViewById(R.id.checkBoxFleet);
		// Any value other than "true", in any case, leaves the box unchecked.
		this.fleetCheckBox.setChecked(equipmentBeingCreated.fleet.equalsIgnoreCase("true"));
		
		// Runs the first visibility and validation pass from the stored tracker id.
		this.gpsTrackerFieldsEnabled(equipmentBeingCreated.trackerType != SigiloGPSTracker.NONE.getTrackerId());
		// Added after the field is populated, so filling in the stored number does not fire the
		// watcher.
		this.phoneNumberEditText.addTextChangedListener(textWatcher);
	}
}
