/*
 * Creates, migrates and queries the SQLite table of equipment event types; each row pairs a name
 * with an INSPECTION, REPAIR or MAINTENANCE group and adds a sync UUID and timestamp. The static
 * onCreate and onUpgrade act on a database passed in by the caller and build the schema for a
 * given version. The instance methods run against the database given to the constructor. Rows come
 * back as EquipmentEventType objects built from a cursor, or as name/id maps. Migration steps in
 * onUpgrade run in order, and later steps rely on the columns that earlier ones add.
 */
package com.synorel.sigilo.dbo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.util.EquipmentEventDefaults;
import com.synorel.sigilo.util.ToolBox;

import java.util.ArrayList;
import java.util.HashMap;

public class EquipmentEventTypeDbHelper {

  public static final String EVENT_TYPE_TABLE = "EVENT_TYPE";
  private static final String EVENT_TYPE_TABLE_TEMP = "EVENT_TYPE_TEMP";
  public static final String ID = "_id";
  public static final String EVENT_TYPE_NAME = "TYPE";
  public static final String EVENT_GROUP_TYPE = "GROUPTYPE"; // Repair,Maintenance,Inspection
  public static final String FOREIGN_UUID = "FOREIGN_UUID";
  public static final String SYNC_TIMESTAMP = "SYNC_TIMESTAMP";

  /**
   * Schema with only id, name and group; a table of this shape is what the version 9 ALTER
   * statements in onUpgrade extend.
   */
  public static final String createEventTypeTable =
      "CREATE TABLE IF NOT EXISTS " + EVENT_TYPE_TABLE + " (" + ID + " INTEGER PRIMARY KEY,"
          + EVENT_TYPE_NAME + " TEXT," + EVENT_GROUP_TYPE + " TEXT," + "UNIQUE(" + EVENT_TYPE_NAME
          + "," + EVENT_GROUP_TYPE + ")" + ");";

  /**
   * The seed inserts in onCreate pass positional values (NULL id, name, group, UUID, 0), so they
   * depend on this exact column order.
   */
  public static final String createEventTypeTable9 =
      "CREATE TABLE IF NOT EXISTS " + EVENT_TYPE_TABLE + " (" + ID + " INTEGER PRIMARY KEY,"
          + EVENT_TYPE_NAME + " TEXT," + EVENT_GROUP_TYPE + " TEXT," +
          // new columns added in Cloud sync
          FOREIGN_UUID + " TEXT," + SYNC_TIMESTAMP + " LONG, " +

          // rule to save distinct event types
          "UNIQUE(" + EVENT_TYPE_NAME + ", " + EVENT_GROUP_TYPE + ")" +

          ");";

  /**
   * Schema from version 27 on: the same five columns with no UNIQUE rule, so one name can appear
   * more than once in a group.
   */
  public static final String createEventTypeTable27 =
      "CREATE TABLE IF NOT EXISTS " + EVENT_TYPE_TABLE + " (" + ID + " INTEGER PRIMARY KEY,"
          + EVENT_TYPE_NAME + " TEXT," + EVENT_GROUP_TYPE + " TEXT," +
          // new columns added in Cloud sync
          FOREIGN_UUID + " TEXT," + SYNC_TIMESTAMP + " LONG" +

          ");";

  /**
   * SQLite's ALTER TABLE adds one column per statement, so the two sync columns need two
   * statements, and both run together in onUpgrade.
   */
  public static final String upgradeEventTypeTableTo9 =
      "ALTER TABLE " + EVENT_TYPE_TABLE + " ADD " + FOREIGN_UUID + " TEXT";
  public static final String upgradeEventTypeTableTo9Extra1 =
      "ALTER TABLE " + EVENT_TYPE_TABLE + " ADD " + SYNC_TIMESTAMP + " LONG";

  /**
   * Every instance method reads and writes this handle; the static methods use their own db
   * argument instead.
   */
  private SQLiteDatabase myDatabase;
  private DatabaseHelper databaseWrapper;

