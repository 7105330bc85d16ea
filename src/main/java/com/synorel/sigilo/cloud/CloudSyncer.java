package com.synorel.sigilo.cloud;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.dbo.Alarm;
import com.synorel.sigilo.dbo.CurrentGPS;
import com.synorel.sigilo.dbo.Customer;
import com.synorel.sigilo.dbo.Employee;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.EquipmentEvent;
import com.synorel.sigilo.dbo.EquipmentEventType;
import com.synorel.sigilo.dbo.EquipmentHourScan;
import com.synorel.sigilo.dbo.GPSEntry;
import com.synorel.sigilo.dbo.MaintenanceRecord;
import com.synorel.sigilo.dbo.RentalEvent;
import com.synorel.sigilo.dbo.WorkOrder;
import com.synorel.sigilo.util.EquipmentEventDefaults;

import java.util.ArrayList;

/**
 * Counters fed by ++ or += accumulate across repeated syncDatabase calls on the same instance.
 * Counters fed by "= size()" are overwritten each time. The work order counters start at zero
 * through Java field defaults, not through the constructor.
 */
public class CloudSyncer {

	GlobalState gs;
	DatabaseHelper myDbHelper;
	CloudHelper ch;

    //keep track of rows affected
    int equipmentUp;
    int equipmentDown;
    int equipmentChanged;
    int equipmentHoursUpdated;
    int rentalEventsReported;
    int customersSynced;
    int employeesSynced;
    int equipmentDeleted;
    int customersDeleted;
    int employeesDeleted;
    int workOrdersAdded;
    int workOrdersChanged;
    int workOrdersAddedCloud;
    int workOrdersChangedCloud;
    int gpsEntrySynced;
    int gpsAlertsSynced;
    int eventsSynced;
    int eventsAdded;
    int eventTypesSynced;
    int eventTypesSyncedLocal;
    int maintenanceRecordsSynced;
    int equipmentHourScansSynced;


	public CloudSyncer(GlobalState gs, DatabaseHelper myDbHelper, CloudHelper ch)
	{
		this.gs = gs;
		this.myDbHelper = myDbHelper;
		this.ch = ch;

        //set all values to zero
        equipmentUp = 0;
        equipmentDown = 0;
        equipmentChanged = 0;
        equipmentHoursUpdated = 0;
        rentalEventsReported = 0;
        customersSynced = 0;
        employeesSynced = 0;
        equipmentDeleted = 0;
        customersDeleted = 0;
        employeesDeleted = 0;
        gpsEntrySynced = 0;
        gpsAlertsSynced = 0;
        eventsSynced = 0;
        eventsAdded = 0;
        eventTypesSynced = 0;
        eventTypesSyncedLocal = 0;
        maintenanceRecordsSynced = 0;
        equipmentHourScansSynced = 0;

	}

	public boolean syncDatabase()
	{
        // Every sync step below runs inside one local transaction. It is marked successful only if
        // no step throws, and endTransaction runs in the finally block on both paths.
        myDbHelper.startTransaction();
		try {
			//Download then upload the equipment list 
			syncEquipmentList();

			//download then upload the customer list
			syncCustomerList();

			//download then upload the employee list
			syncEmployeeList();

			//download then upload rental events
			syncRentalEvents();

			//upload gps entries to cloud
			syncGPSEntryList();

			//get equipment event types from cloud and sync local db
			syncEquipmentEventTypeList();

			//download then upload equipment event list
			syncEquipmentEventList();

			//download then upload maintenence records
			syncMaintenenceRecordList();
			
			//sync gps alerts
			syncGPSAlertsList(); 
			
			//sync the hour meter readings
			syncEquipmentHourScans();
			
			//sync current gps data
			syncCurrentGPS();

            //sync work orders
            syncWorkOrders();


            // This is reached only when every step returns without throwing. A step that returns
            // false does not stop the run or leave the transaction unmarked; only an exception
            // does.
            myDbHelper.setTransactionSuccessful();

		}
		catch (Exception ex) {
			ex.printStackTrace();

            // Counters set by steps that finished before the exception are not reset, so a later
            // buildSyncNotification still reports them.
            return false;
		}
        finally {
            myDbHelper.endTransaction();
        }

        return true;


	}

