/*
 * Stores equipment maintenance events in an Android SQLite table named "event" and maps its rows
 * to and from EquipmentEvent objects. The static onCreate picks one full CREATE TABLE string by
 * schema version, and onUpgrade walks an older table forward with ALTER TABLE steps and two data
 * rewrites that fill in sync UUIDs. Instances hold a SQLiteDatabase for insert, replace, delete
 * and query calls, plus a DatabaseHelper that is passed to each parsed event. Every query turns
 * rows into objects through parseEquipmentEventFromCursor, which reads every column by name, so a
 * cursor must select all columns of the newest layout.
 */
package com.synorel.sigilo.dbo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.util.EquipmentEventDefaults;
import com.synorel.sigilo.util.ToolBox;

import java.util.ArrayList;

/**
 * The public string constants are the single source of column names, so the create strings, the
 * upgrade strings and the row mapping below stay consistent only while they all use these names.
 */
public class EquipmentEventDbHelper {
    /**
     * Other SQL in this class names the EVENT_TYPE and EQUIPMENT tables by literal, expecting each
     * to have an _id key and a FOREIGN_UUID column.
     */
    public static final String EVENT_TABLE = "event";

    public static final String ID = "id";
    /**
     * Local integer key of the event's type row; its portable counterpart is EVENT_TYPE_REF_UUID.
     */
    public static final String EVENT_TYPE_REF = "TYPE";
    public static final String EVENT_TYPE_REF_UUID = "EVENT_TYPE_UUID";
    public static final String EVENT_TIME = "TIME";
    /**
     * Local integer key of the equipment row; EQUIPMENT_REF_UUID holds the portable id that
     * queryForEventsInEquipment matches on.
     */
    public static final String EQUIPMENT_REF_ID = "EQUIPMENT_ID";
    public static final String EQUIPMENT_REF_UUID = "EQUIPMENT_UUID";
    public static final String EVENT_COST = "COST";
    /**
     * The event's own portable id, filled from EquipmentEvent.cloudUUID on write and from a
     * freshly generated UUID during the version 9 rewrite.
     */
    public static final String FOREIGN_UUID = "FOREIGN_UUID";
    /**
     * Compared with a strict greater-than in queryForEquipmentEventsNotSynced, so a row is
     * reported only when this value is past the caller's timestamp.
     */
    public static final String SYNC_TIMESTAMP = "SYNC_TIMESTAMP";
    public static final String NOTES = "NOTES";
    public static final String HOURMARK = "HOURMARK";
    /**
     * Soft-delete flag: deleteEquipmentEvent removes rows outright, while this flag and
     * DELETE_TIMESTAMP are only copied to and from EquipmentEvent.
     */
    public static final String IS_DELETED = "IS_DELETED";
    public static final String DELETE_TIMESTAMP = "DELETE_TIMESTAMP";
    public static final String EMPLOYEE_UUID = "EMPLOYEE_UUID";
    public static final String EVENT_DURATION = "EVENT_DURATION";
    public static final String PARTS_USED = "PARTS_USED";
    public static final String VENDOR = "VENDOR";

    /**
     * SQLite ALTER TABLE adds one column per statement, so each new column gets its own string and
     * onUpgrade runs them one after another.
     */
    public static final String upgradeEventsTableTo9 = "ALTER TABLE " + EVENT_TABLE + " ADD " + FOREIGN_UUID + " TEXT";
    public static final String upgradeEventsTableTo9Extra1 = "ALTER TABLE " + EVENT_TABLE + " ADD " + SYNC_TIMESTAMP + " LONG";
    public static final String upgradeEventsTableTo9Extra2 = "ALTER TABLE " + EVENT_TABLE + " ADD " + EQUIPMENT_REF_UUID + " TEXT";
    public static final String upgradeEventsTableTo9Extra3 = "ALTER TABLE " + EVENT_TABLE + " ADD " + EVENT_TYPE_REF_UUID + " TEXT";

