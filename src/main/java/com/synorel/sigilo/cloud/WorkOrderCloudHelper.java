/*
 * Reads and writes work orders in the SimpleDB domain SigiloWorkOrderRequest, always scoped to the
 * account ID given at construction. Reads build a select expression, run it with consistent reads,
 * and turn each returned Item into a WorkOrder through convertItemToObject. pushObjectList goes
 * the other way: it turns each WorkOrder into a ReplaceableItem keyed by its cloudUUID and sends
 * them in batches of 25. The attribute names and the inherited helpers (ACCOUNT_ID_ATTRIBUTE,
 * addAttributeWithDefault and the get*ValueForAttributeFromList readers) come from
 * AmazonCloudSyncer and are shared by both directions.
 */
package com.synorel.sigilo.cloud;

import com.amazonaws.services.simpledb.AmazonSimpleDBClient;
import com.amazonaws.services.simpledb.model.BatchPutAttributesRequest;
import com.amazonaws.services.simpledb.model.Item;
import com.amazonaws.services.simpledb.model.ReplaceableAttribute;
import com.amazonaws.services.simpledb.model.ReplaceableItem;
import com.amazonaws.services.simpledb.model.SelectRequest;
import com.amazonaws.services.simpledb.model.SelectResult;
import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.dbo.WorkOrder;

import java.util.ArrayList;
import java.util.List;

public class WorkOrderCloudHelper extends AmazonCloudSyncer {
	
	/**
	 * Client used for every select and batch put; the caller supplies it already configured.
	 */
	protected AmazonSimpleDBClient sdbClient;
	/**
	 * Account whose items this helper sees: every query filters on it and every pushed item is
	 * stamped with it.
	 */
	String accountID;
	DatabaseHelper myDb;
	
	/**
	 * Domain that every query reads and every batch put writes.
	 */
	public static final String WORK_ORDER_DOMAIN = "SigiloWorkOrderRequest";
	
	/**
	 * Attribute names written by pushObjectList and read back by convertItemToObject; renaming one
	 * on only one side would make that field come back empty on the next read.
	 */
	public static final String EVENT_GROUP_TYPE = "EVENT_GROUP_TYPE";
	public static final String EVENT_TYPE_NAME = "EVENT_TYPE_NAME";
	public static final String EVENT_TYPE_REF = "EVENT_TYPE_REF";
	public static final String EQUIPMENT_REF_UUID = "EQUIPMENT_REF_UUID";
	public static final String DATE_REQUESTED = "DATE_REQUESTED";
	public static final String DUE_DATE = "DUE_DATE";
	public static final String REQUEST_NOTES = "REQUEST_NOTES";
	public static final String IS_COMPLETED = "IS_COMPLETED";
	public static final String COMPLETION_TIME = "COMPLETION_TIME";
	public static final String COMPLETED_EVENT_UUID = "COMPLETED_EVENT_UUID";
	public static final String WORK_ORDER_NUMBER = "WORK_ORDER_NUMBER";

	/**
	 * These two attribute names are stored in lower camel case exactly as written, unlike the
	 * upper-case ones above.
	 */
	public static final String assignedEmployeeName = "assignedEmployeeName";
	public static final String assignedEmployeeUUID = "assignedEmployeeUUID";
	
	public WorkOrderCloudHelper(AmazonSimpleDBClient sdbClient, String accountID, DatabaseHelper myDb) {
		this.sdbClient = sdbClient;
		this.accountID = accountID;
		this.myDb = myDb;
	}
	
	// Doubles single quotes so a value can't break out of its quoted literal in a select expression
	private static String escapeValue(String value) {
		// Example: O'Brien becomes O''Brien. A null input returns null, and string concatenation
		// then inserts the text "null" into the query.
		return value == null ? null : value.replace("'", "''");
	}
	
