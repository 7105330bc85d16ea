/*
 * Robolectric tests that drive job selection from the main menu: employee login, the inspection
 * checklist and vehicle form, maintenance and repair events, and the "Work Completed!" dialog that
 * back opens. setUp writes full-level login preferences and stores equipment A-7 at 100 hours with
 * 1000 base hours, so every test starts from the same row. The helpers move from screen to screen
 * by taking the intent the last click started and building the target activity from it, so each
 * screen exists only after the click before it. openOrder and record seed work orders and
 * maintenance records for A-7 by event type, and isOpen reads the orders back to see which ones a
 * save closed.
 */
package com.synorel.sigilo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.synorel.sigilo.dbo.Employee;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.EquipmentEvent;
import com.synorel.sigilo.dbo.EquipmentParts;
import com.synorel.sigilo.dbo.MaintenanceRecord;
import com.synorel.sigilo.dbo.VehicleInspection;
import com.synorel.sigilo.dbo.WorkOrder;
import com.synorel.sigilo.jobSelection.JobSelectionMenu;
import com.synorel.sigilo.jobSelection.MenuInspection;
import com.synorel.sigilo.jobSelection.events.InspectionEventActivity;
import com.synorel.sigilo.jobSelection.events.MaintenanceEventActivity;
import com.synorel.sigilo.jobSelection.events.RepairEventActivity;
import com.synorel.sigilo.ui.CheckedListItem;
import com.synorel.sigilo.util.PreferenceHelper;
import com.synorel.sigilo.util.ToolBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job Selection from the main menu: employee login, inspection, maintenance, repair, "Work Completed!". */
@RunWith(SigiloTestRunner.class)
public class JobsTest {

    /**
     * Database of the running application, shared with the activities under test, so rows the
     * tests insert are the rows the screens list.
     */
    private DatabaseHelper db;
    private Equipment equipment;
    /**
     * Intent that saveEvent peeks before next() consumes it; a test uses it to hand the event
     * screen's result back to the job menu.
     */
    private Intent toScreen;

    @Before
    public void setUp() throws Exception {
        // Preferences must be written before any activity starts, so every screen opened later
        // sees a logged-in full-level user.
        MenusTest.logIn(GlobalState.APP_LEVEL_FULL);
        db = ((GlobalState) RuntimeEnvironment.getApplication()).getDbHelper();
        // addEquipment returns only the row id, so the row is read back to get the stored object
        // with its cloudUUID.
        equipment = db.equipmentDataSource.queryForEquipmentByRowId(EquipmentSelectionTest.addEquipment("A-7"));
        // Expected lastDoneAtHour values below are base hours plus the meter reading typed in:
        // 1000 + 130 = 1130 and 1000 + 120 = 1120.
        equipment.hours = 100;
        equipment.baseHours = 1000;
        db.equipmentDataSource.updateEquipment(equipment);
    }

    /** Main menu > Job Selection > the equipment row. */
    private JobSelectionMenu openJobMenu() {
        ActivityListViewMenu main = Robolectric.setupActivity(ActivityListViewMenu.class);
        ((ListView) main.findViewById(R.id.listViewMenu)).performItemClick(null, 0, 0);
        // getNextStartedActivity removes the intent from the shadow's queue, so a second read
        // would return a later one.
        Intent toSelection = shadowOf(main).getNextStartedActivity();
        ActivityEquipmentSelection selection = Robolectric.buildActivity(ActivityEquipmentSelection.class, toSelection).setup().get();
        ((ListView) selection.findViewById(R.id.listViewEquipment)).performItemClick(null, 0, 0);
        // Row 0 is A-7, the only equipment setUp adds; the job menu is built from the intent that
        // row starts.
        return Robolectric.buildActivity(JobSelectionMenu.class, shadowOf(selection).getNextStartedActivity()).setup().get();
    }

