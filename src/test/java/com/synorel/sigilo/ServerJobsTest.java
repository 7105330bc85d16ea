/*
 * Robolectric tests that drive the app's screens while a StandInServer runs, checking what the app
 * takes from it and what it sends to it. Before each test the server is started, the user is
 * logged in at the enterprise level, and one equipment record (asset number A-1) is stored, with
 * its row id kept under "_id" in a shared intent. Each test points that intent at a different
 * screen with setClass and follows the screens it starts by hand. After each test the server is
 * stopped. One test checks that a new work order takes the number the server supplies, and the
 * other checks that a maintenance event is posted to the server's messaging path and also stored
 * locally.
 */
package com.synorel.sigilo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.WorkOrder;
import com.synorel.sigilo.jobSelection.JobSelectionMenu;
import com.synorel.sigilo.jobSelection.events.MaintenanceEventActivity;
import com.synorel.sigilo.util.ToolBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Map;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * SigiloTestRunner leaves the org.apache.http package uninstrumented and otherwise behaves as
 * RobolectricTestRunner does.
 */
@RunWith(SigiloTestRunner.class)
public class ServerJobsTest {

    /**
     * A new server is made for each test, so web events recorded in one test never appear in
     * another.
     */
    private StandInServer server;
    private DatabaseHelper db;
    /**
     * Carries only the "_id" extra until a test gives it a target class.
     */
    private Intent forMower;

    @Before
    public void startServersAndAddEquipment() throws Exception {
        // The server is running before login and before any screen is built.
        server = new StandInServer();
        server.start();
        MenusTest.logIn(GlobalState.APP_LEVEL_ENTERPRISE);
        // The database helper is read after login.
        db = ((GlobalState) RuntimeEnvironment.getApplication()).getDbHelper();
        Equipment mower = new Equipment();
        mower.name = "Mower";
        mower.assetNumber = "A-1";
        mower.cloudUUID = ToolBox.generateUUID();
        // The row id comes back as a long and is narrowed to int, so the "_id" extra is stored as
        // an Integer.
        int rowId = (int) db.equipmentDataSource.addEquipment(mower);
        forMower = new Intent().putExtra("_id", rowId);
    }

    @After
    public void stopServers() {
        // Because this runs after every test, a failing test still stops the server.
        server.stop();
    }

    @Test
    public void newWorkOrderTakesTheNumberTheServerGives() throws Exception {
        // setClass retargets the shared intent and keeps its "_id" extra.
        forMower.setClass(RuntimeEnvironment.getApplication(), ActivityWorkOrderMenu.class);
        ActivityWorkOrderMenu menu = Robolectric.buildActivity(ActivityWorkOrderMenu.class, forMower).setup().get();
        ((ListView) menu.findViewById(R.id.listViewMenu)).performItemClick(null, 1, 1);
        // Robolectric does not launch the activity the menu started, so the test builds
        // ActivityCreateWorkOrder itself from the captured intent.
        ActivityCreateWorkOrder create = Robolectric.buildActivity(ActivityCreateWorkOrder.class,
                shadowOf(menu).getNextStartedActivityForResult().intent).setup().get();
        // This polls at most 200 times, 50 ms apart (about 10 s), and idles the main looper on
        // each pass so posted results can run. If the number never arrives the loop just ends, and
        // the assertion on the dialog's number field then fails.
        for (int i = 0; i < 200 && create.generatedWorkOrderNumber == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ((ListView) create.findViewById(R.id.listViewEvents)).performItemClick(null, 0, 0);
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's number field must already hold "1001", which the create screen obtained
        // while the loop above was polling.
        assertEquals("1001", ((EditText) details.findViewById(R.id.editTextWorkOrderNumber)).getText().toString());
        details.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Work posted by the positive click has to run before the database is read.
        ShadowLooper.idleMainLooper();
        ArrayList<WorkOrder> orders = db.workOrderDbHelper.queryForAllObjects();
        assertEquals(1, orders.size());
        assertEquals("1001", orders.get(0).workOrderNumber);
    }

    @Test
    public void maintenanceEventReachesTheMessagingService() throws Exception {
        forMower.setClass(RuntimeEnvironment.getApplication(), JobSelectionMenu.class);
        JobSelectionMenu job = Robolectric.buildActivity(JobSelectionMenu.class, forMower).setup().get();
        ((ListView) job.findViewById(R.id.listViewMenu)).performItemClick(null, 1, 1);
        // The job menu's item 1 starts the maintenance screen for a result, and the test builds
        // that screen from the captured intent.
        Intent toMaintenance = shadowOf(job).getNextStartedActivityForResult().intent;
        MaintenanceEventActivity maintenance = Robolectric.buildActivity(MaintenanceEventActivity.class, toMaintenance).setup().get();
        ((ListView) maintenance.findViewById(R.id.listViewEvents)).performItemClick(null, 0, 0);
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) details.findViewById(R.id.editTextCost)).setText("12.5");
        details.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Up to 10 s of polling until the server records a request; the event is sent off the main
        // thread, so the count can still be zero right after the click.
        for (int i = 0; i < 200 && server.webEvents.isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, server.webEvents.size());
        // Each recorded web event is a map that holds the request path together with the request's
        // parameters.
        Map<String, String> event = server.webEvents.get(0);
        assertEquals("/messaging/new_event_notification.php", event.get("path"));
        assertEquals("fleet@example.com", event.get("email"));
        assertEquals("A-1", event.get("asset_number"));
        assertEquals("MAINTENANCE", event.get("event_group"));
        assertEquals("12.5", event.get("cost"));
        // get(0) throws if no event is stored locally under asset number "A-1", so this line also
        // requires a local copy.
        assertNotNull(db.equipmentEventDataSource.queryForEventsInEquipment("A-1").get(0));
    }
}
