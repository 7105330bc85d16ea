/*
 * Manages the ALARMS SQLite table. Static onCreate and onUpgrade build or migrate the schema
 * according to the database version; from version 23 on, rows carry a cloud UUID, the equipment's
 * UUID and a sync timestamp. Instance methods insert alarms and read them back through
 * parseAlarmFromCursor. Reads can cover all alarms, one device's uncleared alarms, or rows changed
 * after a sync time, and clearAlarmsByDevice marks a device's alarms as cleared.
 */
package com.synorel.sigilo.dbo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.util.ToolBox;

import java.util.ArrayList;

public class AlarmDbHelper {
	
	/*
	 *  DATABASE FORMAT
	 *  table ALARMS
	 *     key ROWID, integer, primary key, auto increment
	 *     key REFID, integer, not null, foreign key table EQUIPMENT
	 *     key ALERT, text
	 *     key LAT, double
	 *     key LONG, double
	 *     key SPEED, text
	 *     key TIME, long
	 *     key BATTERY, text
	 *     key CLEARED, boolean
	 */
	  
	  public static final String ALARMS_TABLE = "ALARMS";
	  /**
	   * Android's "_id" convention; the joins below select only ALARMS.* so this name still refers
	   * to the alarm's id and not EQUIPMENT._id.
	   */
	  public static final String KEY_ROWID = "_id";
	  public static final String KEY_REFID = "refID";
	  public static final String KEY_ALERT = "alert";     
	  public static final String KEY_LAT = "lat";
	  public static final String KEY_LON = "long"; 
	  public static final String KEY_SPEED = "speed";  
	  public static final String KEY_TIME = "time";  
	  public static final String KEY_BATTERY = "battery"; 
	  /**
	   * Stored column name is "cleared": clearAlarmsByDevice sets it to 1 and fetchAlarmsByDevice
	   * returns only rows where it is 0.
	   */
	  public static final String KEY_CHECKED = "cleared"; 
	  
	  /**
	   * The three cloud sync columns, which exist only from schema version 23 on.
	   */
	  public static final String FOREIGN_UUID = "FOREIGN_UUID";
	  public static final String SYNC_TIMESTAMP = "SYNC_TIMESTAMP";
	  public static final String EQUIP_REF_UUID = "EQUIP_REF_UUID";

	  /**
	   * Schema for versions 6 through 22, without the sync columns.
	   */
	  public static String createAlarmTable6 = "CREATE TABLE " + ALARMS_TABLE + " (" + 
			  				  KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +  
			  				  KEY_REFID + " INTEGER NOT NULL, " + 
			  				  KEY_ALERT + " TEXT, " +
			  				  KEY_LAT + " DOUBLE, "  +
			  				  KEY_LON + " DOUBLE, " + 
			  				  KEY_SPEED + " TEXT, " + 
			  				  KEY_TIME + " LONG, " +
			  				  KEY_BATTERY + " TEXT, " +
			  				  KEY_CHECKED + " BOOL, " +
			  				  "FOREIGN KEY (" + KEY_REFID + ") REFERENCES EQUIPMENT (_id) ON DELETE CASCADE)";
	  
	  /**
	   * Schema for version 23 and later. It must equal createAlarmTable6 plus the three ALTERs
	   * below, so that a fresh install and an upgraded database end up with the same columns.
	   */
	  public static String createAlarmTable23 = "CREATE TABLE " + ALARMS_TABLE + " (" + 
			  				  KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +  
			  				  KEY_REFID + " INTEGER NOT NULL, " + 
			  				  KEY_ALERT + " TEXT, " +
			  				  KEY_LAT + " DOUBLE, "  +
			  				  KEY_LON + " DOUBLE, " + 
			  				  KEY_SPEED + " TEXT, " + 
			  				  KEY_TIME + " LONG, " +
			  				  KEY_BATTERY + " TEXT, " +
			  				  KEY_CHECKED + " BOOL, " + 
			  				  FOREIGN_UUID + " TEXT," + 
							  EQUIP_REF_UUID + " TEXT," + 
			  				  SYNC_TIMESTAMP + " LONG, " + 
			  				  "FOREIGN KEY (" + KEY_REFID + ") REFERENCES EQUIPMENT (_id) ON DELETE CASCADE)";
	  
