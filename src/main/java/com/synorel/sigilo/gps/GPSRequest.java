/*
 * Plain data holder whose public string fields describe one GPS request; it has no behaviour of
 * its own.
 */
package com.synorel.sigilo.gps;

public class GPSRequest {
    public String gpsRequestType;
    public String equipmentUUID;
    public String commandText;
    public String equipmentAsset;
    public String employeeName;
    public String phoneNumber;
    public String senderPhone;
}
