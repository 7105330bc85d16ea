/*
 * Shows the report menu, with a layout chosen by the app's customization type. Each button opens a
 * report screen, and the equipment and event buttons open the same activity with a different
 * REPORTTYPE extra. An upgrade button appears for app levels other than 3 and 4. The options menu
 * offers only a help page opened in the browser.
 */
package com.synorel.sigilo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.synorel.sigilo.report.ActivityReportEventByDay;
import com.synorel.sigilo.ui.BrandingHelper;

import java.util.ArrayList;

public class EquipmentReportMenu extends Activity {

	private ArrayList<Drawable> adImageList;

	private GlobalState gs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		gs = (GlobalState) getApplication();

		// One customization gets its own layout; all others inflate the standard menu and wrap it
		// with BrandingHelper. Both layouts must contain every button id looked up below.
		if (gs.getCustomizationType() == GlobalState.CUSTOMIZATION_WRIGHT)
			setContentView(R.layout.equipment_report_menu_custom);
		else {

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.equipment_report_menu, null);

			View preview = BrandingHelper.buildView(this,
					gs.getCustomizationType(), view);

			setContentView(preview);
		}

		Button mEquipmentReport = (Button) findViewById(R.id.buttonEquipmentReport);
		mEquipmentReport.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent detailIntent = new Intent(v.getContext(),
						EquipmentReportActivity.class);
				// EquipmentReportActivity reads this extra in onCreate to choose the list adapter
				// and the report file to write.
				detailIntent.putExtra(EquipmentReportActivity.REPORTTYPE,
						EquipmentReportActivity.REPORTEQUIPMENT);
				startActivity(detailIntent);
			}
		});

		Button mEventReport = (Button) findViewById(R.id.buttonEventReport);
		mEventReport.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent detailIntent = new Intent(v.getContext(),
						EquipmentReportActivity.class);
				detailIntent.putExtra(EquipmentReportActivity.REPORTTYPE,
						EquipmentReportActivity.REPORTEVENTS);
				startActivity(detailIntent);
			}
		});

		Button mMaintenanceAlert = (Button) findViewById(R.id.buttonMaintenanceAlert);
		mMaintenanceAlert.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(v.getContext(),
						ActivityMaintenanceAlerts.class));
			}
		});

		// The button with id buttonEmpty opens the day-by-day event report.
		Button mReportByDate = (Button) findViewById(R.id.buttonEmpty);
		mReportByDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(EquipmentReportMenu.this,
						ActivityReportEventByDay.class);
				startActivity(i);

			}
		});

		Log.d("Dana", Integer.toString(gs.getAppLevel()));
		// App levels 4 and 3 already include the expanded reports
		if (gs.getAppLevel() == 4
				|| gs.getAppLevel() == 3)
			((Button)findViewById(R.id.buttonEnterpriseInfo)).setVisibility(View.GONE);
		else {
			// Shown with upgrade text for any level other than 3 and 4, and tapping it opens a web
			// page in the browser.
			Button b = ((Button)findViewById(R.id.buttonEnterpriseInfo));
			b.setVisibility(View.VISIBLE);
			b.setText("Upgrade to Enterprise for Expanded Report Viewing.\nTap here to learn more!");
			b.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(
							Intent.ACTION_VIEW, 
							Uri.parse(com.synorel.sigilo.util.ServerUrl.resolve("http://www.appmaker.example/programs.php")));
					startActivity(i);	
				}
				
			});

		}
	}

	/**
	 * Runs each time the menu is about to show; clearing first stops help items from piling up on
	 * repeat openings.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		getMenuInflater().inflate(R.menu.generic_help, menu);
		return true;
	}

	/**
	 * Returns true for every item, so the menu treats even items it does not recognise as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_help:
			String url = getResources().getString(
					R.string.help_view_reports_url);
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(i);
			return true;
		default:
			return true;
		}

	}

}