	  /**
	   * Run in order during an upgrade from below 23 to add the sync columns to an existing table.
	   */
	  public static final String upgradeGPSEntryTable23 = "ALTER TABLE " + ALARMS_TABLE + " ADD " + FOREIGN_UUID + " TEXT";
	  public static final String upgradeGPSEntryTable23Extra1 = "ALTER TABLE " + ALARMS_TABLE + " ADD " + EQUIP_REF_UUID + " TEXT";
	  public static final String upgradeGPSEntryTable23Extra2 = "ALTER TABLE " + ALARMS_TABLE + " ADD " + SYNC_TIMESTAMP + " LONG";

	  private DatabaseHelper databaseWrapper;
	  private SQLiteDatabase myDatabase;

	public AlarmDbHelper(SQLiteDatabase database,  DatabaseHelper dbFunctionsWrapper) {
		this.myDatabase = database;
		this.databaseWrapper = dbFunctionsWrapper;
	}

	/**
	 * The version selects which schema to create. Below 6, no alarm table is created here.
	 */
	public static void onCreate(SQLiteDatabase database, int version) {
		// Version 6 to 22 gets the old schema and 23 or higher gets the full one; a version under
		// 6 creates nothing.
		if(version >= 6 && version < 23){
			database.execSQL(createAlarmTable6);
		}
		else if (version >= 23) {
			database.execSQL(createAlarmTable23);
		}
	}

