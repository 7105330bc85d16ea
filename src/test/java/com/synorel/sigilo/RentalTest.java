/*
 * Walks the rental flows screen by screen: check-out to a new or existing customer, check-in to
 * stock or to service, and employee management. Each test builds an activity from the intent the
 * previous screen started, fills its fields and presses dialog buttons. It then checks the rows
 * stored through DatabaseHelper. Results are passed back by hand with receiveResult between the
 * separately built activities. Setup logs in at the rental level, sets the install location,
 * stores employee 42 and asset A1, and starts a StandInServer for the sync step.
 */
package com.synorel.sigilo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.synorel.sigilo.dbo.Customer;
import com.synorel.sigilo.dbo.Employee;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.RentalEvent;
import com.synorel.sigilo.rental.ActivityCheckInConfirmation;
import com.synorel.sigilo.rental.ActivityCheckInEquipmentSelection;
import com.synorel.sigilo.rental.ActivityCheckOutConfirmation;
import com.synorel.sigilo.rental.ActivityCheckOutEquipmentSelection;
import com.synorel.sigilo.rental.ActivityCheckOutSelectCustomer;
import com.synorel.sigilo.rental.ActivityEditCustomer;
import com.synorel.sigilo.rental.ActivityManageEmployees;
import com.synorel.sigilo.rental.ActivityNewCustomer;
import com.synorel.sigilo.util.ToolBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(SigiloTestRunner.class)
public class RentalTest {

    private DatabaseHelper db;
    private StandInServer server;