	public String buildSyncNotification()
	{
		String notification = "";

		// Every counter is only ever incremented or assigned a list size, so none is negative. A
		// total of zero gives the fixed up-to-date message. Otherwise one line is added for each
		// non-zero counter, in this fixed order.
		if(equipmentDown + equipmentChanged + equipmentUp + gpsEntrySynced + eventsSynced + eventTypesSynced +
				customersSynced + employeesSynced + rentalEventsReported + equipmentDeleted + customersDeleted +
				employeesDeleted + maintenanceRecordsSynced + eventsAdded + gpsAlertsSynced + equipmentHourScansSynced +
                eventTypesSyncedLocal + workOrdersAdded + workOrdersChanged + workOrdersAddedCloud + workOrdersChangedCloud > 0)
		{			
         // then build the notification string
         if(equipmentDown > 0) notification+= "Equipment Added Locally: " + equipmentDown + "\n";         
         if(equipmentChanged > 0) notification += "Equipment Updated Locally: " + equipmentChanged+ "\n";         
         if(equipmentUp > 0) notification += "Equipment Synced: " + equipmentUp+ "\n";
         if(equipmentDeleted > 0) notification += "Equipment Deleted: " + equipmentDeleted+ "\n";  
         if(customersSynced > 0) notification += "Customers Synced: " + customersSynced+ "\n";
         if(customersDeleted > 0) notification += "Customers Deleted: " + customersDeleted+ "\n";
         if(employeesSynced > 0) notification += "Employees Synced: " + employeesSynced+ "\n";
         if(employeesDeleted > 0) notification += "Employees Deleted: " + employeesDeleted+ "\n";
         if(rentalEventsReported > 0) notification += "Rental Events Synced: " + rentalEventsReported + "\n";
         if(gpsEntrySynced > 0) notification += "GPS Entries Synced: " + gpsEntrySynced+ "\n";   
         if(gpsAlertsSynced > 0) notification += "GPS Alerts Synced: " + gpsAlertsSynced+ "\n";         
         if(eventsSynced > 0) notification += "Events Synced: " + eventsSynced+ "\n";
         if(eventsAdded> 0) notification += "Events Added: " + eventsAdded+ "\n";
         if(eventTypesSynced > 0) notification += "Event Types Synced: " + eventTypesSynced + "\n";
         if(eventTypesSyncedLocal > 0) notification += "Event Types Synced Locally: " + eventTypesSyncedLocal + "\n";
         if(maintenanceRecordsSynced > 0) notification += "Maintenance Records Synced: " + maintenanceRecordsSynced + "\n";
         if(equipmentHourScansSynced > 0) notification += "Equipment Hour Scans Synced: " + equipmentHourScansSynced + "\n";
         if(workOrdersAdded > 0) notification += "Work Orders Added: " + workOrdersAdded + "\n";
         if(workOrdersChanged > 0) notification += "Work Orders Changed: " + workOrdersChanged + "\n";
         if(workOrdersAddedCloud > 0) notification += "Work Orders Added Cloud: " + workOrdersAddedCloud + "\n";
         if(workOrdersChangedCloud > 0) notification += "Work Orders Change Cloud: " + workOrdersChangedCloud + "\n";
		}
		else
			notification = "No Sync Needed. Your data is up to date.";
		
		return notification;	
	}