  public EquipmentEventTypeDbHelper(SQLiteDatabase db, DatabaseHelper wrapper) {
    this.myDatabase = db;
    this.databaseWrapper = wrapper;
  }

  /**
   * The version chooses the schema. Below 21, the table is created with the UNIQUE rule and seeded
   * with defaults. From 21 to 26 it gets the rule but no rows. From 27 on it is created without
   * the rule. IF NOT EXISTS leaves an existing table untouched.
   */
  public static void onCreate(SQLiteDatabase db, int version) {
    if (version < 21) {
      // With the UNIQUE rule in place, each insert or ignore below skips a name/group pair that a
      // table left in place by IF NOT EXISTS already holds.
      db.execSQL(createEventTypeTable9);

      // Each seed row gets a fresh UUID and sync timestamp 0, and NULL lets SQLite assign _id.
      // 'Spark Plugs' is seeded twice, as MAINTENANCE and as INSPECTION, and both rows are kept
      // because the rule covers the pair, not the name alone.
      String tire = ToolBox.generateUUID();
      db.execSQL("insert or ignore into " + EVENT_TYPE_TABLE + " values (NULL, 'Tires', '"
          + EquipmentEventType.EVENT_TYPE_INSPECTION + "', '" + tire + "', 0)");

      String blade = ToolBox.generateUUID();
      db.execSQL("insert or ignore into " + EVENT_TYPE_TABLE + " values (NULL, 'Blades', '"
          + EquipmentEventType.EVENT_TYPE_INSPECTION + "', '" + blade + "', 0)");

      String belt = ToolBox.generateUUID();
      db.execSQL("insert or ignore into " + EVENT_TYPE_TABLE + " values (NULL, 'Belts', '"
          + EquipmentEventType.EVENT_TYPE_INSPECTION + "', '" + belt + "', 0);");

      String safety = ToolBox.generateUUID();
      db.execSQL("insert or ignore into " + EVENT_TYPE_TABLE + " values (NULL, 'Safety', '"
          + EquipmentEventType.EVENT_TYPE_INSPECTION + "','" + safety + "', 0);");

      String airFilter = ToolBox.generateUUID();
      db.execSQL("insert or ignore into " + EVENT_TYPE_TABLE + " values (NULL, 'Air Filter', '"
          + EquipmentEventType.EVENT_TYPE_MAINTENANCE + "','" + airFilter + "',0);");

      String oilFilter = ToolBox.generateUUID();
      db.execSQL("insert or ignore into " + EVENT_TYPE_TABLE + " values (NULL, 'Oil Filter', '"
          + EquipmentEventType.EVENT_TYPE_MAINTENANCE + "','" + oilFilter + "',0);");

      String oilChange = ToolBox.generateUUID();
      db.execSQL("insert or ignore into " + EVENT_TYPE_TABLE + " values (NULL, 'Oil Change', '"
          + EquipmentEventType.EVENT_TYPE_MAINTENANCE + "','" + oilChange + "',0);");

      String grease = ToolBox.generateUUID();
      db.execSQL("insert or ignore into " + EVENT_TYPE_TABLE + " values (NULL, 'Grease', '"
          + EquipmentEventType.EVENT_TYPE_MAINTENANCE + "','" + grease + "',0);");

      String hydroOil = ToolBox.generateUUID();
      db.execSQL("insert or ignore into " + EVENT_TYPE_TABLE + " values (NULL, 'Hydro Oil', '"
          + EquipmentEventType.EVENT_TYPE_MAINTENANCE + "','" + hydroOil + "',0);");

      String hydroFilter = ToolBox.generateUUID();
      db.execSQL("insert or ignore into " + EVENT_TYPE_TABLE + " values (NULL, 'Hydro Filter', '"
          + EquipmentEventType.EVENT_TYPE_MAINTENANCE + "','" + hydroFilter + "',0);");

      String sparkPlugs = ToolBox.generateUUID();
      db.execSQL("insert or ignore into " + EVENT_TYPE_TABLE + " values (NULL, 'Spark Plugs', '"
          + EquipmentEventType.EVENT_TYPE_MAINTENANCE + "','" + sparkPlugs + "',0);");

      String belt2 = ToolBox.generateUUID();
      db.execSQL("insert or ignore into " + EVENT_TYPE_TABLE + " values (NULL, 'Belt', '"
          + EquipmentEventType.EVENT_TYPE_MAINTENANCE + "','" + belt2 + "',0);");

      String chains = ToolBox.generateUUID();
      db.execSQL("insert or ignore into " + EVENT_TYPE_TABLE + " values (NULL, 'Chains', '"
          + EquipmentEventType.EVENT_TYPE_MAINTENANCE + "','" + chains + "',0);");

      String fuelFilter = ToolBox.generateUUID();
      db.execSQL("insert or ignore into " + EVENT_TYPE_TABLE + " values (NULL, 'Fuel Filter', '"
          + EquipmentEventType.EVENT_TYPE_MAINTENANCE + "','" + fuelFilter + "',0);");

      String engine = ToolBox.generateUUID();
      db.execSQL("insert or ignore into " + EVENT_TYPE_TABLE + " values (NULL, 'Engine', '"
          + EquipmentEventType.EVENT_TYPE_REPAIR + "','" + engine + "',0);");

      String fuel = ToolBox.generateUUID();
      db.execSQL("insert or ignore into " + EVENT_TYPE_TABLE + " values (NULL, 'Fuel', '"
          + EquipmentEventType.EVENT_TYPE_REPAIR + "','" + fuel + "',0);");

      String electrical = ToolBox.generateUUID();
      db.execSQL("insert or ignore into " + EVENT_TYPE_TABLE + " values (NULL, 'Electrical', '"
          + EquipmentEventType.EVENT_TYPE_REPAIR + "','" + electrical + "',0);");

      String tire2 = ToolBox.generateUUID();
      db.execSQL("insert or ignore into " + EVENT_TYPE_TABLE + " values (NULL, 'Tire', '"
          + EquipmentEventType.EVENT_TYPE_REPAIR + "','" + tire2 + "',0);");

      String transmission = ToolBox.generateUUID();
      db.execSQL("insert or ignore into " + EVENT_TYPE_TABLE + " values (NULL, 'Transmission', '"
          + EquipmentEventType.EVENT_TYPE_REPAIR + "','" + transmission + "',0);");

      String airCleaner = ToolBox.generateUUID();
      // These last six rows repeat the ones the version 12 upgrade adds, so a newly created table
      // holds the same set as an upgraded one.
      db.execSQL("insert or ignore into " + EVENT_TYPE_TABLE + " values (NULL, 'Air Cleaner', '"
          + EquipmentEventType.EVENT_TYPE_INSPECTION + "','" + airCleaner + "', 0);");

      String engineCooling = ToolBox.generateUUID();
      db.execSQL("insert or ignore into " + EVENT_TYPE_TABLE + " values (NULL, 'Engine Cooling', '"
          + EquipmentEventType.EVENT_TYPE_INSPECTION + "','" + engineCooling + "', 0);");

      String valveClearance = ToolBox.generateUUID();
      db.execSQL("insert or ignore into " + EVENT_TYPE_TABLE
          + " values (NULL, 'Valve Clearance', '" + EquipmentEventType.EVENT_TYPE_INSPECTION
          + "','" + valveClearance + "', 0);");

      String parkBreak = ToolBox.generateUUID();
      db.execSQL("insert or ignore into " + EVENT_TYPE_TABLE + " values (NULL, 'Park Break', '"
          + EquipmentEventType.EVENT_TYPE_INSPECTION + "','" + parkBreak + "', 0);");

      String greaseLong = ToolBox.generateUUID();
      db.execSQL("insert or ignore into " + EVENT_TYPE_TABLE
          + " values (NULL, 'Grease - Long Term', '" + EquipmentEventType.EVENT_TYPE_MAINTENANCE
          + "','" + greaseLong + "', 0);");

      String spark = ToolBox.generateUUID();
      db.execSQL("insert or ignore into " + EVENT_TYPE_TABLE + " values (NULL, 'Spark Plugs', '"
          + EquipmentEventType.EVENT_TYPE_INSPECTION + "','" + spark + "', 0);");
    } else if (version < 27) {
      db.execSQL(createEventTypeTable9);
    } else {
      // For versions >= 27, only create table without unique constraints
      db.execSQL(createEventTypeTable27);
    }
  }

