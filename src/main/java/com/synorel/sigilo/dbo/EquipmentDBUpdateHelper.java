/*
 * Holds the SQL text for the EQUIPMENT table as string constants and runs nothing itself. Each
 * createEquipmentN string declares the whole table, and each later one repeats the previous column
 * list with the new columns added. Because the create strings use IF NOT EXISTS, they leave an
 * existing table untouched. Columns therefore reach an older table only through the ALTER TABLE
 * ADD strings, each of which adds a single column. Every create string keeps ASSET_NUMBER NOT NULL
 * and unique, with _id as primary key.
 */
package com.synorel.sigilo.dbo;

//a helper class to the database helper
public class EquipmentDBUpdateHelper {
	
	//--------EQUIPMENT UPDATE UPDATE-------------------//
			public final static String createEquipment17 = "CREATE TABLE IF NOT EXISTS EQUIPMENT (" +  
			"_id INTEGER, "+
			"SERIAL_NUMBER VARCHAR2(100), "+
			"PART_NUMBER VARCHAR2(100), "+
			"ASSET_NUMBER VARCHAR2(100) NOT NULL," +
			"ENGINE_MODEL_TYPE VARCHAR2(100)," +
			"WARRANTY_TERM VARCHAR2(100)," +
			"NAME VARCHAR2(100)," +
			"DATE_PURCHASED DATE," +
			"PURCHASED_FROM VARCHAR2(100)," +
			"MANUFACTURER_SITE VARCHAR2(100)," +
			"LOCATION VARCHAR2(100)," +
			"CREW VARCHAR2(100)," +
			"HOURS LONG," +
			"HOURS_TIMESTAMP LONG not null default 0,"+
			"BASEHOURS INT, "+
			"RFID_TAG_ID VARCHAR2(100)," +
			"HOUR_METER_ID VARCHAR2(100)," +
			"EQUIPMENTSTATUS INT,"+
			"LATEST_RENTAL_EVENT TEXT REFERENCES RENTAL_EVENT_TABLE(FOREIGN_UUID), "+
			"FOREIGN_UUID TEXT,"+
			"SYNC_TIMESTAMP LONG, "+
			"tracker INT not null default 0, "+
			"MAINTENENCE_SCHEDULE_NAME TEXT default \"None\", "+
			"fleet TEXT Default false, "+
			"phonenumber TEXT, "+
			"checkedin TEXT, "+
			"NOTES TEXT, "+
			"MISC TEXT, "+
			"YEAR TEXT, "+
			"GPS_COMMAND_STACK INT, "+
			"GPS_COMMAND_STACK_ARG TEXT, "+
			"UNIQUE(ASSET_NUMBER),"+
			"PRIMARY KEY (_id));";
			
			/**
			 * BASEHOURS gets no default, so rows that exist before the ALTER hold NULL there
			 * rather than a number.
			 */
			public final static  String upgradeEquipmentTo11 = "ALTER TABLE EQUIPMENT ADD BASEHOURS INT";			
			/**
			 * Each string adds one column, which is why a version can have Extra variants. Running
			 * an ALTER against a table that already has its column fails with a duplicate column
			 * error, so each must run once and only on a table that lacks that column.
			 */
			public final static String upgradeEquipmentTo12 = "ALTER TABLE EQUIPMENT ADD YEAR TEXT";
			/**
			 * Existing rows receive None as their schedule name, the same default that
			 * createEquipment17 declares for new tables.
			 */
			public final static String upgradeEquipmentTo12Extra1 = "ALTER TABLE EQUIPMENT ADD MAINTENENCE_SCHEDULE_NAME TEXT default \"None\"";
			/**
			 * An added NOT NULL column needs a default for the rows already present; default 0
			 * supplies it, so each existing row gets HOURS_TIMESTAMP 0.
			 */
			public final static String upgradeEquipmentTo12Extra2 = "ALTER TABLE EQUIPMENT ADD HOURS_TIMESTAMP LONG not null default 0";
			
