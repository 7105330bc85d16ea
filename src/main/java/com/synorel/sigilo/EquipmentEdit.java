/*
 * Edits one stored equipment record loaded by the row id passed in the launching intent. onCreate
 * fills every form widget from that record and wires spinners, a date picker and a Bluetooth scan
 * button, and checkAppLevel then locks the GPS and hour meter inputs when the level 1 demo limits
 * are reached. The confirm button validates each field, copies the accepted values into the same
 * in-memory Equipment object, and either shows an error, asks for confirmation of a schedule
 * change, or saves through updateEquipment and finishes. A confirmed schedule change soft-deletes
 * the record's maintenance rows, inserts fresh rows from the default templates, and saves.
 */
package com.synorel.sigilo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.synorel.sigilo.bluetooth.EquipmentBluetoothSetupActivity;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.MaintenanceRecord;
import com.synorel.sigilo.dbo.MaintenanceScheduleItem;
import com.synorel.sigilo.gps.trackers.SigiloGPSTracker;
import com.synorel.sigilo.gps.trackers.TrackerFactory;
import com.synorel.sigilo.hourmeter.HourMeterFactory;
import com.synorel.sigilo.util.MaintenanceScheduleDefaults;
import com.synorel.sigilo.util.ToolBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Result code 1 is set at the start of onCreate and again on each successful save, so the caller
 * receives 1 whether the user saves or backs out.
 */
public class EquipmentEdit extends Activity {
    EditText name;
    EditText serialNumber;
    EditText partNumber;
    EditText engineModel;
    DatePicker purchased;
    EditText purchasedFrom;
    Spinner warrantyTerm;
    EditText warrantyTermOther;
    EditText manufacturerSite;
    EditText assetNumber;
    EditText location;
    EditText hours;
    EditText baseHours;
    EditText editTextMiles;
    EditText crew;
    EditText rfidTagId;
    EditText editTextImei;
    EditText notes;
    EditText misc;
    EditText licenseNumber;
    EditText vin;
    CheckBox isFleet;
    EditText phoneNumber;
    TextView errorText;
    TextView hourTextHelper;
    TextView baseHourTextHelper;
    /**
     * Loaded once in onCreate and mutated in place by the confirm handler and the schedule dialog;
     * nothing reaches the database until updateEquipment runs.
     */
    Equipment selectedEquipment;
    private DatabaseHelper myDbHelper;
    private GlobalState gs;
    Button scanForHourMeter;
    DatePicker expirationDate;

    ImageView imageButtonMaintHelp;

    EditText hourMeterId;
    Spinner  hourMeterType;

    Spinner trackerTypes;
    /**
     * Background colour applied to each input that fails validation; set in onCreate to a light
     * red (255, 95, 95).
     */
    int errorColor;
    ArrayAdapter<SigiloGPSTracker> trackerSpinnerAdapter;
    ArrayAdapter<String> warrantyTermSpinnerAdapter;
    String oldSerial;
    String oldPartNumber;
    /**
     * Set only by checkAppLevel. When true, the save path clears the stored hour meter id instead
     * of reading the disabled field.
     */
    boolean overHourMeterLimit = false;
    /**
     * Set only by checkAppLevel. When true, the save path leaves the stored phone number
     * untouched, so the placeholder text shown in the disabled field is never saved.
     */
    boolean overGPSLimit = false;

    /**
     * Request code for the Bluetooth scan activity; onActivityResult accepts a result only when it
     * carries this code.
     */
    public static final int BT_SCAN_RESULT = 111;

