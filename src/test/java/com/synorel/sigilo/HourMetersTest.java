/*
 * Covers how Fetch Equipment Hours gathers readings (fleet import through a classic Bluetooth
 * gateway, individual BLE beacon scans and manual entry) and the meter-id scan on the create and
 * edit forms. Tests seed equipment whose hourMeterType and meter id decide which buttons of the
 * meter type dialog are enabled, then drive the screens through Robolectric shadows of the
 * Bluetooth adapter, device, socket and LE scan callback. Background Bluetooth work is awaited
 * with waitFor, which advances the shadow clock and real time together. Results are checked by
 * reading the stored hours and hour-scan rows back from the database.
 */
package com.synorel.sigilo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.synorel.sigilo.bluetooth.EquipmentBluetoothSetupActivity;
import com.synorel.sigilo.bluetooth.ImportHoursActivity;
import com.synorel.sigilo.dbo.Employee;
import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.EquipmentHourScan;
import com.synorel.sigilo.hourmeter.ActivityScanBLEHourMeterBeacons;
import com.synorel.sigilo.util.ToolBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import standin.BleHourMeterStandIn;
import standin.FleetGatewayStandIn;

import static com.synorel.sigilo.EquipmentCreateTest.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(SigiloTestRunner.class)
public class HourMetersTest {

    /**
     * Main menu row that opens the meter type dialog.
     */
    private static final int FETCH_HOURS_ROW = 5;

    private static int addEquipment(String asset, int meterType, String meterId) throws Exception {
        Equipment e = new Equipment();
        e.assetNumber = asset;
        e.name = "Mower " + asset;
        e.cloudUUID = ToolBox.generateUUID();
        e.hourMeterType = meterType;
        e.setHourMeterId(meterId);
        // addEquipment returns the new row id as a long; it is narrowed to int for the lookups and
        // extras used below.
        return (int) db().equipmentDataSource.addEquipment(e);
    }

    private static int hours(int rowId) {
        // Reads the hours the app stored, which stay 0 for equipment that got no reading.
        return db().equipmentDataSource.queryForEquipmentByRowId(rowId).hours;
    }

    /**
     * Kept so next() can read the Intent the menu started after a dialog button is clicked.
     */
    private ActivityListViewMenu menu;

