/*
 * Opens the app's SQLite database through a nested SQLiteOpenHelper and hands that one connection
 * to a set of per-table helper objects, which callers reach through the public fields. Creating
 * and upgrading the schema is passed to each table helper's static onCreate or onUpgrade in a
 * fixed order. After that, the nested helper adds an EQUIPMENT delete trigger, and on creation a
 * one-row DBINFO version table. Queries and the transaction wrappers use myDatabase, which
 * openReadOnlyDataBase can replace, while writableDatabase keeps the first connection so close()
 * can release both.
 */
package com.synorel.sigilo;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.synorel.sigilo.dbo.AlarmDbHelper;
import com.synorel.sigilo.dbo.CurrentGPSDbHelper;
import com.synorel.sigilo.dbo.CustomerDbHelper;
import com.synorel.sigilo.dbo.EmployeeDbHelper;
import com.synorel.sigilo.dbo.EquipmentDbHelper;
import com.synorel.sigilo.dbo.EquipmentEventDbHelper;
import com.synorel.sigilo.dbo.EquipmentEventTypeDbHelper;
import com.synorel.sigilo.dbo.EquipmentHourScanDbHelper;
import com.synorel.sigilo.dbo.EquipmentNotes;
import com.synorel.sigilo.dbo.EquipmentPartsDbHelper;
import com.synorel.sigilo.dbo.GPSEntryDbHelper;
import com.synorel.sigilo.dbo.MaintenanceRecordDbHelper;
import com.synorel.sigilo.dbo.MaintenanceScheduleItemDbHelper;
import com.synorel.sigilo.dbo.RentalEventDbHelper;
import com.synorel.sigilo.dbo.ScheduledEventDbHelper;
import com.synorel.sigilo.dbo.VehicleInspectionDbHelper;
import com.synorel.sigilo.dbo.WorkOrderDbHelper;

public class DatabaseHelper {

	/**
	 * On creation, the DBINFO table is dropped and rebuilt with a single row holding
	 * databaseVersion.
	 */
	public static final String DATABASETABLE = "DBINFO";
	public static final String DATABASEVERSION = "DBVERSION";
	/**
	 * onCreate never builds the NOTES table. onUpgrade creates it from versions 1 and 2, and drops
	 * it from versions 3 to 28.
	 */
	public static final String NOTES_TABLE = "NOTES";
	public static final String NOTES_ROW_ID = "_id";
	public static final String NOTES_REF_ID = "EQUIPMENT_REF_ID";
	public static final String NOTES_BODY = "BODY";
	public static final String NOTES_TIME = "TIMESTAMP";

	/**
	 * This is the file name given to SQLiteOpenHelper. It is static and not final, so a change
	 * made before construction changes which file is opened.
	 */
	public static String DB_NAME = "sigiloandroid.databaseHelper";

	private final Context myContext;

	/**
	 * Only openReadOnlyDataBase sets this.
	 */
	private OpenHelper newDataBaseHelper;
	/**
	 * This starts as the writable connection, and openReadOnlyDataBase replaces it with a readable
	 * one.
	 */
	protected SQLiteDatabase myDatabase;
	private SQLiteDatabase writableDatabase;

	public CustomerDbHelper customerDataSource;
	public EmployeeDbHelper employeeDataSource;
	public RentalEventDbHelper rentalEventDataSource;
	public EquipmentDbHelper equipmentDataSource;
	public AlarmDbHelper alarmDataSource;

	public GPSEntryDbHelper gpsEntryDataSource;
	public EquipmentEventDbHelper equipmentEventDataSource;
	public EquipmentEventTypeDbHelper equipmentEventTypeDataSource;
	public ScheduledEventDbHelper scheduledEventDataSource;
	public MaintenanceScheduleItemDbHelper maintenanceScheduleDataSource;

	public MaintenanceRecordDbHelper maintenanceRecordDataSource;
	public EquipmentPartsDbHelper equipmentPartsDataSource;
	public EquipmentHourScanDbHelper equipmentHourScanDbHelper;
	public VehicleInspectionDbHelper vehicleInspectionDbHelper;
	public CurrentGPSDbHelper currentGPSDbHelper;
	public WorkOrderDbHelper workOrderDbHelper;
	/**
	 * A value higher than the stored version makes SQLiteOpenHelper run onUpgrade on existing
	 * databases. A fresh database gets this value written into DBINFO.
	 */
	public static final int databaseVersion = 39;

	private static final String deleteNotesTableStatement = "DROP TABLE IF EXISTS "
			+ NOTES_TABLE;
	/**
	 * The EQUIPMENT_REF_ID column references EQUIPMENT(_id) through a constraint named after the
	 * column.
	 */
	private static final String createNotesTableStatement = "CREATE TABLE IF NOT EXISTS "
			+ NOTES_TABLE
			+ " ( "
			+ NOTES_ROW_ID
			+ " INTEGER PRIMARY KEY, "
			+ NOTES_REF_ID
			+ " INT CONSTRAINT "
			+ NOTES_REF_ID
			+ " REFERENCES "
			+ "EQUIPMENT"
			+ "("
			+ "_id"
			+ "), "
			+ NOTES_BODY
			+ " INT, " + NOTES_TIME + " INT );";

