/*
 * Lets the user browse device storage and import a chosen file into the app database. A .db file
 * restores the database, and a .txt or .csv file is routed by its header's column count to the
 * employee, maintenance-schedule or equipment reader. fill and onListItemClick rebuild the list as
 * the user moves between folders. onFileClick opens the file, reads the header, and passes the
 * same reader to one import method. Each import method then reports its counts in a toast or a
 * dialog.
 */
package com.synorel.sigilo;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.synorel.sigilo.dbo.Employee;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.EquipmentEventType;
import com.synorel.sigilo.dbo.MaintenanceRecord;
import com.synorel.sigilo.gps.trackers.SigiloGPSTracker;
import com.synorel.sigilo.ui.FileArrayAdapter;
import com.synorel.sigilo.util.DbBackup;
import com.synorel.sigilo.util.EquipmentEventDefaults;
import com.synorel.sigilo.util.Option;
import com.synorel.sigilo.util.ToolBox;
import com.nofacepress.csv4180.CSVReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EquipmentImportActivity extends ListActivity {

	/**
	 * The folder whose contents the list is showing; it changes only when a folder or parent entry
	 * is tapped.
	 */
	private File currentDir;

	/**
	 * Rebuilt by every fill call; onListItemClick reads the tapped Option from it by position.
	 */
	private FileArrayAdapter adapter;
	final int DIALOG_TAGEDIT = 0;
	private DatabaseHelper myDbHelper;
	private GlobalState gs;

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before any import runs, so the caller gets RESULT_FIRST_USER however this screen is
		// left.
		setResult(RESULT_FIRST_USER, new Intent());
		
		gs = ((GlobalState)getApplication());
		myDbHelper = gs.getDbHelper();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Browsing starts at /sdcard/, and fill treats a folder named sdcard as the top, where no
		// parent entry is shown.
		currentDir = new File("/sdcard/");
		fill(currentDir);
	}

	/**
	 * Lists the folders of f first, then its files, each group sorted by Option's own ordering,
	 * and puts a ".." entry on top unless f is named sdcard.
	 */
	private void fill(File f) {
		File[] dirs = f.listFiles();

		List<Option> dir = new ArrayList<Option>();
		List<Option> fls = new ArrayList<Option>();

		// Any exception while scanning ends the loop quietly, and the list shows whatever entries
		// were gathered before it.
		try {
			for (File ff : dirs) {
				if (ff.isDirectory()) {
					// The "Folder" text doubles as the type marker that onListItemClick checks to
					// decide between navigating and importing.
					dir.add(new Option(ff.getName(), "Folder", ff
							.getAbsolutePath()));
				} else {
					fls.add(new Option(ff.getName(), "File Size: "
							+ ff.length(), ff.getAbsolutePath()));
				}
			}
		} catch (Exception e) {
		}
		Collections.sort(dir);
		Collections.sort(fls);
		dir.addAll(fls);
		// Compared case-insensitively: for /sdcard the name is "sdcard", so no ".." entry appears
		// there, but any deeper folder gets one pointing to getParent().
		if (!f.getName().equalsIgnoreCase("sdcard"))
			dir.add(0, new Option("..", "Parent Directory", f.getParent()));
		adapter = new FileArrayAdapter(EquipmentImportActivity.this,
				R.layout.file_view, dir);
		this.setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);

		Option o = adapter.getItem(position);
		// The description strings set in fill, "Folder" and "Parent Directory", mark navigable
		// entries; anything else is handled as a file.
		if (o.getData().equalsIgnoreCase("folder")
				|| o.getData().equalsIgnoreCase("parent directory")) {
			currentDir = new File(o.getPath());
			fill(currentDir);
		} else {
			onFileClick(o);
		}
	}

	private void onFileClick(Option o) {
		String path = o.getPath();
		
		// The extension starts at the last dot in the full path, so "/sdcard/list.CSV" gives
		// ".CSV", and the checks below accept it case-insensitively.
		int dot = path.lastIndexOf(".");
		String extension = dot >= 0 ? path.substring(dot) : "";
		if (!extension.equalsIgnoreCase(".txt") && 
				!extension.equalsIgnoreCase(".csv") &&
				!extension.equalsIgnoreCase(".db"))
			Toast.makeText(getApplicationContext(),
					"Incompatable file type: " + extension, Toast.LENGTH_SHORT)
					.show();
		else if(extension.equalsIgnoreCase(".db")){
			// A database restore skips the CSV readers entirely; a toast appears only when
			// restoreDb reports success.
			boolean result = DbBackup.restoreDb(new File(path), gs, this);
			
			if(result == true)
				Toast.makeText(getApplicationContext(),
						"Restored database!", Toast.LENGTH_SHORT)
						.show();
		}
		else {
			
			FileInputStream fstream = null;
			try {
				fstream = new FileInputStream(path);

				// Convert our input stream to a BufferedReader
				BufferedReader d = new BufferedReader(
						new InputStreamReader(fstream));
				// The header line is read and consumed here, so each reader below starts at the
				// first data row.
				String dstr = d.readLine();

				// The header's column count tells which kind of file this is
				int length = dstr.split(",").length;
				
				// String.split drops trailing empty strings, so a header "a,b,," counts as 2
				// columns and is routed to the employee reader. Any count other than 2 or 4 goes
				// to the equipment reader.
				if (length == 2)
					readEmployeeFromCsv(d);
				else if (length == 4)
					readMaintenanceScheduleFromFile(d);
				else
					readEquipmentFromCSVFile(d);

			} catch (Exception e) {
				// Any failure, including bad numbers in a maintenance row, is logged and shown to
				// the user. Rows stored before the failure stay in the database.
				e.printStackTrace();
				Toast.makeText(getApplicationContext(),
						"Import failed: " + e.getMessage(), Toast.LENGTH_SHORT)
						.show();
			} finally {
				// The reader wraps fstream, so closing the stream here also ends the reader used
				// by the import methods.
				if (fstream != null) {
					try {
						fstream.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/**
	 * Reads equipment rows with CSVReader. A row whose asset number is new is inserted, up to the
	 * app's equipment limit. A row whose asset number already exists is merged into the stored
	 * record, where non-blank cells replace stored values. Rows with a blank asset number are
	 * skipped without being counted.
	 */
	private void readEquipmentFromCSVFile(BufferedReader d) throws IOException {
		// Each row gets a fresh object, so optional columns of one row do not carry into the next.
		Equipment e;

		// Starting count for the limit check; it grows with each insert so the limit holds within
		// a single file as well.
		int equipmentCount = myDbHelper.equipmentDataSource.queryForAllEquipment().size();
		
		String importText = "";
		
		int added = 0;
		int notAddedLimit = 0;
		int notAddedInvalid = 0;
		int noteConflicts = 0;
		
		CSVReader r = new CSVReader(d);
		ArrayList<String> field = new ArrayList<String>();

		while (!r.isEOF()) {

			r.readFields(field);
			// The file's last line break leaves one empty record, which is no row.
			if (r.isEOF() && field.size() == 1 && field.get(0).isEmpty()) continue;

			// Skip records that do not contain the appropriate number of valid
			// records.
			if (field.size() < 14) {
				// Columns 0 to 13 are required; optional columns follow in groups at 14-15, 16,
				// 17-19 and 21.
				notAddedInvalid++;
				continue;
			}

			e = new Equipment();
			e.rowId = -1;
			e.assetNumber = field.get(0);
			e.name = field.get(1);
			e.serialNumber = field.get(2);
			e.model = field.get(3);
			e.engineModel = field.get(4);
			e.warrantyTerm = field.get(5);
			e.purchasedFrom = field.get(6);
			e.purchased = field.get(7);
			e.manufacturer = field.get(8);
			e.location = field.get(9);
			e.crew = field.get(10);
			e.rfidTagId = field.get(11);
			
			int hours = 0;
			// A non-integer hours cell, blank included, is stored as 0 for a new record.
			hours = (ToolBox.isInteger(field.get(12))) ? Integer.parseInt(field
					.get(12)) : 0;
			e.hours = hours;

			e.setHourMeterId(field.get(13));
			e.cloudUUID = ToolBox.generateUUID();
			e.syncTimestamp = System.currentTimeMillis();
			
			if(field.size() >= 16){
				e.equipmentNotes = field.get(14);
				e.miscFields = field.get(15);
			}
			
			if(field.size() >= 17){
				e.phoneNumber = field.get(16);
				// Any row that has a phone column is given the SN611A tracker type, whether or not
				// the cell is blank.
				e.trackerType = SigiloGPSTracker.SN611A.getTrackerId();
			}
			
			if(field.size() >= 20){
				e.cost = field.get(17);
				e.licenseNumber = field.get(18);
				// Stays 0 when the cell matches none of the accepted date formats; the merge below
				// treats 0 as "keep stored date".
				e.expirationDate = getRegistrationExpirationDate(field.get(19));
			}
			
			if(field.size() >= 22){
				e.miles = (ToolBox.isInteger(field.get(21))) ? Integer.parseInt(field.get(21)) : 0;
			}

			if (!e.assetNumber.equals("")) {
				// A non-unique asset number means a record already exists, so the row updates that
				// record instead of adding a new one.
				if (!myDbHelper.isTableValueUnique("EQUIPMENT", "ASSET_NUMBER",
						e.assetNumber)) {
					Equipment old = myDbHelper.equipmentDataSource.queryForEquipmentWithAssetNumber(e.assetNumber);
					
					// Each merge keeps the stored value when the import cell is blank, e.g. stored
					// model "X2" with a blank cell stays "X2", while a cell "X3" replaces it.
					old.name = useOldOrNewField(old.name, e.name);
					old.serialNumber = useOldOrNewField(old.serialNumber, e.serialNumber);
					old.model = useOldOrNewField(old.model, e.model);
					old.engineModel = useOldOrNewField(old.engineModel, e.engineModel);
					old.warrantyTerm = useOldOrNewField(old.warrantyTerm, e.warrantyTerm);
					old.purchasedFrom = useOldOrNewField(old.purchasedFrom, e.purchasedFrom);
					old.purchased = useOldOrNewField(old.purchased, e.purchased);
					old.manufacturer = useOldOrNewField(old.manufacturer, e.manufacturer);
					old.location = useOldOrNewField(old.location, e.location);
					old.crew = useOldOrNewField(old.crew, e.crew);
					old.rfidTagId = useOldOrNewField(old.rfidTagId, e.rfidTagId);
					
					// The raw hours column is used, so a blank cell keeps the stored hours, e.g.
					// stored 120 with a blank cell stays 120.
					String hrs = useOldOrNewField(String.valueOf(old.hours), field.get(12));
					old.hours = (ToolBox.isInteger(hrs)) ? Integer.parseInt(hrs) : 0;
					
					old.setHourMeterId(useOldOrNewField(old.getHourMeterId(), e.getHourMeterId()));
					
					old.equipmentNotes = useOldOrNewField(old.equipmentNotes, e.equipmentNotes);
					old.miscFields = useOldOrNewField(old.miscFields, e.miscFields);
					
					old.phoneNumber = useOldOrNewField(old.phoneNumber, e.phoneNumber);
					// Set only when the row has a phone column, as for new rows.
					old.trackerType = e.phoneNumber.length() > 0 ? SigiloGPSTracker.SN611A.getTrackerId() : old.trackerType;
					
					
					old.cost = useOldOrNewField(old.cost, e.cost);

					old.licenseNumber = useOldOrNewField(old.licenseNumber, e.licenseNumber);

					old.expirationDate = e.expirationDate == 0 ? old.expirationDate : e.expirationDate;
					
					// A fresh sync timestamp on the merged record, as on new ones.
					old.syncTimestamp = System.currentTimeMillis();
					
					myDbHelper.equipmentDataSource.updateEquipment(old);
					Log.d("Import", "Asset Conflict: " + old.assetNumber);
					
					// Counted as an update, not an add, and the equipment limit is not checked for
					// merges.
					noteConflicts++;
				} else {
					// Once the count reaches gs.getEquipmentLimit(), e.g. 50 of 50, every later
					// new asset number is counted in notAddedLimit instead of inserted.
					if (equipmentCount < gs.getEquipmentLimit()) {
						try {
							myDbHelper.equipmentDataSource.addEquipment(e);
							added++;
							equipmentCount++;
						} catch (Exception ev) {
							ev.printStackTrace();
							continue;
						}
					} else
						notAddedLimit++;
				}
			}
		}

		r.close();

		// Each counter is appended only when non-zero, so a clean import shows just the added
		// count.
		importText = "Added " + added + " equipment to the database.";
		
		if (notAddedLimit > 0)
			importText += " Equipment not added due to database limit: " + notAddedLimit;
		
		if(notAddedInvalid > 0)
			importText += " Invalid Equipment not added: " + notAddedInvalid;
		
		if(noteConflicts > 0)
			importText += " Equipment updated: " + noteConflicts;
		
		Toast.makeText(getApplicationContext(),
				importText, Toast.LENGTH_SHORT)
				.show();
	}
	
	/**
	 * Reads employee lines as plain text rather than through CSVReader. Quotes are stripped, each
	 * line is checked against the name-comma-id pattern, and an employee is inserted only when its
	 * name is not yet in the table.
	 */
	private void readEmployeeFromCsv(BufferedReader d) throws IOException {
		String str;

		int added = 0;
		int notAdded = 0;
		int conflicts = 0;
		
		String importText = "";
		
		while ((str = d.readLine()) != null) {
			// Removing every quote lets a quoted name such as "Smith, Jo",12 pass the pattern as
			// Smith, Jo,12.
			str = str.replaceAll("\"", "");
			if (!authenticateEmployee(str)) {
				notAdded++;
				continue;
			}
			
			if (myDbHelper != null) {
				
				// Splits only at the comma before the trailing digits, so "Smith, Jo,12" gives
				// ["Smith, Jo", "12"] and commas inside the name survive.
				String fields[] = str.split(",(?=\\d+$)");
				Employee employee = new Employee(-1, fields[0], fields[1], "1234",
						ToolBox.generateUUID(),
						System.currentTimeMillis());

				// Blank fields and names already in the EMPLOYEE table both count as conflicts; a
				// failed insert is only logged.
				if (!employee.employeeName.equals("") && !employee.employeeId.equals("")
						&& myDbHelper.isTableValueUnique("EMPLOYEE", "NAME", employee.employeeName)) {
					
					try {
						myDbHelper.employeeDataSource.insertEmployee(employee);
						added++;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else
					conflicts++;
			}
		}
		
		importText = "Added " + added + " employees to the database.";
		
		if (notAdded > 0)
			importText += " Invalid Employees not added: " + notAdded;
		
		if (conflicts > 0)
			importText += "Employees not added because they already exist in DB: " + conflicts;
		
		Toast.makeText(getApplicationContext(),
				importText, Toast.LENGTH_SHORT)
				.show();
		
	}
	
	/**
	 * Reads maintenance schedule rows of asset number, event name, interval hours and start hour.
	 * It creates an hours-based maintenance record for each pair of known equipment and event not
	 * already scheduled. Per-line problems are collected and shown together in one dialog.
	 */
	private void readMaintenanceScheduleFromFile(BufferedReader d) throws IOException {
		
		CSVReader r = new CSVReader(d);
		ArrayList<String> field = new ArrayList<String>();	
		
		// Candidate events are the database's MAINTENANCE group plus every built-in default in
		// that group; the list is built once for the whole file.
		ArrayList<EquipmentEventType> myEqEvents = myDbHelper.equipmentEventTypeDataSource.queryForEventsInGroup("MAINTENANCE");
		
		for(EquipmentEventType e : EquipmentEventDefaults.getAllEquipmentEventDefaults().values()){
			if(e.eventGroupType.equals("MAINTENANCE"))
				myEqEvents.add(e);
		}
		
		// Counts data rows from 1, since the header line was consumed before this method ran.
		int lineNo = 1;
		
		String errors = "";
		
		int successfulAdds = 0;
		
		while (!r.isEOF()){
			
			r.readFields(field);
			// The file's last line break leaves one empty record, which is no row.
			if (r.isEOF() && field.size() == 1 && field.get(0).isEmpty()) continue;
			
			// Skip records that do not contain the appropriate number of valid
			// records.
			if (field.size() < 4) {
				errors += "Line: " +lineNo + " invalid number of fields, required 4.\r\n";
				lineNo++;
				continue;
			}
			
			// Read in the asset number
			String assetNumber = field.get(0);
			
			String eventName = field.get(1);
			
			// A non-numeric cell throws NumberFormatException, which stops the whole import in
			// onFileClick's catch.
			int dueEveryHours = Integer.parseInt(field.get(2));
			int dueStartHours = Integer.parseInt(field.get(3));
			
			Equipment myEquipment = myDbHelper.equipmentDataSource.queryForEquipmentWithAssetNumber(assetNumber);
			
			
			EquipmentEventType myEvent = null;
			// The loop does not stop at a match, so when several events share a name, ignoring
			// case, the last one in the list is used.
			for(EquipmentEventType e : myEqEvents){
				if(eventName.equalsIgnoreCase(e.eventTypeName)){
					myEvent = e;
				}
					
			}


			if(myEquipment != null && myEvent != null){
				
				
				MaintenanceRecord newRecord = new MaintenanceRecord();
				newRecord.maintenanceRecordType = MaintenanceRecord.MAINTENANCER_RECORD_TYPE_HOURS;
				
				newRecord.cloudUUID = ToolBox.generateUUID();
				newRecord.equipmentUUID = myEquipment.cloudUUID;
				
				newRecord.doEveryHourAmount = dueEveryHours;
				// Back-date the last service by one interval so the next one falls due at the given hour.
				newRecord.lastDoneAtHour = dueStartHours - newRecord.doEveryHourAmount;
				
				newRecord.syncTimestamp = System.currentTimeMillis();
				
				newRecord.setLinkedEvent(myEvent);
				newRecord.eventUUID = myEvent.cloudUUID;
				
				
				
				
				// Perform a check before ensuring it is not already in the DB
				boolean doesAlreadyExist = false;
				// A schedule counts as a duplicate when the equipment already has any record
				// linked to the same event, whatever its interval.
				for(MaintenanceRecord m : myDbHelper.maintenanceRecordDataSource.queryForMaintenanceRecordsWithEquipment(myEquipment)){
				
					if(m.eventUUID.equals(newRecord.eventUUID))
						doesAlreadyExist = true;
				}
				
				
				if(!doesAlreadyExist){
					// Update the current maintenance alert to 'custom', the name the edit screen locks
					myEquipment.syncTimestamp = System.currentTimeMillis();
					// Each equipment that gets at least one new schedule is renamed and updated
					// before the record is inserted.
					myEquipment.scheduleMaintenenceName = "Custom Upload";
					myDbHelper.equipmentDataSource.updateEquipment(myEquipment);
					
					// Save our new maintenance event
					myDbHelper.maintenanceRecordDataSource.insertMaintenanceRecord(newRecord);
					successfulAdds++;
				}
				else
					errors += "Line: " +lineNo + " schedule item already exists: " + eventName
							+ " for asset number: " + myEquipment.assetNumber + "\r\n";
				
			}
			else{
				// When both lookups fail, only the missing equipment is reported for that line.
				if(myEquipment == null)
					errors += "Line: " +lineNo + " invalid equipment asset number, could not find matching equipment: " + assetNumber + "\r\n";
				else if(myEvent == null)
					errors += "Line: " +lineNo + " invalid equipment event, could not find matching equipment event: " + eventName + "\r\n";
			}
			
			lineNo++;
		}
		
		String msg = "";
		if (successfulAdds > 0)
			msg += "Added " + successfulAdds + " maintenance schedules to the database.\r\n\r\n";
		
		// Errors follow the success count, so the dialog shows them even when nothing was added.
		msg += errors;

		showMaintenanceSchedulesImportResult(msg);
	}
	
	/**
	 * Tries MM-dd-yy, MM-dd-yyyy, MM/dd/yy and MM/dd/yyyy in that order and returns the first
	 * successful parse as epoch milliseconds, read in the device's default time zone. It returns 0
	 * when none of them parses, e.g. for a blank cell.
	 */
	private long getRegistrationExpirationDate(String date){
		
		ArrayList<SimpleDateFormat> mySimpleDateFormats = new ArrayList<SimpleDateFormat>();
		mySimpleDateFormats.add(new SimpleDateFormat("MM-dd-yy"));
		mySimpleDateFormats.add(new SimpleDateFormat("MM-dd-yyyy"));
		
		mySimpleDateFormats.add(new SimpleDateFormat("MM/dd/yy"));
		mySimpleDateFormats.add(new SimpleDateFormat("MM/dd/yyyy"));
		
		for(int i = 0; i < mySimpleDateFormats.size(); i++){
			try {
				SimpleDateFormat dateFormat = mySimpleDateFormats.get(i);
				return dateFormat.parse(date).getTime();
			} catch (ParseException e) {
				continue;
			}	
		}
		
		return 0;
	}
	
	/**
	 * Shows the import summary in a dialog whose Ok callback does nothing further.
	 */
	private void showMaintenanceSchedulesImportResult(String message) {

		// Use the Builder class for convenient dialog construction
		new MaterialDialog.Builder(this)
				.title("Maintenance Schedules Import")
				.icon(getResources().getDrawable(R.drawable.ab_icon))
				.maxIconSize(50)
				.titleColorRes(R.color.green)
				.positiveColorRes(R.color.green)
				.content(message)
				.positiveText("Ok")
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog,
							@NonNull DialogAction which) {

					}
				}).show();
	}
	
	private boolean authenticateEmployee(String employee) {
		// A name of letters, spaces and , . ' - followed by a comma and a numeric id
		return employee.matches("[a-zA-Z ,.'-]+\\,\\d+");
	}
	
	/**
	 * A non-empty newField wins, e.g. ("old", "") gives "old" and ("old", "new") gives "new".
	 */
	private String useOldOrNewField(String currentField, String newField){
		if(newField.length() > 0)
			return newField;
		return currentField;
	}
}
