/*
 * Turns a tracker's text messages into GPSEntry and Alarm records and builds the text of commands
 * sent to it. Position replies are lowercased, then searched for coordinates that end in a
 * hemisphere letter and for "speed:" and "batt:" lines. Alerts are split into lines and read for a
 * link, a speed and a battery value. getTextMessageCommand fills templates from the map built in
 * the constructor, and it expects a command that isCommandSupported accepts.
 */
package com.synorel.sigilo.gps.trackers;

import com.synorel.sigilo.dbo.Alarm;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.GPSEntry;
import com.synorel.sigilo.util.ToolBox;

import java.util.HashMap;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SenalTK106 extends SenalBaseTracker {

    /**
     * Digits, one character, digits, then a lowercase hemisphere letter, as in "73.56w". The
     * letter is lowercase because parseGPSEntry lowercases the message before matching.
     */
    public static java.util.regex.Pattern lonPattern = Pattern.compile("\\d+.\\d+[we]");
    public static java.util.regex.Pattern latPattern = Pattern.compile("\\d+.\\d+[ns]");

    /**
     * In each template, "$$$" is replaced by the first parameter and "###" by a phone number.
     */
    public SenalTK106(){
        super();
        commandDictionary = new HashMap<>();
        commandDictionary.put(SenalTrackerCommand.GETGPS, "$$$smslinkone");
        commandDictionary.put(SenalTrackerCommand.ADD_ADMIN, "$$$admin ###");
        commandDictionary.put(SenalTrackerCommand.DELETE_ADMIN, "$$$admin");
        commandDictionary.put(SenalTrackerCommand.RESTART_TRACKER, "$$$begin");
    }

    @Override
    public boolean isNonGpsMessage(String message) {
        // The test runs on the raw text, so only a lowercase "ok" counts, even inside another
        // word.
        return message.indexOf("ok") != -1;
    }

    @Override
    public GPSEntry parseGPSEntry(String message, Equipment trackable) {
        long now = System.currentTimeMillis();
        message = message.toLowerCase();

        double longitude = 0d;
        String lon = "";
        String lat = "";
        double latitude = 0d;
        String speed = "";
        String gsmSignal = "";

        // The suffix is cut off before parsing and sets the sign: "73.56w" gives -73.56 and
        // "45.5e" gives 45.5. With no match the value stays 0.
        Matcher matcher = lonPattern.matcher(message);
        if (matcher.find()){
            lon = matcher.group();
            double parsedLon = Double.parseDouble(lon.substring(0, lon.length() - 1));
            if (lon.charAt(lon.length() - 1) == 'w') {
                parsedLon *= -1;
            }
            longitude = parsedLon;
        }

        matcher = latPattern.matcher(message);
        if (matcher.find()){
            lat = matcher.group();
            double parsedLat = Double.parseDouble(lat.substring(0, lat.length() - 1));
            if (lat.charAt(lat.length() - 1) == 's') {
                parsedLat *= -1;
            }
            latitude = parsedLat;
        }

        // Each field runs from its label to the next newline, so a label on the last line leaves
        // the field empty. The battery text fills the GSM signal slot.
        int startIndex = message.indexOf("speed:");
        int endIndex = message.indexOf("\n", startIndex);
        if (startIndex != -1 && endIndex != -1 && endIndex > startIndex){
            speed = message.substring(startIndex + "speed:".length(), endIndex);
        }

        startIndex = message.indexOf("batt:");
        endIndex = message.indexOf("\n", startIndex);
        if (startIndex != -1 && endIndex != -1 && endIndex > startIndex){
            gsmSignal = message.substring(startIndex + "batt:".length(), endIndex);
        }

        return new GPSEntry(-1, trackable.rowId, latitude, longitude, speed, now, gsmSignal, false, System.currentTimeMillis(), ToolBox.generateUUID(), trackable.cloudUUID, -1, -1, -1, -1);
    }

    @Override
    public Alarm parseAlert(String message, Equipment trackable) {
        String link = "";
        String type = "";
        String speed = "";
        String gsm = "";
        // Lines are matched by their case-sensitive start. Any other line becomes the type, and
        // when there are several such lines the last one wins.
        Scanner scan = new Scanner(message).useDelimiter("\n");
        while (scan.hasNext()){
            String part = scan.next();
            if (part.startsWith("http")){
                link = part;
            } else if (part.startsWith("Speed")){
                speed = part.substring("Speed:".length());
            } else if (part.startsWith("Bat")){
                gsm = part.substring("Bat:".length());
            } else {
                type = part;
            }
        }
        long now = System.currentTimeMillis();
        double longitude = 0d;
        double latitude = 0d;
        Pattern numpattern = Pattern.compile("-?\\d+(.\\d+)?");
        Matcher matcher = numpattern.matcher(link);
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

        return new Alarm(-1, trackable.rowId, type, speed, now, gsm, latitude, longitude, false, now, ToolBox.generateUUID(), trackable.cloudUUID);
    }

    @Override
    public String getTextMessageCommand(String command, String[] params) {
        // Params {"123456", "5551234567"} give "123456admin 15551234567" for ADD_ADMIN, because a
        // 10-digit phone gets the prefix "1". Without a second parameter, "###" stays in the text.
        String cmd = commandDictionary.get(command).replace("$$$", params[0]);
        if(cmd.contains("###") && params.length > 1){
            String phone = params[1];
            String prefix = "1";
            if (phone.length() == 10){
                phone = prefix + phone;
            }
            cmd = cmd.replace("###", phone);
        }
        return cmd;
    }

    @Override
    public boolean isCommandSupported(String command) {
        return commandDictionary.containsKey(command);
    }

    @Override
    public String getFilteredAlertType(String alarmTypeMessage) {
        return alarmTypeMessage;
    }

    @Override
    public String getFilteredAlertDescription(String alarmTypeMessage) {
        return "";
    }

}
