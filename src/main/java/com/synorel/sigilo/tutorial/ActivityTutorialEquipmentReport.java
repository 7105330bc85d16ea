/*
 * Final tutorial screen, showing the equipment created earlier in the tutorial together with its
 * events, under a header row. The row id arrives as an intent extra and is looked up through the
 * database helper held by the application object. The done button shows a closing dialog whose Ok
 * opens the main menu.
 */
package com.synorel.sigilo.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.synorel.sigilo.ActivityListViewMenu;
import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.EquipmentWithEvents;
import com.synorel.sigilo.ui.EquipmentEventsReportAdapter;

import java.io.File;
import java.util.ArrayList;

public class ActivityTutorialEquipmentReport extends Activity {
	
	public static String REPORTTYPE = "rtype";
	public static int REPORTEVENTS = 1;
	public static int REPORTEQUIPMENT = 2;
	Button sendReport;
	File outputFile;
	private int reportType;
	private GlobalState gs;
	private DatabaseHelper myDbHelper;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.tutorialequipment_report);
		setTitle("Tutorial - View Report");
		
		Button doneButton = (Button)findViewById(R.id.done_button);
		
		gs = (GlobalState) getApplication();
		myDbHelper = gs.getDbHelper();

		// Falls back to -1 when the extra is missing.
		int rowId = getIntent().getIntExtra(ActivityTutorialCreateEquipment.EQUIPMENT_ROW_ID, -1);

		ArrayList<EquipmentWithEvents> equipment = new ArrayList<EquipmentWithEvents>();
		// The lookup result is added as it is, then the header placeholder is inserted ahead of
		// it, so the equipment ends up at index 1.
		equipment.add(myDbHelper.equipmentDataSource.queryForEquipmentWithEventsByRowId(rowId));

		// Empty entry at index 0 is rendered as the header row
		equipment.add(0, new EquipmentWithEvents());

		EquipmentEventsReportAdapter adapter = new EquipmentEventsReportAdapter(
				getLayoutInflater(), this, R.id.item1, equipment);

		ListView thisEquipmentList = (ListView)findViewById(R.id.informationList);
		thisEquipmentList.setAdapter(adapter);

		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTutorialDialog();
			}
		});

	}

	private void showTutorialDialog(){

		new MaterialDialog.Builder(this)
				.title("That's it!")
				.titleColorRes(R.color.green)
				.positiveColorRes(R.color.green)
				.icon(getResources().getDrawable(R.drawable.ab_icon))
				.maxIconSize(50)
				.content("You're all ready to use the Sigilo Fleet Management app!")
				.positiveText("Ok")
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						// Ok opens the main menu; this screen itself is not finished.
						Intent i = new Intent(ActivityTutorialEquipmentReport.this, ActivityListViewMenu.class);
						startActivity(i);
					}
				})
				.show();

	}

	
}
