/*
 * Reads and writes event-type records in the SimpleDB domain EquipmentEventType for one account.
 * Lookups use consistent-read select expressions, either by item name or by the account attribute,
 * and each returned Item is mapped to an EquipmentEventType through the converter methods at the
 * bottom. Uploads turn each local record into a ReplaceableItem keyed by its cloud UUID and send
 * them in batches of at most 25, while a single delete removes a whole item by name. The client
 * and account ID come from the constructor and are shared by every call.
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
import com.synorel.sigilo.dbo.EquipmentEventType;

import java.util.ArrayList;
import java.util.List;

public class EquipmentEventTypeCloudSyncer extends AmazonCloudSyncer{
    public static final String ID = "_id";
    /**
     * These attribute names are used both when writing items and when reading them back, so a
     * rename has to change both directions.
     */
    public static final String EVENT_TYPE_NAME = "TYPE";
    public static final String EVENT_GROUP_TYPE = "GROUPTYPE";

    protected AmazonSimpleDBClient sdbClient;
    String accountID;
    DatabaseHelper myDb;

    public EquipmentEventTypeCloudSyncer(AmazonSimpleDBClient sdbClient, String accountID, DatabaseHelper dbHelper)
    {
        this.sdbClient=sdbClient; this.accountID=accountID; this.myDb=dbHelper;;
    }

    public EquipmentEventType getEquipmentEventTypeByUUID(String uuid)
    {
        // single quotes are escaped by doubling them in SimpleDB select expressions
        String selectExpression = "select * from EquipmentEventType where itemName() = '" + String.valueOf(uuid).replace("'", "''") + "'";

        // Consistent read makes a record written just before this call visible to the lookup.
        SelectRequest selectRequest = new SelectRequest(selectExpression).withConsistentRead(true);
        SelectResult result;

        selectRequest.setNextToken(null);
        result = sdbClient.select(selectRequest);

        String nextToken = result.getNextToken();

        // An unknown UUID yields null rather than an exception; only the first item is converted,
        // and since item names are unique within a domain at most one can match.
        if(result.getItems().size() == 0)
            return null;

        return convertItemToEquipmentEventType(result.getItems().get(0));
    }

    public void deleteEquipmentEventType(String UUID)
    {
        // Delete the item
        DeleteAttributesRequest deleteRequest = new DeleteAttributesRequest("EquipmentEventType",UUID);
        // Deleting with no attribute list removes every attribute and so the whole item; the UUID
        // is the item name written by pushEquipmentEventTypeList.
        sdbClient.deleteAttributes(deleteRequest);
    }

    public ArrayList<EquipmentEventType> getEquipmentEventTypeList()
    {

        // Only items whose account attribute equals this syncer's account ID are listed;
        // apostrophes in the ID are doubled so the quoted literal stays intact.
        String selectExpression = "select * from EquipmentEventType where " + ACCOUNT_ID_ATTRIBUTE + " = '" + String.valueOf(accountID).replace("'", "''") + "'";
        ArrayList<EquipmentEventType> equipmentEventTypeList = new ArrayList<>();
        SelectRequest selectRequest = new SelectRequest(selectExpression).withConsistentRead(true);
        SelectResult result;
        String nextToken = null;

        // Execute the query until there are no more records
        do
        {
            // SimpleDB returns results a page at a time. Passing back the previous page's token
            // continues from where it stopped, and the null token on the first pass starts at the
            // beginning. The loop ends on a page with no token, so every page is appended to the
            // list.
            selectRequest.setNextToken(nextToken);
            result = sdbClient.select(selectRequest);

            nextToken = result.getNextToken();
            equipmentEventTypeList.addAll(convertItemListToEquipmentEventTypeList(result.getItems()));

        } while (nextToken != null);

        return equipmentEventTypeList;
    }

    public boolean pushEquipmentEventTypeList(ArrayList<EquipmentEventType> equipmentEventTypes)
    {
        ArrayList<ReplaceableItem> items = new ArrayList<>();

        for(int i=0;i<equipmentEventTypes.size();i++)
        {
            EquipmentEventType equipmentEventType = equipmentEventTypes.get(i);

            try
            {
                List<ReplaceableAttribute> record = new ArrayList<>(4);

                // Concatenation turns a null name into the text "null". A record for which the
                // helper throws NullCloudFieldException is skipped by the empty catch, so the
                // upload can hold fewer items than the input list.
                addAttributeThrowIfExpected(record, EVENT_TYPE_NAME, "" + equipmentEventType.eventTypeName, false);
                addAttributeThrowIfExpected(record, EVENT_GROUP_TYPE, equipmentEventType.eventGroupType + "", false);
                addAttributeThrowIfExpected(record, "SYNC_TIMESTAMP", equipmentEventType.syncTimestamp + "", false);
                addAttributeThrowIfExpected(record, ACCOUNT_ID_ATTRIBUTE, accountID + "", false);

                // The cloud UUID becomes the item name, so pushing the same UUID again targets
                // that same item instead of creating a second one.
                ReplaceableItem item = new ReplaceableItem(equipmentEventType.cloudUUID, record);

                items.add(item);
            }
            catch (NullCloudFieldException ncfe){}
        }

        try {
            int i=0; //batch position

            // The loop runs ceil(n/25) times. For 60 items that is 3 batches covering 0–25, 25–50
            // and 50–60; for an empty list it runs zero times and the method still returns true.
            while(i<Math.ceil((double)items.size()/25)) //25 is the maximum number to send each batch for simpledb
            {
                BatchPutAttributesRequest batchPutAttributesRequest;

                // For the last, partial batch the end index i*25+size-i*25 reduces to
                // items.size().
                if(((i+1)*25) > items.size())
                    batchPutAttributesRequest = new BatchPutAttributesRequest("EquipmentEventType", items.subList(i*25, i*25+items.size()-(i*25)));
                else
                    batchPutAttributesRequest = new BatchPutAttributesRequest("EquipmentEventType", items.subList(i*25, (i+1)*25));

                sdbClient.batchPutAttributes(batchPutAttributesRequest);
                i++;
            }

        }catch (Exception e){
            // Any failure stops the remaining batches, but batches already sent stay stored, so
            // false can follow a partial upload.
            e.printStackTrace();
            return false;
        }

        return true;
    }

    protected List<EquipmentEventType> convertItemListToEquipmentEventTypeList(List<Item> itemL) {
        List<EquipmentEventType> convL = new ArrayList<>(itemL.size());
        for (Item i : itemL) {
            convL.add(convertItemToEquipmentEventType(i));
        }

        return convL;
    }

    protected EquipmentEventType convertItemToEquipmentEventType(Item i) {
        // Attributes are looked up by name in the item's attribute list; the item name, not an
        // attribute, supplies the cloud UUID.
        String eventTypeName = getStringValueForAttributeFromList(EVENT_TYPE_NAME, i.getAttributes());

        String eventGroupType = getStringValueForAttributeFromList(EVENT_GROUP_TYPE, i.getAttributes());

        String cloud_uuid = i.getName();

        long sync_timestamp = getLongValueForAttributeFromList("SYNC_TIMESTAMP", i.getAttributes());

        // -1 is passed as the row id, so the result is not tied to any local database row.
        EquipmentEventType result = new EquipmentEventType(-1, eventTypeName, eventGroupType, cloud_uuid, sync_timestamp);

        // cloudDeleted is set only when IS_DELETED reads as exactly 1.
        result.cloudDeleted = getIntValueForAttributeFromList("IS_DELETED", i.getAttributes()) == 1;


        return result;
    }

}