    @Before
    public void rentalAccountWithAnEmployeeAndOneMower() throws Exception {
        // "Yard 2" is the location that check-out and check-in are later expected to record.
        MenusTest.logIn(GlobalState.APP_LEVEL_RENTAL);
        RuntimeEnvironment.getApplication().getSharedPreferences("SigiloPreferences", Context.MODE_PRIVATE).edit()
                .putString("installLocation", "Yard 2").commit();
        db = ((GlobalState) RuntimeEnvironment.getApplication()).getDbHelper();
        // Employee id 42 is the id every inspection in these tests logs in with.
        db.employeeDataSource.insertEmployee(new Employee(-1, "Pat", "42", "1234", ToolBox.generateUUID(), 1L));
        EquipmentSelectionTest.addEquipment("A1");
        // The server is started in each @Before and stopped in @After, so the sync in the first
        // test has a server to reach.
        server = new StandInServer();
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        // The click runs its listener at once, and idling the looper then runs anything that
        // listener posted before the caller checks.
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Main menu "Rental", then the rental menu row given. */
    private static ActivityRentalMenu rentalMenu() {
        // Row 0 of the main menu starts the rental menu. Its intent is built into a fully set-up
        // activity.
        ActivityListViewMenu main = Robolectric.setupActivity(ActivityListViewMenu.class);
        ((ListView) main.findViewById(R.id.listViewMenu)).performItemClick(null, 0, 0);
        return Robolectric.buildActivity(ActivityRentalMenu.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // Takes the next started intent, which removes it from the queue, and fails if that intent
        // targets another class. The returned activity has been created, started and resumed.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The search button of a selection screen, the asset typed, Select. */
    private static void search(Activity selection, String asset) {
        selection.findViewById(R.id.buttonSearch).performClick();
        // The asset dialog is found as the latest dialog. Callers read the lookup's answer the
        // same way after Select.
        AlertDialog search = latest();
        ((EditText) search.findViewById(R.id.editTextAssetSearch)).setText(asset);
        press(search, AlertDialog.BUTTON_POSITIVE);
    }

    private static void logInEmployee(Activity inspection, String id) {
        // The employee-id dialog is found as the latest one, so this must run right after the
        // inspection screen opens, before any other dialog appears.
        AlertDialog login = latest();
        ((EditText) login.findViewById(R.id.employeeId)).setText(id);
        press(login, AlertDialog.BUTTON_POSITIVE);
    }

    /** Fills the inspection of a check-out screen and rents out. */
    private static void rentOut(ActivityCheckOutConfirmation inspection, String orderNumber) {
        logInEmployee(inspection, "42");
        ((EditText) inspection.findViewById(R.id.editTextFuelLevel)).setText("12");
        ((EditText) inspection.findViewById(R.id.editTextOrderNumber)).setText(orderNumber);
        inspection.findViewById(R.id.buttonConfirm).performClick();
        press(latest(), AlertDialog.BUTTON_POSITIVE); // "Rent out!"
    }

    @Test
    public void rentOutToANewCustomerSavesTheRentalAndSyncNowReachesTheSync() {
        ActivityRentalMenu rental = rentalMenu();
        ((ListView) rental.findViewById(R.id.listViewMenu)).performItemClick(null, 0, 0);
        // peek leaves the intent queued for open() to consume, and keeps it so the result can be
        // answered against it later.
        Intent toSelection = shadowOf(rental).peekNextStartedActivityForResult().intent;
        ActivityCheckOutEquipmentSelection selection = open(rental, ActivityCheckOutEquipmentSelection.class);
        search(selection, "A1");
        press(latest(), AlertDialog.BUTTON_POSITIVE); // "Do you want to select this equipment?"
        Intent toCustomers = shadowOf(selection).peekNextStartedActivityForResult().intent;
        ActivityCheckOutSelectCustomer customers = open(selection, ActivityCheckOutSelectCustomer.class);

        customers.findViewById(R.id.buttonNewCustomer).performClick();
        ActivityNewCustomer newCustomer = open(customers, ActivityNewCustomer.class);
        ((EditText) newCustomer.findViewById(R.id.editTextName)).setText("Acme Lawns");
        ((EditText) newCustomer.findViewById(R.id.editContactName)).setText("Ann");
        ((EditText) newCustomer.findViewById(R.id.editPrimaryPhoneNumber)).setText("555-0100");
        newCustomer.findViewById(R.id.buttonCreateCustomer).performClick();
        press(latest(), AlertDialog.BUTTON_POSITIVE); // "Create!"
        // No customer existed before this test, so the first row is the one just created.
        Customer created = db.customerDataSource.queryForAllCustomers().get(0);
        assertEquals("Acme Lawns", created.name);
        Intent toInspection = shadowOf(newCustomer).peekNextStartedActivity();
        assertEquals(created.dbRowId, toInspection.getIntExtra("_id", -1));
        // the inspection answers the customer list, which started the new-customer screen for result
        assertTrue((toInspection.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);

        ActivityCheckOutConfirmation inspection = open(newCustomer, ActivityCheckOutConfirmation.class);
        rentOut(inspection, "5001");
        Equipment mower = db.equipmentDataSource.queryForEquipmentWithAssetNumber("A1");
        // The install-location preference from setup becomes the equipment's location.
        assertEquals(Equipment.STATUS_RENTED_OUT, mower.status);
        assertEquals("Yard 2", mower.location);
        RentalEvent event = db.rentalEventDataSource.queryForRentalEvent(mower.latestRentalEventRefUUID);
        assertEquals("5001", event.orderNumber);
        assertEquals(created.syncUUID, event.customerUUID);
        assertEquals("42", event.employeeInspectorUUIDOut);
        assertEquals(12, event.gallonsInTankOut);
        // timeReturned is -1 here; check-in later stores a positive time in it.
        assertEquals(-1, event.timeReturned);

        // the rented mower can't be rented again
        search(selection, "A1");
        assertTrue(shadowOf(latest()).getMessage().toString().startsWith("This Equipment is currently rented out"));

        // The search above made another dialog the latest, so the sync dialog is found among all
        // shown dialogs, newest first.
        findSyncDialog().onBackPressed();
        assertTrue("back can't leave the stored rental's form open", findSyncDialog().isShowing());
        press(findSyncDialog(), AlertDialog.BUTTON_POSITIVE); // "Sync Now!" on the inspection
        assertTrue(inspection.isFinishing());
        assertEquals(ActivityCheckOutConfirmation.RESULT_SYNC, shadowOf(inspection).getResultCode());

        // the result climbs back: customer list, selection, rental menu, which starts the sync
        shadowOf(customers).receiveResult(toInspection, ActivityCheckOutConfirmation.RESULT_SYNC, null);
        assertEquals(ActivityCheckOutSelectCustomer.RESULT_SYNC, shadowOf(customers).getResultCode());
        shadowOf(selection).receiveResult(toCustomers, ActivityCheckOutSelectCustomer.RESULT_SYNC, null);
        assertEquals(ActivityCheckOutEquipmentSelection.RESULT_SYNC, shadowOf(selection).getResultCode());
        // Each screen turns its child's RESULT_SYNC into its own RESULT_SYNC, so the value climbs
        // one screen at a time.
        shadowOf(rental).receiveResult(toSelection, ActivityCheckOutEquipmentSelection.RESULT_SYNC, null);
        // the stand-in account manager refuses the sync keys: the sync ends in "Connection Failed!"
        for (int i = 0; i < 200 && !"Connection Failed!".equals(title(latest())); i++) {
            sleep();
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Connection Failed!", title(latest()));
    }

    /** The latest "Would you like to Sync now ..." dialog shown. */
    private static AlertDialog findSyncDialog() {
        // Copies and reverses the shown list so the newest match wins. Dialogs without a message
        // are skipped, and if none matches an AssertionError is thrown.
        java.util.List<android.app.Dialog> shown = new java.util.ArrayList<>(ShadowAlertDialog.getShownDialogs());
        java.util.Collections.reverse(shown);
        for (android.app.Dialog d : shown) {
            if (d instanceof AlertDialog && shadowOf((AlertDialog) d).getMessage() != null
                    && shadowOf((AlertDialog) d).getMessage().toString().startsWith("Would you like to Sync now")) {
                return (AlertDialog) d;
            }
        }
        throw new AssertionError("no sync dialog");
    }

    private static String title(AlertDialog dialog) {
        // Returns null for an untitled dialog, so the polling loop can compare titles before the
        // expected dialog appears.
        CharSequence title = shadowOf(dialog).getTitle();
        return title == null ? null : title.toString();
    }

    private static void sleep() {
        // The interrupt is rethrown unchecked because the test methods declare no checked
        // exceptions.
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void anExistingCustomerIsEditedThenPicked() {
        Customer c = new Customer(-1, "Old Name", "Bo", "555-0101", "", ToolBox.generateUUID(), 1L);
        // The row id returned by the insert is stored on c for the queries below.
        c.dbRowId = (int) db.customerDataSource.insertCustomer(c);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityCheckOutSelectCustomer.class)
                .putExtra("ASSET_NUMBER", "A1");
        ActivityCheckOutSelectCustomer customers = Robolectric.buildActivity(ActivityCheckOutSelectCustomer.class, start).setup().get();
        ListView list = (ListView) customers.findViewById(R.id.listView);
        // The long-click listener is called directly with position 0, the only customer.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        press(latest(), AlertDialog.BUTTON_POSITIVE); // "Do you want to edit this Customer?"
        Intent toEdit = shadowOf(customers).peekNextStartedActivityForResult().intent;
        ActivityEditCustomer edit = open(customers, ActivityEditCustomer.class);
        ((EditText) edit.findViewById(R.id.editTextName)).setText("New Name");
        edit.findViewById(R.id.buttonCreateCustomer).performClick();
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("New Name", db.customerDataSource.queryForCustomer(c.dbRowId).name);

        // Even a RESULT_CANCELED answer refreshes the list, as the renamed customer at row 0
        // shows.
        shadowOf(customers).receiveResult(toEdit, Activity.RESULT_CANCELED, null);
        list = (ListView) customers.findViewById(R.id.listView);
        // The adapter's items are customer names.
        assertEquals("New Name", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        press(latest(), AlertDialog.BUTTON_POSITIVE); // "Do you want to select this Customer?"
        Intent toInspection = shadowOf(customers).getNextStartedActivityForResult().intent;
        assertEquals(ActivityCheckOutConfirmation.class.getName(), toInspection.getComponent().getClassName());
        assertEquals(c.dbRowId, toInspection.getIntExtra("_id", -1));
        assertEquals("A1", toInspection.getStringExtra("ASSET_NUMBER"));
    }

    private static ActivityCheckOutConfirmation checkOutScreen(int customerRowId) {
        // Opens the check-out inspection directly for asset A1 and the given customer row,
        // skipping both selection screens.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityCheckOutConfirmation.class)
                .putExtra("ASSET_NUMBER", "A1").putExtra("_id", customerRowId);
        return Robolectric.buildActivity(ActivityCheckOutConfirmation.class, start).setup().get();
    }

    @Test
    public void checkInShowsTheCustomerSavesIntoTheOpenRentalAndReturnsToStockOrService() {
        Customer c = new Customer(-1, "Acme Lawns", "Ann", "555-0100", "", ToolBox.generateUUID(), 1L);
        c.dbRowId = (int) db.customerDataSource.insertCustomer(c);
        rentOut(checkOutScreen(c.dbRowId), "7001");
        // Read now because the second rental below replaces the equipment's latest rental
        // reference.
        String firstRental = db.equipmentDataSource.queryForEquipmentWithAssetNumber("A1").latestRentalEventRefUUID;

        ActivityRentalMenu rental = rentalMenu();
        ((ListView) rental.findViewById(R.id.listViewMenu)).performItemClick(null, 1, 1);
        ActivityCheckInEquipmentSelection selection = open(rental, ActivityCheckInEquipmentSelection.class);
        search(selection, "A1");
        // The check-in search names the renting customer in its confirmation message.
        assertTrue(shadowOf(latest()).getMessage().toString().contains("Acme Lawns"));
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        ActivityCheckInConfirmation inspection = open(selection, ActivityCheckInConfirmation.class);
        logInEmployee(inspection, "42");
        EditText order = (EditText) inspection.findViewById(R.id.editTextOrderNumber);
        // The order number is filled from the open rental and cannot be edited.
        assertEquals("7001", order.getText().toString());
        assertFalse(order.isEnabled());
        // the switch reads as in check-out: checked means not full
        ((Switch) inspection.findViewById(R.id.switchFuelFull)).setChecked(true);
        inspection.findViewById(R.id.buttonConfirm).performClick();
        press(latest(), AlertDialog.BUTTON_POSITIVE); // "Check In"

        RentalEvent closed = db.rentalEventDataSource.queryForRentalEvent(firstRental);
        assertTrue(closed.timeReturned > 0);
        assertEquals("42", closed.employeeInspectorUUID);
        assertEquals("Yard 2", closed.rentalInLocation);
        // The checked fuel switch is stored as isFuelFull false. The oil switch was not touched
        // and isOilFull is true.
        assertFalse(closed.isFuelFull);
        assertTrue(closed.isOilFull);
        assertEquals(Equipment.STATUS_IN_STOCK, db.equipmentDataSource.queryForEquipmentWithAssetNumber("A1").status);

        // rented again, then checked in to service
        rentOut(checkOutScreen(c.dbRowId), "7002");
        String secondRental = db.equipmentDataSource.queryForEquipmentWithAssetNumber("A1").latestRentalEventRefUUID;
        assertNotEquals(firstRental, secondRental);
        // The screen is opened with only the asset number, without a customer id.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityCheckInConfirmation.class).putExtra("ASSET_NUMBER", "A1");
        ActivityCheckInConfirmation toService = Robolectric.buildActivity(ActivityCheckInConfirmation.class, start).setup().get();
        logInEmployee(toService, "42");
        toService.findViewById(R.id.buttonConfirm).performClick();
        // The neutral button closes the rental like check-in does, but sets the equipment to in
        // service instead of in stock.
        press(latest(), AlertDialog.BUTTON_NEUTRAL); // "Service"
        assertTrue(db.rentalEventDataSource.queryForRentalEvent(secondRental).timeReturned > 0);
        assertEquals(Equipment.STATUS_IN_SERVICE, db.equipmentDataSource.queryForEquipmentWithAssetNumber("A1").status);
        // The sync dialog is looked up among all shown dialogs rather than taken as the latest.
        press(findSyncDialog(), AlertDialog.BUTTON_POSITIVE); // "Sync Now!" hands RESULT_SYNC back
        assertTrue(toService.isFinishing());
        assertEquals(ActivityCheckInConfirmation.RESULT_SYNC, shadowOf(toService).getResultCode());

        // an item in service returns to stock from the check-in selection
        search(selection, "A1");
        // The check-in selection recognises equipment in service, and its positive button returns
        // the equipment to stock.
        assertTrue(shadowOf(latest()).getMessage().toString().startsWith("This equipment was marked as undergoing service"));
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Equipment.STATUS_IN_STOCK, db.equipmentDataSource.queryForEquipmentWithAssetNumber("A1").status);
    }

    @Test
    public void manageEmployeesBehindThePasswordListsAddsAndRefusesADuplicateId() {
        ActivityRentalMenu rental = rentalMenu();
        ((ListView) rental.findViewById(R.id.listViewMenu)).performItemClick(null, 2, 2);
        AlertDialog password = latest();
        ((EditText) password.findViewById(R.id.password)).setText("8230");
        press(password, AlertDialog.BUTTON_POSITIVE);
        ActivityManageEmployees manage = open(rental, ActivityManageEmployees.class);
        // Only Pat, stored in setup, is listed at first.
        assertEquals(1, manage.getListView().getAdapter().getCount());

        addEmployee(manage, "Sam", "77");
        assertEquals("Employee Created!", ShadowToast.getTextOfLatestToast());
        assertEquals("Sam", db.employeeDataSource.queryForEmployeeWithEmployeeId("77").employeeName);
        assertEquals(2, manage.getListView().getAdapter().getCount());

        // A second employee with id 77 is refused: the stored name stays Sam and the list count
        // stays 2.
        addEmployee(manage, "Other Sam", "77");
        assertEquals("Employee ID Already Exists", ShadowToast.getTextOfLatestToast());
        assertEquals("Sam", db.employeeDataSource.queryForEmployeeWithEmployeeId("77").employeeName);
        assertEquals(2, manage.getListView().getAdapter().getCount());
    }

    private static void addEmployee(ActivityManageEmployees manage, String name, String id) {
        // Two presses are needed: the input dialog's positive button, then the "Create!"
        // confirmation.
        manage.findViewById(R.id.buttonNewEmployee).performClick();
        AlertDialog input = latest();
        ((EditText) input.findViewById(R.id.editTextName)).setText(name);
        ((EditText) input.findViewById(R.id.editTextId)).setText(id);
        press(input, AlertDialog.BUTTON_POSITIVE);
        press(latest(), AlertDialog.BUTTON_POSITIVE); // "Create!"
    }

    @Test
    public void createEmployeeScreenAddsAnEmployeeAndRefusesADuplicateId() {
        // Id 42 already belongs to Pat from setup, so the first attempt is refused and the screen
        // stays open.
        ActivityCreateEmployee screen = Robolectric.setupActivity(ActivityCreateEmployee.class);
        ((EditText) screen.findViewById(R.id.editTextName)).setText("Lee");
        ((EditText) screen.findViewById(R.id.editTextId)).setText("42");
        screen.findViewById(R.id.buttonCreateEmployee).performClick();
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Employee ID Already Exists", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.editTextId)).setText("43");
        // With only the id changed to 43, the employee is created and the screen finishes.
        screen.findViewById(R.id.buttonCreateEmployee).performClick();
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Lee", db.employeeDataSource.queryForEmployeeWithEmployeeId("43").employeeName);
        assertTrue(screen.isFinishing());
    }
}
