/*
 * Models one piece of equipment as a plain record of public fields. A single CSV line converts
 * into the record and back. For display, the record becomes a labeled map or a multi-line text
 * that skips empty fields. The GPS tracker and the maintenance records are loaded from the
 * database on first use and then cached on the instance. A static table maps warranty labels to
 * day counts; the warranty helpers rebuild that table on every call and read it in ascending order
 * of days.
 */
package com.synorel.sigilo.dbo;

import android.util.Log;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.gps.trackers.SigiloGPSTracker;
import com.synorel.sigilo.gps.trackers.TrackerFactory;
import com.synorel.sigilo.util.NaturalOrderComparator;
import com.synorel.sigilo.util.ToolBox;
import com.nofacepress.csv4180.CSVReader;
import com.nofacepress.csv4180.CSVWriter;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Equipment.java - Equipment DBO
 */
public class Equipment implements Comparable <Equipment>
{

    /** CONSTANTS */
    private static final NaturalOrderComparator NATURAL_ORDER_COMPARATOR =
                    new NaturalOrderComparator();

    /**
     * Matches text that starts with digits, then ";;", then any text, then ";;", the same leading
     * shape codifyForOutput produces. It may be followed by zero or more groups of three
     * comma-separated numbers, each ending in ";". The first number may be negative and the last
     * may carry a short fraction.
     */
    public static final String equipmentCodePattern =
            "\\d+;;.*;;(-?\\d+,\\d+,\\d+(.\\d{1,2})?;)*";
    /**
     * Allows only word characters, whitespace, digits and the symbols # . + : - /. Because of the
     * trailing star, an empty field also matches.
     */
    public static final String equipmentFieldPattern =
            "[#\\.\\+\\:\\-\\/\\w\\s\\d]*";
    /**
     * With String.matches this accepts exactly ten digits and nothing else.
     */
    public static final String equipmentPhoneNumberPattern = "\\d{10}";

    /**
     * Each new instance starts with its status field set to this value.
     */
    public static int STATUS_IN_STOCK = 1;
    public static int STATUS_RENTED_OUT = 2;
    public static int STATUS_IN_SERVICE = 3;

    /**
     * A fresh map is built on every call, so callers can change what they get back without
     * touching any shared state. The override label maps to -1, which puts it first when entries
     * are sorted by value.
     */
    private static HashMap<String, Integer> getWarrantyTermHashMap()
    {
        HashMap<String, Integer> warrantyTermHashMap = new HashMap<String, Integer>();
        warrantyTermHashMap.put("30 Days", 30);
        warrantyTermHashMap.put("60 Days", 60);
        warrantyTermHashMap.put("90 Days", 90);
        warrantyTermHashMap.put("180 Days", 180);
        warrantyTermHashMap.put("1 Year", 365);
        warrantyTermHashMap.put("2 Years", 730);
        warrantyTermHashMap.put("5 Years", 1825);
        warrantyTermHashMap.put("10 Years", 3650);
        warrantyTermHashMap.put(getWarrantyTermOverrideFlag(), -1);
        return warrantyTermHashMap;
    }

    public static String getWarrantyTermOverrideFlag()
    {
        return "Other";
    }

    /**
     * Returns labels in ascending order of days: "Other" (-1), "30 Days", "60 Days", up to "10
     * Years" (3650). This order lines up index by index with getWarrantyTermValues.
     */
    public static ArrayList<String> getWarrantyTermsOptions()
    {
        ArrayList<String> keyList = new ArrayList<String>();
        HashMap<String, Integer> hashMap = Equipment.getWarrantyTermHashMap();

        hashMap = (HashMap<String, Integer>) sortByValues(hashMap);
        Set set2 = hashMap.entrySet();
        Iterator iterator2 = set2.iterator();
        while(iterator2.hasNext())
        {
            Map.Entry me2 = (Map.Entry)iterator2.next();
            String key = (String)me2.getKey();
            keyList.add(key);
        }
        return  keyList;
    }

