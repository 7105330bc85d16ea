/*
 * Holds one work order tied to a piece of equipment, with sync and assignment details, and formats
 * it as CRLF-separated text for an equipment info view or an email notification.
 */
package com.synorel.sigilo.dbo;

import java.text.SimpleDateFormat;

public class WorkOrder {
    public long rowId;
    public long syncTimestamp;
    public String cloudUUID;
    public String equipmentRefUUID;
    public String workOrderNumber;
    public String eventName;
    public String eventTypeRef;
    public String eventGroupType;
    public String requestNotes;
    public long dateRequested;
    public long completionTime;
    public boolean isCompleted;
    public String completedEventUUID;
    public long dueDate;
    public boolean isDeleted = false;
    public String assignedEmployeeUUID = "";
    public String assignedEmployeeName = "";

    /**
     * Dates are rendered with the device's default locale and time zone. For example, a dueDate of
     * 0 formats as "Thu 1 Jan 1970" in UTC. The notes line is added only for non-empty notes.
     */
    public String outputForEquipmentInfo()
    {
        SimpleDateFormat format = new SimpleDateFormat("EEE d MMM yyyy");
        String returnValue = "Event: " + this.eventName + "\r\n";
        returnValue += "Event Type: " + this.eventGroupType + "\r\n";
        // DateFormat.format accepts the long as milliseconds since the epoch.
        returnValue += "Due Date: " + format.format(this.dueDate) + "\r\n";
        if(this.requestNotes != null && this.requestNotes.length() > 0)
        {
            returnValue += "Notes: " + this.requestNotes + "\r\n";
        }
        return returnValue;
    }

    /**
     * The notes and assignee lines are each added only when non-empty, so an unassigned order
     * without notes yields just the type and name line.
     */
    public String outputForEmailNotification()
    {
        String returnString = this.eventGroupType + ": " + this.eventName + "\r\n";
        if(this.requestNotes != null && this.requestNotes.length() > 0)
        {
            returnString += "Notes: " + this.requestNotes + "\r\n";
        }
        if(this.assignedEmployeeName != null && this.assignedEmployeeName.length() > 0)
        {
            returnString += "Assigned To: " + this.assignedEmployeeName + "\r\n";
        }
        return returnString;
    }
}
