/*
 * Stores rental events in one SQLite table: the static SQL strings and onCreate/onUpgrade build or
 * migrate that table by schema version, while an instance wraps an open database to insert,
 * replace, delete and read rows. Each row carries two parallel sets of inspection columns, the
 * "_OUT" set and the unsuffixed set, plus shared keys, times, the cloud UUID and a sync timestamp.
 * Both queries turn rows into RentalEvent objects through parseRentalEventFromCursor. The
 * DatabaseHelper given to the constructor is used here only to pass into each parsed RentalEvent.
 */
package com.synorel.sigilo.dbo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.synorel.sigilo.DatabaseHelper;

import java.util.ArrayList;

public class RentalEventDbHelper {

	public static final String RENTAL_EVENT_TABLE = "RENTAL_EVENT_TABLE";
	/**
	 * Integer primary key; deleteRentalEvent matches on it and updateRentalEvent replaces by it.
	 */
	public static final String ID = "_id";
	/**
	 * Holds the event's cloud UUID, the key queryForRentalEvent looks rows up by.
	 */
	public static final String FOREIGN_UUID = "FOREIGN_UUID";
	/**
	 * Compared against a lower bound in queryForAllRentalEventsNotSynced to pick rows still to
	 * sync.
	 */
	public static final String SYNC_TIMESTAMP = "SYNC_TIMESTAMP";
	
	//Rental columns
	public static final String RENTAL_INSPECTION_FUEL_IS_FULL = "FUEL_IS_FULL",
			RENTAL_INSPECTION_FUEL_LEVEL = "FUEL_LEVEL", RENTAL_INSPECTION_OIL_IS_FULL = "OIL_IS_FULL",
			RENTAL_INSPECTION_OIL_FILTER_DATE = "OIL_FILTER_DATE",
			RENTAL_INSPECTION_DISCHARGECHUTESTATE = "DISCHARGE_CHUTE",
			RENTAL_INSPECTION_BELTCOVERSTATE = "BELT_COVER", RENTAL_INSPECTION_ROPSSTATE = "ROPS",
			RENTAL_RENTER_NOTES = "RENTER_NOTES", RENTAL_COMPANY_NOTES = "COMPANY_NOTES",
			EMPLOYEE_ID = "EMPLOYEE_ID", RENTAL_EQUIPMENT_REFERENCE_ID = "EQUIP_REF_ID",
			RENTAL_CUSTOMER_UUID = "CUSTOMER_UUID", RENTAL_ORDER_NUMBER = "ORDER_NUMBER",
			RENTAL_EQUIPMENT_DUE_DATE = "DUE_DATE", RENTAL_TIME_OUT = "TIME_OUT", RENTAL_TIME_IN = "TIME_IN",
			RENTAL_LOCATION_IN = "RENTAL_LOCATION",
	
			RENTAL_INSPECTION_FUEL_IS_FULL_OUT = "FUEL_IS_FULL_OUT",
			RENTAL_INSPECTION_FUEL_LEVEL_OUT = "FUEL_LEVEL_OUT", RENTAL_INSPECTION_OIL_IS_FULL_OUT = "OIL_IS_FULL_OUT",
			RENTAL_INSPECTION_OIL_FILTER_DATE_OUT = "OIL_FILTER_DATE_OUT",
			RENTAL_INSPECTION_DISCHARGECHUTESTATE_OUT = "DISCHARGE_CHUTE_OUT",
			RENTAL_INSPECTION_BELTCOVERSTATE_OUT = "BELT_COVER_OUT",
			RENTAL_INSPECTION_ROPSSTATE_OUT = "ROPS_OUT",
			RENTAL_LOCATION_OUT = "RENTAL_LOCATION_OUT",
			RENTAL_RENTER_NOTES_OUT = "RENTER_NOTES_OUT", RENTAL_COMPANY_NOTES_OUT = "COMPANY_NOTES_OUT",
			EMPLOYEE_ID_OUT = "EMPLOYEE_ID_OUT",
			EMPLOYEE_UUID_OUT = "EMPLOYEE_UUID_OUT";

