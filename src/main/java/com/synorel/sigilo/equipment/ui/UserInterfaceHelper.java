/*
 * Wires the next and finish buttons of one create-equipment wizard step and passes layout and text
 * requests to a BodyLayoutManager and a TextWindowManager built on the same view. Both buttons
 * first save the current fragment's fields into the equipment being created. Only when that save
 * succeeds does next advance the wizard or finish open the save dialog; otherwise a toast asks for
 * the required fields.
 */
package com.synorel.sigilo.equipment.ui;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.synorel.sigilo.R;
import com.synorel.sigilo.dialogs.SaveEquipmentDialog;
import com.synorel.sigilo.equipment.create.CreateEquipmentFragment;
import com.synorel.sigilo.equipment.create.CreateEquipmentWizardActivity;

/**
 * This class helps CreateEquipmentWizardActivity manage its user interface.
 */
public class UserInterfaceHelper {
	
	private final CreateEquipmentWizardActivity mRootActivity;
	/**
	 * Fixed at construction, so each helper serves only the fragment it was created for.
	 */
	private final CreateEquipmentFragment mCurrentFragment;
	private final Button nextButton;
	private final Button finnishButton;
	private final BodyLayoutManager bodyLayoutManager;
	private final TextWindowManager textWindowManager;
	
	
	public UserInterfaceHelper(final CreateEquipmentWizardActivity mRootActivity, final CreateEquipmentFragment mCurrentFragment, final View view) {
		this.mRootActivity = mRootActivity;
		this.mCurrentFragment = mCurrentFragment;
		
		//Set up whatever button listeners are required.
		nextButton = (Button)view.findViewById(R.id.buttonNext);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save data to equipment
				if (UserInterfaceHelper.this.mCurrentFragment.saveFieldsToEquipmentBeingCreated()) {
					UserInterfaceHelper.this.mRootActivity.moveToNextFragment();
				} else {
					Toast.makeText(UserInterfaceHelper.this.mRootActivity, "Please fill out required fields", Toast.LENGTH_LONG).show();
				}
			}
		});
		finnishButton = (Button)view.findViewById(R.id.buttonExit);
		finnishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save data to equipment
				if (UserInterfaceHelper.this.mCurrentFragment.saveFieldsToEquipmentBeingCreated()) {
					// Passes the activity's equipment being created, which the save call just
					// above has just written into.
					new SaveEquipmentDialog(UserInterfaceHelper.this.mRootActivity, UserInterfaceHelper.this.mRootActivity.getEquipmentBeingCreated()).show();
				} else {
					Toast.makeText(UserInterfaceHelper.this.mRootActivity, "Please fill out required fields", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		bodyLayoutManager = new BodyLayoutManager(view);
		textWindowManager = new TextWindowManager(view);
	}
	
	
	public void updateNextButton() {
		// The enabled state reflects allFieldsValid only at the moment of the call, so it must be
		// called again whenever a field changes.
		nextButton.setEnabled(mCurrentFragment.allFieldsValid());
	}
	
	
	public void setActionWindowFullScreen() {
		// Gives the action window all of the weight and the text window none.
		bodyLayoutManager.setLayoutStyle(BodyLayoutManager.ACTION_WINDOW_FULL_SCREEN);
	}
	
	
	public void setContentText(final String text) {
		textWindowManager.setContentText(text);
	}
	
	public void setHeaderText(final String text) {
		textWindowManager.setHeaderText(text);
	}
	
	
	public void setTextWindowFullScreen() {
		// Gives the text window all of the weight and the action window none.
		bodyLayoutManager.setLayoutStyle(BodyLayoutManager.TEXT_WINDOW_FULL_SCREEN);
	}

	
}