	/**
	 * getWritableDatabase runs OpenHelper's onCreate or onUpgrade before any table helper is
	 * built, so each helper starts on the current schema. Some helpers also receive this object,
	 * and every helper shares the same connection.
	 */
	public DatabaseHelper(Context context) {
		this.myContext = context;
		this.myDatabase = new OpenHelper(myContext).getWritableDatabase();
		this.writableDatabase = myDatabase;

		customerDataSource = new CustomerDbHelper(myDatabase);
		employeeDataSource = new EmployeeDbHelper(myDatabase);

		rentalEventDataSource = new RentalEventDbHelper(myDatabase, this);

		equipmentDataSource = new EquipmentDbHelper(myDatabase, this);
		alarmDataSource = new AlarmDbHelper(myDatabase, this);
		gpsEntryDataSource = new GPSEntryDbHelper(myDatabase, this);
		equipmentEventDataSource = new EquipmentEventDbHelper(myDatabase, this);
		equipmentEventTypeDataSource = new EquipmentEventTypeDbHelper(
				myDatabase, this);
		scheduledEventDataSource = new ScheduledEventDbHelper(myDatabase, this);
		maintenanceScheduleDataSource = new MaintenanceScheduleItemDbHelper(
				myDatabase, this);

		maintenanceRecordDataSource = new MaintenanceRecordDbHelper(myDatabase,
				this);
		equipmentPartsDataSource = new EquipmentPartsDbHelper(myDatabase, this);
		equipmentHourScanDbHelper = new EquipmentHourScanDbHelper(myDatabase);
		vehicleInspectionDbHelper = new VehicleInspectionDbHelper(myDatabase);
		currentGPSDbHelper = new CurrentGPSDbHelper(myDatabase);
		workOrderDbHelper = new WorkOrderDbHelper(myDatabase);
	}

	/**
	 * When openReadOnlyDataBase has swapped myDatabase, the first writable connection differs from
	 * it and is closed as well.
	 */
	public void close() {
		myDatabase.close();
		if (writableDatabase != myDatabase) {
			writableDatabase.close();
		}
	}

	/**
	 * SQLiteDatabase commits here only if setTransactionSuccessful was called after
	 * startTransaction; otherwise it rolls the transaction back.
	 */
	public void endTransaction() {
		myDatabase.endTransaction();
	}

	/**
	 * TABLE and COL are joined into the SQL text, while value is bound as an argument. The "1"
	 * limit means at most one row is read. For example, COL "NAME" with value "Pump" runs "NAME =
	 * ?", and any matching row returns false.
	 */
	public boolean isTableValueUnique(String TABLE, String COL, String value) {

		Cursor cursor = myDatabase.query(TABLE, null, COL + " = ?",
				new String[] { value }, null, null, null, "1");

		boolean returnBool = true;

		if (cursor.moveToFirst()) {
			returnBool = false;
		}

		cursor.close();

		return returnBool;
	}

	/**
	 * A readable connection left by an earlier call is closed first, but the writable one is kept
	 * for close(). The table helpers keep the writable connection, so only direct queries here use
	 * the new one. Returns this so calls can be chained.
	 */
	public DatabaseHelper openReadOnlyDataBase() throws SQLException {
		if (myDatabase != writableDatabase) {
			myDatabase.close();
		}
		newDataBaseHelper = new OpenHelper(myContext);
		// Open the database
		myDatabase = newDataBaseHelper.getReadableDatabase();

		return this;
	}