	public WorkOrder getObjectByUUID(String uuid){
		// Matches on both the item name and the account, so an item with this UUID under another
		// account is not returned.
		String query = "select * from " + WORK_ORDER_DOMAIN + " where itemName() = " + "'" + escapeValue(uuid) + "' and " +
				ACCOUNT_ID_ATTRIBUTE + " = '" + escapeValue(accountID) + "'";
		
		// A consistent read makes items written by a just-finished batch put visible to this
		// query.
		SelectRequest selectRequest = new SelectRequest(query).withConsistentRead(true);
		selectRequest.setNextToken(null);
		SelectResult result = sdbClient.select(selectRequest);
		String nextToken = result.getNextToken();
		
		// Returns null when nothing matches; otherwise only the first item is converted, since an
		// item name identifies at most one item.
		if(result.getItems().size() == 0){
			return null;
		}
		
		return convertItemToObject(result.getItems().get(0));
	}
	
	/**
	 * Returns every work order for the account, gathered across all result pages; an account with
	 * no items gives an empty list.
	 */
	public ArrayList<WorkOrder> getObjectList(){
		 String query = "select * from " + WORK_ORDER_DOMAIN + " where " + ACCOUNT_ID_ATTRIBUTE + " = '" + escapeValue(accountID) + "'";
		 
		 ArrayList<WorkOrder> objectList = new ArrayList<WorkOrder>();
		 
		 SelectRequest selectRequest = new SelectRequest(query).withConsistentRead(true);

	        String nextToken = null;
	        do    
	        {
	            // A null token on the first pass starts at the beginning; each later pass resumes
	            // where the last page ended, and the loop stops once the service returns no token.
	            selectRequest.setNextToken(nextToken);
	            SelectResult result = sdbClient.select(selectRequest);
	            nextToken = result.getNextToken();
	            objectList.addAll(convertitemListToObjectList(result.getItems()));
	        } while (nextToken != null);

	        return objectList;
	}
	
