/*
 * Maps rental events to and from items in the SimpleDB domain "RentalEvent", scoped to one
 * account. Reads build a select that filters on the account attribute, page through the results
 * with the next token, and turn each item into a RentalEvent through convertItemToRentalEvent.
 * Pushes turn each event into a list of replaceable attributes named by its cloud UUID and send
 * them in batch puts of up to 25 items. The attribute-name constants are shared by both
 * directions, so a name changed for writing must also be changed for reading. The client, account
 * and database helper given to the constructor are reused by every call.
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
import com.synorel.sigilo.dbo.RentalEvent;

import java.util.ArrayList;
import java.util.List;

/*
 * Helper class for pulling/pushing rental event data from amazon
 */

public class RentalEventCloudHelper extends AmazonCloudSyncer

{
    /**
     * Attribute names for the out-side copy of each inspection field; values are written and read
     * under these exact strings, so changing one leaves values already stored under the old name
     * unread.
     */
    public static final String RENTAL_INSPECTION_FUEL_IS_FULL_OUT                = "FUEL_IS_FULL_OUT";
    public static final String RENTAL_INSPECTION_FUEL_LEVEL_OUT                  = "FUEL_LEVEL_OUT";
    public static final String RENTAL_INSPECTION_OIL_IS_FULL_OUT                 = "OIL_IS_FULL_OUT";
    public static final String RENTAL_INSPECTION_OIL_FILTER_DATE_OUT             = "OIL_FILTER_DATE_OUT";
    public static final String RENTAL_INSPECTION_DISCHARGECHUTESTATE_OUT         = "DISCHARGE_CHUTE_OUT";
    public static final String RENTAL_INSPECTION_BELTCOVERSTATE_OUT              = "BELT_COVER_OUT";
    public static final String RENTAL_INSPECTION_ROPSSTATE_OUT                   = "ROPS_OUT";
    public static final String RENTAL_COMPANY_NOTES_OUT                          = "COMPANY_NOTES_OUT";
    public static final String RENTAL_RENTER_NOTES_OUT                           = "RENTER_NOTES_OUT";
    public static final String EMPLOYEE_ID_OUT                                   = "EMPLOYEE_ID_OUT";
    public static final String RENTAL_LOCATION_OUT                               = "RENTAL_LOCATION_OUT";

    /**
     * Attribute names for the unsuffixed counterpart of each field above; RENTAL_LOCATION_IN's
     * stored name has no suffix, like the rest of this group.
     */
    public static final String RENTAL_INSPECTION_FUEL_IS_FULL                    = "FUEL_IS_FULL";
    public static final String RENTAL_INSPECTION_FUEL_LEVEL                      = "FUEL_LEVEL";
    public static final String RENTAL_INSPECTION_OIL_IS_FULL                     = "OIL_IS_FULL";
    public static final String RENTAL_INSPECTION_OIL_FILTER_DATE                 = "OIL_FILTER_DATE";
    public static final String RENTAL_INSPECTION_DISCHARGECHUTESTATE             = "DISCHARGE_CHUTE";
    public static final String RENTAL_INSPECTION_BELTCOVERSTATE                  = "BELT_COVER";
    public static final String RENTAL_INSPECTION_ROPSSTATE                       = "ROPS";
    public static final String RENTAL_COMPANY_NOTES                              = "COMPANY_NOTES";
    public static final String RENTAL_RENTER_NOTES                               = "RENTER_NOTES";
    public static final String EMPLOYEE_ID                                       = "EMPLOYEE_ID";
    public static final String RENTAL_LOCATION_IN                                = "RENTAL_LOCATION";

    /**
     * Attribute names stored once per event rather than in out and unsuffixed pairs.
     */
    public static final String RENTAL_EQUIPMENT_REFERENCE_ID                     = "EQUIP_REF_ID";
    public static final String RENTAL_EQUIPMENT_DUE_DATE                         = "DUE_DATE";
    public static final String RENTAL_CUSTOMER_UUID                              = "CUSTOMER_UUID";
    public static final String RENTAL_TIME_OUT                                   = "TIME_OUT";
    public static final String RENTAL_TIME_IN                                    = "TIME_IN";
    public static final String RENTAL_ORDER_NUMBER                               = "ORDER_NUMBER";

