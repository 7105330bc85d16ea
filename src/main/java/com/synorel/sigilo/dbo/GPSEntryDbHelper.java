/*
 * Keeps the GPS_TEXTS SQLite table, in which each row is a position report tied to an EQUIPMENT
 * row. The static onCreate and onUpgrade methods build the table for a given schema version or
 * bring an older table forward step by step. On the way to version 9, the upgrade also fills the
 * new sync columns of existing rows. The instance methods all work on the database passed to the
 * constructor. They mark rows cleared, insert rows, and read rows back as GPSEntry objects. Every
 * read goes through parseGPSEntryFromCursor, which needs the full version 18 column set.
 */
package com.synorel.sigilo.dbo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.util.ToolBox;

import java.util.ArrayList;

public class GPSEntryDbHelper {

	private static final String KEY_ROWID = "_id";
	private static final String KEY_REFID = "refID";
	private static final String KEY_LAT = "lat";
	/**
	 * The longitude column is literally named "long".
	 */
	private static final String KEY_LON = "long";
	private static final String KEY_SPEED = "speed";
	private static final String KEY_TIME = "time";
	private static final String KEY_BATTERY = "battery";
	private static final String KEY_ALERT = "alert";
	/**
	 * Holds each GPS row's own UUID, which is read back as cloudUUID, while EQUIP_REF_UUID copies
	 * the owning equipment's FOREIGN_UUID.
	 */
	public static final String FOREIGN_UUID = "FOREIGN_UUID";
	public static final String EQUIP_REF_UUID = "EQUIP_REF_UUID";
	/**
	 * Compared with a caller's last sync time in getAllGPSNotSynced, so the value set here decides
	 * whether a row is sent again.
	 */
	public static final String SYNC_TIMESTAMP = "SYNC_TIMESTAMP";

	/**
	 * The stored column is named "cleared". The clear methods set it to 1, and fetchGPSByDevice
	 * returns only rows where it is still 0.
	 */
	private static final String KEY_CHECKED = "cleared";
	
	/**
	 * The four cell-network columns exist only from schema version 18 onward.
	 */
	private static final String KEY_MOBILE_COUNTRY_CODE = "mcc";
	private static final String KEY_MOBILE_NETWORK_CODE = "mnc";
	private static final String KEY_LOCAL_AREA_CODE = "lac";
	private static final String KEY_CELL_ID = "cid";

	public static final String SMS_TABLE = "GPS_TEXTS";
	
	/**
	 * The version 18 schema is the version 9 schema plus the four INT cell columns. Deleting an
	 * EQUIPMENT row cascades to its GPS rows through the refID foreign key.
	 */
	public static final String createGPSEntryTable18 =  "CREATE TABLE " + SMS_TABLE 
			+"(" 	  + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					  + KEY_REFID + " INTEGER NOT NULL, "
					  + KEY_LAT + " DOUBLE, "
					  + KEY_LON + " DOUBLE, "
					  + KEY_SPEED + " TEXT, "
					  + KEY_TIME + " LONG, "
					  + KEY_BATTERY + " TEXT, "
					  + KEY_CHECKED + " BOOL, "
					  + FOREIGN_UUID + " TEXT,"
					  + EQUIP_REF_UUID + " TEXT,"
					  + SYNC_TIMESTAMP + " LONG, "
					  + KEY_MOBILE_COUNTRY_CODE + " INT, "
					  + KEY_MOBILE_NETWORK_CODE + " INT, "
					  + KEY_LOCAL_AREA_CODE + " INT, "
					  + KEY_CELL_ID + " INT, "
					  + "FOREIGN KEY (" + KEY_REFID + ") REFERENCES EQUIPMENT (_id) ON DELETE CASCADE)";
	
	/**
	 * The version 9 schema is the version 6 schema plus the three sync columns, in the same order
	 * as the upgradeGPSEntryTable9 statements.
	 */
	public static final String createGPSEntryTable9 =  "CREATE TABLE " + SMS_TABLE 
			+"(" 	  + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					  + KEY_REFID + " INTEGER NOT NULL, "
					  + KEY_LAT + " DOUBLE, "
					  + KEY_LON + " DOUBLE, "
					  + KEY_SPEED + " TEXT, "
					  + KEY_TIME + " LONG, "
					  + KEY_BATTERY + " TEXT, "
					  + KEY_CHECKED + " BOOL, "
					  + FOREIGN_UUID + " TEXT,"
					  + EQUIP_REF_UUID + " TEXT,"
					  + SYNC_TIMESTAMP + " LONG, "
					  + "FOREIGN KEY (" + KEY_REFID + ") REFERENCES EQUIPMENT (_id) ON DELETE CASCADE)";
	
