/*
 * Implements the tracker contract for a model whose replies are either fixed phrases or
 * '<'-separated location reports. The constructor fills commandDictionary with templates, and
 * getTextMessageCommand substitutes a parameter into them. Substring checks sort incoming texts
 * into check-in and non-GPS replies, and parseGPSEntry reads the location reports. Static helpers
 * expose the check-in and alert interval labels, sorted by their coded values, and map a chosen
 * label back to its code.
 */
package com.synorel.sigilo.gps.trackers;

import android.util.Log;

import com.synorel.sigilo.dbo.Alarm;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.GPSEntry;
import com.synorel.sigilo.util.ToolBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SenalSN621 extends SenalBaseTracker
{
    /**
     * Reply phrases matched by substring. "Checking-In!" does not occur inside "Checking-In first
     * time!", so both phrases are listed.
     */
    private static String SET_ADMIN_MESSAGE = "Hello Admin!";
    private static String CHECK_IN_MESSAGE = "Checking-In!";
    private static String CHECK_IN_FIRST_TIME_MESSAGE = "Checking-In first time!";
    private static String SLEEP_MESSAGE = "Sleep";
    private static String SET_ALERT_MESSAGE = "Alert";
    private static String SET_ALERT_TIME_MESSAGE = "Alerttime:";
    private static String SET_CHECK_IN_TIME_MESSAGE = "Checkintime:";

    /**
     * Maps display labels to zero-padded four-digit codes. A fresh map is built on each call, so
     * callers can alter the result without affecting later calls.
     */
    private static HashMap<String, String> getCheckInIntervalHashMap() {
        HashMap<String, String> checkin = new HashMap<>();
        checkin.put("Two Minutes", "0002");
        checkin.put("Four Minutes", "0004");
        checkin.put("Six Minutes", "0006");
        checkin.put("Eight Minutes", "0008");
        checkin.put("Ten Minutes", "0010");
        checkin.put("Twelve Minutes", "0012");
        checkin.put("One Hour", "0060");
        checkin.put("Two Hours", "0120");
        checkin.put("Six Hours", "0360");
        return checkin;
    }

    /**
     * Uses the same coding as the check-in map, holding the first five of its entries.
     */
    private static HashMap<String, String> getAlertIntervalHashMap() {
        HashMap<String, String> alert = new HashMap<>();
        alert.put("Two Minutes", "0002");
        alert.put("Four Minutes", "0004");
        alert.put("Six Minutes", "0006");
        alert.put("Eight Minutes", "0008");
        alert.put("Ten Minutes", "0010");
        return alert;
    }

    /**
     * Returns the labels ordered by code. The padding makes string order match numeric order, so
     * "0060" sorts before "0120" and "0360".
     */
    public static ArrayList<String> getCheckInIntervalOptions() {
        HashMap<String, String> checkin = getCheckInIntervalHashMap();
        Map<String, String> sortedMap = sortByValues(checkin);
        ArrayList<String> options = new ArrayList<>();
        for (Map.Entry<String, String> entry : sortedMap.entrySet()) {
            options.add(entry.getKey());
        }
        return options;
    }

    public static String getCheckInValue(String key) {
        HashMap<String, String> checkin = getCheckInIntervalHashMap();
        return checkin.get(key);
    }

    /**
     * Treats the two check-in phrases and the two interval-confirmation phrases as check-ins; the
     * first match returns true.
     */
    public static boolean isCheckInMessage(String rawMsg) {
        ArrayList<String> checkinMessages= new ArrayList<>();
        checkinMessages.add(CHECK_IN_MESSAGE);
        checkinMessages.add(CHECK_IN_FIRST_TIME_MESSAGE);
        checkinMessages.add(SET_ALERT_TIME_MESSAGE);
        checkinMessages.add(SET_CHECK_IN_TIME_MESSAGE);
        for (String cm : checkinMessages) {
            if (rawMsg.contains(cm)) {
                return true;
            }
        }
        return false;
    }

    public static ArrayList<String> getAlertIntervalOptions() {
        HashMap<String, String> alert = getAlertIntervalHashMap();
        Map<String, String> sortedMap = sortByValues(alert);
        ArrayList<String> options = new ArrayList<>();
        for (Map.Entry<String, String> entry : sortedMap.entrySet()) {
            options.add(entry.getKey());
        }
        return options;
    }

    /**
     * Returns null for a label that is not in the alert map, e.g. "One Hour", which exists only in
     * the check-in map.
     */
    public static String getAlertTimeValue(String key) {
        HashMap<String, String> alert = getAlertIntervalHashMap();
        return alert.get(key);
    }


    public static int LOCATE = 2;
	public static int SLEEP = 0;
	public static int SET_CHECK_IN_TIME = 4;
	public static int BUZZER_ENABLED = 5;
	public static int ALERT = 1;
	public static int SET_ALERT_TIME = 3;

    // returns a copy of the map ordered by its values
    private static HashMap sortByValues(HashMap map) {
        // Entries are sorted by value through a raw Comparable cast, so all values must be
        // comparable to each other. Ties keep their input order because Collections.sort is
        // stable.
        List list = new LinkedList(map.entrySet());
        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                return ((Comparable) ((Map.Entry) (o1)).getValue())
                        .compareTo(((Map.Entry) (o2)).getValue());
            }
        });

        // A LinkedHashMap keeps insertion order, which here is the sorted order, even though the
        // declared return type is HashMap.
        HashMap orderedHashMap = new LinkedHashMap();
        for (Iterator it = list.iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            orderedHashMap.put(entry.getKey(), entry.getValue());
        }
        return orderedHashMap;
    }

    /**
     * Maps command keys to SMS texts. "$$$" marks where getTextMessageCommand inserts the first
     * parameter, e.g. "sleepDuration" with {"0060"} becomes "Checkintime:0060".
     */
    public SenalSN621()
    {
        this.commandDictionary = new HashMap<String, String>();
        this.commandDictionary.put("gps", "Location");
        this.commandDictionary.put("addAdmin", "Phone:$$$");
        this.commandDictionary.put("sleep", "Sleep");
        this.commandDictionary.put("sleepDuration", "Checkintime:$$$");
        this.commandDictionary.put("alert", "Alert");
        this.commandDictionary.put("alertTime", "Alerttime:$$$");
        this.commandDictionary.put("buzzerEnable", "AlarmOn");
        this.commandDictionary.put("buzzerDisable", "AlarmOff");
    }

    public boolean isCommandSupported(String command)
    {
        return this.commandDictionary.containsKey(command);
    }

    public String getTextMessageCommand(String command, String[] param)
    {
        // An unsupported command yields null here and replace then throws NullPointerException, so
        // isCommandSupported must be checked first.
        String cmd = this.commandDictionary.get(command);

        // param must hold at least one element for every command, even a template with no "$$$",
        // which is returned unchanged.
        String paramString = param[0];
        cmd = cmd.replace("$$$", paramString);

        return cmd;
    }

    public boolean isNonGpsMessage(String rawMsg)
    {
        // Any reply containing one of these phrases is handled apart from location parsing;
        // "Alert" also matches "Alerttime:" texts.
        ArrayList<String> nonGPSMessages = new ArrayList<>();
        nonGPSMessages.add(CHECK_IN_MESSAGE);
        nonGPSMessages.add(CHECK_IN_FIRST_TIME_MESSAGE);
        nonGPSMessages.add(SLEEP_MESSAGE);
        nonGPSMessages.add(SET_ALERT_MESSAGE);
        nonGPSMessages.add(SET_ALERT_TIME_MESSAGE);
        nonGPSMessages.add(SET_ADMIN_MESSAGE);
        nonGPSMessages.add(SET_CHECK_IN_TIME_MESSAGE);
        for (String nm : nonGPSMessages) {
            if (rawMsg.contains(nm)) {
                return true;
            }
        }
        return false;
    }

    public Alarm parseAlert(String rawMessage, Equipment equipment)
    {
        long now = System.currentTimeMillis();

        // The raw text becomes the alarm type with a "General: " prefix. Position fields are zero,
        // the text fields hold "N/A", and both timestamps share one clock reading.
        return new Alarm(-1, equipment.rowId, "General: " + rawMessage,
                "N/A", now, "N/A", 0.0, 0.0, false, now, ToolBox.generateUUID(), equipment.cloudUUID);
    }

    public String getFilteredAlertType(String rawType)
    {
        return rawType;
    }

    public String getFilteredAlertDescription(String rawDescription)
    {
        return "";
    }

    public GPSEntry parseGPSEntry(String rawMessage, Equipment equipment)
    {
        String battery;
        String speed;
        int lac, cid, mnc, mcc;
        double lat, lon;
        long now = System.currentTimeMillis();

        Log.d("DEBUG", "*****************");
        Log.d("DEBUG", "PARSE GPS MESSAGE");
        Log.d("DEBUG", "RAW MESSAGE: " + rawMessage);

        // Splits the report on '<'. Token 0 holds the position after "?q=", token 1 the speed,
        // token 3 the battery and token 4 the cell data; token 2 is not read.
        String[] allStrings = rawMessage.split("[<]");

        Log.d("DEBUG", "SPLIT #: " + allStrings.length);

        int count = 1;
        for (String val : allStrings) {
            Log.d("DEBUG", "--------");
            Log.d("DEBUG", "Token [" + count + "]: " + val);
            count++;
        }

        // Defaults used when a token is missing: empty texts, zero coordinates and -1 for each
        // cell field.
        battery = "";
        speed = "";
        lon = 0.0;
        lat = 0.0;
        lac = -1;
        cid = -1;
        mnc = -1;
        mcc = -1;


        // TOKEN #1 and #2
        if (allStrings.length > 0) {
            String val = allStrings[0];
            // Everything after "?q=" is split on commas, e.g. "...?q=12.5,-3.25" gives lat 12.5
            // and lon -3.25. A non-numeric part makes parseDouble throw NumberFormatException.
            String locationSection = val.substring(val.indexOf("?q=") + 3, val.length());
            String[] loc = locationSection.split("[,]");
            lat = Double.parseDouble(loc[0]);
            lon = Double.parseDouble(loc[1]);
            Log.d("DEBUG", "LAT: [" + lat + "] / LON: [" + lon + "]");

            if (allStrings.length > 1) {
                String speedVal = allStrings[1];
                // Speed is the text before "km/h", e.g. "40km/h" gives "40". Without that unit,
                // indexOf returns -1 and substring throws.
                int index = speedVal.indexOf("km/h");
                speed = speedVal.substring(0, index);
                Log.d("DEBUG", "SPEED: " + speed + "km/h");
            }
        }

        // TOKEN #4
        if (allStrings.length > 3) {
            String val = allStrings[3];
            // Battery is the text of token 4 before '%', or the whole token when '%' is absent.
            int pct = val.indexOf('%');
            battery = pct >= 0 ? val.substring(0, pct) : val;
            Log.d("DEBUG", "BATTERY: " + battery);
        }

        // TOKEN #5
        if (allStrings.length > 4) {
            String val = allStrings[4];

            String[] cellInfo = val.split("[,]");
            // Needs at least four comma-separated fields; with fewer, all four cell values stay at
            // -1.
            if (cellInfo.length > 3) {
                String hexLac = cellInfo[0];
                String hexCid = cellInfo[1];
                String mncVal = cellInfo[2];
                String mccVal = cellInfo[3];
                // Drops the last character of the fourth field before it is parsed as a decimal
                // number.
                mccVal = mccVal.substring(0, mccVal.length() - 1);
                // LAC and CID arrive in hexadecimal, so "1A" parses to 26, while MNC and MCC are
                // parsed as decimal.
                lac = Integer.parseInt(hexLac, 16);
                cid = Integer.parseInt(hexCid, 16);
                mnc = Integer.parseInt(mncVal);
                mcc = Integer.parseInt(mccVal);
                Log.d("DEBUG", "LAC: " + lac + " CID: " + cid + " MNC: " + mnc + " MCC: " + mcc);
            }
        }
        Log.d("DEBUG", "*****************");

        // The two timestamps come from separate clock reads, so they can differ.
        return new GPSEntry(-1, equipment.rowId, lat, lon, speed, now, battery, false, System.currentTimeMillis(), ToolBox.generateUUID(), equipment.cloudUUID, mcc, mnc, lac, cid);
    }
}
