/*
 * Defines the contract that each tracker model implements. A model builds outgoing command texts
 * from a dictionary, classifies raw replies, and turns them into Alarm or GPSEntry records with
 * filtered alert labels.
 */
package com.synorel.sigilo.gps.trackers;

import com.synorel.sigilo.dbo.Alarm;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.GPSEntry;

import java.util.HashMap;

public abstract class SenalBaseTracker {
    /**
     * Assigned in each subclass constructor.
     */
    HashMap<String, String> commandDictionary;
    public abstract String getTextMessageCommand(String command, String[] parameters);
    public abstract boolean isCommandSupported(String command);
    public abstract boolean isNonGpsMessage(String rawMessage);
    public abstract Alarm parseAlert(String rawMessage, Equipment equipment);
    public abstract GPSEntry parseGPSEntry(String rawMessage, Equipment equipment);
    public abstract String getFilteredAlertType(String rawalertType);
    public abstract String getFilteredAlertDescription(String rawalertDescription);
}
