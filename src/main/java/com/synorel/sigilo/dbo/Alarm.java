/*
 * Holds one alarm row: the device reference, alert type, position, speed, battery, time and
 * cleared flag, plus the cloud sync fields used by AlarmDbHelper. Both text methods format time
 * with the default locale as month-day-year hours:minutes.
 */
package com.synorel.sigilo.dbo;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Alarm {
	
	public Alarm(int rowId, int refId, String alertType, String speed,
			long time, String battery, double lat, double lon, boolean checked, 
			long syncTimestamp, String cloudUUID, String equipmentUUID)  {
		super();
		this.rowId = rowId;
		this.refId = refId;
		this.alertType = alertType;
		this.speed = speed;
		this.time = time;
		this.battery = battery;
		this.lat = lat;
		this.lon = lon;
		this.checked = checked;
		this.syncTimestamp = syncTimestamp;
		this.cloudUUID = cloudUUID;
		this.equipmentUUID = equipmentUUID;
	}

	public int rowId;
	public int refId;
	public String alertType;
	public String speed;
	public long time;
	public String battery;
	public double lat;
	public double lon;
	public boolean checked;
	
	public long syncTimestamp;
	public String cloudUUID;
	public String equipmentUUID;
	
	@Override
	public String toString() {
		// The long time is boxed, and DateFormat treats a Number as epoch milliseconds; the
		// newline puts the date on its own line.
		SimpleDateFormat f = new SimpleDateFormat("MM-dd-yyyy HH:mm", Locale.getDefault());
		
		return "Alert: " + alertType + " \n" + f.format(time);
	}
	
	public String getDateString(){
		SimpleDateFormat f = new SimpleDateFormat("MM-dd-yyyy HH:mm", Locale.getDefault());
		return f.format(time);
	}
}
