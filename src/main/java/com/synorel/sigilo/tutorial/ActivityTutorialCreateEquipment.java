/*
 * Tutorial step that collects an asset number, name and serial number and stores them as new
 * equipment if the asset number is not yet used in the EQUIPMENT table. On success a dialog moves
 * on to ActivityTutorialGroup2, carrying the new row id under EQUIPMENT_ROW_ID. On a duplicate, a
 * dialog asks for a unique number and nothing is stored. The skip button opens the main menu and,
 * if the checkbox is ticked, records that the tutorial was skipped. A swipe right anywhere on the
 * screen closes it.
 */
package com.synorel.sigilo.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.synorel.sigilo.ActivityListViewMenu;
import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.util.PreferenceHelper;
import com.synorel.sigilo.util.ToolBox;

public class ActivityTutorialCreateEquipment extends Activity implements View.OnTouchListener {

	/**
	 * Intent extra key that later tutorial screens also use to read the created equipment's row
	 * id.
	 */
	public static final String EQUIPMENT_ROW_ID  = "EQUIPMENT_ROW_ID";

	DatabaseHelper dbHelper;
	GestureDetector gestureDetector;

	/**
	 * Filled in by the create button and read again by the success dialog for its rowId.
	 */
	Equipment createdEquipment = new Equipment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tutorialcreate_equipment);
		setTitle("Tutorial - Create Equipment");

		// Builds its own DatabaseHelper instead of taking the one held by the application object.
		dbHelper = new DatabaseHelper(this);
		gestureDetector = new GestureDetector(this, new OnSwipeListener() {
			@Override
			public boolean onSwipe(Direction direction) {
				if (direction == Direction.right){
					finish();
				}
				return true;
			}
		});

		// Every touch on the root content view goes to onTouch and from there to the swipe
		// detector.
		findViewById(android.R.id.content).setOnTouchListener(this);
		Button createEquipmentButton = (Button)findViewById(R.id.create_equipment_button);
		Button questionButton = (Button)findViewById(R.id.question_button);
		final EditText editTextAssetNumber = (EditText)findViewById(R.id.editTextAssetNumber);
		final EditText editTextName = (EditText)findViewById(R.id.editTextName);
		final EditText editTextSN = (EditText)findViewById(R.id.editTextSN);
		final CheckBox checkboxSkip = (CheckBox)findViewById(R.id.checkboxSkip);
		Button skipButton = (Button)findViewById(R.id.skip_button);

		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preference is written only when the box is ticked, so an earlier saved value
				// is left as it is otherwise.
				if (checkboxSkip.isChecked()){
					PreferenceHelper.setTutorialSkipped(ActivityTutorialCreateEquipment.this,checkboxSkip.isChecked());
				}
				Intent i = new Intent(ActivityTutorialCreateEquipment.this, ActivityListViewMenu.class);
				startActivity(i);
			}
		});

		questionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showQuestionDialog();
			}
		});

		createEquipmentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String assetNumber = editTextAssetNumber.getText().toString();
				String name = editTextName.getText().toString();
				String SN = editTextSN.getText().toString();
				// The uniqueness check is the only gate on insertion; name and serial number are
				// stored as typed, even if empty.
				if(dbHelper.isTableValueUnique("EQUIPMENT", "ASSET_NUMBER", assetNumber)) {
					createdEquipment.assetNumber = assetNumber;
					createdEquipment.name = name;
					createdEquipment.serialNumber = SN;
					createdEquipment.cloudUUID = ToolBox.generateUUID();
					try {
						// The id returned by addEquipment is narrowed to int and stored as rowId
						// for the next screen.
						createdEquipment.rowId = (int)dbHelper.equipmentDataSource.addEquipment(createdEquipment);
					} catch (Exception e){}
					showCreateEquipmentDialog();
				} else {
					showAssetNotUniqueDialog();
				}
			}
		});


	}

	private void showQuestionDialog(){

		new MaterialDialog.Builder(this)
				.title("Asset Number")
				.titleColorRes(R.color.green)
				.positiveColorRes(R.color.green)
				.icon(getResources().getDrawable(R.drawable.ab_icon))
				.maxIconSize(50)
				.content("Create a unique number to identify your equipment.")
				.positiveText("Ok")
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

					}
				})
				.show();

	}

	private void showAssetNotUniqueDialog(){

		new MaterialDialog.Builder(this)
				.title("Sigilo Tutorial")
				.titleColorRes(R.color.green)
				.positiveColorRes(R.color.green)
				.icon(getResources().getDrawable(R.drawable.ab_icon))
				.maxIconSize(50)
				.content("You must create a unique asset number to identify your equipment.")
				.positiveText("Ok")
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
					}
				})
				.show();

	}

	private void showCreateEquipmentDialog(){

		new MaterialDialog.Builder(this)
				.title("Sigilo Tutorial")
				.titleColorRes(R.color.green)
				.positiveColorRes(R.color.green)
				.icon(getResources().getDrawable(R.drawable.ab_icon))
				.maxIconSize(50)
				.content("That's how easy it is to create equipment using Sigilo Fleet Management!")
				.positiveText("Ok")
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						Intent i = new Intent(ActivityTutorialCreateEquipment.this, ActivityTutorialGroup2.class);
						// Forwards the stored row id so the following tutorial screens can load
						// this equipment.
						i.putExtra(EQUIPMENT_ROW_ID, createdEquipment.rowId);
						startActivity(i);
					}
				})
				.show();

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		// Returning true claims the whole touch sequence, from down to up, so the detector
		// receives the moves it needs to recognise a swipe.
		return true;
	}
}