			/**
			 * Same columns as createEquipment17 plus HOUR_METER_TYPE, placed right after
			 * HOURS_TIMESTAMP. Because an ALTER appends at the end, a fresh table and an upgraded
			 * one list their columns in a different order, and only reads by column name see them
			 * alike.
			 */
			public final static String createEquipment19 =  "CREATE TABLE IF NOT EXISTS EQUIPMENT (" +  
					"_id INTEGER, "+
					"SERIAL_NUMBER VARCHAR2(100), "+
					"PART_NUMBER VARCHAR2(100), "+
					"ASSET_NUMBER VARCHAR2(100) NOT NULL," +
					"ENGINE_MODEL_TYPE VARCHAR2(100)," +
					"WARRANTY_TERM VARCHAR2(100)," +
					"NAME VARCHAR2(100)," +
					"DATE_PURCHASED DATE," +
					"PURCHASED_FROM VARCHAR2(100)," +
					"MANUFACTURER_SITE VARCHAR2(100)," +
					"LOCATION VARCHAR2(100)," +
					"CREW VARCHAR2(100)," +
					"HOURS LONG," +
					"HOURS_TIMESTAMP LONG not null default 0,"+
					"HOUR_METER_TYPE INT not null default 0,"+
					"BASEHOURS INT, "+
					"RFID_TAG_ID VARCHAR2(100)," +
					"HOUR_METER_ID VARCHAR2(100)," +
					"EQUIPMENTSTATUS INT,"+
					"LATEST_RENTAL_EVENT TEXT REFERENCES RENTAL_EVENT_TABLE(FOREIGN_UUID), "+
					"FOREIGN_UUID TEXT,"+
					"SYNC_TIMESTAMP LONG, "+
					"tracker INT not null default 0, "+
					"MAINTENENCE_SCHEDULE_NAME TEXT default \"None\", "+
					"fleet TEXT Default false, "+
					"phonenumber TEXT, "+
					"checkedin TEXT, "+
					"NOTES TEXT, "+
					"MISC TEXT, "+
					"YEAR TEXT, "+
					"GPS_COMMAND_STACK INT, "+
					"GPS_COMMAND_STACK_ARG TEXT, "+
					"UNIQUE(ASSET_NUMBER),"+
					"PRIMARY KEY (_id));";
			/**
			 * GPS_COMMAND_STACK, and GPS_COMMAND_STACK_ARG in the next string, are already in
			 * createEquipment17. Either ALTER therefore fails with a duplicate column on a table
			 * built from that create string or a later one.
			 */
			public final static String upgradeEquipmentTo16 = "ALTER TABLE EQUIPMENT ADD GPS_COMMAND_STACK INT";
			public final static String upgradeEquipmentTo17 = "ALTER TABLE EQUIPMENT ADD GPS_COMMAND_STACK_ARG TEXT";
			/**
			 * Uses the same not null default 0 as the HOUR_METER_TYPE line of createEquipment19,
			 * so old rows and new rows both start at 0.
			 */
			public final static String upgradeEquipmentTo19 = "ALTER TABLE EQUIPMENT ADD HOUR_METER_TYPE INT not null default 0";
			/**
			 * The three version-26 strings add licensePlate, vinNumber and expirationDate, the
			 * columns createEquipment26 lists after GPS_COMMAND_STACK_ARG. Only expirationDate is
			 * NOT NULL, so only it carries a default (0) for existing rows.
			 */
			public final static String upgradeEquipmentTo26 = "ALTER TABLE EQUIPMENT ADD licensePlate VARCHAR2(100)";
			public final static String upgradeEquipmentTo26Extra1 = "ALTER TABLE EQUIPMENT ADD vinNumber VARCHAR2(100)";
			public final static String upgradeEquipmentTo26Extra2 = "ALTER TABLE EQUIPMENT ADD expirationDate LONG not null default 0";
			
