/*
 * Drives the Edit Equipment flow under Robolectric, checking results by reading the database back
 * rather than the widgets. addWithSchedule writes equipment and its default maintenance records
 * straight to the database. editSelection opens the selection list from the setup menu, and edit
 * taps a row there to reach the EquipmentEdit form. From that form the tests save changed fields
 * and a new schedule, fill the next-due screen and manage parts. clickDialog answers the latest
 * AlertDialog and idles the main looper, so work posted by the button has run before the
 * assertions.
 */
package com.synorel.sigilo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.synorel.sigilo.ActivityEquipmentSelection.EquipmentSelectionDestinations;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.EquipmentParts;
import com.synorel.sigilo.dbo.MaintenanceRecord;
import com.synorel.sigilo.dbo.MaintenanceScheduleItem;
import com.synorel.sigilo.jobSelection.JobSelectionMenu;
import com.synorel.sigilo.util.MaintenanceScheduleDefaults;
import com.synorel.sigilo.util.ToolBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(SigiloTestRunner.class)
public class EquipmentEditTest {

    /** An equipment with the default records of the schedule, as the create screens save it. */
    static Equipment addWithSchedule(String asset, String schedule) throws Exception {
        // Writes through the same helper the rest of the tests read, so the screens opened later
        // see these rows.
        DatabaseHelper db = EquipmentCreateTest.db();
        Equipment e = new Equipment();
        e.assetNumber = asset;
        e.name = "Mower " + asset;
        e.fleet = "false";
        // The cloudUUID is generated before the loop because every record stores it as
        // equipmentUUID; that is how records are tied to their equipment.
        e.cloudUUID = ToolBox.generateUUID();
        e.scheduleMaintenenceName = schedule;
        // Only default items whose schedule name equals the argument become records. The second
        // test treats an equipment on "None" as one with no records, and expects its next-due
        // screen to show zero fields.
        for (MaintenanceScheduleItem item : MaintenanceScheduleDefaults.getAllMaintenanceScheduleDefaults()) {
            if (item.maintenanceScheduleName.equals(schedule)) {
                MaintenanceRecord r = new MaintenanceRecord();
                r.cloudUUID = ToolBox.generateUUID();
                // Only the interval is copied; lastDoneAtHour is left unset, which is why an
                // untouched record later reads back as 0.
                r.doEveryHourAmount = item.hourSchedule;
                r.equipmentUUID = e.cloudUUID;
                r.eventUUID = item.eventUUID;
                db.maintenanceRecordDataSource.insertMaintenanceRecord(r);
            }
        }
        // The records are inserted before the equipment row. The long row id is narrowed to int
        // because the screens pass it as an int "_id" extra, which the tests compare with it.
        e.rowId = (int) db.equipmentDataSource.addEquipment(e);
        return e;
    }

    /** Setup > Edit Equipment: the selection list. */
    private static ActivityEquipmentSelection editSelection() {
        ActivitySetupMenu setup = EquipmentCreateTest.setupMenu(GlobalState.APP_LEVEL_FULL);
        // The setup row is opened with startActivityForResult, and the assertion makes sure the
        // row carries the EDIT_EQUIPMENT ordinal; the -1 default fails it if the extra is missing.
        EquipmentCreateTest.clickRow(setup, 1);
        Intent next = shadowOf(setup).getNextStartedActivityForResult().intent;
        assertEquals(EquipmentSelectionDestinations.EDIT_EQUIPMENT.ordinal(), next.getIntExtra("DESTINATION", -1));
        // Robolectric only records a started intent, so the selection screen is built by hand from
        // that intent.
        return Robolectric.buildActivity(ActivityEquipmentSelection.class, next).setup().get();
    }

    /** Setup > Edit Equipment > the row at position. */
    private static EquipmentEdit edit(int position) {
        ActivityEquipmentSelection selection = editSelection();
        ListView list = (ListView) selection.findViewById(R.id.listViewEquipment);
        // The click passes a null view but the adapter's real item id for that position, so the
        // listener gets the id a real tap would give.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        return EquipmentCreateTest.follow(selection, EquipmentEdit.class);
    }

    /**
     * Collects only the direct EditText children of baseInputLayout, in layout order. The next-due
     * test pairs field i with record i from the records query, so this order matters.
     */
    private static List<EditText> inputs(Activity a) {
        List<EditText> found = new ArrayList<>();
        LinearLayout holder = (LinearLayout) a.findViewById(R.id.baseInputLayout);
        for (int i = 0; i < holder.getChildCount(); i++) {
            if (holder.getChildAt(i) instanceof EditText) found.add((EditText) holder.getChildAt(i));
        }
        return found;
    }

