package com.synorel.sigilo.equipment.create;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.equipment.ui.UserInterfaceHelper;
import com.synorel.sigilo.util.ToolBox;

/**
 * Collect basic info about the equipment specified by user.
 */


public class BasicInformationFragment extends CreateEquipmentFragment {

    // Access parts of the user interface through these widgets
    private EditText nameEditText; // Name
    private EditText assetNumberEditText; // Asset number
    private EditText serialNumberEditText; // Serial number
    private EditText crewEditText; // Crew

    private View rootView; // The root view, which is inflated and then passed to the enclosing activity

    private CreateEquipmentWizardActivity rootActivity; // The enclosing activity (CreateEquipmentWizardActivity), which
    // provides the DatabaseHelper

    private UserInterfaceHelper userInterfaceHelper; // Provides simple methods for manipulating the next and back buttons

    /**
     * Configures visibility of objects. Should be called whenever something on the page is changed.
     */
    private void configureVisibility() {

        // Verify text entry for asset number (required)
        String assetNumberEntryText = assetNumberEditText.getText().toString().toUpperCase();
        // The asset number is uppercased before the uniqueness check so it matches the uppercase
        // form saved in saveFieldsToEquipmentBeingCreated.
        DatabaseHelper db = rootActivity.getDatabaseHelper();
        // Asset number is required: empty text fails. It must also match the allowed characters (#
        // . + : - / word characters and whitespace) and be absent from EQUIPMENT.ASSET_NUMBER.
        // This runs a database query on every text change.
        boolean assetNumberIsValid = validateField(assetNumberEntryText, true, "[#\\.\\+\\:\\-\\/\\w\\s\\d]*")
                && db.isTableValueUnique("EQUIPMENT", "ASSET_NUMBER", assetNumberEntryText);
        showErrorIfInvalidField(assetNumberEditText, assetNumberIsValid);

        // Verify name entry text (not required but still needs to be valid)
        String nameEntryText = nameEditText.getText().toString().toUpperCase();
        // Name is optional, so empty passes. It is uppercased only for this check and saved as
        // typed.
        boolean nameIsValid = validateField(nameEntryText, false, "[#\\.\\+\\:\\-\\/\\w\\s\\d]*");
        showErrorIfInvalidField(nameEditText, nameIsValid);

        // Update user interface
        userInterfaceHelper.updateNextButton();
    }

