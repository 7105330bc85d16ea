/*
 * Robolectric tests that open screens directly and check the one job each of them does. Before
 * each test a user is logged in at the full app level; one test logs in again at the enterprise
 * level. The helpers latest, press, pageHeader and next wrap dialog lookup, button presses and
 * wizard paging, and idle the main looper after clicks so that posted work runs before the
 * assertions. The screens covered are the welcome wizard (local demo login and a login the
 * StandInServer refuses), the tutorials, several equipment pickers, the tag screens with no tag
 * present, the Bluetooth menu, the report menu and the SN621 tracker settings.
 */
package com.synorel.sigilo;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.EquipmentEvent;
import com.synorel.sigilo.gps.activities.ActivitySN621TrackerSettings;
import com.synorel.sigilo.gps.trackers.SigiloGPSTracker;
import com.synorel.sigilo.jobSelection.JobSelectionListNoNFC;
import com.synorel.sigilo.jobSelection.JobSelectionMenu;
import com.synorel.sigilo.tutorial.ActivityTutorialCreateEquipment;
import com.synorel.sigilo.tutorial.ActivityTutorialGroup2;
import com.synorel.sigilo.tutorial.ActivityTutorialGroup3;
import com.synorel.sigilo.tutorial.ActivityTutorialRepairEvent;
import com.synorel.sigilo.util.PreferenceHelper;
import com.synorel.sigilo.util.ToolBox;
import com.synorel.sigilo.welcome.Welcome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens nothing in the app starts: each is opened directly and does its one job. */
@RunWith(SigiloTestRunner.class)
public class UnstartedScreensTest {

    /**
     * This is the application context, which is also used as the GlobalState to reach the
     * database.
     */
    private Context app;
    private DatabaseHelper db;

    @Before
    public void loggedIn() {
        MenusTest.logIn(GlobalState.APP_LEVEL_FULL);
        app = RuntimeEnvironment.getApplication();
        db = ((GlobalState) app).getDbHelper();
    }

    /**
     * Returns null when no alert dialog has been shown.
     */
    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The click alone leaves posted work pending, so the looper is idled afterwards.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String pageHeader(Welcome welcome) {
        return ((TextView) welcome.findViewById(R.id.textHeader)).getText().toString();
    }

