/*
 * Drives the GPS menu end to end under Robolectric: each test seeds tracked equipment in the
 * database, lets a tracker object exchange SMS text with the app, then opens screens through the
 * menu and checks what they list or send. gpsMenu logs in and walks from the main menu to GPS, and
 * open and follow turn the last started Intent into a fully set up activity after asserting its
 * class, so screens are reached in the order a user would reach them. Trackers push messages into
 * the app directly, while the app's outgoing texts are read from the SmsManager shadow and handed
 * over by deliverLastSms. Main looper idles after each exchange let posted work run before
 * asserting.
 */
package com.synorel.sigilo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.synorel.sigilo.dbo.Alarm;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.GPSEntry;
import com.synorel.sigilo.gps.activities.ActivityAlarmsView;
import com.synorel.sigilo.gps.activities.ActivityLacCidTest;
import com.synorel.sigilo.gps.activities.ActivityTrackerCheckIn;
import com.synorel.sigilo.gps.activities.AlarmsList;
import com.synorel.sigilo.gps.activities.AlarmsView;
import com.synorel.sigilo.gps.activities.EquipmentInfo;
import com.synorel.sigilo.gps.activities.GPSInfo;
import com.synorel.sigilo.gps.activities.ListSearchedEquipment;
import com.synorel.sigilo.gps.activities.SearchEquipment;
import com.synorel.sigilo.gps.activities.ViewMissing;
import com.synorel.sigilo.gps.activities.ViewReporting;
import com.synorel.sigilo.gps.trackers.SigiloGPSTracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;

import standin.GpsTrackerStandIn;
import standin.Sn621TrackerStandIn;
import standin.StandInServer;
import standin.Tk116TrackerStandIn;

import static com.synorel.sigilo.EquipmentCreateTest.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The row constants below are passed to performItemClick as both position and id, so they must
 * match the order in which the GPS menu builds its rows.
 */
@RunWith(SigiloTestRunner.class)
public class GpsTest {
    // Rows of the GPS menu.
    private static final int LIVE_MAP = 0, ALERTS = 1, ALERTS_BY_EQUIPMENT = 2, MISSING = 3, REPORTING = 4,
            FIND = 5, TRACKER_SETTINGS = 6, CELL_TEST = 7;

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Only the live-map test starts a server; JUnit builds a new instance for each test, so this
     * stays null elsewhere and tearDown skips it.
     */
    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /** GPS equipment as the create screen writes it: 10-digit number, fleet, not checked in. */
    private static Equipment addTracked(String asset, String phone, SigiloGPSTracker tracker) throws Exception {
        // Phone is stored as ten digits while the tracker objects send from "+1" plus the same
        // digits, so every test here depends on the app matching an incoming sender to this row
        // despite the prefix.
        Equipment equipment = new Equipment();
        equipment.assetNumber = asset;
        equipment.name = "Loader " + asset;
        equipment.serialNumber = "SN-" + asset;
        equipment.location = "Yard";
        equipment.phoneNumber = phone;
        // trackerType holds the id the tracker enum reports, not the enum itself.
        equipment.trackerType = tracker.getTrackerId();
        equipment.fleet = "true";
        equipment.checkedIn = "false";
        db().equipmentDataSource.addEquipment(equipment);
        // Re-reading by asset number returns the row with the rowId the database assigned, which
        // later lookups such as fetchAlarmsByDevice need.
        return db().equipmentDataSource.queryForEquipmentWithAssetNumber(asset);
    }

    /** Main menu (full level, logged in by the test) > GPS. */
    private static ActivityGPSMenu gpsMenu() {
        // Logs in at full level before the menu is built, then taps main menu row 4; follow
        // asserts that this starts ActivityGPSMenu.
        MenusTest.logIn(GlobalState.APP_LEVEL_FULL);
        ActivityListViewMenu main = Robolectric.setupActivity(ActivityListViewMenu.class);
        ((ListView) main.findViewById(R.id.listViewMenu)).performItemClick(null, 4, 4);
        return follow(main, ActivityGPSMenu.class);
    }

