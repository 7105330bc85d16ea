/*
 * Holds the answers of one vehicle inspection: who did it, when, on which equipment, and the state
 * of lights, fluids, tires and sign-off items. Every field is public with a default, so a new
 * instance describes an inspection with nothing checked or added.
 */
package com.synorel.sigilo.dbo;

import com.synorel.sigilo.util.ToolBox;

public class VehicleInspection {
    /**
     * Row id and sync time start at -1 and 0 before any stored values are set.
     */
    public long rowID = -1;
    public long syncTimestamp = 0;
    /**
     * Each new instance gets its own UUID from ToolBox at construction.
     */
    public String cloudUUID = ToolBox.generateUUID();

    public String equipmentUUID = "-1";
    public long doneAtTime = 0;
    public String employeeName = "N/A";
    public String employeeUUID = "-1";

    //___________VEHICLE INSPECTION VALUES___________
    public boolean checkedHorn = false;
    public boolean checkedWipers = false;
    public boolean checkedTurnSignals = false;
    public boolean checkedHeadLights = false;
    public boolean checkedRunningLights = false;
    public boolean checkedBrakeLights = false;

    public String operationalIssues = "";

    //___________EQUIPMENT STATUS VALUES___________
    public boolean coolantAdded = false;
    public boolean oilAdded = false;
    public boolean powerSteeringAdded = false;
    public boolean transmissionAdded = false;
    public boolean brakeFluidAdded = false;

    //___________TIRE PRESSURE VALUES___________
    public String driversFrontPSI = "";
    public String passengersFrontPSI = "";
    public String driversInnerPSI = "";
    public String passengersInnerPSI = "";
    public String driversOuterPSI = "";
    public String passengersOuterPSI = "";

    //___________SIGNOFF CONDITIONS VALUES___________
    public InspectionCondition wiperBladesCondition = InspectionCondition.INSPECTION_CONDITION_NOT_CHECKED;
    public InspectionCondition windshieldCondition = InspectionCondition.INSPECTION_CONDITION_NOT_CHECKED;
    public InspectionCondition rampCondition = InspectionCondition.INSPECTION_CONDITION_NOT_CHECKED;
    public boolean didCleanCab = false;
    public boolean didCleanBed = false;

}