	/**
	 * Returns false as soon as any batch call throws, and batches already sent before the failure
	 * stay written. An empty list sends nothing and returns true.
	 */
	public boolean pushObjectList(ArrayList<WorkOrder> objectList) {
		List<ReplaceableItem> batch = new ArrayList<ReplaceableItem>();
		
		for(int i =0; i < objectList.size(); i++){
			WorkOrder deviceEntry = objectList.get(i);
			ArrayList<ReplaceableAttribute> list = new ArrayList<ReplaceableAttribute>(10);
			
			addAttributeWithDefault(list, EVENT_GROUP_TYPE, deviceEntry.eventGroupType, "MAINTENANCE");
			addAttributeWithDefault(list, EVENT_TYPE_NAME, deviceEntry.eventName, "");
			addAttributeWithDefault(list, EVENT_TYPE_REF, deviceEntry.eventTypeRef, "-1");
			addAttributeWithDefault(list, EQUIPMENT_REF_UUID, deviceEntry.equipmentRefUUID, "-1");
			addAttributeWithDefault(list, DATE_REQUESTED, String.valueOf(deviceEntry.dateRequested), "0");
			addAttributeWithDefault(list, DUE_DATE, String.valueOf(deviceEntry.dueDate), "0");
			addAttributeWithDefault(list, REQUEST_NOTES, deviceEntry.requestNotes, "");
			// Booleans go out as "1" or "0"; convertItemToObject reads them back as true only when
			// the value parses to 1.
			addAttributeWithDefault(list, IS_COMPLETED, deviceEntry.isCompleted?"1":"0", "0");
			addAttributeWithDefault(list, COMPLETION_TIME, String.valueOf(deviceEntry.completionTime), "0");
			addAttributeWithDefault(list, COMPLETED_EVENT_UUID, deviceEntry.completedEventUUID, "-1");
			addAttributeWithDefault(list, WORK_ORDER_NUMBER, deviceEntry.workOrderNumber, "");
			addAttributeWithDefault(list, "SYNC_TIMESTAMP", String.valueOf(deviceEntry.syncTimestamp), "0");	
			// Stamping the account ID is what lets getObjectList and getObjectByUUID find this
			// item later.
			addAttributeWithDefault(list, ACCOUNT_ID_ATTRIBUTE, accountID, "");
			addAttributeWithDefault(list, "IS_DELETED", deviceEntry.isDeleted ?"1":"0", "0");
			
			addAttributeWithDefault(list, assignedEmployeeUUID, deviceEntry.assignedEmployeeUUID, "");
			addAttributeWithDefault(list, assignedEmployeeName, deviceEntry.assignedEmployeeName, "");
			
			// cloudUUID becomes the item name, which getObjectByUUID matches through itemName();
			// pushing the same UUID again replaces that item's attributes.
			batch.add(new ReplaceableItem(deviceEntry.cloudUUID, list));
	       
	    }
		
		try{
			// Subdivide Batch list into chunks of 25
			for(int y = 0; y < Math.ceil(batch.size() / 25.0); y++){
				BatchPutAttributesRequest toPush;
				if((y+1)*25 > batch.size()){
					toPush = new BatchPutAttributesRequest(WORK_ORDER_DOMAIN, batch.subList(y*25, (y*25 + batch.size()%25)));
				}
				else{
					toPush = new BatchPutAttributesRequest(WORK_ORDER_DOMAIN, batch.subList(y*25, (y+1)*25));	
				}
				
				// Send batch request
				sdbClient.batchPutAttributes(toPush);
			}
			
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Converts each item in order; the returned list has the same size as the input.
	 */
	protected List<WorkOrder> convertitemListToObjectList(List<Item> itemList) {
		List<WorkOrder> returnValues = new ArrayList<WorkOrder>(itemList.size());
		for(Item item : itemList){
			returnValues.add(convertItemToObject(item));
		}
		return returnValues;
	}
	
	/**
	 * The item name becomes cloudUUID; IS_DELETED and IS_COMPLETED are set true only when the
	 * stored value reads as the integer 1.
	 */
	protected WorkOrder convertItemToObject(Item item) {
		WorkOrder order = new WorkOrder();
			order.cloudUUID = item.getName();
			order.syncTimestamp = getLongValueForAttributeFromList("SYNC_TIMESTAMP", item.getAttributes());
			order.isDeleted = (getIntValueForAttributeFromList("IS_DELETED", item.getAttributes()) == 1);
			
			order.eventGroupType = getStringValueForAttributeFromList(EVENT_GROUP_TYPE, item.getAttributes());
			order.eventName = getStringValueForAttributeFromList(EVENT_TYPE_NAME, item.getAttributes());
			order.eventTypeRef = getStringValueForAttributeFromList(EVENT_TYPE_REF, item.getAttributes());
			order.equipmentRefUUID = getStringValueForAttributeFromList(EQUIPMENT_REF_UUID, item.getAttributes());
			order.dateRequested = getLongValueForAttributeFromList(DATE_REQUESTED, item.getAttributes());
			order.dueDate = getLongValueForAttributeFromList(DUE_DATE, item.getAttributes());
			order.requestNotes = getStringValueForAttributeFromList(REQUEST_NOTES, item.getAttributes());
			order.isCompleted = (getIntValueForAttributeFromList(IS_COMPLETED, item.getAttributes()) == 1);
			order.completionTime = getLongValueForAttributeFromList(COMPLETION_TIME, item.getAttributes());
			order.completedEventUUID = getStringValueForAttributeFromList(COMPLETED_EVENT_UUID, item.getAttributes());
			order.workOrderNumber = getStringValueForAttributeFromList(WORK_ORDER_NUMBER, item.getAttributes());
			order.assignedEmployeeName = getStringValueForAttributeFromList(assignedEmployeeName, item.getAttributes());
			order.assignedEmployeeUUID = getStringValueForAttributeFromList(assignedEmployeeUUID, item.getAttributes());
		return order;
	}

}
