/*
 * Plain holder for one stored GPS reading for a device IMEI, filled and saved by
 * CurrentGPSDbHelper.
 */
package com.synorel.sigilo.dbo;

public class CurrentGPS {

	public long rowId;
	public long scanTime;
	public double latitude;
	public double longitude;
	public String imei;
	public int speed;
	public long secondsFromHourMeter;
	
}