	/**
	 * Records are matched by cloudUUID. A newer cloud record either deletes the local row (if
	 * flagged deleted) or updates it. A cloud record missing locally is inserted unless deleted. A
	 * newer local record, or one missing from the cloud, is pushed. Equal timestamps do nothing;
	 * for example, cloud 200 against local 150 downloads, and 150 against 150 is skipped.
	 */
	private boolean syncEquipmentList()
	{
		//get equipment list from cloud database
		ArrayList<Equipment> cloudEquipment = ch.getEquipmentList();

		//list buckets for what to do with the local equipment list
		ArrayList<Equipment> eqUpload = new ArrayList<Equipment>();
		ArrayList<Equipment> eqDownloadAdded = new ArrayList<Equipment>();
		ArrayList<Equipment> eqDownloadChanged = new ArrayList<Equipment>();
		
		//get equipment list from local database
		ArrayList<Equipment> localEquipment = myDbHelper.equipmentDataSource.queryForAllEquipment();
				
		//do a search on the entries in cloudEquipment to see whether or not each entry exists on local db
		for(int i = 0; i < cloudEquipment.size(); i++)
		{
			int position = -1;
			for(int j = 0; j < localEquipment.size(); j++)
			{
				//find matching equipment
				if(cloudEquipment.get(i).cloudUUID.equals(localEquipment.get(j).cloudUUID))
				{
			
					//check timestamps now; equipment on local list will need updating if cloud timestamp is newer					
					if(cloudEquipment.get(i).syncTimestamp > localEquipment.get(j).syncTimestamp)
					{
						//check to see if equipment was deleted
						if(cloudEquipment.get(i).isDeleted)
						{
							// The deletion is written to the database immediately, not bucketed
							// like the other outcomes.
							myDbHelper.equipmentDataSource.deleteEquipment(localEquipment.get(j).rowId);
							// Removing the row from the in-memory list keeps it out of the hour
							// meter pass and the upload pass below.
							localEquipment.remove(j);
							//keep track of equipment deleted through sync process
							equipmentDeleted++;
							// Setting position marks the record as found, so it is not added again
							// as new. The break is needed because index j now points at the next
							// local element.
							position = j;
							break;
						}
						else
						{
							Equipment eq = cloudEquipment.get(i);							
							// The cloud object takes over the local rowId so the update overwrites
							// the existing row instead of creating a new one.
							eq.rowId = localEquipment.get(j).rowId;
							eqDownloadChanged.add(eq);
						}
						
					}
					
					//keep track of position
					position = j;
				}								
			}
			
			//add entries in cloud equipment thats not on local list
			if(position == -1 && cloudEquipment.get(i).isDeleted == false)		 
				eqDownloadAdded.add(cloudEquipment.get(i));
		}
		
		//get hourmeter records
		for(int i = 0; i < localEquipment.size(); i++)
		{
			// The local row is rewritten only when getHours returns true.
			if(ch.getHours(localEquipment.get(i)))
				myDbHelper.equipmentDataSource.updateEquipment(localEquipment.get(i));
		}
		
		
		//do a search on the entries in localServerEquipment that dont match or have old data against the cloud Equipment
		for(int i = 0; i < localEquipment.size(); i++)
		{
			//iterate through cloud equipment to see if there's any new data in the local db that needs to go up to the cloud 
			int matchingEntry = -1;
			for(int j = 0; j < cloudEquipment.size(); j++)
			{
				if(localEquipment.get(i).cloudUUID.equals(cloudEquipment.get(j).cloudUUID))
				{
					//found a matching cloud entry but if the cloud entry has an older time stamp then this needs to go up
					if(localEquipment.get(i).syncTimestamp > cloudEquipment.get(j).syncTimestamp)
					{
						eqUpload.add(localEquipment.get(i));
					}
					
					//keep track of position
					matchingEntry = j;
				}
			}
			
			//didn't find a matching entry so add to upload bucket
			if(matchingEntry == -1)
				eqUpload.add(localEquipment.get(i));
		}
		
		
		//do upload/download procedures		
		if(eqUpload.size() > 0) {
            // The push happens before any downloads are written locally, using only the buckets
            // computed above.
            equipmentUp = eqUpload.size();
            ch.pushEquipmentList(eqUpload);
        }
		if(eqDownloadAdded.size() > 0)
		{
            equipmentDown = eqDownloadAdded.size();

            for(Equipment eq: eqDownloadAdded) {
                // A failing insert is logged and skipped so the remaining rows are still added.
                // equipmentDown has already counted every row in the bucket.
                try {
                    myDbHelper.equipmentDataSource.addEquipment(eq);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
		}
		if(eqDownloadChanged.size() > 0){
            equipmentChanged = eqDownloadChanged.size();

            for(Equipment eq: eqDownloadChanged)
            {
                myDbHelper.equipmentDataSource.updateEquipment(eq);
            }
        }


		return true; 
		
	}
	
	
	/**
	 * This uses the same two-pass comparison as the equipment sync, matched on syncUUID. Deletions
	 * are written to the database immediately, and every other outcome is bucketed and applied
	 * after the comparison.
	 */
	private boolean syncCustomerList()
	{
		ArrayList<Customer> cloudCustomers = ch.customerSyncer.getCustomerList();//get server customers (cloud info)
		ArrayList<Customer> localCustomers = myDbHelper.customerDataSource.queryForAllCustomers(); //local customers 
		
		//upload
	    ArrayList<Customer> customersSyncUp = new ArrayList<Customer>(); //customers to upload
	    
	    //download
	    ArrayList<Customer> customersSyncDownAdded = new ArrayList<Customer>(); //customers to be added
	    ArrayList<Customer> customersSyncDownChanged = new ArrayList<Customer>(); //customers to be updated
		
		//compare lists
		//iterate through cloud customers to see if theres any customers that need to be downloaded
		for(int i = 0; i < cloudCustomers.size(); i++)
		{
			//check against local db
			int position = -1; //position in local db 
			for(int j = 0; j < localCustomers.size(); j++)
			{
				//check if this customer exists locally
				if(cloudCustomers.get(i).syncUUID.equals(localCustomers.get(j).syncUUID))
				{
					//found matching customer in local customer list, now compare timestamps
					if(cloudCustomers.get(i).syncTimestamp > localCustomers.get(j).syncTimestamp)
					{
						if(cloudCustomers.get(i).isDeleted)
						{
							// The local customer is deleted at once, and no update or insert is
							// queued for it.
							myDbHelper.customerDataSource.deleteCustomer(localCustomers.get(j));
							//keep track of customers deleted update list
							localCustomers.remove(j);
							customersDeleted++;
                            // Setting position before stepping j back marks the cloud record as
                            // found. The decrement makes the loop re-examine index j, which now
                            // holds the element that followed the removed one.
                            position = j;
                            j--;
                            continue;
						}
						else
						{
							//set rowID to the matching customer's row ID
							Customer c = cloudCustomers.get(i);
                            // The cloud object is given the local dbRowId so updateCustomer
                            // targets the existing row.
                            c.dbRowId = localCustomers.get(j).dbRowId;
							customersSyncDownChanged.add(c);
						}												
					}
					position = j;
				}
			}
			//if not found locally, then add to added bucket
			if(position == -1)
			{
				// A cloud customer flagged deleted that does not exist locally is never inserted.
				if(!cloudCustomers.get(i).isDeleted)
					customersSyncDownAdded.add(cloudCustomers.get(i));
			}
		}
		
		//iterate through local db to see if theres any customers that need to be synced up
		for(int i = 0; i < localCustomers.size(); i++)
		{
			//check against cloud customers
			int position = -1;
			for(int j = 0; j < cloudCustomers.size(); j++)
			{
				//check to see if this customer exists on cloud
				if(localCustomers.get(i).syncUUID.equals(cloudCustomers.get(j).syncUUID))
				{
					//found it; compare timestamps, if local timestamp is newer then add to customersSyncUp
					if(localCustomers.get(i).syncTimestamp > cloudCustomers.get(j).syncTimestamp)
					{						
						customersSyncUp.add(localCustomers.get(i));						
					}
					//keep track of position
					position = j;
				}
			}
			//if not found on cloud, then add to upload list
			if(position == -1)
				customersSyncUp.add(localCustomers.get(i));					
		}
		
		//now do push/pull to server
		//push
		if(customersSyncUp.size() > 0){
            // customersSynced sums uploads, inserts and updates together, so one customer can be
            // counted once in each direction across runs.
            customersSynced += customersSyncUp.size();

            ch.customerSyncer.pushCustomerList(customersSyncUp);
        }
					
		//pull down
		if(customersSyncDownAdded.size() > 0)
		{
            customersSynced += customersSyncDownAdded.size();

            for(Customer c : customersSyncDownAdded)
            {
                myDbHelper.customerDataSource.insertCustomer(c);
            }
		}
		if(customersSyncDownChanged.size() > 0){
            customersSynced += customersSyncDownChanged.size();

            for(Customer c : customersSyncDownChanged)
            {
                myDbHelper.customerDataSource.updateCustomer(c);
            }
        }
		
		return true;
	}


	/**
	 * This mirrors syncCustomerList exactly, with employees matched by syncUUID.
	 */
	private boolean syncEmployeeList()
	{
		ArrayList<Employee> cloudEmployees = ch.employeeSyncer.getEmployeeList();//get server employees (cloud info)
		ArrayList<Employee> localEmployees = myDbHelper.employeeDataSource.queryForAllEmployees(); //local employees

		//upload
	    ArrayList<Employee> employeesSyncUp = new ArrayList<Employee>(); //employees to upload

	    //download
	    ArrayList<Employee> employeesSyncDownAdded = new ArrayList<Employee>(); //employees to be added
	    ArrayList<Employee> employeesSyncDownChanged = new ArrayList<Employee>(); //employees to be updated

		//compare lists
		//iterate through cloud employees to see if theres any employees that need to be downloaded
		for(int i = 0; i < cloudEmployees.size(); i++)
		{
			//check against local db
			int position = -1; //position in local db
			for(int j = 0; j < localEmployees.size(); j++)
			{
				//check if this employee exists locally
				if(cloudEmployees.get(i).syncUUID.equals(localEmployees.get(j).syncUUID))
				{
					//found matching employee in local employees list, now compare timestamps
					if(cloudEmployees.get(i).syncTimestamp > localEmployees.get(j).syncTimestamp)
					{
						if(cloudEmployees.get(i).isDeleted)
						{
							myDbHelper.employeeDataSource.deleteEmployee(localEmployees.get(j));
							localEmployees.remove(j);
							//keep track of employees deleted update list
							employeesDeleted++;
                            // As in the customer sync, the decrement keeps the element shifted
                            // into index j from being skipped after the removal.
                            position = j;
                            j--;
                            continue;
						}
						else
						{
							//set rowID to the matching employee's row ID
							Employee c = cloudEmployees.get(i);
                            // The cloud object is given the local row id so updateEmployee
                            // overwrites the matching row.
                            c.dbRowId = localEmployees.get(j).dbRowId;
							employeesSyncDownChanged.add(c);
						}
					}
					position = j;
				}
			}
			//if not found locally, then add to added bucket
			if(position == -1)
			{
				if(!cloudEmployees.get(i).isDeleted)
					employeesSyncDownAdded.add(cloudEmployees.get(i));
			}
		}

		//iterate through local db to see if theres any employees that need to be synced up
		for(int i = 0; i < localEmployees.size(); i++)
		{
			//check against cloud employees
			int position = -1;
			for(int j = 0; j < cloudEmployees.size(); j++)
			{
				//check to see if this employee exists on cloud
				if(localEmployees.get(i).syncUUID.equals(cloudEmployees.get(j).syncUUID))
				{
					//found it; compare timestamps, if local timestamp is newer then add to employeesSyncUp
					if(localEmployees.get(i).syncTimestamp > cloudEmployees.get(j).syncTimestamp)
					{
						employeesSyncUp.add(localEmployees.get(i));
					}
					//keep track of position
					position = j;
				}
			}
			//if not found on cloud, then add to upload list
			if(position == -1)
				employeesSyncUp.add(localEmployees.get(i));
		}

		//now do push/pull to server
		//push
		if(employeesSyncUp.size() > 0){

            employeesSynced += employeesSyncUp.size();

            ch.employeeSyncer.pushEmployeeList(employeesSyncUp);
        }

		//pull down
		if(employeesSyncDownAdded.size() > 0)
		{
            employeesSynced += employeesSyncDownAdded.size();

            for(Employee c : employeesSyncDownAdded)
            {
                myDbHelper.employeeDataSource.insertEmployee(c);
            }
		}
		if(employeesSyncDownChanged.size() > 0){
            employeesSynced += employeesSyncDownChanged.size();

            for(Employee c : employeesSyncDownChanged)
            {
                myDbHelper.employeeDataSource.updateEmployee(c);
            }
        }

		return true;
	}

    /**
     * The first pass applies cloud changes locally; the second pass decides what to push. Work
     * orders flagged deleted on the cloud are never inserted, updated or pushed, and their local
     * copy is left in place.
     */
    private boolean syncWorkOrders() {
        //get the list of work orders on the cloud
        ArrayList<WorkOrder> cloudList = ch.workOrderCloudHelper.getObjectList();
        ArrayList<WorkOrder> pushToCloud = new ArrayList<WorkOrder>();

        //get an local record and compare it to the cloud object
        for(int i = 0; i < cloudList.size(); i++) {

            WorkOrder cloudObj = cloudList.get(i);

            //get a local version of this object
            WorkOrder localObj = myDbHelper.workOrderDbHelper.fetchObject(cloudObj.cloudUUID);

            //skip objects deleted on the cloud
            if(cloudObj.isDeleted==false) {
                //nothing found locally then insert new object
                if(localObj == null) {
                    try {
                        // The row id returned by the insert is stored back on the cloud object.
                        cloudObj.rowId = myDbHelper.workOrderDbHelper.insertObject(cloudObj);
                        workOrdersAdded++;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if(cloudObj.syncTimestamp > localObj.syncTimestamp) {
                    //compare timestamps, if cloud timestamp is newer then update all fields and save to db
                    try {
                        // Only content fields are copied. The local rowId, cloudUUID and isDeleted
                        // flag are kept.
                        localObj.syncTimestamp = cloudObj.syncTimestamp;
                        localObj.eventName = cloudObj.eventName;
                        localObj.eventTypeRef = cloudObj.eventTypeRef;
                        localObj.eventGroupType = cloudObj.eventGroupType;
                        localObj.equipmentRefUUID = cloudObj.equipmentRefUUID;
                        localObj.dateRequested = cloudObj.dateRequested;
                        localObj.dueDate = cloudObj.dueDate;
                        localObj.requestNotes = cloudObj.requestNotes;
                        localObj.isCompleted = cloudObj.isCompleted;
                        localObj.completionTime = cloudObj.completionTime;
                        localObj.completedEventUUID = cloudObj.completedEventUUID;
                        localObj.workOrderNumber = cloudObj.workOrderNumber;
                        localObj.assignedEmployeeUUID = cloudObj.assignedEmployeeUUID;
                        localObj.assignedEmployeeName = cloudObj.assignedEmployeeName;

                        myDbHelper.workOrderDbHelper.updateObject(localObj);
                        workOrdersChanged++;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        //sync down is complete, now update the cloud's work orders list
        ArrayList<WorkOrder> localList = myDbHelper.workOrderDbHelper.queryForAllObjects();
        for(int i = 0; i < localList.size(); i++) {

            //get a local work order and cloud work order to compare
            WorkOrder localObj = localList.get(i);
            boolean foundInCloud = false;

            //look for this local object on the cloud object list
            for(int j = 0; j < cloudList.size(); j++) {
                WorkOrder cloudObj = cloudList.get(j);
                //try to find the local object in the cloud list
                if(cloudObj.cloudUUID.equals(localObj.cloudUUID)) {

                    // A match on a cloud-deleted record still counts as found, which keeps that
                    // local row out of the push list.
                    foundInCloud = true;
                    //deleted cloud objects are left alone
                    if(!cloudObj.isDeleted) {
                        // Local newer than cloud means the local row is pushed. Equal timestamps
                        // mean nothing is done.
                        if(cloudObj.syncTimestamp < localObj.syncTimestamp) {
                            //if the cloud object exists, but is older, then push updates to cloud
                            //build up a copy of the local object
                            WorkOrder copyObj = new WorkOrder();
                            copyObj.syncTimestamp = localObj.syncTimestamp;
                            copyObj.eventName = localObj.eventName;
                            copyObj.eventTypeRef = localObj.eventTypeRef;
                            copyObj.eventGroupType = localObj.eventGroupType;
                            copyObj.equipmentRefUUID = localObj.equipmentRefUUID;
                            copyObj.dateRequested = localObj.dateRequested;
                            copyObj.dueDate = localObj.dueDate;
                            copyObj.requestNotes = localObj.requestNotes;
                            copyObj.isCompleted = localObj.isCompleted;
                            copyObj.completionTime = localObj.completionTime;
                            copyObj.completedEventUUID = localObj.completedEventUUID;
                            copyObj.workOrderNumber = localObj.workOrderNumber;
                            copyObj.isDeleted = localObj.isDeleted;
                            copyObj.cloudUUID = localObj.cloudUUID;
                            copyObj.assignedEmployeeUUID = localObj.assignedEmployeeUUID;
                            copyObj.assignedEmployeeName = localObj.assignedEmployeeName;

                            //add the local object to push list
                            pushToCloud.add(localObj);
                            workOrdersChangedCloud++;
                            // The break stops the search at the first cloud match for this local
                            // row.
                            break;
                        }
                        else if(cloudObj.syncTimestamp > localObj.syncTimestamp)
                        {
                            //if the cloud object exists and is newer, then update the local object
                            try {
                                localObj.syncTimestamp = cloudObj.syncTimestamp;
                                localObj.eventName = cloudObj.eventName;
                                localObj.eventTypeRef = cloudObj.eventTypeRef;
                                localObj.eventGroupType = cloudObj.eventGroupType;
                                localObj.equipmentRefUUID = cloudObj.equipmentRefUUID;
                                localObj.dateRequested = cloudObj.dateRequested;
                                localObj.dueDate = cloudObj.dueDate;
                                localObj.requestNotes = cloudObj.requestNotes;
                                localObj.isCompleted = cloudObj.isCompleted;
                                localObj.completionTime = cloudObj.completionTime;
                                localObj.completedEventUUID = cloudObj.completedEventUUID;
                                localObj.workOrderNumber = cloudObj.workOrderNumber;
                                localObj.assignedEmployeeUUID = cloudObj.assignedEmployeeUUID;
                                localObj.assignedEmployeeName = cloudObj.assignedEmployeeName;

                                myDbHelper.workOrderDbHelper.updateObject(localObj);
                                workOrdersChanged++;
                            }
                            catch(Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                }
            }

            //didn't find local object in the cloud list, add it to the push list
            if(foundInCloud == false) {
                workOrdersAddedCloud++;
                pushToCloud.add(localObj);
            }

        }

        //push to cloud
        if(pushToCloud.size() > 0) {
            try {
                // The method's result is the push result. A push that throws makes it return
                // false. With nothing to push it returns true.
                return ch.workOrderCloudHelper.pushObjectList(pushToCloud);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        return true;
    }

	
	private boolean syncRentalEvents()
	{
		// Only local rental events returned by this not-synced query are considered for upload.
		ArrayList<RentalEvent> unsyncedLocal = myDbHelper.rentalEventDataSource.queryForAllRentalEventsNotSynced(0L);
		ArrayList<RentalEvent> cloudRentalEvents = ch.rentalEventSyncer.getRentalEventList();
		
		//local Equipment list
		ArrayList<Equipment> localEquipmentList = myDbHelper.equipmentDataSource.queryForAllEquipment();


		//insert list
        ArrayList<RentalEvent> insertList = new ArrayList<RentalEvent>();
        //update list
        ArrayList<RentalEvent> updateList = new ArrayList<RentalEvent>();
        //push to cloud list
        ArrayList<RentalEvent> pushToCloudList = new ArrayList<RentalEvent>();


        //iterate through all equipement to make sure the latest rental event data has been synced
        for(Equipment eq: localEquipmentList)
        {
            // Downloads are driven by equipment. Only the latest rental event referenced by each
            // local equipment row is fetched, one cloud call per UUID.
            if(eq.latestRentalEventRefUUID != null) {

                //look for local rental event
                RentalEvent localRe = myDbHelper.rentalEventDataSource.queryForRentalEvent(eq.latestRentalEventRefUUID);

                //get cloud rental event
                RentalEvent cloudRe = ch.rentalEventSyncer.getRentalEventByUUID(eq.latestRentalEventRefUUID);

                //if cloud rental event is not null, then compare
                if(cloudRe != null) {
                    //insert value if local re is null
                    if(localRe == null)
                        insertList.add(cloudRe);
                    else if(localRe.syncTimestamp < cloudRe.syncTimestamp) {
                        // The update reuses the local dbRowId so the existing row is overwritten.
                        cloudRe.dbRowId = localRe.dbRowId;
                        updateList.add(cloudRe);
                    }
                }
            }
        }


		//iterate through unsynced local rental events to see which rental events didn't go up to syncServer or need to be updated 
		for(int i = 0; i < unsyncedLocal.size(); i++)
		{
			int position = -1;
			for(int j = 0; j < cloudRentalEvents.size(); j++)
			{
				//check uuid
				if(unsyncedLocal.get(i).cloudUUID.equals(cloudRentalEvents.get(j).cloudUUID))
				{
					if(unsyncedLocal.get(i).syncTimestamp > cloudRentalEvents.get(j).syncTimestamp)
					{
						pushToCloudList.add(unsyncedLocal.get(i));
					}					
					position = j;
				}
			}
			
			// An unsynced local event with no cloud match is always pushed. A matched one is
			// pushed only if its timestamp is newer.
			if(position == -1)			
				pushToCloudList.add(unsyncedLocal.get(i));
		}		
		
		//sync data
		if(pushToCloudList.size() > 0)
			{
			// The push happens before inserting or updating the downloaded events locally.
			rentalEventsReported = pushToCloudList.size();
			ch.rentalEventSyncer.pushRentalEventList(pushToCloudList);
			}

        //insert new entries
        if(insertList.size() > 0) {
            for(RentalEvent re: insertList)
                myDbHelper.rentalEventDataSource.insertRentalEvent(re);
        }

        //update entries
        if(updateList.size() > 0)
        {
            for(RentalEvent re: updateList)
                myDbHelper.rentalEventDataSource.updateRentalEvent(re);
        }

        return true;
        
	}
	
	/**
	 * Local GPS entries only ever go up; nothing is downloaded here.
	 */
	private boolean syncGPSEntryList()
	{
		//just pass items that haven't been uploaded to the cloud db
		ArrayList<GPSEntry> gpsList = myDbHelper.gpsEntryDataSource.getAllGPSNotSynced(0L);
		
		// An empty list returns true without calling the cloud. gpsEntrySynced is set only when
		// the push reports success.
		if(gpsList.size() > 0) 
			try {
				if(ch.gpsSyncer.pushGPSEntryList(gpsList)) {
					gpsEntrySynced = gpsList.size();
                    return true;
                }

                // A push that returns false or throws makes this step return false, which does not
                // stop the remaining steps.
                return false;
			}
			catch (Exception e) {
				e.printStackTrace();
				return false;
			} 
		
		return true;
	}
	
	private boolean syncEquipmentEventTypeList() {
		
		int i = 0;
        //get cloud list
		ArrayList<EquipmentEventType> cloudEventTypeList = ch.equipmentEventTypeSyncer.getEquipmentEventTypeList();
		
		boolean foundOnLocal = false; 
		
		//iterate through all the objects on cloud list to find out where to store local
		for(i = 0; i < cloudEventTypeList.size(); i++)
		{
			EquipmentEventType cloudEventType = cloudEventTypeList.get(i);
			// isTableValueUnique is true when no local row has this FOREIGN_UUID, so the negation
			// means the type already exists locally.
			foundOnLocal = !myDbHelper.isTableValueUnique("EVENT_TYPE", 
													"FOREIGN_UUID", 
													cloudEventType.cloudUUID);			
			
			if(foundOnLocal == false)
			{
				//make sure the cloud event type wasn't previously deleted
				if(cloudEventType.cloudDeleted == false)
				{
					//insert new row id in local db
                    eventTypesSyncedLocal++;	
					myDbHelper.equipmentEventTypeDataSource.insertEventType(cloudEventType);		
				}
			}
			else
            {
                //see which one is newer
                if(cloudEventType.cloudDeleted == false) {

                    EquipmentEventType localEventType =
                            myDbHelper.equipmentEventTypeDataSource.queryForEventTypeByUUID(cloudEventType.cloudUUID);

                    //update if cloud timestamp is newer
                    if (cloudEventType.syncTimestamp > localEventType.syncTimestamp) {
                        localEventType.eventGroupType = cloudEventType.eventGroupType;
                        localEventType.eventTypeName = cloudEventType.eventTypeName;
                        localEventType.syncTimestamp = cloudEventType.syncTimestamp;

                        myDbHelper.equipmentEventTypeDataSource.updateEventType(localEventType);

                        eventTypesSyncedLocal++;
                    }
                }
            }
				
		}
	
		//now update the server list with local event types not synced		
		//get local list
        ArrayList<EquipmentEventType> localEventTypeList =
                myDbHelper.equipmentEventTypeDataSource.queryForEventTypesNotSynced(0L);
		
		//Array list to push up to cloud
		ArrayList<EquipmentEventType> pushToCloud = new ArrayList<EquipmentEventType>();
		
		//iterate through the local list
		for(i = 0; i < localEventTypeList.size(); i++)
		{
			boolean foundOnServer = false;
			EquipmentEventType localEventType = localEventTypeList.get(i);
			
			for(int j = 0; j < cloudEventTypeList.size(); j++)
			{
				EquipmentEventType cloudEventType = cloudEventTypeList.get(j);
				//look for matching uuid's
				if(localEventType.cloudUUID.equals(cloudEventType.cloudUUID))
				{
					//make sure local timestamp is newer than upstairs
					if(localEventType.syncTimestamp > cloudEventType.syncTimestamp)
					pushToCloud.add(localEventType);					
					foundOnServer = true;					
				}
			}
			
			if(foundOnServer == false)
				pushToCloud.add(localEventType);							
		}
			
		if(pushToCloud.size() > 0) {
            // eventTypesSynced counts pushes, and eventTypesSyncedLocal counts local inserts and
            // updates.
            eventTypesSynced = pushToCloud.size();
            ch.equipmentEventTypeSyncer.pushEquipmentEventTypeList(pushToCloud);
        }

		
		return true;
	}

	/**
	 * Cloud records are compared only against local records returned by the not-synced query.
	 * Records queued for upload are pushed before any downloads are written.
	 */
	private boolean syncMaintenenceRecordList() {

		//get cloud/local records
		ArrayList<MaintenanceRecord> cloudMRList = ch.maintenanceSyncer.getMaintenanceRecordList();
		ArrayList<MaintenanceRecord> localMRList = myDbHelper.maintenanceRecordDataSource.queryForMaintenanceRecordsNotSynced(0L);
		
		//list buckets
		ArrayList<MaintenanceRecord> pushToCloudList = new ArrayList<MaintenanceRecord>();
		ArrayList<MaintenanceRecord> pullFromCloudListInsert = new ArrayList<MaintenanceRecord>();
		ArrayList<MaintenanceRecord> pullFromCloudListUpdate = new ArrayList<MaintenanceRecord>();
		
		//search through cloud list first to see if anything needs to be pulled down
		for(int i = 0; i < cloudMRList.size(); i++)
		{
			
			int position = -1;
			for(int j = 0; j < localMRList.size(); j++)
			{
				if(cloudMRList.get(i).cloudUUID.equals(localMRList.get(j).cloudUUID))
				{
					//found matching record, now need to see if cloud timestamp is newer
					if(cloudMRList.get(i).syncTimestamp > localMRList.get(j).syncTimestamp)
					{
						pullFromCloudListUpdate.add(cloudMRList.get(i));
					}
					
					position = j;
				}
			}
			
			if(position == -1)
				pullFromCloudListInsert.add(cloudMRList.get(i));
		}
		
		//search through local list to see if anything needs to be pushed up
		for(int i = 0; i < localMRList.size(); i++)
		{
			int position = -1;
			for(int j = 0; j < cloudMRList.size(); j++)
			{
				if(localMRList.get(i).cloudUUID.equals(cloudMRList.get(j).cloudUUID))
				{
					//found matching record, now need to see if local timestamp is newer
					if(localMRList.get(i).syncTimestamp > cloudMRList.get(j).syncTimestamp)
					{
						pushToCloudList.add(localMRList.get(i));
					}
					
					position = j;
				}
			}
			
			if(position == -1)
				pushToCloudList.add(localMRList.get(i));
		}				
		
		//push to cloud
		if(pushToCloudList.size() > 0) {
            // maintenanceRecordsSynced sums pushes, inserts and updates.
            maintenanceRecordsSynced += pushToCloudList.size();
            ch.maintenanceSyncer.pushMaintenanceRecordList(pushToCloudList);
        }

		//pull from cloud 
		if(pullFromCloudListInsert.size() > 0)
		{
            maintenanceRecordsSynced += pullFromCloudListInsert.size();

            for(MaintenanceRecord mr : pullFromCloudListInsert)
			{
                myDbHelper.maintenanceRecordDataSource.insertMaintenanceRecord(mr);
			}
		}
		
		if(pullFromCloudListUpdate.size() > 0)
		{
            maintenanceRecordsSynced += pullFromCloudListUpdate.size();

            for(MaintenanceRecord mr : pullFromCloudListUpdate)
			{
				myDbHelper.maintenanceRecordDataSource.updateMaintenanceRecord(mr);
			}
		}
		
		return true;
	}
	
	/**
	 * Cloud events are only ever inserted locally, never used to update or delete existing local
	 * events. Only local events from the not-synced query are considered for upload.
	 */
	private boolean syncEquipmentEventList() {
		
		int i = 0;
		//get cloud equipment events
		ArrayList<EquipmentEvent> cloudEquipmentEventList = ch.equipmentEventSyncer.getEquipmentEventList();
		
		
		//try to insert cloud events that don't exist in local db
		for(i = 0; i < cloudEquipmentEventList.size(); i++)
		{
			EquipmentEvent cloudEquipmentEvent = cloudEquipmentEventList.get(i);
			
			//make sure that the event isn't deleted
			if(cloudEquipmentEvent.isDeleted == 0)
			{
				//first check against local event to see if event has already been added
				if(myDbHelper.isTableValueUnique("event",
												 "FOREIGN_UUID", 
												 cloudEquipmentEvent.cloudUUID))
				{					
					//check against local to see if Equipment exists
					boolean equipmentExists = !myDbHelper.isTableValueUnique("EQUIPMENT", 
							 					   "FOREIGN_UUID", 
							 					   cloudEquipmentEvent.equipmentUUID);
					
					//check against local to see if the deafult event type
					boolean isDefaultEventType = EquipmentEventDefaults.getAllEquipmentEventDefaults().containsKey(cloudEquipmentEvent.typeRefUUID);
					
					//now make sure the event type exists locally
					boolean eventTypeExists = !myDbHelper.isTableValueUnique("EVENT_TYPE", 
							 					   "FOREIGN_UUID", 
							 					   cloudEquipmentEvent.typeRefUUID);

					
					// An event whose equipment is not in the local EQUIPMENT table is skipped
					// entirely. This is why equipment is synced first.
					if(equipmentExists)
					{
						// Default event types are keyed by UUID in the defaults map and need no
						// EVENT_TYPE row.
						if(isDefaultEventType) //don't need to check event types for list created by default
						{
							myDbHelper.equipmentEventDataSource.insertEvent(cloudEquipmentEvent);
                            eventsAdded++;
						}
						else
						{
							if(eventTypeExists)
							{
								//add to local db
								myDbHelper.equipmentEventDataSource.insertEvent(cloudEquipmentEvent);
                                eventsAdded++;
							}
							else //still can't add, because the event type hasnt been added, so retrieve from cloud and add
							{
								// A missing type is fetched from the cloud and inserted before the
								// event that references it. If the cloud returns null, the event
								// is skipped for this run.
								EquipmentEventType equipmentEventType = ch.equipmentEventTypeSyncer.getEquipmentEventTypeByUUID(cloudEquipmentEvent.typeRefUUID);

								if(equipmentEventType != null)
								{
									myDbHelper.equipmentEventTypeDataSource.insertEventType(equipmentEventType);
									myDbHelper.equipmentEventDataSource.insertEvent(cloudEquipmentEvent);
                                    eventsAdded++;
								}
							}
						}						
					}									
				}
			}
		}		
		
		//get local equipment events not synced
		ArrayList<EquipmentEvent> localEquipmentEventList = myDbHelper.equipmentEventDataSource.queryForEquipmentEventsNotSynced(0L);
		
		//push new equipment events to cloud
		ArrayList<EquipmentEvent> pushToCloudList = new ArrayList<EquipmentEvent>();
		
		for(i = 0; i < localEquipmentEventList.size(); i++)
		{	
			EquipmentEvent localEquipmentEvent = localEquipmentEventList.get(i);
			boolean foundOnCloud = false;
			
			//see which equipment events have to be pushed to the cloud
			for(int j = 0; j < cloudEquipmentEventList.size(); j++)
			{
				EquipmentEvent cloudEquipmentEvent = cloudEquipmentEventList.get(j);
				
				//see if uuids match
				if(localEquipmentEvent.cloudUUID.equals(cloudEquipmentEvent.cloudUUID))
				{
					foundOnCloud = true; //found it on the cloud
					if(localEquipmentEvent.syncTimestamp > cloudEquipmentEvent.syncTimestamp)
						pushToCloudList.add(localEquipmentEvent);
				}									
			}
			
			// A local event with no cloud match is always pushed. A matched one is pushed only
			// when its local timestamp is newer.
			if(foundOnCloud == false)
			{
				//if not found on the cloud, then add to push bucket
				pushToCloudList.add(localEquipmentEvent);
			}
			
		}										
		
		if(pushToCloudList.size() > 0)
			{
			eventsSynced = pushToCloudList.size();
			ch.equipmentEventSyncer.pushEquipmentEventList(pushToCloudList);
			}
		
		return true;
		
	}


    /**
     * Local alarms only go up. An empty list returns true without calling the cloud, and
     * gpsAlertsSynced is set only when the push succeeds.
     */
    public boolean syncGPSAlertsList() {

        //get all GPS alerts on local database that haven't been synced with the cloud server
        ArrayList<Alarm> gpsAlerts = myDbHelper.alarmDataSource.getAllAlarmsNotSynced(0L);
        if(gpsAlerts.size() > 0) {
            try {
                if(ch.gpsAlertCloudHelper.pushAlertList(gpsAlerts)) {
                    gpsAlertsSynced = gpsAlerts.size();
                    return true;
                }

                return false;
            }
            catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }


    /**
     * Scans are marked hasBeenSynced only after the push returns true. A failed or throwing push
     * leaves them unmarked, so they are picked up again next run.
     */
    public boolean syncEquipmentHourScans() {
        //get all equipment hour scans that haven't been synced
        ArrayList<EquipmentHourScan> listToSend = myDbHelper.equipmentHourScanDbHelper.queryForAllEquipmentHourScansNotSynced();
        if(listToSend.size() > 0) {
            //send it off to the cloud
            try {

                if(ch.hourScanCloudHelper.pushEquipmentHourScanList(listToSend)) {
                    equipmentHourScansSynced = listToSend.size();
                    //update each of the pushed items to has been synced
                    for(int i = 0; i < listToSend.size(); i++) {
                        EquipmentHourScan scan = listToSend.get(i);
                        scan.hasBeenSynced = true;
                        // Each scan is saved one at a time. An exception here exits through the
                        // catch and returns false, even though the push already succeeded.
                        myDbHelper.equipmentHourScanDbHelper.updateHourScan(scan);
                    }
                    return true;
                }

                return false;
            }
            catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }


    /**
     * This runs one way, cloud to local, with devices matched by imei. Matches are overwritten
     * with no timestamp comparison, and local devices absent from the cloud list are left
     * unchanged.
     */
    private boolean syncCurrentGPS()
    {
        //get a list of the GPS devices from the cloud
        ArrayList<CurrentGPS> cloudList = ch.currentGPSCloudHelper.getList();

        //get a list of the local GPS devices
        ArrayList<CurrentGPS> localList = myDbHelper.currentGPSDbHelper.queryForAllObjects();

        //go through the cloud list; if it doesn't exist in the local list insert it otherwise update it
        for(int i = 0; i < cloudList.size(); i++) {

            CurrentGPS cloudObj = cloudList.get(i);
            boolean foundLocalEntry = false;

            //iterate through local list to find the object
            for(int j = 0; j < localList.size(); j++) {

                CurrentGPS obj = localList.get(j);
                //found it 
                if(obj.imei.equals(cloudObj.imei)) {

                    // Only position, speed, scan time and hour meter seconds are copied; the local
                    // row keeps its other fields.
                    obj.scanTime = cloudObj.scanTime;
                    obj.latitude = cloudObj.latitude;
                    obj.longitude = cloudObj.longitude;
                    obj.speed = cloudObj.speed;
                    obj.secondsFromHourMeter = cloudObj.secondsFromHourMeter;
                    //update object
                    myDbHelper.currentGPSDbHelper.updateObject(obj);
                    foundLocalEntry = true;
                }
            }

            //didn't find object, so insert to local table
            if(!foundLocalEntry)
                myDbHelper.currentGPSDbHelper.insertObject(cloudObj);
        }

        return true;

    }
	
	
}