	/**
	 * Not read by any query here; handed to every RentalEvent the parser builds.
	 */
	private DatabaseHelper databaseWrapper;
	/**
	 * The open database every instance method runs on; this class never opens or closes it, so the
	 * caller owns its lifetime.
	 */
	private SQLiteDatabase myDatabase;
	
	/**
	 * Schema for versions 5 and 6: the version 7 schema without the two location columns. Booleans
	 * and gallon counts go into TEXT columns and are read back with getInt, and the LONG type name
	 * gets SQLite's numeric affinity.
	 */
	public static final String createRentalEventTable5 = "CREATE TABLE IF NOT EXISTS " + RENTAL_EVENT_TABLE
			+ " (" + ID + " INTEGER PRIMARY KEY," + RENTAL_INSPECTION_FUEL_IS_FULL_OUT + " TEXT,"
			+ RENTAL_INSPECTION_FUEL_LEVEL_OUT + " TEXT," + RENTAL_INSPECTION_OIL_IS_FULL_OUT + " TEXT,"
			+ RENTAL_INSPECTION_OIL_FILTER_DATE_OUT + " TEXT," + RENTAL_INSPECTION_DISCHARGECHUTESTATE_OUT
			+ " TEXT," + RENTAL_INSPECTION_BELTCOVERSTATE_OUT + " TEXT," + RENTAL_INSPECTION_ROPSSTATE_OUT
			+ " TEXT," + RENTAL_COMPANY_NOTES_OUT + " TEXT," + RENTAL_RENTER_NOTES_OUT + " TEXT,"
			+ EMPLOYEE_ID_OUT + " TEXT," + RENTAL_INSPECTION_FUEL_IS_FULL + " TEXT,"
			+ RENTAL_INSPECTION_FUEL_LEVEL + " TEXT," + RENTAL_INSPECTION_OIL_IS_FULL + " TEXT,"
			+ RENTAL_INSPECTION_OIL_FILTER_DATE + " TEXT," + RENTAL_INSPECTION_DISCHARGECHUTESTATE + " TEXT,"
			+ RENTAL_INSPECTION_BELTCOVERSTATE + " TEXT," + RENTAL_INSPECTION_ROPSSTATE + " TEXT,"
			+ RENTAL_COMPANY_NOTES + " TEXT," + RENTAL_RENTER_NOTES + " TEXT," + EMPLOYEE_ID + " TEXT,"
			+ RENTAL_EQUIPMENT_REFERENCE_ID + " TEXT," + RENTAL_EQUIPMENT_DUE_DATE + " LONG,"
			+ RENTAL_TIME_OUT + " LONG," + RENTAL_TIME_IN + " LONG," + FOREIGN_UUID + " TEXT,"
			+ SYNC_TIMESTAMP + " LONG, " + RENTAL_CUSTOMER_UUID + " TEXT, " + RENTAL_ORDER_NUMBER + " TEXT);";
	
	/**
	 * Both version 7 ALTERs run together in onUpgrade; SQLite rejects adding a column that already
	 * exists, so each must run only once per database.
	 */
	public static final String upgradeRentalTableTo7 = "ALTER TABLE "+RENTAL_EVENT_TABLE+" ADD "+
	        RENTAL_LOCATION_IN +" TEXT";
	public static final String upgradeRentalTableTo7Extra1 = "ALTER TABLE "+RENTAL_EVENT_TABLE+" ADD "+
            RENTAL_LOCATION_OUT +" TEXT";
	
	/**
	 * Migration step for databases older than version 5.
	 */
	public static final String upgradeRentalTableTo5 = "ALTER TABLE "+RENTAL_EVENT_TABLE+" ADD "+
            RENTAL_ORDER_NUMBER +" TEXT";

