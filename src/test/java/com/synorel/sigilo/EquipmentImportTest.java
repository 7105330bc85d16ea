/*
 * Checks the import screen reached from the setup menu: equipment, employee and schedule CSV
 * files, and a .db file that restores a backup. resource copies each file from the /import/
 * classpath folder into a per-test temporary folder. open makes the screen list that folder by
 * invoking its private fill method, then taps the file's row by name. Results are read from the
 * database and from the latest toast or MaterialDialog text. The backup test also drives the setup
 * menu's export row and compares the exported file byte for byte with the live database.
 */
package com.synorel.sigilo;

import android.os.Environment;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.synorel.sigilo.dbo.Employee;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.MaintenanceRecord;
import com.synorel.sigilo.gps.trackers.SigiloGPSTracker;
import com.synorel.sigilo.util.DbBackup;
import com.synorel.sigilo.util.Option;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(SigiloTestRunner.class)
public class EquipmentImportTest {

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so copied files never
     * carry over between tests.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /** Setup > Import Equipment. */
    private static EquipmentImportActivity importScreen(int appLevel) {
        // The app level is passed through so the demo equipment limit applies to the first test.
        ActivitySetupMenu setup = EquipmentCreateTest.setupMenu(appLevel);
        EquipmentCreateTest.clickRow(setup, 2);
        return org.robolectric.Robolectric.buildActivity(EquipmentImportActivity.class,
                org.robolectric.Shadows.shadowOf(setup).getNextStartedActivityForResult().intent).setup().get();
    }

