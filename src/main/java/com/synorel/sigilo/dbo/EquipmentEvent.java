/*
 * Holds one event recorded against a piece of equipment: public fields set by the constructor,
 * text helpers for display, and lazy lookups of related rows. The constructor sets the optional
 * text fields to empty strings and doneAtHour to -1, the values the display methods test for.
 * getEquipmentObject, getEventType and getWorker query a DatabaseHelper data source and cache the
 * result in a private field. toString reads the cached event type directly, and compareTo orders
 * events newest first.
 */
package com.synorel.sigilo.dbo;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.util.EquipmentEventDefaults;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class EquipmentEvent implements Comparable<EquipmentEvent> {
	public long id;
	public long typeRef;
	public String typeRefUUID;
	public long time;
	
	//------FOREIGN KEYS TO EQUIPMENT TABLE-----//
	public long equipmentID; //foreign key to equipment
	public String equipmentUUID;
	
	//------NON FOREIGN DEPENDENCIES----------//
	public String partsUsed;
	public double cost;
	public String cloudUUID;
	public long syncTimestamp;
	public String notes;
	public int doneAtHour; //-1 when not set
	public int isMiles;
	public int isDeleted;
	public long deleteTime;
	public String vendor;
	
	//----Employee related---//
	public String employeeUUID;
	public double eventDuration;
	
	
	
	private Employee worker;
	private Equipment equipmentObject;
	private EquipmentEventType equipmentEventType; 
	
	/**
	 * Fields outside the parameter list get values here. notes and partsUsed must not be null,
	 * because toString calls length() on them.
	 */
	public EquipmentEvent(long id, long foriegnEquipmentEventTypeId, String typeRefUUID, long time, 
			long equipmentId, String equipmentUUID, double cost, String cloudUUID, long syncTimestamp) {
		super();
		this.id = id;
		this.typeRef = foriegnEquipmentEventTypeId;
		this.typeRefUUID = typeRefUUID;
		this.time = time;
		this.equipmentID = equipmentId;
		this.equipmentUUID = equipmentUUID;
		this.cost = cost;
		this.cloudUUID = cloudUUID;
		this.syncTimestamp = syncTimestamp;
		this.notes = "";
		this.doneAtHour = -1;
		this.isDeleted = 0;
		this.deleteTime = 0;
		this.employeeUUID = "";
		this.eventDuration = 0;
		this.partsUsed = "";
		this.vendor = "";
		
	}

	/**
	 * Shared formatter that always prints exactly two decimals in the default locale's number
	 * style, so 1234.5 prints as 1,234.50 in an English locale.
	 */
	public static DecimalFormat df = (DecimalFormat)DecimalFormat.getNumberInstance();
	
	static
	{
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
	}
	public String getCostString()
	{
		return df.format(this.cost);
	}
	
	/**
	 * Adds a second line only when eventDuration is nonzero; cost 50 with duration 1.5 gives
	 * $50.00, a newline, then 1.5 hours.
	 */
	public String getCostHourString()
	{
		if(eventDuration != 0)
		{
			return "$" + df.format(this.cost) + "\n" + eventDuration + " hours";
		}
		else
		{
			return "$" + df.format(this.cost);
		}
		
	}
	public String getHourString()
	{
		return eventDuration + "";
		
	}
	
	public String toString()
	{
		String contact = "Event: " + (this.equipmentEventType != null ? this.equipmentEventType.eventTypeName : "Unknown") + " \r\n";
		// time is in epoch milliseconds. The cached type is read here directly, so "Unknown" is shown
		// until getEventType has run.
		contact += "Time: " + new SimpleDateFormat ("EEE d MMM yyyy 'at' HH:mm:ss Z").format(this.time) + "\r\n";
		
		if(this.doneAtHour != -1)
			contact += "Done At Hour: " + this.doneAtHour + "\r\n";
		
		if(this.cost > 0)
			contact += "Cost: $" + df.format(this.cost) + "\r\n";
		
		if(this.notes.length() > 0)
			contact += "Notes: " + this.notes + "\r\n";
		
		if(this.partsUsed.length() > 0)
			contact += "Parts Used: " + this.partsUsed + "\r\n";
		
		return contact;
	}
	
	public String getTimeString()
	{
		return new SimpleDateFormat ("EEE d MMM yyyy 'at' HH:mm:ss Z").format(this.time);
	}
	
	public String getCondensedTimeString()
	{
		return new SimpleDateFormat ("MM/dd/yyyy 'at' HH:mm").format(this.time);
	}
	
	public String getDoneAtHourString()
	{
		if(doneAtHour != -1)
			return doneAtHour + "";
		return "";
	}

	//newest events first
	@Override
	public int compareTo(EquipmentEvent another) {
		// Reverses ascending time order: an event at 100 compared with one at 200 returns 1, so a
		// sort places the event at 200 first. Equal times return 0.
		if(this.time < another.time)
			return 1;
		
		else if(this.time > another.time)
			return -1;
		
		return 0;
	}
	
	/**
	 * Caches the equipment so the database is queried only once
	 * 
	 * @param helper
	 */
	public Equipment getEquipmentObject(DatabaseHelper helper)
	{
		// A null result is not remembered, so a missing equipment row is queried again on every
		// call.
		if(this.equipmentObject == null)
			this.equipmentObject = helper.equipmentDataSource.queryForEquipmentByUUID(this.equipmentUUID);
		return this.equipmentObject;
	}
	
	public EquipmentEventType getEventType(DatabaseHelper helper)
	{
		// Tries the in-memory defaults, then the local database, then builds an Unknown type in
		// memory, so this never returns null and later calls reuse the cached value.
		if(this.equipmentEventType == null)
		{
			//check the static in memory defaults
			this.equipmentEventType = EquipmentEventDefaults.getEquipmentEventByUUID(this.typeRefUUID);
			if(this.equipmentEventType == null)
			{
				//check the local DB
				this.equipmentEventType = helper.equipmentEventTypeDataSource.queryForEventTypeByUUID(this.typeRefUUID);
				
				if(this.equipmentEventType == null)
				{
					//still no, so set the default to unknown
					this.equipmentEventType = new EquipmentEventType(-1L, "Unknown", "MAINTENANCE", "-1", 0L);
				}
			}
		}
		
		return this.equipmentEventType;
	}
	
	public Employee getWorker(DatabaseHelper helper)
	{
		if(this.worker == null)
		{
			// An empty employeeUUID skips both queries and returns null. Otherwise the value is
			// tried first as a UUID and then as an employee id, and if both return null the lookup
			// is retried on the next call.
			if(!this.employeeUUID.equals(""))
			{
				this.worker = helper.employeeDataSource.queryForEmployeeWithUUID(this.employeeUUID);
				
				if(this.worker == null)
					this.worker = helper.employeeDataSource.queryForEmployeeWithEmployeeId(this.employeeUUID);
			}
		}
		return this.worker;
	}
}
