/*
 * Holds one part linked to a piece of equipment through equipmentUUID. It formats its cost and
 * text for display, orders parts by name, and loads the owning Equipment lazily through a
 * DatabaseHelper.
 */
package com.synorel.sigilo.dbo;

import com.synorel.sigilo.DatabaseHelper;

import java.text.DecimalFormat;

/**
 * This class represents the objects that describe parts that can be associated to equipment.
 */
public class EquipmentParts implements Comparable<EquipmentParts>{
	public long id, syncTimestamp;
	public String partsName, equipmentUUID, partsHtmlLink, cloudUUID;
	public double cost;
	private Equipment equipmentObject;

	/**
	 * Shared by every instance and fixed at exactly two decimal places in the default locale, so a
	 * cost of 12.5 prints as 12.50.
	 */
	public static DecimalFormat df = (DecimalFormat)DecimalFormat.getNumberInstance();
	static{
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
	}

	public EquipmentParts(long id, String partsName, String partsLink, String equipmentUUID, double cost, long syncTimestamp, String cloudUUID){
		this.id = id;
		this.partsName = partsName;
		this.partsHtmlLink = partsLink;
		this.equipmentUUID = equipmentUUID;
		this.cost = cost;
		this.syncTimestamp = syncTimestamp;
		this.cloudUUID = cloudUUID;
	}

	public String getCostString(){
		return df.format(cost);
	}

	@Override
	public String toString(){
		String toReturn = "Part: "+partsName;
		// The link and cost lines appear only for a non-empty link and for a cost above zero.
		if(partsHtmlLink.length() > 0){
			toReturn += "\nWeb Link: "+partsHtmlLink;
		}
		if(cost > 0){
			toReturn+= "\nCost: "+getCostString();
		}
		return toReturn;
	}

	@Override
	public int compareTo(EquipmentParts another) {
		// Uses case-sensitive String order, so "Zeta" sorts before "alpha".
		return this.partsName.compareTo(another.partsName);
	}

	public Equipment getEquipmentObject(DatabaseHelper dbh){
		// The first successful lookup is cached; a null result is not, so later calls query again.
		if(equipmentObject == null){
			EquipmentDbHelper eds = dbh.equipmentDataSource;
			equipmentObject = eds.queryForEquipmentByUUID(equipmentUUID);
		}
		return equipmentObject;
	}
}
