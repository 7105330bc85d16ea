/*
 * Holds one event type row: its name, group, database id and cloud sync fields. One constructor
 * takes the values directly; the other reads the cursor's current row using the column names
 * EquipmentEventTypeDbHelper defines. Objects display and sort by name, ignoring case.
 */
package com.synorel.sigilo.dbo;

import android.database.Cursor;

public class EquipmentEventType implements Comparable<EquipmentEventType> {
  public static final String EVENT_TYPE_INSPECTION = "INSPECTION";
  public static final String EVENT_TYPE_REPAIR = "REPAIR";
  public static final String EVENT_TYPE_MAINTENANCE = "MAINTENANCE";

  public long id;
  public String eventTypeName;
  public String eventGroupType; // as set in EVENT_GROUP_TYPE
  public String cloudUUID;
  public long syncTimestamp;
  public boolean cloudDeleted;

  public EquipmentEventType(long id, String eventName, String eventGroup, String cloudUUID,
      long syncTimestamp) {
    super();
    this.id = id;
    this.eventTypeName = eventName;
    this.eventGroupType = eventGroup;
    this.cloudUUID = cloudUUID;
    this.syncTimestamp = syncTimestamp;
    this.cloudDeleted = false;
  }

  /**
   * Reads each column by name, so column order in the query does not matter, but the cursor must
   * already be on a row. cloudDeleted is not read from the cursor and keeps Java's default of
   * false.
   */
  public EquipmentEventType(Cursor cursor) {
    super();
    this.id = cursor.getLong(cursor.getColumnIndex(EquipmentEventTypeDbHelper.ID));
    this.eventTypeName = cursor.getString(cursor
        .getColumnIndex(EquipmentEventTypeDbHelper.EVENT_TYPE_NAME));
    this.eventGroupType = cursor.getString(cursor
        .getColumnIndex(EquipmentEventTypeDbHelper.EVENT_GROUP_TYPE));
    this.cloudUUID = cursor.getString(cursor.getColumnIndex(EquipmentEventTypeDbHelper.FOREIGN_UUID));
    this.syncTimestamp = cursor.getLong(cursor
        .getColumnIndex(EquipmentEventTypeDbHelper.SYNC_TIMESTAMP));
  }

  @Override
  public String toString() {
    return eventTypeName;
  }

  @Override
  public int compareTo(EquipmentEventType another) {
    // Compares names ignoring case, matching the NOCASE ordering of the group query. A null name
    // on this object throws NullPointerException.
    return eventTypeName.compareToIgnoreCase(another.eventTypeName);
  }
}
