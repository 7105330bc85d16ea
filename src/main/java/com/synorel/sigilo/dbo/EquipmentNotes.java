package com.synorel.sigilo.dbo;

/**
 * Contains information pertaining to notes that are submitted with a scan.
 * Each instance of this class holds a note and the ID that associates it to the equipment
 */
public class EquipmentNotes {
	public int id, equipmentRefId;
	public String notes;
	public long timeStamp;

	/**
	 * Copies the four values exactly as given, with no checks on null notes or on the ids.
	 */
	public EquipmentNotes(int id,int equipmentRefId, String notes, long timeStamp){
		this.id = id;
		this.equipmentRefId = equipmentRefId;
		this.notes = notes;
		this.timeStamp = timeStamp;
	}
}
