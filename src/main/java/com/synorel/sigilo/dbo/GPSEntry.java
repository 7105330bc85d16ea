/*
 * Holds one recorded latitude/longitude entry with its battery, speed, cell-network identifiers
 * and sync fields, and renders it as short display text.
 */
package com.synorel.sigilo.dbo;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class GPSEntry {
	public int rowId, refId;
	public double lat, lon;
	public String speed, battery;
	public long time, syncTimestamp;
	public boolean checked;
	public String cloudUUID, equipmentUUID;
	public int mobileCountryCode, mobileNetworkCode, localAreaCode, cellID;

	public GPSEntry(int rowId, int refId, double lat, double lon, String speed, long time, String battery, boolean checked, long syncTimestamp, String cloudUUID,
					String equipmentUUID, int mobileCountryCode, int mobileNetworkCode, int localAreaCode, int cellID){
		this.rowId = rowId;
		this.refId = refId;
		this.lat = lat;
		this.lon = lon;
		this.speed = speed;
		this.time = time;
		this.battery = battery;
		this.checked = checked;
		this.syncTimestamp = syncTimestamp;
		this.cloudUUID = cloudUUID;
		this.equipmentUUID = equipmentUUID;
		this.mobileCountryCode = mobileCountryCode;
		this.mobileNetworkCode = mobileNetworkCode;
		this.localAreaCode = localAreaCode;
		this.cellID = cellID;
	}

	@Override
	public String toString(){
		// time is formatted as epoch milliseconds in the default locale and time zone. Coordinates
		// 1.5, 2.5 with battery "80" give "Lat:1.5 Lon:2.5 Battery: 80 ", followed on a second
		// line by the date as month-day-year with 24-hour time.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm",Locale.getDefault());
		return "Lat:"+lat+" Lon:"+lon+" Battery: "+battery+" \n"+sdf.format(time);
	}
}
