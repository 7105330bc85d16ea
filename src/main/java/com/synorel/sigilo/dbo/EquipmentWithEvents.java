/*
 * Extends Equipment with its events, split into inspection, repair and maintenance lists, plus
 * their summed cost. The coded constructor parses a string separated by ";;". When an event
 * segment is present, it loads the equipment's events from the database and sorts them into the
 * lists by group type. codifyForOutput writes a string of the same three-part shape, and the
 * output methods turn the lists into display strings.
 */
package com.synorel.sigilo.dbo;

import android.util.Log;

import com.synorel.sigilo.DatabaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * This class representation provides easy ways to display all the events that are associated to
 * a given piece of equipment.
 */
public class EquipmentWithEvents extends Equipment{
	public ArrayList<EquipmentEvent> inspectionEvents, repairEvents, maintenenceEvents;
	public double totalCost;

	public EquipmentWithEvents(){
		super();
		inspectionEvents = new ArrayList<EquipmentEvent>();
		maintenenceEvents = new ArrayList<EquipmentEvent>();
		repairEvents = new ArrayList<EquipmentEvent>();
		totalCost = 0;
	}

	public EquipmentWithEvents(String equipmentCode, HashMap<Integer,String> eventCodes, DatabaseHelper dbh){
		// The code is split into at most three parts, and part 1 goes to the superclass, so a code
		// with no ";;" throws here. For "123;;A7;;x" the parts are "123", "A7" and "x".
		super(equipmentCode.split(";;",3)[1]);
		String splitElements[] = equipmentCode.split(";;",3);

		inspectionEvents = new ArrayList<EquipmentEvent>();
		maintenenceEvents = new ArrayList<EquipmentEvent>();
		repairEvents = new ArrayList<EquipmentEvent>();

		// Without a non-empty third part, as in "123;;A7", the lists stay empty and totalCost
		// stays 0. The segment's content is never parsed; only its presence is checked before the
		// events are loaded from the database.
		if(splitElements.length != 3 || splitElements[2].isEmpty()){
			return;
		}

		ArrayList<EquipmentEvent> eventsForEquipment = dbh.equipmentEventDataSource.queryForEventsInEquipment(this.assetNumber);

		// Events of any other group type join no list, but their cost is still added to totalCost.
		for(EquipmentEvent event : eventsForEquipment){
			if(event.getEventType(dbh).eventGroupType.equals("INSPECTION")){
				inspectionEvents.add(event);
			}
			else if(event.getEventType(dbh).eventGroupType.equals("MAINTENANCE")){
				maintenenceEvents.add(event);
			}
			else if(event.getEventType(dbh).eventGroupType.equals("REPAIR")){
				repairEvents.add(event);
			}
			totalCost += event.cost;
		}
	}

	/**
	 * Builds an output code from the current time, the equipment info and every event
	 * as "typeRef,time,cost;" entries.
	 * @return String of the encoded equipment and events
	 */
	public String codifyForOutput(HashMap<String,Integer> eventCodes){
		// Entries follow list order: inspections, then repairs, then maintenance. After the second
		// ";;", an event with typeRef 4, time T and cost 12.5 adds "4,T,12.5;".
		String returnString = ""+System.currentTimeMillis() +";;"+codifyEquipmentInfo()+";;";
		for(int i=0; i<inspectionEvents.size();i++){
			returnString += ""+inspectionEvents.get(i).typeRef+",";
			returnString += inspectionEvents.get(i).time+",";
			returnString += inspectionEvents.get(i).cost;
			returnString += ";";
		}
		for(int i=0; i<repairEvents.size();i++){
			returnString += ""+repairEvents.get(i).typeRef+",";
			returnString += repairEvents.get(i).time+",";
			returnString += repairEvents.get(i).cost;
			returnString += ";";
		}
		for(int i=0; i<maintenenceEvents.size();i++){
			returnString += ""+maintenenceEvents.get(i).typeRef+",";
			returnString += maintenenceEvents.get(i).time+",";
			returnString += maintenenceEvents.get(i).cost;
			returnString += ";";
		}
		Log.d("Output",returnString);
		return returnString;
	}

	public String[] outputInspectionEvents(){
		String[] inspectionInfo = new String[inspectionEvents.size()];
		for(int i=0; i<inspectionInfo.length;i++){
			inspectionInfo[i] = inspectionEvents.get(i).toString();
		}
		return inspectionInfo;
	}

	public String[] outputRepairEvents(){
		String[] repairInfo = new String[repairEvents.size()];
		for(int i=0; i<repairInfo.length;i++){
			repairInfo[i] = repairEvents.get(i).toString();
		}
		return repairInfo;
	}

	public String[] outputMaintenanceEvents(){
		String[] maintenanceInfo = new String[maintenenceEvents.size()];
		for(int i=0; i<maintenanceInfo.length;i++){
			maintenanceInfo[i] = maintenenceEvents.get(i).toString();
		}
		return maintenanceInfo;
	}

	public String outputAllEvents(){
		ArrayList<EquipmentEvent> allEvents = new ArrayList<EquipmentEvent>();
		allEvents.addAll(inspectionEvents);
		allEvents.addAll(repairEvents);
		allEvents.addAll(maintenenceEvents);

		// The merged events follow EquipmentEvent's own ordering. Each line ends in a newline, and
		// having no events gives an empty string.
		Collections.sort(allEvents);
		String allEventString = "";
		for(int i=0; i<allEvents.size();i++){
			allEventString += allEvents.get(i).toString()+"\n";
		}
		return allEventString;
	}
}