    /**
     * Client used for every select, delete and batch put in this helper.
     */
    protected AmazonSimpleDBClient sdbClient;
    /**
     * Handed to each RentalEvent that convertItemToRentalEvent builds.
     */
    DatabaseHelper myDb;
    /**
     * Account this helper works for: every select filters on it, and every pushed item carries it
     * under ACCOUNT_ID_ATTRIBUTE.
     */
    String accountID;


    public RentalEventCloudHelper(AmazonSimpleDBClient sdbClient, String accountID, DatabaseHelper myDb) {

        this.sdbClient = sdbClient;
        this.accountID = accountID;
        this.myDb = myDb;

    }

    // Doubles single quotes so a value cannot break out of a quoted select literal
    private static String escapeSelectValue(String value) {
        // For example it's becomes it''s. A null input stays null, and once concatenated into a
        // query it appears as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Looks up one event by item name within this account, using a consistent read so a
     * just-written item is visible. Returns null when nothing matches; otherwise it converts the
     * first item of the first result page.
     */
    public RentalEvent getRentalEventByUUID (String uuid){
        String select = "select * from RentalEvent where itemName() = '" + escapeSelectValue(uuid) + "' and " + ACCOUNT_ID_ATTRIBUTE + " = '" + escapeSelectValue(accountID) + "'";
        SelectRequest selectRequest = new SelectRequest(select).withConsistentRead(true);

        // A fresh request starts from the first page, and only that page is read.
        selectRequest.setNextToken(null);
        SelectResult result = sdbClient.select(selectRequest);
        String nextToken = result.getNextToken();

        if(result.getItems().size() == 0){
            return null;
        }

        return convertItemToRentalEvent(result.getItems().get(0));
    }

    /**
     * Deletes the item with the given UUID from the RentalEvent domain; because no attributes are
     * listed, SimpleDB removes the whole item.
     */
    public void deleteRentalEvent (String rentalEventUID){

        DeleteAttributesRequest deleteAttributesRequest =
                new DeleteAttributesRequest("RentalEvent", rentalEventUID);

        sdbClient.deleteAttributes(deleteAttributesRequest);
    }

    /**
     * Returns every event for this account in the order SimpleDB returns them; an account with no
     * items gives an empty list.
     */
    public ArrayList<RentalEvent> getRentalEventList (){
        String select = "select * from RentalEvent where " + ACCOUNT_ID_ATTRIBUTE + " = '" + escapeSelectValue(accountID) + "'";
        ArrayList<RentalEvent> rentalEventList = new ArrayList<>();
        SelectRequest selectRequest = new SelectRequest(select).withConsistentRead(true);
        String nextToken = null;

        // SimpleDB splits large results into pages and returns a next token until the last page,
        // where it is null. The same request is reused with the token updated, so the loop runs at
        // least once and stops after the page that has no token.
        do {
            selectRequest.setNextToken(nextToken);
            SelectResult result = sdbClient.select(selectRequest);
            nextToken = result.getNextToken();
            rentalEventList.addAll(convertItemListToRentalEventList(result.getItems()));
        } while (nextToken !=null);


        return rentalEventList;
    }

    /**
     * Builds one item per event, named by its cloudUUID, and writes the items in batches. Returns
     * false if a batch call throws, but batches sent before that stay written. Otherwise returns
     * true, including when the list is empty or some events were skipped.
     */
    public boolean pushRentalEventList (ArrayList<RentalEvent> rentalEventList){
        ArrayList<ReplaceableItem> replaceableItems = new ArrayList<>();

        // Convert Rental Events into their corresponding replaceable items
        for(int i = 0; i < rentalEventList.size(); i++){

            try{
                RentalEvent re = rentalEventList.get(i);
                List<ReplaceableAttribute> replaceableAttributesList = new ArrayList(10);

                // Booleans are encoded by putBooleanAmazon; convertItemToRentalEvent reads them
                // back as true only when getIntValueForAttributeFromList returns 1. Most values go
                // through addAttributeThrowIfExpected, and the catch below shows that a
                // NullCloudFieldException from any of these calls leaves this event out of the
                // push.
                addAttributeThrowIfExpected(replaceableAttributesList, RENTAL_INSPECTION_FUEL_IS_FULL_OUT,   putBooleanAmazon(re.isFuelFullOut), false);
                addAttributeThrowIfExpected(replaceableAttributesList, RENTAL_INSPECTION_FUEL_LEVEL_OUT,       re.gallonsInTankOut + "", false);
                addAttributeThrowIfExpected(replaceableAttributesList, RENTAL_INSPECTION_OIL_IS_FULL_OUT,      putBooleanAmazon(re.isOilFullOut), false);
                addAttributeThrowIfExpected(replaceableAttributesList, RENTAL_INSPECTION_OIL_FILTER_DATE_OUT,  re.dateOnFilterOut, false);
                addAttributeThrowIfExpected(replaceableAttributesList, RENTAL_INSPECTION_DISCHARGECHUTESTATE_OUT,  re.dischargeChuteStateOut, false);
                addAttributeThrowIfExpected(replaceableAttributesList, RENTAL_INSPECTION_BELTCOVERSTATE_OUT,    re.beltCoverStateOut, false);
                addAttributeThrowIfExpected(replaceableAttributesList, RENTAL_INSPECTION_ROPSSTATE_OUT,         re.ropsStateOut, false);
                addAttributeThrowIfExpected(replaceableAttributesList, RENTAL_COMPANY_NOTES_OUT,        re.companyRepNotesOut, false);
                addAttributeThrowIfExpected(replaceableAttributesList, RENTAL_RENTER_NOTES_OUT,         re.renterRepNotesOut, false);
                addAttributeThrowIfExpected(replaceableAttributesList, EMPLOYEE_ID_OUT,                 re.employeeInspectorUUIDOut, false);
                addAttributeThrowIfExpected(replaceableAttributesList, RENTAL_LOCATION_OUT,             re.rentalOutLocation + "", false);

                addAttributeThrowIfExpected(replaceableAttributesList, RENTAL_INSPECTION_FUEL_IS_FULL,   putBooleanAmazon(re.isFuelFull), false);
                addAttributeThrowIfExpected(replaceableAttributesList, RENTAL_INSPECTION_FUEL_LEVEL,       re.gallonsInTank + "", false);
                addAttributeThrowIfExpected(replaceableAttributesList, RENTAL_INSPECTION_OIL_IS_FULL,      putBooleanAmazon(re.isOilFull), false);
                addAttributeThrowIfExpected(replaceableAttributesList, RENTAL_INSPECTION_OIL_FILTER_DATE,  re.dateOnFilter, false);
                addAttributeThrowIfExpected(replaceableAttributesList, RENTAL_INSPECTION_DISCHARGECHUTESTATE,  re.dischargeChuteState, false);
                addAttributeThrowIfExpected(replaceableAttributesList, RENTAL_INSPECTION_BELTCOVERSTATE,    re.beltCoverState, false);
                addAttributeThrowIfExpected(replaceableAttributesList, RENTAL_INSPECTION_ROPSSTATE,         re.ropsState, false);
                addAttributeThrowIfExpected(replaceableAttributesList, RENTAL_COMPANY_NOTES,        re.companyRepNotes, false);
                addAttributeThrowIfExpected(replaceableAttributesList, RENTAL_RENTER_NOTES,         re.renterRepNotes, false);
                addAttributeThrowIfExpected(replaceableAttributesList, EMPLOYEE_ID,                 re.employeeInspectorUUID, false);
                addAttributeThrowIfExpected(replaceableAttributesList, RENTAL_LOCATION_IN,          re.rentalInLocation + "", false);

                // These two skip addAttributeThrowIfExpected and add the attribute directly with
                // replace set to true, so the stored value overwrites any earlier one instead of
                // being added as an extra value.
                replaceableAttributesList.add(new ReplaceableAttribute(RENTAL_EQUIPMENT_REFERENCE_ID,    re.equipmentRefUUID, true));
                replaceableAttributesList.add(new ReplaceableAttribute(RENTAL_EQUIPMENT_DUE_DATE,        re.dueDate + "", true));
                addAttributeThrowIfExpected(replaceableAttributesList, RENTAL_TIME_OUT,                 re.timeRented + "", false);
                addAttributeThrowIfExpected(replaceableAttributesList, RENTAL_TIME_IN,                  re.timeReturned + "", false);
                addAttributeThrowIfExpected(replaceableAttributesList, RENTAL_CUSTOMER_UUID,            re.customerUUID, false);
                addAttributeThrowIfExpected(replaceableAttributesList, RENTAL_ORDER_NUMBER,             re.orderNumber, false);

                // The sync timestamp and the account id pass true as the last argument, unlike the
                // fields above. Every select in this helper filters on the account attribute, so
                // an item without it would never be read back here.
                addAttributeThrowIfExpected(replaceableAttributesList, "SYNC_TIMESTAMP",                re.syncTimestamp + "", true);
                addAttributeThrowIfExpected(replaceableAttributesList, ACCOUNT_ID_ATTRIBUTE,            accountID, true);

                // Add replaceable item to list
                replaceableItems.add(new ReplaceableItem(re.cloudUUID, replaceableAttributesList));

            } catch(NullCloudFieldException e){ // Skip items missing a required field
            }
        }

        // Push items to amazon!
        try {
            // The number of batches is the item count divided by 25, rounded up; 25 is the
            // per-call item limit of BatchPutAttributes. Zero items give zero passes and no
            // request.
            for (int i = 0; i < Math.ceil((double) replaceableItems.size() / 25d); i++) {
                // Push in batches of 25 items
                BatchPutAttributesRequest request;

                // The last, partial batch ends at i*25 plus the remainder. For 30 items, pass 0
                // takes 0 to 25 because 25 is not above 30, and pass 1 takes 25 to 25+5=30. For
                // exactly 50 items, the second pass fails this test because 50 is not above 50, so
                // it takes 25 to 50 in the else branch and a remainder of 0 is never used as an
                // end index.
                if ((i + 1) * 25 > replaceableItems.size())
                    request = new BatchPutAttributesRequest("RentalEvent", replaceableItems.subList(i * 25, replaceableItems.size() % 25 + i * 25));
                else
                    request = new BatchPutAttributesRequest("RentalEvent", replaceableItems.subList(i * 25, (i + 1) * 25));

                // Execute Push request
                sdbClient.batchPutAttributes(request);
            }
        }catch(Exception e){
            // Any exception stops the remaining batches; the trace is printed and the caller only
            // sees false.
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Converts a page of items one to one, keeping their order.
     */
    protected List<RentalEvent> convertItemListToRentalEventList(List<Item> itemList){
        List<RentalEvent> rentalEventList = new ArrayList(itemList.size());

        for(Item item : itemList){
            rentalEventList.add(convertItemToRentalEvent(item));
        }

        return rentalEventList;
    }
    // Builds a rental event from a cloud item; the local id is set to -1.
    protected RentalEvent convertItemToRentalEvent(Item item){

        // Each value is looked up by attribute name in the item's attribute list. The type
        // conversion, and whatever a missing attribute yields, come from the
        // getXValueForAttributeFromList helpers.
        String  equipRefUUID    = getStringValueForAttributeFromList(RENTAL_EQUIPMENT_REFERENCE_ID,item.getAttributes());
        long    dueDate         = getLongValueForAttributeFromList(RENTAL_EQUIPMENT_DUE_DATE,item.getAttributes());
        String  employeeOutUUID = getStringValueForAttributeFromList(EMPLOYEE_ID_OUT,item.getAttributes());
        String  employeeInUUID  = getStringValueForAttributeFromList(EMPLOYEE_ID,item.getAttributes());
        String  customerUUID    = getStringValueForAttributeFromList(RENTAL_CUSTOMER_UUID,item.getAttributes());
        String  orderNumber     = getStringValueForAttributeFromList(RENTAL_ORDER_NUMBER,item.getAttributes());

        long    timeOut         = getLongValueForAttributeFromList(RENTAL_TIME_OUT,item.getAttributes());
        long    timeIn          = getLongValueForAttributeFromList(RENTAL_TIME_IN,item.getAttributes());

        // The item name is the event's cloud UUID, the same value pushRentalEventList uses to name
        // items, so an event round-trips to the same item.
        String  uuid        = item.getName();
        long    syncTimestamp   = getLongValueForAttributeFromList("SYNC_TIMESTAMP",item.getAttributes());

        String rentalOutLocation =  getStringValueForAttributeFromList(RENTAL_LOCATION_OUT,item.getAttributes());
        String rentalInLocation  =  getStringValueForAttributeFromList(RENTAL_LOCATION_IN,item.getAttributes());

        // Construction
        RentalEvent rentalEvent = new RentalEvent(
                myDb,-1,customerUUID, equipRefUUID, dueDate, timeOut,
                timeIn,  employeeInUUID, employeeOutUUID,
                uuid, syncTimestamp, orderNumber, rentalOutLocation, rentalInLocation);

        // Attributes Inspection OUT
        rentalEvent.isFuelFullOut           = getIntValueForAttributeFromList(RENTAL_INSPECTION_FUEL_IS_FULL_OUT,item.getAttributes()) == 1 ? true : false;
        // Inspection fields are set after construction. A boolean field is true only when its
        // attribute reads as the int 1; any other value reads as false.
        rentalEvent.gallonsInTankOut        = getIntValueForAttributeFromList(RENTAL_INSPECTION_FUEL_LEVEL_OUT,item.getAttributes());
        rentalEvent.isOilFullOut            = getIntValueForAttributeFromList(RENTAL_INSPECTION_OIL_IS_FULL_OUT,item.getAttributes()) == 1 ? true : false;
        rentalEvent.dateOnFilterOut         = getStringValueForAttributeFromList(RENTAL_INSPECTION_OIL_FILTER_DATE_OUT,item.getAttributes());
        rentalEvent.dischargeChuteStateOut  = getStringValueForAttributeFromList(RENTAL_INSPECTION_DISCHARGECHUTESTATE_OUT,item.getAttributes());
        rentalEvent.beltCoverStateOut       = getStringValueForAttributeFromList(RENTAL_INSPECTION_BELTCOVERSTATE_OUT,item.getAttributes());
        rentalEvent.ropsStateOut            = getStringValueForAttributeFromList(RENTAL_INSPECTION_ROPSSTATE_OUT,item.getAttributes());
        rentalEvent.companyRepNotesOut       = getStringValueForAttributeFromList(RENTAL_COMPANY_NOTES_OUT,item.getAttributes());
        rentalEvent.renterRepNotesOut        = getStringValueForAttributeFromList(RENTAL_RENTER_NOTES_OUT,item.getAttributes());

        // Attributes Inspection IN
        rentalEvent.isFuelFull           = getIntValueForAttributeFromList(RENTAL_INSPECTION_FUEL_IS_FULL,item.getAttributes()) == 1 ? true : false;
        // Mirrors the out-side block but reads the unsuffixed attribute names.
        rentalEvent.gallonsInTank        = getIntValueForAttributeFromList(RENTAL_INSPECTION_FUEL_LEVEL,item.getAttributes());
        rentalEvent.isOilFull            = getIntValueForAttributeFromList(RENTAL_INSPECTION_OIL_IS_FULL,item.getAttributes()) == 1 ? true : false;
        rentalEvent.dateOnFilter         = getStringValueForAttributeFromList(RENTAL_INSPECTION_OIL_FILTER_DATE,item.getAttributes());
        rentalEvent.dischargeChuteState  = getStringValueForAttributeFromList(RENTAL_INSPECTION_DISCHARGECHUTESTATE,item.getAttributes());
        rentalEvent.beltCoverState       = getStringValueForAttributeFromList(RENTAL_INSPECTION_BELTCOVERSTATE,item.getAttributes());
        rentalEvent.ropsState            = getStringValueForAttributeFromList(RENTAL_INSPECTION_ROPSSTATE,item.getAttributes());
        rentalEvent.companyRepNotes       = getStringValueForAttributeFromList(RENTAL_COMPANY_NOTES,item.getAttributes());
        rentalEvent.renterRepNotes        = getStringValueForAttributeFromList(RENTAL_RENTER_NOTES,item.getAttributes());

        return rentalEvent;
    }
}
