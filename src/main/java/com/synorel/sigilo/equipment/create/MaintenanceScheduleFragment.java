/*
 * Wizard page that lets the user attach one of the named default maintenance schedules. The
 * spinner lists MaintenanceScheduleDefaults.scheduleNames, and saving copies the selected name
 * onto the equipment. The activity later matches that name against the default schedule items and
 * compares it with "None" to decide whether hour intervals are asked for. This page never blocks
 * progress.
 */
package com.synorel.sigilo.equipment.create;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.synorel.sigilo.R;
import com.synorel.sigilo.equipment.ui.UserInterfaceHelper;
import com.synorel.sigilo.util.MaintenanceScheduleDefaults;

public class MaintenanceScheduleFragment extends CreateEquipmentFragment{

	private CreateEquipmentWizardActivity rootActivity;
	private Spinner maintScheduleSpinner;
	private View rootView;
	
	@Override
	public boolean allFieldsValid() {
		// A spinner choice needs no checking, so this step always passes.
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		this.rootView = inflater.inflate(R.layout.fragment_create_equipment_maintenance_schedule, container, false);
		this.rootActivity = ((CreateEquipmentWizardActivity) this.getActivity());
		
		UserInterfaceHelper userInterfaceHelper = new UserInterfaceHelper(this.rootActivity, this, this.rootView);
		userInterfaceHelper.setHeaderText("Maintenance Schedule");
		userInterfaceHelper.setContentText("The section allows you to attach a <b>Maintenance Schedule</b> to your equipment. Utilizing this feature will allow you to recieve import reminders about your equipment based on the schedule profile you select.");
		this.setupMaintScheduleSpinner();
		
		return rootView;
	}

	@Override
	public boolean saveFieldsToEquipmentBeingCreated() {
		// Stores the display text, so it must equal a default item's maintenanceScheduleName
		// exactly for records to be created later.
		this.rootActivity.getEquipmentBeingCreated().scheduleMaintenenceName = this.maintScheduleSpinner.getSelectedItem().toString();
		return true;
	}
	
	private void setupMaintScheduleSpinner(){
		
		this.maintScheduleSpinner = (Spinner) this.rootView.findViewById(R.id.spinnerMaintSchedule);
		ArrayAdapter<String> maintScheduleAdapter = new ArrayAdapter<String>(
				this.rootActivity,
				android.R.layout.simple_spinner_item,
				MaintenanceScheduleDefaults.scheduleNames);
		maintScheduleAdapter.setDropDownViewResource(R.layout.create_equipment_spinner_item);
		this.maintScheduleSpinner.setAdapter(maintScheduleAdapter);
		this.maintScheduleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
}