			/**
			 * The columns of createEquipment19 followed by licensePlate, vinNumber and
			 * expirationDate. The UNIQUE and PRIMARY KEY constraints stay after every column
			 * definition, where table constraints must go.
			 */
			public final static String createEquipment26 =  "CREATE TABLE IF NOT EXISTS EQUIPMENT (" +  
					"_id INTEGER, "+
					"SERIAL_NUMBER VARCHAR2(100), "+
					"PART_NUMBER VARCHAR2(100), "+
					"ASSET_NUMBER VARCHAR2(100) NOT NULL," +
					"ENGINE_MODEL_TYPE VARCHAR2(100)," +
					"WARRANTY_TERM VARCHAR2(100)," +
					"NAME VARCHAR2(100)," +
					"DATE_PURCHASED DATE," +
					"PURCHASED_FROM VARCHAR2(100)," +
					"MANUFACTURER_SITE VARCHAR2(100)," +
					"LOCATION VARCHAR2(100)," +
					"CREW VARCHAR2(100)," +
					"HOURS LONG," +
					"HOURS_TIMESTAMP LONG not null default 0,"+
					"HOUR_METER_TYPE INT not null default 0,"+
					"BASEHOURS INT, "+
					"RFID_TAG_ID VARCHAR2(100)," +
					"HOUR_METER_ID VARCHAR2(100)," +
					"EQUIPMENTSTATUS INT,"+
					"LATEST_RENTAL_EVENT TEXT REFERENCES RENTAL_EVENT_TABLE(FOREIGN_UUID), "+
					"FOREIGN_UUID TEXT,"+
					"SYNC_TIMESTAMP LONG, "+
					"tracker INT not null default 0, "+
					"MAINTENENCE_SCHEDULE_NAME TEXT default \"None\", "+
					"fleet TEXT Default false, "+
					"phonenumber TEXT, "+
					"checkedin TEXT, "+
					"NOTES TEXT, "+
					"MISC TEXT, "+
					"YEAR TEXT, "+
					"GPS_COMMAND_STACK INT, "+
					"GPS_COMMAND_STACK_ARG TEXT, "+
					"licensePlate VARCHAR2(100),"+
					"vinNumber VARCHAR2(100),"+
					"expirationDate LONG not null default 0, "+
					"UNIQUE(ASSET_NUMBER),"+
					"PRIMARY KEY (_id));";
			
			/**
			 * createEquipment26 plus imei, the column upgradeEquipmentTo32 adds by ALTER.
			 */
			public final static String createEquipment32 =  "CREATE TABLE IF NOT EXISTS EQUIPMENT (" +  
					"_id INTEGER, "+
					"SERIAL_NUMBER VARCHAR2(100), "+
					"PART_NUMBER VARCHAR2(100), "+
					"ASSET_NUMBER VARCHAR2(100) NOT NULL," +
					"ENGINE_MODEL_TYPE VARCHAR2(100)," +
					"WARRANTY_TERM VARCHAR2(100)," +
					"NAME VARCHAR2(100)," +
					"DATE_PURCHASED DATE," +
					"PURCHASED_FROM VARCHAR2(100)," +
					"MANUFACTURER_SITE VARCHAR2(100)," +
					"LOCATION VARCHAR2(100)," +
					"CREW VARCHAR2(100)," +
					"HOURS LONG," +
					"HOURS_TIMESTAMP LONG not null default 0,"+
					"HOUR_METER_TYPE INT not null default 0,"+
					"BASEHOURS INT, "+
					"RFID_TAG_ID VARCHAR2(100)," +
					"HOUR_METER_ID VARCHAR2(100)," +
					"EQUIPMENTSTATUS INT,"+
					"LATEST_RENTAL_EVENT TEXT REFERENCES RENTAL_EVENT_TABLE(FOREIGN_UUID), "+
					"FOREIGN_UUID TEXT,"+
					"SYNC_TIMESTAMP LONG, "+
					"tracker INT not null default 0, "+
					"MAINTENENCE_SCHEDULE_NAME TEXT default \"None\", "+
					"fleet TEXT Default false, "+
					"phonenumber TEXT, "+
					"checkedin TEXT, "+
					"NOTES TEXT, "+
					"MISC TEXT, "+
					"YEAR TEXT, "+
					"GPS_COMMAND_STACK INT, "+
					"GPS_COMMAND_STACK_ARG TEXT, "+
					"licensePlate VARCHAR2(100),"+
					"vinNumber VARCHAR2(100),"+
					"expirationDate LONG not null default 0, "+
					"imei TEXT, "+
					"UNIQUE(ASSET_NUMBER),"+
					"PRIMARY KEY (_id));";
			
