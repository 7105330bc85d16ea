/*
 * Holds one customer row and its sync metadata as public fields; CustomerDbHelper builds instances
 * from query cursors, and compareTo lets lists of them be sorted by name.
 */
package com.synorel.sigilo.dbo;

public class Customer implements Comparable<Customer>
{
    public int dbRowId;
    public String name;
    public String contactName;
    public String primaryPhoneNumber;
    public String secondaryPhoneNumber;

    public String syncUUID;
    public long syncTimestamp;
    /**
     * isDeleted and deleteTime always start as false and 0, and CustomerDbHelper neither writes
     * nor reads them.
     */
    public boolean isDeleted;
    public long deleteTime;

    public Customer(int dbRowId, String name, String contactName, String primaryPhoneNumber, String secondaryPhoneNumber, String syncUUID, long syncTimestamp)
    {
        this.dbRowId = dbRowId;
        this.name = name;
        this.contactName = contactName;
        this.primaryPhoneNumber = primaryPhoneNumber;
        this.secondaryPhoneNumber = secondaryPhoneNumber;
        this.syncUUID = syncUUID;
        this.syncTimestamp = syncTimestamp;
        this.isDeleted = false;
        this.deleteTime = 0;
    }

    @Override
    public int compareTo(Customer c) {
        // Ordering ignores case, so "acme" and "Acme" compare equal; a null name on either side
        // throws.
        return this.name.compareToIgnoreCase(c.name);
    }

    public String listCustomerInfo() {
        // Returns "Unknown Customer" unless name, contact and primary phone are all non-null; the
        // secondary phone is never shown.
        if (this.name != null && this.contactName != null && this.primaryPhoneNumber != null) {
            return "Name: " + name + "\nContact: " + contactName + "\nPhone Number: " + primaryPhoneNumber + "\n";
        }
        else
            return "Unknown Customer";
    }
}
