/*
 * Keeps the latest GPS reading per device IMEI in the CURRENT_GPS table, which exists from schema
 * version 34. insertObject adds a row with a new id, updateObject writes a row over an existing
 * id, and fetchObject or queryForAllObjects read rows back through parseObjectFromCursor. Nothing
 * in the schema keeps IMEI unique, so callers decide between insert and update, for example by
 * fetching first.
 */
package com.synorel.sigilo.dbo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class CurrentGPSDbHelper {
	
	//Datastructure for storing the most recent 
	//gps reading for each device imei

	public static final String TABLE_NAME = "CURRENT_GPS";
	public static final String ID = "_id";
	public static final String SCAN_TIME = "SCAN_TIME";
	public static final String LATITUDE = "LATITUDE";
	public static final String LONGITUDE = "LONGITUDE";
	public static final String IMEI = "IMEI";
	public static final String SPEED = "SPEED";
	public static final String SECONDS_FROM_HOUR_METER = "SECONDS_FROM_HOUR_METER";

	/**
	 * IF NOT EXISTS lets both onCreate and onUpgrade run this statement without failing when the
	 * table is already there.
	 */
	private static final String createTable = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ ID + " INTEGER PRIMARY KEY,"
			+ SCAN_TIME + " LONG, "
			+ LATITUDE + " DOUBLE, "
			+ LONGITUDE + " DOUBLE, "
			+ IMEI + " TEXT, "
			+ SPEED + " INT, "
			+ SECONDS_FROM_HOUR_METER + " INT);";

	private SQLiteDatabase myDatabase;

	public CurrentGPSDbHelper(SQLiteDatabase database) {
		myDatabase = database;
	}

	public static void onCreate(SQLiteDatabase database, int version) {
		// Created only when the database is at version 34 or later.
		if(version >= 34){
			database.execSQL(createTable);
		}
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newversion) {
		if(oldVersion < 34){
			database.execSQL(createTable);
		}
	}

	/**
	 * rowId is not written, so SQLite assigns a new _id. CONFLICT_IGNORE makes the call return -1
	 * instead of throwing if a constraint fails.
	 */
	public long insertObject(CurrentGPS objectToInsert) {
		ContentValues initialValues = new ContentValues();

		initialValues.put(SCAN_TIME, objectToInsert.scanTime);
		initialValues.put(LATITUDE, objectToInsert.latitude);
		initialValues.put(LONGITUDE, objectToInsert.longitude);
		initialValues.put(IMEI, objectToInsert.imei);
		initialValues.put(SPEED, objectToInsert.speed);
		initialValues.put(SECONDS_FROM_HOUR_METER, objectToInsert.secondsFromHourMeter);

		return myDatabase.insertWithOnConflict(TABLE_NAME, null, initialValues, SQLiteDatabase.CONFLICT_IGNORE);
	}
	
	/**
	 * Writing rowId with CONFLICT_REPLACE replaces the row that has that _id; if no such row
	 * exists, a new one is inserted with that id. Returns the row id.
	 */
	public long updateObject(CurrentGPS objectToUpdate) {
		ContentValues initialValues = new ContentValues();
				
		initialValues.put(ID, objectToUpdate.rowId);
		initialValues.put(SCAN_TIME, objectToUpdate.scanTime);
		initialValues.put(LATITUDE, objectToUpdate.latitude);
		initialValues.put(LONGITUDE, objectToUpdate.longitude);
		initialValues.put(IMEI, objectToUpdate.imei);
		initialValues.put(SPEED, objectToUpdate.speed);
		initialValues.put(SECONDS_FROM_HOUR_METER, objectToUpdate.secondsFromHourMeter);

		return myDatabase.insertWithOnConflict(TABLE_NAME, null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * An empty column array makes the query builder select all columns. Returns null when no row
	 * has this IMEI, and otherwise the first match.
	 */
	public CurrentGPS fetchObject(String forIMEI) throws SQLException {
		Cursor cursor = 
				myDatabase.query(true, TABLE_NAME, new String[] {},
						IMEI + " = ?", new String[]{forIMEI}, 
						null, null, null, null);


		CurrentGPS object = null;
		if (cursor.moveToFirst()) {
			object = parseObjectFromCursor(cursor);
		}
		cursor.close();
		return object;
	}

	public ArrayList<CurrentGPS> queryForAllObjects(){
		ArrayList<CurrentGPS> objectList = new ArrayList<>();
		Cursor cursor = myDatabase.rawQuery("select * from " + TABLE_NAME, null);

		while(cursor.moveToNext()){
			objectList.add(parseObjectFromCursor(cursor));
		}
		cursor.close();
		return objectList;
	}
	
	/**
	 * Maps one cursor row onto a new CurrentGPS; the cursor must contain every column of the
	 * table.
	 */
	private CurrentGPS parseObjectFromCursor(Cursor cursor) {
		CurrentGPS object = new CurrentGPS();

		object.rowId = cursor.getLong(cursor.getColumnIndex(ID));
		object.scanTime = cursor.getLong(cursor.getColumnIndex(SCAN_TIME));
		object.latitude = cursor.getDouble(cursor.getColumnIndex(LATITUDE));
		object.longitude = cursor.getDouble(cursor.getColumnIndex(LONGITUDE));
		object.imei = cursor.getString(cursor.getColumnIndex(IMEI));
		object.speed = cursor.getInt(cursor.getColumnIndex(SPEED));
		object.secondsFromHourMeter = cursor.getInt(cursor.getColumnIndex(SECONDS_FROM_HOUR_METER));

		return object;
	}
}
