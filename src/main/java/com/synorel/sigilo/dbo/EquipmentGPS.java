/*
 * Pairs one Equipment with one GPSEntry, holding both as given.
 */
package com.synorel.sigilo.dbo;

public class EquipmentGPS {
  public Equipment e;
  public GPSEntry gps;
  
  public EquipmentGPS(Equipment equipment, GPSEntry gpsEntry){
    e = equipment;
    gps = gpsEntry;
  }
  
}
