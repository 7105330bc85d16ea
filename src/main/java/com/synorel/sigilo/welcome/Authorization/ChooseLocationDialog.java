/*
 * Shows a dialog with a spinner of install locations as soon as it is constructed, and back or
 * outside taps do not dismiss it. Pressing Ok writes the chosen entry under "installLocation"
 * through the caller's editor and commits it. It then opens the login success dialog, which moves
 * the wizard to the next page.
 */
package com.synorel.sigilo.welcome.Authorization;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.synorel.sigilo.R;
import com.synorel.sigilo.welcome.Welcome;

public class ChooseLocationDialog {

	public ChooseLocationDialog(final String[] locations, final SharedPreferences.Editor spEditor, LayoutInflater li,
			final Welcome welcome) {

		// build alert dialog
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(welcome);

		// set custom dialog view to layout
		View promptView = li.inflate(R.layout.dialog_select_location, null);

		// The adapter is built from the same locations array, so a spinner position is also an
		// index into that array. The array needs at least one entry for a selection to exist.
		final Spinner locationSelector = (Spinner)promptView.findViewById(R.id.location);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(welcome, android.R.layout.simple_spinner_item, locations);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        locationSelector.setAdapter(adapter);

		alertDialogBuilder.setView(promptView).setTitle("Input Location")
				.setMessage("Select a location for this tablet from the list of available locations for your account.").setCancelable(false)
				.setPositiveButton("Ok!", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// For example, with locations {"Depot", "Yard"} and the second row
						// selected, the position is 1 and "Yard" is stored.
						String enteredLocation = locations[locationSelector.getSelectedItemPosition()];
						spEditor.putString("installLocation", enteredLocation);
						spEditor.commit();
						
						new LoginSuccessDialog(welcome);
					}
				});

		// create an alert dialog
		AlertDialog alertD = alertDialogBuilder.create();

		alertD.show();

	}
}
