/*
 * Describes one maintenance schedule that links an equipment item to an event type by UUID. The
 * schedule is due either at a usage mark, lastDoneAtHour plus doEveryHourAmount, or on a date,
 * lastDoneAtDate plus scheduleDays. The linked event is looked up lazily and cached, while the
 * linked equipment must be set from outside.
 */
package com.synorel.sigilo.dbo;

import android.util.Log;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.util.EquipmentEventDefaults;

public class MaintenanceRecord {

	public String cloudUUID;
	public String equipmentUUID;
	public String eventUUID;
	
	public int lastDoneAtHour = 0;
	public int doEveryHourAmount = 100; // may be hours, days, miles, etc.
	
	public boolean isDeleted = false;
	public long deleteTime = 0;
	public long syncTimestamp;
	
	public long lastDoneAtDate;
	public long scheduleDays;
	

	/**
	 * The type defaults to hours. The type constants are static but not final.
	 */
	public int maintenanceRecordType = MAINTENANCER_RECORD_TYPE_HOURS;
	public static int MAINTENANCER_RECORD_TYPE_HOURS = 0;
	public static int MAINTENANCER_RECORD_TYPE_MILES = 1;
	public static int MAINTENANCER_RECORD_TYPE_DAYS = 2;
	
	private Equipment linkedEquipment;
	private EquipmentEventType linkedEvent;

	/**
	 * The helper argument is not used here. The result is null until setLinkedEquipment has been
	 * called.
	 */
	public Equipment getLinkedEquipment(DatabaseHelper myDbHelper) {
		return this.linkedEquipment;
	}
	
	public void setLinkedEquipment(Equipment pEquipment) {
		this.linkedEquipment = pEquipment;
	}
	
	/**
	 * Checks the built-in defaults before the database, and caches a found event. If both lookups
	 * return null, both are tried again on the next call.
	 */
	public EquipmentEventType getLinkedEvent(DatabaseHelper myDataHelper) {
		if (this.linkedEvent == null) {
			this.linkedEvent = EquipmentEventDefaults.getEquipmentEventByUUID(this.eventUUID);
			if (this.linkedEvent == null) {
				this.linkedEvent = myDataHelper.equipmentEventTypeDataSource.queryForEventTypeByUUID(this.eventUUID);				
			}
		}
		return this.linkedEvent;
	}
	
	/**
	 * For example, last done at 250 with an interval of 100 gives a next mark of 350.
	 */
	public int getNextDoneMark() {
		return this.lastDoneAtHour + this.doEveryHourAmount;
	}
	
	public long getNextDoneDate() {		
		return this.lastDoneAtDate + this.getScheduleMillis();
	}
	
	/**
	 * Because scheduleDays is a long, the product is computed in long. For example, 1 day gives
	 * 86,400,000 ms, with no int overflow for large day counts.
	 */
	public long getScheduleMillis() {
		return this.scheduleDays * 24 * 60 * 60 * 1000;
	}
	
	public void logInfo(DatabaseHelper myDataHelper) {
		Log.d("EQUIPMENT", "**********************");
		// getLinkedEvent runs first and fills linkedEvent, so the field read after it is already
		// loaded.
		Log.d("EQUIPMENT", "Event Type " + (this.getLinkedEvent(myDataHelper) != null ? this.linkedEvent.eventTypeName : null));
		Log.d("EQUIPMENT", "Do every " + this.doEveryHourAmount + " hours");
		Log.d("EQUIPMENT", "Done last at " + this.lastDoneAtHour + " hours");
		Log.d("EQUIPMENT", "Do next at " + this.getNextDoneMark() + " hours");
		Log.d("EQUIPMENT", "**********************");
	}

	public void setLinkedEvent(EquipmentEventType pType) {
		this.linkedEvent = pType;
	}

}