    /**
     * This method is called in onCreateView to get and populate all fields
     */
    private void getAndPopulateEditTextFields() {

        // The equipment being created is held by the root activity
        Equipment equipmentBeingCreated = rootActivity.getEquipmentBeingCreated();

        // Create an instance of text watcher
        TextWatcher textWatcher = new TextWatcher() {

            /**
             * This method is called to notify you that, somewhere within s, the text has been changed.
             * @param editable
             */
            @Override
            public void afterTextChanged(Editable editable) {
                configureVisibility();
            }

            /**
             * This method is called to notify you that, within s, the count characters beginning at start
             * are about to be replaced by new text with length after.
             * @param charSequence
             * @param i
             * @param i1
             * @param i2
             */
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs before the edit is applied, so it validates the old text. A single
                // keystroke triggers validation, and its database query, three times.
                configureVisibility();
            }

            /**
             * This method is called to notify you that, within s, the count characters beginning at start
             * have just replaced old text that had length before.
             * @param charSequence
             * @param i
             * @param i1
             * @param i2
             */
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                configureVisibility();
            }
        };

        // Set the variables which represent the user interface elements for the class
        nameEditText = (EditText) rootView.findViewById(R.id.editTextName);
        // Serial number and crew get no watcher and no validation, so they never affect the next
        // button.
        serialNumberEditText = (EditText) rootView.findViewById(R.id.editTextSerialNumber);
        assetNumberEditText = (EditText) rootView.findViewById(R.id.editTextAssetNumber);
        crewEditText = (EditText) rootView.findViewById(R.id.editTextCrew);

        // If there are any existing data values (such as name), then populate the fields with them
        rootActivity.populateTextFieldIfValueIsPresent(assetNumberEditText, equipmentBeingCreated.assetNumber);
        rootActivity.populateTextFieldIfValueIsPresent(serialNumberEditText, equipmentBeingCreated.serialNumber);
        rootActivity.populateTextFieldIfValueIsPresent(nameEditText, equipmentBeingCreated.name);
        rootActivity.populateTextFieldIfValueIsPresent(crewEditText, equipmentBeingCreated.crew);

        // Configure listeners
        nameEditText.addTextChangedListener(textWatcher);
        // Listeners are added after prefilling, so prefilled values do not trigger validation
        // here. onCreateView calls configureVisibility explicitly instead.
        assetNumberEditText.addTextChangedListener(textWatcher);
    }

    /**
     * This method initializes all internal variables/objects
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate and create the view
        rootView = inflater.inflate(R.layout.fragment_create_equipment_basic_info, container, false);

        // Set the variables related to the CreateEquipmentWizardActivity root activity
        rootActivity = (CreateEquipmentWizardActivity) getActivity();

        // Configure the user interface helper
        userInterfaceHelper = new UserInterfaceHelper(rootActivity, this, rootView);
        userInterfaceHelper.setHeaderText("Basic Information");
        userInterfaceHelper
                .setContentText("We will start with some basic information about your Equipment. The only field " +
                        "<b>required</b> here is the <b>Asset Number</b>, but adding additional information is always helpful.");

        // Get and populate each of the fields (EditText's)
        getAndPopulateEditTextFields();
        // Validates once on creation so an empty or duplicate asset number is flagged, and the
        // next button set, before the user types.
        configureVisibility();

        // Return a view which was created from an XML layout file
        return rootView;
    }

    /**
     * Save the values from the text fields into the equipment object being created. This method is normally
     * called from the root activity itself.
     * @return True or false indicating if save was successful
     */
    @Override
    public boolean saveFieldsToEquipmentBeingCreated() {

        // Check whether all fields are valid
        boolean valid = this.allFieldsValid();

        // If the data is all valid, save the information to the object that will eventually be saved as an equipment
        // in the database. Otherwise, show a message
        if (this.allFieldsValid()) {

            // Get the and format each of the fields into sensible values
            String nameText = nameEditText.getText().toString();
            String serialNumberText = serialNumberEditText.getText().toString();
            // Stored uppercase so the saved value agrees with the uppercase uniqueness checks.
            String assetNumberText = assetNumberEditText.getText().toString().toUpperCase();
            String crewText = crewEditText.getText().toString();

            // Get the container object which houses the data of the equipment being created
            Equipment equipmentBeingCreated = rootActivity.getEquipmentBeingCreated();

            // Store the values temporarily until persisted in database

            equipmentBeingCreated.name = nameText;
            equipmentBeingCreated.serialNumber = serialNumberText;
            equipmentBeingCreated.assetNumber = assetNumberText;
            equipmentBeingCreated.crew = crewText;
            // A fresh UUID is generated on every successful save, so saving this page again
            // replaces the earlier one.
            equipmentBeingCreated.cloudUUID = ToolBox.generateUUID();

        } else {
            // On invalid input the equipment object is left unchanged and false is returned.
            String toastText = "Fields Invalid";
            Toast.makeText(this.rootActivity, toastText, Toast.LENGTH_SHORT).show();
        }

        // Return validation status
        return valid;
    }

    /**
     * Check if the fields on this page are valid. This method is normally called before executing other page
     * transitions (such as clicking next).
     * @return True or false
     */
    @Override
    public boolean allFieldsValid() {
        // Get the string values from the text entry fields
        String nameEntryText = nameEditText.getText().toString();
        String assetNumberEntryText = assetNumberEditText.getText().toString().toUpperCase();

        // Verify each field to check for valid entry
        DatabaseHelper db = rootActivity.getDatabaseHelper();
        // These rules must stay in step with configureVisibility: the same regexes, required and
        // optional flags, and uppercasing of the asset number.
        boolean assetValid = db.isTableValueUnique("EQUIPMENT", "ASSET_NUMBER",
                assetNumberEntryText) && validateField(assetNumberEntryText, true, "[#\\.\\+\\:\\-\\/\\w\\s\\d]*");
        boolean nameValid = validateField(nameEntryText, false, "[#\\.\\+\\:\\-\\/\\w\\s\\d]*");
        // Only asset number and name decide validity. Serial number and crew are accepted as any
        // text.
        return assetValid && nameValid;
    }
}
