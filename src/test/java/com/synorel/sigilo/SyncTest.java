/*
 * Robolectric tests of cloud sync while a StandInServer runs for each test. The first test
 * triggers sync from the main menu and from the sync choice of two exit dialogs, and expects each
 * to end in a "Connection Failed!" dialog. The second test seeds records locally and items in the
 * server's SimpleDB, then connects a CloudHelper and runs CloudSyncer.syncDatabase. Afterwards it
 * checks which side's equipment name wins by sync timestamp, that local records reach their
 * domains, and that a GPS row comes down. The helpers awaitDialog, addEquipment, cloudEquipment
 * and value do the polling, seeding and reading back.
 */
package com.synorel.sigilo;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.synorel.sigilo.cloud.CloudHelper;
import com.synorel.sigilo.cloud.CloudSyncer;
import com.synorel.sigilo.dbo.Customer;
import com.synorel.sigilo.dbo.Employee;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.EquipmentEvent;
import com.synorel.sigilo.dbo.WorkOrder;
import com.synorel.sigilo.jobSelection.JobSelectionMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(SigiloTestRunner.class)
public class SyncTest {

    /**
     * This one id is given to CloudHelper and also written as ACCOUNT_ID on the server's items, so
     * both sides belong to the same account.
     */
    private static final String ACCOUNT = "account-7";
    private StandInServer server;
    private GlobalState gs;
    private DatabaseHelper db;

    @Before
    public void startServers() throws Exception {
        // A fresh server for each test is started before login and stopped in stopServers.
        server = new StandInServer();
        server.start();
        MenusTest.logIn(GlobalState.APP_LEVEL_ENTERPRISE);
        gs = (GlobalState) RuntimeEnvironment.getApplication();
        db = gs.getDbHelper();
    }

    @After
    public void stopServers() {
        server.stop();
    }

