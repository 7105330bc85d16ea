/*
 * Keeps the MAINT_RECORD table, whose rows link an equipment row and an event type row with
 * schedule and last-done values, and maps those rows to and from MaintenanceRecord objects. The
 * static onCreate and onUpgrade build or migrate the schema on the database they are given,
 * choosing steps by version number. The instance methods read and write rows through the database
 * passed to the constructor. Every read goes through parseMaintenanceRecordFromCursor, so rows
 * must carry the three columns added in version 28.
 */
package com.synorel.sigilo.dbo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.util.EquipmentEventDefaults;

import java.util.ArrayList;

public class MaintenanceRecordDbHelper {

	private DatabaseHelper databaseWrapper;
	/**
	 * Used by every instance data method; the static schema methods take their own database
	 * argument instead.
	 */
	private SQLiteDatabase myDatabase;

	public MaintenanceRecordDbHelper(SQLiteDatabase database, DatabaseHelper wrapper) {
		myDatabase = database;
		databaseWrapper = wrapper;
	}

	// DATABASE PARAMETERS
	public static final String MAINTENANCE_RECORD_TABLE = "MAINT_RECORD";

	/**
	 * Also the primary key; the foreign keys below name a column of the same name in EQUIPMENT and
	 * EVENT_TYPE.
	 */
	public static final String COLUMN_CLOUD_UUID = "FOREIGN_UUID";
	public static final String COLUMN_LAST_DONE_AT_HOUR = "LAST_DONE_AT_HOUR";
	public static final String COLUMN_SCHEDULE_HOURS = "SCHEDULE_HOURS";
	public static final String COLUMN_EQUIPMENT_REF_UUID = "EQUIPMENT_REF_UUID";
	public static final String COLUMN_EVENT_REF_UUID = "EVENT_REF_UUID";
	public static final String COLUMN_SYNC_TIMESTAMP = "SYNC_TIMESTAMP";
	public static final String COLUMN_IS_DELETED = "IS_DELETED";
	public static final String COLUMN_DELETE_TIMESTAMP = "DELETE_TIMESTAMP";

	public static final String COLUMN_SCHEDULE_TYPE = "SCHEDULE_TYPE";
	public static final String COLUMN_SCHEDULE_DAYS = "SCHEDULE_DAYS";
	public static final String COLUMN_LAST_DONE_AT_TIME = "LAST_DONE_AT_TIME";

	/**
	 * Schema used from version 12 up to 27, without the three schedule columns; with foreign keys
	 * on, removing the referenced EQUIPMENT or EVENT_TYPE row removes its records too.
	 */
	public static final String createMaintenanceRecordTable12 = "CREATE TABLE IF NOT EXISTS " + MAINTENANCE_RECORD_TABLE + " ("
			+ COLUMN_CLOUD_UUID + " TEXT PRIMARY KEY,"
			+ COLUMN_LAST_DONE_AT_HOUR + " INT,"
			+ COLUMN_SCHEDULE_HOURS + " INT,"
			+ COLUMN_EQUIPMENT_REF_UUID + " TEXT,"
			+ COLUMN_EVENT_REF_UUID + " TEXT,"
			+ COLUMN_SYNC_TIMESTAMP + " LONG,"
			+ COLUMN_IS_DELETED + " INT,"
			+ COLUMN_DELETE_TIMESTAMP + " LONG,"
			+ "FOREIGN KEY (" + COLUMN_EQUIPMENT_REF_UUID + ") REFERENCES EQUIPMENT(" + COLUMN_CLOUD_UUID + ") ON DELETE CASCADE, "
			+ "FOREIGN KEY (" + COLUMN_EVENT_REF_UUID + ") REFERENCES EVENT_TYPE(" + COLUMN_CLOUD_UUID + ") ON DELETE CASCADE"
			+ ");";