    /**
     * Returns the day count as text, so "1 Year" gives "365". Because containsKey is
     * case-sensitive, a key that differs only in case, such as "1 year", fails the check and
     * returns "Other". Any unknown key or null also returns "Other".
     */
    public static String getWarrantyTermValue(String key)
    {
        HashMap<String, Integer> hashMap = Equipment.getWarrantyTermHashMap();
        if(hashMap.containsKey(key))
        {
            Set set = hashMap.entrySet();
            Iterator iterator = set.iterator();
            while(iterator.hasNext())
            {
                Map.Entry me = (Map.Entry)iterator.next();
                boolean compareBool = ((String)me.getKey()).equalsIgnoreCase(key);
                Log.d("DEBUG",key + " -- Key: "+(String)me.getKey()
                        + " Value: "+(Integer)me.getValue() + " Bool: " + compareBool);
                if(compareBool==true)
                {
                    return Integer.toString((Integer)me.getValue());
                }
            }
        }
        return getWarrantyTermOverrideFlag();
    }

    /**
     * Returns [-1, 30, 60, 90, 180, 365, 730, 1825, 3650], in the same order as the labels from
     * getWarrantyTermsOptions.
     */
    public static ArrayList<Integer> getWarrantyTermValues()
    {
        ArrayList<Integer> valueList = new ArrayList<Integer>();
        HashMap<String, Integer> hashMap = Equipment.getWarrantyTermHashMap();

        hashMap = (HashMap<String, Integer>) sortByValues(hashMap);
        Set set2 = hashMap.entrySet();
        Iterator iterator2 = set2.iterator();
        while(iterator2.hasNext())
        {
            Map.Entry me2 = (Map.Entry)iterator2.next();
            int value = (Integer)me2.getValue();
            valueList.add(value);
        }
        return  valueList;
    }