	/**
	 * Schema a fresh install gets at version 7 or later; it has to equal createRentalEventTable5
	 * plus the two location columns so new and upgraded databases end up with the same columns.
	 */
	public static final String createRentalEventTable7 = "CREATE TABLE IF NOT EXISTS " + RENTAL_EVENT_TABLE
			+ " (" + ID + " INTEGER PRIMARY KEY," + RENTAL_INSPECTION_FUEL_IS_FULL_OUT + " TEXT,"
			+ RENTAL_INSPECTION_FUEL_LEVEL_OUT + " TEXT," + RENTAL_INSPECTION_OIL_IS_FULL_OUT + " TEXT,"
			+ RENTAL_INSPECTION_OIL_FILTER_DATE_OUT + " TEXT," + RENTAL_INSPECTION_DISCHARGECHUTESTATE_OUT
			+ " TEXT," + RENTAL_INSPECTION_BELTCOVERSTATE_OUT + " TEXT," + RENTAL_INSPECTION_ROPSSTATE_OUT
			+ " TEXT," + RENTAL_COMPANY_NOTES_OUT + " TEXT," + RENTAL_RENTER_NOTES_OUT + " TEXT,"
			+ EMPLOYEE_ID_OUT + " TEXT," + RENTAL_INSPECTION_FUEL_IS_FULL + " TEXT,"
			+ RENTAL_INSPECTION_FUEL_LEVEL + " TEXT," + RENTAL_INSPECTION_OIL_IS_FULL + " TEXT,"
			+ RENTAL_INSPECTION_OIL_FILTER_DATE + " TEXT," + RENTAL_INSPECTION_DISCHARGECHUTESTATE + " TEXT,"
			+ RENTAL_INSPECTION_BELTCOVERSTATE + " TEXT," + RENTAL_INSPECTION_ROPSSTATE + " TEXT,"
			+ RENTAL_COMPANY_NOTES + " TEXT," + RENTAL_RENTER_NOTES + " TEXT," + EMPLOYEE_ID + " TEXT,"
			+ RENTAL_EQUIPMENT_REFERENCE_ID + " TEXT," + RENTAL_EQUIPMENT_DUE_DATE + " LONG,"
			+ RENTAL_TIME_OUT + " LONG," + RENTAL_TIME_IN + " LONG," + FOREIGN_UUID + " TEXT,"
			+ SYNC_TIMESTAMP + " LONG, " + RENTAL_CUSTOMER_UUID + " TEXT, " + RENTAL_ORDER_NUMBER +" TEXT"
					+ ","+RENTAL_LOCATION_IN+" TEXT, "+RENTAL_LOCATION_OUT+" TEXT );";

	/**
	 * The checks are separate ifs, not else-if, so steps accumulate: oldVersion 4 runs the version
	 * 5 ALTER and then both version 7 ALTERs, oldVersion 6 runs just the two version 7 ALTERs, and
	 * oldVersion 7 or higher runs nothing.
	 */
	public static void onUpgrade(SQLiteDatabase db,int oldVersion, int newVersion){
		if(oldVersion < 5){
			db.execSQL(upgradeRentalTableTo5);
		}
		if(oldVersion < 7){
			db.execSQL(upgradeRentalTableTo7);
			db.execSQL(upgradeRentalTableTo7Extra1);
		}
	}
	
	/**
	 * Picks one full schema by version: 5 or 6 gets createRentalEventTable5, 7 and up gets
	 * createRentalEventTable7, and below 5 no table is created.
	 */
	public static void onCreate(SQLiteDatabase database, int version) {
		Log.d("DB", "Creating Employee Version: " + version);
		if(version >= 5 && version < 7){
			database.execSQL(createRentalEventTable5);
		}
		if(version >= 7){
			database.execSQL(createRentalEventTable7);
		}
	}
	
	public RentalEventDbHelper(SQLiteDatabase database, DatabaseHelper helper) {
		this.myDatabase = database;
		this.databaseWrapper = helper;
	}

	//====================================
	//
	//      INSERTING
	//
	//====================================
		
