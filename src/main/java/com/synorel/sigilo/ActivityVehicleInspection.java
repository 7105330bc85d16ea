/*
 * Records a vehicle inspection for the equipment chosen on the job selection menu and saves it as
 * one VehicleInspection row. onCreate gets the database helper from GlobalState, reads the
 * equipment from a static field of JobSelectionMenu, and looks up the employee from the value
 * passed in the employee_id extra. It then binds the checklist boxes, fluid switches, tire
 * pressure fields and three condition spinners. The create button copies each widget's current
 * state into a new VehicleInspection, stamps it with a fresh UUID and the current time, inserts it
 * and closes the screen.
 */
package com.synorel.sigilo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import com.synorel.sigilo.dbo.Employee;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.InspectionCondition;
import com.synorel.sigilo.dbo.VehicleInspection;
import com.synorel.sigilo.jobSelection.JobSelectionMenu;
import com.synorel.sigilo.util.ToolBox;

public class ActivityVehicleInspection extends Activity{

    /**
     * Shared helper taken from GlobalState, whereas ActivitySaveHourScan builds its own
     * DatabaseHelper instance.
     */
    DatabaseHelper myDb;

    /**
     * Read once from JobSelectionMenu's static field in onCreate. The save handler reads its
     * cloudUUID, so the field must already be set when this screen starts.
     */
    Equipment currentEquipment;
    /**
     * Stays null when the employee_id extra is absent or the lookup finds nothing. The inspection
     * is then saved with no employee name or UUID set.
     */
    Employee currentEmployee;

    Button buttonCreateVehicleInspection;

    CheckBox checkedHorn;
    CheckBox checkedWipers;
    CheckBox checkedTurnSignals;
    CheckBox checkedHeadLights;
    CheckBox checkedRunningLights;
    CheckBox checkedBrakeLights;

    EditText operationalIssues;

    Switch coolantAdded;
    Switch oilAdded;
    Switch powerSteeringAdded;
    Switch transmissionAdded;
    Switch brakeFluidAdded;

    /**
     * Tire pressures are kept as raw text and nothing parses them, so an empty field saves as an
     * empty string.
     */
    EditText  driversFrontPSI;
    EditText  passengersFrontPSI;
    EditText  driversInnerPSI;
    EditText  passengersInnerPSI;
    EditText  driversOuterPSI;
    EditText  passengersOuterPSI;

    Spinner wiperBladesCondition;
    Spinner windshieldCondition;
    Spinner rampCondition;

