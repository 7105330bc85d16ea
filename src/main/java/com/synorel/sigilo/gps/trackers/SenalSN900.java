/*
 * Implements the tracker contract for a model whose location replies carry hemisphere-prefixed
 * coordinates and a "Speed:" field. Replies are classified by keyword. parseGPSEntry pulls
 * position and speed out with regexes and string search, and parseAlert takes the first two
 * decimal numbers of an alert text as its position. The constructor leaves the command dictionary
 * empty.
 */
package com.synorel.sigilo.gps.trackers;

import com.synorel.sigilo.dbo.Alarm;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.GPSEntry;
import com.synorel.sigilo.util.ToolBox;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SenalSN900 extends SenalBaseTracker
{
    /**
     * Each match is a hemisphere letter followed by digits, e.g. "E12.345". parseGPSEntry drops
     * the letter and negates W and S values.
     */
    public static Pattern lonPattern = Pattern.compile("[WE]\\d+.\\d+");
    public static Pattern latPattern = Pattern.compile("[NS]\\d+.\\d+");

    public SenalSN900()
    {
        this.commandDictionary = new HashMap<String, String>();
    }

    public boolean isCommandSupported(String command)
    {
        return this.commandDictionary.containsKey(command);
    }

    public String getTextMessageCommand(String command, String[] param)
    {
        // Returns null rather than throwing for an unsupported key; a supported key still requires
        // param[0].
        if (this.isCommandSupported(command)) {
            String cmd = this.commandDictionary.get(command);
            String paramString = param[0];
            cmd = cmd.replace("$$$", paramString);

            return cmd;
        }
        else
            return null;
    }

    public boolean isNonGpsMessage(String rawMsg)
    {
        // Case-sensitive substring checks: a reply containing "OK", "Warning" or "BATTERY:"
        // anywhere counts as non-GPS.
        int i1 = rawMsg.indexOf("OK");
        int i2 = rawMsg.indexOf("Warning");
        int i3 = rawMsg.indexOf("BATTERY:");
        boolean isNonGpsMessage = ((i1 != -1) || (i2 != -1) || (i3 != -1));
        return isNonGpsMessage;
    }

    public Alarm parseAlert(String rawMessage, Equipment equipment)
    {
        rawMessage = rawMessage.replace("<", "").replace(">", "");

        long now = System.currentTimeMillis();

        double lon = 0;
        double lat = 0;

        // The first number with five or six decimals becomes latitude and the next becomes
        // longitude, e.g. "-33.123456 151.12345" gives lat -33.123456 and lon 151.12345. A missing
        // match leaves 0.
        Pattern p = Pattern.compile("\\-?\\d+\\.\\d{5,6}");
        Matcher m = p.matcher(rawMessage);
        if (m.find()) {
            lat = Double.parseDouble(m.group());
        }
        if (m.find()) {
            lon = Double.parseDouble(m.group());
        }

        return new Alarm(-1, equipment.rowId, rawMessage,
                "", now, "", lat, lon, false, now, ToolBox.generateUUID(), equipment.cloudUUID);
    }

    public String getFilteredAlertType(String rawType)
    {
        String filteredType = "Unknown";

        // Order matters: a text containing both "external power" and "battery" gets the
        // external-power label. Matching is case-sensitive.
        if (rawType.contains("crash")) {
            filteredType = "Potential Damage";
        } else if (rawType.contains("external power")) {
            filteredType = "Battery disconnected or low";
        } else if (rawType.contains("battery")) {
            filteredType = "Battery Low";
        }

        return filteredType;
    }

    public String getFilteredAlertDescription(String rawDescription)
    {
        String filteredDescription = "";

        if (rawDescription.contains("crash")) {
            filteredDescription = "The Equipment may have suffered a substantial impact requiring inspection.";
        }

        return filteredDescription;
    }

    public GPSEntry parseGPSEntry(String rawMessage, Equipment equipment)
    {
        double lon, lat;
        String battery;
        String speed;
        long now = System.currentTimeMillis();

        Matcher m = SenalSN900.lonPattern.matcher(rawMessage);
        if (m.find()) {
            String lonVal = m.group();
            lon = Double.parseDouble(lonVal.substring(1, lonVal.length()));
            if (lonVal.charAt(0) == 'W') {
                lon = lon * -1;
            }
        } else {
            lon = 0.0;
        }

        m = SenalSN900.latPattern.matcher(rawMessage);
        if (m.find()) {
            String latVal = m.group();
            lat = Double.parseDouble(latVal.substring(1, latVal.length()));
            if (latVal.charAt(0) == 'S') {
                lat = lat * -1;
            }
        } else {
            lat = 0.0;
        }

        int startSpeed = rawMessage.indexOf("Speed:");
        // The search for the comma starts at "Speed:", so an earlier comma cannot end the field.
        int endSpeed = rawMessage.indexOf(",", startSpeed);
        if ((startSpeed != -1) && (endSpeed != -1) && (endSpeed > startSpeed)) {
            // Skips the six characters of "Speed:", e.g. "Speed:12km/h," gives "12km/h".
            speed = rawMessage.substring(startSpeed + 6, endSpeed);
        } else {
            speed = "";
        }

        battery = "";

        // No battery or cell data is parsed for this model; each cell field is filled with -1.
        return new GPSEntry(-1, equipment.rowId, lat, lon, speed, now, battery, false, System.currentTimeMillis(), ToolBox.generateUUID(), equipment.cloudUUID, -1, -1, -1, -1);
    }
}
