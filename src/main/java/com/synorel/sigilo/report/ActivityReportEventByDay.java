/*
 * Shows every equipment event, sorted, in a list under a header row, and writes a daily event
 * report file in the background so it can be sent by email. onCreate loads the events through the
 * database helper held by the application object and prepends a placeholder at index 0 for the
 * header. It hands that same list to both the adapter and the report writer. The send button stays
 * disabled until the background task ends with a non-null output file. When requestFilePremission
 * returns false, the task starts only from onRequestPermissionsResult once the matching request is
 * granted.
 */
package com.synorel.sigilo.report;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.EquipmentFileReport;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.R;
import com.synorel.sigilo.dbo.EquipmentEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ActivityReportEventByDay extends Activity {
	
	File outputFile;
	Button sendReport;
	private GlobalState gs;
	private DatabaseHelper myDbHelper;
	private ArrayList<EquipmentEvent> eventList;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.equipment_report);
		
		sendReport = (Button)findViewById(R.id.buttonSendReport);
		// Starts disabled because outputFile is still null; CreateReportFile.onPostExecute is the
		// only place that enables it.
		sendReport.setEnabled(false);
		sendReport.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"example@example.com"});
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Sigilo Report");
				emailIntent.putExtra(Intent.EXTRA_TEXT, "");
				// outputFile is read when the button is clicked, not when the listener is built,
				// so it picks up the file the background task assigned later.
				emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(outputFile));
				
				startActivity(Intent.createChooser(emailIntent, "Send email..."));
			}
			
		});
		
		gs = (GlobalState) getApplication();
		myDbHelper = gs.getDbHelper();
		
		eventList = myDbHelper.equipmentEventDataSource.queryForEquipmentEvents();
		// Sorting happens before the placeholder is inserted, so the header entry stays at index 0
		// and is never ordered among real events; EquipmentEvent must be Comparable for this call.
		Collections.sort(eventList);
		
		// Placeholder entry at index 0 is rendered as the header row
		eventList.add(0, new EquipmentEvent(0L, 0L, "", 0L, 0L, "111", 0.0, "", 0L));
		
		ListView listView = (ListView) findViewById(R.id.informationList);
		
		AdapterEventByDay adapter = new AdapterEventByDay(getLayoutInflater(), this, R.layout.row_event_by_day, eventList, myDbHelper);
		
		listView.setAdapter(adapter);
		
		if (EquipmentFileReport.requestFilePremission(this)) {
			CreateReportFile createReportFile = new CreateReportFile();
			createReportFile.execute();
		}
	}
	
	
	@Override 
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		if (requestCode == EquipmentFileReport.MY_PERMISSIONS_REQUEST_FILE) {
			 // An empty grantResults array means the request ended without an answer, so the
			 // length check comes before reading index 0.
			 if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				 CreateReportFile createReportFile = new CreateReportFile();
				 createReportFile.execute();
			 }
		}
	}
	
	
	private class CreateReportFile extends AsyncTask<Void,Void,Void>{
		
		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the UI thread and receives eventList with the header placeholder still at
			// index 0.
			outputFile = EquipmentFileReport.outputDailyEventReportToFile(eventList, myDbHelper, gs);
			return null;
		}
		
		@Override 
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after the background work; a null file keeps the button
			// disabled, so sending is never offered without an attachment.
			sendReport.setEnabled(outputFile != null);
		}
	}
		
	

}
