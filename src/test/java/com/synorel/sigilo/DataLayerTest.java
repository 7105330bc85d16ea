/*
 * Exercises the SQLite data layer that the running application's DatabaseHelper holds, reached
 * through the static db() accessor from EquipmentCreateTest. The tests check the schema built at
 * version 39, the merge of an old NOTES table into equipment rows during an upgrade from version
 * 28, and that updates and deletes touch only their target rows. They also check the CSV text that
 * equipment is written to and read back from, and the parsing helpers in ToolBox and
 * NaturalOrderComparator.
 */
package com.synorel.sigilo;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.EquipmentDbHelper;
import com.synorel.sigilo.dbo.EquipmentHourScan;
import com.synorel.sigilo.dbo.MaintenanceScheduleItem;
import com.synorel.sigilo.dbo.VehicleInspection;
import com.synorel.sigilo.util.MaintenanceScheduleDefaults;
import com.synorel.sigilo.util.NaturalOrderComparator;
import com.synorel.sigilo.util.ToolBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

import static com.synorel.sigilo.EquipmentCreateTest.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(SigiloTestRunner.class)
public class DataLayerTest {

    @Test
    public void freshDatabaseBuildsEveryTableAtVersion39() {
        // The helper is obtained first so that the database file exists on disk before it is
        // opened read-only by path.
        DatabaseHelper helper = db();
        SQLiteDatabase sqlite = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath(DatabaseHelper.DB_NAME).getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        // getVersion reads SQLite's user_version, which the helper sets to the schema version it
        // built.
        assertEquals(39, sqlite.getVersion());
        Set<String> tables = new HashSet<>();
        Cursor c = sqlite.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        while (c.moveToNext()) tables.add(c.getString(0));
        c.close();
        sqlite.close();
        for (String table : new String[]{"EQUIPMENT", "DBINFO", "ALARMS", "event", "MAINT_SCHEDULE",
                "EMPLOYEE", "CUSTOMER", "equipmentParts", "SCHEDULED_EVENTS", "EVENT_TYPE",
                "EQUIPMENT_HOUR_SCAN", "RENTAL_EVENT_TABLE", "GPS_TEXTS", "MAINT_RECORD",
                "VEHICLE_INSPECTION", "WORK_ORDER", "CURRENT_GPS"}) {
            assertTrue(table + " in " + tables, tables.contains(table));
        }
        // On a fresh database the EQUIPMENT table is empty, so any asset number, here "A1", counts
        // as unique.
        assertTrue(helper.isTableValueUnique("EQUIPMENT", "ASSET_NUMBER", "A1"));
        // A fresh version 39 database has no NOTES table, so the notes query returns null instead
        // of failing.
        assertNull("no NOTES table, so no note", helper.queryForEquipmentNotes(1));
    }

    @Test
    public void upgradeFromVersion28MovesANoteIntoItsEquipment() {
        // Passing null to create gives an in-memory database, so nothing from this test reaches
        // the application's file.
        SQLiteDatabase old = SQLiteDatabase.create(null);
        EquipmentDbHelper.onCreate(old, 28);
        // BODY is declared INT, but SQLite type affinity keeps a non-numeric value such as 'oil
        // leak' as text.
        old.execSQL("CREATE TABLE NOTES (_id INTEGER PRIMARY KEY, EQUIPMENT_REF_ID INT, BODY INT, TIMESTAMP INT)");
        old.execSQL("INSERT INTO EQUIPMENT (_id, ASSET_NUMBER, HOUR_METER_ID, NOTES) VALUES (1, 'A1', '', 'belts')");
        old.execSQL("INSERT INTO NOTES VALUES (1, 1, 'oil leak', 0)");
        // The upgrade appends each NOTES body to its equipment's NOTES column with a space between
        // them, so 'belts' and 'oil leak' become "belts oil leak".
        EquipmentDbHelper.onUpgrade(old, 28, 39);
        Cursor c = old.rawQuery("SELECT NOTES FROM EQUIPMENT", null);
        assertTrue(c.moveToFirst());
        assertEquals("belts oil leak", c.getString(0));
        c.close();
        old.close();
    }