			/**
			 * createEquipment32 plus sortRank, matched by upgradeEquipmentTo37. sortRank has no
			 * default, so upgraded rows hold NULL until a value is written.
			 */
			public final static String createEquipment37 =  "CREATE TABLE IF NOT EXISTS EQUIPMENT (" +  
					"_id INTEGER, "+
					"SERIAL_NUMBER VARCHAR2(100), "+
					"PART_NUMBER VARCHAR2(100), "+
					"ASSET_NUMBER VARCHAR2(100) NOT NULL," +
					"ENGINE_MODEL_TYPE VARCHAR2(100)," +
					"WARRANTY_TERM VARCHAR2(100)," +
					"NAME VARCHAR2(100)," +
					"DATE_PURCHASED DATE," +
					"PURCHASED_FROM VARCHAR2(100)," +
					"MANUFACTURER_SITE VARCHAR2(100)," +
					"LOCATION VARCHAR2(100)," +
					"CREW VARCHAR2(100)," +
					"HOURS LONG," +
					"HOURS_TIMESTAMP LONG not null default 0,"+
					"HOUR_METER_TYPE INT not null default 0,"+
					"BASEHOURS INT, "+
					"RFID_TAG_ID VARCHAR2(100)," +
					"HOUR_METER_ID VARCHAR2(100)," +
					"EQUIPMENTSTATUS INT,"+
					"LATEST_RENTAL_EVENT TEXT REFERENCES RENTAL_EVENT_TABLE(FOREIGN_UUID), "+
					"FOREIGN_UUID TEXT,"+
					"SYNC_TIMESTAMP LONG, "+
					"tracker INT not null default 0, "+
					"MAINTENENCE_SCHEDULE_NAME TEXT default \"None\", "+
					"fleet TEXT Default false, "+
					"phonenumber TEXT, "+
					"checkedin TEXT, "+
					"NOTES TEXT, "+
					"MISC TEXT, "+
					"YEAR TEXT, "+
					"GPS_COMMAND_STACK INT, "+
					"GPS_COMMAND_STACK_ARG TEXT, "+
					"licensePlate VARCHAR2(100),"+
					"vinNumber VARCHAR2(100),"+
					"expirationDate LONG not null default 0, "+
					"imei TEXT, "+
					"sortRank INT, "+
					"UNIQUE(ASSET_NUMBER),"+
					"PRIMARY KEY (_id));";

				
  
			
			/**
			 * The ALTERs for versions 32, 37, 38 and 39 each add one column with the same type and
			 * default as in the matching create string. An upgraded table thus ends with the same
			 * definitions for those columns as a fresh one.
			 */
			public final static String upgradeEquipmentTo32 = "ALTER TABLE EQUIPMENT ADD imei TEXT";
			public final static String upgradeEquipmentTo37 =  "ALTER TABLE EQUIPMENT ADD sortRank INT";
			
			/**
			 * COST is TEXT here, the same type createEquipment38 gives it, so values are stored as
			 * text on both paths.
			 */
			public final static String upgradeEquipmentTo38 = "ALTER TABLE EQUIPMENT ADD COST TEXT";
					
