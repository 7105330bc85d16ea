/*
 * Carries an hours count along with date, employee, equipment and sync fields. The constructor
 * sets rowId to -1, the employee name to "N/A" and the employee UUID to empty.
 */
package com.synorel.sigilo.dbo;

public class EquipmentHourScan {
  public long dateTimestamp;
  public long rowId;
  public int hours;
  public String employeeName;
  public String employeeUUID;

  public String equipmentUUID;
  public String referenceNumber;

  public String cloudUUID;
  public long syncTimestamp;
  public boolean hasBeenSynced;
  public boolean isDeleted = false;
  private Equipment equipmentRef;

  public EquipmentHourScan() {
    rowId = -1;
    employeeName = "N/A";
    employeeUUID = "";
  }


}