  public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Only the target version is logged. Each step below runs when oldVersion is under its
    // threshold, so one call can run several steps: oldVersion 10 runs the <12, <21 and <27 steps
    // but skips <9.
    Log.d("DB", "Upgrading Events Version: " + newVersion);

    if (oldVersion < 9) {
      // The columns must exist before the rewrite loop below and before the <12 inserts, which
      // supply five positional values.
      db.execSQL(upgradeEventTypeTableTo9);
      db.execSQL(upgradeEventTypeTableTo9Extra1);
      Cursor adminCursor = null;
      adminCursor = db.rawQuery("select * from " + EVENT_TYPE_TABLE, null);
      while (adminCursor.moveToNext()) {
        long id = adminCursor.getLong(adminCursor.getColumnIndex(ID));
        String eventName = adminCursor.getString(adminCursor.getColumnIndex(EVENT_TYPE_NAME));
        String eventGroup = adminCursor.getString(adminCursor.getColumnIndex(EVENT_GROUP_TYPE));
        String uuid = ToolBox.generateUUID();
        // Migrated rows are stamped with the current time, unlike seeded rows, which get 0.
        long timestamp = System.currentTimeMillis();

        // rewrite every existing entry with a new UUID and timestamp
        ContentValues cv = new ContentValues();
        // Putting the existing _id makes REPLACE delete and reinsert this same row instead of
        // adding a new one. The id therefore stays the same while UUID and timestamp are filled
        // in.
        cv.put(ID, id);
        cv.put(EVENT_TYPE_NAME, eventName);
        cv.put(EVENT_GROUP_TYPE, eventGroup);
        cv.put(FOREIGN_UUID, uuid);
        cv.put(SYNC_TIMESTAMP, timestamp);
        db.insertWithOnConflict(EVENT_TYPE_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
      }
      adminCursor.close();
    }
    if (oldVersion < 12) {
      // The table still carries UNIQUE(TYPE, GROUPTYPE) at this point, so insert or ignore skips
      // any of these six pairs that is already present.
      String airCleaner = ToolBox.generateUUID();
      db.execSQL("insert or ignore into " + EVENT_TYPE_TABLE + " values (NULL, 'Air Cleaner', '"
          + EquipmentEventType.EVENT_TYPE_INSPECTION + "','" + airCleaner + "', 0);");

      String engineCooling = ToolBox.generateUUID();
      db.execSQL("insert or ignore into " + EVENT_TYPE_TABLE + " values (NULL, 'Engine Cooling', '"
          + EquipmentEventType.EVENT_TYPE_INSPECTION + "','" + engineCooling + "', 0);");

      String valveClearance = ToolBox.generateUUID();
      db.execSQL("insert or ignore into " + EVENT_TYPE_TABLE
          + " values (NULL, 'Valve Clearance', '" + EquipmentEventType.EVENT_TYPE_INSPECTION
          + "','" + valveClearance + "', 0);");

      String parkBreak = ToolBox.generateUUID();
      db.execSQL("insert or ignore into " + EVENT_TYPE_TABLE + " values (NULL, 'Park Break', '"
          + EquipmentEventType.EVENT_TYPE_INSPECTION + "','" + parkBreak + "', 0);");

      String greaseLong = ToolBox.generateUUID();
      db.execSQL("insert or ignore into " + EVENT_TYPE_TABLE
          + " values (NULL, 'Grease - Long Term', '" + EquipmentEventType.EVENT_TYPE_MAINTENANCE
          + "','" + greaseLong + "', 0);");

      String spark = ToolBox.generateUUID();
      db.execSQL("insert or ignore into " + EVENT_TYPE_TABLE + " values (NULL, 'Spark Plugs', '"
          + EquipmentEventType.EVENT_TYPE_INSPECTION + "','" + spark + "', 0);");

    }

    if (oldVersion < 21) {
      // For each value in the defaults map, deletes every row whose name and group both equal that
      // entry. TEXT comparison here is exact and case-sensitive, so 'tires' would not match
      // 'Tires'.
      for (EquipmentEventType eventType : EquipmentEventDefaults.getAllEquipmentEventDefaults()
          .values()) {
        String deleteStatement = "DELETE FROM " + EVENT_TYPE_TABLE + " WHERE TYPE = '"
            + eventType.eventTypeName + "' AND GROUPTYPE = '" + eventType.eventGroupType + "'";
        db.execSQL(deleteStatement);
      }
    }
    
    if (oldVersion < 27) {
      // Remove existing unique constraints by creating new table without them
      db.execSQL(createEventTypeTable27.replace(EVENT_TYPE_TABLE, EVENT_TYPE_TABLE_TEMP));
      
      // Copy data from old table to new table
      String insertStatement = "INSERT INTO " + EVENT_TYPE_TABLE_TEMP + 
          " (" + ID + ", " + EVENT_TYPE_NAME + ", " + EVENT_GROUP_TYPE + ", " + 
          FOREIGN_UUID + ", " + SYNC_TIMESTAMP + ") " +
          "SELECT " + ID + ", " + EVENT_TYPE_NAME + ", " + EVENT_GROUP_TYPE + ", " +
          FOREIGN_UUID + ", " + SYNC_TIMESTAMP + " FROM " + EVENT_TYPE_TABLE + ";";
      // Rows are copied with their original _id values, so ids stay the same after the rename.
      // Columns are named on both sides, so column order does not affect the copy.
      db.execSQL(insertStatement);
      
      // Drop old table
      db.execSQL("DROP TABLE " + EVENT_TYPE_TABLE);
      
      // Rename temp table to original name
      db.execSQL("ALTER TABLE " + EVENT_TYPE_TABLE_TEMP + " RENAME TO " + EVENT_TYPE_TABLE);
    }
  }

