/*
 * Drives the app's screens through Robolectric against the database the application holds, and
 * checks what ends up stored, written to files or sent out. setUp gives each test one equipment
 * record, "A-5". fromMainMenu and next take a test from the main menu to a screen, and each intent
 * is checked and consumed on the way. Tests that save work or reports later read the results back
 * from the database, the share intents or the CSV files in external storage. Each test logs in at
 * a level first, because the rows of the menus and reports depend on it.
 */
package com.synorel.sigilo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;
import com.synorel.sigilo.dbo.Employee;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.EquipmentEvent;
import com.synorel.sigilo.dbo.WorkOrder;
import com.synorel.sigilo.report.ActivityReportEventByDay;
import com.synorel.sigilo.util.ToolBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Work Orders and View Reports from the main menu. */
@RunWith(SigiloTestRunner.class)
public class WorkOrdersReportsTest {

    private DatabaseHelper db;
    private Equipment equipment;

    @Before
    public void setUp() throws Exception {
        // The helper is taken from the running application, so the rows inserted here are the same
        // ones the activities query.
        db = ((GlobalState) RuntimeEnvironment.getApplication()).getDbHelper();
        // addEquipment returns the new row id, and the record is then read back so its cloudUUID
        // and rowId are the values the database stored.
        equipment = db.equipmentDataSource.queryForEquipmentByRowId(EquipmentSelectionTest.addEquipment("A-5"));
    }

    /** Main menu (not level 3, so no Rental row) > the row at position. */
    private static Activity fromMainMenu(int position, Class<? extends Activity> expected) {
        // setupActivity runs the whole lifecycle, so the menu list is filled before the click, and
        // the click leaves a started intent for next() to read.
        ActivityListViewMenu main = Robolectric.setupActivity(ActivityListViewMenu.class);
        ((ListView) main.findViewById(R.id.listViewMenu)).performItemClick(null, position, position);
        return next(main, expected);
    }

