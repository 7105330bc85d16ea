/*
 * Lets a user pick an event type for one piece of equipment and turn it into a work order saved
 * through the shared database helper. onCreate loads the equipment by the row id passed in the
 * intent, builds the event list for the group named by the "work_order_type" extra, and starts a
 * network request for a suggested work order number. Tapping a list item opens a dialog that
 * prefills that number if it has arrived, offers the stored employees, and inserts the order on OK
 * before finishing. A second dialog adds a custom event type to the group and rebuilds the list,
 * and the search box filters the same adapter.
 */
package com.synorel.sigilo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.synorel.sigilo.dbo.Employee;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.EquipmentEventType;
import com.synorel.sigilo.dbo.WorkOrder;
import com.synorel.sigilo.util.EquipmentEventDefaults;
import com.synorel.sigilo.util.ToolBox;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCreateWorkOrder extends AppCompatActivity {

    DatabaseHelper databaseHelper;
    GlobalState globalState;
    ListView listViewEvents;
    Equipment menuSelectedEquipment;
    /**
     * This default is replaced in onCreate by the intent extra, and getStringExtra yields null
     * when that extra is absent.
     */
    String equipmentEventType = "MAINTENANCE";
    /**
     * Stays null until the server replies with result 1, and the dialog prefills the number only
     * when it is set.
     */
    String generatedWorkOrderNumber;
    /**
     * Replaced by each call to setupListViewAdapter; the click and search listeners read this
     * field every time, so they use whichever adapter is current.
     */
    ArrayAdapter<EquipmentEventType> adapter;
    /**
     * Refilled each time the work order dialog opens, and the spinner's adapter wraps this same
     * list.
     */
    ArrayList<Employee> employeeArrayList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_work_order);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle("Work Orders");
        setSupportActionBar(toolbar);
        globalState = (GlobalState) getApplication();
        databaseHelper = globalState.getDbHelper();
        listViewEvents = (ListView) findViewById(R.id.listViewEvents);
        Bundle myBundle = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, so the launching code has to
        // supply "_id".
        int passedRowId = myBundle.getInt("_id");
        menuSelectedEquipment = databaseHelper.equipmentDataSource.queryForEquipmentByRowId(passedRowId);
        //Get extra intent
        equipmentEventType = getIntent().getStringExtra("work_order_type");
        setupListViewAdapter();
        listViewEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                showNewWorkOrderDialog(i);
            }
        });
        // Asynchronous, so the list is usable before any number arrives.
        fetchWorkOrderNumber();
        Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Button buttonNewEvent = (Button) findViewById(R.id.buttonNewEvent);
        buttonNewEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewEventDialog("Create New Event Type");
            }
        });
    }

    /**
     * Creates a one-off Volley queue, sends a GET and stops the queue from either callback, so
     * each call starts and ends its own queue. A body such as
     * {"result":1,"work_order_number":"WO-17"} stores "WO-17". A missing or different result, a
     * JSON parse error or a network error leaves the field unchanged.
     */
    private void fetchWorkOrderNumber(){
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        String url = com.synorel.sigilo.util.ServerUrl.resolve("https://workorders.example/api/gen_work_order_number.php");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>(){

            @Override
            public void onResponse(String response) {
                requestQueue.stop();
                //Parse Response
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.has("result")){
                        if(jsonObject.getInt("result") == 1) {
                            //Everything OK
                            generatedWorkOrderNumber = jsonObject.getString("work_order_number");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
            }
        });
        requestQueue.add(stringRequest);
    }

    private void showNewWorkOrderDialog(int i) {
        // ArrayAdapter.getItem reads the filtered list, so position i matches the row shown while
        // a search filter is active.
        final EquipmentEventType eet = adapter.getItem(i);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View rootView = inflater.inflate(R.layout.dialog_create_work_order, null);
        final EditText editTextWorkOrderNumber = (EditText) rootView.findViewById(R.id.editTextWorkOrderNumber);
        // While the request is still pending, or after it has failed, the field is left empty for
        // the user to fill in.
        if(generatedWorkOrderNumber != null){
            editTextWorkOrderNumber.setText(generatedWorkOrderNumber);
        }
        final DatePicker datePickerDueDate = (DatePicker) rootView.findViewById(R.id.datePickerDueDate);
        final EditText editTextExtraNotes = (EditText) rootView.findViewById(R.id.editTextNotes);
        final Spinner spinnerAssignedEmployee = (Spinner) rootView.findViewById(R.id.spinnerAssignedEmployee);
        TextView textViewAssignedEmployee = (TextView) rootView.findViewById(R.id.textViewAssignedEmployee);
        //Retrieve employees from DB
        employeeArrayList = databaseHelper.employeeDataSource.queryForAllEmployees();
        // With no employees the spinner is hidden and the OK handler skips assignment, so the
        // order is saved without an assigned employee.
        if (employeeArrayList.size() > 0){
            //employees exist!
            ArrayAdapter<Employee> employeesAdapter = new ArrayAdapter<Employee>
                    (this, android.R.layout.simple_spinner_item, employeeArrayList);
            employeesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerAssignedEmployee.setAdapter(employeesAdapter);
        }else{
            //Employees do not exist
            textViewAssignedEmployee.setVisibility(View.GONE);
            spinnerAssignedEmployee.setVisibility(View.GONE);
        }
        // Not cancelable by back or outside taps, so the dialog closes only through OK or Cancel.
        builder.setView(rootView).setTitle("Event Details").setCancelable(false)
                .setPositiveButton("Ok!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //Create New Work Order!!!
                        //Instantiate new Work Order
                        WorkOrder workOrder = new WorkOrder();
                        workOrder.cloudUUID = ToolBox.generateUUID();
                        workOrder.syncTimestamp = System.currentTimeMillis();
                        workOrder.eventName = eet.eventTypeName;
                        workOrder.eventTypeRef = eet.cloudUUID;
                        workOrder.eventGroupType = eet.eventGroupType;
                        workOrder.equipmentRefUUID = menuSelectedEquipment.cloudUUID;
                        workOrder.dateRequested = System.currentTimeMillis();
                        // DatePicker months are zero-based like GregorianCalendar's, so getMonth
                        // passes straight through; March is index 2 on both sides. The result is
                        // midnight of the chosen day in the device time zone.
                        Calendar tempCal = new GregorianCalendar(datePickerDueDate.getYear(), datePickerDueDate.getMonth(),
                                datePickerDueDate.getDayOfMonth()); //Returns in local timezone
                        workOrder.dueDate = tempCal.getTimeInMillis();
                        String notes = editTextExtraNotes.getText().toString();
                        // Empty notes leave requestNotes at whatever WorkOrder initialises it to.
                        if (notes.length() > 0) {
                            workOrder.requestNotes = notes;
                        }
                        // A new order starts open, with no completion time and an empty
                        // completed-event UUID.
                        workOrder.isCompleted = false;
                        workOrder.completionTime = 0;
                        workOrder.completedEventUUID = "";
                        // Whatever the field holds is saved, including an empty string if no
                        // number was fetched or typed.
                        workOrder.workOrderNumber = editTextWorkOrderNumber.getText().toString();
                        //Employees exist!
                        if(employeeArrayList.size() > 0) {
                            // The spinner position indexes employeeArrayList directly because the
                            // spinner's adapter wraps that same list.
                            Employee selectedEmployee = employeeArrayList.get(spinnerAssignedEmployee.getSelectedItemPosition());
                            workOrder.assignedEmployeeName = selectedEmployee.employeeName;
                            workOrder.assignedEmployeeUUID = selectedEmployee.syncUUID;
                        }
                        //Insert into database
                        workOrder.rowId = databaseHelper.workOrderDbHelper.insertObject(workOrder);
                        // Result code 201 goes to the launching activity only from this path;
                        // leaving through either Cancel button sets no result here.
                        setResult(201);
                        Toast.makeText(ActivityCreateWorkOrder.this, "Created Work Order!", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //Do Nothing
                return;
            }
        });
        builder.create().show();
    }

    /**
     * Combines the stored event types of the current group with the built-in defaults whose
     * eventGroupType equals it. It sorts them by EquipmentEventType's own ordering and installs a
     * fresh adapter. Calling it again, as after adding a type, rebuilds the list from scratch, and
     * the new adapter starts unfiltered.
     */
    private void setupListViewAdapter(){
        ArrayList<EquipmentEventType> eventsArrayList = databaseHelper.equipmentEventTypeDataSource.queryForEventsInGroup(equipmentEventType);
        //Get defaults and append them to the list
        HashMap<String, EquipmentEventType> defaultEventsList = EquipmentEventDefaults.getAllEquipmentEventDefaults();
        Collection<EquipmentEventType> defaultEvents = defaultEventsList.values();
        for (EquipmentEventType eventTypeDefault : defaultEvents){
            // Defaults are matched by exact, case-sensitive group name.
            if(eventTypeDefault.eventGroupType.equals(equipmentEventType)){
                eventsArrayList.add(eventTypeDefault);
            }
        }
        Collections.sort(eventsArrayList);
        adapter = new ArrayAdapter<EquipmentEventType>(this, android.R.layout.simple_list_item_1, eventsArrayList);
        listViewEvents.setAdapter(adapter);
    }

    private void showNewEventDialog(String dialogMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        // Reuses the employee login layout; its employeeId field serves as the event name input,
        // and the hint is replaced below.
        View rootView = inflater.inflate(R.layout.dialog_employee_login, null);
        final EditText eventTypeNameField = (EditText) rootView.findViewById(R.id.employeeId);
        eventTypeNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        eventTypeNameField.setHint("New Repair Event Name");
        builder.setView(rootView).setTitle("New Event").setMessage(dialogMsg).setCancelable(true)
                .setPositiveButton("Ok!", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String eventName = eventTypeNameField.getText().toString();
                        if (eventName.length() > 0) {
                            //Save name
                            try {
                                EquipmentEventType eventType = new EquipmentEventType(-1, eventName, equipmentEventType,
                                        ToolBox.generateUUID(), System.currentTimeMillis());
                                // The duplicate check is by name within this group, so the same
                                // name may still exist in another group.
                                if(!databaseHelper.equipmentEventTypeDataSource.doesEventTypeExistForGroup(eventType.eventTypeName, eventType.eventGroupType)) {
                                    //Insert does not exist already!
                                    eventType.id = databaseHelper.equipmentEventTypeDataSource.insertEventType(eventType);
                                    // Rebuilds the list so the new type shows in its sorted
                                    // position.
                                    setupListViewAdapter();
                                }else{
                                    Toast.makeText(ActivityCreateWorkOrder.this, "Event Type Already Exists.", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(ActivityCreateWorkOrder.this, "Event type could not be created.", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            //No name given!
                            Toast.makeText(ActivityCreateWorkOrder.this, "No Name supplied, event type not created.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
        builder.create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Filtering runs on every text change and on submit. Returning true marks each event
        // handled, so the SearchView takes no default action.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
}