	private class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context) {
			super(context, DB_NAME, null, databaseVersion);
		}

		/**
		 * SQLiteOpenHelper runs this only when the database file has no version yet. Event types
		 * are created before events.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {

			EquipmentDbHelper.onCreate(db, databaseVersion);
			AlarmDbHelper.onCreate(db, databaseVersion);
			GPSEntryDbHelper.onCreate(db, databaseVersion);
			EmployeeDbHelper.onCreate(db, databaseVersion);
			RentalEventDbHelper.onCreate(db, databaseVersion);
			CustomerDbHelper.onCreate(db, databaseVersion);
			EquipmentEventTypeDbHelper.onCreate(db, databaseVersion);

			EquipmentEventDbHelper.onCreate(db, databaseVersion);

			ScheduledEventDbHelper.onCreate(db, databaseVersion);
			MaintenanceScheduleItemDbHelper.onCreate(db, databaseVersion);
			MaintenanceRecordDbHelper.onCreate(db, databaseVersion);
			EquipmentPartsDbHelper.onCreate(db, databaseVersion);
			EquipmentHourScanDbHelper.onCreate(db, databaseVersion);
			VehicleInspectionDbHelper.onCreate(db, databaseVersion);
			WorkOrderDbHelper.onCreate(db, databaseVersion);
			CurrentGPSDbHelper.onCreate(db, databaseVersion);

			// deleting an equipment row also deletes its events
			db.execSQL("CREATE TRIGGER IF NOT EXISTS trd_equipid BEFORE DELETE ON " + "EQUIPMENT" + " FOR EACH ROW "
					+ "BEGIN "
					+ "DELETE from event WHERE event." + "EQUIPMENT_ID" + " = OLD." + "_id" + ";"
					+ " END;");

			// delete dbinfo (it is just a one entry table with versionNumber)
			db.execSQL("DROP TABLE IF EXISTS " + DATABASETABLE);

			// now re-create the table
			db.execSQL("CREATE TABLE IF NOT EXISTS " + DATABASETABLE + " ("
					+ DATABASEVERSION + " INT PRIMARY KEY" + ");");
			// The table was dropped just above, so after this insert it holds exactly one row.
			db.execSQL("insert into " + DATABASETABLE + " values ("
					+ databaseVersion + ");");

		}

		/**
		 * Each table helper gets both versions and chooses its own steps. The NOTES and trigger
		 * steps below depend only on oldVersion. For example, upgrading from 2 creates NOTES and
		 * rebuilds the trigger, from 20 drops NOTES and rebuilds the trigger, and from 30 does
		 * neither.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			EquipmentDbHelper.onUpgrade(db, oldVersion, newVersion);
			AlarmDbHelper.onUpgrade(db, oldVersion, newVersion);
			GPSEntryDbHelper.onUpgrade(db, oldVersion, newVersion);
			EmployeeDbHelper.onUpgrade(db, oldVersion, newVersion);
			RentalEventDbHelper.onUpgrade(db, oldVersion, newVersion);
			CustomerDbHelper.onUpgrade(db, oldVersion, newVersion);
			EquipmentEventDbHelper.onUpgrade(db, oldVersion, newVersion);
			ScheduledEventDbHelper.onUpgrade(db, oldVersion, newVersion);
			MaintenanceScheduleItemDbHelper
					.onUpgrade(db, oldVersion, newVersion);
			MaintenanceRecordDbHelper.onUpgrade(db, oldVersion, newVersion);

			EquipmentEventTypeDbHelper.onUpgrade(db, oldVersion, newVersion);
			EquipmentPartsDbHelper.onUpgrade(db, oldVersion, newVersion);
			EquipmentHourScanDbHelper.onUpgrade(db, oldVersion, newVersion);
			VehicleInspectionDbHelper.onUpgrade(db, oldVersion, newVersion);
			CurrentGPSDbHelper.onUpgrade(db, oldVersion, newVersion);
			WorkOrderDbHelper.onUpgrade(db, oldVersion, newVersion);

			if (oldVersion < 3) {
				db.execSQL(createNotesTableStatement);
			} else if (oldVersion < 29) {
				db.execSQL(deleteNotesTableStatement);
			}

			if (oldVersion < 30) {
				// The drop comes first because CREATE TRIGGER IF NOT EXISTS would otherwise keep
				// an older trigger with the same name.
				db.execSQL("DROP TRIGGER IF EXISTS trd_equipid");

				db.execSQL("CREATE TRIGGER IF NOT EXISTS trd_equipid BEFORE DELETE ON " + "EQUIPMENT" + " FOR EACH ROW "
						+ "BEGIN "
						+ "DELETE from event WHERE event." + "EQUIPMENT_ID" + " = OLD." + "_id" + ";"
						+ " END;");

			}
		}
	}

	/**
	 * Reads only the first row and closes the cursor on both paths, so the caller must not use the
	 * cursor afterwards. An empty cursor gives null.
	 */
	public static EquipmentNotes parseEquipmentNotesFromCursor(Cursor cursor) {
		if (cursor.moveToFirst()) {

			int _id = cursor.getInt(cursor.getColumnIndex(NOTES_ROW_ID));
			int eqID = cursor.getInt(cursor.getColumnIndex(NOTES_REF_ID));
			String notes = cursor.getString(cursor.getColumnIndex(NOTES_BODY));
			long rowTime = cursor.getLong(cursor.getColumnIndex(NOTES_TIME));

			EquipmentNotes notesObject = new EquipmentNotes(_id, eqID, notes, rowTime);

			cursor.close();
			return notesObject;
		} else {

			cursor.close();
			return null;
		}
	}

	/**
	 * Marks the transaction on myDatabase for commit when endTransaction is called.
	 */
	public void setTransactionSuccessful() {
		myDatabase.setTransactionSuccessful();
	}

	/**
	 * Starts an exclusive transaction on myDatabase. It must be paired with endTransaction.
	 */
	public void startTransaction() {
		myDatabase.beginTransaction();
	}

	/**
	 * The id is an int, so it is concatenated without quoting. Returns null when the equipment has
	 * no note, or when the database has no NOTES table (new or upgraded from version 3 on).
	 */
	public EquipmentNotes queryForEquipmentNotes(int equipmentRefIdVal) {

		String query = "select * from " + NOTES_TABLE + " where "
				+ NOTES_REF_ID + " = " + equipmentRefIdVal;

		Cursor c;
		try {
			c = myDatabase.rawQuery(query, null); // only the first note
												// for the equipment is
												// returned
		} catch (SQLiteException e) {
			// Because of this catch, a query error gives the same null as "no note".
			return null;
		}
		return parseEquipmentNotesFromCursor(c);
	}
}