    /**
     * Layout used only when onCreate gets exactly version 8; the ON DELETE CASCADE clauses take
     * effect only on a connection with SQLite foreign key enforcement turned on.
     */
    public static final String createEventsTable = "CREATE TABLE IF NOT EXISTS " + EVENT_TABLE + " (" +
            ID + " INTEGER PRIMARY KEY," +
            EVENT_TYPE_REF + " INTEGER NOT NULL, " +
            EVENT_TIME + " INTEGER NOT NULL, " +
            EQUIPMENT_REF_ID + "  INTEGER, " +
            EVENT_COST + " DOUBLE," +
            "FOREIGN KEY (" + EVENT_TYPE_REF + ") REFERENCES EVENT_TYPE(_id) ON DELETE CASCADE," +
            "FOREIGN KEY (" + EQUIPMENT_REF_ID + ") REFERENCES equipment(_id) ON DELETE CASCADE" +
            ");";
    /**
     * Version 8 layout plus the four columns added by the version 9 ALTER strings, so a fresh
     * install at 9 to 12 gets the same columns as an upgraded one.
     */
    public static final String createEventsTable9 = "CREATE TABLE IF NOT EXISTS " + EVENT_TABLE + " (" +
            ID + " INTEGER PRIMARY KEY," +
            EVENT_TYPE_REF + " INTEGER NOT NULL, " +
            EVENT_TIME + " INTEGER NOT NULL, " +
            EQUIPMENT_REF_ID + "  INTEGER, " +
            EVENT_COST + " DOUBLE," +
            FOREIGN_UUID + " TEXT," +
            EVENT_TYPE_REF_UUID + " TEXT," +
            EQUIPMENT_REF_UUID+ " TEXT," +
            SYNC_TIMESTAMP + " LONG, " +
            "FOREIGN KEY (" + EVENT_TYPE_REF + ") REFERENCES EVENT_TYPE(_id) ON DELETE CASCADE," +
            "FOREIGN KEY (" + EQUIPMENT_REF_ID + ") REFERENCES equipment(_id) ON DELETE CASCADE" +
            ");";

    /**
     * Version 13 adds a free-text notes column and an integer hour mark, read back as doneAtHour.
     */
    public static final String upgradeEventsTableTo13 = "ALTER TABLE " + EVENT_TABLE + " ADD " + NOTES + " TEXT";
    public static final String upgradeEventsTableTo13Extra1 = "ALTER TABLE " + EVENT_TABLE + " ADD " + HOURMARK + " INT";

    /**
     * Each createEventsTableN repeats the previous layout and adds the columns of the ALTER
     * strings for N; a new column needs a new ALTER string, a new create string, and a branch in
     * both onCreate and onUpgrade.
     */
    public static final String createEventsTable13 = "CREATE TABLE IF NOT EXISTS " + EVENT_TABLE + " (" +
            ID + " INTEGER PRIMARY KEY," +
            EVENT_TYPE_REF + " INTEGER NOT NULL, " +
            EVENT_TIME + " INTEGER NOT NULL, " +
            EQUIPMENT_REF_ID + "  INTEGER, " +
            EVENT_COST + " DOUBLE," +
            FOREIGN_UUID + " TEXT," +
            EVENT_TYPE_REF_UUID + " TEXT," +
            EQUIPMENT_REF_UUID + " TEXT," +
            SYNC_TIMESTAMP + " LONG, " +
            NOTES + " TEXT," +
            HOURMARK + " INT," +

            "FOREIGN KEY (" + EVENT_TYPE_REF + ") REFERENCES EVENT_TYPE(_id) ON DELETE CASCADE," +
            "FOREIGN KEY (" + EQUIPMENT_REF_ID + ") REFERENCES equipment(_id) ON DELETE CASCADE" +
            ");";

    /**
     * Rows that exist when this runs get IS_DELETED 0 through the column default.
     */
    public static final String upgradeEventsTableTo15 = "ALTER TABLE " + EVENT_TABLE + " ADD " + IS_DELETED + " INT DEFAULT 0";
    public static final String upgradeEventsTableTo15Extra1 = "ALTER TABLE " + EVENT_TABLE + " ADD " + DELETE_TIMESTAMP + " LONG";