  /**
   * Maps each event type name to its _id across all rows, ignoring the group. When a name is
   * stored in more than one group, only the id from the row the cursor returns last is kept; the
   * two 'Spark Plugs' seed rows collapse into one entry.
   */
  public HashMap<String, Integer> buildLookupTable() {
    HashMap<String, Integer> table = new HashMap<String, Integer>();

    Cursor cursor = myDatabase.rawQuery("select * from " + EVENT_TYPE_TABLE, null);

    while (cursor.moveToNext()) {
      String eventType = cursor.getString(cursor.getColumnIndex(EVENT_TYPE_NAME));
      table.put(eventType, cursor.getInt(cursor.getColumnIndex(ID)));
    }

    cursor.close();

    return table;
  }

  /**
   * Inverse of buildLookupTable, keyed by _id. Because _id is the primary key, every row gets its
   * own entry, so a name repeated across groups appears once per row.
   */
  public HashMap<Integer, String> reverseLookupTable() {
    HashMap<Integer, String> table = new HashMap<Integer, String>();

    Cursor cursor = myDatabase.rawQuery("select * from " + EVENT_TYPE_TABLE, null);

    while (cursor.moveToNext()) {
      String eventType = cursor.getString(cursor.getColumnIndex(EVENT_TYPE_NAME));
      table.put(cursor.getInt(cursor.getColumnIndex(ID)), eventType);
    }

    cursor.close();

    return table;
  }

