/*
 * Drives the equipment-creation screens under Robolectric, from the main menu through the setup
 * menu and the create-equipment choice dialog to the traditional form. It then inspects the
 * database and the next started activity. The static helpers (db, follow, clickRow, setupMenu,
 * openCreate, scheduleSize) are package-visible, and DataLayerTest imports db. Each step idles the
 * main looper or builds the started activity before the next one, so each screen exists before it
 * is used.
 */
package com.synorel.sigilo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.MaintenanceRecord;
import com.synorel.sigilo.dbo.MaintenanceScheduleItem;
import com.synorel.sigilo.gps.trackers.SigiloGPSTracker;
import com.synorel.sigilo.util.MaintenanceScheduleDefaults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(SigiloTestRunner.class)
public class EquipmentCreateTest {

    static DatabaseHelper db() {
        // The application object is cast to GlobalState, which owns the single DatabaseHelper
        // shared by the screens and the assertions.
        return ((GlobalState) RuntimeEnvironment.getApplication()).getDbHelper();
    }

    /** Builds the activity the given one started last, after checking its class. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Robolectric's getNextStartedActivity removes the intent from the queue, so a second call
        // returns the next one, or null if none is left.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // setup() runs create, start and resume, so the returned activity has its views in place
        // for typing and clicking.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    static void clickRow(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.listViewMenu);
        // The view argument is null; position and id are both the row index, which is all the
        // menu's click listener receives here.
        list.performItemClick(null, position, position);
    }

    /** Main menu (logged in at the given level) > Setup. */
    static ActivitySetupMenu setupMenu(int appLevel) {
        MenusTest.logIn(appLevel);
        ActivityListViewMenu main = Robolectric.setupActivity(ActivityListViewMenu.class);
        // Row 6 of the main menu is the entry that starts ActivitySetupMenu, as follow then
        // asserts.
        clickRow(main, 6);
        return follow(main, ActivitySetupMenu.class);
    }

    /** Setup > Create Equipment > the given button of the choice dialog. */
    static <T extends Activity> T openCreate(ActivitySetupMenu setup, int dialogButton, Class<T> expected) {
        clickRow(setup, 0);
        // The choice dialog's button is clicked, and idling the looper runs the posted work so
        // that the start request is queued before follow reads it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(dialogButton).performClick();
        ShadowLooper.idleMainLooper();
        return follow(setup, expected);
    }

