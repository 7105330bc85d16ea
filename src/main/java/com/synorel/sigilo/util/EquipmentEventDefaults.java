/*
 * Supplies a fixed table of built-in equipment event types, keyed by a string id that in every
 * entry equals the fourth constructor argument. getEquipmentEventByUUID fills the shared static
 * map from getAllEquipmentEventDefaults on first use and reads from that map afterwards. Every
 * entry passes -1 as the first argument and 0 as the last.
 */
package com.synorel.sigilo.util;

import com.synorel.sigilo.dbo.EquipmentEventType;

import java.util.HashMap;

public class EquipmentEventDefaults {
  /**
   * Stays null until the first lookup; code that assigns it directly changes what later lookups
   * see.
   */
  public static HashMap<String, EquipmentEventType> equipmentEventDefaults;
  
  public static EquipmentEventType getEquipmentEventByUUID(String uuid){
    if(equipmentEventDefaults == null){
      equipmentEventDefaults = getAllEquipmentEventDefaults();
    }
    
    // Ids outside the table, such as 26 to 49 and 54, give null.
    return equipmentEventDefaults.get(uuid);
  }
  
  public static HashMap<String, EquipmentEventType> getAllEquipmentEventDefaults(){
    // Each call builds a new map, so changes made to a returned map do not reach the cached one.
    HashMap<String, EquipmentEventType> eeds = new HashMap<String, EquipmentEventType>();
    //INSPECTIONS
    eeds.put("1",new EquipmentEventType(-1, "Tires","INSPECTION","1",0));
    eeds.put("2",new EquipmentEventType(-1, "Blades","INSPECTION","2",0));
    eeds.put("3",new EquipmentEventType(-1, "Belts","INSPECTION","3",0));
    eeds.put("4",new EquipmentEventType(-1, "Safety","INSPECTION","4",0));
    eeds.put("5",new EquipmentEventType(-1, "Air Cleaner","INSPECTION","5",0));
    eeds.put("6",new EquipmentEventType(-1, "Engine Cooling","INSPECTION","6",0));
    eeds.put("7",new EquipmentEventType(-1, "Valve Clearance","INSPECTION","7",0));
    eeds.put("8",new EquipmentEventType(-1, "Park Break","INSPECTION","8",0));
    eeds.put("9",new EquipmentEventType(-1, "Spark Plugs","INSPECTION","9",0));
    // Inspection ids are 1 to 9 and 58 to 60.
    eeds.put("58",new EquipmentEventType(-1, "Tanks","INSPECTION","58",0));
    eeds.put("59",new EquipmentEventType(-1, "Hoses","INSPECTION","59",0));
    eeds.put("60",new EquipmentEventType(-1, "Calibration","INSPECTION","60",0));
    
    //REPAIRS
    eeds.put("10",new EquipmentEventType(-1, "Engine","REPAIR","10",0));
    // Repairs use ids 10 to 14.
    eeds.put("11",new EquipmentEventType(-1, "Fuel","REPAIR","11",0));
    eeds.put("12",new EquipmentEventType(-1, "Electrical","REPAIR","12",0));
    eeds.put("13",new EquipmentEventType(-1, "Tire","REPAIR","13",0));
    eeds.put("14",new EquipmentEventType(-1, "Transmission","REPAIR","14",0));
    
    //MAINTENANCE
    eeds.put("15",new EquipmentEventType(-1, "Air Filter","MAINTENANCE","15",0));
    eeds.put("16",new EquipmentEventType(-1, "Oil Filter","MAINTENANCE","16",0));
    eeds.put("17",new EquipmentEventType(-1, "Oil Change","MAINTENANCE","17",0));
    eeds.put("18",new EquipmentEventType(-1, "Grease","MAINTENANCE","18",0));
    eeds.put("19",new EquipmentEventType(-1, "Hydro Oil","MAINTENANCE","19",0));
    eeds.put("20",new EquipmentEventType(-1, "Hydro Filter","MAINTENANCE","20",0));
    eeds.put("21",new EquipmentEventType(-1, "Spark Plugs","MAINTENANCE","21",0));
    eeds.put("22",new EquipmentEventType(-1, "Belt","MAINTENANCE","22",0));
    eeds.put("23",new EquipmentEventType(-1, "Chains","MAINTENANCE","23",0));
    eeds.put("24",new EquipmentEventType(-1, "Fuel Filter","MAINTENANCE","24",0));
    eeds.put("25",new EquipmentEventType(-1, "Grease - Long Term","MAINTENANCE","25",0));
    // Maintenance resumes at 50 after 25, and 54 is left out.
    eeds.put("50",new EquipmentEventType(-1, "Brakes","MAINTENANCE","50",0));
    eeds.put("51",new EquipmentEventType(-1, "Steering Linkage","MAINTENANCE","51",0));
    eeds.put("52",new EquipmentEventType(-1, "Trans rear & front flush and change","MAINTENANCE","52",0));
    eeds.put("53",new EquipmentEventType(-1, "Coolant Flush","MAINTENANCE","53",0));
    // Names repeat across entries (Tires is also id 1, and Spark Plugs is ids 9 and 21), so only
    // the id identifies an entry.
    eeds.put("55",new EquipmentEventType(-1, "Tires","MAINTENANCE","55",0));
    eeds.put("56",new EquipmentEventType(-1, "All Filters Except Air","MAINTENANCE","56",0));
    eeds.put("57",new EquipmentEventType(-1, "PS Filter","MAINTENANCE","57",0));
    return eeds;
  }
}
