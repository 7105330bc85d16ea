/*
 * Stores maintenance schedule rows in the MAINT_SCHEDULE table, each tying a schedule name and an
 * hour interval to an event type through that event type's FOREIGN_UUID. The static onCreate and
 * onUpgrade build the table and, depending on the database version, seed default rows by looking
 * up event types by their row id. The instance methods work through the SQLiteDatabase given to
 * the constructor to insert, replace and read rows. All row queries turn results into objects
 * through parseMaintenanceRecordFromCursor. Seeding needs EVENT_TYPE to exist and hold the
 * referenced rows; any default whose event type is missing is silently skipped.
 */
package com.synorel.sigilo.dbo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.util.ToolBox;

import java.util.ArrayList;

public class MaintenanceScheduleItemDbHelper {
    public static final String COLUMN_CLOUD_UUID = "FOREIGN_UUID";
    public static final String COLUMN_SCHEDULE_NAME = "SCHEDULE_NAME";
    public static final String COLUMN_SCHEDULE_HOURS = "SCHEDULE_HOURS";
    public static final String COLUMN_EVENT_REF_UUID = "EVENT_REF_UUID";
    public static final String COLUMN_SYNC_TIMESTAMP = "SYNC_TIMESTAMP";
    public static final String COLUMN_IS_DELETED = "IS_DELETED";
    public static final String COLUMN_DELETE_TIMESTAMP = "DELETE_TIMESTAMP";
    public static final String MAINTENANCE_RECORD_TABLE = "MAINT_SCHEDULE";

    /**
     * Database used by every instance method; the static schema methods take their own db argument
     * instead.
     */
    private SQLiteDatabase myDatabase;
    private DatabaseHelper databaseWrapper;

    /**
     * FOREIGN_UUID is the primary key, so two rows can never share a cloud UUID, and inserts
     * follow this column order positionally in insertDefaultValues.
     */
    public static final String createMaintenanceScheduleTable12 =
            "CREATE TABLE IF NOT EXISTS " + MAINTENANCE_RECORD_TABLE + " (" +
                    COLUMN_CLOUD_UUID + " TEXT PRIMARY KEY," +
                    COLUMN_SCHEDULE_NAME + " TEXT," +
                    COLUMN_SCHEDULE_HOURS + " INT," +
                    COLUMN_EVENT_REF_UUID + " TEXT," +
                    COLUMN_SYNC_TIMESTAMP + " LONG," +
                    COLUMN_IS_DELETED + " INT," +
                    COLUMN_DELETE_TIMESTAMP + " LONG," +
                    "FOREIGN KEY (" + COLUMN_EVENT_REF_UUID + ") REFERENCES " +
                    "EVENT_TYPE(FOREIGN_UUID) ON DELETE CASCADE);";

    /**
     * Clears every schedule row; onUpgrade runs it when coming from a version below 21.
     */
    public static final String updateMaintenanceSchedule21 =
            "DELETE FROM " + MAINTENANCE_RECORD_TABLE;

    public MaintenanceScheduleItemDbHelper(SQLiteDatabase db, DatabaseHelper databaseWrapper) {
        myDatabase = db;
        this.databaseWrapper = databaseWrapper;
    }

    // When creating the app for the first time, instantiate with standard/default maintenance schedules
    public static void onCreate(SQLiteDatabase db, int version)
    {
        Log.d("DB", "Creating Equipment Version: " + version);
        // Version ranges decide seeding: 12 and 13 create the table plus 13 default rows, 14 to 20
        // add a second Work Truck row for 14 in total, 21 and up only create the empty table, and
        // below 12 nothing is created here.
        if(version >= 12 && version < 14)
        {
            db.execSQL(createMaintenanceScheduleTable12);
            insertDefaultValues("Standard - Large Mower Schedule", 100, 6, db);
            insertDefaultValues("Standard - Large Mower Schedule", 100, 7, db);
            insertDefaultValues("Standard - Large Mower Schedule", 50, 8, db);
            insertDefaultValues("Standard - Large Mower Schedule", 50, 20, db);
            insertDefaultValues("Standard - Large Mower Schedule", 100, 24, db);
            insertDefaultValues("Standard - Large Mower Schedule", 500, 9, db);
            insertDefaultValues("Standard - Large Mower Schedule", 500, 10, db);
            insertDefaultValues("Standard - Large Mower Schedule", 100, 21, db);
            insertDefaultValues("Standard - Large Mower Schedule", 100, 22, db);
            insertDefaultValues("Standard - Large Mower Schedule", 300, 14, db);
            insertDefaultValues("Standard - Large Mower Schedule", 500, 23, db);
            insertDefaultValues("Standard - Large Mower Schedule", 1000, 11, db);
            insertDefaultValues("Work Truck", 455, 7, db);
        }
        else if(version >= 14 && version < 21)
        {
            db.execSQL(createMaintenanceScheduleTable12);
            insertDefaultValues("Standard - Large Mower Schedule", 100, 6, db);
            insertDefaultValues("Standard - Large Mower Schedule", 100, 7, db);
            insertDefaultValues("Standard - Large Mower Schedule", 50, 8, db);
            insertDefaultValues("Standard - Large Mower Schedule", 50, 20, db);
            insertDefaultValues("Standard - Large Mower Schedule", 100, 24, db);
            insertDefaultValues("Standard - Large Mower Schedule", 500, 9, db);
            insertDefaultValues("Standard - Large Mower Schedule", 500, 10, db);
            insertDefaultValues("Standard - Large Mower Schedule", 100, 21, db);
            insertDefaultValues("Standard - Large Mower Schedule", 100, 22, db);
            insertDefaultValues("Standard - Large Mower Schedule", 300, 14, db);
            insertDefaultValues("Standard - Large Mower Schedule", 500, 23, db);
            insertDefaultValues("Standard - Large Mower Schedule", 1000, 11, db);
            insertDefaultValues("Work Truck", 455, 7, db);
            insertDefaultValues("Work Truck", 303, 6, db);
        }
        else if(version >= 21)
            db.execSQL(createMaintenanceScheduleTable12);

    }

