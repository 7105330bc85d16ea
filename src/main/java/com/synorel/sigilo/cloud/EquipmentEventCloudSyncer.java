/*
 * Moves equipment events between local EquipmentEvent objects and items in the SimpleDB
 * "EquipmentEvent" domain, all scoped to the account ID passed to the constructor. Reads select by
 * account ID and item name; getEquipmentEventList follows next tokens across pages, and
 * convertItemToEquipmentEvent parses each item's text attributes back into typed fields.
 * pushEquipmentEventList builds one item per event, named by its cloudUUID, and uses the shared
 * database helper to look up each event's type name. The events are written in batches of at most
 * 25. Events whose fields make addAttributeThrowIfExpected throw are left out of the push.
 */
package com.synorel.sigilo.cloud;

import com.amazonaws.services.simpledb.AmazonSimpleDBClient;
import com.amazonaws.services.simpledb.model.BatchPutAttributesRequest;
import com.amazonaws.services.simpledb.model.DeleteAttributesRequest;
import com.amazonaws.services.simpledb.model.Item;
import com.amazonaws.services.simpledb.model.ReplaceableAttribute;
import com.amazonaws.services.simpledb.model.ReplaceableItem;
import com.amazonaws.services.simpledb.model.SelectRequest;
import com.amazonaws.services.simpledb.model.SelectResult;
import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.dbo.EquipmentEvent;

import java.util.ArrayList;
import java.util.List;

public class EquipmentEventCloudSyncer extends AmazonCloudSyncer {
    protected AmazonSimpleDBClient sdbClient;
    String accountID;
    public static final String ID = "_id";
    /**
     * Attribute names used when writing in pushEquipmentEventList and reading in
     * convertItemToEquipmentEvent; renaming one changes both sides.
     */
    public static final String EQUIPMENT_REF_UUID = "EQUIPMENT_UUID";
    public static final String EQUIPMENT_REF_ID = "EQUIPMENT_ID";
    public static final String EVENT_TYPE_REF = "TYPE";
    public static final String EVENT_TYPE_REF_UUID = "EVENT_TYPE_UUID";
    public static final String EVENT_TIME = "TIME";
    public static final String EVENT_COST = "COST";
    public static final String NOTES = "NOTES";
    public static final String SYNC_TIMESTAMP = "SYNC_TIMESTAMP";
    public static final String HOURMARK = "HOURMARK";
    public static final String IS_DELETED = "IS_DELETED";
    public static final String EMPLOYEE_UUID = "EMPLOYEE_UUID";
    public static final String EVENT_DURATION = "EVENT_DURATION";
    public static final String PARTS_USED = "PARTS_USED";
    public static final String EVENT_TYPE_NAME = "EVENT_TYPE_NAME";
    public static final String VENDOR = "VENDOR";

    DatabaseHelper myDb;

    public EquipmentEventCloudSyncer(AmazonSimpleDBClient sdbClient, String accountID, DatabaseHelper db) {
        this.sdbClient = sdbClient;
        this.accountID = accountID;
        myDb = db;
    }