    static int scheduleSize(String schedule) {
        // Counts the default items of one schedule, which is the number of maintenance records a
        // new equipment on that schedule should get.
        int n = 0;
        for (MaintenanceScheduleItem item : MaintenanceScheduleDefaults.getAllMaintenanceScheduleDefaults()) {
            if (item.maintenanceScheduleName.equals(schedule)) n++;
        }
        return n;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void tapCreate(Activity form) {
        form.findViewById(R.id.create_equipment_button).performClick();
        // Idling after the click lets queued dialogs, finishes and activity starts happen before
        // the test checks them.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void traditionalViewSavesTheRowAndTheScheduleRecordsThenAsksForIntervals() {
        // The negative button of the create-equipment dialog is the one that leads to
        // TraditionalCreateEquipment.
        TraditionalCreateEquipment form = openCreate(setupMenu(GlobalState.APP_LEVEL_FULL), AlertDialog.BUTTON_NEGATIVE, TraditionalCreateEquipment.class);
        type(form, R.id.editTextAssetNumber, "ab12");
        type(form, R.id.editTextName, "Big Mower");
        type(form, R.id.editTextSN, "SN-9");
        type(form, R.id.editTextHours, "42");
        type(form, R.id.editTextHoursMeterId, "A1B2C3");
        ((Spinner) form.findViewById(R.id.scheduleChooser)).setSelection(1); // Standard Schedule
        tapCreate(form);

        List<Equipment> all = db().equipmentDataSource.queryForAllEquipment();
        assertEquals(1, all.size());
        Equipment saved = all.get(0);
        // The asset number typed as "ab12" is stored upper-cased as "AB12".
        assertEquals("AB12", saved.assetNumber);
        assertEquals("Big Mower", saved.name);
        assertEquals("SN-9", saved.serialNumber);
        assertEquals(42, saved.hours);
        assertEquals("A1B2C3", saved.getHourMeterId());
        assertEquals("Standard Schedule", saved.scheduleMaintenenceName);
        List<MaintenanceRecord> records = db().maintenanceRecordDataSource.queryForMaintenanceRecordsWithEquipment(saved);
        // One maintenance record is created for each default item of the chosen schedule.
        assertEquals(scheduleSize("Standard Schedule"), records.size());
        for (MaintenanceRecord r : records) assertFalse(r.eventUUID, r.getLinkedEvent(db()).eventTypeName.isEmpty());
        assertTrue(form.isFinishing());
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(ActivityInputHourIntervals.class.getName(), next.getComponent().getClassName());
        // The hour-interval screen receives the new row's id under "_id"; the default of -1 would
        // fail the match.
        assertEquals(saved.rowId, next.getIntExtra("_id", -1));
    }

    @Test
    public void missingOrDuplicateAssetNumberIsRefusedAndNothingIsSaved() {
        ActivitySetupMenu setup = setupMenu(GlobalState.APP_LEVEL_FULL);
        TraditionalCreateEquipment form = openCreate(setup, AlertDialog.BUTTON_NEGATIVE, TraditionalCreateEquipment.class);
        ((Spinner) form.findViewById(R.id.scheduleChooser)).setSelection(1);
        // With no asset number the form saves neither the equipment row nor any maintenance
        // record.
        tapCreate(form); // no asset number
        assertEquals(0, db().equipmentDataSource.queryForAllEquipment().size());
        // Unsynced maintenance records are used to count the records created, since no equipment
        // exists to query them by.
        assertEquals(0, db().maintenanceRecordDataSource.queryForMaintenanceRecordsNotSynced(0).size());
        type(form, R.id.editTextAssetNumber, "D1");
        tapCreate(form);
        assertEquals(1, db().equipmentDataSource.queryForAllEquipment().size());
        int records = db().maintenanceRecordDataSource.queryForMaintenanceRecordsNotSynced(0).size();

        TraditionalCreateEquipment again = openCreate(setup, AlertDialog.BUTTON_NEGATIVE, TraditionalCreateEquipment.class);
        ((Spinner) again.findViewById(R.id.scheduleChooser)).setSelection(1);
        // "d1" upper-cases to "D1", so it collides with the equipment just saved and is refused.
        type(again, R.id.editTextAssetNumber, "d1");
        tapCreate(again);
        // A refused save leaves the form open instead of finishing it.
        assertFalse(again.isFinishing());
        assertEquals(1, db().equipmentDataSource.queryForAllEquipment().size());
        assertEquals(scheduleSize("Standard Schedule"), records);
        // The refused attempt must add no maintenance records, so the count stays at one
        // schedule's worth.
        assertEquals(records, db().maintenanceRecordDataSource.queryForMaintenanceRecordsNotSynced(0).size());
    }

    @Test
    public void demoLevelLocksASecondGpsOrHourMeterEquipment() throws Exception {
        // The first equipment already has a phone number and an hour meter id, so at demo level
        // the form locks those fields for a second one.
        Equipment first = new Equipment();
        first.assetNumber = "G1";
        first.phoneNumber = "5550100100";
        first.setHourMeterId("ABCDEF");
        db().equipmentDataSource.addEquipment(first);
        ActivitySetupMenu setup = setupMenu(GlobalState.APP_LEVEL_DEMO);
        TraditionalCreateEquipment form = openCreate(setup, AlertDialog.BUTTON_NEGATIVE, TraditionalCreateEquipment.class);
        assertFalse(form.findViewById(R.id.editTextHoursMeterId).isEnabled());
        assertFalse(form.findViewById(R.id.phoneNumber).isEnabled());
        assertFalse(form.findViewById(R.id.trackerTypes).isEnabled());
        type(form, R.id.editTextAssetNumber, "G2");
        tapCreate(form);
        Equipment second = db().equipmentDataSource.queryForEquipmentWithAssetNumber("G2");
        // The second equipment is saved with an empty hour meter id and the NONE tracker type,
        // because the locked fields contribute nothing.
        assertEquals("", second.getHourMeterId());
        assertEquals(SigiloGPSTracker.NONE.getTrackerId(), second.trackerType);

    }
}
