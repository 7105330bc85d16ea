/*
 * Maps equipment records between the local Equipment object and items in the SimpleDB domain
 * "SigiloEquipment", kept apart per account by the ACCOUNT_ID_ATTRIBUTE attribute. connect must
 * succeed first, because it builds the shared sdbClient and the per-entity helper objects, and
 * every query method here uses that client. Reads run select expressions and turn each returned
 * item into an Equipment in convertItemToJob. Each converted record then triggers a second lookup
 * in "WeingartzLatest" through getHours to refresh its hour reading. Writes go through
 * pushEquipmentList, which sends every field with replace semantics in batches of at most 25
 * items.
 */
package com.synorel.sigilo.cloud;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.simpledb.AmazonSimpleDBClient;
import com.amazonaws.services.simpledb.model.BatchPutAttributesRequest;
import com.amazonaws.services.simpledb.model.DeleteAttributesRequest;
import com.amazonaws.services.simpledb.model.Item;
import com.amazonaws.services.simpledb.model.ReplaceableAttribute;
import com.amazonaws.services.simpledb.model.ReplaceableItem;
import com.amazonaws.services.simpledb.model.SelectRequest;
import com.amazonaws.services.simpledb.model.SelectResult;
import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.util.ServerUrl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CloudHelper extends AmazonCloudSyncer
{
    /**
     * Filters every equipment select and is stored as an attribute on every pushed item, so one
     * domain can hold records of several accounts.
     */
    protected String accountID;
    protected String accessKey;
    protected String secretKey;

    /**
     * Set only by connect, and every query method dereferences it, so they can only be used after
     * a successful connect.
     */
    protected AmazonSimpleDBClient sdbClient;
    protected int sortMethod;

    public CustomerCloudHelper customerSyncer;
    public EmployeeCloudHelper employeeSyncer;
    public RentalEventCloudHelper rentalEventSyncer;
    public GPSCloudHelper gpsSyncer;
    public EquipmentEventTypeCloudSyncer equipmentEventTypeSyncer;
    public EquipmentEventCloudSyncer equipmentEventSyncer;
    public MaintenanceRecordCloudSyncer maintenanceSyncer;
    public GPSAlertCloudHelper gpsAlertCloudHelper;
    public EquipmentHourScanCloudHelper hourScanCloudHelper;
    public CurrentGPSCloudHelper currentGPSCloudHelper;
    public WorkOrderCloudHelper workOrderCloudHelper;
    public DatabaseHelper dbHelper;

    protected int count;

    /**
     * Attribute names inside the hour-scan items of the "WeingartzLatest" domain, read by
     * getHours.
     */
    private static final String SCAN_TIME = "time";
    private static final String SCAN_HOURS = "hours";

    private static final String EQUIPMENT_ASSET_NUMBER = "ASSET_NUMBER";
    private static final String HOURS = "HOURS";
    private static final String BASEHOURS = "BASEHOURS";
    private static final String HOUR_METER_TYPE = "HOUR_METER_TYPE";
    private static final String EQUIPMENT_MODEL = "MODEL_NUMBER";
    private static final String HOUR_METER_ID = "METER_ID";
    private static final String EQUIPMENT_STATUS = "EQUIPMENTSTATUS";
    private static final String EQUIPMENT_NAME = "NAME";
    private static final String EQUIPMENT_SERIAL_NUMBER = "SERIAL_NUMBER";
    private static final String RFID_TAG_ID = "RFID";
    private static final String LATEST_RENTAL_EVENT_ID = "LATEST_RENTAL_REF_ID";
    private static final String SYNC_TIMESTAMP = "SYNC_TIMESTAMP";
    private static final String CREW = "CREW";
    private static final String LOCATION = "LOCATION";
    private static final String WARRANTY_TERM = "WARRANTY_TERM";
    private static final String EQUIPMENT_ENGINE_MODEL = "ENGINE_MODEL";
    private static final String PURCHASEDFROM = "PURCHASED_FROM";
    private static final String MANUFACT_URER = "MANUFACTURER";
    private static final String PURCHASED = "PURCHASED_DATE";
    private static final String MISC = "MISC";
    private static final String YEAR = "YEAR";
    private static final String MAINTENANCE_SCHEDULE_NAME = "MAINTENANCE_SCHEDULE_NAME";
    private static final String NOTES = "NOTES";
    /**
     * Not a stored attribute: itemName() is the SimpleDB select function for an item's name, so
     * comparing against it selects by the cloudUUID key.
     */
    private static final String KEY_UUID = "itemName()";
    private static final String GPS_PHONENUMBER  = "phoneNumber";
    private static final String GPS_TRACKER_TYPE = "trackerType";
    private static final String GPS_FLEET_NAME = "fleet";
    private static final String IMEI = "imei";
    public static final String LICENSE_NUMBER = "licenseNumber";
    public static final String VIN_NUMBER = "vinNumber";
    public static final String MILES = "miles";
    private static final String COST = "cost";
    public static final String EXPIRATIONDATE = "expirationDate";

    public CloudHelper(String accountID, String accessKey, String secretKey, DatabaseHelper dbHelper)
    {
        this.accountID = accountID;
        this.accessKey = accessKey;
        this.secretKey = secretKey;
        this.count = -1;
        this.dbHelper = dbHelper;
    }

    // Escapes a value for use inside a quoted SimpleDB select literal.
    private static String escapeSelectValue(String value)
    {
        // Doubles each single quote so the value cannot end the quoted literal early, for example
        // it's becomes it''s; null is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    public boolean connect()
    {
        try {
            // ServerUrl.base(), when it is non-null, replaces the client's default endpoint.
            BasicAWSCredentials credentials = new BasicAWSCredentials(this.accessKey, this.secretKey);
            this.sdbClient = new AmazonSimpleDBClient(credentials);
            if (ServerUrl.base() != null) sdbClient.setEndpoint(ServerUrl.base());
            // listDomains acts as a credential and connectivity check: if it throws, the catch
            // returns false before any helper below is created or replaced.
            sdbClient.listDomains();

            customerSyncer = new CustomerCloudHelper(sdbClient, accountID, dbHelper);
            employeeSyncer = new EmployeeCloudHelper(sdbClient, accountID, dbHelper);
            rentalEventSyncer = new RentalEventCloudHelper(sdbClient, accountID, dbHelper);
            gpsSyncer = new GPSCloudHelper(sdbClient, accountID, dbHelper);
            equipmentEventTypeSyncer = new EquipmentEventTypeCloudSyncer(sdbClient, accountID, dbHelper);
            equipmentEventSyncer = new EquipmentEventCloudSyncer(sdbClient, accountID, dbHelper);
            maintenanceSyncer =  new MaintenanceRecordCloudSyncer(sdbClient, accountID, dbHelper);
            gpsAlertCloudHelper = new GPSAlertCloudHelper(sdbClient, accountID, dbHelper);
            hourScanCloudHelper = new EquipmentHourScanCloudHelper(sdbClient, accountID, dbHelper);
            // Unlike the other helpers, this one receives no client, account id or database
            // helper, since it fetches its data over HTTP.
            currentGPSCloudHelper = new CurrentGPSCloudHelper();
            workOrderCloudHelper = new WorkOrderCloudHelper(sdbClient, accountID, dbHelper);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public Equipment getEquipmentByUUID (String uuid)
    {
        // Matches both the item name and the account, so an item with that name stored under
        // another account yields null.
        String selectExpression =  "select * from " + "SigiloEquipment" + " where " + KEY_UUID + " = '" + escapeSelectValue(uuid) + "' and " + ACCOUNT_ID_ATTRIBUTE  + " = '" + escapeSelectValue(accountID) + "'";
        // A consistent read makes a record written just before this call visible.
        SelectRequest selectRequest = new SelectRequest(selectExpression).withConsistentRead(true);
        SelectResult sr = null;
        selectRequest.setNextToken(null);
        sr = this.sdbClient.select(selectRequest);
        String nextToken = sr.getNextToken();

        List<Item> itemList = sr.getItems();
        // Only the first page is read; an item name matches at most one item, so the first item is
        // the whole answer.
        if (itemList.size() == 0) {
            return null;
        }
        Item item = itemList.get(0);

        return convertItemToJob(item);
    }

    public void deleteEquipment(String uuid)
    {
        // No attribute list is given, so all attributes of the item named uuid are removed; the
        // account id is not part of this request.
        DeleteAttributesRequest deleteAttributesRequest = new DeleteAttributesRequest("SigiloEquipment", uuid);
        this.sdbClient.deleteAttributes(deleteAttributesRequest);
    }

    public ArrayList<Equipment> getEquipmentList()
    {
        String selectExpression =  "select * from " + "SigiloEquipment" + " where " + ACCOUNT_ID_ATTRIBUTE  + " = '" + escapeSelectValue(accountID) + "'";
        ArrayList<Equipment> array = new ArrayList<Equipment>();

        SelectRequest selectRequest = new SelectRequest(selectExpression).withConsistentRead(true);
        SelectResult sr = null;
        String nextToken = null;
        // Results come a page at a time; the same request is reissued with the previous page's
        // token until no token is returned. Each page is converted at once, and each conversion
        // runs its own hour lookup, so n items cost the page selects plus up to n further selects.
        do {
            selectRequest.setNextToken(nextToken);
            sr = this.sdbClient.select(selectRequest);
            nextToken = sr.getNextToken();
            List<Item> itemList = sr.getItems();
            List<Equipment> equipmentList = convertItemListToEquipmentList(itemList);
            array.addAll(equipmentList);

        } while (nextToken != null);

        return array;
    }


    /**
     * Returns true only when it changed the object. Expects a non-null meter id; an empty id
     * returns false without any query.
     */
    public boolean getHours(Equipment equipment)
    {
        if (!equipment.getHourMeterId().equals(""))
        {
            // The hour meter id is the item name in this domain, and this query is not filtered by
            // account.
            String q = "select * from " + "WeingartzLatest" + " where itemName() = '" + escapeSelectValue(equipment.getHourMeterId()) + "'";
            SelectRequest selectRequest = new SelectRequest(q).withConsistentRead(true);
            selectRequest.setNextToken(null);
            SelectResult sr = null;
            sr = this.sdbClient.select(selectRequest);
            String nextToken = sr.getNextToken();

            List<Item> itemList = sr.getItems();
            if (itemList.size() == 0) {
                return false;
            }
            Item hourScan = itemList.get(0);
            int scanHours = getIntValueForAttributeFromList(SCAN_HOURS, hourScan.getAttributes());
            long scanTime = getLongValueForAttributeFromList(SCAN_TIME, hourScan.getAttributes());

            // the scan reports seconds; convert to whole hours
            scanHours = scanHours / 3600;

            // Only a strictly newer scan replaces the values, so an older scan, or the same scan
            // read twice, leaves hours and hourTimestamp unchanged. Example: a scan of 7200
            // seconds with time 500 sets hours to 2 when the stored hourTimestamp is below 500.
            if (equipment.hourTimestamp < scanTime)
            {
                equipment.hours = scanHours;
                equipment.hourTimestamp = scanTime;
                return true;
            }
            return false;
        }
        return false;
    }

    public boolean pushEquipmentList (ArrayList<Equipment> eList)
    {

        // maximum number of items per batch put request
        int max = 25;

        List<ReplaceableItem> items = new ArrayList<ReplaceableItem>();
        for (int i = 0; i <eList.size() ; i++) {
            Equipment e = eList.get(i);
            // The list starts at capacity 10 and grows past it, since each item gets over thirty
            // attributes.
            List<ReplaceableAttribute> attributes = new ArrayList<ReplaceableAttribute>(10);

            // The true flag replaces any existing values of the attribute instead of adding
            // another value, so a push overwrites the stored record field by field. Numeric fields
            // become text through "" + value.
            attributes.add(new ReplaceableAttribute(EQUIPMENT_SERIAL_NUMBER, e.serialNumber, true));
            attributes.add(new ReplaceableAttribute(EQUIPMENT_MODEL, e.model , true));
            attributes.add(new ReplaceableAttribute(EQUIPMENT_ENGINE_MODEL, e.engineModel, true));
            attributes.add(new ReplaceableAttribute(WARRANTY_TERM, e.warrantyTerm, true));
            attributes.add(new ReplaceableAttribute(EQUIPMENT_NAME, e.name, true));
            attributes.add(new ReplaceableAttribute(PURCHASED, e.purchased, true));
            attributes.add(new ReplaceableAttribute(PURCHASEDFROM, e.purchasedFrom, true));
            attributes.add(new ReplaceableAttribute(MANUFACT_URER, e.manufacturer , true));
            attributes.add(new ReplaceableAttribute(LOCATION, e.location, true));
            attributes.add(new ReplaceableAttribute(CREW, e.crew, true));
            attributes.add(new ReplaceableAttribute(RFID_TAG_ID, e.rfidTagId, true));
            attributes.add(new ReplaceableAttribute(HOURS, "" + e.hours, true));
            attributes.add(new ReplaceableAttribute(BASEHOURS, "" + e.baseHours, true));
            attributes.add(new ReplaceableAttribute(HOUR_METER_ID, e.getHourMeterId(), true));
            attributes.add(new ReplaceableAttribute(HOUR_METER_TYPE, "" + e.hourMeterType, true));
            attributes.add(new ReplaceableAttribute(EQUIPMENT_ASSET_NUMBER, e.assetNumber, true));
            attributes.add(new ReplaceableAttribute(SYNC_TIMESTAMP, "" + e.syncTimestamp, true));
            attributes.add(new ReplaceableAttribute(EQUIPMENT_STATUS, ""+e.status, true));
            attributes.add(new ReplaceableAttribute(LATEST_RENTAL_EVENT_ID, e.latestRentalEventRefUUID, true));
            attributes.add(new ReplaceableAttribute(NOTES, ""+e.equipmentNotes, true));
            attributes.add(new ReplaceableAttribute(MISC, e.miscFields, true));
            attributes.add(new ReplaceableAttribute(YEAR, "" + e.year, true));
            attributes.add(new ReplaceableAttribute(MAINTENANCE_SCHEDULE_NAME, e.scheduleMaintenenceName, true));
            attributes.add(new ReplaceableAttribute(GPS_PHONENUMBER, e.phoneNumber, true));
            attributes.add(new ReplaceableAttribute(GPS_TRACKER_TYPE, "" + e.trackerType, true));
            attributes.add(new ReplaceableAttribute(GPS_FLEET_NAME, e.fleet, true));
            // These three go through addAttributeWithDefault with a fallback of "" or "0"; miles
            // is turned into text first.
            addAttributeWithDefault(attributes, IMEI, e.imei, "");
            addAttributeWithDefault(attributes, COST, e.cost, "0");
            addAttributeWithDefault(attributes, MILES, String.valueOf(e.miles), "0");
            attributes.add(new ReplaceableAttribute(VIN_NUMBER, e.vinNumber, true));
            attributes.add(new ReplaceableAttribute(LICENSE_NUMBER, e.licenseNumber, true));
            attributes.add(new ReplaceableAttribute(EXPIRATIONDATE, "" + e.expirationDate,true));
            // Deletion is stored as the text flag "1" or "0", which convertItemToJob reads back by
            // comparing with "1".
            String isDeleted = "0";
            if (e.isDeleted)  isDeleted = "1";
            attributes.add(new ReplaceableAttribute("IS_DELETED", isDeleted, true));
            // Written on every item so that getEquipmentList and getEquipmentByUUID, which both
            // filter on it, can find the item.
            attributes.add(new ReplaceableAttribute(ACCOUNT_ID_ATTRIBUTE, accountID, true));


            // cloudUUID is the item name, so pushing an equipment whose cloudUUID already exists
            // overwrites that item.
            ReplaceableItem item = new ReplaceableItem(e.cloudUUID, attributes);
            items.add(item);
        }

        // Batches are sent in order; if one throws, earlier batches stay stored, later ones are
        // not sent, and false is returned.
        try {

            // The batch count is ceil(size / 25). Example: for 60 items, i = 0 and 1 send [0,25)
            // and [25,50); at i = 2, 75 > 60, so the last batch is [50, 50 + 60 % 25) = [50,60).
            // For exactly 50 items, at i = 1 the test 50 > 50 fails, so the full slice [25,50) is
            // used. An empty list sends nothing and returns true.
            for (int i = 0; i < (Math.ceil((double)items.size() / max)); i++)
            {
                BatchPutAttributesRequest batchPutAttributesRequest;
                if (((i + 1) * max) > items.size())
                {
                    batchPutAttributesRequest = new BatchPutAttributesRequest("SigiloEquipment", items.subList(max * i, max * i + items.size() % max));
                }
                else
                {
                    batchPutAttributesRequest = new BatchPutAttributesRequest("SigiloEquipment", items.subList(max * i, max * (i + 1)));
                }

                this.sdbClient.batchPutAttributes(batchPutAttributesRequest);
            }

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    protected List<Equipment> convertItemListToEquipmentList(List<Item> list)
    {
        // Keeps the order of the source list.
        List<Equipment> returnArray = new ArrayList<Equipment>(list.size());
        Iterator<Item> it = list.iterator();
        while (it.hasNext()) {
            Item item = it.next();
            Equipment e = convertItemToJob(item);
            returnArray.add(e);
        }
        return returnArray;
    }

    /**
     * Reads each field by the same attribute name that pushEquipmentList writes, then calls
     * getHours, which may replace hours and hourTimestamp with the latest scan.
     */
    protected Equipment convertItemToJob(Item item)
    {
        Equipment returnEquipment = new Equipment();
        // Get the Attributes
        returnEquipment.serialNumber = getStringValueForAttributeFromList(EQUIPMENT_SERIAL_NUMBER, item.getAttributes());
        returnEquipment.model = getStringValueForAttributeFromList(EQUIPMENT_MODEL, item.getAttributes());
        returnEquipment.engineModel = getStringValueForAttributeFromList(EQUIPMENT_ENGINE_MODEL, item.getAttributes());
        returnEquipment.warrantyTerm = getStringValueForAttributeFromList(WARRANTY_TERM, item.getAttributes());
        returnEquipment.name = getStringValueForAttributeFromList(EQUIPMENT_NAME, item.getAttributes());
        returnEquipment.purchased = getStringValueForAttributeFromList(PURCHASED, item.getAttributes());
        returnEquipment.purchasedFrom = getStringValueForAttributeFromList(PURCHASEDFROM, item.getAttributes());
        returnEquipment.manufacturer = getStringValueForAttributeFromList(MANUFACT_URER, item.getAttributes());
        returnEquipment.location = getStringValueForAttributeFromList(LOCATION, item.getAttributes());
        returnEquipment.crew = getStringValueForAttributeFromList(CREW, item.getAttributes());
        returnEquipment.rfidTagId = getStringValueForAttributeFromList(RFID_TAG_ID, item.getAttributes());
        returnEquipment.hours = getIntValueForAttributeFromList(HOURS, item.getAttributes());
        returnEquipment.baseHours = getIntValueForAttributeFromList(BASEHOURS, item.getAttributes());
        returnEquipment.setHourMeterId(getStringValueForAttributeFromList(HOUR_METER_ID, item.getAttributes()));
        returnEquipment.hourMeterType = getIntValueForAttributeFromList(HOUR_METER_TYPE, item.getAttributes());
        returnEquipment.assetNumber = getStringValueForAttributeFromList(EQUIPMENT_ASSET_NUMBER, item.getAttributes());
        returnEquipment.cloudUUID = item.getName();
        returnEquipment.syncTimestamp = getLongValueForAttributeFromList(SYNC_TIMESTAMP, item.getAttributes());
        returnEquipment.status = getIntValueForAttributeFromList(EQUIPMENT_STATUS,item.getAttributes());
        returnEquipment.latestRentalEventRefUUID = getStringValueForAttributeFromList(LATEST_RENTAL_EVENT_ID, item.getAttributes());
        returnEquipment.miscFields = getStringValueForAttributeFromList(MISC, item.getAttributes());
        returnEquipment.equipmentNotes = getStringValueForAttributeFromList(NOTES, item.getAttributes());
        returnEquipment.year = getStringValueForAttributeFromList(YEAR, item.getAttributes());
        returnEquipment.scheduleMaintenenceName = getStringValueForAttributeFromList(MAINTENANCE_SCHEDULE_NAME, item.getAttributes());
        returnEquipment.phoneNumber = getStringValueForAttributeFromList(GPS_PHONENUMBER,item.getAttributes());
        returnEquipment.trackerType = getIntValueForAttributeFromList(GPS_TRACKER_TYPE,item.getAttributes());
        returnEquipment.fleet = getStringValueForAttributeFromList(GPS_FLEET_NAME,item.getAttributes());
        // checkedIn is not read from the cloud; every loaded record starts with "false".
        returnEquipment.checkedIn = "false";
        returnEquipment.imei = getStringValueForAttributeFromList(IMEI,item.getAttributes());
        returnEquipment.cost = getStringValueForAttributeFromList(COST, item.getAttributes());
        returnEquipment.licenseNumber = getStringValueForAttributeFromList(LICENSE_NUMBER, item.getAttributes());
        returnEquipment.vinNumber = getStringValueForAttributeFromList(VIN_NUMBER, item.getAttributes());

        returnEquipment.expirationDate = getLongValueForAttributeFromList(EXPIRATIONDATE,item.getAttributes());
        returnEquipment.miles = getIntValueForAttributeFromList(MILES, item.getAttributes());
        // Compares the text with "1", matching the flag encoding used by pushEquipmentList.
        returnEquipment.isDeleted = getStringValueForAttributeFromList("IS_DELETED",item.getAttributes()).equals("1");
        returnEquipment.deleteTime = getLongValueForAttributeFromList("DELETED_TIMESTAMP",item.getAttributes());

        // The result of getHours is ignored; when the record has a meter id, the call costs one
        // more select against WeingartzLatest.
        getHours(returnEquipment);
        return returnEquipment;
    }


}