	public long insertRentalEvent(RentalEvent event){
		// Every column except _id is filled, so SQLite assigns a new row id, which insertOrThrow
		// returns; on failure it throws SQLException instead of returning -1.
		ContentValues values = new ContentValues();
		values.put(RENTAL_INSPECTION_FUEL_IS_FULL_OUT, event.isFuelFullOut);
		values.put(RENTAL_INSPECTION_FUEL_LEVEL_OUT, event.gallonsInTankOut);
		values.put(RENTAL_INSPECTION_OIL_IS_FULL_OUT, event.isOilFullOut);
		values.put(RENTAL_INSPECTION_OIL_FILTER_DATE_OUT, event.dateOnFilterOut);
		values.put(RENTAL_INSPECTION_DISCHARGECHUTESTATE_OUT, event.dischargeChuteStateOut);
		values.put(RENTAL_INSPECTION_BELTCOVERSTATE_OUT, event.beltCoverStateOut);
		values.put(RENTAL_INSPECTION_ROPSSTATE_OUT, event.ropsStateOut);
		values.put(RENTAL_COMPANY_NOTES_OUT, event.companyRepNotesOut);
		values.put(RENTAL_RENTER_NOTES_OUT, event.renterRepNotesOut);
		values.put(EMPLOYEE_ID_OUT, event.employeeInspectorUUIDOut);
		values.put(RENTAL_LOCATION_OUT, event.rentalOutLocation);
		
	    values.put(RENTAL_INSPECTION_FUEL_IS_FULL, event.isFuelFull);
	    values.put(RENTAL_INSPECTION_FUEL_LEVEL, event.gallonsInTank);
	    values.put(RENTAL_INSPECTION_OIL_IS_FULL, event.isOilFull);
	    values.put(RENTAL_INSPECTION_OIL_FILTER_DATE, event.dateOnFilter);
	    values.put(RENTAL_INSPECTION_DISCHARGECHUTESTATE, event.dischargeChuteState);
	    values.put(RENTAL_INSPECTION_BELTCOVERSTATE, event.beltCoverState);
	    values.put(RENTAL_INSPECTION_ROPSSTATE, event.ropsState);
	    values.put(RENTAL_COMPANY_NOTES, event.companyRepNotes);
	    values.put(RENTAL_RENTER_NOTES, event.renterRepNotes);
	    values.put(EMPLOYEE_ID, event.employeeInspectorUUID);
	    values.put(RENTAL_LOCATION_IN, event.rentalInLocation);
	    values.put(RENTAL_EQUIPMENT_REFERENCE_ID, event.equipmentRefUUID);
	    values.put(RENTAL_EQUIPMENT_DUE_DATE, event.dueDate);
	    values.put(RENTAL_TIME_OUT, event.timeRented);
	    values.put(RENTAL_TIME_IN, event.timeReturned);
	    values.put(RENTAL_CUSTOMER_UUID, event.customerUUID);
	    values.put(RENTAL_ORDER_NUMBER, event.orderNumber);
	    
		// FOREIGN_UUID has no unique constraint, so inserting the same cloud event twice gives two
		// rows, and queryForRentalEvent then returns whichever the cursor yields first.
		values.put(FOREIGN_UUID, event.cloudUUID);
		values.put(SYNC_TIMESTAMP, event.syncTimestamp);
		
		return myDatabase.insertOrThrow(RENTAL_EVENT_TABLE, null, values);
	}
	
