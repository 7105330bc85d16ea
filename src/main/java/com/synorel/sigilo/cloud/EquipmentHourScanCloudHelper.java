/*
 * Uploads equipment hour scans to the SimpleDB domain EquipmentHourScan and maps items from that
 * domain back into EquipmentHourScan objects. Each scan becomes one item named by its cloud UUID.
 * The item holds the hours, scan time, equipment and employee references, sync timestamp and
 * account ID, and items are sent in batches of at most 25. The converters read the same attribute
 * names back, so the constants here define the stored layout in both directions.
 */
package com.synorel.sigilo.cloud;

import com.amazonaws.services.simpledb.AmazonSimpleDBClient;
import com.amazonaws.services.simpledb.model.BatchPutAttributesRequest;
import com.amazonaws.services.simpledb.model.Item;
import com.amazonaws.services.simpledb.model.ReplaceableAttribute;
import com.amazonaws.services.simpledb.model.ReplaceableItem;
import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.dbo.EquipmentHourScan;

import java.util.ArrayList;
import java.util.List;

public class EquipmentHourScanCloudHelper extends AmazonCloudSyncer {
    /**
     * These attribute names are shared by the writer and the converters; changing one stops items
     * already stored from being read correctly.
     */
    public static final String HOURS = "HOURS";
    public static final String SCAN_TIMESTAMP = "SCAN_TIMESTAMP";
    public static final String EQUIPMENT_REF_UUID = "EQUIPMENT_REF_UUID";
    public static final String REFERENCE_NUMBER = "REFERENCE_NUMBER";
    public static final String EMPLOYEE_UUID = "EMPLOYEE_UUID";
    public static final String EMPLOYEE_NAME = "EMPLOYEE_NAME";

    protected AmazonSimpleDBClient sdbClient;
    String accountID;
    DatabaseHelper myDb;

    public EquipmentHourScanCloudHelper(AmazonSimpleDBClient sdbClient, String accountID, DatabaseHelper dbHelper)
    {
        this.sdbClient=sdbClient; this.accountID=accountID; this.myDb=dbHelper;;
    }

    public boolean pushEquipmentHourScanList(ArrayList<EquipmentHourScan> equipmentHourScans)
    {
        ArrayList<ReplaceableItem> items = new ArrayList<>();

        for(int i=0;i<equipmentHourScans.size();i++)
        {
            EquipmentHourScan equipmentHourScan = equipmentHourScans.get(i);

            List<ReplaceableAttribute> record = new ArrayList<>(10);

            // The true flag makes each value replace any existing value of that attribute instead
            // of being added beside it, so pushing a scan again overwrites its item's values.
            record.add(new ReplaceableAttribute(HOURS, "" + equipmentHourScan.hours, true));
            record.add(new ReplaceableAttribute(SCAN_TIMESTAMP, "" + equipmentHourScan.dateTimestamp, true));
            record.add(new ReplaceableAttribute(EQUIPMENT_REF_UUID, equipmentHourScan.equipmentUUID, true));
            record.add(new ReplaceableAttribute(REFERENCE_NUMBER, equipmentHourScan.referenceNumber, true));
            record.add(new ReplaceableAttribute(EMPLOYEE_UUID, equipmentHourScan.employeeUUID, true));
            record.add(new ReplaceableAttribute(EMPLOYEE_NAME, equipmentHourScan.employeeName, true));
            record.add(new ReplaceableAttribute("SYNC_TIMESTAMP", equipmentHourScan.syncTimestamp + "", true));
            record.add(new ReplaceableAttribute(ACCOUNT_ID_ATTRIBUTE, "" + accountID, true));
            // The scan's cloud UUID is the item name, which convertItemToObject reads back into
            // cloudUUID.
            ReplaceableItem item = new ReplaceableItem(equipmentHourScan.cloudUUID, record);

            items.add(item);
        }

        try {
            int i=0; //batch position

            // This is the same split as the other uploads: ceil(n/25) batches. For example, 30
            // scans give a batch of 25 and then one of 5, while zero scans send nothing and return
            // true.
            while(i<Math.ceil((double)items.size()/25)) //25 is the maximum number to send each batch for simpledb
            {
                BatchPutAttributesRequest batchPutAttributesRequest;

                // On the last, partial batch the end index i*25+size-i*25 works out to
                // items.size().
                if(((i+1)*25) > items.size())
                    batchPutAttributesRequest = new BatchPutAttributesRequest("EquipmentHourScan", items.subList(i*25, i*25+items.size()-(i*25)));
                else
                    batchPutAttributesRequest = new BatchPutAttributesRequest("EquipmentHourScan", items.subList(i*25, (i+1)*25));

                sdbClient.batchPutAttributes(batchPutAttributesRequest);
                i++;
            }

        }catch (Exception e){
            // A failed batch ends the upload with false, although earlier batches have already
            // been stored.
            e.printStackTrace();
            return false;
        }

        return true;
    }

    protected List<EquipmentHourScan> convertItemListToObject(List<Item> itemL) {
        List<EquipmentHourScan> convL = new ArrayList<>(itemL.size());
        for (Item i : itemL) {
            convL.add(convertItemToObject(i));
        }

        return convL;
    }

    protected EquipmentHourScan convertItemToObject(Item i) {
        EquipmentHourScan result = new EquipmentHourScan();
        // The row id is -1 and hasBeenSynced starts false, so the result carries no local row id.
        result.rowId = -1;
        // Hours are parsed as an int and the scan time as a long, matching the numbers that
        // pushEquipmentHourScanList writes as text.
        result.hours = getIntValueForAttributeFromList(HOURS, i.getAttributes());
        result.dateTimestamp = getLongValueForAttributeFromList(SCAN_TIMESTAMP, i.getAttributes());
        result.equipmentUUID = getStringValueForAttributeFromList(EQUIPMENT_REF_UUID, i.getAttributes());
        result.referenceNumber = getStringValueForAttributeFromList(REFERENCE_NUMBER, i.getAttributes());
        result.employeeUUID = getStringValueForAttributeFromList(EMPLOYEE_UUID, i.getAttributes());
        result.employeeName = getStringValueForAttributeFromList(EMPLOYEE_NAME, i.getAttributes());
        result.syncTimestamp = getLongValueForAttributeFromList("SYNC_TIMESTAMP", i.getAttributes());
        result.cloudUUID = i.getName();
        result.hasBeenSynced = false;
        // isDeleted is true only when IS_DELETED holds exactly the text "1".
        result.isDeleted =  getStringValueForAttributeFromList("IS_DELETED", i.getAttributes()).equals("1");
        return result;
    }

}