    CheckBox didCleanCab;
    CheckBox didCleanBed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_inspection);

        GlobalState gs = (GlobalState) getApplication(); // shared application state
        myDb = gs.getDbHelper();

        currentEquipment = JobSelectionMenu.menuSelectedEquipment;

        // The value stored under the employee_id extra is passed to the UUID lookup below.
        String currentEmployeeUUID = getIntent().getStringExtra("employee_id");
        if (currentEmployeeUUID != null) {
            currentEmployee = myDb.employeeDataSource.queryForEmployeeWithUUID(currentEmployeeUUID);
        }

        checkedHorn = (CheckBox)findViewById(R.id.checkBoxHorn);
        checkedWipers =  (CheckBox)findViewById(R.id.checkBoxWipers);
        checkedTurnSignals =  (CheckBox)findViewById(R.id.checkBoxTurnSignal);
        checkedHeadLights =  (CheckBox)findViewById(R.id.checkBoxHeadlights);
        checkedRunningLights =  (CheckBox)findViewById(R.id.checkBoxRunningLights);
        checkedBrakeLights =  (CheckBox)findViewById(R.id.checkBoxBrakeLights);

        operationalIssues = (EditText)findViewById(R.id.editTextIssues);

        coolantAdded = (Switch) findViewById(R.id.switchCoolant);
        oilAdded = (Switch) findViewById(R.id.switchOil);
        powerSteeringAdded = (Switch) findViewById(R.id.switchPowerSteering);
        transmissionAdded = (Switch) findViewById(R.id.switchPowerTransmission);
        brakeFluidAdded = (Switch) findViewById(R.id.switchBrakeFluid);

        driversFrontPSI = (EditText)findViewById(R.id.editTextDriversFront);
        passengersFrontPSI = (EditText)findViewById(R.id.editTextPassengersFront);
        driversInnerPSI =(EditText)findViewById(R.id.editTextDriversInner);
        passengersInnerPSI = (EditText)findViewById(R.id.editTextPassengersInner);
        driversOuterPSI = (EditText)findViewById(R.id.editTextDriversOuter);
        passengersOuterPSI = (EditText)findViewById(R.id.editTextPassengersOuter);

        // One adapter over all InspectionCondition values is shared by the three spinners, so
        // position n in each spinner is the nth enum constant. The save handler relies on this
        // when it indexes values().
        ArrayAdapter<InspectionCondition> inspectionConditionArrayAdapter = new ArrayAdapter<> (this, android.R.layout.simple_spinner_item, InspectionCondition.values());
        inspectionConditionArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        wiperBladesCondition = (Spinner) findViewById(R.id.spinnerWiperBladesCondition);
        wiperBladesCondition.setAdapter(inspectionConditionArrayAdapter);

        windshieldCondition = (Spinner) findViewById(R.id.spinnerWindshieldCondition);
        windshieldCondition.setAdapter(inspectionConditionArrayAdapter);

        rampCondition = (Spinner) findViewById(R.id.spinnerRampCondition);
        rampCondition.setAdapter(inspectionConditionArrayAdapter);

        didCleanCab = (CheckBox)findViewById(R.id.checkBoxCleanCab);
        didCleanBed = (CheckBox)findViewById(R.id.checkBoxCleanBed);

        buttonCreateVehicleInspection = (Button) findViewById(R.id.buttonCreateVehicleInspection);
        buttonCreateVehicleInspection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                VehicleInspection vehicleInspection = new VehicleInspection();

                // Links the inspection to the equipment by its cloud UUID rather than by any local
                // row id.
                vehicleInspection.equipmentUUID = currentEquipment.cloudUUID;
                vehicleInspection.doneAtTime = System.currentTimeMillis();

                if (currentEmployee != null) {
                    vehicleInspection.employeeName = currentEmployee.employeeName;
                    vehicleInspection.employeeUUID = currentEmployee.syncUUID;
                }

                // Each save gets its own newly generated cloud UUID, so every tap that reaches
                // here stores a distinct row.
                vehicleInspection.cloudUUID = ToolBox.generateUUID();
                // doneAtTime and syncTimestamp come from two separate clock reads, so they can
                // differ by a millisecond or so.
                vehicleInspection.syncTimestamp = System.currentTimeMillis();

                vehicleInspection.checkedHorn = checkedHorn.isChecked();
                vehicleInspection.checkedWipers = checkedWipers.isChecked();
                vehicleInspection.checkedTurnSignals = checkedTurnSignals.isChecked();
                vehicleInspection.checkedHeadLights = checkedHeadLights.isChecked();
                vehicleInspection.checkedRunningLights = checkedRunningLights.isChecked();
                vehicleInspection.checkedBrakeLights = checkedBrakeLights.isChecked();

                // if there are any operational issues
                vehicleInspection.operationalIssues = operationalIssues.getText().toString();

                // fluids
                vehicleInspection.coolantAdded = coolantAdded.isChecked();
                vehicleInspection.oilAdded = oilAdded.isChecked();
                vehicleInspection.powerSteeringAdded = powerSteeringAdded.isChecked();
                vehicleInspection.transmissionAdded = transmissionAdded.isChecked();
                vehicleInspection.brakeFluidAdded = brakeFluidAdded.isChecked();

                // tire pressure
                vehicleInspection.driversFrontPSI = driversFrontPSI.getText().toString();
                vehicleInspection.passengersFrontPSI = passengersFrontPSI.getText().toString();
                vehicleInspection.driversInnerPSI = driversInnerPSI.getText().toString();
                vehicleInspection.passengersInnerPSI = passengersInnerPSI.getText().toString();
                vehicleInspection.driversOuterPSI = driversOuterPSI.getText().toString();
                vehicleInspection.passengersOuterPSI= passengersOuterPSI.getText().toString();

                // equipment conditions
                vehicleInspection.wiperBladesCondition = InspectionCondition.values()[wiperBladesCondition.getSelectedItemPosition()];
                vehicleInspection.windshieldCondition = InspectionCondition.values()[windshieldCondition.getSelectedItemPosition()];
                vehicleInspection.rampCondition = InspectionCondition.values()[rampCondition.getSelectedItemPosition()];

                // cleanliness of the truck
                vehicleInspection.didCleanBed = didCleanBed.isChecked();
                vehicleInspection.didCleanCab = didCleanCab.isChecked();

                // insert the vehicle inspection into the database
                myDb.vehicleInspectionDbHelper.insertObject(vehicleInspection);
                Toast.makeText(ActivityVehicleInspection.this, "Completed Inspection", Toast.LENGTH_LONG).show();
                // Closes right after the insert and returns to the previous screen; the form's
                // contents are not kept.
                finish();
            }
        });
    }
}
