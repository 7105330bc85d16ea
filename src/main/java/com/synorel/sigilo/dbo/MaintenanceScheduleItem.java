/*
 * Holds one maintenance schedule item row, and loads and caches the event type it links to.
 */
package com.synorel.sigilo.dbo;

import com.synorel.sigilo.DatabaseHelper;

public class MaintenanceScheduleItem {

	public String cloudUUID;
	public String maintenanceScheduleUUID; // reference to MaintenanceSchedule
	public String eventUUID; // reference to EquipmentEventType
	public int hourSchedule;

	public String maintenanceScheduleName;

	public long syncTimestamp; // timestamp for syncing to internet
	public boolean isDeleted = false;
	public long deleteTime = 0;

	public EquipmentEventType getLinkedEventType(DatabaseHelper databaseWrapper) {
		// Looked up through the helper on the first call only; later calls, or a value preset by
		// setLinkedEvent, skip the query.
		if(linkedEventType == null)
			linkedEventType = databaseWrapper.equipmentEventTypeDataSource.queryForEventTypeByUUID(eventUUID);
		return linkedEventType;
	}

	public void setLinkedEvent(EquipmentEventType linkedEvent){
		this.linkedEventType = linkedEvent;
	}

	private EquipmentEventType linkedEventType;

}