    /**
     * Always acts on the most recent AlertDialog, so the caller must have just opened the dialog
     * it means to answer.
     */
    private static AlertDialog clickDialog(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void aMalformedMeterIdIsRefusedThenChangedFieldsAndScheduleAreSavedAndALongPressDeletes() throws Exception {
        Equipment old = addWithSchedule("E1", "Standard Schedule");
        addWithSchedule("E2", "None");
        // Row 0 is expected to be E1; the later assertions on old.rowId confirm that the form
        // edited that row.
        EquipmentEdit form = edit(0);
        ((EditText) form.findViewById(R.id.editTextName)).setText("Renamed");
        ((EditText) form.findViewById(R.id.editTextLocation)).setText("Yard 4");
        ((EditText) form.findViewById(R.id.editTextHoursMeterId)).setText("12345");
        // The first save is refused: the form stays open and the stored name is still the
        // original, so nothing was written.
        form.findViewById(R.id.create_equipment_button).performClick();
        assertFalse("a malformed hour meter id keeps the form open", form.isFinishing());
        assertEquals("Mower E1", EquipmentCreateTest.db().equipmentDataSource.queryForEquipmentByRowId(old.rowId).name);
        ((EditText) form.findViewById(R.id.editTextHoursMeterId)).setText("");
        ((Spinner) form.findViewById(R.id.scheduleChooser)).setSelection(3); // Work Truck
        // Because the schedule changed, saving asks for confirmation first, and nothing is checked
        // until it is accepted.
        form.findViewById(R.id.create_equipment_button).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE); // Schedule Changed! OK

        DatabaseHelper db = EquipmentCreateTest.db();
        Equipment saved = db.equipmentDataSource.queryForEquipmentByRowId(old.rowId);
        assertEquals("Renamed", saved.name);
        assertEquals("Yard 4", saved.location);
        assertEquals("Work Truck", saved.scheduleMaintenenceName);
        // The record count must equal the Work Truck default count, and each event's interval must
        // equal its default's hourSchedule.
        List<MaintenanceRecord> records = db.maintenanceRecordDataSource.queryForMaintenanceRecordsWithEquipment(saved);
        assertEquals(EquipmentCreateTest.scheduleSize("Work Truck"), records.size());
        for (MaintenanceScheduleItem item : MaintenanceScheduleDefaults.getAllMaintenanceScheduleDefaults()) {
            if (item.maintenanceScheduleName.equals("Work Truck")) {
                assertEquals(item.hourSchedule, db.maintenanceRecordDataSource
                        .queryForMaintenanceRecordWithEquipmentAndEvent(saved.cloudUUID, item.eventUUID).doEveryHourAmount);
            }
        }
        // After the save, the form starts the hour-interval screen for the same int row id.
        Intent intervals = shadowOf(form).getNextStartedActivity();
        assertEquals(ActivityInputHourIntervals.class.getName(), intervals.getComponent().getClassName());
        assertEquals(old.rowId, intervals.getIntExtra("_id", -1));

        ActivityEquipmentSelection selection = editSelection();
        ListView list = (ListView) selection.findViewById(R.id.listViewEquipment);
        // The long-click listener is called directly because there is no row view to long-press;
        // position 1 is E2.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, list.getAdapter().getItemId(1));
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertNull(db.equipmentDataSource.queryForEquipmentWithAssetNumber("E2"));
        // The count drops to 1 on the same adapter, so the list is refreshed after the delete and
        // not only the database.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void nextDueServiceIsSavedPerRecordAndAnEquipmentWithoutRecordsOpens() throws Exception {
        Equipment e = addWithSchedule("N1", "Standard Schedule");
        addWithSchedule("N2", "None");
        EquipmentEdit form = edit(0);
        // The menu item opens the next-due screen for this equipment's records.
        shadowOf(form).clickMenuItem(R.id.action_edit_ms);
        ActivityInputMaintenanceBaseHours screen = EquipmentCreateTest.follow(form, ActivityInputMaintenanceBaseHours.class);
        List<EditText> fields = inputs(screen);
        List<MaintenanceRecord> before = EquipmentCreateTest.db().maintenanceRecordDataSource.queryForMaintenanceRecordsWithEquipment(e);
        // There is one field per maintenance record, which needs the schedule to have at least
        // three records for the indexes below.
        assertEquals(before.size(), fields.size());
        fields.get(0).setText("1250");
        fields.get(1).setText("300");
        screen.findViewById(R.id.buttonSubmitBaseHours).performClick();
        assertTrue(screen.isFinishing());
        DatabaseHelper db = EquipmentCreateTest.db();
        // Each entered value is the next-due hour, and lastDoneAtHour stores that value minus the
        // interval. For example, with an interval of 250, an entry of 1250 is stored as 1000.
        assertEquals(1250 - before.get(0).doEveryHourAmount, db.maintenanceRecordDataSource
                .queryForMaintenanceRecordWithEquipmentAndEvent(e.cloudUUID, before.get(0).eventUUID).lastDoneAtHour);
        assertEquals(300 - before.get(1).doEveryHourAmount, db.maintenanceRecordDataSource
                .queryForMaintenanceRecordWithEquipmentAndEvent(e.cloudUUID, before.get(1).eventUUID).lastDoneAtHour);
        // The third field was left blank, and its record keeps lastDoneAtHour 0.
        assertEquals(0, db.maintenanceRecordDataSource
                .queryForMaintenanceRecordWithEquipmentAndEvent(e.cloudUUID, before.get(2).eventUUID).lastDoneAtHour);

        // Row 1 is N2, which has no records. Its screen shows no fields, and submitting it still
        // finishes.
        EquipmentEdit none = edit(1);
        shadowOf(none).clickMenuItem(R.id.action_edit_ms);
        ActivityInputMaintenanceBaseHours empty = EquipmentCreateTest.follow(none, ActivityInputMaintenanceBaseHours.class);
        assertEquals(0, inputs(empty).size());
        empty.findViewById(R.id.buttonSubmitBaseHours).performClick();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void partsAreAddedEditedAndDeletedAndAnInvalidLinkIsRefused() throws Exception {
        // The schedule is "None" so that only parts are in play.
        Equipment e = addWithSchedule("P1", "None");
        EquipmentEdit form = edit(0);
        shadowOf(form).clickMenuItem(R.id.action_edit_parts);
        ActivityEquipmentAddParts parts = EquipmentCreateTest.follow(form, ActivityEquipmentAddParts.class);
        DatabaseHelper db = EquipmentCreateTest.db();

        // The add dialog puts its Add action on the negative button, which is why BUTTON_NEGATIVE
        // is clicked.
        parts.findViewById(R.id.buttonAddEquipmentParts).performClick();
        fillPart("Blade", "http://parts.example/blade", "12.5");
        clickDialog(AlertDialog.BUTTON_NEGATIVE); // Add
        parts.findViewById(R.id.buttonAddEquipmentParts).performClick();
        // The bad link raises a toast, yet the part is still stored, with an empty link, as the
        // count of 2 shows.
        fillPart("Filter", "not a link", "");
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Invalid Website Link.", ShadowToast.getTextOfLatestToast());
        // Parts are queried by asset number, while each part stores the equipment's cloudUUID as
        // its equipmentUUID.
        List<EquipmentParts> saved = db.equipmentPartsDataSource.queryForPartsInEquipment("P1");
        assertEquals(2, saved.size());
        assertEquals("Blade", saved.get(0).partsName);
        assertEquals("http://parts.example/blade", saved.get(0).partsHtmlLink);
        assertEquals(12.5, saved.get(0).cost, 0.001);
        assertEquals(e.cloudUUID, saved.get(0).equipmentUUID);
        assertEquals("", saved.get(1).partsHtmlLink);

        ListView list = (ListView) parts.findViewById(R.id.listViewEquipmentParts);
        // Tapping an existing part opens the same dialog, filled in for update. The id passed
        // equals the position here.
        list.performItemClick(null, 0, 0);
        fillPart("Blade 2", "http://parts.example/b2", "20");
        clickDialog(AlertDialog.BUTTON_NEGATIVE); // Update
        // The dialog for row 1 deletes the part through its positive button.
        list.performItemClick(null, 1, 1);
        clickDialog(AlertDialog.BUTTON_POSITIVE); // Delete
        saved = db.equipmentPartsDataSource.queryForPartsInEquipment("P1");
        assertEquals(1, saved.size());
        assertEquals("Blade 2", saved.get(0).partsName);
        assertEquals(20.0, saved.get(0).cost, 0.001);
        assertEquals(1, list.getAdapter().getCount());

        // the job-selection menu opens the same parts screen for its equipment
        JobSelectionMenu job = Robolectric.buildActivity(JobSelectionMenu.class,
                new Intent(RuntimeEnvironment.getApplication(), JobSelectionMenu.class).putExtra("_id", e.rowId)).setup().get();
        // Opened from a job-selection menu built with the same "_id", the parts screen lists the
        // one part left, so both entry points show the same equipment's parts.
        shadowOf(job).clickMenuItem(R.id.action_edit_parts);
        ActivityEquipmentAddParts fromJob = EquipmentCreateTest.follow(job, ActivityEquipmentAddParts.class);
        assertEquals(1, ((ListView) fromJob.findViewById(R.id.listViewEquipmentParts)).getAdapter().getCount());
    }

    /**
     * Writes into the latest AlertDialog, so the add or edit dialog must already be open.
     */
    private static void fillPart(String name, String link, String cost) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextPartName)).setText(name);
        ((EditText) dialog.findViewById(R.id.editTextPartWebLink)).setText(link);
        ((EditText) dialog.findViewById(R.id.editTextCost)).setText(cost);
    }
}