	/**
	 * Same as the version 12 schema plus the three columns that upgradeMRTo28 and its two extras
	 * add, so a new install and an upgraded table end up with the same columns.
	 */
	public static final String createMaintenanceRecordTable28 = "CREATE TABLE IF NOT EXISTS " + MAINTENANCE_RECORD_TABLE + " ("
			+ COLUMN_CLOUD_UUID + " TEXT PRIMARY KEY,"
			+ COLUMN_LAST_DONE_AT_HOUR + " INT,"
			+ COLUMN_SCHEDULE_HOURS + " INT,"
			+ COLUMN_EQUIPMENT_REF_UUID + " TEXT,"
			+ COLUMN_EVENT_REF_UUID + " TEXT,"
			+ COLUMN_SYNC_TIMESTAMP + " LONG,"
			+ COLUMN_IS_DELETED + " INT,"
			+ COLUMN_DELETE_TIMESTAMP + " LONG,"
			+ COLUMN_SCHEDULE_TYPE + " INT not null default 0,"
			+ COLUMN_SCHEDULE_DAYS + " LONG not null default 0,"
			+ COLUMN_LAST_DONE_AT_TIME + " LONG not null default 0,"
			+ "FOREIGN KEY (" + COLUMN_EQUIPMENT_REF_UUID + ") REFERENCES EQUIPMENT(" + COLUMN_CLOUD_UUID + ") ON DELETE CASCADE, "
			+ "FOREIGN KEY (" + COLUMN_EVENT_REF_UUID + ") REFERENCES EVENT_TYPE(" + COLUMN_CLOUD_UUID + ") ON DELETE CASCADE"
			+ ");";

	/**
	 * SQLite only accepts ADD of a NOT NULL column when it has a non-null default, and existing
	 * rows get that default of 0.
	 */
	public static final String upgradeMRTo28 = "ALTER TABLE " + MAINTENANCE_RECORD_TABLE + " ADD " + COLUMN_SCHEDULE_TYPE + " INT not null default 0";

	public static final String upgradeMRTo28Extra1 = "ALTER TABLE " + MAINTENANCE_RECORD_TABLE + " ADD " + COLUMN_SCHEDULE_DAYS + " LONG not null default 0";
	public static final String upgradeMRTo28Extra2 = "ALTER TABLE " + MAINTENANCE_RECORD_TABLE + " ADD " + COLUMN_LAST_DONE_AT_TIME + " LONG not null default 0";

	// METHODS

	public static void onCreate(SQLiteDatabase database, int currentVersion) {

		Log.d("DB", "Creating Equipment Version: " + currentVersion);

		// Versions below 12 create no table at all; for example 20 uses the version 12 schema and
		// 30 the version 28 schema.
		if (currentVersion >= 12 && currentVersion < 28) {
			database.execSQL(createMaintenanceRecordTable12);
		} else if (currentVersion >= 28) {
			database.execSQL(createMaintenanceRecordTable28);
		}
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		Log.d("DB", "Upgrading Events Version: " + newVersion);

		// The steps are not exclusive: an install older than 12 gets the old table here and then
		// runs both later steps.
		if (oldVersion < 12) {
			database.execSQL(createMaintenanceRecordTable12);
		}

		if (oldVersion < 21) {

			long currentTime = System.currentTimeMillis();

			// The current time is taken once before the loop, so every row repointed in this step
			// gets the same sync timestamp.
			for (EquipmentEventType defaultEventType : EquipmentEventDefaults.getAllEquipmentEventDefaults().values()) {

				// 1) Find the old event type matching this default
				String eventQuery = "select FOREIGN_UUID FROM EVENT_TYPE"
						+ " where TYPE = '" + defaultEventType.eventTypeName + "' and "
						+ "GROUPTYPE = '" + defaultEventType.eventGroupType + "' ";

				// 2) Point records of the old event at the default event
				Cursor eventCursor = database.rawQuery(eventQuery, null);
				// Only the first matching EVENT_TYPE row is used; when none matches, this default
				// is skipped and its records are left unchanged.
				if (eventCursor.moveToFirst()) {
					String oldEventUUID = eventCursor.getString(eventCursor.getColumnIndex("FOREIGN_UUID"));

					// Setting the sync timestamp as well marks the repointed rows as changed at
					// upgrade time.
					database.execSQL("UPDATE " + MAINTENANCE_RECORD_TABLE + " SET " + COLUMN_EVENT_REF_UUID + " = " + defaultEventType.cloudUUID + ", " +
							COLUMN_SYNC_TIMESTAMP + " = " + currentTime +
							" WHERE " + COLUMN_EVENT_REF_UUID +
							" = '" + oldEventUUID + "'");
				}
				// Closed on both branches, once per default event type.
				eventCursor.close();
			}
		}

		// Runs after the version 12 creation above, so a table made during this same upgrade also
		// gets the columns; the three ALTERs must run once each, since adding an existing column
		// fails.
		if (oldVersion < 28) {
			database.execSQL(upgradeMRTo28);
			database.execSQL(upgradeMRTo28Extra1);
			database.execSQL(upgradeMRTo28Extra2);
		}

	}

