/*
 * Stores equipment records in the SQLite table EQUIPMENT and converts them to and from Equipment
 * and EquipmentWithEvents objects. The static onCreate builds the table with the column set of a
 * given schema version. The static onUpgrade brings an older table forward by adding columns in
 * version order, with one step that rewrites rows to pull in text from the NOTES table. Writes go
 * through buildArgs, which turns an object into ContentValues. Reads run a query and hand each row
 * to parseEquipmentFromCursor or, when events are wanted, to parseEquipmentWithEventsFromCursor,
 * which also loads that equipment's events through the DatabaseHelper given to the constructor.
 * Every reader closes its cursor before returning, except the two getCursor methods, which hand an
 * open cursor to the caller.
 */
package com.synorel.sigilo.dbo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.util.ToolBox;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The string constants hold the exact column names used in the Cursor reads and in buildArgs, so
 * each must stay spelled like its column in every onCreate branch and in the literal SQL of
 * onUpgrade.
 */
public class EquipmentDbHelper {
    public final static String EQUIPMENT = "EQUIPMENT";

    public static final String ID = "_id";
    public static final String NAME = "NAME";
    public static final String SERIAL_NUMBER = "SERIAL_NUMBER";
    /**
     * The PART_NUMBER column carries the object's model field in buildArgs and in both parsers; no
     * separate part-number field is written.
     */
    public static final String PARTNUMBER = "PART_NUMBER";
    public static final String ASSETNUMBER = "ASSET_NUMBER";
    /**
     * The constant's value is ENGINE_MODEL_TYPE, the real column name, and buildArgs and the
     * parsers pair it with engineModel.
     */
    public static final String ENGINE_MODEL = "ENGINE_MODEL_TYPE";
    public static final String PURCHASED_DATE = "DATE_PURCHASED";
    public static final String PURCHASED_FROM = "PURCHASED_FROM";
    public static final String WARRANTY_TERM = "WARRANTY_TERM";
    /**
     * The value is the column name MANUFACTURER_SITE, which buildArgs and the parsers pair with
     * the manufacturer field.
     */
    public static final String MANUFACTURER = "MANUFACTURER_SITE";
    public static final String LOCATION = "LOCATION";
    public static final String CREW = "CREW";
    public static final String NOTES = "NOTES";
    public static final String MISC = "MISC";
    public static final String YEAR = "YEAR";
    public static final String HOURMETERID = "HOUR_METER_ID";
    public static final String HOURS = "HOURS";
    public static final String MILES = "MILES";
    /**
     * Column HOURS_TIMESTAMP, written from and read into hourTimestamp; both onCreate and
     * onUpgrade declare it NOT NULL with default 0.
     */
    public static final String HOUR_SCAN_TIMESTAMP = "HOURS_TIMESTAMP";
    public static final String BASEHOURS = "BASEHOURS";
    public static final String RFIDTAG = "RFID_TAG_ID";
    public static final String EQUIPMENT_STATUS = "EQUIPMENTSTATUS";
    public static final String COST = "COST";
    public static final String LATEST_RENTAL_EVENT = "LATEST_RENTAL_EVENT";
    public static final String HOUR_METER_TYPE = "HOUR_METER_TYPE";

    /**
     * The spelling matches the column in the DDL and in the version-12 upgrade step, and a
     * constant that differed from it would make getColumnIndex find nothing.
     */
    public static final String MAINTENENCE_SCHEDULE_NAME = "MAINTENENCE_SCHEDULE_NAME";

    /**
     * These lower-case names are real column names as well. tracker, fleet and phonenumber are
     * added together in the upgrade step for versions below 6, and imei in the one below 32.
     */
    public static final String KEY_TRACKER = "tracker";
    public static final String KEY_FLEET = "fleet";
    public static final String KEY_PNUMBER = "phonenumber";
    public static final String KEY_IMEI_NUMBER = "imei";
    public static final String KEY_CHECKEDIN = "checkedin";
    public static final String GPS_COMMAND_STACK = "GPS_COMMAND_STACK";
    public static final String GPS_COMMAND_STACK_ARG = "GPS_COMMAND_STACK_ARG";

    /**
     * Unlike most of the table, these columns are camel case; all three join the schema at version
     * 26, both in onCreate and in onUpgrade.
     */
    public static final String LICENSE_NUMBER = "licensePlate";
    public static final String VIN_NUMBER = "vinNumber";
    public static final String EXPIRATIONDATE = "expirationDate";

    /**
     * No onCreate branch puts a UNIQUE constraint on FOREIGN_UUID, so a lookup by it can match
     * several rows and queryForEquipmentByUUID keeps the first one the cursor yields.
     */
    public static final String FOREIGN_UUID = "FOREIGN_UUID";
    public static final String SYNC_TIMESTAMP = "SYNC_TIMESTAMP";

    public static final String SORT_RANK = "sortRank";

    /**
     * The open database that every instance method reads and writes. The static onCreate and
     * onUpgrade take their own handle instead.
     */
    private final SQLiteDatabase myDatabase;
    /**
     * Used only by parseEquipmentWithEventsFromCursor, to fetch an equipment's events and to
     * resolve each event's type.
     */
    private final DatabaseHelper databaseWrapper;

    /**
     * Only stores the two handles. Building or upgrading the table is left to the static onCreate
     * and onUpgrade.
     */
    public EquipmentDbHelper(SQLiteDatabase sqliteDatabase, DatabaseHelper databaseWrapper) {
        myDatabase = sqliteDatabase;
        this.databaseWrapper = databaseWrapper;
    }