	public static final String createGPSEntryTable6 = "CREATE TABLE " + SMS_TABLE 
			+ "(" 	  + KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					  + KEY_REFID + " INTEGER NOT NULL, "
					  + KEY_LAT + " DOUBLE, "
					  + KEY_LON + " DOUBLE, "
					  + KEY_SPEED + " TEXT, "
					  + KEY_TIME + " LONG, "
					  + KEY_BATTERY + " TEXT, "
					  + KEY_CHECKED + " BOOL, "
					  + "FOREIGN KEY (" + KEY_REFID + ") REFERENCES EQUIPMENT (_id) ON DELETE CASCADE)";

	/**
	 * Each ALTER statement adds exactly one column, because SQLite's ALTER TABLE ADD takes a
	 * single column, so a version step needs several statements.
	 */
	public static final String upgradeGPSEntryTable9 = "ALTER TABLE " + SMS_TABLE + " ADD " + FOREIGN_UUID + " TEXT";
	public static final String upgradeGPSEntryTable9Extra1 = "ALTER TABLE " + SMS_TABLE + " ADD " + EQUIP_REF_UUID + " TEXT";
	public static final String upgradeGPSEntryTable9Extra2 = "ALTER TABLE " + SMS_TABLE + " ADD " + SYNC_TIMESTAMP + " LONG";
	
	public static final String upgradeGPSEntryTable18Pt1 = "ALTER TABLE " + SMS_TABLE + " ADD " + KEY_MOBILE_COUNTRY_CODE + " INT";
	public static final String upgradeGPSEntryTable18Pt2 = "ALTER TABLE " + SMS_TABLE + " ADD " + KEY_MOBILE_NETWORK_CODE + " INT";
	public static final String upgradeGPSEntryTable18Pt3 = "ALTER TABLE " + SMS_TABLE + " ADD " + KEY_LOCAL_AREA_CODE + " INT";
	public static final String upgradeGPSEntryTable18Pt4 = "ALTER TABLE " + SMS_TABLE + " ADD " + KEY_CELL_ID + " INT";

	
	/**
	 * Picks the create statement for the version range: 6–8 uses createGPSEntryTable6, 9–17 uses
	 * createGPSEntryTable9, and 18 or more uses createGPSEntryTable18. For example, version 12
	 * gets the table without cell columns. Below 6, no table is created.
	 */
	public static void onCreate(SQLiteDatabase db, int version) {
		if (version >= 6 && version < 9) {
			db.execSQL(GPSEntryDbHelper.createGPSEntryTable6);
		} else if (version >= 9 && version < 18) {
			db.execSQL(GPSEntryDbHelper.createGPSEntryTable9);
		} else if (version >= 18) {
			db.execSQL(GPSEntryDbHelper.createGPSEntryTable18);
		}
	}
	
