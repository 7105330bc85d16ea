/*
 * Holds one equipment rental: outgoing and returning inspection details, rental and due times, and
 * UUID references to the customer, the equipment and the two inspecting employees. The three
 * getters resolve those UUIDs lazily through the DatabaseHelper passed to the constructor and
 * cache each result in a private field, so later calls reuse the first lookup. The constructor
 * sets only references, times and the outgoing inspection defaults; the returning inspection
 * fields are filled in later by the caller.
 */
package com.synorel.sigilo.dbo;

import com.synorel.sigilo.DatabaseHelper;

public class RentalEvent {
    public String orderNumber;
    public int gallonsInTankOut;
    public boolean isFuelFullOut;
    public boolean isOilFullOut;
    public String ropsStateOut;
    public String beltCoverStateOut;
    public String dischargeChuteStateOut;
    public String dateOnFilterOut;
    public String companyRepNotesOut;
    public String renterRepNotesOut;
    public int gallonsInTank;
    public boolean isFuelFull;
    public boolean isOilFull;
    public String dateOnFilter;
    public String ropsState;
    public String beltCoverState;
    public String dischargeChuteState;
    public String companyRepNotes;
    public String renterRepNotes;
    public String inspectorRefId;
    public String cloudUUID;
    /**
     * Needed by every getter that has to query; it must be non-null whenever a cached value is
     * absent and its UUID is set.
     */
    DatabaseHelper dbInstance;
    public int dbRowId;
    private Customer rentedTo;

    public long dueDate;
    public long timeRented;
    public long timeReturned;
    public long syncTimestamp;

    public String equipmentRefUUID;
    public String customerUUID;
    public String employeeInspectorUUID;
    public String employeeInspectorUUIDOut;
    public String rentalOutLocation;
    public String rentalInLocation;
    private Employee inspector;
    private Employee inspectorOut;

    public static String STATE_EQUIPMENT_OFF = "Off";
    public static String STATE_EQUIPMENT_ON = "On";
    public static String STATE_EQUIPMENT_MISSING = "Missing";

    public RentalEvent(DatabaseHelper dbInstance, int rowId, String customerUUID, String equipmentUUID, long dueDate, long timeRentedMillies, long timeReturnedMillies, String inspectionRefIn, String inspectionRefOut, String cloudUUID, long syncTimestamp, String orderNumber, String outLocation, String inLocation)
    {
        dbRowId = rowId;
        equipmentRefUUID = equipmentUUID;
        this.dueDate = dueDate;
        timeRented = timeRentedMillies;
        timeReturned = timeReturnedMillies;
        this.cloudUUID = cloudUUID;
        this.syncTimestamp = syncTimestamp;
        this.orderNumber = orderNumber;
        employeeInspectorUUID = inspectionRefIn;
        employeeInspectorUUIDOut = inspectionRefOut;
        rentalOutLocation = outLocation;
        rentalInLocation = inLocation;

        // Outgoing fields start as false, -1 gallons and empty strings, while the returning fields
        // such as gallonsInTank keep Java defaults of 0, false and null.
        isFuelFullOut = false;
        gallonsInTankOut = -1;
        isOilFullOut = false;
        dateOnFilterOut = "";
        dischargeChuteStateOut = "";
        beltCoverStateOut = "";
        ropsStateOut = "";
        companyRepNotesOut = "";
        renterRepNotesOut = "";

        this.customerUUID = customerUUID;
        this.dbInstance = dbInstance;
    }

    /**
     * Returns the cached customer when present, otherwise queries by customerUUID. A null lookup
     * result is not cached, so the next call queries again, and changing customerUUID after a
     * successful lookup does not refresh the cached customer.
     */
    public Customer getRentedToCustomer()
    {
        if(rentedTo != null)
            return rentedTo;
        if(customerUUID != null)
        {
            rentedTo = dbInstance.customerDataSource.queryForCustomerByUUID(customerUUID);
            return rentedTo;
        }
        return null;
    }

    /**
     * Same lazy lookup as the customer getter, keyed on employeeInspectorUUIDOut and cached in
     * inspectorOut.
     */
    public Employee getInspectionEmployeeOut()
    {
        if(inspectorOut != null)
            return inspectorOut;
        if(employeeInspectorUUIDOut != null)
        {
            inspectorOut = dbInstance.employeeDataSource.queryForEmployeeWithUUID(employeeInspectorUUIDOut);
            return inspectorOut;
        }
        return null;
    }
    /**
     * Uses employeeInspectorUUID and the inspector cache, kept apart from the outgoing inspector
     * so the two lookups never overwrite each other.
     */
    public Employee getInpsectionEmployeeIn()
    {
        if(inspector != null)
            return inspector;
        if(employeeInspectorUUID != null)
        {
            inspector = dbInstance.employeeDataSource.queryForEmployeeWithUUID(employeeInspectorUUID);
            return inspector;
        }
        return null;
    }
}
