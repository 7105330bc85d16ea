/*
 * Wraps a caller-supplied SQLiteDatabase to create the CUSTOMER table and to insert, replace,
 * delete and read Customer rows. The static onCreate and onUpgrade take the database as an
 * argument and need no instance, while the instance methods all work on the database given to the
 * constructor. Every read goes through parseCustomerFromCursor, which maps columns by name back
 * into a Customer. Rows are keyed by the integer _id, and FOREIGN_UUID and SYNC_TIMESTAMP are
 * stored alongside for lookups by UUID.
 */
package com.synorel.sigilo.dbo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class CustomerDbHelper
{
    /**
     * Supplied by the caller; this class never opens or closes it.
     */
    private SQLiteDatabase myDatabase;
    public static final String CUSTOMER_TABLE = "CUSTOMER";
    public static final String ID = "_id";
    public static final String CUSTOMER_NAME = "NAME";
    public static final String CUSTOMER_CONTACT_NAME = "CONTACT_NAME";
    public static final String PRIMARY_PHONE = "PRIMARY_PHONE";
    public static final String SECONDARY_PHONE = "SECONDARY_PHONE";
    public static final String FOREIGN_UUID = "FOREIGN_UUID";
    public static final String SYNC_TIMESTAMP = "SYNC_TIMESTAMP";

    public CustomerDbHelper(SQLiteDatabase database) {
        this.myDatabase = database;
    }

    //------------- Database File Creations
    //--------------------------------------------------------------------------------------------
    public static final String createCustomerTable4 = "CREATE TABLE IF NOT EXISTS " + CUSTOMER_TABLE + " (" +
            ID + " INTEGER PRIMARY KEY," +
            CUSTOMER_NAME + " TEXT," +
            CUSTOMER_CONTACT_NAME + " TEXT," +
            PRIMARY_PHONE + " TEXT," +
            SECONDARY_PHONE + " TEXT," +
            FOREIGN_UUID + " TEXT," +
            SYNC_TIMESTAMP + " LONG" +
            ");";

    public static void onCreate(SQLiteDatabase database, int dbVersion) {
        Log.d("DB", "Creating Employee Version: " +  dbVersion);
        // The table is created only when the target version is 4 or higher; for a lower version
        // nothing happens here. CREATE TABLE IF NOT EXISTS makes a repeated run harmless.
        if (dbVersion >= 4) {
            database.execSQL(createCustomerTable4);
        }
    }

    public static void onUpgrade(SQLiteDatabase database, int oldDbVersion, int newDbVersion) {
        // A database upgraded from below version 4 gains the table; an upgrade starting at 4 or
        // above does not run the statement.
        if (oldDbVersion < 4) {
            database.execSQL(createCustomerTable4);
        }
    }

    // -----------------INSERT--------------------------
    public long insertCustomer(Customer customer) {
        // _id is left out, so SQLite assigns the next row id, and insertOrThrow returns it; a
        // failure raises SQLException instead of returning -1.
        ContentValues contentValues = new ContentValues();
        contentValues.put(CUSTOMER_NAME, customer.name);
        contentValues.put(CUSTOMER_CONTACT_NAME, customer.contactName);
        contentValues.put(PRIMARY_PHONE, customer.primaryPhoneNumber);
        contentValues.put(SECONDARY_PHONE, customer.secondaryPhoneNumber);
        contentValues.put(FOREIGN_UUID, customer.syncUUID);
        contentValues.put(SYNC_TIMESTAMP, customer.syncTimestamp);

        return myDatabase.insertOrThrow(CUSTOMER_TABLE, null, contentValues);
    }

    public long updateCustomer(Customer customer) {
        ContentValues contentValues = new ContentValues();
        // Including _id makes the INTEGER PRIMARY KEY the conflict target. CONFLICT_REPLACE
        // deletes an existing row with that id and inserts this one, so every column is
        // overwritten; if no row has that id, a new row is created with it. The result is the row
        // id.
        contentValues.put(ID, customer.dbRowId);
        contentValues.put(CUSTOMER_NAME, customer.name);
        contentValues.put(CUSTOMER_CONTACT_NAME, customer.contactName);
        contentValues.put(PRIMARY_PHONE, customer.primaryPhoneNumber);
        contentValues.put(SECONDARY_PHONE, customer.secondaryPhoneNumber);
        contentValues.put(FOREIGN_UUID, customer.syncUUID);
        contentValues.put(SYNC_TIMESTAMP, customer.syncTimestamp);

        return myDatabase.insertWithOnConflict(CUSTOMER_TABLE, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteCustomer(Customer customer) {
        // Matches on the row id only and returns the number of rows removed, which is 0 when the
        // id is absent.
        return myDatabase.delete(CUSTOMER_TABLE, "_id = ?", new String[] { String.valueOf(customer.dbRowId) });
    }

    public Customer queryForCustomer(int customerId) {
        Customer customer = null;
        Cursor cursor = null;
        try {
            // customerId + "" turns the int into the string bind argument. Only the first matching
            // row is parsed, and null is returned when no row matches or a SQLException is caught.
            cursor = myDatabase.query(CUSTOMER_TABLE, null, ID + "=?", new String[]{customerId + ""}, null, null, null);
            if (cursor.moveToFirst()) {
                customer = parseCustomerFromCursor(cursor);
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        return customer;
    }

    public Customer queryForCustomerByUUID(String uuid) {
        Customer customer = null;
        Cursor cursor = null;
        try {
            // uuid + "" turns a null uuid into the text "null" rather than passing null as a bind
            // argument. FOREIGN_UUID has no UNIQUE constraint, so when several rows share a UUID
            // only the first one returned is used.
            cursor = myDatabase.query(CUSTOMER_TABLE, null, FOREIGN_UUID + "=?", new String[]{uuid + ""}, null, null, null);
            if (cursor.moveToFirst()) {
                customer = parseCustomerFromCursor(cursor);
            }
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        return customer;
    }

    public ArrayList<Customer> queryForAllCustomers() {
        ArrayList<Customer> customerList = new ArrayList<>();
        final String selectQuery = "select * from " + CUSTOMER_TABLE;
        // There is no ORDER BY, and a SQLException here reaches the caller rather than being
        // caught.
        Cursor c = myDatabase.rawQuery(selectQuery, null);

        // moveToNext starts from before the first row, so each row is visited once; an empty table
        // yields an empty list.
        while (c.moveToNext()) {
            Customer customer = parseCustomerFromCursor(c);
            customerList.add(customer);
        }
        c.close();
        return customerList;
    }

    private Customer parseCustomerFromCursor(Cursor cursor) {
        // Columns are looked up by name, which works for select * and for a query with a null
        // column list. The local ID hides the class constant inside this method.
        final int ID = cursor.getInt(cursor.getColumnIndex("_id"));
        final String name = cursor.getString(cursor.getColumnIndex(CUSTOMER_NAME));
        final String contactName = cursor.getString(cursor.getColumnIndex(CUSTOMER_CONTACT_NAME));
        final String primaryPhone = cursor.getString(cursor.getColumnIndex(PRIMARY_PHONE));
        final String secondaryPhone = cursor.getString(cursor.getColumnIndex(SECONDARY_PHONE));
        final String sync_uuid = cursor.getString(cursor.getColumnIndex(FOREIGN_UUID));
        final long sync_timestamp = cursor.getLong(cursor.getColumnIndex(SYNC_TIMESTAMP));

        return new Customer(ID, name, contactName, primaryPhone, secondaryPhone, sync_uuid, sync_timestamp);

    }
}