			/**
			 * createEquipment37 plus COST, with the constraints kept last.
			 */
			public final static String createEquipment38 =  "CREATE TABLE IF NOT EXISTS EQUIPMENT (" +  
					"_id INTEGER, "+
					"SERIAL_NUMBER VARCHAR2(100), "+
					"PART_NUMBER VARCHAR2(100), "+
					"ASSET_NUMBER VARCHAR2(100) NOT NULL," +
					"ENGINE_MODEL_TYPE VARCHAR2(100)," +
					"WARRANTY_TERM VARCHAR2(100)," +
					"NAME VARCHAR2(100)," +
					"DATE_PURCHASED DATE," +
					"PURCHASED_FROM VARCHAR2(100)," +
					"MANUFACTURER_SITE VARCHAR2(100)," +
					"LOCATION VARCHAR2(100)," +
					"CREW VARCHAR2(100)," +
					"HOURS LONG," +
					"HOURS_TIMESTAMP LONG not null default 0,"+
					"HOUR_METER_TYPE INT not null default 0,"+
					"BASEHOURS INT, "+
					"RFID_TAG_ID VARCHAR2(100)," +
					"HOUR_METER_ID VARCHAR2(100)," +
					"EQUIPMENTSTATUS INT,"+
					"LATEST_RENTAL_EVENT TEXT REFERENCES RENTAL_EVENT_TABLE(FOREIGN_UUID), "+
					"FOREIGN_UUID TEXT,"+
					"SYNC_TIMESTAMP LONG, "+
					"tracker INT not null default 0, "+
					"MAINTENENCE_SCHEDULE_NAME TEXT default \"None\", "+
					"fleet TEXT Default false, "+
					"phonenumber TEXT, "+
					"checkedin TEXT, "+
					"NOTES TEXT, "+
					"MISC TEXT, "+
					"YEAR TEXT, "+
					"GPS_COMMAND_STACK INT, "+
					"GPS_COMMAND_STACK_ARG TEXT, "+
					"licensePlate VARCHAR2(100),"+
					"vinNumber VARCHAR2(100),"+
					"expirationDate LONG not null default 0, "+
					"imei TEXT, "+
					"sortRank INT, "+
					"COST TEXT, "+
					"UNIQUE(ASSET_NUMBER),"+
					"PRIMARY KEY (_id));";

				
  
			
			
			/**
			 * MILES defaults to 0, so rows present before the ALTER read 0, just as new rows in a
			 * table from createEquipment39 do.
			 */
			public final static String upgradeEquipmentTo39 = "ALTER TABLE EQUIPMENT ADD MILES INT default 0";
					