  /**
   * No _id is put, so SQLite assigns one and returns it. On a table with the pre-27 UNIQUE rule, a
   * name/group pair already present yields -1 and nothing is written; the version 27 table has no
   * such rule and accepts the duplicate.
   */
  public long insertEventType(EquipmentEventType eventType) {
    ContentValues cv = new ContentValues();
    cv.put(EVENT_TYPE_NAME, eventType.eventTypeName);
    cv.put(EVENT_GROUP_TYPE, eventType.eventGroupType);
    cv.put(FOREIGN_UUID, eventType.cloudUUID);
    cv.put(SYNC_TIMESTAMP, eventType.syncTimestamp);

    // CONFLICT_IGNORE = Return -1 instead of throwing
    return myDatabase.insertWithOnConflict(EVENT_TYPE_TABLE, null, cv, SQLiteDatabase.CONFLICT_IGNORE);
  }

  /**
   * REPLACE keyed on _id deletes an existing row with that id and reinserts it with these values;
   * an unknown id inserts a new row. On a table with the UNIQUE rule, another row holding the same
   * name and group is removed as well. Returns the row id, or -1 on failure.
   */
  public long updateEventType(EquipmentEventType eventType) {
    ContentValues cv = new ContentValues();
    cv.put(ID, eventType.id);
    cv.put(EVENT_TYPE_NAME, eventType.eventTypeName);
    cv.put(EVENT_GROUP_TYPE, eventType.eventGroupType);
    cv.put(FOREIGN_UUID, eventType.cloudUUID);
    cv.put(SYNC_TIMESTAMP, eventType.syncTimestamp);

    return myDatabase.insertWithOnConflict(EVENT_TYPE_TABLE, null, cv,
        SQLiteDatabase.CONFLICT_REPLACE);
  }

