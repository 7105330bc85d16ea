/*
 * Stores and loads vehicle inspection records in the VEHICLE_INSPECTION SQLite table, with one
 * column per field of a VehicleInspection. The static onCreate and onUpgrade hooks create the
 * table only at schema version 33 or later. An instance wraps a database handle that the caller
 * opens. The insert and update methods build ContentValues with the same column mapping that
 * parseObjectFromCursor reverses: booleans become 1 or 0, and InspectionCondition values become
 * their ordinal. The fetch and query methods turn rows back into objects, apart from the
 * per-equipment query, which hands back a raw Cursor.
 */
package com.synorel.sigilo.dbo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public class VehicleInspectionDbHelper
{
    public static final String TABLE_NAME = "VEHICLE_INSPECTION";
    public static final String ID = "_id";
    public static final String SYNC_TIMESTAMP = "SYNC_TIMESTAMP";
    public static final String FOREIGN_UUID = "FOREIGN_UUID";

    public static final String equipmentUUID = "equipmentUUID";
    public static final String doneAtTime = "doneAtTime";

    public static final String employeeName = "employeeName";
    public static final String employeeUUID = "employeeUUID";

    public static final String checkedHorn = "checkedHorn";
    public static final String checkedWipers = "checkedWipers";
    public static final String checkedTurnSignals = "checkedTurnSignals";
    public static final String checkedHeadLights = "checkedHeadLights";
    public static final String checkedRunningLights = "checkedRunningLights";
    public static final String checkedBrakeLights = "checkedBrakeLights";

    public static final String operationalIssues = "operationalIssues";

    public static final String coolantAdded = "coolantAdded";
    public static final String oilAdded = "oilAdded";
    public static final String powerSteeringAdded = "powerSteeringAdded";
    public static final String transmissionAdded = "transmissionAdded";
    public static final String brakeFluidAdded = "brakeFluidAdded";

    public static final String driversFrontPSI = "driversFrontPSI";
    public static final String passengersFrontPSI = "passengersFrontPSI";
    public static final String driversInnerPSI = "driversInnerPSI";
    public static final String passengersInnerPSI = "passengersInnerPSI";
    public static final String driversOuterPSI = "driversOuterPSI";
    public static final String passengersOuterPSI = "passengersOuterPSI";

    public static final String wiperBladesCondition = "wiperBladesCondition";
    public static final String windshieldCondition = "windshieldCondition";
    public static final String rampCondition = "rampCondition";

    public static final String didCleanCab = "didCleanCab";
    public static final String didCleanBed = "didCleanBed";

    /**
     * Column types follow the mapping used by insertObject and parseObjectFromCursor: the checked
     * and added flags hold 1 or 0, the condition columns hold InspectionCondition ordinals, and
     * the tyre pressures are kept as free TEXT rather than numbers. IF NOT EXISTS lets both
     * onCreate and onUpgrade run this statement without failing when the table is already there.
     */
    public static final String createVehicleInspectionTable = "CREATE TABLE IF NOT EXISTS " + VehicleInspectionDbHelper.TABLE_NAME + " (" + VehicleInspectionDbHelper.ID + " INTEGER PRIMARY KEY,"
            + VehicleInspectionDbHelper.SYNC_TIMESTAMP + " LONG, " + VehicleInspectionDbHelper.FOREIGN_UUID + " TEXT, "
            + VehicleInspectionDbHelper.equipmentUUID + " TEXT, "
            + VehicleInspectionDbHelper.doneAtTime + " LONG, "
            + VehicleInspectionDbHelper.employeeName + " TEXT, "
            + VehicleInspectionDbHelper.employeeUUID + " TEXT, "
            + VehicleInspectionDbHelper.checkedHorn + " INT, "
            + VehicleInspectionDbHelper.checkedWipers + " INT, "
            + VehicleInspectionDbHelper.checkedTurnSignals + " INT, "
            + VehicleInspectionDbHelper.checkedHeadLights + " INT, "
            + VehicleInspectionDbHelper.checkedRunningLights + " INT, "
            + VehicleInspectionDbHelper.checkedBrakeLights + " INT, "
            + VehicleInspectionDbHelper.operationalIssues + " TEXT, "
            + VehicleInspectionDbHelper.coolantAdded + " INT, "
            + VehicleInspectionDbHelper.oilAdded + " INT, "
            + VehicleInspectionDbHelper.powerSteeringAdded + " INT, "
            + VehicleInspectionDbHelper.transmissionAdded + " INT, "
            + VehicleInspectionDbHelper.brakeFluidAdded + " INT, "
            + VehicleInspectionDbHelper.driversFrontPSI + " TEXT, "
            + VehicleInspectionDbHelper.passengersFrontPSI + " TEXT, "
            + VehicleInspectionDbHelper.driversInnerPSI + " TEXT, "
            + VehicleInspectionDbHelper.passengersInnerPSI + " TEXT, "
            + VehicleInspectionDbHelper.driversOuterPSI + " TEXT, "
            + VehicleInspectionDbHelper.passengersOuterPSI + " TEXT, "
            + VehicleInspectionDbHelper.wiperBladesCondition + " INT, "
            + VehicleInspectionDbHelper.windshieldCondition + " INT, "
            + VehicleInspectionDbHelper.rampCondition + " INT, "
            + VehicleInspectionDbHelper.didCleanCab + " INT, "
            + VehicleInspectionDbHelper.didCleanBed + " INT);";

    /**
     * Every instance method reads and writes through this handle; the helper never opens or closes
     * it, so it must stay open for as long as the helper is used.
     */
    private SQLiteDatabase myDatabase;

    public VehicleInspectionDbHelper(SQLiteDatabase db)
    {
        myDatabase = db;
    }

    /**
     * The table only exists from schema version 33, so a fresh install at an earlier version gets
     * no table. For example, newVersion 32 logs and returns, while newVersion 33 or 40 runs the
     * CREATE statement.
     */
    public static void onCreate(SQLiteDatabase db, int newVersion)
    {
        Log.d("DB", "Creating Employee Version: " + newVersion);
        if(newVersion >= 33)
        {
            db.execSQL(VehicleInspectionDbHelper.createVehicleInspectionTable);
        }
    }

    /**
     * Adds the table only when upgrading from a version before 33. For example, 32 to 34 creates
     * it, while 33 to 34 skips it because the table already exists. newVersion is not checked, so
     * any upgrade from below 33 creates the table.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        if(oldVersion < 33)
        {
            db.execSQL(VehicleInspectionDbHelper.createVehicleInspectionTable);
        }
    }

    /**
     * _id is left out, so SQLite assigns the next INTEGER PRIMARY KEY and the returned long is
     * that new row id, or -1 on failure. The three condition fields must be non-null, since
     * ordinal() on null throws NullPointerException before anything is written.
     */
    public long insertObject(VehicleInspection vehicleInspection)
    {
        ContentValues values = new ContentValues();
        values.put(equipmentUUID, vehicleInspection.equipmentUUID);
        values.put(doneAtTime, vehicleInspection.doneAtTime);
        values.put(employeeName, vehicleInspection.employeeName);
        values.put(employeeUUID, vehicleInspection.employeeUUID);
        values.put(SYNC_TIMESTAMP, vehicleInspection.syncTimestamp);
        values.put(FOREIGN_UUID, vehicleInspection.cloudUUID);

        // Booleans are written as 1 or 0; parseObjectFromCursor reads back only a stored 1 as
        // true.
        values.put(checkedHorn, vehicleInspection.checkedHorn ? 1 : 0);
        values.put(checkedWipers, vehicleInspection.checkedWipers ? 1 : 0);
        values.put(checkedTurnSignals, vehicleInspection.checkedTurnSignals ? 1 : 0);
        values.put(checkedHeadLights, vehicleInspection.checkedHeadLights ? 1 : 0);
        values.put(checkedRunningLights, vehicleInspection.checkedRunningLights ? 1 : 0);
        values.put(checkedBrakeLights, vehicleInspection.checkedBrakeLights ? 1 : 0);

        values.put(operationalIssues, vehicleInspection.operationalIssues);

        values.put(coolantAdded, vehicleInspection.coolantAdded ? 1 : 0);
        values.put(oilAdded, vehicleInspection.oilAdded ? 1 : 0);
        values.put(powerSteeringAdded, vehicleInspection.powerSteeringAdded ? 1 : 0);
        values.put(transmissionAdded, vehicleInspection.transmissionAdded ? 1 : 0);
        values.put(brakeFluidAdded, vehicleInspection.brakeFluidAdded ? 1 : 0);

        values.put(driversFrontPSI, vehicleInspection.driversFrontPSI);
        values.put(passengersFrontPSI, vehicleInspection.passengersFrontPSI);
        values.put(driversInnerPSI, vehicleInspection.driversInnerPSI);
        values.put(passengersInnerPSI, vehicleInspection.passengersInnerPSI);
        values.put(driversOuterPSI, vehicleInspection.driversOuterPSI);
        values.put(passengersOuterPSI, vehicleInspection.passengersOuterPSI);

        // Conditions are stored by enum position, so reordering or inserting constants in
        // InspectionCondition changes the meaning of rows already saved.
        values.put(wiperBladesCondition, vehicleInspection.wiperBladesCondition.ordinal());
        values.put(windshieldCondition, vehicleInspection.windshieldCondition.ordinal());
        values.put(rampCondition, vehicleInspection.rampCondition.ordinal());

        values.put(didCleanCab, vehicleInspection.didCleanCab ? 1 : 0);
        values.put(didCleanBed, vehicleInspection.didCleanBed ? 1 : 0);
        return myDatabase.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * _id is included, so with CONFLICT_REPLACE SQLite deletes any existing row holding that id
     * and inserts this one in its place, returning the row id. If rowID matches no row, a new row
     * is created with that id, so the call acts as an upsert. Every column is rewritten, so fields
     * left unset on the object overwrite the stored values.
     */
    public long updateObject(VehicleInspection vehicleInspection) {
        ContentValues values = new ContentValues();
        values.put(ID, vehicleInspection.rowID);
        values.put(SYNC_TIMESTAMP, vehicleInspection.syncTimestamp);
        values.put(FOREIGN_UUID, vehicleInspection.cloudUUID);

        values.put(equipmentUUID, vehicleInspection.equipmentUUID);
        values.put(doneAtTime, vehicleInspection.doneAtTime);
        values.put(employeeName, vehicleInspection.employeeName);
        values.put(employeeUUID, vehicleInspection.employeeUUID);

        values.put(checkedHorn, vehicleInspection.checkedHorn ? 1 : 0);
        values.put(checkedWipers, vehicleInspection.checkedWipers ? 1 : 0);
        values.put(checkedTurnSignals, vehicleInspection.checkedTurnSignals ? 1 : 0);
        values.put(checkedHeadLights, vehicleInspection.checkedHeadLights ? 1 : 0);
        values.put(checkedRunningLights, vehicleInspection.checkedRunningLights ? 1 : 0);
        values.put(checkedBrakeLights, vehicleInspection.checkedBrakeLights ? 1 : 0);

        values.put(operationalIssues, vehicleInspection.operationalIssues);

        values.put(coolantAdded, vehicleInspection.coolantAdded ? 1 : 0);
        values.put(oilAdded, vehicleInspection.oilAdded ? 1 : 0);
        values.put(powerSteeringAdded, vehicleInspection.powerSteeringAdded ? 1 : 0);
        values.put(transmissionAdded, vehicleInspection.transmissionAdded ? 1 : 0);
        values.put(brakeFluidAdded, vehicleInspection.brakeFluidAdded ? 1 : 0);

        values.put(driversFrontPSI, vehicleInspection.driversFrontPSI);
        values.put(passengersFrontPSI, vehicleInspection.passengersFrontPSI);
        values.put(driversInnerPSI, vehicleInspection.driversInnerPSI);
        values.put(passengersInnerPSI, vehicleInspection.passengersInnerPSI);
        values.put(driversOuterPSI, vehicleInspection.driversOuterPSI);
        values.put(passengersOuterPSI, vehicleInspection.passengersOuterPSI);

        values.put(wiperBladesCondition, vehicleInspection.wiperBladesCondition.ordinal());
        values.put(windshieldCondition, vehicleInspection.windshieldCondition.ordinal());
        values.put(rampCondition, vehicleInspection.rampCondition.ordinal());

        values.put(didCleanCab, vehicleInspection.didCleanCab ? 1 : 0);
        values.put(didCleanBed, vehicleInspection.didCleanBed ? 1 : 0);

        return myDatabase.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int deleteHourScan(EquipmentHourScan scan) {
        return myDatabase.delete(EquipmentHourScanDbHelper.EQUIPMENT_HOUR_SCAN_TABLE, ID + " = ?", new String[]
                {
                        String.valueOf(scan.rowId)
                });
    }

    /**
     * Looks up by the cloud UUID in FOREIGN_UUID, not by _id. The empty column array makes the
     * query builder select every column, which parseObjectFromCursor needs. When several rows
     * share the UUID, only the first one returned is parsed, and null is returned when none match.
     */
    public VehicleInspection fetchObject(String cloudUUID) throws SQLException
    {
        Cursor cursor = myDatabase.query(true, TABLE_NAME, new String[]{}, FOREIGN_UUID + " = ?", new String[]{cloudUUID},
                null, null, null, null);
        VehicleInspection foundInspection = null;
        if(cursor.moveToFirst())
        {
            foundInspection = parseObjectFromCursor(cursor);
        }
        // The cursor is closed on both the found and not-found paths before returning. If parsing
        // throws, it stays open.
        cursor.close();
        return foundInspection;
    }

    /**
     * Loads the whole table into memory in unspecified order and returns an empty list when the
     * table has no rows.
     */
    public ArrayList<VehicleInspection> queryForAllObjects()
    {
        ArrayList<VehicleInspection> objects = new ArrayList<VehicleInspection>();

        final String query = "select * from " + TABLE_NAME;
        Cursor cursor = myDatabase.rawQuery(query, null);

        // A fresh cursor sits before the first row, so moveToNext alone visits every row,
        // including the first.
        while(cursor.moveToNext())
        {
            VehicleInspection nextObj = parseObjectFromCursor(cursor);
            objects.add(nextObj);
        }
        cursor.close();
        return objects;
    }

    /**
     * Returns matching rows newest first by doneAtTime. The cursor is not closed here, so the
     * caller owns it and must close it. String.valueOf turns a null argument into the text "null",
     * so a null UUID matches only rows whose equipmentUUID is that literal text, never rows
     * holding SQL NULL.
     */
    public Cursor queryForAllObjectsWithEquipmentUUID(String equipUUID)
    {
        final String query = "select * from " + TABLE_NAME + " where " + equipmentUUID + " = ? order by " + doneAtTime + " DESC";

        Cursor cursor = myDatabase.rawQuery(query, new String[]{String.valueOf(equipUUID)});

        return cursor;
    }

    /**
     * Columns are found by name rather than position, so any cursor with every table column (such
     * as from select *) works regardless of column order. The cursor must already be positioned on
     * a row. Values are read back through the reverse of insertObject's mapping.
     */
    private VehicleInspection parseObjectFromCursor(Cursor cursor)
    {
        VehicleInspection vehicleInspection = new VehicleInspection();
        vehicleInspection.rowID = cursor.getLong(cursor.getColumnIndex(ID));
        vehicleInspection.syncTimestamp = cursor.getLong(cursor.getColumnIndex(SYNC_TIMESTAMP));
        vehicleInspection.cloudUUID = cursor.getString(cursor.getColumnIndex(FOREIGN_UUID));
        vehicleInspection.equipmentUUID = cursor.getString(cursor.getColumnIndex(equipmentUUID));
        vehicleInspection.doneAtTime = cursor.getLong(cursor.getColumnIndex(doneAtTime));
        vehicleInspection.employeeName = cursor.getString(cursor.getColumnIndex(employeeName));
        vehicleInspection.employeeUUID = cursor.getString(cursor.getColumnIndex(employeeUUID));

        // Only a stored 1 reads as true; 0, any other number, or NULL, which getInt returns as 0,
        // gives false.
        vehicleInspection.checkedHorn = cursor.getInt(cursor.getColumnIndex(checkedHorn)) == 1;
        vehicleInspection.checkedWipers = cursor.getInt(cursor.getColumnIndex(checkedWipers)) == 1;
        vehicleInspection.checkedTurnSignals = cursor.getInt(cursor.getColumnIndex(checkedTurnSignals)) == 1;
        vehicleInspection.checkedHeadLights = cursor.getInt(cursor.getColumnIndex(checkedHeadLights)) == 1;
        vehicleInspection.checkedRunningLights = cursor.getInt(cursor.getColumnIndex(checkedRunningLights)) == 1;
        vehicleInspection.checkedBrakeLights = cursor.getInt(cursor.getColumnIndex(checkedBrakeLights)) == 1;

        vehicleInspection.operationalIssues = cursor.getString(cursor.getColumnIndex(operationalIssues));

        vehicleInspection.coolantAdded = cursor.getInt(cursor.getColumnIndex(coolantAdded)) == 1;
        vehicleInspection.oilAdded = cursor.getInt(cursor.getColumnIndex(oilAdded)) == 1;
        vehicleInspection.powerSteeringAdded = cursor.getInt(cursor.getColumnIndex(powerSteeringAdded)) == 1;
        vehicleInspection.transmissionAdded = cursor.getInt(cursor.getColumnIndex(transmissionAdded)) == 1;
        vehicleInspection.brakeFluidAdded = cursor.getInt(cursor.getColumnIndex(brakeFluidAdded)) == 1;

        vehicleInspection.driversFrontPSI = cursor.getString(cursor.getColumnIndex(driversFrontPSI));
        vehicleInspection.passengersFrontPSI = cursor.getString(cursor.getColumnIndex(passengersFrontPSI));
        vehicleInspection.driversInnerPSI = cursor.getString(cursor.getColumnIndex(driversInnerPSI));
        vehicleInspection.passengersInnerPSI = cursor.getString(cursor.getColumnIndex(passengersInnerPSI));
        vehicleInspection.driversOuterPSI = cursor.getString(cursor.getColumnIndex(driversOuterPSI));
        vehicleInspection.passengersOuterPSI = cursor.getString(cursor.getColumnIndex(passengersOuterPSI));

        // The stored ordinal indexes straight into values(), so a number outside the enum's range
        // throws ArrayIndexOutOfBoundsException. For example, 5 against a three-constant enum
        // fails.
        vehicleInspection.wiperBladesCondition = InspectionCondition.values()[cursor.getInt(cursor.getColumnIndex(wiperBladesCondition))];
        vehicleInspection.windshieldCondition = InspectionCondition.values()[cursor.getInt(cursor.getColumnIndex(windshieldCondition))];
        vehicleInspection.rampCondition = InspectionCondition.values()[cursor.getInt(cursor.getColumnIndex(rampCondition))];

        vehicleInspection.didCleanCab = cursor.getInt(cursor.getColumnIndex(didCleanCab)) == 1;
        vehicleInspection.didCleanBed = cursor.getInt(cursor.getColumnIndex(didCleanBed)) == 1;

        return vehicleInspection;
    }
}