    /**
     * The screen browses the device's /sdcard, which the host has not: it is shown the folder the
     * test made, as a tap on a folder row shows it, then the row of the named file is tapped.
     */
    private static void open(EquipmentImportActivity screen, File file) throws Exception {
        // getDeclaredMethod and setAccessible are needed because fill is not public. It is given
        // the file's parent folder, as tapping a folder row would.
        Method fill = EquipmentImportActivity.class.getDeclaredMethod("fill", File.class);
        fill.setAccessible(true);
        fill.invoke(screen, file.getParentFile());
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The first row whose Option name equals the file name is tapped. The looper is then
            // idled so the import and its toast or dialog finish before the caller asserts.
            if (((Option) list.getAdapter().getItem(i)).getName().equals(file.getName())) {
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached only when no row matched, so a wrong folder fails the test here and not in a
        // later assertion.
        throw new AssertionError("no row for " + file);
    }

    private File resource(String name) throws Exception {
        File copy = new File(storage.getRoot(), name);
        // try-with-resources closes the resource stream, and REPLACE_EXISTING lets the same name
        // be copied again.
        try (InputStream in = getClass().getResourceAsStream("/import/" + name)) {
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return copy;
    }

    @Test
    public void equipmentCsvAddsNewRowsUpToTheDemoLimitAndMergesExistingOnes() throws Exception {
        DatabaseHelper db = EquipmentCreateTest.db();
        Equipment a1 = new Equipment();
        a1.assetNumber = "A1";
        a1.name = "Old";
        a1.serialNumber = "SN-A1";
        a1.hours = 120;
        db.equipmentDataSource.addEquipment(a1);
        // A1 plus LIMIT-3 fillers leaves room for exactly two new rows. For example, with a limit
        // of 10 there are 8 stored rows, so B1 and B2 fit and B3 is refused.
        for (int i = 0; i < GlobalState.EQUIPMENT_LIMIT_DEMO - 3; i++) {
            Equipment e = new Equipment();
            e.assetNumber = "F" + i;
            db.equipmentDataSource.addEquipment(e);
        }
        open(importScreen(GlobalState.APP_LEVEL_DEMO), resource("equipment.csv"));

        Equipment b1 = db.equipmentDataSource.queryForEquipmentWithAssetNumber("B1");
        assertEquals("Mower B1", b1.name);
        assertEquals("SN-B1", b1.serialNumber);
        assertEquals(120, b1.hours);
        assertEquals("notes b1", b1.equipmentNotes);
        assertEquals("misc b1", b1.miscFields);
        Equipment b2 = db.equipmentDataSource.queryForEquipmentWithAssetNumber("B2");
        assertEquals("", b2.equipmentNotes);
        assertNull(db.equipmentDataSource.queryForEquipmentWithAssetNumber("B3"));
        // The table ends exactly at the limit.
        assertEquals(GlobalState.EQUIPMENT_LIMIT_DEMO, db.equipmentDataSource.queryForAllEquipment().size());

        // An existing asset is merged, not duplicated. Cells in the CSV replace the stored name
        // and location, the serial number is kept, and a blank hours cell keeps 120.
        Equipment merged = db.equipmentDataSource.queryForEquipmentWithAssetNumber("A1");
        assertEquals("Renamed A1", merged.name);
        assertEquals("SN-A1", merged.serialNumber);
        assertEquals("Yard 9", merged.location);
        assertEquals("a blank hours cell keeps the stored hours", 120, merged.hours);
        assertEquals(SigiloGPSTracker.NONE.getTrackerId(), merged.trackerType);
        // The toast reports the added, refused and updated counts in a single message.
        assertEquals("Added 2 equipment to the database. Equipment not added due to database limit: 1"
                + " Equipment updated: 1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void employeeAndScheduleCsvsAreImported() throws Exception {
        DatabaseHelper db = EquipmentCreateTest.db();
        Equipment a1 = new Equipment();
        a1.assetNumber = "A1";
        // A1 needs a cloudUUID because its maintenance records are later looked up through the
        // saved equipment.
        a1.cloudUUID = "a1-uuid";
        db.equipmentDataSource.addEquipment(a1);
        EquipmentImportActivity screen = importScreen(GlobalState.APP_LEVEL_FULL);

        open(screen, resource("employees.csv"));
        List<Employee> employees = db.employeeDataSource.queryForAllEmployees();
        assertEquals(2, employees.size());
        assertNotNull(db.employeeDataSource.queryForEmployeeWithEmployeeId("102"));
        // Only two of the three employee rows are valid, and the invalid one is counted in the
        // toast.
        assertEquals("Added 2 employees to the database. Invalid Employees not added: 1", ShadowToast.getTextOfLatestToast());

        // The same screen is reused for the second file.
        open(screen, resource("schedule.csv"));
        Equipment saved = db.equipmentDataSource.queryForEquipmentWithAssetNumber("A1");
        assertEquals("Custom Upload", saved.scheduleMaintenenceName);
        List<MaintenanceRecord> records = db.maintenanceRecordDataSource.queryForMaintenanceRecordsWithEquipment(saved);
        assertEquals(1, records.size());
        assertEquals("17", records.get(0).eventUUID);
        assertEquals(250, records.get(0).doEveryHourAmount);
        assertEquals(250, records.get(0).lastDoneAtHour);
        String result = ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
        assertTrue(result, result.startsWith("Added 1 maintenance schedules"));
        assertTrue(result, result.contains("Line: 2 invalid equipment asset number"));
        assertTrue(result, !result.contains("invalid number of fields"));
    }

    @Test
    public void backupCopiesTheDatabaseToStorageAndADbFileRestoresIt() throws Exception {
        DatabaseHelper db = EquipmentCreateTest.db();
        Equipment kept = new Equipment();
        kept.assetNumber = "K1";
        db.equipmentDataSource.addEquipment(kept);
        // External storage is reported as mounted so the export can write to it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivitySetupMenu setup = EquipmentCreateTest.setupMenu(GlobalState.APP_LEVEL_FULL);
        // Setup row 5 exports the database, as the toast checked next confirms.
        EquipmentCreateTest.clickRow(setup, 5);
        assertEquals("Exported database!", ShadowToast.getTextOfLatestToast());
        File backup = new File(Environment.getExternalStorageDirectory(), "sigilobackup.db");
        File live = RuntimeEnvironment.getApplication().getDatabasePath(DatabaseHelper.DB_NAME);
        assertArrayEquals(Files.readAllBytes(live.toPath()), Files.readAllBytes(backup.toPath()));

        // L1 is added after the backup, so after the restore K1 must exist and L1 must not, which
        // proves the live file was replaced.
        Equipment later = new Equipment();
        later.assetNumber = "L1";
        db.equipmentDataSource.addEquipment(later);
        File restore = new File(storage.getRoot(), "restore.db");
        Files.copy(backup.toPath(), restore.toPath());
        open(importScreen(GlobalState.APP_LEVEL_FULL), restore);
        assertEquals("Restored database!", ShadowToast.getTextOfLatestToast());
        // The helper is fetched again after the restore, not the one from before it.
        DatabaseHelper restored = EquipmentCreateTest.db();
        assertNotNull(restored.equipmentDataSource.queryForEquipmentWithAssetNumber("K1"));
        assertNull(restored.equipmentDataSource.queryForEquipmentWithAssetNumber("L1"));

        // A folder named like a .db file cannot be restored. restoreDb returns false and K1 is
        // still there.
        File unreadable = storage.newFolder("folder.db");
        assertFalse(DbBackup.restoreDb(unreadable, (GlobalState) RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication()));
        assertNotNull("a failed restore keeps the live database", EquipmentCreateTest.db().equipmentDataSource.queryForEquipmentWithAssetNumber("K1"));
    }
}
