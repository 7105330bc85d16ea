package com.synorel.sigilo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Records that the terms were accepted, then opens the main screen. Nothing is stored unless the
 * box is ticked.
 */
public class ActivityTermsAndConditions extends Activity {
	/**
	 * Terms and Conditions Activity
	 */

	GlobalState gs;

	TextView textViewHeader;
	TextView textViewContent;

	Button buttonAgree;
	CheckBox checkBoxAgree;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_conditions);

		// get the application state
		gs = (GlobalState) getApplication();

		// The agreement content
		String agreement = getResources().getString(R.string.newagreement);

		// Set the Text Views with content
		textViewHeader = (TextView) findViewById(R.id.textViewHeader);
		textViewHeader.setText ("Terms of Service Agreement");

		textViewContent = (TextView) findViewById(R.id.textViewContent);
		textViewContent.setText (agreement);

		checkBoxAgree = (CheckBox) findViewById(R.id.checkBoxAgree);


		// Configure the next page button
		buttonAgree = (Button) findViewById(R.id.buttonAgree);
		buttonAgree.setOnClickListener(new View.OnClickListener () {
			@Override
			public void onClick(View v) {

                if (checkBoxAgree.isChecked()) {

                    // Mode 0 is MODE_PRIVATE. Reading the acceptance back needs the same file name
                    // and the key "agreement".
                    SharedPreferences acceptedAgreement = getSharedPreferences("SigiloPreferences", 0);
                    SharedPreferences.Editor editor = acceptedAgreement.edit();

                    // Since the check box is checked, we can store this information in the shared preferences
                    editor.putBoolean("agreement", true);
                    // commit writes synchronously, so the flag is on disk before the next screen
                    // starts.
                    editor.commit();

                    // Move to the homepage
                    Intent myIntent = new Intent(ActivityTermsAndConditions.this, SigiloFleetManagement.class);
                    // This activity is not finished, so Back from the main screen returns here.
                    ActivityTermsAndConditions.this.startActivity(myIntent);

                } else {
                    Toast.makeText(ActivityTermsAndConditions.this, "Accept the terms of service to proceed.", Toast.LENGTH_LONG).show();
                }
			}
		});

	}
}