    /**
     * Create string used for versions 15 to 19.
     */
    public static final String createEventsTable15 = "CREATE TABLE IF NOT EXISTS " + EVENT_TABLE + " (" +
            ID + " INTEGER PRIMARY KEY," +
            EVENT_TYPE_REF + " INTEGER NOT NULL, " +
            EVENT_TIME + " INTEGER NOT NULL, " +
            EQUIPMENT_REF_ID + "  INTEGER, " +
            EVENT_COST + " DOUBLE," +
            FOREIGN_UUID + " TEXT," +
            EVENT_TYPE_REF_UUID + " TEXT," +
            EQUIPMENT_REF_UUID + " TEXT," +
            SYNC_TIMESTAMP + " LONG, " +
            NOTES + " TEXT," +
            HOURMARK + " INT," +

            IS_DELETED + " INT," +
            DELETE_TIMESTAMP + " LONG," +

            "FOREIGN KEY (" + EVENT_TYPE_REF + ") REFERENCES EVENT_TYPE(_id) ON DELETE CASCADE," +
            "FOREIGN KEY (" + EQUIPMENT_REF_ID + ") REFERENCES equipment(_id) ON DELETE CASCADE" +
            ");";


    /**
     * Despite the suffix, onUpgrade runs this after upgradeEventsTableTo20, so EVENT_DURATION is
     * added before EMPLOYEE_UUID; column order does not affect the by-name reads in
     * parseEquipmentEventFromCursor.
     */
    public static final String upgradeEventsTableTo20Extra1 = "ALTER TABLE " + EVENT_TABLE + " ADD " + EMPLOYEE_UUID + " TEXT default ''";
    public static final String upgradeEventsTableTo20 = "ALTER TABLE " + EVENT_TABLE + " ADD " + EVENT_DURATION + " REAL default 0";

    /**
     * Create string used for versions 20 to 23; its defaults match the two version 20 ALTER
     * strings.
     */
    public static final String createEventsTable20 = "CREATE TABLE IF NOT EXISTS " + EVENT_TABLE + " (" +
            ID + " INTEGER PRIMARY KEY," +
            EVENT_TYPE_REF + " INTEGER NOT NULL, " +
            EVENT_TIME + " INTEGER NOT NULL, " +
            EQUIPMENT_REF_ID + "  INTEGER, " +
            EVENT_COST + " DOUBLE," +
            FOREIGN_UUID + " TEXT," +
            EVENT_TYPE_REF_UUID + " TEXT," +
            EQUIPMENT_REF_UUID + " TEXT," +
            SYNC_TIMESTAMP + " LONG, " +
            NOTES + " TEXT," +
            HOURMARK + " INT," +

            IS_DELETED + " INT," +
            DELETE_TIMESTAMP + " LONG," +

            EMPLOYEE_UUID + " TEXT default ''," +
            EVENT_DURATION + " REAL default 0, " +

            "FOREIGN KEY (" + EVENT_TYPE_REF + ") REFERENCES EVENT_TYPE(_id) ON DELETE CASCADE," +
            "FOREIGN KEY (" + EQUIPMENT_REF_ID + ") REFERENCES equipment(_id) ON DELETE CASCADE" +
            ");";

    /**
     * Version 24 adds the parts text, defaulting to an empty string for existing rows.
     */
    public static final String upgradeEventsTableTo24 = "ALTER TABLE " + EVENT_TABLE + " ADD " + PARTS_USED + " TEXT default ''";

    /**
     * Create string used for versions 24 to 34.
     */
    public static final String createEventsTable24 = "CREATE TABLE IF NOT EXISTS " + EVENT_TABLE + " (" +
            ID + " INTEGER PRIMARY KEY," +
            EVENT_TYPE_REF + " INTEGER NOT NULL, " +
            EVENT_TIME + " INTEGER NOT NULL, " +
            EQUIPMENT_REF_ID + "  INTEGER, " +
            EVENT_COST + " DOUBLE," +
            FOREIGN_UUID + " TEXT," +
            EVENT_TYPE_REF_UUID + " TEXT," +
            EQUIPMENT_REF_UUID + " TEXT," +
            SYNC_TIMESTAMP + " LONG, " +
            NOTES + " TEXT," +
            HOURMARK + " INT," +

