/*
 * A wizard step for purchase and warranty data. It has a purchase date chosen through a
 * DatePickerDialog, a free-text "purchased from" field, and a warranty term picked from a spinner
 * or typed into an "other" field. Values load from the Equipment object shared by
 * CreateEquipmentWizardActivity. Saving maps the chosen spinner label to its stored value through
 * Equipment.getWarrantyTermValue; when the label matches the override flag, it saves the typed
 * text instead. Both view-setup methods must run in onCreateView before any save, because the save
 * reads the spinner and the "other" field they look up.
 */
package com.synorel.sigilo.equipment.create;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.equipment.ui.UserInterfaceHelper;
import com.synorel.sigilo.util.ToolBox;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class WarrantyInformationFragment extends CreateEquipmentFragment {

	private View rootView;
	private CreateEquipmentWizardActivity rootActivity;

	private EditText purchasedFromEditText;
	private TextView datePurchasedEditText;
	private EditText warrantyTermOther;
	private Spinner warrantyTermSpinner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater
				.inflate(R.layout.fragment_create_equipment_warranty_information,
						container, false);

		rootActivity = (CreateEquipmentWizardActivity) getActivity();

		UserInterfaceHelper uiHelper = new UserInterfaceHelper(rootActivity,
				this, rootView);

		uiHelper.setHeaderText("Warranty Information");
		uiHelper
				.setContentText("Here we can add information reguarding the warranty on the equipment.");

		getAndPopulateEditTextFields();
		// This assigns warrantyTermSpinner and warrantyTermOther, which the save method
		// dereferences.
		setupWarrantyTermSpinner();

		return rootView;
	}

	private void getAndPopulateEditTextFields() {

		Equipment currentBeingCreated = rootActivity.getEquipmentBeingCreated();

		// The view is cast to TextView. Its text is set by the date picker's callback, and the
		// save method reads it.
		datePurchasedEditText = (TextView) rootView.findViewById(R.id.editTextDatePurchased);
		rootActivity.populateTextFieldIfValueIsPresent(datePurchasedEditText,
				currentBeingCreated.purchased);

		// This runs after the field is populated, so the picker can start at the stored date
		// instead of today.
		setupPurchasedDate();
		
		purchasedFromEditText = (EditText) rootView
				.findViewById(R.id.editTextPurchasedFrom);
		rootActivity.populateTextFieldIfValueIsPresent(purchasedFromEditText,
				currentBeingCreated.purchasedFrom);
	}

	@Override
	public boolean allFieldsValid() {
		return true;
	}

	@Override
	public boolean saveFieldsToEquipmentBeingCreated() {
		
		String datePurchased = datePurchasedEditText.getText().toString();
		String purchasedFrom = purchasedFromEditText.getText().toString();
		String warrantyTermOptionalOverrideValue = warrantyTermOther.getText().toString();
		// Both branches below overwrite this empty default.
		String warrantyTerm = "";
		
		// The comparison ignores case. If the selected label equals the override flag, the typed
		// "other" text is stored verbatim. Otherwise the label is converted to its stored form.
		if(!warrantyTermSpinner.getSelectedItem().toString().equalsIgnoreCase(Equipment.getWarrantyTermOverrideFlag())) {
			warrantyTerm = Equipment.getWarrantyTermValue(warrantyTermSpinner.getSelectedItem().toString());
		}
		else {
			// Save the option override value from the other edit text
			warrantyTerm = warrantyTermOptionalOverrideValue;
		}
		
		Equipment currentBeingCreated = rootActivity.getEquipmentBeingCreated();

		currentBeingCreated.purchased = datePurchased;
		currentBeingCreated.purchasedFrom = purchasedFrom;
		currentBeingCreated.warrantyTerm = warrantyTerm;
		
		return true;
	}
	
	private void setupPurchasedDate() {
		// The calendar starts at the current date. It is final because the click listener captures
		// it. onDateSet never updates it, so each reopening starts from the loaded date or today,
		// not the last pick.
		final GregorianCalendar c = new GregorianCalendar();
		
		if(datePurchasedEditText.getText().toString().length() > 0) {
			GregorianCalendar loadedCal = ToolBox.parseDate(datePurchasedEditText.getText().toString());
			
			// Only a parsed year above 1901 replaces today's date. Otherwise the picker opens on
			// the current date.
			if(loadedCal.get(Calendar.YEAR) > 1901) {
				c.set(Calendar.YEAR,  loadedCal.get(Calendar.YEAR));
				c.set(Calendar.MONTH, loadedCal.get(Calendar.MONTH));
				c.set(Calendar.DAY_OF_MONTH, loadedCal.get(Calendar.DAY_OF_MONTH));
			}
		}

		datePurchasedEditText.setOnClickListener(new View.OnClickListener() {

			        @Override
			        public void onClick(View v) {
			    		DatePickerDialog dp = new DatePickerDialog(rootActivity, new
			    		DatePickerDialog.OnDateSetListener() {

							@Override
		    				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		    					// A new calendar starts at the current moment, and only year,
		    					// month and day are replaced. Month uses Calendar's zero-based
		    					// numbering, the same as DatePicker's monthOfYear.
		    					GregorianCalendar set = new GregorianCalendar();
		    					set.set(Calendar.YEAR, year);
		    					set.set(Calendar.MONTH, monthOfYear);
		    					set.set(Calendar.DAY_OF_MONTH, dayOfMonth);

		    					// The formatted text is what saveFieldsToEquipmentBeingCreated
		    					// later reads back.
		    					datePurchasedEditText.setText(ToolBox.dateToString(set));
		    				}
			    		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			    		dp.show();
			        }
		});

	}
	
	private void setupWarrantyTermSpinner() {

		warrantyTermOther = (EditText) rootView.findViewById(R.id.editTextWarrantyTerm);
		warrantyTermSpinner = (Spinner) rootView.findViewById(R.id.spinnerWarrantyTerm);

		// The spinner labels come from Equipment.getWarrantyTermsOptions, in the order that method
		// returns them.
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
			rootActivity, android.R.layout.simple_spinner_item,
			Equipment.getWarrantyTermsOptions());

		spinnerAdapter
			.setDropDownViewResource(R.layout.create_equipment_spinner_item);
		warrantyTermSpinner.setAdapter(spinnerAdapter);
		
		warrantyTermSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
				
              // Child 0 of the spinner is the view that shows the current selection, and here it
              // is recolored white.
              TextView spinnerTextView = ((TextView) parent.getChildAt(0));

              // change the text color of the selected item
              spinnerTextView.setTextColor(Color.WHITE);
              
              // Deal with showing/hiding the "other" amount
              int visibility = warrantyTermSpinner.getSelectedItem().toString()
      					.equalsIgnoreCase(Equipment.getWarrantyTermOverrideFlag()) ? View.VISIBLE
      					: View.GONE;

              warrantyTermOther.setVisibility(visibility);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
		});

		Equipment currentBeingCreated = rootActivity.getEquipmentBeingCreated();

		// This is the same view already found above, so the reference does not change.
		warrantyTermOther = (EditText) rootView
				.findViewById(R.id.editTextWarrantyTerm);
		
		// The raw stored term is written into the "other" field first. The branch below then
		// decides the spinner position.
		rootActivity.populateTextFieldIfValueIsPresent(warrantyTermOther,
				currentBeingCreated.warrantyTerm);
		
		Log.d("DEBUG", "WARRANTY: " + currentBeingCreated.warrantyTerm);
		
		// The loop compares each value's string form to the stored term, ignoring case, and calls
		// setSelection on every pass. Example: with values 6, 12, 24 and a stored "12", the passes
		// select 0, then 1, then 1, so position 1 ends up selected.
		if(Equipment.warrantyHashMapContainsValue(currentBeingCreated.warrantyTerm))
		{
			int pos = 0;
			int selectedPos = 0;
			for (Integer value : Equipment.getWarrantyTermValues()) {
				Log.d("DEBUG", "VALUE: " + value);				
				if(value.toString().equalsIgnoreCase(currentBeingCreated.warrantyTerm)) {
					// Set the spinner value
					Log.d("DEBUG",  "FOUND! POS: " + selectedPos);
					selectedPos = pos;
				}
				else {
					pos++;
				}
				
				Log.d("DEBUG",  "POS: " + selectedPos);
				
				warrantyTermSpinner.setSelection(selectedPos);
			}
		}
		else {
			// Else, the warranty value was not a typical one, so set our
			// default value and then the edit text with the value
			warrantyTermSpinner.setSelection(0);
			
			// An unrecognized term selects position 0 and places the stored text in the "other"
			// field.
			warrantyTermOther.setText(currentBeingCreated.warrantyTerm);
		}
	}
}