    /**
     * Must run after phoneNumber, hourMeterId and trackerTypes have been bound and filled in
     * onCreate, because it overwrites their text and disables them. At any other app level it
     * changes nothing, so both limit flags keep their false default.
     */
    private void checkAppLevel()
    {
        int appLevel = gs.getAppLevel();
        // Level 1 is the demo app, limited to one GPS and one hour meter equipment
        if(appLevel == 1)
        {
            // If some equipment already has GPS, this record only counts as that one when its own
            // stored phone number is non-empty. A record with no phone number is over the limit
            // and cannot add one.
            if(myDbHelper.equipmentDataSource.queryForAllEquipmentWithGPS().size() > 0) {
                if(!selectedEquipment.phoneNumber.equals("")) {
                    // We are editing the one and only one GPS enabled equipment.
                    overGPSLimit = false;
                }
                else {
                    // Someone else is GPS enabled!
                    overGPSLimit = true;
                }
            }
            else {
                overGPSLimit = false;
            }

            // Same rule for hour meters: an existing hour meter elsewhere blocks this record
            // unless this record already has a non-empty hour meter id.
            if(myDbHelper.equipmentDataSource.queryForAllEquipmentWithHourMeterIds().size() > 0) {
                if(!selectedEquipment.getHourMeterId().equals("")) {
                    // We are editing the one and only BT HourMeter Enabled equipment.
                    overHourMeterLimit = false;
                }
                else {
                    // Someone else is BT HourMeter Enabled!
                    overHourMeterLimit = true;
                }
            }
            else {
                overHourMeterLimit = false;
            }

            if(overHourMeterLimit) {
                TextView hourMeterTypeText = (TextView) findViewById(R.id.textViewHourMeterId);
                modifyLabelForDemoApp(hourMeterTypeText);

                // The placeholder text is never read back, because the save path clears the id
                // when overHourMeterLimit is set.
                hourMeterId.setText("Over Demo Limit of 1");
                hourMeterId.setEnabled(false);
            }

            if(overGPSLimit) {
                TextView trackerLabelText = (TextView) findViewById(R.id.trackerTypesLabel);
                modifyLabelForDemoApp(trackerLabelText);
                TextView phoneLabelText = (TextView) findViewById(R.id.phoneNumberLabel);
                modifyLabelForDemoApp(phoneLabelText);
                phoneNumber.setText("Over Demo Limit of 1");

                phoneNumber.setEnabled(false);
                trackerTypes.setEnabled(false);
            }

        }
    }