			/**
			 * The latest full definition, createEquipment38 plus MILES. A new column needs both an
			 * ALTER string for existing tables and a new create string that includes it, or fresh
			 * and upgraded tables drift apart.
			 */
			public final static String createEquipment39 =  "CREATE TABLE IF NOT EXISTS EQUIPMENT (" +  
					"_id INTEGER, "+
					"SERIAL_NUMBER VARCHAR2(100), "+
					"PART_NUMBER VARCHAR2(100), "+
					"ASSET_NUMBER VARCHAR2(100) NOT NULL," +
					"ENGINE_MODEL_TYPE VARCHAR2(100)," +
					"WARRANTY_TERM VARCHAR2(100)," +
					"NAME VARCHAR2(100)," +
					"DATE_PURCHASED DATE," +
					"PURCHASED_FROM VARCHAR2(100)," +
					"MANUFACTURER_SITE VARCHAR2(100)," +
					"LOCATION VARCHAR2(100)," +
					"CREW VARCHAR2(100)," +
					"HOURS LONG," +
					"HOURS_TIMESTAMP LONG not null default 0,"+
					"HOUR_METER_TYPE INT not null default 0,"+
					"BASEHOURS INT, "+
					"RFID_TAG_ID VARCHAR2(100)," +
					"HOUR_METER_ID VARCHAR2(100)," +
					"EQUIPMENTSTATUS INT,"+
					"LATEST_RENTAL_EVENT TEXT REFERENCES RENTAL_EVENT_TABLE(FOREIGN_UUID), "+
					"FOREIGN_UUID TEXT,"+
					"SYNC_TIMESTAMP LONG, "+
					"tracker INT not null default 0, "+
					"MAINTENENCE_SCHEDULE_NAME TEXT default \"None\", "+
					"fleet TEXT Default false, "+
					"phonenumber TEXT, "+
					"checkedin TEXT, "+
					"NOTES TEXT, "+
					"MISC TEXT, "+
					"YEAR TEXT, "+
					"GPS_COMMAND_STACK INT, "+
					"GPS_COMMAND_STACK_ARG TEXT, "+
					"licensePlate VARCHAR2(100),"+
					"vinNumber VARCHAR2(100),"+
					"expirationDate LONG not null default 0, "+
					"imei TEXT, "+
					"sortRank INT, "+
					"COST TEXT, "+
					"MILES INT default 0, "+
					"UNIQUE(ASSET_NUMBER),"+
					"PRIMARY KEY (_id));";

				
  
			
			
	
	
	
	
	
	
	/**
	 * UPGRADE CODES
	 */
	public final static String upgradeEquipmentTo4Extra = "ALTER TABLE EQUIPMENT ADD EQUIPMENTSTATUS INT DEFAULT " + Equipment.STATUS_IN_STOCK
			+ " NOT NULL";
	/**
	 * With upgradeEquipmentTo4Extra above, which gives old rows an EQUIPMENTSTATUS of
	 * Equipment.STATUS_IN_STOCK (the value is concatenated into the SQL when this class loads),
	 * this adds the version-4 columns. The link points at FOREIGN_UUID in RENTAL_EVENT_TABLE
	 * rather than at its _id, so it matches by UUID text.
	 */
	public final static String upgradeEquipmentTo4 = "ALTER TABLE EQUIPMENT ADD LATEST_RENTAL_EVENT TEXT REFERENCES RENTAL_EVENT_TABLE(FOREIGN_UUID) "; //initially, no events are associated with equipment
	/**
	 * tracker is NOT NULL, so it needs default 0 to fill the rows already present.
	 */
	public final static String upgradeEquipmentTo6 = "ALTER TABLE EQUIPMENT ADD tracker INT not null default 0 ";
	/**
	 * The default is written as false here and in every create string, so both paths store the
	 * same default for fleet.
	 */
	public final static String upgradeEquipmentTo6Extra1 = "ALTER TABLE EQUIPMENT ADD fleet TEXT Default false ";
	public final static String upgradeEquipmentTo6Extra2 = "ALTER TABLE EQUIPMENT ADD phonenumber TEXT ";
	
	
	/**
	 * NOTES and the following MISC are a version-8 pair, both nullable TEXT, so earlier rows read
	 * NULL in each.
	 */
	public final static String upgradeEquipmentTo8 = "ALTER TABLE EQUIPMENT ADD NOTES TEXT";
	public final static String upgradeEquipmentTo8Extra1 = "ALTER TABLE EQUIPMENT ADD MISC TEXT";
	
	/**
	 * FOREIGN_UUID and SYNC_TIMESTAMP, the last two version-4 columns, are nullable, so
	 * pre-existing rows hold NULL for them until they are written.
	 */
	public final static String upgradeEquipmentTo4Extra2 = "ALTER TABLE EQUIPMENT ADD FOREIGN_UUID TEXT";
	public final static String upgradeEquipmentTo4Extra3 = "ALTER TABLE EQUIPMENT ADD SYNC_TIMESTAMP LONG";
}