    /**
     * Follows the last activity started from "from", checks its class, and runs it through its
     * full lifecycle.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // An intent for any other class fails here by name, before the wrong activity is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Finds a row by the text it shows and returns the first match; throws AssertionError when
     * nothing matches, so a call also works as an assertion that the row exists.
     */
    private static int positionOf(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Checklist rows are CheckedListItem, whose visible text is the text field; any other
            // row is compared by toString().
            String shown = item instanceof CheckedListItem ? ((CheckedListItem) item).text : item.toString();
            if (shown.equals(text)) return i;
        }
        throw new AssertionError(text + " not listed");
    }

    private static void tap(ListView list, String text) {
        int position = positionOf(list, text);
        // The position doubles as the item id, as in the other list clicks here.
        list.performItemClick(null, position, position);
    }

    /**
     * Always the most recent AlertDialog; callers call this again after each click instead of
     * keeping a reference, since a click may replace the dialog on screen.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * Clicks the positive button, then idles the main looper so the work the click posts has run
     * before the next assertion.
     */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Inserts an open work order for A-7 with the given event type and keeps the returned row id
     * on the object.
     */
    private WorkOrder openOrder(String typeUUID) {
        WorkOrder order = new WorkOrder();
        order.cloudUUID = ToolBox.generateUUID();
        order.equipmentRefUUID = equipment.cloudUUID;
        order.eventTypeRef = typeUUID;
        order.rowId = db.workOrderDbHelper.insertObject(order);
        return order;
    }

    /**
     * Seeds a maintenance record for A-7 and event type; lastDoneAtHour starts at its default,
     * which the checklist test asserts stays 0 after a refused save.
     */
    private MaintenanceRecord record(String typeUUID) {
        MaintenanceRecord record = new MaintenanceRecord();
        record.cloudUUID = ToolBox.generateUUID();
        record.equipmentUUID = equipment.cloudUUID;
        record.eventUUID = typeUUID;
        db.maintenanceRecordDataSource.insertMaintenanceRecord(record);
        return record;
    }

    /**
     * An order counts as open while queryForWorkOrders still returns it for A-7, matched by
     * cloudUUID.
     */
    private boolean isOpen(WorkOrder order) {
        for (WorkOrder open : db.workOrderDbHelper.queryForWorkOrders(equipment.cloudUUID)) {
            if (open.cloudUUID.equals(order.cloudUUID)) return true;
        }
        return false;
    }

    @Test
    public void employeeLoginComesFirstRefusesAWrongIdAndNamesTheEmployee() {
        // Employee ID "42" is what the login dialog must accept; "7" below matches no stored
        // employee.
        Employee ann = new Employee(-1, "Ann Lee", "42", "", ToolBox.generateUUID(), 0);
        db.employeeDataSource.insertEmployee(ann);

        JobSelectionMenu left = openJobMenu();
        // Cancelling the login dialog the job menu opens on start must finish the job menu.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue("Cancel leaves the job menu", left.isFinishing());

        JobSelectionMenu job = openJobMenu();
        type(dialog(), R.id.employeeId, "7");
        ok(dialog());
        // The refused ID is echoed in the message, and no employee is stored as logged in.
        assertEquals("Could not find employee ID: 7", shadowOf(dialog()).getMessage().toString());
        assertNull(PreferenceHelper.getCurrentLoggedInEmployee(job, db));

        // The error dialog still holds the ID field, so the retry types into whatever dialog is
        // now latest.
        type(dialog(), R.id.employeeId, "42");
        ok(dialog());
        assertEquals(ann.syncUUID, PreferenceHelper.getCurrentLoggedInEmployee(job, db).syncUUID);
        assertFalse(job.isFinishing());
        Toolbar toolbar = (Toolbar) job.findViewById(R.id.my_toolbar);
        // After login, the toolbar's employee-name item carries the employee's name.
        assertEquals("Ann Lee", toolbar.getMenu().findItem(R.id.menuEmployeeName).getTitle().toString());
    }

    @Test
    public void inspectionChecklistRefusesAnInvalidCostThenSavesAndVehicleFormAndNewType() {
        // The order and record for type "1" belong to the row the list shows as Tires; the order
        // for "3" belongs to a type left unchecked.
        MaintenanceRecord tiresRecord = record("1");
        WorkOrder tiresOrder = openOrder("1");
        WorkOrder beltsOrder = openOrder("3");
        JobSelectionMenu job = openJobMenu();
        ((ListView) job.findViewById(R.id.listViewMenu)).performItemClick(null, 0, 0);
        MenuInspection menu = next(job, MenuInspection.class);

        ((ListView) menu.findViewById(R.id.listViewMenu)).performItemClick(null, 0, 0);
        InspectionEventActivity checklist = next(menu, InspectionEventActivity.class);
        // Creates a new type, "Mirrors", through the new-event dialog; it must then appear in the
        // checklist so it can be tapped.
        checklist.findViewById(R.id.buttonNewEvent).performClick();
        Dialog newType = ShadowDialog.getLatestDialog();
        type(newType, R.id.jobname_field, "Mirrors");
        newType.findViewById(R.id.button_ok).performClick();
        ListView types = (ListView) checklist.findViewById(R.id.listViewEvents);
        tap(types, "Mirrors");
        tap(types, "Tires");
        checklist.findViewById(R.id.buttonOk).performClick();
        // "12.5" is refused: no event is saved and the Tires record keeps lastDoneAtHour 0, as the
        // next two assertions check.
        type(dialog(), R.id.editTextCost, "12.5");
        ok(dialog());
        assertTrue(db.equipmentEventDataSource.queryForEventsInEquipment("A-7").isEmpty());
        assertEquals("an invalid cost marks no record done", 0, db.maintenanceRecordDataSource
                .queryForMaintenanceRecordWithEquipmentAndEvent(equipment.cloudUUID, tiresRecord.eventUUID).lastDoneAtHour);
        // Same dialog again, now with "12.50", notes and a meter reading of 130, which is
        // accepted.
        checklist.findViewById(R.id.buttonOk).performClick();
        type(dialog(), R.id.editTextNotes, "walk-around");
        type(dialog(), R.id.editTextCost, "12.50");
        type(dialog(), R.id.editTextHourMeterReading, "130");
        ok(dialog());

        ArrayList<EquipmentEvent> events = db.equipmentEventDataSource.queryForEventsInEquipment("A-7");
        // Mirrors and Tires were checked, so two events are saved; 12.50 is stored as 12.5.
        assertEquals("one event per checked type", 2, events.size());
        assertEquals(12.5, events.get(0).cost, 0.001);
        assertEquals("walk-around", events.get(1).notes);
        assertEquals(130, db.equipmentDataSource.queryForEquipmentByRowId(equipment.rowId).hours);
        // Tires record: base 1000 + reading 130 = 1130; the reading also becomes the equipment's
        // hours.
        assertEquals(1130, db.maintenanceRecordDataSource
                .queryForMaintenanceRecordWithEquipmentAndEvent(equipment.cloudUUID, tiresRecord.eventUUID).lastDoneAtHour);
        assertFalse("the Tires work order is completed", isOpen(tiresOrder));
        assertTrue("an unchecked type's order stays open", isOpen(beltsOrder));
        // This result code tells the job menu that events were edited.
        assertEquals(JobSelectionMenu.EVENTS_EDITED_RESULT_CODE, shadowOf(checklist).getResultCode());

        ((ListView) menu.findViewById(R.id.listViewMenu)).performItemClick(null, 1, 1);
        ActivityVehicleInspection form = next(menu, ActivityVehicleInspection.class);
        ((CheckBox) form.findViewById(R.id.checkBoxHorn)).setChecked(true);
        ((EditText) form.findViewById(R.id.editTextDriversFront)).setText("32");
        form.findViewById(R.id.buttonCreateVehicleInspection).performClick();
        ArrayList<VehicleInspection> inspections = db.vehicleInspectionDbHelper.queryForAllObjects();
        assertEquals(1, inspections.size());
        assertEquals(equipment.cloudUUID, inspections.get(0).equipmentUUID);
        assertTrue(inspections.get(0).checkedHorn);
        assertEquals("32", inspections.get(0).driversFrontPSI);
        assertTrue(form.isFinishing());
    }

    /** Job menu item (1 Maintenance, 2 Repair) > tap the type > fill the event dialog > Yes. */
    private Activity saveEvent(JobSelectionMenu job, int item, Class<? extends Activity> screen, String eventType, String cost) {
        ((ListView) job.findViewById(R.id.listViewMenu)).performItemClick(null, item, item);
        // peek leaves the intent queued, so next() can still take it, and keeps a copy for
        // replaying the result later.
        toScreen = shadowOf(job).peekNextStartedActivity();
        Activity events = next(job, screen);
        // Tapping a type opens the event dialog whose fields are filled below.
        tap((ListView) events.findViewById(R.id.listViewEvents), eventType);
        type(dialog(), R.id.editTextNotes, "changed it");
        type(dialog(), R.id.editTextCost, cost);
        type(dialog(), R.id.editTextPartsUsed, "filter 12");
        ((CheckBox) dialog().findViewById(R.id.checkBoxAddPart)).setChecked(true);
        type(dialog(), R.id.editTextOutsideVendor, "Acme");
        // Done-at hours (118) go on the event, while the meter reading (120) and mileage become
        // the equipment's hours and miles.
        type(dialog(), R.id.editTextDoneAtHours, "118");
        type(dialog(), R.id.editTextHourMeterReading, "120");
        type(dialog(), R.id.editTextMileage, "48250");
        ok(dialog());
        return events;
    }

    /**
     * The new-type dialog reuses the employeeId field id for the type name.
     */
    private void addType(Activity screen, String name) {
        screen.findViewById(R.id.buttonNewEvent).performClick();
        type(dialog(), R.id.employeeId, name);
        ok(dialog());
        // positionOf throws when the name is missing, so this line is the check that the new type
        // is listed.
        positionOf((ListView) screen.findViewById(R.id.listViewEvents), name);
    }

    @Test
    public void maintenanceEventSavesItsFieldsHoursMileageRecordAndWorkOrder() {
        // Type "17" is the one listed as Oil Change; the order for "16" is not touched by this
        // save.
        MaintenanceRecord oilRecord = record("17");
        WorkOrder oilOrder = openOrder("17");
        WorkOrder filterOrder = openOrder("16");
        JobSelectionMenu job = openJobMenu();
        Activity screen = saveEvent(job, 1, MaintenanceEventActivity.class, "Oil Change", "45.5");

        EquipmentEvent event = db.equipmentEventDataSource.queryForEventsInEquipment("A-7").get(0);
        assertEquals("17", event.typeRefUUID);
        assertEquals(45.5, event.cost, 0.001);
        assertEquals("changed it", event.notes);
        assertEquals("filter 12", event.partsUsed);
        assertEquals("Acme", event.vendor);
        // doneAtHour comes from the done-at field (118), not from the meter reading (120).
        assertEquals(118, event.doneAtHour);
        assertEquals(120, db.equipmentDataSource.queryForEquipmentByRowId(equipment.rowId).hours);
        assertEquals(48250, db.equipmentDataSource.queryForEquipmentByRowId(equipment.rowId).miles);
        // Oil Change record: base 1000 + reading 120 = 1120.
        assertEquals(1120, db.maintenanceRecordDataSource
                .queryForMaintenanceRecordWithEquipmentAndEvent(equipment.cloudUUID, oilRecord.eventUUID).lastDoneAtHour);
        ArrayList<EquipmentParts> parts = db.equipmentPartsDataSource.queryForPartsInEquipment("A-7");
        assertEquals(1, parts.size());
        assertFalse(isOpen(oilOrder));
        assertTrue(isOpen(filterOrder));
        // A successful save returns the edited-events code and closes the event screen.
        assertEquals(JobSelectionMenu.EVENTS_EDITED_RESULT_CODE, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        // Built directly with setupActivity, with no job menu in front, just to add a type.
        addType(Robolectric.setupActivity(MaintenanceEventActivity.class), "Belt Tension");
    }

    @Test
    public void repairEventRefusesAnInvalidCostAndTakesANewType() {
        JobSelectionMenu job = openJobMenu();
        // "12..5" cannot be parsed as a cost: a toast names it, nothing is saved, hours stay at
        // 100 and the screen stays open.
        Activity screen = saveEvent(job, 2, RepairEventActivity.class, "Engine", "12..5");
        assertEquals("Invalid Cost", ShadowToast.getTextOfLatestToast());
        assertTrue(db.equipmentEventDataSource.queryForEventsInEquipment("A-7").isEmpty());
        assertEquals(100, db.equipmentDataSource.queryForEquipmentByRowId(equipment.rowId).hours);
        assertFalse(screen.isFinishing());

        addType(Robolectric.setupActivity(RepairEventActivity.class), "Hydraulics");
    }

    /** Picks row "which" of the "Work Completed!" list that back opens. */
    private static void workCompleted(JobSelectionMenu job, int which) {
        // Back on the job menu opens the "Work Completed!" list instead of leaving at once.
        job.onBackPressed();
        ShadowLooper.idleMainLooper();
        MaterialDialog dialog = null;
        // Dialogs shown earlier stay in the shown list, so the loop keeps the last MaterialDialog
        // that is still on screen.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof MaterialDialog && shown.isShowing()) dialog = (MaterialDialog) shown;
        }
        assertEquals("Work Completed!", dialog.getTitleView().getText().toString());
        RecyclerView rows = dialog.getRecyclerView();
        // A RecyclerView binds no view holders until it is measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null.
        rows.measure(0, 0);
        rows.layout(0, 0, 600, 1000);
        rows.findViewHolderForAdapterPosition(which).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void workCompletedDialogWritesTagSyncsEmailsThisVisitOrSkips() {
        // An event of type "18" stored before this visit; the e-mail text must leave it out.
        EquipmentEvent earlier = new EquipmentEvent(-1, -1, "18", 1000L, equipment.rowId, equipment.cloudUUID, 0, ToolBox.generateUUID(), 1000L);
        db.equipmentEventDataSource.insertEvent(earlier);
        JobSelectionMenu job = openJobMenu();
        // An empty cost is accepted here, so the Oil Change event is saved and reaches the e-mail.
        Activity screen = saveEvent(job, 1, MaintenanceEventActivity.class, "Oil Change", "");
        // Hands the event screen's result back through the peeked intent, as the framework would
        // when that screen closes.
        shadowOf(job).receiveResult(toScreen, shadowOf(screen).getResultCode(), null);

        // Row 0 starts tag writing with the equipment's row id and asset number.
        workCompleted(job, 0);
        Intent toTag = shadowOf(job).getNextStartedActivity();
        assertEquals(WriteNFCTag.class.getName(), toTag.getComponent().getClassName());
        assertEquals(equipment.rowId, toTag.getIntExtra("_id", -1));
        assertEquals("A-7", toTag.getStringExtra(GlobalState.ASSET_TO_WRITE));

        // Row 1 starts a sync, seen as a ProgressDialog among the shown dialogs.
        workCompleted(job, 1);
        boolean connecting = false;
        for (Dialog shown : ShadowDialog.getShownDialogs()) connecting |= shown instanceof ProgressDialog;
        assertTrue("sync is reached", connecting);

        // Row 2 starts a chooser wrapping an ACTION_SEND whose text covers only this visit's
        // events.
        workCompleted(job, 2);
        Intent chooser = shadowOf(job).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        String text = email.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Asset number: A-7") && text.contains("MAINTENANCE: Oil Change"));
        assertFalse("events from before this visit are left out", text.contains("Grease"));

        // Rows 0 to 2 leave the job menu open; only row 3 closes it.
        assertFalse(job.isFinishing());
        workCompleted(job, 3);
        assertTrue(job.isFinishing());
    }
}