    private static <T extends Activity> T open(ActivityGPSMenu menu, int row, Class<T> expected) {
        ((ListView) menu.findViewById(R.id.listViewMenu)).performItemClick(null, row, row);
        return follow(menu, expected);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity consumes the recorded Intent, so each start can be followed once;
        // if nothing was started, next is null and the following line throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Building with the started Intent passes its extras to the activity, and setup runs it
        // through create, start and resume.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static void clickButton(View view, String text) {
        // The search is depth first in child order and the first Button whose text matches wins; a
        // missing button fails with a message naming its text.
        Button button = findButton(view, text);
        assertTrue("button " + text, button != null);
        button.performClick();
    }

    private static Button findButton(View view, String text) {
        // Text is compared exactly, including case.
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // Reached when neither this view nor any descendant is a Button with that text.
        return null;
    }

    /** Hands the tracker the SMS the app sent last (the test joins the SMS shadow and the stand-in). */
    private static String deliverLastSms(GpsTrackerStandIn tracker) {
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // Clearing the record lets a later assertNull prove the app sent nothing after this text.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        // The returned string is what the tracker answers, which the tests compare with the
        // expected reply.
        String reply = tracker.receive(sent.getDestinationAddress(), sent.getText());
        // Lets the app handle the tracker's answer before the caller asserts on stored state.
        ShadowLooper.idleMainLooper();
        return reply;
    }

    private static void listClick(ListActivity activity, int position) {
        // Position doubles as the row id, as in the menu clicks.
        activity.getListView().performItemClick(null, position, position);
    }

    @Test
    public void trackerReportsMoveItFromMissingToReportingAndGpsInfoListsThemNewestFirst() throws Exception {
        // Before any report, the equipment is in the missing list and the reporting list is empty.
        addTracked("T-100", "5551234567", SigiloGPSTracker.SN611A);
        Tk116TrackerStandIn tracker = new Tk116TrackerStandIn(app, "+15551234567", 45.501234, -73.56789, 80);
        ActivityGPSMenu menu = gpsMenu();
        assertEquals(1, open(menu, MISSING, ViewMissing.class).getListAdapter().getCount());
        assertEquals(0, open(menu, REPORTING, ViewReporting.class).getListAdapter().getCount());

        // Two reports at different positions; one idle after both processes them together.
        tracker.reportPosition();
        tracker.lat = 45.6;
        tracker.lon = -73.7;
        tracker.reportPosition();
        ShadowLooper.idleMainLooper();

        // After reporting, the equipment moves from missing to reporting.
        assertEquals(0, open(menu, MISSING, ViewMissing.class).getListAdapter().getCount());
        ViewReporting reporting = open(menu, REPORTING, ViewReporting.class);
        assertEquals(1, reporting.getListAdapter().getCount());
        listClick(reporting, 0);
        // Tapping the reporting row opens GPSInfo for that equipment.
        GPSInfo info = follow(reporting, GPSInfo.class);
        assertEquals(2, info.getListAdapter().getCount());
        // Newest first: index 0 is the second report (45.6, -73.7) and index 1 the first, with
        // longitude -73.56789.
        GPSEntry newest = (GPSEntry) info.getListAdapter().getItem(0);
        assertEquals(45.6, newest.lat, 1e-6);
        assertEquals(-73.7, newest.lon, 1e-6);
        assertEquals(-73.56789, ((GPSEntry) info.getListAdapter().getItem(1)).lon, 1e-6);

        // A message from a number of no equipment is dropped.
        new Tk116TrackerStandIn(app, "+15550000000", 1, 1, 50).reportPosition();
        ShadowLooper.idleMainLooper();
        // newest.refId is the equipment's row id; the count under it stays 2, so the report from
        // the unknown number was not attached to it.
        assertEquals(2, db().gpsEntryDataSource.fetchGPSByDevice(newest.refId).size());
    }

