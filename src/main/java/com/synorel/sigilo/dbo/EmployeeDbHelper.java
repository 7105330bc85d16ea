/*
 * Wraps a caller-supplied SQLiteDatabase to create the EMPLOYEE table and to add, replace, delete
 * and look up Employee rows. Lookups by company id, by UUID and in bulk all go through
 * parseEmployeeFromCursor, which maps columns by name into an Employee. The UNIQUE constraint on
 * COMPANY_ID shapes the writes: insertEmployee skips a duplicate id, while updateEmployee replaces
 * whichever rows clash.
 */
package com.synorel.sigilo.dbo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class EmployeeDbHelper {

    private SQLiteDatabase myDatabase;
    public static final String EMPLOYEE_TABLE = "EMPLOYEE";
    public static final String ID = "_id";
    public static final String EMPLOYEE_NAME = "NAME";
    /**
     * This column holds Employee.employeeId and is the one made UNIQUE in the schema; ID is the
     * separate row key.
     */
    public static final String EMPLOYEE_ID = "COMPANY_ID";
    public static final String EMPLOYEE_PIN = "PIN";
    public static final String FOREIGN_UUID = "FOREIGN_UUID";
    public static final String SYNC_TIMESTAMP = "SYNC_TIMESTAMP";

    public EmployeeDbHelper(SQLiteDatabase database) {
        this.myDatabase = database;
    }

    //------------- Database File Creations
    //--------------------------------------------------------------------------------------------
    public static final String createEmployeeTable4 = "CREATE TABLE IF NOT EXISTS " + EMPLOYEE_TABLE + " (" +
            ID + " INTEGER PRIMARY KEY," +
            EMPLOYEE_NAME + " TEXT," +
            EMPLOYEE_ID + " TEXT," +
            EMPLOYEE_PIN + " TEXT," +
            FOREIGN_UUID + " TEXT," +
            SYNC_TIMESTAMP + " LONG," +
            "UNIQUE(" + EMPLOYEE_ID + ")" +
            ");";

   public static void onCreate(SQLiteDatabase database, int dbVersion) {
       Log.d("DB", "Creating Employee Version: " +  dbVersion);
       // The table is created only when the target version is 4 or higher; IF NOT EXISTS makes a
       // repeated run harmless.
       if (dbVersion >= 4) {
           database.execSQL(createEmployeeTable4);
       }
    }

    public static void onUpgrade(SQLiteDatabase database, int oldDbVersion, int newDbVersion) {
        // A database upgraded from below version 4 gains the table; a later starting version skips
        // it.
        if (oldDbVersion < 4) {
            database.execSQL(createEmployeeTable4);
        }
    }


    // -----------------INSERT--------------------------
    public long insertEmployee(Employee employee) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(EMPLOYEE_NAME, employee.employeeName);
        contentValues.put(EMPLOYEE_ID, employee.employeeId);
        contentValues.put(EMPLOYEE_PIN, employee.password);
        contentValues.put(FOREIGN_UUID, employee.syncUUID);
        contentValues.put(SYNC_TIMESTAMP, employee.syncTimestamp);

        // With CONFLICT_IGNORE, inserting employeeId "A1" a second time leaves the first row
        // unchanged and returns -1 instead of throwing.
        return myDatabase.insertWithOnConflict(EMPLOYEE_TABLE, null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public long updateEmployee(Employee employee) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(ID, employee.dbRowId);
        contentValues.put(EMPLOYEE_NAME, employee.employeeName);
        contentValues.put(EMPLOYEE_ID, employee.employeeId);
        contentValues.put(EMPLOYEE_PIN, employee.password);
        contentValues.put(FOREIGN_UUID, employee.syncUUID);
        contentValues.put(SYNC_TIMESTAMP, employee.syncTimestamp);

        // The replace can be triggered by either _id or the UNIQUE COMPANY_ID. For example, saving
        // _id 3 with "A1" while row 5 already holds "A1" deletes both rows 3 and 5 and stores the
        // new row as id 3.
        return myDatabase.insertWithOnConflict(EMPLOYEE_TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteEmployee(Employee employee) {
        // Matches on the row id only and returns the number of rows removed.
        return myDatabase.delete(EMPLOYEE_TABLE, "_id = ?", new String[] { String.valueOf(employee.dbRowId) });
    }

    public Employee queryForEmployeeWithEmployeeId(String employeeId) {
        Employee company = null;
        Cursor cursor = null;
        try {
            // Because COMPANY_ID is UNIQUE, at most one non-null row matches; null is returned
            // when none does or a SQLException is caught.
            cursor = myDatabase.query(EMPLOYEE_TABLE, null, EMPLOYEE_ID + " = ?", new String[] { employeeId }, null, null, null);
            if (cursor.moveToFirst()) {
                company = parseEmployeeFromCursor(cursor);
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        return company;
    }

    public Employee queryForEmployeeWithUUID(String uuid) {
        Employee company = null;
        Cursor cursor = null;
        try {
            // FOREIGN_UUID is not unique, so only the first matching row is returned.
            cursor = myDatabase.query(EMPLOYEE_TABLE, null, FOREIGN_UUID + " = ?", new String[] { uuid }, null, null, null);
            if (cursor.moveToFirst()) {
                company = parseEmployeeFromCursor(cursor);
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        return company;
    }


    public ArrayList<Employee> queryForAllEmployees() {
        ArrayList<Employee> employeeList = new ArrayList<>();
        // Sorts with SQLite's default BINARY collation, which puts uppercase first ("Zoe" before
        // "adam"), unlike Customer's case-insensitive compareTo.
        final String selectQuery = "select * from " + EMPLOYEE_TABLE + " order by " + EMPLOYEE_NAME;
        Cursor c = myDatabase.rawQuery(selectQuery, null);

        // An empty table gives an empty list; a SQLException here reaches the caller.
        while (c.moveToNext()) {
            Employee employee = parseEmployeeFromCursor(c);
            employeeList.add(employee);
        }
        c.close();
        return employeeList;
    }


    private Employee parseEmployeeFromCursor(Cursor cursor) {
        int empId = cursor.getInt(cursor.getColumnIndex("_id"));
        String name = cursor.getString(cursor.getColumnIndex(EMPLOYEE_NAME));
        String employeeId = cursor.getString(cursor.getColumnIndex(EMPLOYEE_ID));
        // The PIN column fills the Employee password field.
        String password = cursor.getString(cursor.getColumnIndex(EMPLOYEE_PIN));
        String syncUUID = cursor.getString(cursor.getColumnIndex(FOREIGN_UUID));
        long syncTimeStamp = cursor.getLong(cursor.getColumnIndex(SYNC_TIMESTAMP));

        return new Employee(empId, name, employeeId, password, syncUUID, syncTimeStamp);
    }
}