            IS_DELETED + " INT," +
            DELETE_TIMESTAMP + " LONG," +

            EMPLOYEE_UUID + " TEXT default ''," +
            EVENT_DURATION + " REAL default 0, " +

            PARTS_USED + " TEXT default ''," +

            "FOREIGN KEY (" + EVENT_TYPE_REF + ") REFERENCES EVENT_TYPE(_id) ON DELETE CASCADE," +
            "FOREIGN KEY (" + EQUIPMENT_REF_ID + ") REFERENCES equipment(_id) ON DELETE CASCADE" +
            ");";

    /**
     * Version 35 adds the vendor text column, the last column written by insertEvent and
     * updateEvent.
     */
    public static final String upgradeEventsTableTo35 = "ALTER TABLE " + EVENT_TABLE + " ADD " + VENDOR + " TEXT default ''";

    /**
     * Newest layout; onCreate uses it for every version from 35 up, so a later column needs a new
     * upper bound on this branch.
     */
    public static final String createEventsTable35 = "CREATE TABLE IF NOT EXISTS " + EVENT_TABLE + " (" +
            ID + " INTEGER PRIMARY KEY," +
            EVENT_TYPE_REF + " INTEGER NOT NULL, " +
            EVENT_TIME + " INTEGER NOT NULL, " +
            EQUIPMENT_REF_ID + "  INTEGER, " +
            EVENT_COST + " DOUBLE," +
            FOREIGN_UUID + " TEXT," +
            EVENT_TYPE_REF_UUID + " TEXT," +
            EQUIPMENT_REF_UUID + " TEXT," +
            SYNC_TIMESTAMP + " LONG, " +
            NOTES + " TEXT," +
            HOURMARK + " INT," +

            IS_DELETED + " INT," +
            DELETE_TIMESTAMP + " LONG," +

            EMPLOYEE_UUID + " TEXT default ''," +
            EVENT_DURATION + " REAL default 0, " +

            PARTS_USED + " TEXT default ''," +

            VENDOR + " TEXT default ''," +

            "FOREIGN KEY (" + EVENT_TYPE_REF + ") REFERENCES EVENT_TYPE(_id) ON DELETE CASCADE," +
            "FOREIGN KEY (" + EQUIPMENT_REF_ID + ") REFERENCES equipment(_id) ON DELETE CASCADE" +
            ");";


    /**
     * Target of every write and query made by instance methods; this class neither opens nor
     * closes it.
     */
    private SQLiteDatabase myDatabase;
    /**
     * Passed only to the event's getEventType and getWorker calls during parsing.
     */
    private DatabaseHelper databaseWrapper;

    public EquipmentEventDbHelper(SQLiteDatabase database, DatabaseHelper wrapper) {
        myDatabase = database;
        databaseWrapper = wrapper;
    }

