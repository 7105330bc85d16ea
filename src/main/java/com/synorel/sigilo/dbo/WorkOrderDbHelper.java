/*
 * Maps WorkOrder objects to and from rows of the WORK_ORDER SQLite table. The static onCreate and
 * onUpgrade build the schema for a given database version: version 35 has the base columns, and
 * version 36 adds the two assigned-employee columns. Instance methods work on the database handed
 * to the constructor to insert, replace and read rows. Every read goes through
 * parseObjectFromCursor, so the schema must already be at version 36 before any read.
 */
package com.synorel.sigilo.dbo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.ArrayList;

public class WorkOrderDbHelper {
    private SQLiteDatabase myDatabase;
    /**
     * Column holding the object's cloudUUID; fetchObject looks rows up by it.
     */
    public static final String FOREIGN_UUID = "FOREIGN_UUID";

    public static final String TABLE_NAME = "WORK_ORDER";

    public static final String ID = BaseColumns._ID;
    public static final String SYNC_TIMESTAMP = "SYNC_TIMESTAMP";
    public static final String eventName = "eventName";
    public static final String eventTypeRef = "eventTypeRef";
    public static final String eventGroupType = "eventGroupType";
    public static final String equipmentRefUUID = "equipmentRefUUID";
    public static final String dateRequested = "dateRequested";
    public static final String dueDate = "dueDate";
    public static final String requestNotes = "requestNotes";
    public static final String isCompleted = "isCompleted";
    public static final String completionTime = "completionTime";
    public static final String completedEventUUID = "completedEventUUID";
    public static final String workOrderNumber = "workOrderNumber";
    public static final String assignedEmployeeUUID = "assignedEmployeeUUID";
    public static final String assignedEmployeeName = "assignedEmployeeName";

    /**
     * These two ALTER statements add exactly the columns that createTable36 has and createTable
     * lacks, so running both on a version 35 table gives the version 36 layout.
     */
    public static final String upgradeTableTo36 = "ALTER TABLE WORK_ORDER ADD assignedEmployeeUUID TEXT";
    public static final String upgradeTableTo36Extra1 = "ALTER TABLE WORK_ORDER ADD assignedEmployeeName TEXT";

    /**
     * Version 35 schema without the assigned-employee columns; the primary key is the only
     * constraint it declares.
     */
    public static final String createTable = "CREATE TABLE IF NOT EXISTS WORK_ORDER ("
            + ID + " INTEGER PRIMARY KEY,"
            + SYNC_TIMESTAMP + " LONG, "
            + FOREIGN_UUID + " TEXT, "
            + eventName + " TEXT, "
            + eventTypeRef + " TEXT, "
            + eventGroupType + " TEXT, "
            + equipmentRefUUID + " TEXT, "
            + dateRequested + " LONG, "
            + dueDate + " LONG, "
            + requestNotes + " TEXT, "
            + isCompleted + " INT, "
            + completionTime + " LONG, "
            + completedEventUUID + " TEXT, "
            + workOrderNumber + " TEXT"
            + ");";

    /**
     * Version 36 schema: identical to createTable plus assignedEmployeeUUID and
     * assignedEmployeeName.
     */
    public static final String createTable36 = "CREATE TABLE IF NOT EXISTS WORK_ORDER ("
            + ID + " INTEGER PRIMARY KEY,"
            + SYNC_TIMESTAMP + " LONG, "
            + FOREIGN_UUID + " TEXT, "
            + eventName + " TEXT, "
            + eventTypeRef + " TEXT, "
            + eventGroupType + " TEXT, "
            + equipmentRefUUID + " TEXT, "
            + dateRequested + " LONG, "
            + dueDate + " LONG, "
            + requestNotes + " TEXT, "
            + isCompleted + " INT, "
            + completionTime + " LONG, "
            + completedEventUUID + " TEXT, "
            + workOrderNumber + " TEXT,"
            + assignedEmployeeUUID + " TEXT,"
            + assignedEmployeeName + " TEXT"
            + ");";

    public WorkOrderDbHelper(SQLiteDatabase database) {
        myDatabase = database;
    }