    @Test
    public void updatesAndDeletesTouchOnlyTheirOwnRow() throws Exception {
        DatabaseHelper helper = db();
        Equipment first = sample();
        first.rowId = (int) helper.equipmentDataSource.addEquipment(first);
        Equipment second = sample();
        second.assetNumber = "B-8";
        second.rowId = (int) helper.equipmentDataSource.addEquipment(second);
        second.assetNumber = "A-7";
        // Setting second's asset number to first's "A-7" makes the update throw SQLException, and
        // first's row must still be readable afterwards.
        assertThrows(SQLException.class, () -> helper.equipmentDataSource.updateEquipment(second));
        assertNotNull(helper.equipmentDataSource.queryForEquipmentByRowId(first.rowId));

        EquipmentHourScan scan = new EquipmentHourScan();
        scan.rowId = helper.equipmentHourScanDbHelper.insertHourScan(scan);
        // Both tables are empty, so the first vehicle inspection gets the same row id as the first
        // hour scan.
        assertEquals(scan.rowId, helper.vehicleInspectionDbHelper.insertObject(new VehicleInspection()));
        // Deleting the scan through the inspection helper must remove only the hour-scan row, even
        // though an inspection shares its row id.
        assertEquals(1, helper.vehicleInspectionDbHelper.deleteHourScan(scan));
        assertEquals(0, helper.equipmentHourScanDbHelper.queryForAllEquipmentHourScans().size());
        assertEquals(1, helper.vehicleInspectionDbHelper.queryForAllObjects().size());
    }

    @Test
    public void noDefaultScheduleListsAnEventTwice() {
        Set<String> seen = new HashSet<>();
        for (MaintenanceScheduleItem item : MaintenanceScheduleDefaults.getAllMaintenanceScheduleDefaults()) {
            // Set.add returns false for a schedule name and event UUID pair it already holds, so
            // any repeated pair fails the assertion.
            assertTrue(item.maintenanceScheduleName + " " + item.eventUUID,
                    seen.add(item.maintenanceScheduleName + "/" + item.eventUUID));
        }
    }

    @Test
    public void equipmentReadBackKeepsItsFields() throws Exception {
        EquipmentDbHelper equipment = db().equipmentDataSource;
        Equipment e = sample();
        e.cloudUUID = ToolBox.generateUUID();
        e.phoneNumber = "5551234567";
        e.cost = "1200.50";
        equipment.addEquipment(e);
        Equipment back = equipment.queryForEquipmentWithAssetNumber("A-7");
        assertEquals("Mower, \"big\"", back.name);
        assertEquals("SN1", back.serialNumber);
        assertEquals(42, back.hours);
        assertEquals("5551234567", back.phoneNumber);
        assertEquals("1200.50", back.cost);
        assertEquals(e.cloudUUID, back.cloudUUID);
    }

    @Test
    public void tagTextRoundTripsCommasAndQuotes() {
        String text = sample().codifyForOutput();
        // codifyForOutput separates its parts with ";;"; the second part is the CSV that the
        // Equipment(String) constructor parses.
        String csv = text.split(";;")[1];
        Equipment back = new Equipment(csv);
        assertEquals("Mower, \"big\"", back.name);
        assertEquals("note, with \"quotes\"", back.equipmentNotes);
        assertEquals("A-7", back.assetNumber);
        assertEquals(42, back.hours);
    }

    @Test
    public void parseGuardsAndDates() {
        for (String bad : new String[]{null, "", "null", "12a", "99999999999"}) {
            assertFalse(bad, ToolBox.isInteger(bad));
        }
        // Twenty nines exceed Long.MAX_VALUE (9223372036854775807).
        assertFalse(ToolBox.isLong("99999999999999999999"));
        assertFalse(ToolBox.isDouble("null"));
        assertTrue(ToolBox.isDouble("3.5") && ToolBox.isLong("99999999999") && ToolBox.isInteger("-4"));

        GregorianCalendar date = ToolBox.parseDate("2019/3/7");
        assertEquals("2019/3/7", ToolBox.dateToString(date));
        // An empty or unparsable date string gives a calendar whose year is 1900 or earlier, not
        // an exception.
        assertTrue(ToolBox.parseDate("").get(GregorianCalendar.YEAR) <= 1900);
        assertTrue(ToolBox.parseDate("not a date").get(GregorianCalendar.YEAR) <= 1900);

        // Natural order compares digit runs as numbers, so 2 < 10 puts "A2" first, whereas plain
        // string order puts "A10" first because '1' < '2'.
        assertTrue(new NaturalOrderComparator().compare("A2", "A10") < 0);
    }

    /**
     * The name and notes contain commas and double quotes to exercise CSV quoting, and "A-7" is
     * the asset number that the lookups and the duplicate check rely on.
     */
    private static Equipment sample() {
        Equipment e = new Equipment();
        e.name = "Mower, \"big\"";
        e.serialNumber = "SN1";
        e.assetNumber = "A-7";
        e.hours = 42;
        e.equipmentNotes = "note, with \"quotes\"";
        return e;
    }
}
