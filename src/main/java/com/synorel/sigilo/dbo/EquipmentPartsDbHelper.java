/*
 * Keeps parts for equipment in the equipmentParts SQLite table and turns its rows into
 * EquipmentParts objects. The static onCreate and onUpgrade hooks create the table from schema
 * version 25, and the instance methods use the SQLiteDatabase given to the constructor. Inserts
 * leave the id to SQLite, and updates replace the row that has the part's own id. The asset-number
 * query resolves the equipment through the EQUIPMENT table before reading its parts through the
 * public cursor parser.
 */
package com.synorel.sigilo.dbo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.synorel.sigilo.DatabaseHelper;

import java.util.ArrayList;

public class EquipmentPartsDbHelper {
	public static final String EQUIPMENT_PARTS_TABLE = "equipmentParts";
	/**
	 * The constant names differ from the SQL column names they hold: PARTS_NAME is column TYPE,
	 * COST is TIME, and PARTS_LINK is EVENT_TYPE_UUID. Raw SQL must therefore use the values, not
	 * the names.
	 */
	public static final String ID = "id";
	public static final String PARTS_NAME = "TYPE";
	public static final String COST = "TIME";
	public static final String PARTS_LINK = "EVENT_TYPE_UUID";
	public static final String FOREIGN_UUID = "FOREIGN_UUID";
	public static final String EQUIPMENT_REF_UUID = "EQUIPMENT_UUID";
	public static final String SYNC_TIMESTAMP = "SYNC_TIMESTAMP";
	private SQLiteDatabase myDatabase;
	private DatabaseHelper databaseWrapper;
	/**
	 * ON DELETE CASCADE removes parts whose EQUIPMENT_UUID matches a deleted equipment row's
	 * FOREIGN_UUID, and SQLite does this only when foreign key enforcement is on for the
	 * connection.
	 */
	public final static String createEquipmentPartsTable =
			"CREATE " +
			"TABLE IF NOT EXISTS " +EQUIPMENT_PARTS_TABLE + " (id INTEGER PRIMARY KEY,"+
			PARTS_NAME+" TEXT," +
			PARTS_LINK +" TEXT," +
			COST +" DOUBLE," +
			FOREIGN_UUID +" TEXT," +
			EQUIPMENT_REF_UUID+" TEXT," +
			SYNC_TIMESTAMP+" LONG, " +
			"FOREIGN KEY ("+EQUIPMENT_REF_UUID+") REFERENCES equipment("+FOREIGN_UUID+") ON DELETE CASCADE);";

	public EquipmentPartsDbHelper(SQLiteDatabase database, DatabaseHelper wrapper){
		this.myDatabase = database;
		this.databaseWrapper = wrapper;
	}

	public static void onCreate(SQLiteDatabase db, int version){
		Log.d("DB","Creating Equipment Version: "+version);
		if(version >= 25)
			db.execSQL(createEquipmentPartsTable);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, @SuppressWarnings("UnusedParameters") int newVersion){
		Log.d("DB","Upgrading Events Version: "+newVersion);
		// Only databases older than 25 gain the table on upgrade; IF NOT EXISTS makes a repeated
		// run harmless.
		if(oldVersion < 25)
			db.execSQL(createEquipmentPartsTable);
	}

	public long insertEquipmentParts(EquipmentParts parts){
		ContentValues cv = new ContentValues();

		cv.put(PARTS_NAME,parts.partsName);
		cv.put(PARTS_LINK,parts.partsHtmlLink);
		cv.put(COST,parts.cost);
		cv.put(EQUIPMENT_REF_UUID,parts.equipmentUUID);
		cv.put(FOREIGN_UUID,parts.cloudUUID);
		cv.put(SYNC_TIMESTAMP,parts.syncTimestamp);

		// The id is left out, so SQLite assigns one; any failure throws SQLException instead of
		// returning -1.
		return myDatabase.insertOrThrow(EQUIPMENT_PARTS_TABLE, null, cv);
	}

	public long updateEquipmentParts(EquipmentParts parts){
		ContentValues cv = new ContentValues();

		cv.put(ID,parts.id);
		cv.put(PARTS_NAME,parts.partsName);
		cv.put(PARTS_LINK,parts.partsHtmlLink);
		cv.put(COST,parts.cost);
		cv.put(EQUIPMENT_REF_UUID,parts.equipmentUUID);
		cv.put(FOREIGN_UUID,parts.cloudUUID);
		cv.put(SYNC_TIMESTAMP,parts.syncTimestamp);

		// Because the id is included, a row with that id is deleted and this one is inserted in
		// its place, and the new row id is returned.
		return myDatabase.insertWithOnConflict(EQUIPMENT_PARTS_TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteEquipmentPart(long partsID){
		myDatabase.delete(EQUIPMENT_PARTS_TABLE, "id = ?", new String[]{String.valueOf(partsID)});
	}

	public EquipmentParts parseEquipmentPartsFromCursor(Cursor cursor){
		long id = cursor.getLong(cursor.getColumnIndex(ID));
		String partsName = cursor.getString(cursor.getColumnIndex(PARTS_NAME));
		String partsLink = cursor.getString(cursor.getColumnIndex(PARTS_LINK));
		String equipUUID = cursor.getString(cursor.getColumnIndex(EQUIPMENT_REF_UUID));
		double cost = cursor.getDouble(cursor.getColumnIndex(COST));
		long syncTimestamp = cursor.getLong(cursor.getColumnIndex(SYNC_TIMESTAMP));
		String cloudUUID = cursor.getString(cursor.getColumnIndex(FOREIGN_UUID));
		return new EquipmentParts(id,partsName,partsLink,equipUUID,cost,syncTimestamp,cloudUUID);
	}

	public ArrayList<EquipmentParts> queryForPartsInEquipment(String assetNumber){
		ArrayList<EquipmentParts> allParts = new ArrayList<EquipmentParts>();
		// The subquery maps the asset number to the equipment's FOREIGN_UUID. When no equipment
		// matches, it yields NULL, nothing equals NULL, and the list comes back empty. Results are
		// sorted by part name in ascending order.
		String query = "select * from "+EQUIPMENT_PARTS_TABLE+" where "+EQUIPMENT_REF_UUID+" = " +
				"(select "+FOREIGN_UUID+" from EQUIPMENT where ASSET_NUMBER = ?) ORDER BY "+PARTS_NAME+" ASC";
		Cursor cursor = myDatabase.rawQuery(query,new String[]{assetNumber});
		while (cursor.moveToNext()) {
			EquipmentParts part = parseEquipmentPartsFromCursor(cursor);
			allParts.add(part);
		}
		cursor.close();
		return allParts;
	}
}
