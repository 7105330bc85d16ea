/*
 * Reads messages from the tracker type that SigiloGPSTracker assigns to SN611-A and SN611-B,
 * turning them into GPSEntry and Alarm records and building command texts. Unlike SenalTK106, it
 * keeps the message's case, so its patterns and labels are uppercase or mixed case. Coordinates
 * carry a leading hemisphere letter, and fields end at a comma. Command texts come from the map
 * built in the constructor.
 */
package com.synorel.sigilo.gps.trackers;

import com.synorel.sigilo.dbo.Alarm;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.GPSEntry;
import com.synorel.sigilo.util.ToolBox;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SenalTK116 extends SenalBaseTracker {

    /**
     * The hemisphere letter comes first, as in "W73.56". Matching is case-sensitive because the
     * message is not lowercased.
     */
    public static java.util.regex.Pattern lonPattern = Pattern.compile("[WE]\\d+.\\d+");
    public static java.util.regex.Pattern latPattern = Pattern.compile("[NS]\\d+.\\d+");

    public SenalTK116() {
        super();
        commandDictionary = new HashMap<>();
        commandDictionary.put(SenalTrackerCommand.GETGPS, "URL#");
        commandDictionary.put(SenalTrackerCommand.ADD_ADMIN, "SOS,A,$$$#");
        commandDictionary.put(SenalTrackerCommand.DELETE_ADMIN, "SOS,D,$$$#");
        commandDictionary.put(SenalTrackerCommand.BATTERY_STATUS, "STATUS#");
    }

    @Override
    public String getTextMessageCommand(String command, String[] params) {
        // "SOS,A,$$$#" with params {"5551234567"} gives "SOS,A,5551234567#". params[0] is read
        // even for templates without "$$$", so params must not be empty.
        return commandDictionary.get(command).replace("$$$", params[0]);
    }

    @Override
    public boolean isCommandSupported(String command) {
        return commandDictionary.containsKey(command);
    }

    @Override
    public boolean isNonGpsMessage(String message) {
        // Any of the three case-sensitive markers, anywhere in the text, marks the message as
        // non-position.
        int isOk = message.indexOf("OK");
        int isWarning = message.indexOf("Warning");
        int isBattery = message.indexOf("BATTERY:");
        return isOk != -1 || isWarning != -1 || isBattery != -1;
    }

    @Override
    public Alarm parseAlert(String message, Equipment equipment) {
        // With the angle brackets stripped, the whole text becomes the alarm type. Only numbers
        // with five or six decimals count, so "lat 45.123456 lon -73.123456 v 12.5" gives
        // 45.123456 and -73.123456, and 12.5 is skipped.
        String cleaned = message.replace("<", "").replace(">", "");
        long now = System.currentTimeMillis();
        double longitude = 0d;
        double latitude = 0d;
        Pattern numpattern = Pattern.compile("\\-?\\d+\\.\\d{5,6}");
        Matcher matcher = numpattern.matcher(cleaned);
        boolean found = matcher.find();
        if (found){
            String latString = matcher.group();
            latitude = Double.parseDouble(latString);
        }
        found = matcher.find();
        if (found){
            String lonString = matcher.group();
            longitude = Double.parseDouble(lonString);
        }

        return new Alarm(-1, equipment.rowId, cleaned, "", now, "", latitude, longitude, false, now, ToolBox.generateUUID(), equipment.cloudUUID);
    }

    @Override
    public GPSEntry parseGPSEntry(String message, Equipment trackable) {
        long now = System.currentTimeMillis();

        double longitude = 0d;
        String lon = "";
        String lat = "";
        double latitude = 0d;
        String speed = "";

        Matcher matcher = lonPattern.matcher(message);
        if (matcher.find()){
            lon = matcher.group();
            // The letter is dropped before parsing and sets the sign: "W73.56" gives -73.56. No
            // match leaves 0.
            double parsedLon = Double.parseDouble(lon.substring(1, lon.length()));
            if (lon.charAt(0) == 'W') {
                parsedLon *= -1;
            }
            longitude = parsedLon;
        }

        matcher = latPattern.matcher(message);
        if (matcher.find()){
            lat = matcher.group();
            double parsedLat = Double.parseDouble(lat.substring(1, lat.length()));
            if (lat.charAt(0) == 'S') {
                parsedLat *= -1;
            }
            latitude = parsedLat;
        }

        // Speed runs from its label to the next comma. Without a later comma it stays empty.
        int startIndex = message.indexOf("Speed:");
        int endIndex = message.indexOf(",", startIndex);
        if (startIndex != -1 && endIndex != -1 && endIndex > startIndex){
            speed = message.substring(startIndex + "Speed:".length(), endIndex);
        }

        // Battery information is sent as a non-gps message
        String gsmSignal = "";

        return new GPSEntry(-1, trackable.rowId, latitude, longitude, speed, now, gsmSignal, false, System.currentTimeMillis(), ToolBox.generateUUID(), trackable.cloudUUID, -1, -1, -1, -1);
    }

    @Override
    public String getFilteredAlertType(String alarmTypeMessage) {
        // The checks run in order and are case-sensitive. Text naming both "external power" and
        // "battery" maps to the disconnected type, and "crash" beats both.
        if (alarmTypeMessage.contains("crash")) return "Potential Damage";
        if (alarmTypeMessage.contains("external power")) return "Battery disconnected or low";
        if (alarmTypeMessage.contains("battery")) return "Battery Low";
        return "Unknown";
    }

    @Override
    public String getFilteredAlertDescription(String alarmTypeMessage) {
        if (alarmTypeMessage.contains("crash")) return "The Equipment may have suffered a substantial impact requiring inspection.";
        return "";
    }

}