    /**
     * Picks exactly one create string by version range; for example, version 22 falls in 20 to 23
     * and gets createEventsTable20, while any version below 8 matches no branch and creates
     * nothing.
     */
    public static void onCreate(SQLiteDatabase db, int version) {
        Log.d("DB","Creating Equipment Version: "+version);
        if (version == 8) {
            db.execSQL(createEventsTable);
        }else if (version>=9 && version<13){
            db.execSQL(createEventsTable9);
        }else if (version>=13 && version <15) {
            db.execSQL(createEventsTable13);
        }else if (version>=15 && version < 20){
            db.execSQL(createEventsTable15);
        }else if (version>=20 && version < 24) {
            db.execSQL(createEventsTable20);
        }else if (version>=24 && version < 35){
            db.execSQL(createEventsTable24);
        }else if (version>=35){
            db.execSQL(createEventsTable35);
        }
    }
    /**
     * Each block tests oldVersion alone, so every step above the old version runs in ascending
     * order, up to version 35 whatever newVersion is; for example, oldVersion 14 runs the 15, 20,
     * 21, 24 and 35 blocks. Order matters because the version 21 rewrite uses columns added by the
     * version 9 block.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("DB", "Upgrading Events Version: "+newVersion);
        if (oldVersion < 9) {
            //make all the events a part of the new generation ready for syncs
            db.execSQL(upgradeEventsTableTo9);
            db.execSQL(upgradeEventsTableTo9Extra1);
            db.execSQL(upgradeEventsTableTo9Extra2);
            db.execSQL(upgradeEventsTableTo9Extra3);
            // Rewrites every existing row after its four new columns are added, taking the type
            // and equipment UUIDs from the FOREIGN_UUID column of the referenced rows, so
            // EVENT_TYPE and EQUIPMENT must already have that column here.
            Cursor oldEquipment = db.rawQuery("select * from " + EVENT_TABLE, null);
            while (oldEquipment.moveToNext()) {
                long id = oldEquipment.getLong(oldEquipment.getColumnIndex(EquipmentEventDbHelper.ID));
                long typeRef = oldEquipment.getLong(oldEquipment.getColumnIndex(EquipmentEventDbHelper.EVENT_TYPE_REF));
                long eventTime = oldEquipment.getLong(oldEquipment.getColumnIndex(EquipmentEventDbHelper.EVENT_TIME));
                long equipmentRef = oldEquipment.getLong(oldEquipment.getColumnIndex(EquipmentEventDbHelper.EQUIPMENT_REF_ID));
                double eventCost = oldEquipment.getDouble(oldEquipment.getColumnIndex(EquipmentEventDbHelper.EVENT_COST));
                // typeRef and equipmentRef are longs, so they enter the SQL as plain numeric
                // literals.
                Cursor typeCursor = db.rawQuery("select * from EVENT_TYPE where _id = " + typeRef, null);
                // A row whose type or equipment row is missing is skipped and keeps null in all
                // four new columns.
                if (typeCursor.moveToFirst()) {
                    String eventRefUUID = typeCursor.getString(typeCursor.getColumnIndex("FOREIGN_UUID"));
                    Cursor equipCursor = db.rawQuery("select * from EQUIPMENT where _id = " + equipmentRef, null);
                    if (equipCursor.moveToFirst()) {
                        String equipRefUUID = equipCursor.getString(equipCursor.getColumnIndex("FOREIGN_UUID"));
                        ContentValues values = new ContentValues();
                        // Putting the existing id makes CONFLICT_REPLACE delete and re-insert that
                        // same row; only version 8 and 9 columns exist at this point, so every
                        // column is rewritten and nothing is lost.
                        values.put(EquipmentEventDbHelper.ID, id);
                        values.put(EquipmentEventDbHelper.EVENT_TYPE_REF, typeRef);
                        values.put(EquipmentEventDbHelper.EVENT_TYPE_REF_UUID, eventRefUUID);
                        values.put(EquipmentEventDbHelper.EVENT_TIME, eventTime);
                        values.put(EquipmentEventDbHelper.EQUIPMENT_REF_ID, equipmentRef);
                        values.put(EquipmentEventDbHelper.EQUIPMENT_REF_UUID, equipRefUUID);
                        values.put(EquipmentEventDbHelper.EVENT_COST, eventCost);
                        values.put(EquipmentEventDbHelper.FOREIGN_UUID, ToolBox.generateUUID());
                        // Stamping the current time makes each rewritten row newer than any sync
                        // time recorded before the upgrade.
                        values.put(EquipmentEventDbHelper.SYNC_TIMESTAMP, System.currentTimeMillis());
                        db.insertWithOnConflict(EVENT_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                    equipCursor.close();
                }
                typeCursor.close();
            }
            oldEquipment.close();
        }
        if (oldVersion < 13){
            db.execSQL(upgradeEventsTableTo13);
            db.execSQL(upgradeEventsTableTo13Extra1);
        }
        if (oldVersion < 15){
            db.execSQL(upgradeEventsTableTo15);
            db.execSQL(upgradeEventsTableTo15Extra1);
        }
        if (oldVersion < 20) {
            db.execSQL(upgradeEventsTableTo20);
            db.execSQL(upgradeEventsTableTo20Extra1);
        }
        if (oldVersion < 21) {
            // Read once, so every row rewritten in this step shares the same SYNC_TIMESTAMP.
            long timeNow = System.currentTimeMillis();
            //point events of the local default event types at the cloud UUIDs and mark them dirty (newer than last sync time)
            for (EquipmentEventType eventType : EquipmentEventDefaults.getAllEquipmentEventDefaults().values()) {

                // Finds the local type row by TYPE and GROUPTYPE names; only the first match is
                // used, and a default with no match leaves its events unchanged.
                Cursor typeCursor = db.rawQuery("select "
                        + "FOREIGN_UUID FROM EVENT_TYPE where "
                        + "TYPE = '" + eventType.eventTypeName + "' and "
                        + "GROUPTYPE = '" + eventType.eventGroupType + "' ", null);
                if (typeCursor.moveToFirst()) {
                    String localUuid = typeCursor.getString(typeCursor.getColumnIndex("FOREIGN_UUID"));
                    // Every event pointing at the local type's UUID is moved to the default's
                    // cloudUUID, with its sync stamp raised to timeNow.
                    String updateEventQuery = "UPDATE " + EVENT_TABLE + " SET " + EVENT_TYPE_REF_UUID + " = '" + eventType.cloudUUID + "', " + SYNC_TIMESTAMP + " = "+timeNow+" WHERE "+EVENT_TYPE_REF_UUID+" = '"+localUuid+"'";
                    db.execSQL(updateEventQuery);
                }
                typeCursor.close();
            }
        }
        if(oldVersion < 24) {
            db.execSQL(upgradeEventsTableTo24);
        }
        if(oldVersion < 35) {
            db.execSQL(upgradeEventsTableTo35);
        }
    }


    /**
     * Leaves out ID, so SQLite assigns the next key for the INTEGER PRIMARY KEY and insertOrThrow
     * returns it; a failed insert throws SQLException instead of returning -1.
     */
    public long insertEvent(EquipmentEvent event){
        ContentValues values = new ContentValues();
        values.put(EquipmentEventDbHelper.EVENT_TYPE_REF, event.typeRef);
        values.put(EquipmentEventDbHelper.EVENT_TYPE_REF_UUID, event.typeRefUUID);
        values.put(EquipmentEventDbHelper.EVENT_TIME, event.time);
        values.put(EquipmentEventDbHelper.EQUIPMENT_REF_ID, event.equipmentID);
        values.put(EquipmentEventDbHelper.EQUIPMENT_REF_UUID, event.equipmentUUID);
        values.put(EquipmentEventDbHelper.EVENT_COST, event.cost);
        values.put(EquipmentEventDbHelper.FOREIGN_UUID, event.cloudUUID);
        values.put(EquipmentEventDbHelper.SYNC_TIMESTAMP, event.syncTimestamp);
        values.put(EquipmentEventDbHelper.NOTES, event.notes);
        values.put(EquipmentEventDbHelper.HOURMARK, event.doneAtHour);
        values.put(EquipmentEventDbHelper.IS_DELETED, event.isDeleted);
        values.put(EquipmentEventDbHelper.DELETE_TIMESTAMP, event.deleteTime);
        values.put(EquipmentEventDbHelper.EVENT_DURATION, event.eventDuration);
        values.put(EquipmentEventDbHelper.EMPLOYEE_UUID, event.employeeUUID);
        values.put(EquipmentEventDbHelper.PARTS_USED, event.partsUsed);
        values.put(EquipmentEventDbHelper.VENDOR, event.vendor);
        return myDatabase.insertOrThrow(EquipmentEventDbHelper.EVENT_TABLE, null, values);
    }