    /**
     * Appends the upgrade hint to the label's current text and greys the label out. Calling it
     * twice on one label would append the hint twice.
     */
    private void modifyLabelForDemoApp(TextView theText)
    {
        theText.setText(theText.getText() + " (Upgrade to Unlock)");
        theText.setEnabled(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_equipment);

        // The database helper is shared through the application object, so every data source used
        // here comes from the same helper instance.
        gs = (GlobalState) getApplication();

        myDbHelper = gs.getDbHelper();
        int intentRowId = -1;
        // Defaults to -1 when the intent has no "_id"; the lookup below then receives -1.
        intentRowId = getIntent().getExtras().getInt("_id", -1);

        selectedEquipment = myDbHelper.equipmentDataSource.queryForEquipmentByRowId(intentRowId);
        // Set before any user action, so leaving with the back button still returns result code 1
        // to the caller.
        setResult(1, new Intent());

        imageButtonMaintHelp = (ImageView) findViewById(R.id.imageButtonMaintHelp);
        imageButtonMaintHelp.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                // The help icon opens a URL from string resources in whatever app handles
                // ACTION_VIEW.
                String webLink = getResources().getString(R.string.help_add_maintenance_schedule_url);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webLink)));
            }
        });

        trackerTypes = (Spinner)findViewById(R.id.trackerTypes);
        // The adapter is backed directly by AVAILABLE_TRACKERS, so a spinner position is also an
        // index into that array; the save handler depends on this.
        trackerSpinnerAdapter = new ArrayAdapter<SigiloGPSTracker>(this,android.R.layout.simple_spinner_item,TrackerFactory.AVAILABLE_TRACKERS);
        trackerSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        trackerTypes.setAdapter(trackerSpinnerAdapter);
        trackerTypes.setSelection(TrackerFactory.getTrackerDropDownPosition(selectedEquipment.trackerType));

        maintenenceSchedulePicker = (Spinner)findViewById(R.id.scheduleChooser);

        maintenanceSchedules = new ArrayList<String>();
        maintenanceSchedules.addAll(Arrays.asList(MaintenanceScheduleDefaults.scheduleNames));

        // An uploaded custom schedule is not among the default names. It is inserted at position 0
        // and the spinner is disabled, so the schedule cannot be changed and the change dialog can
        // never appear for this record.
        if (selectedEquipment.scheduleMaintenenceName.equals("Custom Upload") ) {
            maintenanceSchedules.add(0,"Custom Upload");
            scheduleSpinnerAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, maintenanceSchedules);
            scheduleSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            maintenenceSchedulePicker.setAdapter(scheduleSpinnerAdapter);
            maintenenceSchedulePicker.setSelection(0);
            maintenenceSchedulePicker.setEnabled(false);
        }
        else {
            scheduleSpinnerAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, maintenanceSchedules);
            scheduleSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            maintenenceSchedulePicker.setAdapter(scheduleSpinnerAdapter);
            int positionToChooseSchedule = 0;
            // The loop does not break, so the last matching name wins. If the stored name matches
            // nothing, position 0 is selected, and saving without touching the spinner still
            // compares equal to startingScheduleSelection.
            for(int i=0; i< maintenanceSchedules.size();i++) {
                if(maintenanceSchedules.get(i).equals(selectedEquipment.scheduleMaintenenceName)) {
                    positionToChooseSchedule = i;
                }
            }

            maintenenceSchedulePicker.setSelection(positionToChooseSchedule);
        }
        // Remembers the initial position so the confirm handler can tell whether the user picked a
        // different schedule. The change dialog resets it after applying a change.
        startingScheduleSelection = maintenenceSchedulePicker.getSelectedItemPosition();

        isFleet = (CheckBox) findViewById(R.id.fleetCheckBox);
        // The flag is stored as the string "true" or "false"; any other stored value leaves the
        // box unchecked.
        isFleet.setChecked(selectedEquipment.fleet.equals("true"));

        phoneNumber = (EditText)findViewById(R.id.phoneNumber);
        phoneNumber.setText(selectedEquipment.phoneNumber);
        editTextImei = (EditText)findViewById(R.id.editTextImei);
        editTextImei.setText(selectedEquipment.imei);

        // Captures the serial and part number as loaded, before the form can change them.
        oldSerial = selectedEquipment.serialNumber;
        oldPartNumber = selectedEquipment.model;

        name = (EditText) findViewById(R.id.editTextName);
        name.setText(selectedEquipment.name);

        serialNumber = (EditText) findViewById(R.id.editTextSN);
        serialNumber.setText(selectedEquipment.serialNumber);

        partNumber = (EditText) findViewById(R.id.editTextPartNumber);
        partNumber.setText(selectedEquipment.model);

        engineModel = (EditText) findViewById(R.id.editTextEModel);
        engineModel.setText(selectedEquipment.engineModel);

        purchased = (DatePicker) findViewById(R.id.editTextDatePurchased);
        GregorianCalendar cal = ToolBox.parseDate(selectedEquipment.purchased);
        // Calendar months are zero-based, and so are DatePicker months, so the values pass through
        // unchanged.
        purchased.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

        purchasedFrom = (EditText) findViewById(R.id.editTextPurchasedFrom);
        purchasedFrom.setText(selectedEquipment.purchasedFrom);

        warrantyTermOther = (EditText)findViewById(R.id.editTextWarrentyTerm);
        // Hidden at first; updateWarrantyTermUI shows it when the spinner lands on the override
        // entry, and the spinner's initial selection triggers that listener.
        warrantyTermOther.setVisibility(View.GONE);

        scanForHourMeter = (Button)findViewById(R.id.buttonScanMeterId);
        scanForHourMeter.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                Intent i = new Intent(v.getContext(), EquipmentBluetoothSetupActivity.class);
                // Launched for a result; onActivityResult copies the chosen device address into
                // hourMeterId when request code BT_SCAN_RESULT returns RESULT_OK.
                startActivityForResult(i,BT_SCAN_RESULT);
            }
        });


        ArrayList<String> warrentyOptions = Equipment.getWarrantyTermsOptions();
        warrantyTerm = (Spinner) findViewById(R.id.spinner);
        warrantyTermSpinnerAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,warrentyOptions);
        warrantyTermSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        warrantyTerm.setAdapter(warrantyTermSpinnerAdapter);
        warrantyTerm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                updateWarrantyTermUI();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });
        Log.d("DEBUG", "(RAW) Warranty Term: " + selectedEquipment.warrantyTerm);
        // Stored terms that are one of the known values select their spinner entry. Any other text
        // selects position 0 and is placed in the free-text field, which the save handler reads
        // when position 0 is selected.
        if(Equipment.warrantyHashMapContainsValue(selectedEquipment.warrantyTerm)) {
            int pos = 0;
            int foundPos = 0;
            // pos advances only on values that do not match, so when a match is reached it equals
            // the number of values before it, which is the match's index. With values 6, 12, 24
            // and stored "12", pos is 1 at the match, so foundPos becomes 1.
            for(Integer curVal : Equipment.getWarrantyTermValues()) {
                Log.d("DEBUG", "VALUE: " + curVal);
                if (curVal.toString().equalsIgnoreCase(selectedEquipment.warrantyTerm)) {
                    Log.d("DEBUG", "FOUND! POS: " + foundPos);
                    foundPos = pos;
                } else {
                    pos++;
                }
                Log.d("DEBUG", "POS: " + foundPos);
            }
            warrantyTerm.setSelection(foundPos);
        }
        else {
            warrantyTerm.setSelection(0);
            warrantyTermOther.setText(selectedEquipment.warrantyTerm);
        }

        licenseNumber = (EditText) findViewById(R.id.editTextLicense);
        licenseNumber.setText(selectedEquipment.licenseNumber);

        vin = (EditText) findViewById(R.id.editTextVIN);
        vin.setText(selectedEquipment.vinNumber);

        expirationDate = (DatePicker) findViewById(R.id.datePickerExpiration);
        expirationDateChanged = false;
        final Calendar c = Calendar.getInstance();
        // A stored value of 0 or less means no expiration date, so the picker starts at today's
        // date.
        if(selectedEquipment.expirationDate>0) {
            c.setTimeInMillis(selectedEquipment.expirationDate);
        }
        // The flag is reset just above and set only by this listener. An untouched picker
        // therefore never writes today's date over a missing expiration date.
        expirationDate.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int i, int i2, int i3) {
                expirationDateChanged = true;
            }
        });

        hourMeterId = (EditText) findViewById(R.id.editTextHoursMeterId);
        hourMeterType = (Spinner) findViewById(R.id.spinnerHourMeterType);

        ArrayAdapter<String> meterTypeAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,HourMeterFactory.HOUR_METER_TYPES);
        meterTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        hourMeterType.setAdapter(meterTypeAdapter);
        // Registered before setSelection below, so the listener also runs for the initial type and
        // hides or shows the scan button to match it.
        hourMeterType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // INDEX: 0 - Manual
                // INDEX: 1 - BlueTooth

                if (i == 0) { // Manual
                    scanForHourMeter.setEnabled(false);
                    scanForHourMeter.setVisibility(View.GONE);
                } else if (i == 1) { // Bluetooth / BTLE
                    scanForHourMeter.setEnabled(true);
                    scanForHourMeter.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

        // The stored type is used directly as a spinner position, so it must be 0 or 1 to match
        // the two types handled by the listener.
        hourMeterType.setSelection(selectedEquipment.hourMeterType);

        hourMeterId.setText(selectedEquipment.getHourMeterId());

        manufacturerSite = (EditText) findViewById(R.id.editTextManufacturerSite);
        manufacturerSite.setText(selectedEquipment.manufacturer);

        location = (EditText) findViewById(R.id.editTextLocation);
        location.setText(selectedEquipment.location);

        crew = (EditText) findViewById(R.id.editTextCrew);
        crew.setText(selectedEquipment.crew);

        rfidTagId = (EditText) findViewById(R.id.editTextRFIDNum);
        rfidTagId.setText(selectedEquipment.rfidTagId);

        hours = (EditText) findViewById(R.id.editTextHours);
        // Numbers are shown as text by concatenating with an empty string; the numeric input type
        // limits the keyboard but does not validate the value, so the save handler parses it
        // again.
        hours.setText(""+selectedEquipment.hours);
        hours.setInputType(InputType.TYPE_CLASS_NUMBER);

        baseHours = (EditText) findViewById(R.id.editTextBaseHours);
        baseHours.setText(""+selectedEquipment.baseHours);
        baseHours.setInputType(InputType.TYPE_CLASS_NUMBER);

        editTextMiles = (EditText) findViewById(R.id.editTextMiles);
        editTextMiles.setText(""+selectedEquipment.miles);
        editTextMiles.setInputType(InputType.TYPE_CLASS_NUMBER);

        notes = (EditText) findViewById(R.id.editTextNotes);
        notes.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        notes.setText(selectedEquipment.equipmentNotes);

        misc = (EditText) findViewById(R.id.editTextMisc);
        misc.setText(selectedEquipment.miscFields);

        assetNumber = (EditText) findViewById(R.id.editTextAssetNumber);
        assetNumber.setText(selectedEquipment.assetNumber);
        // The asset number is shown but cannot be edited, yet the save handler still validates it
        // and stores it upper-cased.
        assetNumber.setFocusable(false);
        assetNumber.setEnabled(false);

        errorText = (TextView) findViewById(R.id.errorText);

        errorColor = Color.rgb(255, 95, 95);
        hourTextHelper = (TextView) findViewById(R.id.textViewHoursMiles);
        baseHourTextHelper = (TextView) findViewById(R.id.textViewBaseHoursMiles);

        // Runs after every field has been filled from the record, so its placeholder text and
        // disabled states are not overwritten.
        checkAppLevel();
        Button button = (Button) findViewById(R.id.create_equipment_button);
        button.setText("Confirm Changes");
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                // isError covers field format failures and isPhoneError covers only the phone
                // number, so each can show its own message. Every field is checked even after a
                // failure, so all bad fields are highlighted at once.
                boolean isError = false;
                boolean isPhoneError = false;
                // The same pattern is used for the other text fields: only #, '.', '+', ':', '-',
                // '/', word characters and whitespace are accepted. Because of '*', an empty field
                // passes and clears the value. Valid values go into selectedEquipment even when
                // another field fails, but are saved only on a later successful confirm.
                if (name.getText().toString()
                        .matches("[#\\.\\+\\:\\-\\/\\w\\s\\d]*")) {
                    selectedEquipment.name = name.getText().toString();
                } else {
                    name.setBackgroundColor(errorColor);
                    isError = true;
                }
                if (serialNumber.getText().toString()
                        .matches("[#\\.\\+\\:\\-\\/\\w\\s\\d]*")) {
                    selectedEquipment.serialNumber = serialNumber.getText().toString();
                } else {
                    serialNumber.setBackgroundColor(errorColor);
                    isError = true;
                }

                if (partNumber.getText().toString()
                        .matches("[#\\.\\+\\:\\-\\/\\w\\s\\d]*")) {
                    selectedEquipment.model = partNumber.getText().toString();
                } else {
                    partNumber.setBackgroundColor(errorColor);
                    isError = true;
                }

                if (assetNumber.getText().toString()
                        .matches("[#\\.\\+\\:\\-\\/\\w\\s\\d]*")) {
                    selectedEquipment.assetNumber = assetNumber.getText().toString().toUpperCase();
                } else {
                    assetNumber.setBackgroundColor(errorColor);
                    isError = true;
                }

                if (engineModel.getText().toString()
                        .matches("[#\\.\\+\\:\\-\\/\\w\\s\\d]*")) {
                    selectedEquipment.engineModel = engineModel.getText().toString();
                } else {
                    engineModel.setBackgroundColor(errorColor);
                    isError = true;
                }

                // Stored as year/month/day without zero padding, adding 1 to the zero-based month:
                // 5 March 2021 has getMonth() 2 and becomes "2021/3/5".
                if (purchased.getYear() > 1900) {
                    int month = purchased.getMonth()+1;
                    String purchasedDate = purchased.getYear()+"/"+month+"/"+purchased.getDayOfMonth();
                    selectedEquipment.purchased = purchasedDate;
                }
                if (purchasedFrom.getText().toString()
                        .matches("[#\\.\\+\\:\\-\\/\\w\\s\\d]*")) {
                    selectedEquipment.purchasedFrom = purchasedFrom.getText()
                            .toString();
                } else {
                    purchasedFrom.setBackgroundColor(errorColor);
                    isError = true;
                }
                // Position 0 means the value comes from the free-text field. Any other position is
                // turned into its stored value through Equipment.getWarrantyTermValue. Invalid
                // free text highlights the spinner, not the text field.
                if (warrantyTerm.getSelectedItemPosition() != 0) {
                    selectedEquipment.warrantyTerm = Equipment.getWarrantyTermValue(warrantyTerm.getSelectedItem().toString());
                } else if (warrantyTermOther.getText().toString()
                        .matches("[#\\.\\+\\:\\-\\/\\w\\s\\d]*") ) {
                    selectedEquipment.warrantyTerm = warrantyTermOther.getText().toString();
                } else {
                    warrantyTerm.setBackgroundColor(errorColor);
                    isError = true;
                }
                if (manufacturerSite.getText().toString()
                        .matches("[#\\.\\+\\:\\-\\/\\w\\s\\d]*")) {
                    selectedEquipment.manufacturer = manufacturerSite.getText()
                            .toString();
                } else {
                    manufacturerSite.setBackgroundColor(errorColor);
                    isError = true;
                }

                if (location.getText().toString()
                        .matches("[#\\.\\+\\:\\-\\/\\w\\s\\d]*")) {
                    selectedEquipment.location = location.getText().toString();
                } else {
                    location.setBackgroundColor(errorColor);
                    isError = true;
                }


                if (crew.getText().toString().matches("[#\\.\\+\\:\\-\\/\\w\\s\\d]*")) {
                    selectedEquipment.crew = crew.getText().toString();
                } else {
                    crew.setBackgroundColor(errorColor);
                    isError = true;
                }
                if (rfidTagId.getText().toString().matches("[#\\.\\+\\:\\-\\/\\w\\s\\d]*")) {
                    selectedEquipment.rfidTagId = rfidTagId.getText().toString();
                } else {
                    rfidTagId.setBackgroundColor(errorColor);
                    isError = true;
                }

                // Text that ToolBox.isInteger rejects, including an empty field, is stored as 0
                // rather than treated as an error. The base hours and miles blocks below follow
                // the same rule.
                String hourMeted = hours.getText().toString();
                if(ToolBox.isInteger(hourMeted)){
                    int hm = Integer.parseInt(hourMeted);
                    selectedEquipment.hours = hm;
                }else{
                    selectedEquipment.hours = 0;
                }

                String baseHourMeted = baseHours.getText().toString();
                if(ToolBox.isInteger(baseHourMeted)){
                    int hm = Integer.parseInt(baseHourMeted);
                    selectedEquipment.baseHours = hm;
                }else{
                    selectedEquipment.baseHours = 0;
                }

                String milesHourMeted = editTextMiles.getText().toString();
                if(ToolBox.isInteger(milesHourMeted)){
                    int hm = Integer.parseInt(milesHourMeted);
                    selectedEquipment.miles = hm;
                }else{
                    selectedEquipment.miles = 0;
                }
                // Only a date the user moved on the picker is saved. Calendar.getInstance keeps
                // the current time of day, so the stored milliseconds are the chosen date at the
                // time of saving.
                if(expirationDateChanged) {
                    Calendar expire = Calendar.getInstance();
                    expire.set(expirationDate.getYear(),expirationDate.getMonth(),expirationDate.getDayOfMonth());
                    selectedEquipment.expirationDate = expire.getTimeInMillis();
                }
                selectedEquipment.licenseNumber = licenseNumber.getText().toString();
                selectedEquipment.vinNumber = vin.getText().toString();
                // The spinner position is stored as the type; the id checks below compare against
                // this new value, not the type that was loaded.
                selectedEquipment.hourMeterType = hourMeterType.getSelectedItemPosition();
                if(!overHourMeterLimit) {
                    if(hourMeterId.getText().toString() != null) {
                        // Upper-cased before matching, so lower-case hex is accepted and stored
                        // upper-case. An empty field clears the id. An id that does not fit its
                        // type is highlighted and the form is not saved.
                        String testStr = hourMeterId.getText().toString().toUpperCase();
                        if(testStr.length()==0) {
                            selectedEquipment.setHourMeterId("");
                        }
                        else if (selectedEquipment.hourMeterType == 0 && testStr.matches("[0-9A-F]{6}")) {
                            selectedEquipment.setHourMeterId(testStr);
                        } else if (selectedEquipment.hourMeterType == 1 && (testStr.matches("[0-9A-F]{2}:[0-9A-F]{2}:[0-9A-F]{2}:[0-9A-F]{2}:[0-9A-F]{2}:[0-9A-F]{2}") || testStr.matches("SIG-[0-9A-F]{4}")) ) {
                            selectedEquipment.setHourMeterId(testStr);
                        } else {
                            hourMeterId.setBackgroundColor(errorColor);
                            isError = true;
                        }

                    }
                }
                else {
                    // Over the demo limit the id is always cleared, whatever the disabled field
                    // shows.
                    selectedEquipment.setHourMeterId("");
                }
                selectedEquipment.imei = editTextImei.getText().toString();
                selectedEquipment.equipmentNotes = notes.getText().toString();
                selectedEquipment.miscFields = misc.getText().toString();

                if(!overGPSLimit) {
                    String tempPhoneNumberSring = phoneNumber.getText().toString();
                    // Every non-digit is stripped first, so "(555) 123-4567" becomes "5551234567"
                    // and passes. An empty result is accepted and clears the number; any other
                    // length than 10 is rejected.
                    tempPhoneNumberSring = tempPhoneNumberSring.replaceAll("\\D","");
                    if (!tempPhoneNumberSring.matches("\\d{10}") && tempPhoneNumberSring.length() != 0) {
                        isPhoneError = true;
                        phoneNumber.setBackgroundColor(errorColor);
                    } else {
                        selectedEquipment.phoneNumber = tempPhoneNumberSring;
                    }
                }
                String fleetString = isFleet.isChecked() ? "true" : "false";

                selectedEquipment.fleet = fleetString;

                // Only fills in a missing value; an existing checked-in state is kept.
                if (selectedEquipment.checkedIn == null) {
                    selectedEquipment.checkedIn = "false";
                }
                // Relies on the tracker adapter being backed by AVAILABLE_TRACKERS, so the
                // selected position indexes the same array.
                SigiloGPSTracker tracker = TrackerFactory.AVAILABLE_TRACKERS[trackerTypes.getSelectedItemPosition()];
                selectedEquipment.trackerType = tracker.getTrackerId();
                // Checked in order: field errors, then the phone error, then a schedule change.
                // The dialog handles saving for a changed schedule, so the direct save runs only
                // when the schedule is unchanged.
                if (isError) {
                    errorText.setText("");
                    errorText.setVisibility(View.VISIBLE);
                } else if(isPhoneError) {
                    errorText.setText("Invalid Phone number, please enter a 10 digit phone number");
                    errorText.setVisibility(View.VISIBLE);
                }
                else if(startingScheduleSelection != maintenenceSchedulePicker.getSelectedItemPosition()){
                    showScheduleChangeDialog();
                }
                else {
                    // On failure a toast is shown and the activity stays open with the edited
                    // values still in the form.
                    try {
                        // All data Validation at this point and we are good to go.
                        updateEquipment();
                        Intent data = new Intent();
                        setResult(1, data);
                        finish();
                    } catch (Exception e) {
                        Toast.makeText(EquipmentEdit.this,
                                "Equipment Edit Error.", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // A cancelled scan or another request code leaves the field unchanged. The returned
        // address is only placed in the field; it is checked against the type's format on the next
        // confirm.
        if (requestCode == BT_SCAN_RESULT && resultCode == RESULT_OK)
        {
            String newDeviceMac = intent.getStringExtra("deviceAddress");
            hourMeterId.setText(newDeviceMac);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.equipment_edit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // Opens the maintenance base-hours screen for this record's row id and consumes the event
        // by returning true.
        if (itemId == R.id.action_edit_ms) {
            Intent intent = new Intent(this, ActivityInputMaintenanceBaseHours.class);
            intent.putExtra("_id", selectedEquipment.rowId);
            startActivity(intent);
            return true;
        }
        // Help and parts both fall through to the superclass call after starting their activity.
        if (itemId == R.id.menu_help) {
            final String helpURL = getResources().getString(R.string.help_edit_equipment_url);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(helpURL)));
        } else if (itemId == R.id.action_edit_parts) {
            Intent intent = new Intent(this, ActivityEquipmentAddParts.class);
            intent.putExtra("_id", selectedEquipment.rowId);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called only from the confirm handler after all field checks pass, so the form values are
     * already in selectedEquipment and are saved by updateEquipment inside the OK handler. Cancel
     * does nothing and keeps startingScheduleSelection, so the next confirm shows this dialog
     * again.
     */
    private void showScheduleChangeDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Schedule Changed!")
                .setMessage("Changing the maintenence schedule will remove any maintence information currently assigned to this equipment.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int makeSelection) {
                        ArrayList<MaintenanceRecord> existingRecords = myDbHelper.maintenanceRecordDataSource.queryForMaintenanceRecordsWithEquipment(selectedEquipment);
                        // Resetting the start position makes a later confirm on this screen treat
                        // the new schedule as unchanged and save directly.
                        startingScheduleSelection = maintenenceSchedulePicker.getSelectedItemPosition();

                        // Existing records are soft-deleted by flag and share one delete time,
                        // then written back instead of removed, so the deletion is kept as stored
                        // data.
                        long deleteSyncTimeStamp = System.currentTimeMillis();
                        for(MaintenanceRecord curRecord : existingRecords) {
                            curRecord.isDeleted = true;
                            curRecord.deleteTime = deleteSyncTimeStamp;
                            myDbHelper.maintenanceRecordDataSource.updateMaintenanceRecord(curRecord);
                        }

                        String scheduleName = (String)maintenenceSchedulePicker.getSelectedItem();
                        selectedEquipment.scheduleMaintenenceName = scheduleName;

                        // Each template item whose schedule name equals the new name becomes a new
                        // record with a fresh UUID, the template's hour interval, last done at
                        // hour 0 and one shared sync timestamp, linked by UUID to this equipment
                        // and the template's event. The "None" schedule adds only what its
                        // templates match.
                        ArrayList<MaintenanceScheduleItem> templateData = MaintenanceScheduleDefaults.getAllMaintenanceScheduleDefaults();
                        long syncTimestamp = System.currentTimeMillis();

                        for(MaintenanceScheduleItem curData :  templateData) {
                            if(curData.maintenanceScheduleName.equals(selectedEquipment.scheduleMaintenenceName)) {
                                MaintenanceRecord newRecord = new MaintenanceRecord();
                                newRecord.cloudUUID = ToolBox.generateUUID();

                                newRecord.doEveryHourAmount = curData.hourSchedule;
                                newRecord.lastDoneAtHour = 0;
                                newRecord.syncTimestamp = syncTimestamp;
                                newRecord.equipmentUUID = selectedEquipment.cloudUUID;
                                newRecord.eventUUID = curData.eventUUID;

                                myDbHelper.maintenanceRecordDataSource.insertMaintenanceRecord(newRecord);
                            }
                        }
                        // Saves the equipment with the new schedule name after its maintenance
                        // records have been replaced.
                        updateEquipment();

                        // Unless the schedule is "None" (any case), the hour interval screen is
                        // opened for the new records. This activity is not finished then, so
                        // returning lands back on the form.
                        if(!selectedEquipment.scheduleMaintenenceName.equalsIgnoreCase("None")) {
                            Intent intent = new Intent(EquipmentEdit.this, ActivityInputHourIntervals.class);
                            intent.putExtra("_id", selectedEquipment.rowId);
                            startActivity(intent);
                        }
                        else  {
                            Intent data = new Intent();
                            setResult(1, data);
                            finish();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int makeNoSelection) {
                    }
                })
                .setCancelable(true)
                .show();
    }

    /**
     * Stamps the sync time just before writing, so every save through this method carries a new
     * timestamp.
     */
    private void updateEquipment() {
        selectedEquipment.syncTimestamp = System.currentTimeMillis();
        myDbHelper.equipmentDataSource.updateEquipment(selectedEquipment);
    }

    /**
     * Shows the free-text warranty field only when the selected entry equals the override flag,
     * ignoring case; any other entry hides it.
     */
    private void updateWarrantyTermUI() {
        if(warrantyTerm.getSelectedItem().toString().equalsIgnoreCase(Equipment.getWarrantyTermOverrideFlag())) {
            warrantyTermOther.setVisibility(View.VISIBLE);
            Log.d("DEBUG", "VIEWABLE");
        }
        else {
            warrantyTermOther.setVisibility(View.GONE);
        }
    }

    Spinner maintenenceSchedulePicker;
    ArrayList<String> maintenanceSchedules;
    ArrayAdapter<String> scheduleSpinnerAdapter;

    /**
     * Spinner position at load time, or after a confirmed schedule change; compared with the
     * current position on confirm.
     */
    int startingScheduleSelection;
    /**
     * True only once the user has changed the expiration picker since onCreate; the save handler
     * writes the date only then.
     */
    boolean expirationDateChanged;
}
