/*
 * Uploads GPS alarms to the SimpleDB domain Alert and deletes single alarm items from it. Each
 * alarm becomes an item named by its cloud UUID. The item holds its alert type, speed, time,
 * battery, position, cleared flag, sync timestamp and equipment reference, and items go out in
 * batches of at most 25. The client given to the constructor serves both operations.
 */
package com.synorel.sigilo.cloud;

import com.amazonaws.services.simpledb.AmazonSimpleDBClient;
import com.amazonaws.services.simpledb.model.BatchPutAttributesRequest;
import com.amazonaws.services.simpledb.model.DeleteAttributesRequest;
import com.amazonaws.services.simpledb.model.ReplaceableAttribute;
import com.amazonaws.services.simpledb.model.ReplaceableItem;
import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.dbo.Alarm;

import java.util.ArrayList;
import java.util.List;

public class GPSAlertCloudHelper extends AmazonCloudSyncer{
    public static final String EQUIP_REF_UUID = "EQUIP_REF_UUID";
    /**
     * Stored attribute names are these lower-case keys, and the alarm's checked field is stored
     * under the name "cleared".
     */
    private static final String KEY_ALERT = "alert";
    private static final String KEY_SPEED = "speed";
    private static final String KEY_TIME = "time";
    private static final String KEY_BATTERY = "battery";
    private static final String KEY_LAT = "lat";
    private static final String KEY_LON = "long";
    private static final String KEY_CHECKED = "cleared";

    protected AmazonSimpleDBClient sdbClient;
    String accountID;
    DatabaseHelper myDb;

    public GPSAlertCloudHelper(AmazonSimpleDBClient sdbClient, String accountID, DatabaseHelper dbHelper) {
        this.sdbClient = sdbClient;
        this.accountID = accountID;
        this.myDb = dbHelper;
    }

    public void deleteAlarm(String alarmUUID) {
        // A delete request with no attributes removes the whole item named by the alarm UUID.
        DeleteAttributesRequest request = new DeleteAttributesRequest("Alert", alarmUUID);
        sdbClient.deleteAttributes(request);
    }

    public boolean pushAlertList(ArrayList<Alarm> alarmList) {
        ArrayList<ReplaceableItem> items = new ArrayList<>();

        for (int i = 0; i < alarmList.size(); i++) {
            Alarm alarm = alarmList.get(i);
            try {
                List<ReplaceableAttribute> record = new ArrayList<>(10);

                // A NullCloudFieldException while building a record drops that alarm from the
                // upload without stopping the loop.
                addAttributeThrowIfExpected(record, KEY_ALERT, alarm.alertType,false);
                addAttributeThrowIfExpected(record, KEY_SPEED, alarm.speed,false);
                addAttributeThrowIfExpected(record, KEY_TIME, "" + alarm.time,false);
                addAttributeThrowIfExpected(record, KEY_BATTERY, alarm.battery,false);
                // Latitude, longitude, time and the checked flag are turned into text by
                // concatenation before they are stored.
                addAttributeThrowIfExpected(record, KEY_LAT, "" + alarm.lat,false);
                addAttributeThrowIfExpected(record, KEY_LON, "" + alarm.lon,false);
                addAttributeThrowIfExpected(record, KEY_CHECKED, "" + alarm.checked,false);
                addAttributeThrowIfExpected(record, "SYNC_TIMESTAMP", alarm.syncTimestamp + "",true);
                addAttributeThrowIfExpected(record, EQUIP_REF_UUID, alarm.equipmentUUID,true);

                ReplaceableItem item = new ReplaceableItem(alarm.cloudUUID, record);

                items.add(item);
            } catch (NullCloudFieldException ncfe) {
            }
        }

        try {
            int i = 0; //batch position

            // This runs ceil(n/25) batches; for example, 51 alarms give batches of 25, 25 and 1.
            while (i < Math.ceil((double) items.size() / 25)) //25 is the maximum number to send each batch for simpledb
            {
                BatchPutAttributesRequest batchPutAttributesRequest;

                // For the last, partial batch the end index reduces to items.size().
                if (((i + 1) * 25) > items.size())
                    batchPutAttributesRequest = new BatchPutAttributesRequest("Alert", items.subList(i * 25, i * 25 + items.size() - (i * 25)));
                else
                    batchPutAttributesRequest = new BatchPutAttributesRequest("Alert", items.subList(i * 25, (i + 1) * 25));

                sdbClient.batchPutAttributes(batchPutAttributesRequest);
                i++;
            }

        } catch (Exception e) {
            // Returning false here can still leave earlier batches stored in the domain.
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