    /** Idles the main looper until a dialog with this title is the latest alert dialog (10 s at most). */
    private static AlertDialog awaitDialog(String title) throws InterruptedException {
        // At most 200 checks, 50 ms apart, so about 10 s. The check comes before the sleep, so a
        // dialog that is already showing is returned at once. String.valueOf turns a missing title
        // into "null" instead of throwing.
        for (int i = 0; i < 200; i++) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && title.equals(String.valueOf(shadowOf(dialog).getTitle()))) return dialog;
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Failing here fails the test, with the title that was awaited in the message.
        throw new AssertionError("no dialog " + title);
    }

    /**
     * Stores an equipment record with the given cloud UUID and sync timestamp, and builds its
     * asset number from the UUID ("eq-1" gives "A-eq-1"). The row id is written back onto the
     * object so callers can put it into intents.
     */
    private Equipment addEquipment(String uuid, String name, long timestamp) throws Exception {
        Equipment e = new Equipment();
        e.name = name;
        e.assetNumber = "A-" + uuid;
        e.cloudUUID = uuid;
        e.syncTimestamp = timestamp;
        e.rowId = (int) db.equipmentDataSource.addEquipment(e);
        return e;
    }

    @Test
    public void syncFromTheMainMenuAndBothExitDialogsReportsNoConnectionWhenTheAccountManagerRefuses() throws Exception {
        ActivityListViewMenu menu = Robolectric.setupActivity(ActivityListViewMenu.class);
        ((ListView) menu.findViewById(R.id.listViewMenu)).performItemClick(null, 7, 7);
        // Item 7 of the main menu starts a sync.
        awaitDialog("Connection Failed!");

        Equipment mower = addEquipment("eq-1", "Mower", 1000);
        Intent forMower = new Intent(menu, JobSelectionMenu.class).putExtra("_id", mower.rowId);
        JobSelectionMenu job = Robolectric.buildActivity(JobSelectionMenu.class, forMower).setup().get();
        ((ListView) job.findViewById(R.id.listViewMenu)).performItemClick(null, 0, 0);
        // The test feeds result code 201 back to the job menu for the activity it started, just as
        // if that child screen had finished.
        shadowOf(job).receiveResult(shadowOf(job).getNextStartedActivityForResult().intent, 201, null);
        // Pressing Back opens the exit MaterialDialog, and the test then picks its sync entry
        // directly.
        job.onBackPressed();
        MaterialDialog exit = (MaterialDialog) ShadowDialog.getLatestDialog();
        // On this screen the sync entry is picked at index 1, while the work order screen below
        // uses index 0; both are labelled "Sync with cloud".
        exit.onItemSelected(exit, new View(job), 1, "Sync with cloud", false);
        awaitDialog("Connection Failed!").dismiss();

        // The intent is retargeted at the work order menu, and the mower's "_id" extra is kept.
        forMower.setClass(menu, ActivityWorkOrderMenu.class);
        ActivityWorkOrderMenu orders = Robolectric.buildActivity(ActivityWorkOrderMenu.class, forMower).setup().get();
        ((ListView) orders.findViewById(R.id.listViewMenu)).performItemClick(null, 0, 0);
        shadowOf(orders).receiveResult(shadowOf(orders).getNextStartedActivityForResult().intent, 201, null);
        orders.onBackPressed();
        exit = (MaterialDialog) ShadowDialog.getLatestDialog();
        exit.onItemSelected(exit, new View(orders), 0, "Sync with cloud", false);
        awaitDialog("Connection Failed!");
    }

    @Test
    public void cloudSyncerPushesLocalRecordsAndPullsAnotherTabletsNewerOnes() throws Exception {
        // this tablet: two machines, a customer, an employee, an event and a work order
        Equipment mower = addEquipment("eq-mower", "Mower", 1000);
        // The loader's local timestamp of 5000 is newer than the server's 3000 for it, so its
        // local name should be kept.
        addEquipment("eq-loader", "Loader", 5000);
        db.customerDataSource.insertCustomer(new Customer(-1, "Acme", "Ann", "555-0100", "", "cu-1", 1000));
        db.employeeDataSource.insertEmployee(new Employee(-1, "Bob", "E7", "1234", "em-1", 1000));
        // The event is tied to the mower by both its row id and its cloud UUID, and is later
        // checked on the server under item "ev-1".
        EquipmentEvent oilChange = new EquipmentEvent(-1, -1, "17", 1500, mower.rowId, mower.cloudUUID, 40.0, "ev-1", 1500);
        oilChange.employeeUUID = "em-1";
        db.equipmentEventDataSource.insertEvent(oilChange);
        WorkOrder order = new WorkOrder();
        order.cloudUUID = "wo-1";
        order.syncTimestamp = 1000;
        // The work order points at its equipment by cloud UUID, not by row id.
        order.equipmentRefUUID = mower.cloudUUID;
        order.workOrderNumber = "1001";
        order.eventName = "Oil Change";
        order.eventTypeRef = "17";
        order.eventGroupType = "MAINTENANCE";
        order.requestNotes = "";
        order.completedEventUUID = "";
        db.workOrderDbHelper.insertObject(order);

        // another tablet of the same account: renamed the mower later, renamed the loader earlier, added a trailer
        for (String domain : new String[]{"SigiloEquipment", "Customer", "Employee", "RentalEvent", "EquipmentEventType",
                "EquipmentEvent", "MaintenanceRecord", "SigiloWorkOrderRequest"}) {
            // This is called for each of the eight domain names; the returned domain is not used
            // here.
            server.simpleDb.domain(domain);
        }
        // 2000 is newer than the local 1000, so the server's "Mower 2" should replace the local
        // name (checked below).
        cloudEquipment("eq-mower", "Mower 2", 2000);
        // 3000 is older than the local 5000, so the local "Loader" should overwrite this item on
        // the server.
        cloudEquipment("eq-loader", "Old loader", 3000);
        // This item exists only on the server, so pulling it makes three local records.
        cloudEquipment("eq-trailer", "Trailer", 2500);
        server.addCurrentGps(1700000000000L, 44.5, -88.0, "356000000000001", 12, 3600);

        CloudHelper cloud = new CloudHelper(ACCOUNT, "AKIDSTANDIN", "secret", db);
        // connect must succeed before syncDatabase is run with this helper.
        assertTrue(cloud.connect());
        assertTrue(new CloudSyncer(gs, db, cloud).syncDatabase());

        assertEquals("Mower 2", db.equipmentDataSource.queryForEquipmentByRowId(mower.rowId).name);
        assertEquals("Loader", value("SigiloEquipment", "eq-loader", "NAME"));
        assertEquals(3, db.equipmentDataSource.queryForAllEquipment().size());
        // The pushed customer item carries the account id, even though the local record was built
        // without one.
        assertEquals(ACCOUNT, value("Customer", "cu-1", "ACCOUNT_ID"));
        assertEquals("Bob", value("Employee", "em-1", "NAME"));
        assertEquals("eq-mower", value("EquipmentEvent", "ev-1", "EQUIPMENT_UUID"));
        assertEquals("1001", value("SigiloWorkOrderRequest", "wo-1", "WORK_ORDER_NUMBER"));
        assertEquals("356000000000001", db.currentGPSDbHelper.queryForAllObjects().get(0).imei);
    }

    /**
     * Writes one equipment item into the server's SigiloEquipment domain with four attributes, and
     * stores the timestamp as a decimal string.
     */
    private void cloudEquipment(String uuid, String name, long timestamp) {
        server.simpleDb.put("SigiloEquipment", uuid, "NAME", name);
        server.simpleDb.put("SigiloEquipment", uuid, "ASSET_NUMBER", "A-" + uuid);
        server.simpleDb.put("SigiloEquipment", uuid, "SYNC_TIMESTAMP", "" + timestamp);
        server.simpleDb.put("SigiloEquipment", uuid, "ACCOUNT_ID", ACCOUNT);
    }

    /**
     * Returns the first value of an attribute on a server item. An absent item fails the assertion
     * with the domain and item in the message, and an absent attribute throws a
     * NullPointerException.
     */
    private String value(String domain, String item, String attribute) {
        Map<String, List<String>> attributes = server.simpleDb.domain(domain).get(item);
        assertNotNull(domain + " " + item, attributes);
        return attributes.get(attribute).get(0);
    }
}