	// DATA METHODS
	public long insertMaintenanceRecord(MaintenanceRecord record) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_CLOUD_UUID, record.cloudUUID);
		values.put(COLUMN_LAST_DONE_AT_HOUR, record.lastDoneAtHour);
		values.put(COLUMN_SCHEDULE_HOURS, record.doEveryHourAmount);
		values.put(COLUMN_EQUIPMENT_REF_UUID, record.equipmentUUID);
		values.put(COLUMN_EVENT_REF_UUID, record.eventUUID);
		values.put(COLUMN_SYNC_TIMESTAMP, record.syncTimestamp);
		values.put(COLUMN_IS_DELETED, record.isDeleted ? 1 : 0); // saved as a 1/0
		values.put(COLUMN_DELETE_TIMESTAMP, record.deleteTime);
		values.put(COLUMN_SCHEDULE_TYPE, record.maintenanceRecordType);
		values.put(COLUMN_SCHEDULE_DAYS, record.scheduleDays);
		values.put(COLUMN_LAST_DONE_AT_TIME, record.lastDoneAtDate);

		// Throws on failure instead of returning -1, for example when a row with the same
		// FOREIGN_UUID already exists; otherwise returns the new row ID.
		return myDatabase.insertOrThrow(MAINTENANCE_RECORD_TABLE, null, values);
	}

	public long updateMaintenanceRecord(MaintenanceRecord record) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_CLOUD_UUID, record.cloudUUID);
		values.put(COLUMN_LAST_DONE_AT_HOUR, record.lastDoneAtHour);
		values.put(COLUMN_SCHEDULE_HOURS, record.doEveryHourAmount);
		values.put(COLUMN_EQUIPMENT_REF_UUID, record.equipmentUUID);
		values.put(COLUMN_EVENT_REF_UUID, record.eventUUID);
		values.put(COLUMN_SYNC_TIMESTAMP, record.syncTimestamp);
		values.put(COLUMN_IS_DELETED, record.isDeleted ? 1 : 0); // saved as a 1/0
		values.put(COLUMN_DELETE_TIMESTAMP, record.deleteTime);
		values.put(COLUMN_SCHEDULE_TYPE, record.maintenanceRecordType);
		values.put(COLUMN_SCHEDULE_DAYS, record.scheduleDays);
		values.put(COLUMN_LAST_DONE_AT_TIME, record.lastDoneAtDate);

		// With REPLACE, a row that has the same FOREIGN_UUID is deleted and the new one inserted,
		// so this works both as update and as first insert; returns the row ID.
		return myDatabase.insertWithOnConflict(MAINTENANCE_RECORD_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public ArrayList<MaintenanceRecord> queryForMaintenanceRecordsWithEquipment(Equipment equipmentItem) {
		ArrayList<MaintenanceRecord> resultList = new ArrayList<MaintenanceRecord>();
		// Rows with IS_DELETED equal to 1 are left out; in SQL a NULL IS_DELETED also fails the !=
		// test, so such rows are left out too.
		String query = "select * from " + MAINTENANCE_RECORD_TABLE + " where " + COLUMN_EQUIPMENT_REF_UUID + " = ? and " + COLUMN_IS_DELETED + " != 1";

		Cursor cursor = myDatabase.rawQuery(query, new String[]{String.valueOf(equipmentItem.cloudUUID)});

		while (cursor.moveToNext()) {
			MaintenanceRecord qr = parseMaintenanceRecordFromCursor(cursor);

			resultList.add(qr);

		}

		cursor.close();

		return resultList;
	}

	public MaintenanceRecord queryForMaintenanceRecordWithEquipmentAndEvent(String equipmentUuid, String eventUuid) {
		String query = "select * from " + MAINTENANCE_RECORD_TABLE
				+ " where " + COLUMN_EQUIPMENT_REF_UUID + " = ?"
				+ " AND " + COLUMN_EVENT_REF_UUID + " = ?"
				+ " and " + COLUMN_IS_DELETED + " != 1";

		Cursor cursor = myDatabase.rawQuery(query, new String[]{String.valueOf(equipmentUuid), String.valueOf(eventUuid)});

		// If several rows match the pair, only the first one the cursor returns is parsed.
		if (cursor.moveToFirst()) {
			MaintenanceRecord qr = parseMaintenanceRecordFromCursor(cursor);
			cursor.close();

			return qr;
		}

		cursor.close();
		return null;
	}

	/**
	 * Returns all maintenance records; the timestamp is not used for filtering.
	 *
	 * @param applicationTimestamp
	 * @return
	 */
	public ArrayList<MaintenanceRecord> queryForMaintenanceRecordsNotSynced(long applicationTimestamp) {
		ArrayList<MaintenanceRecord> resultList = new ArrayList<MaintenanceRecord>();
		// Unlike the two equipment queries, this includes rows marked deleted.
		String query = "select * from " + MAINTENANCE_RECORD_TABLE;

		Cursor cursor = myDatabase.rawQuery(query, null);

		while (cursor.moveToNext()) {
			MaintenanceRecord qr = parseMaintenanceRecordFromCursor(cursor);
			resultList.add(qr);
		}

		cursor.close();

		return resultList;
	}

	public MaintenanceRecord parseMaintenanceRecordFromCursor(Cursor c) {
		MaintenanceRecord send = new MaintenanceRecord();
		// Columns are looked up by name, so the order of columns in select * does not matter.
		send.cloudUUID = c.getString(c.getColumnIndex(COLUMN_CLOUD_UUID));
		send.lastDoneAtHour = c.getInt(c.getColumnIndex(COLUMN_LAST_DONE_AT_HOUR));
		send.doEveryHourAmount = c.getInt(c.getColumnIndex(COLUMN_SCHEDULE_HOURS));
		send.equipmentUUID = c.getString(c.getColumnIndex(COLUMN_EQUIPMENT_REF_UUID));
		send.eventUUID = c.getString(c.getColumnIndex(COLUMN_EVENT_REF_UUID));
		send.syncTimestamp = c.getLong(c.getColumnIndex(COLUMN_SYNC_TIMESTAMP));
		// Only a stored 1 counts as deleted; 0 or any other value reads as false.
		send.isDeleted = c.getInt(c.getColumnIndex(COLUMN_IS_DELETED)) == 1 ? true : false;
		send.deleteTime = c.getLong(c.getColumnIndex(COLUMN_DELETE_TIMESTAMP));

		send.maintenanceRecordType = c.getInt(c.getColumnIndex(COLUMN_SCHEDULE_TYPE));
		send.scheduleDays = c.getLong(c.getColumnIndex(COLUMN_SCHEDULE_DAYS));
		send.lastDoneAtDate = c.getLong(c.getColumnIndex(COLUMN_LAST_DONE_AT_TIME));
		return send;
	}
}