	/**
	 * The steps add up and are gated only on oldVersion, while newVersion plays no part here. From
	 * version 3, the table is created as version 6, then gets the sync columns and backfill, then
	 * the cell columns. From version 10, only the version 18 columns are added.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 6) { // DID NOT EXIST FROM VERSION 1 to VERSION 5
			db.execSQL(GPSEntryDbHelper.createGPSEntryTable6);
		}
			if (oldVersion < 9) {
				db.execSQL(GPSEntryDbHelper.upgradeGPSEntryTable9);
				db.execSQL(GPSEntryDbHelper.upgradeGPSEntryTable9Extra1);
				db.execSQL(GPSEntryDbHelper.upgradeGPSEntryTable9Extra2);
				
				ArrayList<GPSEntry> gpsList = new ArrayList<GPSEntry>();
				String selectQuery = "SELECT * FROM " + SMS_TABLE;
				// Walks every existing row and rewrites it with a fresh UUID, the owning
				// equipment's UUID and a sync time.
				Cursor c = db.rawQuery(selectQuery, null);
				while (c.moveToNext()) {
					int rowid = c.getInt(c.getColumnIndex(KEY_ROWID));
					int refid = c.getInt(c.getColumnIndex(KEY_REFID));
					double lat = c.getDouble(c.getColumnIndex(KEY_LAT));
					double lon = c.getDouble(c.getColumnIndex(KEY_LON));
					String speed = c.getString(c.getColumnIndex(KEY_SPEED));
					long time = c.getLong(c.getColumnIndex(KEY_TIME));
					String battery = c.getString(c.getColumnIndex(KEY_BATTERY));
					boolean cleared = c.getInt(c.getColumnIndex(KEY_CHECKED)) == 1;

					// Each row gets its own UUID. The current time as SYNC_TIMESTAMP makes a
					// migrated row count as unsynced for any lastSyncTimestamp earlier than the
					// upgrade.
					String gpsUUID = ToolBox.generateUUID();
					long syncTimestamp = System.currentTimeMillis();
					
					// look up the owning equipment to copy its UUID onto the GPS row
					Cursor c2 = db.rawQuery("select * from EQUIPMENT where " + KEY_ROWID + " = " + refid, null);
					// When refID matches no equipment row, nothing is written, so that GPS row
					// keeps NULL in all three new columns.
					if (c2.moveToFirst()) {
						// Reads FOREIGN_UUID from EQUIPMENT, so that table must already have the
						// column before this step runs, or getColumnIndex gives -1 and the read
						// fails.
						String refUUID = c2.getString(c2.getColumnIndex(FOREIGN_UUID));
						ContentValues cv = new ContentValues();
						cv.put(KEY_ROWID, rowid);
						cv.put(KEY_REFID, refid);
						cv.put(KEY_LAT, lat);
						cv.put(KEY_LON, lon);
						cv.put(KEY_SPEED, speed);
						cv.put(KEY_TIME, time);
						cv.put(KEY_BATTERY, battery);
						cv.put(KEY_CHECKED, cleared);
						cv.put(FOREIGN_UUID, gpsUUID);
						cv.put(EQUIP_REF_UUID, refUUID);
						cv.put(SYNC_TIMESTAMP, syncTimestamp);
						// The values include the existing _id, so REPLACE deletes and re-inserts
						// that same row. This acts as an in-place update of every column rather
						// than adding a duplicate.
						db.insertWithOnConflict(SMS_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
					}
					// Closed for every row, matched or not, so the per-row lookup cursors do not
					// pile up during the loop.
					c2.close();
				}
				c.close();
			}
		
			// Rows that existed before version 18 are left with NULL in the four cell columns.
			if (oldVersion < 18) {
				db.execSQL(GPSEntryDbHelper.upgradeGPSEntryTable18Pt1);
				db.execSQL(GPSEntryDbHelper.upgradeGPSEntryTable18Pt2);
				db.execSQL(GPSEntryDbHelper.upgradeGPSEntryTable18Pt3);
				db.execSQL(GPSEntryDbHelper.upgradeGPSEntryTable18Pt4);
			}
		}



	/**
	 * Database handle shared by every instance method. The static migration methods get their
	 * handle as a parameter instead.
	 */
	private final SQLiteDatabase myDatabase;
	private final DatabaseHelper databaseWrapper;


	public GPSEntryDbHelper(SQLiteDatabase myDatabase, DatabaseHelper databaseHelper) {
		this.myDatabase = myDatabase;
		this.databaseWrapper = databaseHelper;
	}

	/**
	 * Marks every row of the device as cleared rather than deleting it, so the rows stay in
	 * getAllGPS but drop out of fetchGPSByDevice.
	 */
	public void clearGPSByDevice(long deviceRowID) {
		String updateSQL = "UPDATE " + SMS_TABLE
				+ " SET " + KEY_CHECKED + " = 1 "
				+ " WHERE " + KEY_REFID + " = " + deviceRowID;		
		myDatabase.execSQL(updateSQL);
	}

	/**
	 * Same as clearGPSByDevice, but for a single row chosen by _id.
	 */
	public void clearGPSRow(long rowID) {
		String updateSQL = "UPDATE " + SMS_TABLE
				+ " SET " + KEY_CHECKED + " = 1 "
				+ " WHERE " + KEY_ROWID + " = " + rowID;		
		myDatabase.execSQL(updateSQL);
	}
	
	/**
	 * Returns only the device's uncleared rows, with the highest _id first. For example, uncleared
	 * rows 4, 7 and 9 come back as 9, 7, 4.
	 */
	public ArrayList<GPSEntry> fetchGPSByDevice(int deviceID) {
		ArrayList<GPSEntry> GPSEntries = new ArrayList<GPSEntry>();		
		String selectQuery = "SELECT * FROM " + SMS_TABLE + " WHERE " + KEY_REFID + " = " + deviceID + " AND " + KEY_CHECKED + " = 0 ORDER BY " + KEY_ROWID + " DESC ";
		Cursor c = myDatabase.rawQuery(selectQuery, null);
		while (c.moveToNext()) {
			GPSEntry gps = GPSEntryDbHelper.parseGPSEntryFromCursor(c);
			GPSEntries.add(gps);
		}
		c.close();
		return GPSEntries;
	}
	