    /**
     * Sorts the entries by value in ascending order and copies them into a LinkedHashMap so that
     * iteration keeps the sorted order. The result is still a HashMap subtype, which is why
     * callers can cast it back. Collections.sort is stable, so equal values keep their original
     * relative order.
     */
    private static HashMap sortByValues(HashMap map) {
        List list = new LinkedList(map.entrySet());
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return ((Comparable) ((Map.Entry) (o1)).getValue())
                        .compareTo(((Map.Entry) (o2)).getValue());
            }
        });

        HashMap sortedHashMap = new LinkedHashMap();
        for (Iterator it = list.iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            sortedHashMap.put(entry.getKey(), entry.getValue());
        }
        return sortedHashMap;
    }

    /**
     * Parses the text as an integer and checks it against the day counts: "365" gives true, "-1"
     * gives true because of the "Other" entry, and "abc" or null gives false since the parse
     * exception is caught.
     */
    public static boolean warrantyHashMapContainsValue(String value)
    {
        HashMap<String, Integer> hashMap = Equipment.getWarrantyTermHashMap();
        int key;
        try{
            key = Integer.parseInt(value);
        }catch (Exception ex)
        {
            return false;
        }
        return hashMap.containsValue(key);
    }
    /** VARIABLES */
    public String serialNumber = "", model = "", engineModel = "",
                  warrantyTerm = "", name = "", purchased = "",
                  purchasedFrom = "", manufacturer = "",  location = "",
                  crew = "", rfidTagId = "";
    public String assetNumber = "", year = "";
    /**
     * Hours come from the record; getHours may replace them with a GPS hour-meter reading.
     */
    public int hours = 0, status = STATUS_IN_STOCK;
    public String equipmentNotes = "";
    public int rowId;
    public String miscFields = "";
    public String latestRentalEventRefUUID = "";
    public String password="123456";
    /**
     * The default is the NONE tracker's id, and getEquipmentTracker resolves whatever id is set
     * here.
     */
    public int trackerType = SigiloGPSTracker.NONE.getTrackerId();
    public String phoneNumber = "";
    public String checkedIn;

    /**
     * Private so that every assignment goes through setHourMeterId, which stores the value
     * upper-cased.
     */
    private String hourMeterId = "";
    public int hourMeterType = 0;
    public int baseHours = 0;
    /**
     * Lazily filled by getEquipmentTracker and kept afterwards.
     */
    private SigiloGPSTracker equipmentTracker;
    public boolean isDeleted = false;
    public long deleteTime = 0;
    public String scheduleMaintenenceName = "None";

    /**
     * Stays null until getMaintenanceRecords first loads it from the database.
     */
    public ArrayList<MaintenanceRecord> maintenanceRecords;
    public long hourTimestamp = 0;

    public int gpsCommandStack = 0;
    public String commandStackArg = "";

    public String licenseNumber;
    public long expirationDate;
    public String vinNumber;

    //Fleet Sync Fields
    public String cloudUUID;
    public long syncTimestamp;
    public String fleet;

    //Telematic Fields
    public String imei;

    public String cost = "";
    public int miles = 0;

    public static final String USE_MILES = "use_miles";

    /* Constructors */

    public Equipment()
    {
        // Only this constructor sets licenseNumber, vinNumber and imei to empty strings.
        // getEquipmentInfoString relies on that, because it calls length() on licenseNumber and
        // vinNumber.
        checkedIn = "false";
        fleet = "false";
        vinNumber = "";
        licenseNumber = "";
        imei = "";
    }

    /**
     *
     * @param equipmentInfo
     *          - Equipment fields as a single CSV line
     */
    public Equipment(String equipmentInfo)
    {
        // Each parsed record gets a new cloud id and the current time as its sync timestamp.
        cloudUUID = ToolBox.generateUUID();
        syncTimestamp = System.currentTimeMillis();
        fleet = "";
        CSVReader csvReader = new CSVReader(new StringReader(equipmentInfo));
        ArrayList<String> list = new ArrayList<>();
        try
        {
            // Reads only the first CSV record. A line with exactly 16 fields fills every column. A
            // line with 14 fields fills the first 14 and leaves notes and misc empty. Any other
            // field count leaves all CSV-backed fields at their defaults.
            csvReader.readFields(list);
            if (list.size() == 16)
            {
                name = list.get(0);
                serialNumber = list.get(1);
                model = list.get(2);
                engineModel = list.get(3);
                warrantyTerm = list.get(4);
                purchasedFrom = list.get(5);
                purchased = list.get(6);
                manufacturer = list.get(7);
                location = list.get(8);
                crew = list.get(9);
                rfidTagId = list.get(10);
                // A value that is not an integer, such as "12.5" or "", yields 0 hours.
                hours = (ToolBox.isInteger(list.get(11))) ? Integer.parseInt(list.get(11)) : 0;
                // Goes through the setter, so "ab12" is stored as "AB12".
                setHourMeterId(list.get(12));
                assetNumber = list.get(13);
                equipmentNotes = list.get(14);
                miscFields = list.get(15);
            }
            else if (list.size() == 14)
            {
                name = list.get(0);
                serialNumber = list.get(1);
                model = list.get(2);
                engineModel = list.get(3);
                warrantyTerm = list.get(4);
                purchasedFrom = list.get(5);
                purchased = list.get(6);
                manufacturer = list.get(7);
                location = list.get(8);
                crew = list.get(9);
                rfidTagId = list.get(10);
                hours = (ToolBox.isInteger(list.get(11))) ? Integer.parseInt(list.get(11)) : 0;
                setHourMeterId(list.get(12));
                assetNumber = list.get(13);
                equipmentNotes = "";
                miscFields = "";
            }
        } catch (IOException e)
        {
            // A read error is only printed; the record keeps whatever fields were already set.
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // The reader is closed even when parsing fails, and any close error is ignored.
                csvReader.close();
            }
            catch (IOException ignored)
            {//do nothing
            }
        }
    }

    /**
     * Writes the same 16 fields, in the same order, that the CSV constructor's 16-field branch
     * reads. Output from this method therefore round-trips through that constructor. If an
     * IOException happens before the text is captured, an empty string is returned.
     */
    public String codifyEquipmentInfo()
    {
        String output = "";
        StringWriter sw = null;
        try
        {
             sw= new StringWriter();
             CSVWriter writer= new CSVWriter(sw);
            writer.writeField(name);
            writer.writeField(serialNumber);
            writer.writeField(model);
            writer.writeField(engineModel);
            writer.writeField(warrantyTerm);
            writer.writeField(purchasedFrom);
            writer.writeField(purchased);
            writer.writeField(manufacturer);
            writer.writeField(location);
            writer.writeField(crew);
            writer.writeField(rfidTagId);
            // Hours are written as decimal text so the constructor's integer check can parse them
            // back.
            writer.writeField(""+hours);
            writer.writeField(hourMeterId);
            writer.writeField(assetNumber);
            writer.writeField(equipmentNotes);
            writer.writeField(miscFields);
            writer.flush();
            output = sw.toString();
            writer.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Wraps the CSV line as "<current millis>;;<csv>;;", which matches the leading form of
     * equipmentCodePattern.
     */
    public String codifyForOutput()
    {
        String output = "";
        output += System.currentTimeMillis() + ";;";
        output += codifyEquipmentInfo();
        output += ";;";
        Log.d("Output", output);
        return output;
    }


    @Override
    public int compareTo(Equipment another)
    {
        // Orders equipment by asset number using the shared comparator; toString also returns
        // assetNumber.
        return NATURAL_ORDER_COMPARATOR.compare(assetNumber, another.assetNumber);
    }

    /**
     * Keys keep the order in which they are added, and each key carries its ": " suffix. Hours is
     * the only entry always present, and it uses the stored hours rather than getHours.
     */
    public LinkedHashMap<String, String> getEquipmentInfoHashMap()
    {
        LinkedHashMap<String, String> outputHashMap = new LinkedHashMap<String, String>();
        if (name.length() > 0)
        {
            outputHashMap.put("Equipment Name: ",  name);
        }
        if (serialNumber.length() > 0)
        {
            outputHashMap.put("Serial Number: ",  serialNumber);
        }
        if (model.length() > 0)
        {
            outputHashMap.put("Model: ",  model);
        }
        if (assetNumber.length() > 0)
        {
            outputHashMap.put("Asset Number: ",  assetNumber);
        }

        if (engineModel.length() > 0)
        {
            outputHashMap.put("Engine Model: ",  engineModel);
        }
        if (warrantyTerm.length() > 0)
        {
            outputHashMap.put("Warranty: ",  warrantyTerm);
        }
        if (purchasedFrom.length() > 0)
        {
            outputHashMap.put("Purchased From: ",  purchasedFrom);
        }
        if (purchased.length() > 0)
        {
            outputHashMap.put("Purchased Date: ",  purchased);
        }
        if (manufacturer.length() > 0)
        {
            outputHashMap.put("Manufacturer Site: ",  manufacturer);
        }
        if (location.length() > 0)
        {
            outputHashMap.put("Equipment Location: ",  location);
        }
        if (crew.length() > 0)
        {
            outputHashMap.put("Crew: ",  crew);
        }
        if (rfidTagId.length() > 0)
        {
            outputHashMap.put("RFID Number: ",  rfidTagId);
        }
        outputHashMap.put("Hours: ", Integer.toString(hours));

        if(hourMeterId.length() > 0)
        {
            outputHashMap.put("Hour Meter Id: ", hourMeterId);
        }
        if (equipmentNotes.length() > 0)
        {
            outputHashMap.put("Notes: ",  equipmentNotes);
        }
        if (miscFields.length() > 0)
        {
            outputHashMap.put("Misc: ",  miscFields);
        }
        return outputHashMap;
    }

    /**
     * Builds the same labeled lines as getEquipmentInfoHashMap, each ending in a newline. It also
     * adds license, VIN, registration expiration and cost, and it takes hours from getHours, so a
     * GPS hour-meter reading can replace the stored value.
     */
    public String getEquipmentInfoString(DatabaseHelper dbHelper)
    {
        String equipmentInfoString = "";
        if (name.length() > 0)
        {
            equipmentInfoString += "Equipment Name: " + name + "\n";
        }
        if (serialNumber.length() > 0)
        {
            equipmentInfoString += "Serial Number: " + serialNumber + "\n";
        }
        if (model.length() > 0)
        {
            equipmentInfoString += "Model: " + model + "\n";
        }
        if (assetNumber.length() > 0)
        {
            equipmentInfoString += "Asset Number: " + assetNumber + "\n";
        }

        if (engineModel.length() > 0)
        {
            equipmentInfoString += "Engine Model: " + engineModel + "\n";
        }
        if (warrantyTerm.length() > 0)
        {
            equipmentInfoString += "Warranty: " + warrantyTerm + "\n";
        }
        if (purchasedFrom.length() > 0)
        {
            equipmentInfoString += "Purchased From: " + purchasedFrom + "\n";
        }
        if (purchased.length() > 0)
        {
            equipmentInfoString += "Purchased Date: " + purchased + "\n";
        }
        if (manufacturer.length() > 0)
        {
            equipmentInfoString += "Manufacturer Site: " + manufacturer + "\n";
        }
        if (location.length() > 0)
        {
            equipmentInfoString += "Equipment Location: " + location + "\n";
        }
        if (crew.length() > 0)
        {
            equipmentInfoString += "Crew: " + crew + "\n";
        }
        if (rfidTagId.length() > 0)
        {
            equipmentInfoString += "RFID Number: " + rfidTagId + "\n";
        }
        equipmentInfoString += "Hours: " + getHours(dbHelper) + "\n";
        if(licenseNumber.length()>0)
        {
            equipmentInfoString += "License Number: " + licenseNumber + "\n";
        }
        if(vinNumber.length()>0)
        {
            equipmentInfoString += "VIN: " + vinNumber + "\n";
        }
        // expirationDate is in epoch milliseconds, and zero or a negative value leaves the line
        // out. The date uses the device's default date format.
        if(expirationDate>0)
        {
            equipmentInfoString += "Registration Expiration: " + DateFormat.getDateInstance().format(new Date(expirationDate)) + "\n";
        }
        if(hourMeterId.length() > 0)
        {
            equipmentInfoString += "Hour Meter Id: " + hourMeterId + "\n";
        }
        if (equipmentNotes.length() > 0)
        {
            equipmentInfoString += "Notes: " + equipmentNotes + "\n";
        }
        if (miscFields.length() > 0)
        {
            equipmentInfoString += "Misc: " + miscFields + "\n";
        }
        if(cost.length()>0)
        {
            equipmentInfoString += "Cost: "+cost+"\n";
        }
        return equipmentInfoString;
    }

    /**
     * Created once from trackerType. Changing trackerType afterwards does not replace the cached
     * tracker.
     */
    public SigiloGPSTracker getEquipmentTracker()
    {
        if(equipmentTracker==null)
        {
            equipmentTracker = TrackerFactory.getGPSTrackerFromType(trackerType);
        }
        return equipmentTracker;
    }

    /**
     * Queries the database on the first call and returns the cached list after that. Records added
     * later are not seen until maintenanceRecords is set back to null.
     */
    public ArrayList<MaintenanceRecord> getMaintenanceRecords(DatabaseHelper dbHelper)
    {
        if(maintenanceRecords==null)
        {
            maintenanceRecords = dbHelper.maintenanceRecordDataSource.queryForMaintenanceRecordsWithEquipment(this);
        }
        return  maintenanceRecords;
    }

    public void logInfo()
    {
        Log.d("EQUIPMENT", "**********************");
        Log.d("EQUIPMENT","Name: " +name);
        Log.d("EQUIPMENT","Asset Number: " +assetNumber);
        Log.d("EQUIPMENT","Hours: " +hours);
        Log.d("EQUIPMENT","**********************");
    }

    public String getHourMeterId()
    {
        return this.hourMeterId;
    }

    public void setHourMeterId(String hourMeterId)
    {
        // A null argument throws NullPointerException from toUpperCase.
        this.hourMeterId = hourMeterId.toUpperCase();
    }

    /**
     * The local copy shadows the field, so the stored hours are never changed here. A non-null
     * imei, even an empty one, triggers a lookup. If a row is found with secondsFromHourMeter of
     * zero or more, that reading is turned into whole hours; for example, 7300 seconds gives 7300
     * / 3600 = 2 because integer division truncates.
     */
    public int getHours(DatabaseHelper dbHelper)
    {
        int hours  = this.hours;

        if(imei!=null)
        {
            CurrentGPS currentGPS = dbHelper.currentGPSDbHelper.fetchObject(imei);
            if(currentGPS!=null)
            {
                if(currentGPS.secondsFromHourMeter>=0)
                {
                    hours = (int)currentGPS.secondsFromHourMeter / 3600;
                }
            }
        }
        return hours;
    }

    @Override
    public String toString()
    {
        return this.assetNumber;
    }
}