    @Test
    public void findGpsEquipmentBySpinnerOrByTextAndOpenItsInformation() throws Exception {
        // Two GPS rows with different tracker types; the spinner lists both.
        addTracked("T-200", "5552000000", SigiloGPSTracker.SN611A);
        addTracked("T-300", "5553000000", SigiloGPSTracker.SN611B);
        SearchEquipment search = open(gpsMenu(), FIND, SearchEquipment.class);
        Spinner spinner = (Spinner) search.findViewById(R.id.EquipmentSpinner);
        assertEquals(2, spinner.getCount());
        // The spinner's order is not asserted, so whichever position shows T-300 is selected.
        spinner.setSelection(spinner.getItemAtPosition(0).toString().contains("T-300") ? 0 : 1);
        // Searching the decor view finds the button wherever the layout places it.
        clickButton(search.getWindow().getDecorView(), "View Equipment");
        EquipmentInfo info = follow(search, EquipmentInfo.class);
        // The info text contains the name addTracked built from "Loader " plus the asset number.
        assertTrue(((TextView) info.findViewById(R.id.equipmentInfoText)).getText().toString().contains("Loader T-300"));

        ((EditText) search.findViewById(R.id.searchText)).setText("t-200");
        clickButton(search.getWindow().getDecorView(), "Search");
        ListSearchedEquipment found = follow(search, ListSearchedEquipment.class);
        assertEquals(1, found.getListAdapter().getCount());
        listClick(found, 0);
        info = follow(found, EquipmentInfo.class);
        assertTrue(((TextView) info.findViewById(R.id.equipmentInfoText)).getText().toString().contains("Loader T-200"));
    }

    @Test
    public void alertsAreListedAllAndPerEquipmentATapOpensTheMapAndThePerEquipmentListClears() throws Exception {
        Equipment equipment = addTracked("T-400", "5554000000", SigiloGPSTracker.SN611A);
        // The crash alert is raised at the same coordinates the expected map query below is built
        // from, written to six decimals.
        new Tk116TrackerStandIn(app, "+15554000000", 45.501234, -73.56789, 20).raiseAlert("crash");
        ShadowLooper.idleMainLooper();
        String map = "http://maps.google.com/?q=45.501234,-73.56789";
        ActivityGPSMenu menu = gpsMenu();

        ActivityAlarmsView all = open(menu, ALERTS, ActivityAlarmsView.class);
        ListView list = (ListView) all.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The crash alert's type is shown as "Potential Damage" in the all-alerts row.
        assertEquals("Potential Damage", ((TextView) row.findViewById(R.id.alertType)).getText().toString());
        list.performItemClick(row, 0, 0);
        // Tapping the row starts an Intent whose data is the maps query for the alert's position.
        assertEquals(map, shadowOf(all).getNextStartedActivity().getDataString());

        AlarmsList byEquipment = open(menu, ALERTS_BY_EQUIPMENT, AlarmsList.class);
        // With one equipment, "View Alerts" opens its AlarmsView without choosing another item
        // first.
        clickButton(byEquipment.getWindow().getDecorView(), "View Alerts");
        AlarmsView alerts = follow(byEquipment, AlarmsView.class);
        assertEquals(1, alerts.getListAdapter().getCount());
        listClick(alerts, 0);
        assertEquals(map, shadowOf(alerts).getNextStartedActivity().getDataString());
        // Clear All finishes the screen with RESULT_OK and deletes every alarm stored under the
        // equipment's rowId.
        clickButton(alerts.getWindow().getDecorView(), "Clear All");
        assertTrue(alerts.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(alerts).getResultCode());
        assertTrue(db().alarmDataSource.fetchAlarmsByDevice(equipment.rowId).isEmpty());
    }