	/**
	 * The steps add up because there is no else: from oldVersion 5 the version 6 table is created
	 * first and then altered to version 23, while from 10 only the ALTERs and backfill run.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		if(oldVersion < 6){
			database.execSQL(createAlarmTable6);
		}
		if(oldVersion < 23){
			database.execSQL(upgradeGPSEntryTable23);
			database.execSQL(upgradeGPSEntryTable23Extra1);
			database.execSQL(upgradeGPSEntryTable23Extra2);
			
			ArrayList<Alarm> alarmList = new ArrayList<Alarm>();;
		    Cursor c = database.rawQuery("SELECT * FROM ALARMS", null);
		    // Backfills each existing row with a fresh UUID and the current time as its sync
		    // timestamp. That time is later than any earlier sync time, so getAllAlarmsNotSynced
		    // will report these rows.
		    while (c.moveToNext()){
				String cloudUUID = ToolBox.generateUUID();
				long syncTimestamp = System.currentTimeMillis();
		    	
				//Int arguments
				int rowId = c.getInt(c.getColumnIndex(KEY_ROWID));
				int refId = c.getInt(c.getColumnIndex(KEY_REFID));
				
				//Get EquipmentUUID from EQUIPMENT
		    	Cursor equipmentCursor = database.rawQuery("select * from EQUIPMENT where " + KEY_ROWID + " = "
				    	 + refId, null);

				// If no equipment row matches refId, the alarm is left with null sync columns.
				if(equipmentCursor.moveToFirst()){
			    	String equipmentUUID = equipmentCursor.getString(equipmentCursor.getColumnIndex(FOREIGN_UUID));

				    	ContentValues initialValues = new ContentValues();
							initialValues.put(KEY_REFID, rowId);
							initialValues.put(KEY_REFID, refId);
					    	initialValues.put(FOREIGN_UUID, cloudUUID);
					    	initialValues.put(EQUIP_REF_UUID, equipmentUUID);
					    	initialValues.put(SYNC_TIMESTAMP, syncTimestamp);

					   // Updates only the row being visited, matched by its own _id.
					   database.update(ALARMS_TABLE, initialValues, KEY_ROWID +  " =? ", new String[]{"" + rowId});                  			
				}
		    	equipmentCursor.close();
		     }   
		    c.close();
		}
	}
	
	/**
	 * The row id is left to AUTOINCREMENT; the method returns the new row id, and insertOrThrow
	 * throws SQLException on failure.
	 */
	public long insertAlarm(Alarm alarm) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_REFID, alarm.refId);
		initialValues.put(KEY_ALERT, alarm.alertType);
		initialValues.put(KEY_LAT, alarm.lat);
		initialValues.put(KEY_LON, alarm.lon);
		initialValues.put(KEY_SPEED, alarm.speed);
		initialValues.put(KEY_TIME, alarm.time);
		initialValues.put(KEY_BATTERY, alarm.battery);
		initialValues.put(KEY_CHECKED, alarm.checked);
		
		initialValues.put(SYNC_TIMESTAMP, alarm.syncTimestamp);
		initialValues.put(FOREIGN_UUID, alarm.cloudUUID);
		initialValues.put(EQUIP_REF_UUID, alarm.equipmentUUID);
		
		return myDatabase.insertOrThrow(ALARMS_TABLE, null, initialValues);
	}

	public ArrayList<Alarm> fetchAllAlarms() {
		ArrayList<Alarm> alarmList = new ArrayList<Alarm>();
	    // The inner join drops alarms whose equipment row no longer exists; results are sorted
	    // newest first.
	    Cursor c = myDatabase.rawQuery("SELECT " + ALARMS_TABLE + ".* FROM " + ALARMS_TABLE + ", EQUIPMENT WHERE " + ALARMS_TABLE + "." + 
	    									KEY_REFID + " = EQUIPMENT._id ORDER BY " + KEY_TIME + " DESC", null);

	    while (c.moveToNext()){
	    	Alarm alert = parseAlarmFromCursor(c);
	        alarmList.add(alert);
	    }
	     
	    c.close();
	    
	    return alarmList;
	 }
	
	public ArrayList<Alarm> fetchAlarmsByDevice(long rowId) {
		ArrayList<Alarm> alarmList = new ArrayList<Alarm>();
	    // Only uncleared alarms for the given equipment row id, newest first.
	    Cursor c = myDatabase.rawQuery("SELECT " + ALARMS_TABLE + ".* FROM " + ALARMS_TABLE + " join EQUIPMENT on " + ALARMS_TABLE + "." + KEY_REFID + 
	    		" = EQUIPMENT._id WHERE " + ALARMS_TABLE + "." + KEY_REFID + " = " + rowId + " and " + KEY_CHECKED + " = 0" + " order by " + KEY_TIME + " DESC", null);

	    while (c.moveToNext()){
	    	Alarm alert = parseAlarmFromCursor(c);
	        alarmList.add(alert);
	    }
	     
	    c.close();

	    	return alarmList;
	 }
	
	/**
	 * Strict greater-than: a row whose timestamp equals lastSyncTime is not returned again.
	 */
	public ArrayList<Alarm> getAllAlarmsNotSynced(long lastSyncTime) {
		ArrayList<Alarm> alarmList = new ArrayList<Alarm>();
	    String query = "SELECT * FROM " + ALARMS_TABLE + " WHERE " + 
	    		SYNC_TIMESTAMP + " > " + lastSyncTime;
	    
	    Cursor c = myDatabase.rawQuery(query, null);
	    while(c.moveToNext()){
	    	Alarm alert = parseAlarmFromCursor(c);
	        alarmList.add(alert);
	    }
	    c.close();

	    return alarmList;
	}
	
	public void clearAlarmsByDevice(long rowId) {
		// Clears every alarm for the device, whatever its current state, so fetchAlarmsByDevice no
		// longer returns any of them.
		String query = "UPDATE " + ALARMS_TABLE + " SET " + 
				KEY_CHECKED + " = " + 1 + "  WHERE " + KEY_REFID + " = " + rowId;
		
		myDatabase.execSQL(query);
	}
	
	/**
	 * Needs every column, including the sync ones, to be present in the cursor; callers therefore
	 * select ALARMS.* rather than a subset.
	 */
	private Alarm parseAlarmFromCursor(Cursor c) {
		int rowId = c.getInt(c.getColumnIndex(KEY_ROWID));
    	int refId = c.getInt(c.getColumnIndex(KEY_REFID));
    	double lat = c.getDouble(c.getColumnIndex(KEY_LAT));
    	double lon = c.getDouble(c.getColumnIndex(KEY_LON));
    	String speed = c.getString(c.getColumnIndex(KEY_SPEED));
    	long time = c.getLong(c.getColumnIndex(KEY_TIME));
    	String battery = c.getString(c.getColumnIndex(KEY_BATTERY));
    	String alertType = c.getString(c.getColumnIndex(KEY_ALERT));
    	// ContentValues stores a boolean as 1 or 0, so only 1 reads back as checked.
    	boolean checked = c.getInt(c.getColumnIndex(KEY_CHECKED)) == 1;
    	
    	long syncTimestamp = c.getLong(c.getColumnIndex(SYNC_TIMESTAMP));
    	String cloudUUID = c.getString(c.getColumnIndex(FOREIGN_UUID));
    	String equipmentUUID = c.getString(c.getColumnIndex(EQUIP_REF_UUID));
    	
    	return new Alarm(rowId, refId, alertType, speed, time, battery, lat, lon, checked, syncTimestamp, cloudUUID, equipmentUUID);
	}
}