    /** Main menu > Fetch Equipment Hours: the meter type dialog. */
    private AlertDialog openFetchHours() {
        MenusTest.logIn(GlobalState.APP_LEVEL_FULL);
        menu = Robolectric.setupActivity(ActivityListViewMenu.class);
        ((ListView) menu.findViewById(R.id.listViewMenu)).performItemClick(null, FETCH_HOURS_ROW, FETCH_HOURS_ROW);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes the recorded Intent; a missing start makes the next line throw.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Runs whatever the button's handler posted, such as the next dialog or activity start.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Single-method interface so the waits can be written as anonymous classes.
     */
    private interface Condition { boolean holds(); }

    /** Runs the main looper until the condition holds (bounded). */
    private static void waitFor(Condition condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Each pass runs due tasks, moves the shadow clock 50 ms so delayed posts fire, and sleeps
        // 50 ms of real time so background threads can progress; with 10000 ms that is at most
        // about 200 passes.
        while (!condition.holds() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Checked once more after the loop, so a timeout fails the test.
        assertTrue(condition.holds());
    }

    @Test
    public void fleetImportEnablesBluetoothPairsTheGatewayWritesHoursAndReportsSilentMeters() throws Exception {
        int first = addEquipment("F1", 0, "A1B2C3");
        int second = addEquipment("F2", 0, "D4E5F6");
        // F3's id is never given to the gateway, so the import must report it as silent.
        int silent = addEquipment("F3", 0, "0C0FFE");
        FleetGatewayStandIn gateway = new FleetGatewayStandIn();
        // Readings are in seconds: 3600 gives 1 hour, and 2 * 3600 + 1799 = 8999 gives 2 hours per
        // the assertions, so partial hours are dropped.
        gateway.meters.put("A1B2C3", 3600L);
        gateway.meters.put("D4E5F6", 2 * 3600L + 1799);

        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth starts off so the import screen shows its enable dialog first.
        shadowOf(adapter).setEnabled(false);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(FleetGatewayStandIn.NAME);
        // Lets the app's bond request on this device succeed.
        shadowOf(device).setCreatedBond(true);
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // The gateway reads what the app writes to this socket and feeds its answers into the
        // socket's input.
        gateway.serve(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());

        AlertDialog types = openFetchHours();
        // Only type 0 meters exist, so the individual scan button is off and the fleet button is
        // on.
        assertFalse(types.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());   // no individual meters
        assertTrue(types.getButton(DialogInterface.BUTTON_NEUTRAL).isEnabled());
        click(types, DialogInterface.BUTTON_NEUTRAL);
        final ImportHoursActivity importHours = next(menu, ImportHoursActivity.class);

        // Bluetooth is off: the enable dialog comes first
        AlertDialog enable = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(enable).getMessage().toString().startsWith("Bluetooth is off"));
        click(enable, DialogInterface.BUTTON_POSITIVE);
        assertTrue(adapter.isEnabled());

        // no gateway bonded yet: "pair a new device" opens the pairing dialog
        waitFor(new Condition() {
            public boolean holds() {
                return ShadowDialog.getLatestDialog() != null
                        && ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null;
            }
        }, 10000);
        Dialog pair = ShadowDialog.getLatestDialog();
        // The broadcast is sent from the import screen's context so its receiver adds the device
        // to the pairing list.
        importHours.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        ShadowLooper.idleMainLooper();
        ListView found = (ListView) pair.findViewById(R.id.listView);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        assertEquals(BluetoothDevice.BOND_BONDED, device.getBondState());
        // After bonding, the adapter's bonded set and a bond-state broadcast let the screen
        // refresh its spinner and select the gateway by name.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        importHours.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        ShadowLooper.idleMainLooper();
        Spinner spinner = (Spinner) importHours.findViewById(R.id.spinner);
        assertEquals(FleetGatewayStandIn.NAME, spinner.getSelectedItem().toString());

        // Starts the import; the wait allows up to 60 seconds for the completion dialog.
        importHours.findViewById(R.id.button).performClick();
        waitFor(new Condition() {
            public boolean holds() {
                AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
                return latest != null && latest.isShowing() && "Import Complete!".equals(shadowOf(latest).getTitle().toString());
            }
        }, 60000);
        String report = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // Two meters answered and were written, and the silent meter's id appears in the report.
        assertTrue(report, report.contains("Equipment updated in DB: 2"));
        assertTrue(report, report.contains("0C0FFE"));
        assertEquals(1, hours(first));
        assertEquals(2, hours(second));
        assertEquals(0, hours(silent));
    }
    @Test
    public void individualScanListsTheMetersThenSavesOneRowEachWithTheReferenceAndEmployee() throws Exception {
        // Type 1 meters: B1 is matched through the advertised name, B2 through the device address.
        addEquipment("B1", 1, "SIG-00A1");
        addEquipment("B2", 1, "AA:BB:CC:DD:EE:01");
        addEquipment("B3", 1, "SIG-0FFF");   // out of range
        // The employee number "42" is what the login dialog is given below.
        db().employeeDataSource.insertEmployee(new Employee(0, "Dana Driver", "42", "pw", ToolBox.generateUUID(), 0));
        // 5 * 3600 + 3599 = 21599 seconds is listed as "5 hours", so the scan drops partial hours
        // too.
        BleHourMeterStandIn named = new BleHourMeterStandIn("AA:BB:CC:DD:EE:00", "SIG-00A1", 5 * 3600 + 3599);
        // No name is advertised, so only the address can match it to B2.
        BleHourMeterStandIn unnamed = new BleHourMeterStandIn("AA:BB:CC:DD:EE:01", null, 12 * 3600);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        AlertDialog types = openFetchHours();
        // With no type 0 meters the fleet button is off and the individual scan button is on.
        assertFalse(types.getButton(DialogInterface.BUTTON_NEUTRAL).isEnabled());   // no fleet meters
        assertTrue(types.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        click(types, DialogInterface.BUTTON_POSITIVE);
        ActivityScanBLEHourMeterBeacons scan = next(menu, ActivityScanBLEHourMeterBeacons.class);
        advertise(named);
        advertise(unnamed);
        ListView scanned = (ListView) scan.findViewById(R.id.listViewHourScans);
        // B3 never advertises, so only two rows appear.
        assertEquals(2, scanned.getAdapter().getCount());
        assertEquals("B1: 5 hours", scanned.getAdapter().getItem(0));
        assertEquals("B2: 12 hours", scanned.getAdapter().getItem(1));

        scan.findViewById(R.id.buttonSaveHourScan).performClick();
        ActivitySaveHourScan save = next(scan, ActivitySaveHourScan.class);
        save.findViewById(R.id.buttonCreateHourScanReport).performClick();   // no reference number yet
        assertEquals("Missing Reference Number", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The refused save writes nothing.
        assertEquals(0, db().equipmentHourScanDbHelper.queryForAllEquipmentHourScans().size());

        save.findViewById(R.id.buttonChangeCurrentEmployee).performClick();
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) login.findViewById(R.id.employeeId)).setText("42");
        click(login, DialogInterface.BUTTON_POSITIVE);
        ((EditText) save.findViewById(R.id.editTextReferenceNumber)).setText("JOB-7");
        save.findViewById(R.id.buttonCreateHourScanReport).performClick();
        assertTrue(save.isFinishing());

        ArrayList<EquipmentHourScan> rows = db().equipmentHourScanDbHelper.queryForAllEquipmentHourScans();
        // One row per listed meter, in list order, each with the reference number, employee name
        // and a generated cloudUUID.
        assertEquals(2, rows.size());
        assertEquals(5, rows.get(0).hours);
        assertEquals(12, rows.get(1).hours);
        for (EquipmentHourScan row : rows) {
            assertEquals("JOB-7", row.referenceNumber);
            assertEquals("Dana Driver", row.employeeName);
            assertNotNull(row.cloudUUID);
        }
    }

    private static void advertise(BleHourMeterStandIn meter) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Calls the single LE scan callback the app registered, with RSSI -60 and the meter's
        // advertisement bytes, as a scan result would.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice(meter.address), -60, meter.advertisement());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void manualEntryFromTheListRefusesTooManyDigitsAndSavesTheHoursEntered() throws Exception {
        // A type 0 meter with an empty id enables neither meter button, leaving manual entry on
        // the negative button.
        int row = addEquipment("M1", 0, "");
        AlertDialog types = openFetchHours();
        assertFalse(types.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertFalse(types.getButton(DialogInterface.BUTTON_NEUTRAL).isEnabled());
        click(types, DialogInterface.BUTTON_NEGATIVE);
        ActivityManualHours manual = next(menu, ActivityManualHours.class);

        ((ListView) manual.findViewById(R.id.listViewEquipment)).performItemClick(null, 0, 0);
        // The row first shows a confirmation, and the update dialog opens only after Continue.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);   // Continue
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) update.findViewById(R.id.editText1)).setText("12345678901");
        click(update, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Invalid hours value.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, hours(row));

