/*
 * Stores and reads maintenance records as items in the SimpleDB "MaintenanceRecord" domain, scoped
 * to one account. Lookups and listings filter on the account attribute, with quotes doubled, and
 * page through results until no next token is left. Pushing turns each record into attributes,
 * including the linked event's name looked up from the local database, skips records that throw
 * NullCloudFieldException, and writes the rest in batches of 25. Reading maps each item's
 * attributes back onto a new MaintenanceRecord, with the deleted flag stored as "1" or "0".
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
import com.synorel.sigilo.dbo.MaintenanceRecord;

import java.util.ArrayList;
import java.util.List;

public class MaintenanceRecordCloudSyncer extends AmazonCloudSyncer{
	public static final String COLUMN_CLOUD_UUID = "FOREIGN_UUID";
	/**
	 * These strings are the attribute names in the domain. Renaming one stops existing items from
	 * mapping onto that field.
	 */
	public static final String COLUMN_LAST_DONE_AT_HOUR = "LAST_DONE_AT_HOUR";
	public static final String COLUMN_SCHEDULE_HOURS = "SCHEDULE_HOURS";
	public static final String COLUMN_EQUIPMENT_REF_UUID = "EQUIPMENT_REF_UUID";
	public static final String COLUMN_EVENT_REF_UUID = "EVENT_REF_UUID";
	public static final String COLUMN_EVENT_NAME = "EVENT_NAME";
	public static final String COLUMN_SYNC_TIMESTAMP = "SYNC_TIMESTAMP";
	public static final String COLUMN_IS_DELETED = "IS_DELETED";
	public static final String COLUMN_DELETE_TIMESTAMP = "DELETE_TIMESTAMP";
	public static final String COLUMN_LAST_DONE_AT_TIME = "LAST_DONE_AT_TIME";
	public static final String COLUMN_SCHEDULE_TYPE = "SCHEDULE_TYPE";
	public static final String COLUMN_SCHEDULE_DAYS = "SCHEDULE_DAYS";
	
	protected AmazonSimpleDBClient sdbClient;
	String accountID;
	DatabaseHelper myDb;

	public MaintenanceRecordCloudSyncer(AmazonSimpleDBClient sdbClient, String accountID, DatabaseHelper myDb) {
		this.sdbClient = sdbClient;
		this.accountID = accountID;
		this.myDb = myDb;
	}

	// Doubles single quotes so a value cannot break out of a quoted SimpleDB select literal.
	private static String escapeSelectValue(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Requires both the item name and the account to match, so another account's record gives
	 * null. Only the first item of the first page is converted.
	 */
	public MaintenanceRecord getMaintenanceRecordByUUID(String uuid) {
		String query = "select * from MaintenanceRecord where itemName() = '"+escapeSelectValue(uuid)+"' and "+ACCOUNT_ID_ATTRIBUTE+" = '"+escapeSelectValue(accountID)+"'";
		SelectRequest sr = new SelectRequest(query).withConsistentRead(true);
		sr.setNextToken(null);
		SelectResult sresult = sdbClient.select(sr);
		String nextToken = sresult.getNextToken();
		if(sresult.getItems().size() == 0)
			return null;
		
		else {
			return convertItemToMaintenanceRecord(sresult.getItems().get(0));
		}
	}
	
	/**
	 * No attributes are listed, so the whole item is removed. The account is not checked.
	 */
	public void deleteMaintenanceRecord(String uuid) {
		DeleteAttributesRequest dar = new DeleteAttributesRequest("MaintenanceRecord",uuid);
		sdbClient.deleteAttributes(dar);
	}
	
	public ArrayList<MaintenanceRecord> getMaintenanceRecordList() {
		
		// Each pass sends the token from the last result, starting with null, and stops once
		// SimpleDB returns no token.
		String query = "select * from MaintenanceRecord where "+ACCOUNT_ID_ATTRIBUTE+" = '"+escapeSelectValue(accountID)+"'";
		ArrayList<MaintenanceRecord> outrecords = new ArrayList<MaintenanceRecord>();
		
		SelectRequest sr = new SelectRequest(query).withConsistentRead(true);
		String nextToken = null;
		
		do {
			sr.setNextToken(nextToken);
			SelectResult sresult = sdbClient.select(sr);
			nextToken = sresult.getNextToken();
			List<MaintenanceRecord> tempList = convertItemListToMaintenanceRecordList(sresult.getItems());
			outrecords.addAll(tempList);
		} while(nextToken != null);
		
		return outrecords;
	}
	
	/**
	 * Returns false only if a batch put throws, and batches already sent stay written. Records
	 * skipped for NullCloudFieldException do not affect the result.
	 */
	public boolean pushMaintenanceRecordList(ArrayList<MaintenanceRecord> records) {

		ArrayList<ReplaceableItem> recordsToPush = new ArrayList<ReplaceableItem>();
		for(int i = 0; i < records.size(); i++) {
			MaintenanceRecord m = records.get(i);
			
			try {
				
				List<ReplaceableAttribute> prop = new ArrayList<ReplaceableAttribute>(10);
				
				// Falls back to "unknown" when no linked event type is found, so an event name is
				// always written next to the event UUID.
				String eventName = "unknown";
				EquipmentEventType et = m.getLinkedEvent(myDb);
				if (et != null)
					eventName = et.eventTypeName;
				
				addAttributeThrowIfExpected(prop,COLUMN_LAST_DONE_AT_HOUR,""+m.lastDoneAtHour,false);
				addAttributeThrowIfExpected(prop,COLUMN_SCHEDULE_HOURS,""+m.doEveryHourAmount,false);
				// Only the equipment UUID passes true as the last argument; every other field is
				// added with false.
				addAttributeThrowIfExpected(prop,COLUMN_EQUIPMENT_REF_UUID,m.equipmentUUID,true);
				// String concatenation turns a null event UUID into the text "null".
				addAttributeThrowIfExpected(prop,COLUMN_EVENT_REF_UUID,""+m.eventUUID,false);
				addAttributeThrowIfExpected(prop,COLUMN_EVENT_NAME,eventName,false);
				addAttributeThrowIfExpected(prop,COLUMN_SYNC_TIMESTAMP,""+m.syncTimestamp,false);
				// Written as "1" or "0"; the reader treats only "1" as deleted.
				addAttributeThrowIfExpected(prop,COLUMN_IS_DELETED,""+(m.isDeleted ? "1" : "0"),false);
				addAttributeThrowIfExpected(prop,COLUMN_DELETE_TIMESTAMP,""+m.deleteTime,false);
				addAttributeThrowIfExpected(prop,COLUMN_SCHEDULE_TYPE,""+m.maintenanceRecordType,false);
				addAttributeThrowIfExpected(prop,COLUMN_SCHEDULE_DAYS,""+m.scheduleDays,false);
				addAttributeThrowIfExpected(prop,COLUMN_LAST_DONE_AT_TIME,""+m.lastDoneAtDate,false);
				// Added directly with the SDK's replace flag set to true, so a push overwrites the
				// account value instead of adding a second one. A null account ID would be written
				// as the text "null".
				prop.add(new ReplaceableAttribute(ACCOUNT_ID_ATTRIBUTE, ""+accountID,Boolean.TRUE));
				recordsToPush.add(new ReplaceableItem(m.cloudUUID, prop));
			} catch (NullCloudFieldException e) {
				continue;
			}
			
		}
		
		try {

			// SimpleDB accepts at most 25 items per batch put.
			for(int i = 0; i <  Math.ceil((double)recordsToPush.size()/25.0); i++) {
				BatchPutAttributesRequest bprRequest;
				if((i+1)*25 > recordsToPush.size()) {
					bprRequest = new BatchPutAttributesRequest("MaintenanceRecord", recordsToPush.subList(i*25,i*25+recordsToPush.size()%25));
				}
				else {
					bprRequest = new BatchPutAttributesRequest("MaintenanceRecord", recordsToPush.subList(i*25,(i+1)*25));
				}
				sdbClient.batchPutAttributes(bprRequest);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Keeps the item order; an empty list gives an empty list.
	 */
	protected List<MaintenanceRecord> convertItemListToMaintenanceRecordList(List<Item> itemList) {
		
		List<MaintenanceRecord> outVal = new ArrayList<MaintenanceRecord>(itemList.size());
		
		for (Item item : itemList) {
			outVal.add(convertItemToMaintenanceRecord(item));
		}
		
		return outVal;
	}
	
	/**
	 * The item name becomes cloudUUID. The event name stored at push time is not read back here.
	 */
	protected MaintenanceRecord convertItemToMaintenanceRecord(Item item) {
		
		MaintenanceRecord m = new MaintenanceRecord();
		
		m.cloudUUID = item.getName();
		m.lastDoneAtHour = getIntValueForAttributeFromList(COLUMN_LAST_DONE_AT_HOUR,item.getAttributes());
		m.doEveryHourAmount = getIntValueForAttributeFromList(COLUMN_SCHEDULE_HOURS,item.getAttributes());
		m.equipmentUUID = getStringValueForAttributeFromList(COLUMN_EQUIPMENT_REF_UUID,item.getAttributes());
		m.eventUUID = getStringValueForAttributeFromList(COLUMN_EVENT_REF_UUID,item.getAttributes());
		m.syncTimestamp = getLongValueForAttributeFromList(COLUMN_SYNC_TIMESTAMP,item.getAttributes());
		// Only the exact text "1" sets isDeleted; "0" or any other text leaves it false.
		m.isDeleted = getStringValueForAttributeFromList(COLUMN_IS_DELETED,item.getAttributes()).equals("1");
		m.deleteTime = getLongValueForAttributeFromList(COLUMN_DELETE_TIMESTAMP,item.getAttributes());
		m.maintenanceRecordType = getIntValueForAttributeFromList(COLUMN_SCHEDULE_TYPE, item.getAttributes());
		m.scheduleDays = getLongValueForAttributeFromList(COLUMN_SCHEDULE_DAYS, item.getAttributes());
		m.lastDoneAtDate = getLongValueForAttributeFromList(COLUMN_LAST_DONE_AT_TIME, item.getAttributes());
		return m;
	}
}