    /**
     * Consumes the last started intent, so a second call sees the intent after it; if nothing was
     * started the intent is null and the test fails there, and the target is built with that
     * intent so its extras reach it.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void click(Activity menu, int id, int position) {
        ((ListView) menu.findViewById(id)).performItemClick(null, position, position);
    }

    @Test
    public void workOrderIsSavedAndLeavingOffersItsEmail() {
        MenusTest.logIn(GlobalState.APP_LEVEL_FULL);
        // Ann is inserted before Bob, and the spinner selection of index 1 below is expected to
        // resolve to Bob.
        db.employeeDataSource.insertEmployee(new Employee(-1, "Ann Lee", "42", "", ToolBox.generateUUID(), 0));
        Employee bob = new Employee(-1, "Bob Ray", "43", "", ToolBox.generateUUID(), 0);
        db.employeeDataSource.insertEmployee(bob);
        WorkOrder older = new WorkOrder();
        older.cloudUUID = ToolBox.generateUUID();
        older.equipmentRefUUID = equipment.cloudUUID;
        older.eventName = "Grease";
        older.dateRequested = 1000L;
        db.workOrderDbHelper.insertObject(older);

        // Main menu position 1 leads to equipment selection, and its row 0 is the equipment opened
        // as a work order.
        Activity selection = fromMainMenu(1, ActivityEquipmentSelection.class);
        click(selection, R.id.listViewEquipment, 0);
        ActivityWorkOrderMenu menu = next(selection, ActivityWorkOrderMenu.class);
        click(menu, R.id.listViewMenu, 1);
        // Peek leaves the intent in place, so next() below can still consume it after its type
        // extra is checked.
        Intent toCreate = shadowOf(menu).peekNextStartedActivity();
        assertEquals("MAINTENANCE", toCreate.getStringExtra(ActivityWorkOrderMenu.WORK_ORDER_TYPE));
        ActivityCreateWorkOrder create = next(menu, ActivityCreateWorkOrder.class);
        ListView types = (ListView) create.findViewById(R.id.listViewEvents);
        // Searches by label rather than a fixed index, so a reordered type list still works; if
        // "Oil Change" is missing, getItem runs past the adapter and the test throws.
        int oil = 0;
        while (!types.getAdapter().getItem(oil).toString().equals("Oil Change")) oil++;
        types.performItemClick(null, oil, oil);

        // The item click opens the order dialog, and its fields are filled before the positive
        // button saves.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextWorkOrderNumber)).setText("WO-7");
        ((DatePicker) dialog.findViewById(R.id.datePickerDueDate)).updateDate(2030, 2, 5);
        ((EditText) dialog.findViewById(R.id.editTextNotes)).setText("before Friday");
        ((Spinner) dialog.findViewById(R.id.spinnerAssignedEmployee)).setSelection(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main thread by the save before the database is read.
        ShadowLooper.idleMainLooper();

        WorkOrder saved = null;
        for (WorkOrder order : db.workOrderDbHelper.queryForWorkOrders(equipment.cloudUUID)) {
            if ("WO-7".equals(order.workOrderNumber)) saved = order;
        }
        // "17" is the stored type reference of "Oil Change", the same reference the report test
        // gives its event.
        assertEquals("17", saved.eventTypeRef);
        assertEquals("MAINTENANCE", saved.eventGroupType);
        assertEquals(new GregorianCalendar(2030, Calendar.MARCH, 5).getTimeInMillis(), saved.dueDate);
        assertEquals("before Friday", saved.requestNotes);
        assertEquals(bob.syncUUID, saved.assignedEmployeeUUID);
        assertEquals("Bob Ray", saved.assignedEmployeeName);
        assertEquals(201, shadowOf(create).getResultCode());

        // Hands the create screen's 201 result back to the menu as if it had returned, and only
        // then does back open the "Work Completed!" dialog.
        shadowOf(menu).receiveResult(toCreate, shadowOf(create).getResultCode(), null);
        menu.onBackPressed();
        MaterialDialog exit = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Work Completed!", exit.getTitleView().getText().toString());
        RecyclerView rows = exit.getRecyclerView();
        // A RecyclerView creates no view holders until it is measured and laid out, and
        // findViewHolderForAdapterPosition would return null without this.
        rows.measure(0, 0);
        rows.layout(0, 0, 600, 1000);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        // The started intent is a chooser, and the actual send intent sits in its EXTRA_INTENT;
        // the body separates fields with CRLF.
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("MAINTENANCE: Oil Change\r\nNotes: before Friday\r\nAssigned To: Bob Ray"));
        assertTrue("only the new orders", !text.contains("Grease"));
    }

    /** Opens the report, waits for its file, presses Send and returns the file handed on. */
    private static File sendReport(Activity reportMenu, int position, Class<? extends Activity> type) throws Exception {
        // Polls up to 100 times at 100 ms, about 10 seconds, for Send to become enabled while the
        // file is written, then clicks whether or not it did.
        click(reportMenu, R.id.listViewMenu, position);
        Activity report = next(reportMenu, type);
        for (int i = 0; i < 100 && !report.findViewById(R.id.buttonSendReport).isEnabled(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        report.findViewById(R.id.buttonSendReport).performClick();
        // Send starts a chooser, and the ACTION_SEND intent inside carries the file as
        // EXTRA_STREAM, whose path must be directly in external storage.
        Intent email = shadowOf(report).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        File file = new File(((Uri) email.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(Environment.getExternalStorageDirectory(), file.getParentFile());
        return file;
    }

    private static List<String> lines(File file) throws Exception {
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }

    @Test
    public void equipmentEventAndDailyReportsAreWrittenAndSent() throws Exception {
        MenusTest.logIn(GlobalState.APP_LEVEL_FULL);
        // External storage must read as mounted and the write permission granted before the
        // reports can write their CSV files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An event of the test equipment with type "17" and notes "drained", which every report
        // below should show.
        EquipmentEvent event = new EquipmentEvent(-1, -1, "17", 1000L, equipment.rowId, equipment.cloudUUID, 45.5, ToolBox.generateUUID(), 1000L);
        event.notes = "drained";
        db.equipmentEventDataSource.insertEvent(event);
        // an event of equipment this device does not hold (known by another UUID, as sync may bring)
        EquipmentEvent orphan = new EquipmentEvent(-1, -1, "18", 2000L, equipment.rowId, ToolBox.generateUUID(), 1, ToolBox.generateUUID(), 2000L);
        db.equipmentEventDataSource.insertEvent(orphan);

        // Position 3 of the main menu is the report menu, where rows 0 and 1 both open
        // EquipmentReportActivity and row 3 opens ActivityReportEventByDay.
        Activity reports = fromMainMenu(3, ActivityViewReportMenu.class);
        File equipmentFile = sendReport(reports, 0, EquipmentReportActivity.class);
        assertEquals("equipment_report.csv", equipmentFile.getName());
        List<String> equipmentCsv = lines(equipmentFile);
        // A header line plus one row for the single equipment.
        assertEquals(2, equipmentCsv.size());
        assertTrue(equipmentCsv.get(1), equipmentCsv.get(1).contains("A-5"));

        File eventFile = sendReport(reports, 1, EquipmentReportActivity.class);
        assertEquals("equipment_event_report.csv", eventFile.getName());
        // The event row shows the type's name, not its reference "17", together with the notes.
        assertTrue(lines(eventFile).get(1), lines(eventFile).get(1).contains("Oil Change") && lines(eventFile).get(1).contains("drained"));

        File dailyFile = sendReport(reports, 3, ActivityReportEventByDay.class);
        assertEquals("events_by_day.csv", dailyFile.getName());
        List<String> daily = lines(dailyFile);
        assertEquals("header and the one event of equipment held here", 2, daily.size());
        assertTrue(daily.get(1), daily.get(1).startsWith(",") && daily.get(1).contains("Oil Change") && daily.get(1).contains("A-5"));
        // split with limit -1 keeps trailing empty fields, so empty columns still count; for
        // example "a,," gives 3 fields, not 1.
        assertEquals("the row's fields line up with the header", 9, daily.get(1).split(",", -1).length);
    }

    @Test
    public void enterpriseReportsOpenThePortalAtLevelFourAndShowTheUpgradeDialogBelowThree() {
        MenusTest.logIn(GlobalState.APP_LEVEL_ENTERPRISE);
        Activity enterprise = fromMainMenu(3, ActivityViewReportMenu.class);
        click(enterprise, R.id.listViewMenu, 4);
        Intent portal = shadowOf(enterprise).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, portal.getAction());
        // The login's email is percent-encoded in the query, with "@" becoming %40.
        assertEquals("https://fleetportal.example/inventory_report.php?email=fleet%40example.com&password=secret",
                portal.getDataString());

        // Logging in again at full level rebuilds the report menu without enterprise access.
        MenusTest.logIn(GlobalState.APP_LEVEL_FULL);
        Activity full = fromMainMenu(3, ActivityViewReportMenu.class);
        ListView rows = (ListView) full.findViewById(R.id.listViewMenu);
        assertTrue("a tap on a greyed row still reaches the menu", rows.getAdapter().isEnabled(11));
        click(full, R.id.listViewMenu, 11);
        // No activity is started for the greyed row, and the menu shows the upgrade dialog
        // instead.
        assertNull(shadowOf(full).getNextStartedActivity());
        MaterialDialog upgrade = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(upgrade.isShowing());
        assertTrue(upgrade.getContentView().getText().toString().startsWith("Upgrade to an enterprise account"));
    }
}