    private static void next(Welcome welcome) {
        welcome.findViewById(R.id.buttonNext).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void welcomeWizardPagesThroughAndTheLocalDemoAccountLogsIn() {
        // Clearing the preferences removes what the @Before login stored, so the wizard starts
        // fresh and any app level read later comes from this login.
        app.getSharedPreferences("SigiloPreferences", Context.MODE_PRIVATE).edit().clear().commit();
        Welcome welcome = Robolectric.setupActivity(Welcome.class);
        ShadowLooper.idleMainLooper();
        assertEquals("Terms of Service Agreement", pageHeader(welcome));
        // On the first page Prev is disabled.
        assertFalse(welcome.findViewById(R.id.buttonPrev).isEnabled());
        next(welcome);
        assertEquals("Account Log In", pageHeader(welcome));
        // On the login page Next starts disabled; the test fills both fields before pressing it.
        assertFalse(welcome.findViewById(R.id.buttonNext).isEnabled());
        ((EditText) welcome.findViewById(R.id.usernameEditText)).setText("demo");
        ((EditText) welcome.findViewById(R.id.passwordEditText)).setText("demo");
        next(welcome);
        // No server is started in this test, so the "demo"/"demo" login succeeds locally and
        // stores the demo level and "demo" as the email.
        assertEquals("Login Successful", shadowOf(latest()).getTitle().toString());
        assertEquals(GlobalState.APP_LEVEL_DEMO, PreferenceHelper.getUserAppLevel(welcome));
        assertEquals("demo", PreferenceHelper.getEmailAddress(welcome));
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        // Five more Next presses move from page 2 through page 6, after which the Next button
        // reads "Finish".
        for (int page = 2; page < 7; page++) {
            next(welcome);
        }
        Button finish = (Button) welcome.findViewById(R.id.buttonNext);
        assertEquals("Finish", finish.getText().toString());
        finish.performClick();
        // Finish starts SigiloFleetManagement.
        assertEquals(SigiloFleetManagement.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void welcomeAccountLoginIsRefusedByTheAccountManager() throws Exception {
        app.getSharedPreferences("SigiloPreferences", Context.MODE_PRIVATE).edit().clear().commit();
        // Only this test starts a server, and the finally block stops it even when an assertion
        // fails.
        StandInServer server = new StandInServer();
        server.start();
        try {
            Welcome welcome = Robolectric.setupActivity(Welcome.class);
            next(welcome);
            ((EditText) welcome.findViewById(R.id.usernameEditText)).setText("owner@example.com");
            ((EditText) welcome.findViewById(R.id.passwordEditText)).setText("secret");
            next(welcome);
            // The refusal arrives asynchronously, so this polls for up to about 10 s until the
            // latest dialog's title is "Login Failed".
            for (int i = 0; i < 200 && !"Login Failed".equals(String.valueOf(shadowOf(latest()).getTitle())); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals("Login Failed", shadowOf(latest()).getTitle().toString());
            // With no "appLevel" key present, the refused login stored nothing, and the wizard
            // stays on the login page.
            assertFalse(app.getSharedPreferences("SigiloPreferences", Context.MODE_PRIVATE).contains("appLevel"));
            assertEquals("Account Log In", pageHeader(welcome));
        } finally {
            server.stop();
        }
    }

    @Test
    public void tutorialsCreateAnEquipmentThenARepairEventForIt() {
        ActivityTutorialCreateEquipment create = Robolectric.setupActivity(ActivityTutorialCreateEquipment.class);
        ((EditText) create.findViewById(R.id.editTextAssetNumber)).setText("T-1");
        ((EditText) create.findViewById(R.id.editTextName)).setText("Chipper");
        ((EditText) create.findViewById(R.id.editTextSN)).setText("SN9");
        create.findViewById(R.id.create_equipment_button).performClick();
        // The record is stored as soon as Create is clicked, before the confirming dialog is
        // dismissed.
        Equipment created = db.equipmentDataSource.queryForEquipmentWithAssetNumber("T-1");
        assertEquals("Chipper", created.name);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the dialog starts ActivityTutorialGroup2, with the new row id under
        // EQUIPMENT_ROW_ID.
        Intent toGroup2 = shadowOf(create).getNextStartedActivity();
        assertEquals(ActivityTutorialGroup2.class.getName(), toGroup2.getComponent().getClassName());
        int rowId = toGroup2.getIntExtra(ActivityTutorialCreateEquipment.EQUIPMENT_ROW_ID, -1);
        assertEquals(created.rowId, rowId);

        // The repair tutorial reads the row id under the literal key "EQUIPMENT_ROW_ID".
        Intent start = new Intent(app, ActivityTutorialRepairEvent.class).putExtra("EQUIPMENT_ROW_ID", rowId);
        ActivityTutorialRepairEvent repair = Robolectric.buildActivity(ActivityTutorialRepairEvent.class, start).setup().get();
        repair.getListView().performItemClick(null, 0, 0);
        AlertDialog details = latest();
        ((EditText) details.findViewById(R.id.editTextCost)).setText("45.5");
        ((EditText) details.findViewById(R.id.editTextNotes)).setText("new belt");
        ((EditText) details.findViewById(R.id.editTextDoneAtHours)).setText("120");
        ((EditText) details.findViewById(R.id.editTextEventHours)).setText(".");
        // Event hours is left as ".", which is not a number, yet the save still stores exactly one
        // event with cost 45.5, the notes, and done-at hours 120.
        press(details, AlertDialog.BUTTON_POSITIVE);
        ArrayList<EquipmentEvent> events = db.equipmentEventDataSource.queryForEventsInEquipment("T-1");
        assertEquals(1, events.size());
        assertEquals(45.5, events.get(0).cost, 0.001);
        assertEquals("new belt", events.get(0).notes);
        assertEquals(120, events.get(0).doneAtHour);
        // After the save the repair tutorial moves on to ActivityTutorialGroup3.
        assertEquals(ActivityTutorialGroup3.class.getName(),
                shadowOf(repair).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrightTutorialPagesToTheEndAndDoneRemembersTheChoice() {
        ActivityWrightTutorial tutorial = Robolectric.setupActivity(ActivityWrightTutorial.class);
        Button next = (Button) tutorial.findViewById(R.id.buttonRight);
        // Next stays enabled for six presses and is disabled after the sixth, which marks the last
        // page.
        for (int i = 0; i < 6; i++) {
            assertTrue(next.isEnabled());
            next.performClick();
        }
        assertFalse(next.isEnabled());
        assertTrue(tutorial.findViewById(R.id.buttonLeft).isEnabled());
        ((CheckBox) tutorial.findViewById(R.id.checkBoxDontShowAgain)).setChecked(true);
        // With "don't show again" checked, Done stores the skip preference and finishes the
        // tutorial.
        tutorial.findViewById(R.id.buttonDone).performClick();
        assertTrue(PreferenceHelper.getTutorialSkipped(tutorial));
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void olderPickersOpenTheirScreenForTheChosenEquipment() throws Exception {
        // B2 is added before A1, and each call returns the new row id.
        int b = EquipmentSelectionTest.addEquipment("B2");
        int a = EquipmentSelectionTest.addEquipment("A1");
        Equipment withNotes = db.equipmentDataSource.queryForEquipmentByRowId(b);
        withNotes.equipmentNotes = "Oil leak";
        // These notes show up later as the only child of group 4 on the tag info screen.
        db.equipmentDataSource.updateEquipment(withNotes);

        EquipmentEditMenu edit = Robolectric.setupActivity(EquipmentEditMenu.class);
        ListView editList = (ListView) edit.findViewById(R.id.listViewEquipment);
        // The click passes the adapter's own item id for position 1, and that id must reach
        // EquipmentEdit as the "_id" extra.
        editList.performItemClick(null, 1, editList.getAdapter().getItemId(1));
        // Each of these pickers asks for confirmation before starting the next screen.
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        Intent toEdit = shadowOf(edit).getNextStartedActivity();
        assertEquals(EquipmentEdit.class.getName(), toEdit.getComponent().getClassName());
        assertEquals(Integer.valueOf((int) editList.getAdapter().getItemId(1)), toEdit.getExtras().get("_id"));

        WriteNFCMenu write = Robolectric.setupActivity(WriteNFCMenu.class);
        write.getListView().performItemClick(null, 0, 0);
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        Intent toWrite = shadowOf(write).getNextStartedActivity();
        assertEquals(WriteNFCTag.class.getName(), toWrite.getComponent().getClassName());
        int writeId = toWrite.getIntExtra("_id", -1);
        // The WRITEASSET extra must equal the asset number of the row named by "_id".
        assertEquals(db.equipmentDataSource.queryForEquipmentByRowId(writeId).assetNumber, toWrite.getStringExtra("WRITEASSET"));

        JobSelectionListNoNFC jobs = Robolectric.setupActivity(JobSelectionListNoNFC.class);
        jobs.getListView().performItemClick(null, 0, 0);
        Intent toJobs = shadowOf(jobs).getNextStartedActivity();
        assertEquals(JobSelectionMenu.class.getName(), toJobs.getComponent().getClassName());
        // Position 0 gives A1 even though A1 was added after B2, so this list does not follow
        // insertion order.
        assertEquals(a, toJobs.getIntExtra("_id", -1));

        ViewNFCTagList view = Robolectric.setupActivity(ViewNFCTagList.class);
        // Position 1 selects B2, and the click also sets the static
        // ViewNFCTagList.selectedEquipment that the next screen reads.
        view.getListView().performItemClick(null, 1, 1);
        Intent toView = shadowOf(view).getNextStartedActivity();
        assertEquals(ViewNFCTagNoNFC.class.getName(), toView.getComponent().getClassName());
        ViewNFCTagNoNFC shown = Robolectric.buildActivity(ViewNFCTagNoNFC.class, toView).setup().get();
        ExpandableListView info = (ExpandableListView) shown.findViewById(R.id.expandableListViewEquipmentInfo);
        // The info list has five groups; group 0 names the equipment and group 4 holds its notes.
        assertEquals(5, info.getExpandableListAdapter().getGroupCount());
        assertTrue(String.valueOf(info.getExpandableListAdapter().getChild(0, 0)).contains("B2"));
        assertEquals("Oil leak", info.getExpandableListAdapter().getChild(4, 0));
        assertEquals(b, ViewNFCTagList.selectedEquipment.rowId);
        ViewNFCTagList.selectedEquipment = null; // as after the process was restarted
        // When selectedEquipment is null, a newly built ViewNFCTagNoNFC finishes at once.
        assertTrue(Robolectric.buildActivity(ViewNFCTagNoNFC.class, toView).setup().get().isFinishing());
    }

    @Test
    public void tagScreensWithoutATag() throws Exception {
        // Only one equipment record exists, so the search's first row is C3.
        EquipmentSelectionTest.addEquipment("C3");
        ViewNFCTag view = Robolectric.setupActivity(ViewNFCTag.class);
        view.findViewById(R.id.buttonSearch).performClick();
        // Select opens an event info dialog for the chosen equipment, whose title shows the name
        // "Mower" and the asset number.
        press(latest(), AlertDialog.BUTTON_POSITIVE); // the search's Select, with the first row chosen
        assertTrue(latest().isShowing());
        assertEquals("Equipment Event Info: Mower C3", shadowOf(latest()).getTitle().toString());

        // The test passes the payload string, APPEND false and the asset number, and never
        // supplies a tag.
        Intent write = new Intent(app, PostJobWriteTag.class).putExtra("WRITESTRING", "1;;x;;").putExtra("APPEND", false)
                .putExtra("WRITEASSET", "C3");
        PostJobWriteTag post = Robolectric.buildActivity(PostJobWriteTag.class, write).setup().get();
        // With no tag scanned, the screen stays on its prompt.
        assertEquals("Please scan a tag...", ((TextView) post.findViewById(R.id.textView1)).getText().toString());
    }

    @Test
    public void bluetoothMenuListsThePairedDevicesOnceBluetoothIsTurnedOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth starts off, with one bonded device that has a name.
        shadowOf(adapter).setEnabled(false);
        BluetoothDevice gateway = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(adapter).setBondedDevices(Collections.singleton(gateway));
        shadowOf(gateway).setName("Fleet Gateway");
        ActivityController<BluetoothMenu> controller = Robolectric.buildActivity(BluetoothMenu.class).setup();
        // When Bluetooth is off, creating the menu starts an ACTION_REQUEST_ENABLE activity.
        Intent enable = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        // The adapter is switched on before RESULT_OK is delivered, so the menu then lists the
        // bonded devices.
        shadowOf(adapter).setEnabled(true);
        shadowOf(controller.get()).receiveResult(enable, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        BluetoothMenu menu = controller.get();
        ListView list = (ListView) menu.findViewById(R.id.listView1);
        assertEquals(1, list.getAdapter().getCount());
        // Each row is shown as the device name, a newline, and the address.
        assertEquals("Fleet Gateway\n00:11:22:33:44:55", list.getAdapter().getItem(0));
    }

    @Test
    public void equipmentReportMenuOpensTheReportsAndOffersTheUpgradeBelowEnterprise() {
        EquipmentReportMenu menu = Robolectric.setupActivity(EquipmentReportMenu.class);
        menu.findViewById(R.id.buttonEquipmentReport).performClick();
        Intent report = shadowOf(menu).getNextStartedActivity();
        assertEquals(EquipmentReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(EquipmentReportActivity.REPORTEQUIPMENT, report.getExtras().get(EquipmentReportActivity.REPORTTYPE));
        Button upgrade = (Button) menu.findViewById(R.id.buttonEnterpriseInfo);
        // At the full level the enterprise upgrade button is visible.
        assertEquals(android.view.View.VISIBLE, upgrade.getVisibility());

        // After logging in again at the enterprise level, a new menu instance hides the upgrade
        // button.
        MenusTest.logIn(GlobalState.APP_LEVEL_ENTERPRISE);
        EquipmentReportMenu enterprise = Robolectric.setupActivity(EquipmentReportMenu.class);
        assertEquals(android.view.View.GONE, enterprise.findViewById(R.id.buttonEnterpriseInfo).getVisibility());
    }

    @Test
    public void sn621SettingsParsesTheSampleMessageForItsEquipment() throws Exception {
        Equipment e = new Equipment();
        e.assetNumber = "G-1";
        e.name = "Truck";
        e.cloudUUID = ToolBox.generateUUID();
        // The equipment gets the tracker id of SN611A, and the settings screen finds it by asset
        // number "G-1".
        e.trackerType = SigiloGPSTracker.SN611A.getTrackerId();
        db.equipmentDataSource.addEquipment(e);
        Intent start = new Intent(app, ActivitySN621TrackerSettings.class).putExtra("ASSET_NUMBER", "G-1");
        ActivitySN621TrackerSettings settings = Robolectric.buildActivity(ActivitySN621TrackerSettings.class, start).setup().get();
        // its one button parses a fixed sample message with the equipment's tracker (the entry is not kept)
        settings.findViewById(R.id.buttonOne).performClick();
        // The sample message is parsed without error and the screen stays open.
        assertFalse(settings.isFinishing());
    }
}
