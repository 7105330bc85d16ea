/*
 * Holds one employee row and its sync metadata as public fields; EmployeeDbHelper builds instances
 * from cursors.
 */
package com.synorel.sigilo.dbo;

public class Employee
{

    public int dbRowId;
    public String employeeName;
    public String employeeId;
    public String password;

    public String syncUUID;
    public long syncTimestamp;

    public boolean isDeleted;
    public long deleteTime;

    public Employee(int dbRowId, String employeeName, String employeeId, String password, String syncUUID, long timeStamp) {
        this.dbRowId = dbRowId;
        this.employeeName = employeeName;
        this.employeeId = employeeId;
        this.password = password;
        this.syncUUID = syncUUID;
        this.syncTimestamp = timeStamp;

        // EmployeeDbHelper never stores these two fields.
        this.isDeleted = false;
        this.deleteTime = 0;
    }

    @Override
    public String toString() {
        // Lets code that calls toString show just the name.
        return employeeName;
    }

}
