/*
 * Stores and reads GPS position entries as items in the SimpleDB "GPSInfo" domain, scoped to one
 * account. Reads build a select query that filters on the account attribute, with single quotes
 * doubled. They page through the results with next tokens and turn each Item into a GPSEntry by
 * reading its attributes by key. Writes build an attribute list for each entry, skip entries whose
 * list building throws NullCloudFieldException, and send the rest in batches of 25. The client,
 * account ID and database helper are set once in the constructor and shared by every call.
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
import com.synorel.sigilo.dbo.GPSEntry;

import java.util.ArrayList;
import java.util.List;

public class GPSCloudHelper extends AmazonCloudSyncer {

	public static final String FOREIGN_UUID = "FOREIGN_UUID";
	private static final String KEY_ROWID = "_id";
	private static final String KEY_CHECKED = "cleared";
	private static final String KEY_REFID = "refID";
	private static final String KEY_LAT = "lat";
	private static final String KEY_LON = "long";
	private static final String KEY_SPEED = "speed";
	private static final String KEY_TIME = "time";
	private static final String KEY_BATTERY = "battery";
	private static final String KEY_ALERT = "alert";
	public static final String EQUIP_REF_UUID = "EQUIP_REF_UUID";
	public static final String SYNC_TIMESTAMP = "SYNC_TIMESTAMP";
	private static final String KEY_MOBILE_COUNTRY_CODE = "mcc";
	private static final String KEY_MOBILE_NETWORK_CODE = "mnc";
	private static final String KEY_LOCAL_AREA_CODE = "lac";
	private static final String KEY_CELL_ID = "cid";

	/**
	 * Used for every select, delete and batch put this helper makes.
	 */
	protected AmazonSimpleDBClient sdbClient;
	/**
	 * Used as a filter in every select and stored on every pushed item, so reads only see items
	 * tagged with this account.
	 */
	String accountID;
	DatabaseHelper myDb;

	public GPSCloudHelper(AmazonSimpleDBClient sdbClient, String accountID, DatabaseHelper myDb) {
		this.sdbClient = sdbClient;
		this.accountID = accountID;
		this.myDb = myDb;

	}

	// Doubles single quotes so a value cannot break out of a quoted SimpleDB select literal.
	private static String escapeSelectValue(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Keeps the item order; an empty item list gives an empty entry list.
	 */
	protected List<GPSEntry> convertItemListToGPSEntryList(List<Item> itemList) {

		List<GPSEntry> outVal = new ArrayList<GPSEntry>(itemList.size());

		for (Item item : itemList) {
			outVal.add(convertItemToGPSEntry(item));
		}

		return outVal;
	}

	/**
	 * The SimpleDB item name becomes the entry's cloud UUID. Speed and battery stay as strings.
	 * Boolean.parseBoolean gives false for anything but "true" in any letter case, including a
	 * null value.
	 */
	protected GPSEntry convertItemToGPSEntry(Item item) {

		String uuid = item.getName();
		double lat = getDoubleValueForAttributeFromList(KEY_LAT,item.getAttributes());
		double lon = getDoubleValueForAttributeFromList(KEY_LON,item.getAttributes());
		String speedStr = getStringValueForAttributeFromList(KEY_SPEED,item.getAttributes());
		long slTime = getLongValueForAttributeFromList(KEY_TIME,item.getAttributes());
		String batteryString = getStringValueForAttributeFromList(KEY_BATTERY,item.getAttributes());
		boolean checked = Boolean.parseBoolean(getStringValueForAttributeFromList(KEY_CHECKED,item.getAttributes()));
		String equipSigiloRefID = getStringValueForAttributeFromList(EQUIP_REF_UUID,item.getAttributes());
		long lastSyncTime = getLongValueForAttributeFromList(SYNC_TIMESTAMP,item.getAttributes());

		int mcc = getIntValueForAttributeFromList(KEY_MOBILE_COUNTRY_CODE,item.getAttributes());
		int mnc = getIntValueForAttributeFromList(KEY_MOBILE_NETWORK_CODE,item.getAttributes());
		int lac = getIntValueForAttributeFromList(KEY_LOCAL_AREA_CODE,item.getAttributes());
		int cid = getIntValueForAttributeFromList(KEY_CELL_ID,item.getAttributes());

		return new GPSEntry(-1,-1,lat,lon,speedStr,slTime,batteryString,checked,lastSyncTime,uuid,equipSigiloRefID, mcc, mnc, lac, cid);
	}

	/**
	 * No attribute list is given, so SimpleDB removes every attribute of the item, which deletes
	 * the item itself. The account ID is not checked here.
	 */
	public void deleteGPSEntry(String uuid) {
		DeleteAttributesRequest ldar = new DeleteAttributesRequest("GPSInfo", uuid);
		sdbClient.deleteAttributes(ldar);
	}

	/**
	 * Matching both item name and account means a UUID stored under another account gives null. A
	 * consistent read returns the latest writes. Only the first page is fetched, and only its
	 * first item is used.
	 */
	public GPSEntry getGPSEntryByUUID(String uuid) {
		String query = "select * from GPSInfo where itemName() = '"+escapeSelectValue(uuid)+"' and "+ACCOUNT_ID_ATTRIBUTE+" = '"+escapeSelectValue(accountID)+"'";
		SelectRequest sr = new SelectRequest(query).withConsistentRead(true);
		sr.setNextToken(null);
		SelectResult sresult = sdbClient.select(sr);
		String nextToken = sresult.getNextToken();
		if(sresult.getItems().size() == 0)
			return null;

		else {
			return convertItemToGPSEntry(sresult.getItems().get(0));
		}
	}

	/**
	 * The first pass sends a null token to get page one. Each later pass sends the token SimpleDB
	 * returned, and the loop stops when no token comes back.
	 */
	public ArrayList<GPSEntry> getGPSEntryList() {
		String query = "select * from GPSInfo where "+ACCOUNT_ID_ATTRIBUTE+" = '"+escapeSelectValue(accountID)+"'";
		ArrayList<GPSEntry> outThings = new ArrayList<GPSEntry>();

		SelectRequest sr = new SelectRequest(query).withConsistentRead(true);
		String nextToken = null;

		do {
			sr.setNextToken(nextToken);
			SelectResult sresult = sdbClient.select(sr);
			nextToken = sresult.getNextToken();
			List<GPSEntry> tempList = convertItemListToGPSEntryList(sresult.getItems());
			outThings.addAll(tempList);
		} while(nextToken != null);

		return outThings;
	}

	/**
	 * Returns false only when a batch put throws. Skipped entries do not change the result.
	 * Batches sent before a failure stay written.
	 */
	public boolean pushGPSEntryList(ArrayList<GPSEntry> gpsList) {

		ArrayList<ReplaceableItem> entriesToPush = new ArrayList<ReplaceableItem>();
		for(int i = 0; i < gpsList.size(); i++) {
			GPSEntry gentry = gpsList.get(i);

			try {

				List<ReplaceableAttribute> prop = new ArrayList<ReplaceableAttribute>(10);

				// Numbers and booleans become text through string concatenation, for example a lat
				// of 12.5 becomes "12.5". Only the equipment UUID, sync timestamp and account ID
				// pass true as the last argument.
				addAttributeThrowIfExpected(prop,KEY_LAT,""+gentry.lat,false);
				addAttributeThrowIfExpected(prop,KEY_LON,""+gentry.lon,false);
				addAttributeThrowIfExpected(prop,KEY_SPEED,gentry.speed,false);
				addAttributeThrowIfExpected(prop,KEY_TIME,""+gentry.time,false);
				addAttributeThrowIfExpected(prop,KEY_BATTERY,gentry.battery,false);
				addAttributeThrowIfExpected(prop,KEY_CHECKED,""+gentry.checked,false);
				addAttributeThrowIfExpected(prop,EQUIP_REF_UUID,gentry.equipmentUUID,true);
				addAttributeThrowIfExpected(prop,SYNC_TIMESTAMP,""+gentry.syncTimestamp,true);
				addAttributeThrowIfExpected(prop,ACCOUNT_ID_ATTRIBUTE,accountID,true);
				// The cloud UUID is the item name, so pushing an entry with the same cloud UUID
				// again writes onto the same item.
				entriesToPush.add(new ReplaceableItem(gentry.cloudUUID, prop));
			} catch (NullCloudFieldException e) {
				continue;
			}

		}

		try {

			// SimpleDB accepts at most 25 items per batch put.
			for(int i = 0; i <  Math.ceil((double)entriesToPush.size()/25.0); i++) {
				BatchPutAttributesRequest bprRequest;
				// The last batch takes the remainder. For example, with 30 items, i=1 gives
				// (1+1)*25=50 > 30, so the batch is subList(25, 25+30%25) = subList(25, 30). With
				// 50 items, 50 > 50 is false, so the else branch takes 25..50.
				if((i+1)*25 > entriesToPush.size()) {
					bprRequest = new BatchPutAttributesRequest("GPSInfo", entriesToPush.subList(i*25,i*25+entriesToPush.size()%25));
				}
				else {
					bprRequest = new BatchPutAttributesRequest("GPSInfo", entriesToPush.subList(i*25,(i+1)*25));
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
}
