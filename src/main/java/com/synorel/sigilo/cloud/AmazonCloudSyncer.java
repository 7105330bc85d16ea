/*
 * Base for SimpleDB sync code, holding domain and attribute-name constants and helpers that build
 * ReplaceableAttribute lists for writes and read typed values back from Attribute lists. The add
 * helpers decide what happens to null values on write. The readers scan for the first usable
 * attribute and fall back to 0 or an empty string. The zero-padding and 1/0 boolean helpers
 * produce strings that compare as text.
 */
package com.synorel.sigilo.cloud;

import com.amazonaws.services.simpledb.model.Attribute;
import com.amazonaws.services.simpledb.model.ReplaceableAttribute;
import com.synorel.sigilo.util.ToolBox;

import java.util.List;

/*
 * This class is a parent class to handle syncing to and from the
 * amazon cloud.
 */
public class AmazonCloudSyncer {
	
	public static final String RENTAL_EVENT_DOMAIN = "RentalEvent";
	public static final String EQUIPMENT_EVENT_DOMAIN = "EquipmentEvent";
	public static final String CUSTOMER_DOMAIN = "Customer";
	public static final String EQUIPMENT_DOMAIN = "SigiloEquipment";
	public static final String EMPLOYEE_DOMAIN = "Employee";
	public static final String ALERT_DOMAIN = "Alert";
	public static final String EQUIPMENT_HOUR_SCAN_DOMAIN = "EquipmentHourScan";
	public static final String SCAN_DOMAIN = "WeingartzLatest";	
	public static final String GPS_DOMAIN = "GPSInfo";
	public static final String MAINTENENCE_TABLE = "MaintenanceRecord";
	public static final String EQUIPMENT_EVENT_TYPE_DOMAIN = "EquipmentEventType";
	
	
	/**
	 * Name of the attribute that holds the account ID.
	 */
	public static String ACCOUNT_ID_ATTRIBUTE = "ACCOUNT_ID";
	protected static final String IS_DELETED = "IS_DELETED";
	public static final String SYNC_TIMESTAMP = "SYNC_TIMESTAMP";
	protected static final String DELETE_TIME = "DELETED_TIMESTAMP";
	/**
	 * SimpleDB's select expression for the item name, letting the item key be referenced like an
	 * attribute name.
	 */
	public static final String KEY_UUID = "itemName()";

	
	
	/**
	 * Adds the attribute if the value is not null; throws if the value is null but required.
	 */
	protected boolean addAttributeThrowIfExpected(List<ReplaceableAttribute> attributes, String name, String value,
			boolean required) throws NullCloudFieldException {
		// The replace flag is true, so a write overwrites existing values for this attribute; a
		// null optional value adds nothing and returns false.
		if (value != null) {
			attributes.add(new ReplaceableAttribute(name, value, true));
			return true;
		} else if (required) {
			throw new NullCloudFieldException("Manditory Field Null");
		}
		return false;
	}

	protected boolean addAttributeWithDefault(List<ReplaceableAttribute> attributes, String name, String value,
			String def) {
		// Exactly one attribute is added either way; the return value only tells the caller
		// whether the real value or the default was written.
		if (value != null) {
			attributes.add(new ReplaceableAttribute(name, value, true));
			return true;
		} else {
			attributes.add(new ReplaceableAttribute(name, def, true));
			return false;
		}
	}

	protected double getDoubleValueForAttributeFromList(String key, List<Attribute> list) {
		double item;
		// Returns the first attribute with this name whose value parses as a double; non-numeric
		// matches are skipped, and no match yields 0, so a stored 0 and a missing value look the
		// same.
		for (Attribute attributeFromList : list) {
			if (attributeFromList.getName().equals(key)
					&& ToolBox.isDouble(attributeFromList.getValue())) {
				item = Double.parseDouble(attributeFromList.getValue());
				return item;
			}
		}
		return 0;
	}

	protected int getIntValueForAttributeFromList(String key, List<Attribute> list) {
		int item;
		// Same scan as the double reader, but gated by ToolBox.isInteger.
		for (Attribute attributeFromList : list) {
			if (attributeFromList.getName().equals(key)
					&& ToolBox.isInteger(attributeFromList.getValue())) {
				item = Integer.parseInt(attributeFromList.getValue());
				return item;
			}
		}
		return 0;
	}

	protected long getLongValueForAttributeFromList(String key, List<Attribute> list) {
		long item;
		for (Attribute attributeFromList : list) {
			if (attributeFromList.getName().equals(key)
					&& ToolBox.isLong(attributeFromList.getValue())) {
				item = Long.parseLong(attributeFromList.getValue());
				return item;
			}
		}
		return 0;
	}

	protected String getStringValueForAttributeFromList(String key, List<Attribute> list) {
		String item;
		for (Attribute attributeFromList : list) {
			// No type check here, so the first attribute with the name wins; absence gives an
			// empty string rather than null.
			if (attributeFromList.getName().equals(key)) {
				item = attributeFromList.getValue();
				return item;
			}
		}
		return "";
	}
	
	/**
	 * <p>
	 * These method's adds 0s infront of numeric values so that they can be sorted correctly in the Amazon Cloud.
	 * </p>
	 */
	public String zeroPad(int num){
		// Pads to ten characters, enough for any int: 42 becomes 0000000042. The sign counts
		// toward the width, so -5 becomes -000000005.
		return String.format("%010d", num);
	}
	
	public String zeroPad(long num){
		// Nineteen digits covers Long.MAX_VALUE, so 42 becomes seventeen zeros followed by 42.
		return String.format("%019d", num);
	}
	
	public String putBooleanAmazon(boolean input){
		// Encodes true as 1 and false as 0, so boolean attributes are single-character strings.
		if(input){
			return "1";
		} else {
			return "0";
		}
	}

}