    @Test
    public void alertsOfATrackerTypeWithoutAParserOfItsOwnShowTheirTypeInBothLists() throws Exception {
        // An SN900 row driven by a Sn621TrackerStandIn, so the alert text goes through the general
        // path.
        addTracked("T-450", "2505550190", SigiloGPSTracker.SN900);
        new Sn621TrackerStandIn(app, "+12505550190", 45.5, -73.56, 87).raiseAlert("Motion detected");
        ShadowLooper.idleMainLooper();
        // The shown type is "General: Alert! " followed by the tracker's message.
        String type = "General: Alert! Motion detected";
        ActivityGPSMenu menu = gpsMenu();

        ListView all = (ListView) open(menu, ALERTS, ActivityAlarmsView.class).findViewById(R.id.listView);
        View row = all.getAdapter().getView(0, null, all);
        assertEquals(type, ((TextView) row.findViewById(R.id.alertType)).getText().toString());

        AlarmsList byEquipment = open(menu, ALERTS_BY_EQUIPMENT, AlarmsList.class);
        clickButton(byEquipment.getWindow().getDecorView(), "View Alerts");
        ListView alerts = follow(byEquipment, AlarmsView.class).getListView();
        row = alerts.getAdapter().getView(0, null, alerts);
        // The per-equipment row shows the type in android.R.id.text1, while the all-alerts row
        // uses R.id.alertType.
        assertEquals(type, ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void sn621TrackerSettingsSendOrQueueTheirCommandsAndTheTrackerAnswers() throws Exception {
        addTracked("T-500", "5555000000", SigiloGPSTracker.SN900);
        Sn621TrackerStandIn tracker = new Sn621TrackerStandIn(app, "+15555000000", 45.5, -73.56, 87);
        ActivityGPSMenu menu = gpsMenu();
        ((ListView) menu.findViewById(R.id.listViewMenu)).performItemClick(null, TRACKER_SETTINGS, TRACKER_SETTINGS);
        // The settings row opens a MaterialDialog picker instead of starting an activity;
        // selecting item 0, the only GPS equipment, starts ActivityTrackerCheckIn.
        MaterialDialog picker = (MaterialDialog) ShadowDialog.getLatestDialog();
        picker.onItemSelected(picker, new View(menu), 0, picker.getItems().get(0), false);
        ActivityTrackerCheckIn settings = follow(menu, ActivityTrackerCheckIn.class);
        Button alertMode = (Button) settings.findViewById(R.id.buttonTwo);
        Button buzzer = (Button) settings.findViewById(R.id.buttonThree);
        // The buzzer stays disabled until the tracker has checked in.
        assertFalse(buzzer.isEnabled());

        // Alert mode is queued, then sent when the tracker checks in.
        alertMode.performClick();
        // "Four Minutes" becomes "Alerttime:0004", minutes zero-padded to four digits, stored in
        // commandStackArg with no SMS sent yet.
        pickInSpinnerDialog("Four Minutes");
        assertEquals("Alerttime:0004", equipment("T-500").commandStackArg);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        // The check-in makes the app send the queued command, which the tracker applies and
        // echoes.
        tracker.checkIn();
        ShadowLooper.idleMainLooper();
        assertEquals("Alerttime:0004", deliverLastSms(tracker));
        assertEquals(4, tracker.alertMinutes);
        assertTrue(tracker.alertMode);
        // The tracker's echo is a check-in too, but nothing is pending any more.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals("true", equipment("T-500").checkedIn);

        // The buzzer and disabling alert mode are sent at once.
        assertTrue(buzzer.isEnabled());
        buzzer.performClick();
        assertEquals("Alert buzzer on", deliverLastSms(tracker));
        assertTrue(tracker.buzzer);
        // Alert mode is already on, so the tap asks for confirmation; the positive button sends
        // the command at once instead of queuing it.
        alertMode.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The reply carries the 87% battery passed to the tracker's constructor.
        assertEquals("Sleep mode, battery 87%", deliverLastSms(tracker));
        assertFalse(tracker.alertMode);

        // A new check-in interval is queued likewise.
        ((Button) settings.findViewById(R.id.buttonFour)).performClick();
        // "One Hour" becomes "Checkintime:0060": 60 minutes padded to four digits, queued until
        // the next check-in.
        pickInSpinnerDialog("One Hour");
        assertEquals("Checkintime:0060", equipment("T-500").commandStackArg);
        tracker.checkIn();
        ShadowLooper.idleMainLooper();
        assertEquals("Checkintime:0060", deliverLastSms(tracker));
        assertEquals(60, tracker.checkInMinutes);
    }

    @Test
    public void sn621PositionsWithAFullBatteryOrWithoutSpeedAreStored() throws Exception {
        Equipment equipment = addTracked("T-600", "5556000000", SigiloGPSTracker.SN900);
        // The tracker reports a full battery of 100.
        Sn621TrackerStandIn tracker = new Sn621TrackerStandIn(app, "+15556000000", 45.5, -73.56, 100);
        // The tracker answers a "Location" command directly, then sends a bare maps URL carrying
        // no speed; both end up stored.
        tracker.receive("5556000000", "Location");
        tracker.send("http://maps.google.com/?q=45.600000,-73.700000");
        ShadowLooper.idleMainLooper();
        // Entries come newest first: index 0 is the URL message at -73.7, and index 1 is the
        // Location reply, whose battery is stored as the string "100".
        ArrayList<GPSEntry> entries = db().gpsEntryDataSource.fetchGPSByDevice(equipment.rowId);
        assertEquals(2, entries.size());
        assertEquals(-73.7, entries.get(0).lon, 1e-6);
        assertEquals("100", entries.get(1).battery);
    }

    private static Equipment equipment(String asset) {
        // Re-reads on each call so assertions see the row as last written.
        return db().equipmentDataSource.queryForEquipmentWithAssetNumber(asset);
    }

    private static void pickInSpinnerDialog(String label) {
        ShadowLooper.idleMainLooper(); // the dialog binds its button when shown
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner);
        // Every item is checked and the last match wins; if no label matches, the spinner keeps
        // its default item and that item is confirmed.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(label)) spinner.setSelection(i);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void liveMapOpensThePortalForAccountsWithItAndTheCellTestShowsTheServingCellOrNone() throws Exception {
        // start returns the base URL that the portal address below is expected to begin with.
        server = new StandInServer();
        String base = server.start();
        ActivityGPSMenu menu = gpsMenu();
        ((ListView) menu.findViewById(R.id.listViewMenu)).performItemClick(null, LIVE_MAP, LIVE_MAP);
        // Without the has_live_map preference, tapping the row starts nothing.
        assertNull(shadowOf(menu).getNextStartedActivity());

        // commit writes synchronously, so the menu built next sees the flag.
        app.getSharedPreferences("SigiloPreferences", Context.MODE_PRIVATE).edit().putBoolean("has_live_map", true).commit();
        ActivityViewGPSMap map = open(gpsMenu(), LIVE_MAP, ActivityViewGPSMap.class);
        WebView webView = (WebView) map.findViewById(R.id.webViewMapView);
        // The portal URL adds the account's email and password as query parameters, with the @ in
        // the email percent-encoded.
        assertEquals(base + "/gps/equipment_overview.php?email=fleet%40example.com&password=secret",
                shadowOf(webView).getLastLoadedUrl());

        ActivityLacCidTest noCell = open(menu, CELL_TEST, ActivityLacCidTest.class);
        // With no operator or cell set, the screen shows country code 0.
        assertEquals("Mobile Country Code: 0", ((TextView) noCell.findViewById(R.id.mcc)).getText().toString());

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // As the assertions below show, the first three digits of the operator string become the
        // country code (302) and the rest the network code (720).
        shadowOf(telephony).setNetworkOperator("302720");
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(6699, 15437);
        shadowOf(telephony).setCellLocation(cell);
        // A new screen is opened so it reads the operator and cell just set.
        ActivityLacCidTest cellTest = open(menu, CELL_TEST, ActivityLacCidTest.class);
        assertEquals("Mobile Country Code: 302", ((TextView) cellTest.findViewById(R.id.mcc)).getText().toString());
        assertEquals("Mobile Network Code: 720", ((TextView) cellTest.findViewById(R.id.mnc)).getText().toString());
        assertEquals("GSM Cell ID: 15437", ((TextView) cellTest.findViewById(R.id.cid)).getText().toString());
        assertEquals("GSM Local Area Code: 6699", ((TextView) cellTest.findViewById(R.id.lac)).getText().toString());
    }
}