        ((ListView) manual.findViewById(R.id.listViewEquipment)).performItemClick(null, 0, 0);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);   // Continue
        update = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) update.findViewById(R.id.editText1)).setText("1234");
        click(update, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1234, hours(row));
    }

    @Test
    public void createAndEditFormsTakeTheMeterIdTheScanReturns() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        MenusTest.logIn(GlobalState.APP_LEVEL_FULL);
        ActivitySetupMenu setup = Robolectric.setupActivity(ActivitySetupMenu.class);
        ((ListView) setup.findViewById(R.id.listViewMenu)).performItemClick(null, 0, 0);
        // Row 0 of the setup menu asks which create view to use.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);   // Traditional View
        TraditionalCreateEquipment create = next(setup, TraditionalCreateEquipment.class);
        // A meter that advertises a name yields that name as the id.
        assertEquals("SIG-0B07", scanMeterId(create, new BleHourMeterStandIn("AA:BB:CC:DD:EE:07", "SIG-0B07", 60)));

        int row = addEquipment("E1", 1, "SIG-0001");
        EquipmentEdit edit = Robolectric.buildActivity(EquipmentEdit.class,
                new Intent(RuntimeEnvironment.getApplication(), EquipmentEdit.class).putExtra("_id", row)).setup().get();
        // A meter without a name yields its address, replacing the "SIG-0001" the equipment had.
        assertEquals("AA:BB:CC:DD:EE:08", scanMeterId(edit, new BleHourMeterStandIn("AA:BB:CC:DD:EE:08", null, 60)));
    }

    /** Taps the form's scan button, picks the one meter the scan lists, and hands the result back. */
    private static String scanMeterId(Activity form, BleHourMeterStandIn meter) {
        Spinner type = (Spinner) form.findViewById(R.id.spinnerHourMeterType);
        // Selects meter type index 1 and idles so the selection listener runs before the scan
        // button is tapped.
        type.setSelection(1);
        ShadowLooper.idleMainLooper();
        form.findViewById(R.id.buttonScanMeterId).performClick();
        // The scan is started for a result, so the form expects the id back through
        // onActivityResult.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(EquipmentBluetoothSetupActivity.class.getName(), request.intent.getComponent().getClassName());
        EquipmentBluetoothSetupActivity scan = Robolectric.buildActivity(EquipmentBluetoothSetupActivity.class, request.intent).setup().get();
        advertise(meter);
        ((ListView) scan.findViewById(R.id.listViewMeters)).performItemClick(null, 0, 0);
        assertTrue(scan.isFinishing());
        // Hands the scan screen's result back to the form, which fills the meter id field the
        // method then reads.
        shadowOf(form).receiveResult(request.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        return ((EditText) form.findViewById(R.id.editTextHoursMeterId)).getText().toString();
    }
}