  /**
   * Sorts by name ignoring case, the same order compareTo gives. The group is bound as a
   * parameter; String.valueOf turns a null group into the text "null", which matches only rows
   * holding that text.
   */
  public ArrayList<EquipmentEventType> queryForEventsInGroup(String selectedGroup) {
    ArrayList<EquipmentEventType> results = new ArrayList<EquipmentEventType>();
    String sql =
        "select * from " + EVENT_TYPE_TABLE + " where " + EVENT_GROUP_TYPE + " = ?"
            + " ORDER BY " + EVENT_TYPE_NAME + " COLLATE NOCASE ";
    Cursor cursor = myDatabase.rawQuery(sql, new String[] {String.valueOf(selectedGroup)});

    while (cursor.moveToNext()) {
      EquipmentEventType newEvent = new EquipmentEventType(cursor);
      results.add(newEvent);
    }

    cursor.close();

    return results;
  }

  /**
   * Returns every event type in the table; the last sync time is not used for filtering.
   * 
   * @param lastCloudSyncTime
   * @return
   */
  public ArrayList<EquipmentEventType> queryForEventTypesNotSynced(long lastCloudSyncTime) {
    ArrayList<EquipmentEventType> results = new ArrayList<EquipmentEventType>();
    String sql = "select * from " + EVENT_TYPE_TABLE;
    Cursor cursor = myDatabase.rawQuery(sql, null);

    while (cursor.moveToNext()) {
      EquipmentEventType newEvent = new EquipmentEventType(cursor);
      results.add(newEvent);
    }

    cursor.close();

    return results;

  }

  /**
   * Returns the first row whose FOREIGN_UUID equals the argument. It returns null when no row
   * matches or when the query throws SQLException, which is only printed. The finally block closes
   * the cursor on every path.
   */
  public EquipmentEventType queryForEventTypeByUUID(String cloudUUID) {
    EquipmentEventType result = null;
    Cursor cursor = null;
    try {
      cursor = myDatabase.query(EVENT_TYPE_TABLE, null, FOREIGN_UUID + "=?",
          new String[] {cloudUUID}, null, null, null);
      if (cursor.moveToFirst()) {
        result = new EquipmentEventType(cursor);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }

    }
    return result;
  }

  /**
   * Returns true when at least one row has exactly this name and group; the cursor is closed
   * before the result is returned.
   */
  public boolean doesEventTypeExistForGroup(String eventTypeName, String eventTypeGroup) {
    Cursor cursor = myDatabase.query(EVENT_TYPE_TABLE, null, EVENT_TYPE_NAME + "=? and "
        + EVENT_GROUP_TYPE + "=?", new String[] {eventTypeName, eventTypeGroup}, null, null, null);
    boolean doesExist = cursor.moveToFirst();
    cursor.close();
    return doesExist;
  }


}
