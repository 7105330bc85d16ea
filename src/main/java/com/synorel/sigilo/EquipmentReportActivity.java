/*
 * Shows an equipment or events report chosen by the REPORTTYPE extra, and writes the matching
 * report file in the background. It then lets the user send that file by email. onCreate fills the
 * list and starts the file build when storage permission is already granted.
 * onRequestPermissionsResult starts the build after a later grant. The send button stays disabled
 * until CreateReportFile has produced a file.
 */
package com.synorel.sigilo;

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

import com.synorel.sigilo.dbo.EquipmentWithEvents;
import com.synorel.sigilo.ui.EquipmentEventsReportAdapter;
import com.synorel.sigilo.ui.EquipmentReportAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class EquipmentReportActivity extends Activity {

	private DatabaseHelper myDbHelper;
	private ArrayList<EquipmentWithEvents> equipmentList;
	/**
	 * Read from the REPORTTYPE extra; it selects both the list adapter and the report file to
	 * write.
	 */
	private int reportType;
	Button sendReport;
	/**
	 * Set on the background thread by CreateReportFile and read by the send button, which is
	 * enabled only after the file exists.
	 */
	File outputFile;
	
	/**
	 * Values for the REPORTTYPE extra that callers put in the launching Intent.
	 */
	public static int REPORTEVENTS = 1;
	public static int REPORTEQUIPMENT = 2;
	public static String REPORTTYPE = "rtype";
	private GlobalState gs;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.equipment_report);
		
		sendReport = (Button)findViewById(R.id.buttonSendReport);
		// Disabled at first because outputFile is null until CreateReportFile finishes.
		sendReport.setEnabled(false);
		sendReport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent emailIntent = new Intent(Intent.ACTION_SEND);

				emailIntent.setType("message/rfc822");
				// The file goes in as a file Uri stream with an empty body, and the chooser lets
				// the user pick the mail app.
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {"example@example.com"});
				
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Sigilo Report");
				emailIntent.putExtra(Intent.EXTRA_TEXT, "");
				Uri fileUri = Uri.fromFile(outputFile);
				emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);

				startActivity(Intent.createChooser(emailIntent, "Send email..."));
			}
		});

		// The launching Intent must carry extras; a missing REPORTTYPE reads as 0, which sets no
		// list adapter.
		reportType = getIntent().getExtras().getInt(REPORTTYPE);
		this.gs = ((GlobalState)getApplication());
		myDbHelper = gs.getDbHelper();

		equipmentList = myDbHelper.equipmentDataSource.queryForAllEquipmentWithEvents(gs.getEventCodeLookup());
		Collections.sort(equipmentList);
		// A blank entry goes in at position 0 after sorting, so it stays first in the list passed
		// to both adapters.
		equipmentList.add(0, new EquipmentWithEvents());

		ListView list = (ListView) findViewById(R.id.informationList);
		
		if(reportType == REPORTEVENTS)
			list.setAdapter(new EquipmentEventsReportAdapter(getLayoutInflater(), this, R.id.item1, equipmentList));
		else if (reportType == REPORTEQUIPMENT)
			list.setAdapter(new EquipmentReportAdapter(getLayoutInflater(), this, R.id.item1, equipmentList, myDbHelper));
		
		// When permission is not yet granted, no file is built here; onRequestPermissionsResult
		// builds it after the user grants it.
		if(EquipmentFileReport.requestFilePremission(this))
			new CreateReportFile().execute();
		
	}


	
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
	    switch (requestCode) {
	        // The request code EquipmentFileReport.requestFilePremission asks with.
	        case EquipmentFileReport.MY_PERMISSIONS_REQUEST_FILE: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

	            	// Only a granted first result starts the build; a denial leaves the send
	            	// button disabled.
	            	new CreateReportFile().execute();
	            }
	            return;
	        }

	    }
	}
	
	
	private class CreateReportFile extends AsyncTask<Void, Void, Void> {
	     protected Void doInBackground(Void... pairs) {
	    	 // Any reportType other than REPORTEVENTS writes the equipment report, even one that
	    	 // set no list adapter.
	    	 if(reportType == REPORTEVENTS)
	    		 outputFile = EquipmentFileReport.outputEventReportToFile(equipmentList, myDbHelper);
	    	 else
	    		 outputFile = EquipmentFileReport.outputEquipmentReportToFile(myDbHelper, gs);
	    	 
	         return null;
	     }
	     protected void onPostExecute(Void result){
	    	 // A null result, meaning no file was written, keeps the send button disabled.
	    	 sendReport.setEnabled(outputFile != null);
	     }
	}
	
}