    /**
     * Picks the schema by version, e.g. 35 runs createTable and 36 or higher runs createTable36;
     * below 35 no table is created.
     */
    public static void onCreate(SQLiteDatabase database, int version) {
        Log.d("DB", "Creating Employee Version: " + version);
        if (version >= 35 && version < 36) {
            database.execSQL(createTable);
        }else if(version >= 36){
            database.execSQL(createTable36);
        }
    }

    /**
     * Steps are cumulative and not exclusive. For oldVersion 34 it creates the version 35 table
     * and then adds both columns; for 35 it only adds the columns; for 36 or higher it does
     * nothing. Creation must come first because the ALTER statements need the table to exist.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 35) {
            database.execSQL(createTable);
        }
        if(oldVersion < 36){
            database.execSQL(upgradeTableTo36);
            database.execSQL(upgradeTableTo36Extra1);
        }
    }

    /**
     * rowId is not put, so SQLite assigns a new _ID. CONFLICT_IGNORE makes a constraint clash
     * return -1 instead of throwing; otherwise the new row id is returned.
     */
    public long insertObject(WorkOrder object) {
        ContentValues cVal = new ContentValues();
        cVal.put(SYNC_TIMESTAMP, object.syncTimestamp);
        cVal.put(FOREIGN_UUID, object.cloudUUID);
        cVal.put(eventName, object.eventName);
        cVal.put(eventTypeRef, object.eventTypeRef);
        cVal.put(eventGroupType, object.eventGroupType);
        cVal.put(equipmentRefUUID, object.equipmentRefUUID);
        cVal.put(dateRequested, object.dateRequested);
        cVal.put(dueDate, object.dueDate);
        cVal.put(requestNotes, object.requestNotes);
        // The boolean is stored as 1 or 0; parseObjectFromCursor reads it back by comparing with
        // 1.
        cVal.put(isCompleted, object.isCompleted ? 1 : 0);
        cVal.put(completionTime, object.completionTime);
        cVal.put(completedEventUUID, object.completedEventUUID);
        cVal.put(workOrderNumber, object.workOrderNumber);
        cVal.put(assignedEmployeeUUID, object.assignedEmployeeUUID);
        cVal.put(assignedEmployeeName, object.assignedEmployeeName);
        return myDatabase.insertWithOnConflict(TABLE_NAME, null, cVal, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Unlike insertObject, this includes rowId. With CONFLICT_REPLACE, a row already holding that
     * _ID is deleted and the new values inserted in its place, e.g. rowId 7 replaces row 7
     * wholesale. If no such row exists, this simply inserts one. It returns the row id.
     */
    public long updateObject(WorkOrder object) {
        ContentValues cVal = new ContentValues();
        cVal.put(ID, object.rowId);
        cVal.put(SYNC_TIMESTAMP, object.syncTimestamp);
        cVal.put(FOREIGN_UUID, object.cloudUUID);
        cVal.put(eventName, object.eventName);
        cVal.put(eventTypeRef, object.eventTypeRef);
        cVal.put(eventGroupType, object.eventGroupType);
        cVal.put(equipmentRefUUID, object.equipmentRefUUID);
        cVal.put(dateRequested, object.dateRequested);
        cVal.put(dueDate, object.dueDate);
        cVal.put(requestNotes, object.requestNotes);
        cVal.put(isCompleted, object.isCompleted ? 1 : 0);
        cVal.put(completionTime, object.completionTime);
        cVal.put(completedEventUUID, object.completedEventUUID);
        cVal.put(workOrderNumber, object.workOrderNumber);
        cVal.put(assignedEmployeeUUID, object.assignedEmployeeUUID);
        cVal.put(assignedEmployeeName, object.assignedEmployeeName);
        return myDatabase.insertWithOnConflict(TABLE_NAME, null, cVal, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public WorkOrder fetchObject(String foreignUUID) throws SQLException {
        WorkOrder object = null;
        // The empty column array makes Android select all columns. Only the first matching row is
        // parsed; the result is null when nothing matches.
        Cursor cursor = myDatabase.query(true, TABLE_NAME, new String[]{}, FOREIGN_UUID + " = ?", new String[]{foreignUUID}, null, null, null, null);
        if (cursor.moveToFirst()) {
            object = parseObjectFromCursor(cursor);
        }
        // The cursor is closed on both the found and not-found paths.
        cursor.close();
        return object;
    }

    public ArrayList<WorkOrder> queryForAllObjects() {
        ArrayList<WorkOrder> returnList = new ArrayList<WorkOrder>();
        // Unfiltered read of every row, completed or not, in the order SQLite returns them.
        Cursor cursor = myDatabase.rawQuery("select * from WORK_ORDER", null);
        while (cursor.moveToNext()) {
            WorkOrder object = parseObjectFromCursor(cursor);
            returnList.add(object);
        }
        cursor.close();
        return returnList;
    }

    public ArrayList<WorkOrder> queryForWorkOrders(String equipmentUUID) {
        ArrayList<WorkOrder> returnList = new ArrayList<WorkOrder>();
        // Only open orders. The INT column gives integer affinity, so the text '0' is compared as
        // the integer 0 that insertObject stores for false.
        String query = "select * from WORK_ORDER where " + equipmentRefUUID + " = ? and " + isCompleted + " = '0'";
        // String.valueOf turns a null argument into the text "null", so a null UUID is bound as
        // that string rather than as SQL NULL.
        Cursor cursor = myDatabase.rawQuery(query, new String[]{String.valueOf(equipmentUUID)});
        while (cursor.moveToNext()) {
            WorkOrder object = parseObjectFromCursor(cursor);
            returnList.add(object);
        }
        cursor.close();
        return returnList;
    }

    /**
     * Same as the single-argument form, with eventTypeRef as an extra filter that must also match.
     */
    public ArrayList<WorkOrder> queryForWorkOrders(String equipmentUUID, String workOrderTypeUUID) {
        ArrayList<WorkOrder> returnList = new ArrayList<WorkOrder>();
        String query = "select * from WORK_ORDER where " + equipmentRefUUID + " = ? AND " + eventTypeRef + " = ? and " + isCompleted + " = '0'";
        Cursor cursor = myDatabase.rawQuery(query, new String[]{String.valueOf(equipmentUUID), String.valueOf(workOrderTypeUUID)});
        while (cursor.moveToNext()) {
            WorkOrder object = parseObjectFromCursor(cursor);
            returnList.add(object);
        }
        cursor.close();
        return returnList;
    }

    /**
     * Columns are found by name, so this works for both the select * queries and the query() call.
     * Every version 36 column must be present. Numeric columns that hold NULL read back as 0
     * through getLong.
     */
    private WorkOrder parseObjectFromCursor(Cursor cursor) {
        WorkOrder object = new WorkOrder();
        object.rowId = cursor.getLong(cursor.getColumnIndex(ID));
        object.syncTimestamp = cursor.getLong(cursor.getColumnIndex(SYNC_TIMESTAMP));
        object.cloudUUID = cursor.getString(cursor.getColumnIndex(FOREIGN_UUID));
        object.eventName = cursor.getString(cursor.getColumnIndex(eventName));
        object.eventTypeRef = cursor.getString(cursor.getColumnIndex(eventTypeRef));
        object.eventGroupType = cursor.getString(cursor.getColumnIndex(eventGroupType));
        object.equipmentRefUUID = cursor.getString(cursor.getColumnIndex(equipmentRefUUID));
        object.dateRequested = cursor.getLong(cursor.getColumnIndex(dateRequested));
        object.dueDate = cursor.getLong(cursor.getColumnIndex(dueDate));
        object.requestNotes = cursor.getString(cursor.getColumnIndex(requestNotes));
        // Only a stored 1 counts as completed; 0, NULL or any other number read as false.
        object.isCompleted = cursor.getInt(cursor.getColumnIndex(isCompleted)) == 1 ? true : false;
        object.completionTime = cursor.getLong(cursor.getColumnIndex(completionTime));
        object.completedEventUUID = cursor.getString(cursor.getColumnIndex(completedEventUUID));
        object.workOrderNumber = cursor.getString(cursor.getColumnIndex(workOrderNumber));
        object.assignedEmployeeUUID = cursor.getString(cursor.getColumnIndex(assignedEmployeeUUID));
        object.assignedEmployeeName = cursor.getString(cursor.getColumnIndex(assignedEmployeeName));
        return object;
    }
}