	/**
	 * Writes _id together with every other column so CONFLICT_REPLACE removes the existing row
	 * with that id and inserts this full one; a column left out would come back NULL, so the list
	 * has to stay in step with insertRentalEvent. If no row has that id, a new row is inserted
	 * under it.
	 */
	public long updateRentalEvent(RentalEvent event){
		ContentValues values = new ContentValues();
		values.put(ID, event.dbRowId);
		values.put(RENTAL_INSPECTION_FUEL_IS_FULL_OUT, event.isFuelFullOut);
		values.put(RENTAL_INSPECTION_FUEL_LEVEL_OUT, event.gallonsInTankOut);
		values.put(RENTAL_INSPECTION_OIL_IS_FULL_OUT, event.isOilFullOut);
		values.put(RENTAL_INSPECTION_OIL_FILTER_DATE_OUT, event.dateOnFilterOut);
		values.put(RENTAL_INSPECTION_DISCHARGECHUTESTATE_OUT, event.dischargeChuteStateOut);
		values.put(RENTAL_INSPECTION_BELTCOVERSTATE_OUT, event.beltCoverStateOut);
		values.put(RENTAL_INSPECTION_ROPSSTATE_OUT, event.ropsStateOut);
		values.put(RENTAL_COMPANY_NOTES_OUT, event.companyRepNotesOut);
		values.put(RENTAL_RENTER_NOTES_OUT, event.renterRepNotesOut);
		values.put(EMPLOYEE_ID_OUT, event.employeeInspectorUUIDOut);
		values.put(RENTAL_LOCATION_OUT, event.rentalOutLocation);
		
	    values.put(RENTAL_INSPECTION_FUEL_IS_FULL, event.isFuelFull);
	    values.put(RENTAL_INSPECTION_FUEL_LEVEL, event.gallonsInTank);
	    values.put(RENTAL_INSPECTION_OIL_IS_FULL, event.isOilFull);
	    values.put(RENTAL_INSPECTION_OIL_FILTER_DATE, event.dateOnFilter);
	    values.put(RENTAL_INSPECTION_DISCHARGECHUTESTATE, event.dischargeChuteState);
	    values.put(RENTAL_INSPECTION_BELTCOVERSTATE, event.beltCoverState);
	    values.put(RENTAL_INSPECTION_ROPSSTATE, event.ropsState);
	    values.put(RENTAL_COMPANY_NOTES, event.companyRepNotes);
	    values.put(RENTAL_RENTER_NOTES, event.renterRepNotes);
	    values.put(EMPLOYEE_ID, event.employeeInspectorUUID);
	    values.put(RENTAL_LOCATION_IN, event.rentalInLocation);
	    values.put(RENTAL_EQUIPMENT_REFERENCE_ID, event.equipmentRefUUID);
	    values.put(RENTAL_EQUIPMENT_DUE_DATE, event.dueDate);
	    values.put(RENTAL_TIME_OUT, event.timeRented);
	    values.put(RENTAL_TIME_IN, event.timeReturned);
	    values.put(RENTAL_CUSTOMER_UUID, event.customerUUID);
	    values.put(RENTAL_ORDER_NUMBER, event.orderNumber);
	    
		values.put(FOREIGN_UUID, event.cloudUUID);
		values.put(SYNC_TIMESTAMP, event.syncTimestamp);
		
		// Returns the row id of the written row, or -1 if the write fails.
		return myDatabase.insertWithOnConflict(RENTAL_EVENT_TABLE, null,
	            values, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	
	//====================================
	// 		
	//         DELETING
	//
	//====================================
	
	public int deleteRentalEvent(RentalEvent event){
		// Deletes by primary key alone, so the event must carry the dbRowId it was read with; the
		// return is the number of rows removed, 0 when none match.
		String clause = RentalEventDbHelper.ID+" = ?";
		String[] whereArgs = {String.valueOf(event.dbRowId)};
		return myDatabase.delete(RentalEventDbHelper.RENTAL_EVENT_TABLE, clause, whereArgs);
	}
	
	//====================================
	//
	//         QUERYING
	//
	//====================================
		
	public RentalEvent queryForRentalEvent(String foreignRentalEventUUID){
		// The UUID is bound as an argument rather than pasted into the SQL; a null UUID becomes
		// the text "null" through String.valueOf and only matches rows holding that text.
		String getRentalEvents = 
				"select * from "+RENTAL_EVENT_TABLE+" where "+FOREIGN_UUID+" = ?";
		Cursor cursor = myDatabase.rawQuery(getRentalEvents,
				new String[]{String.valueOf(foreignRentalEventUUID)});
		// The finally closes the cursor on both returns and if parsing throws.
		try {
			// Only the first matching row is parsed; later duplicates are ignored.
			if(cursor.moveToFirst()){
				return parseRentalEventFromCursor(cursor);
			}
			return null;
		} finally {
			cursor.close();
		}
	}	
		
	public ArrayList<RentalEvent> queryForAllRentalEventsNotSynced(long minSyncTimestamp){
		ArrayList<RentalEvent> RentalEvents = new ArrayList<RentalEvent>();
		String getAllRentalEvents = 
				"select * from "+RENTAL_EVENT_TABLE+" where "+SYNC_TIMESTAMP+" > "+minSyncTimestamp;
		Cursor cursor = myDatabase.rawQuery(getAllRentalEvents, null);
		while(cursor.moveToNext()){
			RentalEvent ets = parseRentalEventFromCursor(cursor);
			RentalEvents.add(ets);
		}
		cursor.close();
		return RentalEvents;
	}
	
	/**
	 * Looks every column up by name, so column order in the table does not matter, but all columns
	 * of createRentalEventTable7 must exist, since a missing one gives index -1. Identity, times
	 * and keys go through the RentalEvent constructor; the inspection fields are set on the object
	 * afterwards.
	 */
	private RentalEvent parseRentalEventFromCursor(Cursor cursor){
		
		int dbRowId = cursor.getInt(cursor.getColumnIndex(ID));
		String eqRefUUID = cursor.getString(cursor.getColumnIndex(
	    		RentalEventDbHelper.RENTAL_EQUIPMENT_REFERENCE_ID));
	    // getLong returns 0 for a NULL column, so an unset due date, time or sync stamp reads back
	    // as 0.
	    long dueDate = cursor.getLong(cursor.getColumnIndex(
	    		RentalEventDbHelper.RENTAL_EQUIPMENT_DUE_DATE));
	    String empUUIDOut = cursor.getString(cursor.getColumnIndex(
	    		RentalEventDbHelper.EMPLOYEE_ID_OUT));
	    String empUUID = cursor.getString(cursor.getColumnIndex(
	    		RentalEventDbHelper.EMPLOYEE_ID));
	    String custUUID = cursor.getString(cursor.getColumnIndex(
	    		RentalEventDbHelper.RENTAL_CUSTOMER_UUID));
	    String rentalOrderNumber = cursor.getString(cursor.getColumnIndex(
	    		RentalEventDbHelper.RENTAL_ORDER_NUMBER));
	    long rentedTime = cursor.getLong(cursor.getColumnIndex(
	    		RentalEventDbHelper.RENTAL_TIME_OUT));
	    long returnedTime = cursor.getLong(cursor.getColumnIndex(
	    		RentalEventDbHelper.RENTAL_TIME_IN));
	    String foreignUUID = cursor.getString(cursor.getColumnIndex(
	    		RentalEventDbHelper.FOREIGN_UUID));
	    long syncTimestamp = cursor.getLong(cursor.getColumnIndex(
	    		RentalEventDbHelper.SYNC_TIMESTAMP));
	    String locationOut = cursor.getString(cursor.getColumnIndex(
	    		RentalEventDbHelper.RENTAL_LOCATION_OUT));
	    String locationIn = cursor.getString(cursor.getColumnIndex(
	    		RentalEventDbHelper.RENTAL_LOCATION_IN));

	    // databaseWrapper is handed to the event here; this is the only place the helper uses it.
	    RentalEvent mEvent = new RentalEvent(databaseWrapper,dbRowId,custUUID,eqRefUUID,dueDate,rentedTime,returnedTime,empUUID,
	    		empUUIDOut,foreignUUID,syncTimestamp,rentalOrderNumber,locationOut,locationIn);
		
		//fuel full
		int rawValue = cursor.getInt(cursor.getColumnIndex(RENTAL_INSPECTION_FUEL_IS_FULL_OUT));
		// Only the stored value 1 counts as true; 0, NULL (read as 0) and any other value give
		// false.
		boolean fuelFull = (rawValue == 1)? true : false;
		mEvent.isFuelFullOut = fuelFull;
		
		//fuel level
		int gal = cursor.getInt(cursor.getColumnIndex(
				RENTAL_INSPECTION_FUEL_LEVEL_OUT));
		// A NULL fuel level reads as 0 gallons.
		mEvent.gallonsInTankOut = gal;
		
		//oil full
		int rawOilFull = cursor.getInt(cursor.getColumnIndex(
				RENTAL_INSPECTION_OIL_IS_FULL_OUT));
		boolean oilFull = (rawOilFull == 1)? true : false;
		mEvent.isOilFullOut = oilFull;
		
		//date on filter
		String filterDate = cursor.getString(cursor.getColumnIndex(
				RENTAL_INSPECTION_OIL_FILTER_DATE_OUT));
		// String columns stay null when the stored value is NULL.
		mEvent.dateOnFilterOut = filterDate;
		
		//discharge chute
		String dischCondition = cursor.getString(cursor.getColumnIndex(
				RENTAL_INSPECTION_DISCHARGECHUTESTATE_OUT));
		mEvent.dischargeChuteStateOut = dischCondition;
		
		//belt cover
		String beltCondition = cursor.getString(cursor.getColumnIndex(
				RENTAL_INSPECTION_BELTCOVERSTATE_OUT));
		mEvent.beltCoverStateOut = beltCondition;
		
		//Rollover Protective Structure
		String ropsCondition = cursor.getString(cursor.getColumnIndex(
				RENTAL_INSPECTION_ROPSSTATE_OUT));
		mEvent.ropsStateOut = ropsCondition;
		
		//Company Notes
		String custNotes = cursor.getString(cursor.getColumnIndex(
				RENTAL_COMPANY_NOTES_OUT));
		mEvent.companyRepNotesOut = custNotes;
		
		//Renter Notes
		String renterNotes = cursor.getString(cursor.getColumnIndex(
				RENTAL_RENTER_NOTES_OUT));
		mEvent.renterRepNotesOut = renterNotes;
		
		//fuel full
		int rawValueIn = cursor.getInt(cursor.getColumnIndex(RENTAL_INSPECTION_FUEL_IS_FULL));
		// The unsuffixed set is decoded by the same rule as the "_OUT" set: only 1 is true.
		boolean fuelFullIn = (rawValueIn == 1)? true : false;
		mEvent.isFuelFull = fuelFullIn;
		
		//fuel level
		int galIn = cursor.getInt(cursor.getColumnIndex(
				RENTAL_INSPECTION_FUEL_LEVEL));
		mEvent.gallonsInTank = galIn;
		
		//oil full
		int rawOilFullIn = cursor.getInt(cursor.getColumnIndex(
				RENTAL_INSPECTION_OIL_IS_FULL));
		// As with the "_OUT" oil flag, anything other than 1 gives false.
		boolean oilFullIn = (rawOilFullIn == 1)? true : false;
		mEvent.isOilFull = oilFullIn;
		
		//date on filter
		String filterDateIn = cursor.getString(cursor.getColumnIndex(
				RENTAL_INSPECTION_OIL_FILTER_DATE));
		mEvent.dateOnFilter = filterDateIn;
		
		//discharge chute
		String dischConditionIn = cursor.getString(cursor.getColumnIndex(
				RENTAL_INSPECTION_DISCHARGECHUTESTATE));
		mEvent.dischargeChuteState = dischConditionIn;
		
		//belt cover
		String beltConditionIn = cursor.getString(cursor.getColumnIndex(
				RENTAL_INSPECTION_BELTCOVERSTATE));
		mEvent.beltCoverState = beltConditionIn;
		
		//Rollover Protective Structure
		String ropsConditionIn = cursor.getString(cursor.getColumnIndex(
				RENTAL_INSPECTION_ROPSSTATE));
		mEvent.ropsState = ropsConditionIn;
		
		//Company Notes
		String custNotesIn = cursor.getString(cursor.getColumnIndex(
				RENTAL_COMPANY_NOTES));
		mEvent.companyRepNotes = custNotesIn;
		
		//Renter Notes
		String renterNotesIn = cursor.getString(cursor.getColumnIndex(
				RENTAL_RENTER_NOTES));
		mEvent.renterRepNotes = renterNotesIn;
		
		// The returned event has every persisted column set except the two fuel-level and oil-full
		// pairs, which come back in their decoded form.
		return mEvent;
	}
	

	
}