    /**
     * Resolves the event type's FOREIGN_UUID from its _id, then inserts one row with a fresh UUID.
     * For example ("Work Truck", 455, 7) reads EVENT_TYPE row 7 and, if found, stores 455 hours,
     * that row's UUID, the current time as sync timestamp, and 0 for both IS_DELETED and
     * DELETE_TIMESTAMP. If row 7 is absent the cursor is empty and nothing is inserted.
     */
    private static void insertDefaultValues(String maintenanceScheduleName , int scheduleHours, long eventTypeId, SQLiteDatabase db)
    {
        String uuid = ToolBox.generateUUID();
        long timestamp = System.currentTimeMillis();
        Cursor cursor = db.rawQuery("select FOREIGN_UUID from EVENT_TYPE where _id = " + eventTypeId, null);
        /* If maintenance Schedule references a valid event */
        if (cursor.moveToFirst())
            db.execSQL("insert into MAINT_SCHEDULE values ('" + uuid + "', '" + maintenanceScheduleName + "', " + scheduleHours + ", '" + cursor.getString(cursor.getColumnIndex("FOREIGN_UUID")) + "', " + timestamp + ", 0, 0)");
        // Closed on both branches, whether or not a row was inserted.
        cursor.close();
    }

    // When upgrading the DB, instantiate with standard/default maintenance schedules
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        Log.d("DB", "Upgrading Events Version: " + newVersion);
        // The steps are independent ifs keyed only on oldVersion, so an old database runs every
        // later step in order. From 11 it creates and seeds 13 rows, adds the 303-hour row, then
        // the step for 21 deletes them all; from 13 it adds one row and then deletes everything;
        // from 14 to 20 it only deletes.
        if(oldVersion < 12)
        {
            db.execSQL(createMaintenanceScheduleTable12);
            insertDefaultValues("Standard - Large Mower Schedule", 100, 6, db);
            insertDefaultValues("Standard - Large Mower Schedule", 100, 7, db);
            insertDefaultValues("Standard - Large Mower Schedule", 50, 8, db);
            insertDefaultValues("Standard - Large Mower Schedule", 50, 20, db);
            insertDefaultValues("Standard - Large Mower Schedule", 100, 24, db);
            insertDefaultValues("Standard - Large Mower Schedule", 500, 9, db);
            insertDefaultValues("Standard - Large Mower Schedule", 500, 10, db);
            insertDefaultValues("Standard - Large Mower Schedule", 100, 21, db);
            insertDefaultValues("Standard - Large Mower Schedule", 100, 22, db);
            insertDefaultValues("Standard - Large Mower Schedule", 300, 14, db);
            insertDefaultValues("Standard - Large Mower Schedule", 500, 23, db);
            insertDefaultValues("Standard - Large Mower Schedule", 1000, 11, db);
            insertDefaultValues("Work Truck", 455, 7, db);
        }
        if(oldVersion < 14)
        {
            insertDefaultValues("Work Truck", 303, 6, db);
        }
        if(oldVersion < 21)
        {
            db.execSQL(updateMaintenanceSchedule21);
        }
    }

    /**
     * Plain insert for a new row; insertOrThrow raises an SQLException instead of returning -1,
     * for example when the cloud UUID already exists. Returns the new row id.
     */
    public long insertMaintenanceRecord(MaintenanceScheduleItem maintenanceRecord) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CLOUD_UUID, maintenanceRecord.cloudUUID);
        values.put(COLUMN_SCHEDULE_NAME, maintenanceRecord.maintenanceScheduleName);
        values.put(COLUMN_SCHEDULE_HOURS, maintenanceRecord.hourSchedule);
        values.put(COLUMN_EVENT_REF_UUID, maintenanceRecord.eventUUID);
        values.put(COLUMN_SYNC_TIMESTAMP, maintenanceRecord.syncTimestamp);
        // Stored as 1 or 0; parsing reads only exactly 1 back as true.
        values.put(COLUMN_IS_DELETED, maintenanceRecord.isDeleted ? 1 : 0);
        values.put(COLUMN_DELETE_TIMESTAMP, maintenanceRecord.deleteTime);
        return myDatabase.insertOrThrow(MAINTENANCE_RECORD_TABLE, null, values);
    }

    /**
     * Works as an upsert: with CONFLICT_REPLACE a row with the same cloud UUID is deleted and
     * replaced by these values, and a new UUID simply inserts. Returns the row id, or -1 on
     * failure.
     */
    public long updateMaintenanceRecord(MaintenanceScheduleItem maintenanceRecord) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_CLOUD_UUID, maintenanceRecord.cloudUUID);
        values.put(COLUMN_SCHEDULE_NAME, maintenanceRecord.maintenanceScheduleName);
        values.put(COLUMN_SCHEDULE_HOURS, maintenanceRecord.hourSchedule);
        values.put(COLUMN_EVENT_REF_UUID, maintenanceRecord.eventUUID);
        values.put(COLUMN_SYNC_TIMESTAMP, maintenanceRecord.syncTimestamp);
        values.put(COLUMN_IS_DELETED, maintenanceRecord.isDeleted ? 1 : 0);
        values.put(COLUMN_DELETE_TIMESTAMP, maintenanceRecord.deleteTime);
        return myDatabase.insertWithOnConflict(MAINTENANCE_RECORD_TABLE, null, values,SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The cursor must already sit on a row that contains all seven columns; getColumnIndex returns
     * -1 for a missing column, which makes the getter fail.
     */
    public MaintenanceScheduleItem parseMaintenanceRecordFromCursor(Cursor cursor)
    {
        MaintenanceScheduleItem maintenanceRecord = new MaintenanceScheduleItem();
        maintenanceRecord.cloudUUID = cursor.getString(cursor.getColumnIndex(COLUMN_CLOUD_UUID));
        maintenanceRecord.maintenanceScheduleName = cursor.getString(cursor.getColumnIndex(COLUMN_SCHEDULE_NAME));
        maintenanceRecord.hourSchedule = cursor.getInt(cursor.getColumnIndex(COLUMN_SCHEDULE_HOURS));
        maintenanceRecord.eventUUID = cursor.getString(cursor.getColumnIndex(COLUMN_EVENT_REF_UUID));
        maintenanceRecord.syncTimestamp = cursor.getLong(cursor.getColumnIndex(COLUMN_SYNC_TIMESTAMP));
        // Any stored value other than 1, including 0 or NULL read as 0, maps to false.
        maintenanceRecord.isDeleted = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_DELETED)) == 1;
        maintenanceRecord.deleteTime = cursor.getLong(cursor.getColumnIndex(COLUMN_DELETE_TIMESTAMP));
        return maintenanceRecord;
    }

    /**
     * The name is bound as a parameter rather than concatenated, so it must match exactly; no
     * match gives an empty list.
     */
    public ArrayList<MaintenanceScheduleItem> queryForMaintenanceScheduleByScheduleName(String scheduleName) {
        ArrayList<MaintenanceScheduleItem> maintenanceItems = new ArrayList<>();
        String selection = COLUMN_SCHEDULE_NAME + " = ?";
        String[] selectionArgs = {scheduleName};
        Cursor cursor = myDatabase.query(MAINTENANCE_RECORD_TABLE, null, selection, selectionArgs, null, null, null, null);
        while (cursor.moveToNext()) {
            maintenanceItems.add(parseMaintenanceRecordFromCursor(cursor));
        }
        cursor.close();
        return maintenanceItems;
    }

    /**
     * Returns each schedule name once, however many rows it has; the query sets no order.
     */
    public ArrayList<String> queryForMaintenanceSchedules() {
        ArrayList<String> maintenanceItems = new ArrayList<>();
        Cursor cursor = myDatabase.rawQuery("select distinct " + COLUMN_SCHEDULE_NAME + " from " + MAINTENANCE_RECORD_TABLE, null);
        while (cursor.moveToNext()) {
            maintenanceItems.add(cursor.getString(cursor.getColumnIndex(COLUMN_SCHEDULE_NAME)));
        }
        cursor.close();
        return maintenanceItems;
    }

    /**
     * Returns rows whose sync timestamp is strictly later than the argument: with 1000 a row at
     * 1001 is returned but one at 1000 is not. The column's numeric affinity makes SQLite compare
     * the bound string as a number.
     */
    public ArrayList<MaintenanceScheduleItem> queryForMaintenanceScheduleNotSynced(long timestamp) {
        ArrayList<MaintenanceScheduleItem> maintenanceItems = new ArrayList<>();
        Cursor cursor = myDatabase.rawQuery("select * from " + MAINTENANCE_RECORD_TABLE + " where " + COLUMN_SYNC_TIMESTAMP + " > ?",
                new String[]{String.valueOf(timestamp)});
        while (cursor.moveToNext()) {
            maintenanceItems.add(parseMaintenanceRecordFromCursor(cursor));
        }
        cursor.close();
        return maintenanceItems;
    }

}