    /**
     * The version chooses which version's schema to build. Each branch must match the table
     * that onUpgrade produces at that version. Otherwise a later upgrade would ADD a column that
     * already exists, and SQLite rejects duplicate column names. No branch matches a value below
     * 17, so nothing is created for those.
     */
    public static void onCreate(SQLiteDatabase db, int version) {
        Log.d("DB", "Creating Equipment Version: " + version);

        // A version of 17 or 18 gets the table without HOUR_METER_TYPE. For example, a table
        // created at 18 and later upgraded to 39 runs exactly the onUpgrade steps for 19, 26, 29,
        // 32, 37, 38 and 39, and the first of these adds that column.
        if (version >= 17 && version < 19) {
            // Naming an INTEGER column in PRIMARY KEY (_id) makes _id an alias of SQLite's rowid,
            // so inserts that leave it out, as addEquipment's do, get a fresh id. IF NOT EXISTS
            // leaves an existing table as it is, whatever its columns. VARCHAR2(100) sets text
            // affinity, and SQLite does not enforce the length.
            db.execSQL("CREATE TABLE IF NOT EXISTS EQUIPMENT" +
                    " (_id INTEGER, SERIAL_NUMBER VARCHAR2(100)," +
                    " PART_NUMBER VARCHAR2(100)," +
                    " ASSET_NUMBER VARCHAR2(100) NOT NULL," +
                    "ENGINE_MODEL_TYPE VARCHAR2(100)," +
                    "WARRANTY_TERM VARCHAR2(100)," +
                    "NAME VARCHAR2(100)," +
                    "DATE_PURCHASED DATE," +
                    "PURCHASED_FROM VARCHAR2(100)," +
                    "MANUFACTURER_SITE VARCHAR2(100)," +
                    "LOCATION VARCHAR2(100)," +
                    "CREW VARCHAR2(100)," +
                    "HOURS LONG," +
                    "HOURS_TIMESTAMP LONG not null default 0," +
                    "BASEHOURS INT, " +
                    "RFID_TAG_ID VARCHAR2(100)," +
                    "HOUR_METER_ID VARCHAR2(100)," +
                    "EQUIPMENTSTATUS INT," +
                    "LATEST_RENTAL_EVENT TEXT REFERENCES RENTAL_EVENT_TABLE(FOREIGN_UUID), " +
                    "FOREIGN_UUID TEXT," +
                    "SYNC_TIMESTAMP LONG, " +
                    "tracker INT not null default 0, " +
                    "MAINTENENCE_SCHEDULE_NAME TEXT default \"None\", " +
                    "fleet TEXT Default false, " +
                    "phonenumber TEXT, " +
                    "checkedin TEXT, " +
                    "NOTES TEXT, MISC TEXT, " +
                    "YEAR TEXT, " +
                    "GPS_COMMAND_STACK INT, " +
                    "GPS_COMMAND_STACK_ARG TEXT, " +
                    "UNIQUE(ASSET_NUMBER)," +
                    "PRIMARY KEY (_id));" );
        } else if (version >= 19 && version < 26) {
            // Versions 19 through 25 add HOUR_METER_TYPE, NOT NULL with default 0, which is what
            // the onUpgrade step for versions below 19 adds.
            db.execSQL("CREATE TABLE IF NOT EXISTS EQUIPMENT" +
                    " (_id INTEGER, SERIAL_NUMBER VARCHAR2(100)," +
                    " PART_NUMBER VARCHAR2(100)," +
                    " ASSET_NUMBER VARCHAR2(100) NOT NULL," +
                    "ENGINE_MODEL_TYPE VARCHAR2(100)," +
                    "WARRANTY_TERM VARCHAR2(100)," +
                    "NAME VARCHAR2(100)," +
                    "DATE_PURCHASED DATE," +
                    "PURCHASED_FROM VARCHAR2(100)," +
                    "MANUFACTURER_SITE VARCHAR2(100)," +
                    "LOCATION VARCHAR2(100)," +
                    "CREW VARCHAR2(100)," +
                    "HOURS LONG," +
                    "HOURS_TIMESTAMP LONG not null default 0," +
                    "HOUR_METER_TYPE INT not null default 0," +
                    "BASEHOURS INT, " +
                    "RFID_TAG_ID VARCHAR2(100)," +
                    "HOUR_METER_ID VARCHAR2(100)," +
                    "EQUIPMENTSTATUS INT," +
                    "LATEST_RENTAL_EVENT TEXT REFERENCES RENTAL_EVENT_TABLE(FOREIGN_UUID), " +
                    "FOREIGN_UUID TEXT," +
                    "SYNC_TIMESTAMP LONG, " +
                    "tracker INT not null default 0, " +
                    "MAINTENENCE_SCHEDULE_NAME TEXT default \"None\", " +
                    "fleet TEXT Default false, " +
                    "phonenumber TEXT, " +
                    "checkedin TEXT, " +
                    "NOTES TEXT, MISC TEXT, " +
                    "YEAR TEXT, " +
                    "GPS_COMMAND_STACK INT, " +
                    "GPS_COMMAND_STACK_ARG TEXT, " +
                    "UNIQUE(ASSET_NUMBER)," +
                    "PRIMARY KEY (_id));" );
        } else if (version >= 26  && version < 32) {
            // Versions 26 through 31 add licensePlate, vinNumber and expirationDate. No branch
            // starts at 29, because the version-29 upgrade step only moves data and adds no
            // column.
            db.execSQL("CREATE TABLE IF NOT EXISTS EQUIPMENT" +
                    " (_id INTEGER, SERIAL_NUMBER VARCHAR2(100)," +
                    " PART_NUMBER VARCHAR2(100)," +
                    " ASSET_NUMBER VARCHAR2(100) NOT NULL," +
                    "ENGINE_MODEL_TYPE VARCHAR2(100)," +
                    "WARRANTY_TERM VARCHAR2(100)," +
                    "NAME VARCHAR2(100)," +
                    "DATE_PURCHASED DATE," +
                    "PURCHASED_FROM VARCHAR2(100)," +
                    "MANUFACTURER_SITE VARCHAR2(100)," +
                    "LOCATION VARCHAR2(100)," +
                    "CREW VARCHAR2(100)," +
                    "HOURS LONG," +
                    "HOURS_TIMESTAMP LONG not null default 0," +
                    "HOUR_METER_TYPE INT not null default 0," +
                    "BASEHOURS INT, " +
                    "RFID_TAG_ID VARCHAR2(100)," +
                    "HOUR_METER_ID VARCHAR2(100)," +
                    "EQUIPMENTSTATUS INT," +
                    "LATEST_RENTAL_EVENT TEXT REFERENCES RENTAL_EVENT_TABLE(FOREIGN_UUID), " +
                    "FOREIGN_UUID TEXT," +
                    "SYNC_TIMESTAMP LONG, " +
                    "tracker INT not null default 0, " +
                    "MAINTENENCE_SCHEDULE_NAME TEXT default \"None\", " +
                    "fleet TEXT Default false, " +
                    "phonenumber TEXT, " +
                    "checkedin TEXT, " +
                    "NOTES TEXT, " +
                    "MISC TEXT, " +
                    "YEAR TEXT, " +
                    "GPS_COMMAND_STACK INT, " +
                    "GPS_COMMAND_STACK_ARG TEXT, " +
                    "licensePlate VARCHAR2(100)," +
                    "vinNumber VARCHAR2(100)," +
                    "expirationDate LONG not null default 0, " +
                    "UNIQUE(ASSET_NUMBER)," +
                    "PRIMARY KEY (_id));" );
        } else if (version >= 32  && version < 37) {
            // Versions 32 through 36 add imei, which is the only change from the branch above.
            db.execSQL("CREATE TABLE IF NOT EXISTS EQUIPMENT" +
                    " (_id INTEGER, SERIAL_NUMBER VARCHAR2(100)," +
                    " PART_NUMBER VARCHAR2(100)," +
                    " ASSET_NUMBER VARCHAR2(100) NOT NULL," +
                    "ENGINE_MODEL_TYPE VARCHAR2(100)," +
                    "WARRANTY_TERM VARCHAR2(100)," +
                    "NAME VARCHAR2(100)," +
                    "DATE_PURCHASED DATE," +
                    "PURCHASED_FROM VARCHAR2(100)," +
                    "MANUFACTURER_SITE VARCHAR2(100)," +
                    "LOCATION VARCHAR2(100)," +
                    "CREW VARCHAR2(100)," +
                    "HOURS LONG," +
                    "HOURS_TIMESTAMP LONG not null default 0," +
                    "HOUR_METER_TYPE INT not null default 0," +
                    "BASEHOURS INT, " +
                    "RFID_TAG_ID VARCHAR2(100)," +
                    "HOUR_METER_ID VARCHAR2(100)," +
                    "EQUIPMENTSTATUS INT," +
                    "LATEST_RENTAL_EVENT TEXT REFERENCES RENTAL_EVENT_TABLE(FOREIGN_UUID), " +
                    "FOREIGN_UUID TEXT," +
                    "SYNC_TIMESTAMP LONG, " +
                    "tracker INT not null default 0, " +
                    "MAINTENENCE_SCHEDULE_NAME TEXT default \"None\", " +
                    "fleet TEXT Default false, " +
                    "phonenumber TEXT, " +
                    "checkedin TEXT, " +
                    "NOTES TEXT, " +
                    "MISC TEXT, " +
                    "YEAR TEXT, " +
                    "GPS_COMMAND_STACK INT, " +
                    "GPS_COMMAND_STACK_ARG TEXT, " +
                    "licensePlate VARCHAR2(100)," +
                    "vinNumber VARCHAR2(100)," +
                    "expirationDate LONG not null default 0, " +
                    "imei TEXT, " +
                    "UNIQUE(ASSET_NUMBER)," +
                    "PRIMARY KEY (_id));" );
        } else if (version == 37) {
            // Exactly version 37 adds sortRank. buildArgs never writes this column and neither
            // parser reads it.
            db.execSQL("CREATE TABLE IF NOT EXISTS EQUIPMENT" +
                    " (_id INTEGER, SERIAL_NUMBER VARCHAR2(100)," +
                    " PART_NUMBER VARCHAR2(100)," +
                    " ASSET_NUMBER VARCHAR2(100) NOT NULL," +
                    "ENGINE_MODEL_TYPE VARCHAR2(100)," +
                    "WARRANTY_TERM VARCHAR2(100)," +
                    "NAME VARCHAR2(100)," +
                    "DATE_PURCHASED DATE," +
                    "PURCHASED_FROM VARCHAR2(100)," +
                    "MANUFACTURER_SITE VARCHAR2(100)," +
                    "LOCATION VARCHAR2(100)," +
                    "CREW VARCHAR2(100)," +
                    "HOURS LONG," +
                    "HOURS_TIMESTAMP LONG not null default 0," +
                    "HOUR_METER_TYPE INT not null default 0," +
                    "BASEHOURS INT, " +
                    "RFID_TAG_ID VARCHAR2(100)," +
                    "HOUR_METER_ID VARCHAR2(100)," +
                    "EQUIPMENTSTATUS INT," +
                    "LATEST_RENTAL_EVENT TEXT REFERENCES RENTAL_EVENT_TABLE(FOREIGN_UUID), " +
                    "FOREIGN_UUID TEXT," +
                    "SYNC_TIMESTAMP LONG, " +
                    "tracker INT not null default 0, " +
                    "MAINTENENCE_SCHEDULE_NAME TEXT default \"None\", " +
                    "fleet TEXT Default false, " +
                    "phonenumber TEXT, " +
                    "checkedin TEXT, " +
                    "NOTES TEXT, " +
                    "MISC TEXT, " +
                    "YEAR TEXT, " +
                    "GPS_COMMAND_STACK INT, " +
                    "GPS_COMMAND_STACK_ARG TEXT, " +
                    "licensePlate VARCHAR2(100)," +
                    "vinNumber VARCHAR2(100)," +
                    "expirationDate LONG not null default 0, " +
                    "imei TEXT, " +
                    "sortRank INT, " +
                    "UNIQUE(ASSET_NUMBER)," +
                    "PRIMARY KEY (_id));" );
        }
        else if (version == 38) {
            // Exactly version 38 adds COST as TEXT, which buildArgs fills from the string-valued
            // cost field.
            db.execSQL("CREATE TABLE IF NOT EXISTS EQUIPMENT" +
                    " (_id INTEGER, SERIAL_NUMBER VARCHAR2(100)," +
                    " PART_NUMBER VARCHAR2(100)," +
                    " ASSET_NUMBER VARCHAR2(100) NOT NULL," +
                    "ENGINE_MODEL_TYPE VARCHAR2(100)," +
                    "WARRANTY_TERM VARCHAR2(100)," +
                    "NAME VARCHAR2(100)," +
                    "DATE_PURCHASED DATE," +
                    "PURCHASED_FROM VARCHAR2(100)," +
                    "MANUFACTURER_SITE VARCHAR2(100)," +
                    "LOCATION VARCHAR2(100)," +
                    "CREW VARCHAR2(100)," +
                    "HOURS LONG," +
                    "HOURS_TIMESTAMP LONG not null default 0," +
                    "HOUR_METER_TYPE INT not null default 0," +
                    "BASEHOURS INT, " +
                    "RFID_TAG_ID VARCHAR2(100)," +
                    "HOUR_METER_ID VARCHAR2(100)," +
                    "EQUIPMENTSTATUS INT," +
                    "LATEST_RENTAL_EVENT TEXT REFERENCES RENTAL_EVENT_TABLE(FOREIGN_UUID), " +
                    "FOREIGN_UUID TEXT," +
                    "SYNC_TIMESTAMP LONG, " +
                    "tracker INT not null default 0, " +
                    "MAINTENENCE_SCHEDULE_NAME TEXT default \"None\", " +
                    "fleet TEXT Default false, " +
                    "phonenumber TEXT, " +
                    "checkedin TEXT, " +
                    "NOTES TEXT, " +
                    "MISC TEXT, " +
                    "YEAR TEXT, " +
                    "GPS_COMMAND_STACK INT, " +
                    "GPS_COMMAND_STACK_ARG TEXT, " +
                    "licensePlate VARCHAR2(100)," +
                    "vinNumber VARCHAR2(100)," +
                    "expirationDate LONG not null default 0, " +
                    "imei TEXT, " +
                    "sortRank INT, " +
                    "COST TEXT, " +
                    "UNIQUE(ASSET_NUMBER)," +
                    "PRIMARY KEY (_id));" );
        }
        else if (version >= 39) {
            // Every version from 39 upward takes this schema. A later column therefore needs its
            // own branch here and a matching final step in onUpgrade, so that created and upgraded
            // tables keep the same layout.
            db.execSQL("CREATE TABLE IF NOT EXISTS EQUIPMENT" +
                    " (_id INTEGER, SERIAL_NUMBER VARCHAR2(100)," +
                    " PART_NUMBER VARCHAR2(100)," +
                    " ASSET_NUMBER VARCHAR2(100) NOT NULL," +
                    "ENGINE_MODEL_TYPE VARCHAR2(100)," +
                    "WARRANTY_TERM VARCHAR2(100)," +
                    "NAME VARCHAR2(100)," +
                    "DATE_PURCHASED DATE," +
                    "PURCHASED_FROM VARCHAR2(100)," +
                    "MANUFACTURER_SITE VARCHAR2(100)," +
                    "LOCATION VARCHAR2(100)," +
                    "CREW VARCHAR2(100)," +
                    "HOURS LONG," +
                    "HOURS_TIMESTAMP LONG not null default 0," +
                    "HOUR_METER_TYPE INT not null default 0," +
                    "BASEHOURS INT, " +
                    "RFID_TAG_ID VARCHAR2(100)," +
                    "HOUR_METER_ID VARCHAR2(100)," +
                    "EQUIPMENTSTATUS INT," +
                    "LATEST_RENTAL_EVENT TEXT REFERENCES RENTAL_EVENT_TABLE(FOREIGN_UUID), " +
                    "FOREIGN_UUID TEXT," +
                    "SYNC_TIMESTAMP LONG, " +
                    "tracker INT not null default 0, " +
                    "MAINTENENCE_SCHEDULE_NAME TEXT default \"None\", " +
                    "fleet TEXT Default false, " +
                    "phonenumber TEXT, " +
                    "checkedin TEXT, " +
                    "NOTES TEXT, " +
                    "MISC TEXT, " +
                    "YEAR TEXT, " +
                    "GPS_COMMAND_STACK INT, " +
                    "GPS_COMMAND_STACK_ARG TEXT, " +
                    "licensePlate VARCHAR2(100)," +
                    "vinNumber VARCHAR2(100)," +
                    "expirationDate LONG not null default 0, " +
                    "imei TEXT, " +
                    "sortRank INT, " +
                    "COST TEXT, " +
                    "MILES INT default 0, " +
                    "UNIQUE(ASSET_NUMBER)," +
                    "PRIMARY KEY (_id));" );
        }
    }