    /**
     * Performs an insert with CONFLICT_REPLACE, not an UPDATE: when a row with event.id exists it
     * is deleted and a new row written, otherwise a new row is created with that id. Every column
     * is put because the replaced row keeps none of its old values; the return is the row id, or
     * -1 on error.
     */
    public long updateEvent(EquipmentEvent event){
        ContentValues values = new ContentValues();
        values.put(EquipmentEventDbHelper.ID, event.id);
        values.put(EquipmentEventDbHelper.EVENT_TYPE_REF, event.typeRef);
        values.put(EquipmentEventDbHelper.EVENT_TYPE_REF_UUID, event.typeRefUUID);
        values.put(EquipmentEventDbHelper.EVENT_TIME, event.time);
        values.put(EquipmentEventDbHelper.EQUIPMENT_REF_ID, event.equipmentID);
        values.put(EquipmentEventDbHelper.EQUIPMENT_REF_UUID, event.equipmentUUID);
        values.put(EquipmentEventDbHelper.EVENT_COST, event.cost);
        values.put(EquipmentEventDbHelper.FOREIGN_UUID, event.cloudUUID);
        values.put(EquipmentEventDbHelper.SYNC_TIMESTAMP, event.syncTimestamp);
        values.put(EquipmentEventDbHelper.NOTES, event.notes);
        values.put(EquipmentEventDbHelper.HOURMARK, event.doneAtHour);

        values.put(EquipmentEventDbHelper.IS_DELETED, event.isDeleted);
        values.put(EquipmentEventDbHelper.DELETE_TIMESTAMP, event.deleteTime);
        values.put(EquipmentEventDbHelper.EVENT_DURATION, event.eventDuration);
        values.put(EquipmentEventDbHelper.EMPLOYEE_UUID, event.employeeUUID);
        values.put(EquipmentEventDbHelper.PARTS_USED, event.partsUsed);
        values.put(EquipmentEventDbHelper.VENDOR, event.vendor);

        return myDatabase.insertWithOnConflict(EquipmentEventDbHelper.EVENT_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }


    /**
     * Removes the row for good with a bound id argument; a missing id deletes nothing and raises
     * no error.
     */
    public void deleteEquipmentEvent(long eventID){
        myDatabase.delete(EquipmentEventDbHelper.EVENT_TABLE, EquipmentEventDbHelper.ID + " = ?", new String[]{String.valueOf(eventID)});
    }

    /**
     * Reads the cursor's current row without moving it. The constructor takes the first nine
     * columns, getEventType and getWorker then run with the wrapper before notes, hour mark,
     * delete fields, duration, employee, parts and vendor are assigned.
     */
    public EquipmentEvent parseEquipmentEventFromCursor(Cursor cursor){
        long id = cursor.getLong(cursor.getColumnIndex(EquipmentEventDbHelper.ID));
        long typeRef = cursor.getLong(cursor.getColumnIndex(EquipmentEventDbHelper.EVENT_TYPE_REF));
        String typeRefUUID = cursor.getString(cursor.getColumnIndex(EquipmentEventDbHelper.EVENT_TYPE_REF_UUID));
        long eventTime = cursor.getLong(cursor.getColumnIndex(EquipmentEventDbHelper.EVENT_TIME));
        long eventEquipmentRef = cursor.getLong(cursor.getColumnIndex(EquipmentEventDbHelper.EQUIPMENT_REF_ID));
        String equipRefUUID = cursor.getString(cursor.getColumnIndex(EquipmentEventDbHelper.EQUIPMENT_REF_UUID));
        double eventCost = cursor.getDouble(cursor.getColumnIndex(EquipmentEventDbHelper.EVENT_COST));
        String foreignUUID = cursor.getString(cursor.getColumnIndex(EquipmentEventDbHelper.FOREIGN_UUID));
        long timeStamp = cursor.getLong(cursor.getColumnIndex(EquipmentEventDbHelper.SYNC_TIMESTAMP));
        String notes = cursor.getString(cursor.getColumnIndex(EquipmentEventDbHelper.NOTES));
        int hourMark = cursor.getInt(cursor.getColumnIndex(EquipmentEventDbHelper.HOURMARK));

        // IS_DELETED is copied as the stored integer, so a caller tests it against 0 rather than
        // reading a boolean.
        int isDeteled = cursor.getInt(cursor.getColumnIndex(EquipmentEventDbHelper.IS_DELETED));
        long deleteTime = cursor.getLong(cursor.getColumnIndex(EquipmentEventDbHelper.DELETE_TIMESTAMP));
        String employeeUUID = cursor.getString(cursor.getColumnIndex(EquipmentEventDbHelper.EMPLOYEE_UUID));
        double eventDura = cursor.getDouble(cursor.getColumnIndex(EquipmentEventDbHelper.EVENT_DURATION));

        EquipmentEvent objectToReturn = new EquipmentEvent(id, typeRef, typeRefUUID, eventTime, eventEquipmentRef, equipRefUUID, eventCost, foreignUUID, timeStamp);
        objectToReturn.getEventType(databaseWrapper);
        objectToReturn.getWorker(databaseWrapper);

        objectToReturn.notes = notes;
        objectToReturn.doneAtHour = hourMark;
        objectToReturn.isDeleted = isDeteled;
        objectToReturn.deleteTime = deleteTime;

        objectToReturn.eventDuration = eventDura;
        // A null employee UUID is not copied, so the object keeps whatever employeeUUID
        // EquipmentEvent starts with.
        if (employeeUUID != null){
            objectToReturn.employeeUUID = employeeUUID;
        }
        // Parts and vendor are copied as stored, with no null check, unlike employeeUUID.
        objectToReturn.partsUsed = cursor.getString(cursor.getColumnIndex((EquipmentEventDbHelper.PARTS_USED)));
        objectToReturn.vendor = cursor.getString(cursor.getColumnIndex(EquipmentEventDbHelper.VENDOR));

        return objectToReturn;
    }

    /**
     * The argument is matched against EQUIPMENT.ASSET_NUMBER among rows with IS_DELETED 0; that
     * equipment's FOREIGN_UUID selects the events, newest EVENT_TIME first. With no matching
     * equipment the subquery yields NULL, the comparison matches nothing and the list is empty;
     * the events' own IS_DELETED is not filtered.
     */
    public ArrayList<EquipmentEvent> queryForEventsInEquipment(String equipmentID) {
        ArrayList<EquipmentEvent> equipmentEvents = new ArrayList<EquipmentEvent>();
        String query = "select * from " + EquipmentEventDbHelper.EVENT_TABLE + " where "
                + EquipmentEventDbHelper.EQUIPMENT_REF_UUID +
                " = (select FOREIGN_UUID"
                + " from EQUIPMENT"
                + " where ASSET_NUMBER = ?"
                + " AND IS_DELETED = 0"
                + ") ORDER BY " + EVENT_TIME + " DESC";
        // The asset number is bound as a parameter rather than concatenated into the SQL.
        Cursor cursor = myDatabase.rawQuery(query, new String[]{String.valueOf(equipmentID)});
        while (cursor.moveToNext()) {
            EquipmentEvent event = parseEquipmentEventFromCursor(cursor);
            equipmentEvents.add(event);
        }
        cursor.close();
        return equipmentEvents;
    }

    /**
     * Returns every row, soft-deleted ones included, in no set order.
     */
    public ArrayList<EquipmentEvent> queryForEquipmentEvents() {
        ArrayList<EquipmentEvent> equipmentEvents = new ArrayList<EquipmentEvent>();
        String query = "select * from " + EquipmentEventDbHelper.EVENT_TABLE;
        Cursor cursor = myDatabase.rawQuery(query, null);
        while (cursor.moveToNext()) {
            EquipmentEvent event = parseEquipmentEventFromCursor(cursor);
            equipmentEvents.add(event);
        }
        cursor.close();
        return equipmentEvents;
    }

    /**
     * Strictly greater than: with timestamp 1000, rows stamped 1001 are returned and rows stamped
     * 1000 are not. Rows with a NULL SYNC_TIMESTAMP never match, and rows with IS_DELETED set are
     * included.
     */
    public ArrayList<EquipmentEvent> queryForEquipmentEventsNotSynced(long timestamp) {
        ArrayList<EquipmentEvent> equipmentEvents = new ArrayList<EquipmentEvent>();
        String query = "select * from " + EquipmentEventDbHelper.EVENT_TABLE + " where " + EquipmentEventDbHelper.SYNC_TIMESTAMP + " > " + timestamp;
        Cursor cursor = myDatabase.rawQuery(query, null);
        while (cursor.moveToNext()) {
            EquipmentEvent event = parseEquipmentEventFromCursor(cursor);
            equipmentEvents.add(event);
        }
        cursor.close();
        return equipmentEvents;
    }
}
