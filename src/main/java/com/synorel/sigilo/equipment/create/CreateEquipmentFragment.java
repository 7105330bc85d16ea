package com.synorel.sigilo.equipment.create;

import android.app.Fragment;
import android.widget.EditText;

import com.synorel.sigilo.R;

/**
 * A base class containing validation functionality for the Equipment Creation Wizard.
 */

public abstract class CreateEquipmentFragment extends Fragment {

    // Validate a EditText field
    protected boolean validateField(String data, boolean isRequired, String regex) {
        // If the string is blank and is a required field
        if (data.length() == 0) {
            // Empty input skips the regex and passes only when the field is optional.
            if (isRequired) {
                return false;
            } else {
                return true;
            }
        } else {
            // If the field is not blank but contains invalid characters according to the input regex
            if (!data.matches(regex)) {
                // String.matches requires the whole string to match the regex, not just part of
                // it.
                return false;
            } else {
                return true;
            }
        }
    }

    // Change EditText background styles depending on valid state
    protected void showErrorIfInvalidField(EditText editText, boolean validState) {
        if (validState) {
            // The normal background restores the field after an error once it becomes valid again.
            editText.setBackgroundResource(R.drawable.custom_edit_text);
        } else {
            editText.setBackgroundResource(R.drawable.custom_edit_text_entry_invalid);
        }
    }

    // Abstract methods defined on each child fragment
    public abstract boolean saveFieldsToEquipmentBeingCreated();

    /**
     * Subclasses use this to check their page before transitions such as Next. It should not
     * change the equipment being created.
     */
    public abstract boolean allFieldsValid();
}
