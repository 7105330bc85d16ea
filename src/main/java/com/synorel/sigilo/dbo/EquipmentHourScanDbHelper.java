/*
 * Stores equipment hour-meter scans in one SQLite table and maps its rows to and from
 * EquipmentHourScan objects. The static onCreate and onUpgrade hooks create the table once the
 * schema version reaches 31. The instance methods work on the SQLiteDatabase given to the
 * constructor. Inserts let SQLite assign the _id, while updates write the object's rowId back and
 * replace that row. Both query methods build their objects through one shared cursor parser, and
 * the HAS_BEEN_SYNCED filter lets callers fetch only the scans still waiting to be synced.
 */
package com.synorel.sigilo.dbo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class EquipmentHourScanDbHelper {
	public static final String EQUIPMENT_HOUR_SCAN_TABLE = "EQUIPMENT_HOUR_SCAN";
	public static final String ID = "_id";
	public static final String HOURS = "HOURS";
	public static final String SCAN_TIMESTAMP = "SCAN_TIMESTAMP";
	public static final String EQUIPMENT_REF_UUID = "EQUIPMENT_REF_UUID";
	public static final String REFERENCE_NUMBER = "REFERENCE_NUMBER";
	public static final String EMPLOYEE_UUID = "EMPLOYEE_UUID";
	public static final String EMPLOYEE_NAME = "EMPLOYEE_NAME";
	public static final String FOREIGN_UUID = "FOREIGN_UUID";
	public static final String SYNC_TIMESTAMP = "SYNC_TIMESTAMP";
	public static final String HAS_BEEN_SYNCED = "HAS_BEEN_SYNCED";

	private SQLiteDatabase myDatabase;
	/**
	 * Column names here must match the name constants above, because every read and write
	 * addresses columns by those names; declaring _id as INTEGER PRIMARY KEY makes it the SQLite
	 * rowid.
	 */
	public final static String createHourScanTable =
			"CREATE TABLE IF NOT EXISTS " + EQUIPMENT_HOUR_SCAN_TABLE + " (_id INTEGER PRIMARY KEY," +
			"HOURS INTEGER, "+
			"SCAN_TIMESTAMP LONG, "+
			"EQUIPMENT_REF_UUID TEXT," +
			"REFERENCE_NUMBER TEXT," +
			"EMPLOYEE_UUID TEXT," +
			"EMPLOYEE_NAME TEXT," +
			"FOREIGN_UUID TEXT," +
			"SYNC_TIMESTAMP LONG," +
			"HAS_BEEN_SYNCED INT" +
			");";

	public EquipmentHourScanDbHelper(SQLiteDatabase myDatabase) {
		this.myDatabase = myDatabase;
	}

	public static void onCreate(SQLiteDatabase db, int version){
		Log.d("DB","Creating Employee Version: "+version);
		// Databases created at version 30 or lower skip the table here, and onUpgrade adds it once
		// they move past 30.
		if(version >= 31){
			db.execSQL(createHourScanTable);
		}
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, @SuppressWarnings("UnusedParameters") int newVersion){
		// Only databases older than 31 need the table; IF NOT EXISTS keeps a repeated run
		// harmless.
		if (oldVersion < 31) {
			db.execSQL(createHourScanTable);
		}
	}

	/**
	 * The object's rowId is not written, so SQLite assigns a new _id; the returned value is that
	 * id, or -1 when the insert is ignored or fails.
	 */
	public long insertHourScan(EquipmentHourScan equipmentHourScan){
		ContentValues cv = new ContentValues();

		cv.put(HOURS,equipmentHourScan.hours);
		cv.put(SCAN_TIMESTAMP,equipmentHourScan.dateTimestamp);
		cv.put(EQUIPMENT_REF_UUID,equipmentHourScan.equipmentUUID);
		cv.put(REFERENCE_NUMBER,equipmentHourScan.referenceNumber);
		cv.put(EMPLOYEE_UUID,equipmentHourScan.employeeUUID);
		cv.put(EMPLOYEE_NAME,equipmentHourScan.employeeName);
		cv.put(FOREIGN_UUID,equipmentHourScan.cloudUUID);
		cv.put(SYNC_TIMESTAMP,equipmentHourScan.syncTimestamp);
		cv.put(HAS_BEEN_SYNCED,equipmentHourScan.hasBeenSynced);
		return myDatabase.insertWithOnConflict(EQUIPMENT_HOUR_SCAN_TABLE, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public long updateHourScan(EquipmentHourScan equipmentHourScan){
		ContentValues cv = new ContentValues();

		// Putting the existing _id makes CONFLICT_REPLACE below delete the row with that id and
		// insert this one in its place; if no row has that id, a new one is created with it. The
		// return value is a row id, not a count of changed rows.
		cv.put(ID,equipmentHourScan.rowId);
		cv.put(HOURS,equipmentHourScan.hours);
		cv.put(SCAN_TIMESTAMP,equipmentHourScan.dateTimestamp);
		cv.put(EQUIPMENT_REF_UUID,equipmentHourScan.equipmentUUID);
		cv.put(REFERENCE_NUMBER,equipmentHourScan.referenceNumber);
		cv.put(EMPLOYEE_UUID,equipmentHourScan.employeeUUID);
		cv.put(EMPLOYEE_NAME,equipmentHourScan.employeeName);
		cv.put(FOREIGN_UUID,equipmentHourScan.cloudUUID);
		cv.put(SYNC_TIMESTAMP,equipmentHourScan.syncTimestamp);
		cv.put(HAS_BEEN_SYNCED,equipmentHourScan.hasBeenSynced ? 1 : 0);

		return myDatabase.insertWithOnConflict(EQUIPMENT_HOUR_SCAN_TABLE,null,cv,SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Returns how many rows were removed, which is 0 when no row has that rowId.
	 */
	public int deleteHourScan(EquipmentHourScan equipmentHourScan){
		return myDatabase.delete(EQUIPMENT_HOUR_SCAN_TABLE, "_id = ?", new String[]{String.valueOf(equipmentHourScan.rowId)});
	}

	public ArrayList<EquipmentHourScan> queryForAllEquipmentHourScans(){
		ArrayList<EquipmentHourScan> allEquipmentHourScans = new ArrayList<EquipmentHourScan>();

		String query = "select * from "+EQUIPMENT_HOUR_SCAN_TABLE;
		Cursor cursor = myDatabase.rawQuery(query,null);
		// An empty table leaves the list empty; the cursor is closed only after every row has been
		// read.
		while (cursor.moveToNext()) {
			EquipmentHourScan equipmentHourScan = parseEquipmentHourScansFromCursor(cursor);
			allEquipmentHourScans.add(equipmentHourScan);
		}
		cursor.close();

		return allEquipmentHourScans;
	}

	public ArrayList<EquipmentHourScan> queryForAllEquipmentHourScansNotSynced(){
		ArrayList<EquipmentHourScan> allEquipmentHourScans = new ArrayList<>();

		// Rows whose flag is 1 or NULL do not match "= 0" and are left out.
		String query = "select * from "+EQUIPMENT_HOUR_SCAN_TABLE + " where HAS_BEEN_SYNCED = 0";
		Cursor cursor = myDatabase.rawQuery(query,null);
		while (cursor.moveToNext()) {
			EquipmentHourScan equipmentHourScan = parseEquipmentHourScansFromCursor(cursor);
			allEquipmentHourScans.add(equipmentHourScan);
		}
		cursor.close();

		return allEquipmentHourScans;
	}

	private EquipmentHourScan parseEquipmentHourScansFromCursor(Cursor cursor){
		EquipmentHourScan eventType = new EquipmentHourScan();
		eventType.rowId = cursor.getLong(cursor.getColumnIndex(ID));
		eventType.hours = cursor.getInt(cursor.getColumnIndex(HOURS));
		eventType.dateTimestamp = cursor.getLong(cursor.getColumnIndex(SCAN_TIMESTAMP));
		eventType.equipmentUUID = cursor.getString(cursor.getColumnIndex(EQUIPMENT_REF_UUID));
		eventType.referenceNumber = cursor.getString(cursor.getColumnIndex(REFERENCE_NUMBER));
		eventType.employeeUUID = cursor.getString(cursor.getColumnIndex(EMPLOYEE_UUID));
		eventType.employeeName = cursor.getString(cursor.getColumnIndex(EMPLOYEE_NAME));
		eventType.syncTimestamp = cursor.getLong(cursor.getColumnIndex(SYNC_TIMESTAMP));
		eventType.cloudUUID = cursor.getString(cursor.getColumnIndex(FOREIGN_UUID));
		// Any stored value other than exactly 1 reads back as not synced.
		eventType.hasBeenSynced = cursor.getInt(cursor.getColumnIndex(HAS_BEEN_SYNCED)) == 1;
		return eventType;
	}
}