	/**
	 * Looks up each column by name, so the cursor must come from SELECT * on a version 18 table.
	 * The GPSEntry constructor takes the sync time before the two UUIDs, unlike the column order.
	 */
	private static GPSEntry parseGPSEntryFromCursor(Cursor c) {
		int rowid = c.getInt(c.getColumnIndex(KEY_ROWID));
		int refid = c.getInt(c.getColumnIndex(KEY_REFID));
		double lat = c.getDouble(c.getColumnIndex(KEY_LAT));
		double lon = c.getDouble(c.getColumnIndex(KEY_LON));
		String speed = c.getString(c.getColumnIndex(KEY_SPEED));
		long time = c.getLong(c.getColumnIndex(KEY_TIME));
		String battery = c.getString(c.getColumnIndex(KEY_BATTERY));
		boolean cleared = c.getInt(c.getColumnIndex(KEY_CHECKED)) == 1;
		int mobileCountryCode = c.getInt(c.getColumnIndex(KEY_MOBILE_COUNTRY_CODE));
		int mobileNetworkCode = c.getInt(c.getColumnIndex(KEY_MOBILE_NETWORK_CODE));
		int localAreaCode = c.getInt(c.getColumnIndex(KEY_LOCAL_AREA_CODE));
		int cellID = c.getInt(c.getColumnIndex(KEY_CELL_ID));
		
		String cloudUUID = c.getString(c.getColumnIndex(FOREIGN_UUID));
		String equipmentUUID = c.getString(c.getColumnIndex(EQUIP_REF_UUID));
		long syncTimestamp = c.getLong(c.getColumnIndex(SYNC_TIMESTAMP));
		return new GPSEntry(rowid, refid, lat, lon, speed, time, battery, cleared, syncTimestamp, cloudUUID, equipmentUUID, mobileCountryCode, mobileNetworkCode, localAreaCode, cellID);
	}

	/**
	 * Unlike fetchGPSByDevice, this returns cleared rows too, in no requested order.
	 */
	public ArrayList<GPSEntry> getAllGPS() {
		ArrayList<GPSEntry> GPSEntries = new ArrayList<GPSEntry>();
		String selectQuery = "SELECT * FROM " + SMS_TABLE;		
		Cursor c = myDatabase.rawQuery(selectQuery, null);
		while (c.moveToNext()) {
			GPSEntry gps = GPSEntryDbHelper.parseGPSEntryFromCursor(c);
			GPSEntries.add(gps);
		}
		c.close();
		return GPSEntries;
	}

	/**
	 * Uses a strict comparison: with lastSyncTimestamp 1000, a row at 1000 is skipped and one at
	 * 1001 is returned. Rows with NULL SYNC_TIMESTAMP never match.
	 */
	public ArrayList<GPSEntry> getAllGPSNotSynced(long lastSyncTimestamp) {
		ArrayList<GPSEntry> GPSEntries = new ArrayList<GPSEntry>();
		String selectQuery = "SELECT * FROM " + SMS_TABLE + " WHERE " + SYNC_TIMESTAMP + " > " + lastSyncTimestamp;
		Cursor c = myDatabase.rawQuery(selectQuery, null);
		while (c.moveToNext()) {
			GPSEntry gps = GPSEntryDbHelper.parseGPSEntryFromCursor(c);
			GPSEntries.add(gps);
		}
		c.close();
		return GPSEntries;
	}

	/**
	 * Leaves _id out, so AUTOINCREMENT assigns it. Returns the new row id, and insertOrThrow
	 * throws SQLException instead of returning -1 on failure.
	 */
	public long insertGPSEntry(GPSEntry gpsEntry) {
		ContentValues gpsValues = new ContentValues();
		gpsValues.put(KEY_REFID, gpsEntry.refId);
		gpsValues.put(KEY_LAT, gpsEntry.lat);
		gpsValues.put(KEY_LON, gpsEntry.lon);
		gpsValues.put(KEY_SPEED, gpsEntry.speed);
		gpsValues.put(KEY_TIME, gpsEntry.time);
		gpsValues.put(KEY_BATTERY, gpsEntry.battery);
		gpsValues.put(KEY_CHECKED, gpsEntry.checked);
		gpsValues.put(FOREIGN_UUID, gpsEntry.cloudUUID);
		gpsValues.put(EQUIP_REF_UUID, gpsEntry.equipmentUUID);
		gpsValues.put(SYNC_TIMESTAMP, gpsEntry.syncTimestamp);
		gpsValues.put(KEY_MOBILE_COUNTRY_CODE, gpsEntry.mobileCountryCode);
		gpsValues.put(KEY_MOBILE_NETWORK_CODE, gpsEntry.mobileNetworkCode);
		gpsValues.put(KEY_LOCAL_AREA_CODE, gpsEntry.localAreaCode);
		gpsValues.put(KEY_CELL_ID, gpsEntry.cellID);
		return myDatabase.insertOrThrow(SMS_TABLE, null, gpsValues);
	}
	
}
