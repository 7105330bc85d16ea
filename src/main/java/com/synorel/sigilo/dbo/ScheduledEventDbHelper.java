/*
 * Maps scheduled events between ScheduledEventModel objects and rows of the SCHEDULED_EVENTS
 * SQLite table. The static onCreate and onUpgrade create the table according to the database
 * version, while an instance wraps an open database for insert, read, update and delete calls.
 * Writes go through populateContent and reads through populateModel, and the two share one
 * encoding of the seven day flags as a comma-joined text column.
 */
package com.synorel.sigilo.dbo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.synorel.sigilo.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class ScheduledEventDbHelper {

    public static final String ID = "_ID";

    private static final String SCHEDULED_EVENTS_TABLE = "SCHEDULED_EVENTS";
    private static final String ID_COLUMN = "_id";
    private static final String NAME_COLUMN = "NAME";
    private static final String HOUR_COLUMN = "HOUR";
    private static final String MINUTE_COLUMN = "MINUTE";
    private static final String DAYS_COLUMN = "DAYS";
    private static final String WEEKLY_COLUMN = "WEEKLY";
    private static final String ENABLED_COLUMN = "ENABLED";
    private static final String SYNC_TIMESTAMP = "SYNC_TIMESTAMP";
    private static final String FOREIGN_UUID = "FOREIGN_UUID";

    private final SQLiteDatabase myDatabase;
    private final DatabaseHelper databaseWrapper;

    /**
     * Same schema as the create statement, but IF NOT EXISTS lets it run on a database that
     * already has the table without failing.
     */
    private static final String SQL_UPDATE_TO_VERSION_22 = "CREATE TABLE IF NOT EXISTS " + SCHEDULED_EVENTS_TABLE + " (" +
            ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            NAME_COLUMN + " TEXT," +
            HOUR_COLUMN + " INTEGER," +
            MINUTE_COLUMN + " INTEGER," +
            DAYS_COLUMN + " TEXT," +
            WEEKLY_COLUMN + " BOOLEAN," +
            ENABLED_COLUMN + " BOOLEAN," +
            SYNC_TIMESTAMP + " LONG, " +
            FOREIGN_UUID + " TEXT )";

    private static final String SQL_CREATE_SCHEDULED_EVENTS = "CREATE TABLE " + SCHEDULED_EVENTS_TABLE + " (" +
            ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            NAME_COLUMN + " TEXT," +
            HOUR_COLUMN + " INTEGER," +
            MINUTE_COLUMN + " INTEGER," +
            DAYS_COLUMN + " TEXT," +
            WEEKLY_COLUMN + " BOOLEAN," +
            ENABLED_COLUMN + " BOOLEAN," +
            SYNC_TIMESTAMP + " LONG, " +
            FOREIGN_UUID + " TEXT )";

    public ScheduledEventDbHelper(SQLiteDatabase myDatabase, DatabaseHelper wrapperInstance) {
        this.myDatabase = myDatabase;
        this.databaseWrapper = wrapperInstance;
    }

    /**
     * Only databases created at version 10 or later get the table here.
     */
    public static void onCreate(SQLiteDatabase db, int version) {
        Log.d("DB", "Creating Scheduled Event Version: " + version);
        if (version >= 10)
            db.execSQL(SQL_CREATE_SCHEDULED_EVENTS);
    }

    /**
     * Both steps may run, in this order: from version 5 the first creates the table and the second
     * is then a no-op; from version 15 only the second runs.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 10)
            db.execSQL(SQL_CREATE_SCHEDULED_EVENTS);
        if (oldVersion < 22)
            db.execSQL(SQL_UPDATE_TO_VERSION_22);
    }


    /**
     * Reads the row the cursor is on, so the caller must have moved it to a valid row; columns are
     * found by name.
     */
    public ScheduledEventModel populateModel(Cursor cursor) {
        ScheduledEventModel model = new ScheduledEventModel();
        model.id = cursor.getInt(cursor.getColumnIndex(ID_COLUMN));
        model.name = cursor.getString(cursor.getColumnIndex(NAME_COLUMN));
        model.timeHour = cursor.getInt(cursor.getColumnIndex(HOUR_COLUMN));
        model.timeMinute = cursor.getInt(cursor.getColumnIndex(MINUTE_COLUMN));

        // DAYS holds text such as "true,false,false,true,false,false,false,"; split drops the
        // trailing empty piece, leaving one entry per day index.
        String[] daysArray = cursor.getString(cursor.getColumnIndex(DAYS_COLUMN)).split(",");

        for (int i = 0; i < daysArray.length; i++) {
            // Any entry other than the exact text "false" counts as a set day.
            boolean repeatingDay = !daysArray[i].equals("false");
            model.setRepeatingDay(i, repeatingDay);
        }

        // Booleans were stored as 1 or 0, so any non-zero integer reads as true.
        model.repeatWeekly = cursor.getInt(cursor.getColumnIndex(WEEKLY_COLUMN)) != 0;
        model.isEnabled = cursor.getInt(cursor.getColumnIndex(ENABLED_COLUMN)) != 0;
        model.cloudUUID = cursor.getString(cursor.getColumnIndex(FOREIGN_UUID));
        model.syncTimestamp = cursor.getLong(cursor.getColumnIndex(SYNC_TIMESTAMP));
        return model;
    }

    /**
     * Sets neither _id nor the sync and cloud columns, so an update leaves those columns as they
     * are.
     */
    private ContentValues populateContent(ScheduledEventModel inScheduledEvent) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(NAME_COLUMN, inScheduledEvent.name);
        contentValues.put(HOUR_COLUMN, inScheduledEvent.timeHour);
        contentValues.put(MINUTE_COLUMN, inScheduledEvent.timeMinute);
        contentValues.put(WEEKLY_COLUMN, inScheduledEvent.repeatWeekly);
        contentValues.put(ENABLED_COLUMN, inScheduledEvent.isEnabled);

        String daysSelected = "";

        // Writes seven entries, each followed by a comma, which populateModel reads back as
        // indices 0 to 6.
        for (int i = 0; i < 7; i++) {
            daysSelected += inScheduledEvent.getRepeatingDay(i) + ",";
        }

        contentValues.put(DAYS_COLUMN, daysSelected);

        return contentValues;
    }

    public void createScheduledEvent(ScheduledEventModel inScheduledEvent) {
        ContentValues contentValues = populateContent(inScheduledEvent);

        // With no _id in the values, SQLite assigns a new row id.
        myDatabase.insertWithOnConflict(SCHEDULED_EVENTS_TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public long updateScheduledEvent(ScheduledEventModel inScheduledEvent) {
        ContentValues contentValues = populateContent(inScheduledEvent);
        // Matches on the model's id; returns 0 when no row has it.
        int rowsAffected = myDatabase.update(SCHEDULED_EVENTS_TABLE, contentValues, ID_COLUMN + " = ?", new String[]{String.valueOf(inScheduledEvent.id)});
        return rowsAffected;
    }

    public ScheduledEventModel getScheduledEvent(long id) {
        ScheduledEventModel model = null;

        String onSelect = "SELECT * FROM " + SCHEDULED_EVENTS_TABLE +
                " WHERE " + ID_COLUMN + " = " + id;

        Cursor cursor = myDatabase.rawQuery(onSelect, null);

        // Takes only the first row; with no match the method returns null.
        while (cursor.moveToNext()) {
            model = populateModel(cursor);
            break;
        }

        cursor.close();
        return model;
    }

    public List<ScheduledEventModel> getScheduledEvents() {
        Cursor cursor = myDatabase.rawQuery("SELECT * FROM " + SCHEDULED_EVENTS_TABLE, null);

        List<ScheduledEventModel> scheduledEvents = new ArrayList<ScheduledEventModel>();

        while (cursor.moveToNext())
            scheduledEvents.add(populateModel(cursor));

        cursor.close();

        // Callers get null, not an empty list, when the table has no rows.
        if(!scheduledEvents.isEmpty())
            return scheduledEvents;

        return null;
    }

    public void deleteScheduledEvent(long id) {
        myDatabase.delete(SCHEDULED_EVENTS_TABLE, ID_COLUMN +" = ?", new String[]{ String.valueOf(id)});
    }
}