    /**
     * Each block runs when oldVersion is below the version that brought its change, and the blocks
     * run in ascending order. For example, a table from version 30 gets imei, sortRank, COST and
     * MILES, in that order, and skips every earlier block. newVersionInt is only logged. An ALTER
     * TABLE ADD of a column that already exists throws an SQLException, so the table must really
     * have the layout of oldVersion.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersionInt) {
        Log.d("DB", "Upgrading Equipment Version: " + newVersionInt);
        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE EQUIPMENT ADD LATEST_RENTAL_EVENT TEXT REFERENCES RENTAL_EVENT_TABLE(FOREIGN_UUID) ");
            db.execSQL(EquipmentDBUpdateHelper.upgradeEquipmentTo4Extra);
            db.execSQL("ALTER TABLE EQUIPMENT ADD FOREIGN_UUID TEXT");
            db.execSQL("ALTER TABLE EQUIPMENT ADD SYNC_TIMESTAMP LONG");
        }
        if (oldVersion < 6) {
            // SQLite allows adding a NOT NULL column only with a non-null default, so tracker
            // carries default 0 and existing rows read 0.
            db.execSQL("ALTER TABLE EQUIPMENT ADD " + KEY_TRACKER + " INT not null default 0 ");
            db.execSQL("ALTER TABLE EQUIPMENT ADD " + KEY_FLEET + " TEXT Default false ");
            db.execSQL("ALTER TABLE EQUIPMENT ADD " + KEY_PNUMBER + " TEXT ");
        }
        if (oldVersion < 8) {
            db.execSQL("ALTER TABLE EQUIPMENT ADD NOTES TEXT");
            db.execSQL("ALTER TABLE EQUIPMENT ADD MISC TEXT");
        }
        if (oldVersion < 11) {
            db.execSQL("ALTER TABLE EQUIPMENT ADD BASEHOURS INT");
        }
        if (oldVersion < 12) {
            db.execSQL("ALTER TABLE EQUIPMENT ADD YEAR TEXT");
            db.execSQL("ALTER TABLE EQUIPMENT ADD MAINTENENCE_SCHEDULE_NAME TEXT default \"None\"");
            // Like tracker, HOURS_TIMESTAMP needs its default 0 to be added as NOT NULL. Existing
            // rows read a timestamp of 0.
            db.execSQL("ALTER TABLE EQUIPMENT ADD HOURS_TIMESTAMP LONG not null default 0");
        }
        if (oldVersion < 16) {
            db.execSQL("ALTER TABLE EQUIPMENT ADD GPS_COMMAND_STACK INT");
        }
        if(oldVersion < 17){
            db.execSQL("ALTER TABLE EQUIPMENT ADD GPS_COMMAND_STACK_ARG TEXT");
        }
        if(oldVersion < 19){
            // HOUR_METER_TYPE gets default 0 for the same NOT NULL reason. Existing rows end up
            // with hour meter type 0.
            db.execSQL("ALTER TABLE EQUIPMENT ADD HOUR_METER_TYPE INT not null default 0");
        }
        if (oldVersion < 26) {
            db.execSQL("ALTER TABLE EQUIPMENT ADD licensePlate VARCHAR2(100)");
            db.execSQL("ALTER TABLE EQUIPMENT ADD vinNumber VARCHAR2(100)");
            db.execSQL("ALTER TABLE EQUIPMENT ADD expirationDate LONG not null default 0");
        }
        // move notes from notes table to equipment
        if(oldVersion < 29){
            // This step must come after the version-26 block. parseEquipmentFromCursor reads
            // HOUR_METER_TYPE and expirationDate straight through getColumnIndex, and those
            // columns exist only once the blocks for 19 and 26 have run.
            Cursor equipmentCursor = db.query(EQUIPMENT, null,
                    null, null,
                    null, null, null);
            while(equipmentCursor.moveToNext()){
                Equipment equipment = parseEquipmentFromCursor(equipmentCursor);
                String[] whereClause = new String[]{ String.valueOf(equipment.rowId)};
                // The NOTES row is matched on EQUIPMENT_REF_ID equal to the equipment's _id. Only
                // the first match is merged, and any further rows for the same equipment are
                // ignored.
                Cursor queryCursor = db.query("NOTES", null,
                        "EQUIPMENT_REF_ID = ?",
                        whereClause,
                        null, null, null);
                if(queryCursor.moveToFirst()){
                    EquipmentNotes notes = DatabaseHelper.parseEquipmentNotesFromCursor(queryCursor);
                    // Rows whose NOTES text is empty are not rewritten, so they keep their old
                    // SYNC_TIMESTAMP.
                    if(notes.notes.length() > 0){
                        // The parser has already turned a NULL NOTES column into "". So equipment
                        // with no notes and a NOTES row "Oil leak" gets " Oil leak", with a
                        // leading space; without that default it would become "null Oil leak".
                        equipment.equipmentNotes = equipment.equipmentNotes + " " + notes.notes;
                        // The rewritten row gets the time of the upgrade as its SYNC_TIMESTAMP.
                        equipment.syncTimestamp = System.currentTimeMillis();
                        ContentValues contentValues = buildArgs(equipment);
                        // imei, COST and MILES only come with the steps below, so they are left out.
                        contentValues.remove(KEY_IMEI_NUMBER);
                        contentValues.remove(COST);
                        contentValues.remove(MILES);
                        // buildArgs leaves out _id. Putting it back makes CONFLICT_REPLACE hit the
                        // existing row, which SQLite deletes and inserts again under the same _id
                        // and ASSET_NUMBER with the merged notes, instead of adding a second row.
                        contentValues.put(ID, equipment.rowId);
                        db.insertWithOnConflict(EQUIPMENT, null, contentValues,
                                SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
                // Closed on every pass, including when no NOTES row matched, so a cursor is not
                // left open for each equipment row.
                queryCursor.close();
            }
            equipmentCursor.close();
        }
        if(oldVersion < 32){
            db.execSQL("ALTER TABLE EQUIPMENT ADD imei TEXT");
        }
        if(oldVersion < 37) {
            db.execSQL("ALTER TABLE EQUIPMENT ADD sortRank INT");
        }
        if(oldVersion < 38) {
            db.execSQL("ALTER TABLE EQUIPMENT ADD COST TEXT");
        }
        if(oldVersion < 39) {
            // With default 0, existing rows read 0 miles. The parsers also fall back to 0 when the
            // stored text is not an integer.
            db.execSQL("ALTER TABLE EQUIPMENT ADD MILES INT default 0");
        }
    }

    /**
     * buildArgs supplies no _id, so SQLite assigns the next rowid. With CONFLICT_IGNORE, an
     * ASSET_NUMBER that already exists breaks the UNIQUE constraint, nothing is inserted and the
     * call returns -1 instead of the new row id.
     */
    public long addEquipment(Equipment equipment) throws Exception {
        ContentValues ContentValues = buildArgs(equipment);
        return myDatabase.insertWithOnConflict(EQUIPMENT, null, ContentValues, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Because _id is the primary key, this returns 1 when a row with equipment.rowId exists and 0
     * otherwise. Every column buildArgs fills is overwritten, and a field holding null writes NULL
     * over the stored value.
     */
    public long updateEquipment(Equipment equipment) {
        ContentValues equipmentContentValues = buildArgs(equipment);
        // Columns that buildArgs does not write, such as sortRank, keep their values. An
        // ASSET_NUMBER that another row holds breaks the UNIQUE constraint and throws.
        return myDatabase.update(EQUIPMENT, equipmentContentValues, ID + " =? ", new String[]{String.valueOf(equipment.rowId)});
    }

    /**
     * Puts one entry for each column the object carries, leaving out _id and sortRank. Because _id
     * is missing, an insert lets SQLite choose the id and an update keeps the existing one. Each
     * column-to-field pairing here must match the reads in both parsers, or a saved value would
     * come back in a different field. addEquipment, updateEquipment and the version-29 upgrade
     * step call it, and the last of these removes imei, COST and MILES from the result.
     */
    public static ContentValues buildArgs(Equipment equipment) {
        ContentValues ContentValues = new ContentValues();
        ContentValues.put(NAME, equipment.name);
        ContentValues.put(SERIAL_NUMBER, equipment.serialNumber);
        ContentValues.put(PARTNUMBER, equipment.model);
        ContentValues.put(ASSETNUMBER, equipment.assetNumber);
        ContentValues.put(ENGINE_MODEL, equipment.engineModel);
        ContentValues.put(PURCHASED_FROM, equipment.purchasedFrom);
        ContentValues.put(PURCHASED_DATE, equipment.purchased);
        ContentValues.put(WARRANTY_TERM, equipment.warrantyTerm);
        ContentValues.put(MANUFACTURER, equipment.manufacturer);
        ContentValues.put(LOCATION, equipment.location);
        ContentValues.put(CREW, equipment.crew);
        ContentValues.put(HOURS, equipment.hours);
        ContentValues.put(MILES, equipment.miles);
        ContentValues.put(BASEHOURS, equipment.baseHours);
        ContentValues.put(RFIDTAG, equipment.rfidTagId);
        // The hour meter id goes through the accessor getHourMeterId, and both parsers set it
        // through setHourMeterId rather than through a plain field.
        ContentValues.put(HOURMETERID, equipment.getHourMeterId());
        ContentValues.put(HOUR_METER_TYPE, equipment.hourMeterType);
        ContentValues.put(EQUIPMENT_STATUS, equipment.status);
        ContentValues.put(LATEST_RENTAL_EVENT, equipment.latestRentalEventRefUUID);
        ContentValues.put(NOTES, equipment.equipmentNotes);
        ContentValues.put(MISC, equipment.miscFields);
        ContentValues.put(YEAR, equipment.year);
        ContentValues.put(MAINTENENCE_SCHEDULE_NAME, equipment.scheduleMaintenenceName);
        ContentValues.put(HOUR_SCAN_TIMESTAMP, equipment.hourTimestamp);
        ContentValues.put(FOREIGN_UUID, equipment.cloudUUID);
        ContentValues.put(SYNC_TIMESTAMP, equipment.syncTimestamp);

        ContentValues.put(LICENSE_NUMBER, equipment.licenseNumber);
        ContentValues.put(VIN_NUMBER, equipment.vinNumber);
        ContentValues.put(EXPIRATIONDATE, equipment.expirationDate);

        ContentValues.put(KEY_TRACKER, equipment.trackerType);
        ContentValues.put(KEY_FLEET, equipment.fleet);
        ContentValues.put(KEY_PNUMBER, equipment.phoneNumber);
        ContentValues.put(KEY_CHECKEDIN, equipment.checkedIn);

        ContentValues.put(GPS_COMMAND_STACK, equipment.gpsCommandStack);
        ContentValues.put(GPS_COMMAND_STACK_ARG, equipment.commandStackArg);
        ContentValues.put(KEY_IMEI_NUMBER, equipment.imei);
        ContentValues.put(COST, equipment.cost);
        return ContentValues;
    }

    /**
     * Deletes the row with that _id in the EQUIPMENT table. An unknown id matches no row, and then
     * nothing changes.
     */
    public void deleteEquipment(long rowId) {
        myDatabase.delete(EQUIPMENT,
                ID + " =? ",
                new String[]{String.valueOf(rowId)});
    }

    /**
     * ASSET_NUMBER is UNIQUE, so at most one row matches, and null is returned when none does.
     * String.valueOf turns a null assetNumber into the text "null", which is then searched for
     * literally. The row is built with its events, so this costs an extra events query.
     */
    public EquipmentWithEvents queryForEquipmentWithEventsWithAssetNumber(String assetNumber, HashMap<Integer, String> eventTypes) {
        String selectStatement = "select * from " + EQUIPMENT + " where " + ASSETNUMBER + " = ?";

        Cursor cursor = myDatabase.rawQuery(selectStatement, new String[]{String.valueOf(assetNumber)});

        EquipmentWithEvents equipment = null;
        if (cursor.moveToFirst()) {
            equipment = parseEquipmentWithEventsFromCursor(cursor);
        }
        cursor.close();
        return equipment;
    }

    /**
     * Runs the same lookup as the method above but builds a plain Equipment, so no event queries
     * are made.
     */
    public Equipment queryForEquipmentWithAssetNumber(String assetNumber) {
        String selectStatement = "select * from " + EQUIPMENT + " where " + ASSETNUMBER + " = ?";

        Cursor cursor = myDatabase.rawQuery(selectStatement, new String[]{String.valueOf(assetNumber)});

        Equipment equipment = null;
        if (cursor.moveToFirst()) {
            equipment = parseEquipmentFromCursor(cursor);
        }
        cursor.close();

        return equipment;
    }

    /**
     * An empty column array makes the query select every column. The distinct flag changes
     * nothing, because _id differs on every row. The number is compared exactly as passed and
     * formatNumber is not applied, so "(555) 123-4567" does not match a row holding "5551234567".
     * When several rows share a number, the first one is returned.
     */
    public Equipment fetchEquipment(String phonenumber) throws SQLException {
        Cursor cursor = myDatabase.query(true, EQUIPMENT, new String[]{}, KEY_PNUMBER + "=?", new String[]{String.valueOf(phonenumber)}, null, null, null, null);

        Equipment equipment = null;
        if (cursor.moveToFirst()) {
            equipment = parseEquipmentFromCursor(cursor);
        }
        cursor.close();
        return equipment;
    }

    /**
     * An empty table gives an empty list, not null. With no ORDER BY, the rows come in whatever
     * order SQLite yields.
     */
    public ArrayList<Equipment> queryForAllEquipment() {
        ArrayList<Equipment> equipments = new ArrayList<Equipment>();
        String selectStatement = "select * from " + EQUIPMENT;


        Cursor cursor = myDatabase.rawQuery(selectStatement, null);

        while (cursor.moveToNext()) {
            Equipment equipment = parseEquipmentFromCursor(cursor);

            equipments.add(equipment);

        }
        cursor.close();

        return equipments;
    }

    /**
     * In SQL, NULL != '' is not true, so rows whose HOUR_METER_ID is NULL are left out together
     * with rows holding the empty string.
     */
    public ArrayList<Equipment> queryForAllEquipmentWithHourMeterIds() {
        ArrayList<Equipment> equipments = new ArrayList<Equipment>();
        String selectStatement = "select * from " + EQUIPMENT + " where " + HOURMETERID + " != ''";

        Cursor cursor = myDatabase.rawQuery(selectStatement, null);

        while (cursor.moveToNext()) {
            Equipment equipment = parseEquipmentFromCursor(cursor);

            equipments.add(equipment);

        }
        cursor.close();

        return equipments;
    }

    public ArrayList<Equipment> queryForAllEquipmentWithHourMeterType(int type) {
        ArrayList<Equipment> equipments = new ArrayList<Equipment>();
        // type is an int, so concatenating it adds only digits and perhaps a minus sign to the
        // SQL. For example, type 2 ends the statement with "HOUR_METER_TYPE = 2". Rows with a NULL
        // or empty hour meter id are excluded, as in the query above.
        String selectStatement = "select * from " + EQUIPMENT + " where " + HOURMETERID + " != '' and " + HOUR_METER_TYPE + " = " + type;


        Cursor cursor = myDatabase.rawQuery(selectStatement, null);

        while (cursor.moveToNext()) {
            Equipment equipment = parseEquipmentFromCursor(cursor);

            equipments.add(equipment);

        }
        cursor.close();

        return equipments;
    }

    public ArrayList<Equipment> queryForAllEquipmentWithGPS() {
        ArrayList<Equipment> equipments = new ArrayList<Equipment>();
        // A row counts only when phonenumber is neither NULL nor empty, by the same NULL
        // comparison rule as the hour-meter queries.
        String selectStatement = "select * from " + EQUIPMENT + " WHERE " + KEY_PNUMBER + " != ''";


        Cursor cursor = myDatabase.rawQuery(selectStatement, null);

        while (cursor.moveToNext()) {
            Equipment equipment = parseEquipmentFromCursor(cursor);

            equipments.add(equipment);

        }
        cursor.close();

        return equipments;
    }

    /**
     * Every row leads to another events query inside the parser, so the run time grows with the
     * number of equipment rows times their events.
     */
    public ArrayList<EquipmentWithEvents> queryForAllEquipmentWithEvents(HashMap<Integer, String> eventTyeps) {
        ArrayList<EquipmentWithEvents> equipments = new ArrayList<EquipmentWithEvents>();

        String selectStatement = "select * from " + EQUIPMENT;


        Cursor cursor = myDatabase.rawQuery(selectStatement, null);

        while (cursor.moveToNext()) {
            EquipmentWithEvents equipment = parseEquipmentWithEventsFromCursor(cursor);

            equipments.add(equipment);

        }
        cursor.close();

        return equipments;
    }
    /**
     * The rows carry no events; the caller owns the open cursor and must close it. ASSET_NUMBER
     * has text affinity and sorts as text, so "A10" comes before "A9".
     */
    public Cursor getCursorForAllEquipmentWithEvents() {
        String selectStatement = "select * from " + EQUIPMENT + " ORDER BY " + ASSETNUMBER;
        return myDatabase.rawQuery(selectStatement, null);
    }
    public Cursor getCursorForAllEquipmentWithEventsFiltered(String filterString) {
        String selectStatement = "select * from " + EQUIPMENT + " where " + ASSETNUMBER + " LIKE ? or " + SERIAL_NUMBER + " LIKE ? ORDER BY " + ASSETNUMBER;
        // The asset number matches anywhere ("%f%"), but the serial number only as a prefix
        // ("f%"). With filter "12", asset "A123" matches, serial "12B" matches and serial "X12"
        // does not. SQLite's LIKE ignores ASCII case, and a % or _ in the filter is not escaped,
        // so it acts as a wildcard.
        return myDatabase.rawQuery(selectStatement, new String[]{"%" + filterString + "%", filterString + "%"});
    }

    /**
     * This is an instance method because it needs databaseWrapper to load events. Unlike
     * parseEquipmentFromCursor, it reads the timestamps, baseHours, status, tracker and command
     * stack with plain cursor getters rather than the ToolBox helpers, and it never defaults
     * checkedIn to "forced".
     */
    public EquipmentWithEvents parseEquipmentWithEventsFromCursor(Cursor cursor) {
        EquipmentWithEvents equipment = new EquipmentWithEvents();

        equipment.rowId = cursor.getInt(cursor.getColumnIndex(ID));
        equipment.name = ToolBox.getStringIfNotNullFromCursor(cursor, NAME);
        equipment.serialNumber = ToolBox.getStringIfNotNullFromCursor(cursor, SERIAL_NUMBER);
        equipment.model = ToolBox.getStringIfNotNullFromCursor(cursor, PARTNUMBER);
        equipment.assetNumber = ToolBox.getStringIfNotNullFromCursor(cursor, ASSETNUMBER);
        equipment.engineModel = ToolBox.getStringIfNotNullFromCursor(cursor, ENGINE_MODEL);
        equipment.purchased = ToolBox.getStringIfNotNullFromCursor(cursor, PURCHASED_DATE);
        equipment.purchasedFrom = ToolBox.getStringIfNotNullFromCursor(cursor, PURCHASED_FROM);
        equipment.warrantyTerm = ToolBox.getStringIfNotNullFromCursor(cursor, WARRANTY_TERM);
        equipment.manufacturer = ToolBox.getStringIfNotNullFromCursor(cursor, MANUFACTURER);
        equipment.location = ToolBox.getStringIfNotNullFromCursor(cursor, LOCATION);
        equipment.crew = ToolBox.getStringIfNotNullFromCursor(cursor, CREW);
        equipment.rfidTagId = ToolBox.getStringIfNotNullFromCursor(cursor, RFIDTAG);
        String hours = ToolBox.getStringIfNotNullFromCursor(cursor, HOURS);
        // The hours text is parsed only when ToolBox.isInteger accepts it. Any other value becomes
        // 0 rather than reaching Integer.parseInt. Miles are handled the same way below.
        equipment.hours = ToolBox.isInteger(hours) ? Integer.parseInt(hours) : 0;
        String miles = ToolBox.getStringIfNotNullFromCursor(cursor, EquipmentDbHelper.MILES);
        equipment.miles = ToolBox.isInteger(miles) ? Integer.parseInt(miles) : 0;

        equipment.hourTimestamp = cursor.getLong(cursor.getColumnIndex(HOUR_SCAN_TIMESTAMP));
        equipment.baseHours = cursor.getInt(cursor.getColumnIndex(BASEHOURS));
        equipment.setHourMeterId(ToolBox.getStringIfNotNullFromCursor(cursor, HOURMETERID));
        equipment.hourMeterType = cursor.getInt(cursor.getColumnIndex(HOUR_METER_TYPE));
        equipment.status = (cursor.getInt(cursor.getColumnIndex(EQUIPMENT_STATUS)));
        equipment.latestRentalEventRefUUID = ToolBox.getStringIfNotNullFromCursor(cursor, LATEST_RENTAL_EVENT);
        equipment.scheduleMaintenenceName = ToolBox.getStringIfNotNullFromCursor(cursor, MAINTENENCE_SCHEDULE_NAME);

        equipment.licenseNumber = ToolBox.getStringIfNotNullFromCursor(cursor, LICENSE_NUMBER);
        equipment.vinNumber = ToolBox.getStringIfNotNullFromCursor(cursor, VIN_NUMBER);
        equipment.expirationDate = cursor.getLong(cursor.getColumnIndex(EXPIRATIONDATE));

        equipment.equipmentNotes = ToolBox.getStringIfNotNullFromCursor(cursor, NOTES);
        // A NULL NOTES column becomes "". This matters to the version-29 upgrade step, which
        // appends text to these notes.
        if (equipment.equipmentNotes == null)
            equipment.equipmentNotes = "";
        equipment.miscFields = ToolBox.getStringIfNotNullFromCursor(cursor, MISC);
        if (equipment.miscFields == null)
            equipment.miscFields = "";

        equipment.cloudUUID = ToolBox.getStringIfNotNullFromCursor(cursor, FOREIGN_UUID);
        equipment.syncTimestamp = cursor.getLong(cursor.getColumnIndex(SYNC_TIMESTAMP));

        equipment.trackerType = cursor.getInt(cursor.getColumnIndex(KEY_TRACKER));
        equipment.gpsCommandStack = cursor.getInt(cursor.getColumnIndex(GPS_COMMAND_STACK));
        equipment.commandStackArg = ToolBox.getStringIfNotNullFromCursor(cursor, GPS_COMMAND_STACK_ARG);
        equipment.fleet = ToolBox.getStringIfNotNullFromCursor(cursor, KEY_FLEET);
        equipment.phoneNumber = ToolBox.getStringIfNotNullFromCursor(cursor, KEY_PNUMBER);

        equipment.checkedIn = ToolBox.getStringIfNotNullFromCursor(cursor, KEY_CHECKEDIN);

        equipment.year = ToolBox.getStringIfNotNullFromCursor(cursor, YEAR);

        equipment.imei = ToolBox.getStringIfNotNullFromCursor(cursor, KEY_IMEI_NUMBER);

        equipment.cost = ToolBox.getStringIfNotNullFromCursor(cursor, COST);
        // sort event rows to event lists by type
        for(EquipmentEvent event : databaseWrapper.equipmentEventDataSource.queryForEventsInEquipment(equipment.assetNumber)){
            EquipmentEventType type = event.getEventType(this.databaseWrapper);
            if(type != null){
                // The group names are compared case-sensitively with equals. A type whose group is
                // "inspection", or any other name, goes into none of the three lists but is still
                // added to totalCost.
                if(type.eventGroupType.equals("INSPECTION")){
                    equipment.inspectionEvents.add(event);
                }
                else if(event.getEventType(databaseWrapper).eventGroupType.equals("MAINTENANCE")){
                    equipment.maintenenceEvents.add(event);
                }
                else if(event.getEventType(databaseWrapper).eventGroupType.equals("REPAIR")){
                    equipment.repairEvents.add(event);
                }
                // Every event with a non-null type adds its cost, whichever list it joined. Events
                // whose type is null are skipped entirely.
                equipment.totalCost += event.cost;
            }
        }
        return equipment;
    }

    public ArrayList<Equipment> fetchAllEquipmentWithAlarms() {
        ArrayList<Equipment> equipments = new ArrayList<Equipment>();
        // The IN subquery returns an equipment once, even when several uncleared ALARMS rows refer
        // to its _id.
        String selectStatement = "SELECT * FROM EQUIPMENT where _id in (select refID from ALARMS where cleared = 0)";

        Cursor cursor = myDatabase.rawQuery(selectStatement, null);
        while (cursor.moveToNext()) {
            Equipment equipment = parseEquipmentFromCursor(cursor);

            equipments.add(equipment);

        }
        cursor.close();

        return equipments;
    }

    /**
     * This is static so that onUpgrade can call it without an instance. HOUR_METER_TYPE and
     * expirationDate are read straight from the cursor, and both are declared NOT NULL with
     * default 0 in the schema and in the upgrade steps. The other numeric columns go through the
     * ToolBox helpers.
     */
    public static Equipment parseEquipmentFromCursor(Cursor cursor) {
        Equipment equipment = new Equipment();
        equipment.rowId = cursor.getInt(cursor.getColumnIndex(ID));
        equipment.name = ToolBox.getStringIfNotNullFromCursor(cursor, NAME);
        equipment.serialNumber = ToolBox.getStringIfNotNullFromCursor(cursor, SERIAL_NUMBER);
        equipment.model = ToolBox.getStringIfNotNullFromCursor(cursor, PARTNUMBER);
        equipment.assetNumber = ToolBox.getStringIfNotNullFromCursor(cursor, ASSETNUMBER);
        equipment.engineModel = ToolBox.getStringIfNotNullFromCursor(cursor, ENGINE_MODEL);
        equipment.purchased = ToolBox.getStringIfNotNullFromCursor(cursor, PURCHASED_DATE);
        equipment.purchasedFrom = ToolBox.getStringIfNotNullFromCursor(cursor, PURCHASED_FROM);
        equipment.warrantyTerm = ToolBox.getStringIfNotNullFromCursor(cursor, WARRANTY_TERM);
        equipment.manufacturer = ToolBox.getStringIfNotNullFromCursor(cursor, MANUFACTURER);
        equipment.location = ToolBox.getStringIfNotNullFromCursor(cursor, LOCATION);
        equipment.crew = ToolBox.getStringIfNotNullFromCursor(cursor, CREW);
        equipment.rfidTagId = ToolBox.getStringIfNotNullFromCursor(cursor, RFIDTAG);
        String hours = ToolBox.getStringIfNotNullFromCursor(cursor, HOURS);
        // Text that ToolBox.isInteger rejects becomes 0 hours instead of reaching
        // Integer.parseInt. MILES follows the same rule on the next lines.
        equipment.hours = ToolBox.isInteger(hours) ? Integer.parseInt(hours) : 0;
        String miles = ToolBox.getStringIfNotNullFromCursor(cursor, EquipmentDbHelper.MILES);
        equipment.miles = ToolBox.isInteger(miles) ? Integer.parseInt(miles) : 0;

        equipment.hourTimestamp = ToolBox.getLongIfNotNullFromCursor(cursor, HOUR_SCAN_TIMESTAMP);
        equipment.baseHours = ToolBox.getIntIfNotNullFromCursor(cursor, BASEHOURS);
        equipment.setHourMeterId(ToolBox.getStringIfNotNullFromCursor(cursor, HOURMETERID));
        equipment.hourMeterType = cursor.getInt(cursor.getColumnIndex(HOUR_METER_TYPE));
        equipment.status = ToolBox.getIntIfNotNullFromCursor(cursor, EQUIPMENT_STATUS);
        equipment.latestRentalEventRefUUID = ToolBox.getStringIfNotNullFromCursor(cursor, LATEST_RENTAL_EVENT);

        equipment.year = ToolBox.getStringIfNotNullFromCursor(cursor, YEAR);
        equipment.scheduleMaintenenceName = ToolBox.getStringIfNotNullFromCursor(cursor, MAINTENENCE_SCHEDULE_NAME);

        equipment.licenseNumber = ToolBox.getStringIfNotNullFromCursor(cursor, LICENSE_NUMBER);
        equipment.vinNumber = ToolBox.getStringIfNotNullFromCursor(cursor, VIN_NUMBER);
        equipment.expirationDate = cursor.getLong(cursor.getColumnIndex(EXPIRATIONDATE));

        equipment.equipmentNotes = ToolBox.getStringIfNotNullFromCursor(cursor, NOTES);
        if (equipment.equipmentNotes == null)
            equipment.equipmentNotes = "";
        equipment.miscFields = ToolBox.getStringIfNotNullFromCursor(cursor, MISC);
        if (equipment.miscFields == null)
            equipment.miscFields = "";

        equipment.cloudUUID = ToolBox.getStringIfNotNullFromCursor(cursor, FOREIGN_UUID);
        equipment.syncTimestamp = ToolBox.getLongIfNotNullFromCursor(cursor, SYNC_TIMESTAMP);
        equipment.trackerType = ToolBox.getIntIfNotNullFromCursor(cursor, KEY_TRACKER);
        equipment.fleet = ToolBox.getStringIfNotNullFromCursor(cursor, KEY_FLEET);
        equipment.phoneNumber = ToolBox.getStringIfNotNullFromCursor(cursor, KEY_PNUMBER);
        equipment.checkedIn = ToolBox.getStringIfNotNullFromCursor(cursor, KEY_CHECKEDIN);
        equipment.gpsCommandStack = ToolBox.getIntIfNotNullFromCursor(cursor, GPS_COMMAND_STACK);
        equipment.commandStackArg = ToolBox.getStringIfNotNullFromCursor(cursor, GPS_COMMAND_STACK_ARG);

        // A NULL checkedin column comes back as "forced". buildArgs then writes "forced" back on
        // the next updateEquipment of this object.
        if (equipment.checkedIn == null)
            equipment.checkedIn = "forced";


        equipment.imei = ToolBox.getStringIfNotNullFromCursor(cursor, KEY_IMEI_NUMBER);

        equipment.cost = ToolBox.getStringIfNotNullFromCursor(cursor, COST);
        return equipment;
    }

    /**
     * The id is sent as text such as "42". SQLite converts it for the comparison because _id has
     * integer affinity, and null is returned when no row has that id.
     */
    public Equipment queryForEquipmentByRowId(long rowId) throws SQLException {

        Cursor mCursor = myDatabase.query(EQUIPMENT, null,
                ID + "=?",
                new String[]{rowId + ""},
                null, null, null);
        Equipment equipment = null;
        if (mCursor.moveToFirst()) {
            equipment = parseEquipmentFromCursor(mCursor);
        }
        mCursor.close();
        return equipment;
    }
    /**
     * Runs the same lookup as queryForEquipmentByRowId but returns the row with its events, which
     * costs one events query more.
     */
    public EquipmentWithEvents queryForEquipmentWithEventsByRowId(long rowId) throws SQLException {

        Cursor mCursor = myDatabase.query(EQUIPMENT, null,
                ID + "=?",
                new String[]{rowId + ""},
                null, null, null);
        EquipmentWithEvents equipment = null;
        if (mCursor.moveToFirst()) {
            equipment = parseEquipmentWithEventsFromCursor(mCursor);
        }
        mCursor.close();
        return equipment;
    }

    public Equipment queryForEquipmentByUUID(String uuid) {
        Equipment equipment = null;
        Cursor mCursor = null;
        try {

            // FOREIGN_UUID is not unique, so the first matching row wins and null is returned when
            // none matches.
            mCursor = myDatabase.query(EQUIPMENT, null,
                    FOREIGN_UUID + "=?",
                    new String[]{uuid},
                    null, null, null);

            if (mCursor.moveToFirst()) {
                equipment = parseEquipmentFromCursor(mCursor);
            }
        } catch (SQLException e) {
            // A failed query is logged and null is returned, just as for an unknown uuid, so
            // callers cannot tell the two cases apart.
            e.printStackTrace();
        } finally {
            // mCursor stays null when query throws before assignment, so the check is needed
            // before close. The finally block also closes the cursor when the parser throws.
            if (mCursor != null)
                mCursor.close();
        }
        return equipment;
    }

    public static String formatNumber(String number) {
        // Every non-digit is removed, so "(555) 123-4567" becomes "5551234567". number must not be
        // null, since replaceAll is called on it.
        String phoneNumber = number.replaceAll("\\D+", "");

        // An 11-digit result starting with the country code 1 ("+15551234567") loses that digit, to
        // match the 10 digits stored. Any other length is returned as the digits alone.
        if (phoneNumber.length() == 11) {
            if (phoneNumber.charAt(0) == '1') {
                phoneNumber = phoneNumber.substring(1);
            }
        }
        return phoneNumber;
    }

    public ArrayList<Equipment> fetchSearchEquipment(String search) {
        ArrayList<Equipment> equipments = new ArrayList<Equipment>();

        // The phonenumber test limits results to rows with a non-empty, non-NULL number. LOWER on
        // both sides of each LIKE makes the match case-insensitive, and the same pattern is bound
        // once for each of the four placeholders.
        String selectStatement = KEY_PNUMBER + " != '' AND (LOWER("
                + ASSETNUMBER
                + ") LIKE LOWER(?) OR LOWER("
                + SERIAL_NUMBER
                + ") LIKE LOWER(?) OR LOWER("
                + LOCATION
                + ") LIKE LOWER(?) OR LOWER("
                + NAME
                + ") LIKE LOWER(?))";
        // An empty search gives "%%", which matches any non-NULL value. Because ASSET_NUMBER is
        // NOT NULL, every row with a phone number is then returned. A % or _ inside search acts as
        // a wildcard.
        String pattern = "%" + search + "%";
        // The seventh argument, ASSETNUMBER, is the ORDER BY clause, so the results come sorted by
        // asset number as text.
        Cursor cursor = myDatabase.query(EQUIPMENT, null,
                selectStatement,
                new String[]{pattern, pattern, pattern, pattern}, null, null,
                ASSETNUMBER, null);
        Log.d("searc", "Searched text is " + search);
        while (cursor.moveToNext()) {
            Equipment equipment = parseEquipmentFromCursor(cursor);
            equipments.add(equipment);
        }

        cursor.close();
        return equipments;

    }

    public void updateHours(String hourMeterId, String hours) {
        // Every row whose HOUR_METER_ID equals the id gets the value, which may be several rows or
        // none, since that column has no UNIQUE constraint. HOURS_TIMESTAMP is left unchanged.
        String update = "update EQUIPMENT set HOURS = ? where HOUR_METER_ID = ?";

        // hours is bound as text. Because the LONG type gives HOURS numeric affinity, SQLite
        // stores "120" as the integer 120, while text that does not look like a number stays text
        // and the parsers later turn it into 0.
        myDatabase.execSQL(update, new Object[]{hours, String.valueOf(hourMeterId)});
    }
}