    // Escapes single quotes for use inside a quoted select expression value
    private static String quoteValue(String value) {
        // Doubles single quotes so the value cannot end its quoted literal early, e.g. a'b becomes
        // a''b; null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Consistent-read lookup of one event by item name within this account; returns null when the
     * select finds nothing, else the first item converted.
     */
    public EquipmentEvent getEquipmentEventByUUID(String uuid) {
        String selectExpression = "select * from EquipmentEvent where itemName() = '" + quoteValue(uuid) +
                "' and " + ACCOUNT_ID_ATTRIBUTE + " = '" + quoteValue(accountID) + "'";
        SelectRequest selectRequest = new SelectRequest(selectExpression).withConsistentRead(true);
        selectRequest.setNextToken(null);
        SelectResult result = sdbClient.select(selectRequest);
        result.getNextToken();
        if (result.getItems().size() == 0) {
            return null;
        } else {
            return this.convertItemToEquipmentEvent(result.getItems().get(0));
        }
    }

    /**
     * Deletes the whole EquipmentEvent item named uuid; since no attributes are listed, SimpleDB
     * removes all of them.
     */
    public void deleteEquipmentEvent(String uuid) {
        DeleteAttributesRequest delAtt=new DeleteAttributesRequest("EquipmentEvent", uuid);
        sdbClient.deleteAttributes(delAtt);
    }

    /**
     * Collects every event of this account by repeating the select with each returned next token
     * until a page comes back without one.
     */
    public ArrayList<EquipmentEvent> getEquipmentEventList() {
        String selectExpression = "select * from EquipmentEvent where " + ACCOUNT_ID_ATTRIBUTE + " = '" + quoteValue(accountID) + "'";
        ArrayList<EquipmentEvent> equipmentList = new ArrayList<>();
        SelectRequest selectRequest = new SelectRequest(selectExpression).withConsistentRead(true);
        String next_token = null;
        do
        {
            selectRequest.setNextToken(next_token);
            SelectResult result = sdbClient.select(selectRequest);
            next_token = result.getNextToken();
            equipmentList.addAll(convertItemListToEquipmentEventList(result.getItems()));

        }while (next_token != null);
        return equipmentList;
    }


    /**
     * Each event's attributes are built inside their own try. If addAttributeThrowIfExpected
     * throws NullCloudFieldException, only that event is dropped and the rest are still sent.
     * Returns false if any batch call throws; batches sent before then remain.
     */
    public boolean pushEquipmentEventList(ArrayList<EquipmentEvent> equipmentEventList) {
        // Create a new ReplaceableItem list which will be used to populate
        // the attributes of the item to be replaced
        ArrayList<ReplaceableItem> itemList = new ArrayList<ReplaceableItem>();
        ReplaceableItem tempItem;
        int i;
        for (i = 0; i < equipmentEventList.size(); i++) {
            EquipmentEvent equipmentEvent = equipmentEventList.get(i);
            try {
                List<ReplaceableAttribute> tempItemAttributes = new ArrayList<ReplaceableAttribute>(10);
                // The last argument is the flag addAttributeThrowIfExpected takes per field. It is
                // true here only for SYNC_TIMESTAMP, IS_DELETED, DELETE_TIME, EVENT_DURATION and
                // EMPLOYEE_UUID.
                addAttributeThrowIfExpected(tempItemAttributes, EVENT_TYPE_REF_UUID,
                        "" + equipmentEvent.typeRefUUID, false);
                addAttributeThrowIfExpected(tempItemAttributes, EVENT_TIME,
                        "" + equipmentEvent.time, false);
                addAttributeThrowIfExpected(tempItemAttributes, EQUIPMENT_REF_UUID,
                        equipmentEvent.equipmentUUID, false);
                // The event type name comes from a lookup through the local database helper, the
                // only use of myDb in this class.
                addAttributeThrowIfExpected(tempItemAttributes, EVENT_TYPE_NAME,
                        equipmentEvent.getEventType(myDb).eventTypeName, false);
                addAttributeThrowIfExpected(tempItemAttributes, EVENT_COST,
                        "" + equipmentEvent.cost, false);
                addAttributeThrowIfExpected(tempItemAttributes, SYNC_TIMESTAMP,
                        "" + equipmentEvent.syncTimestamp, true);
                addAttributeThrowIfExpected(tempItemAttributes, NOTES,
                        equipmentEvent.notes, false);
                addAttributeThrowIfExpected(tempItemAttributes, HOURMARK,
                        "" + equipmentEvent.doneAtHour, false);
                // Added directly rather than through addAttributeThrowIfExpected, so the account
                // ID can never cause an event to be skipped.
                tempItemAttributes.add(new ReplaceableAttribute(ACCOUNT_ID_ATTRIBUTE,
                        accountID, Boolean.TRUE));
                // isDeleted is an int, so it is written as its decimal text, such as "1", and read
                // back with getIntValueForAttributeFromList.
                addAttributeThrowIfExpected(tempItemAttributes, IS_DELETED,
                        "" + equipmentEvent.isDeleted, true);
                // DELETE_TIME is inherited rather than declared in this class.
                addAttributeThrowIfExpected(tempItemAttributes, DELETE_TIME,
                        "" + equipmentEvent.deleteTime, true);
                addAttributeThrowIfExpected(tempItemAttributes, EVENT_DURATION,
                        "" + equipmentEvent.eventDuration, true);
                addAttributeThrowIfExpected(tempItemAttributes, EMPLOYEE_UUID,
                        equipmentEvent.employeeUUID, true);
                addAttributeThrowIfExpected(tempItemAttributes, PARTS_USED,
                        equipmentEvent.partsUsed, false);
                addAttributeThrowIfExpected(tempItemAttributes, VENDOR,
                        equipmentEvent.vendor, false);
                // The cloudUUID becomes the item name, which getEquipmentEventByUUID matches with
                // itemName().
                tempItem = new ReplaceableItem(equipmentEvent.cloudUUID, tempItemAttributes);
                itemList.add(tempItem);
            } catch (NullCloudFieldException e) {
                // Events missing a required field are skipped
            }
        }
        try {
            i = 0;

            //Can perform up to 25 replaceItem operations in one call
            while (i < Math.ceil((double) itemList.size() / 25.0)) {
                BatchPutAttributesRequest batchPutAttributesRequest;
                // The last slice takes only the leftover items. For 60 events, ceil(60/25)=3
                // passes send items 0 to 24, 25 to 49, then 50 up to 50+60%25=60. If the count is
                // a multiple of 25, every pass takes the full-slice branch.
                if ((i + 1) * 25 > itemList.size()) {
                    batchPutAttributesRequest =
                            new BatchPutAttributesRequest("EquipmentEvent", itemList.subList(i * 25, i * 25 + itemList.size() % 25));

                } else {
                    batchPutAttributesRequest =
                            new BatchPutAttributesRequest("EquipmentEvent", itemList.subList(i * 25, (i + 1) * 25));
                }

                sdbClient.batchPutAttributes(batchPutAttributesRequest);
                i++;
            }

            return true;
        }catch (Exception e) {
            // Any exception from a batch call ends the push with false.
            e.printStackTrace();
            return false;
        }
    }


    protected List<EquipmentEvent> convertItemListToEquipmentEventList(List<Item> itemList){
        List<EquipmentEvent> equipmentEventList= new ArrayList<>(itemList.size());
        for (Item currentItem : itemList){
            equipmentEventList.add(convertItemToEquipmentEvent(currentItem));
        }
        return equipmentEventList;
    }

    /**
     * Reads each attribute with the typed helper matching how it was written: long for times,
     * double for cost and duration, int for hour mark and deleted flag. The item name serves as
     * cloudUUID, and -1L fills the constructor's three remaining numeric positions.
     */
    protected EquipmentEvent convertItemToEquipmentEvent(Item currentItem){
        String eventTypeRefUUID = getStringValueForAttributeFromList(EVENT_TYPE_REF_UUID,
                currentItem.getAttributes());
        long eventTime = getLongValueForAttributeFromList(EVENT_TIME,
                currentItem.getAttributes());
        String equipmentRefUUID = getStringValueForAttributeFromList(EQUIPMENT_REF_UUID,
                currentItem.getAttributes());
        double cost= getDoubleValueForAttributeFromList(
                EVENT_COST, currentItem.getAttributes());
        String cloudUUID = currentItem.getName();
        long syncTimestamp= getLongValueForAttributeFromList(
                SYNC_TIMESTAMP, currentItem.getAttributes());
        String notes= getStringValueForAttributeFromList(
                NOTES, currentItem.getAttributes());
        int doneAtHour = getIntValueForAttributeFromList(HOURMARK, currentItem.getAttributes());
        int isDeleted = getIntValueForAttributeFromList(IS_DELETED, currentItem.getAttributes());
        long deleteTimestamp = getLongValueForAttributeFromList(DELETE_TIME, currentItem.getAttributes());
        String employeeUUID = getStringValueForAttributeFromList(EMPLOYEE_UUID, currentItem.getAttributes());
        double eventDuration = getDoubleValueForAttributeFromList(EVENT_DURATION, currentItem.getAttributes());
        String partsUsed =  getStringValueForAttributeFromList(PARTS_USED, currentItem.getAttributes());

        EquipmentEvent thisEquipmentEvent = new EquipmentEvent(-1L, -1L, eventTypeRefUUID, eventTime,
                -1L, equipmentRefUUID, cost, cloudUUID, syncTimestamp);
        // Fields the constructor does not accept are assigned after it returns.
        thisEquipmentEvent.notes = notes;
        thisEquipmentEvent.doneAtHour = doneAtHour;
        thisEquipmentEvent.isDeleted = isDeleted;
        thisEquipmentEvent.deleteTime = deleteTimestamp;
        thisEquipmentEvent.employeeUUID = employeeUUID;
        thisEquipmentEvent.eventDuration = eventDuration;
        thisEquipmentEvent.partsUsed = partsUsed;
        thisEquipmentEvent.vendor =  getStringValueForAttributeFromList(VENDOR, currentItem.getAttributes());
        return thisEquipmentEvent;
    }
}
