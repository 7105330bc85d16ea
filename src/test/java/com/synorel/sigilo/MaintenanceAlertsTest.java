/*
 * Robolectric test of the maintenance alerts report: each equipment added has one Oil Change
 * record due every 500 hours, and the screen lists only equipment near or past its next service.
 * add seeds the equipment and records, sent waits for the background CSV task to start an e-mail
 * chooser, and csv reads the attached file back. The test e-mails one row first, then the whole
 * list.
 */
package com.synorel.sigilo;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.synorel.sigilo.dbo.Equipment;
import com.synorel.sigilo.dbo.MaintenanceRecord;
import com.synorel.sigilo.util.ToolBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(SigiloTestRunner.class)
public class MaintenanceAlertsTest {

    /** An equipment at the given hours with one Oil Change record every 500 h, last done at lastDone. */
    private static void add(String asset, int hours, int lastDone) throws Exception {
        // Equipment with the given hours and one Oil Change record (type "17") due every 500 h,
        // last done at lastDone.
        DatabaseHelper db = EquipmentCreateTest.db();
        Equipment e = new Equipment();
        e.assetNumber = asset;
        e.name = "Truck " + asset;
        e.hours = hours;
        e.cloudUUID = ToolBox.generateUUID();
        db.equipmentDataSource.addEquipment(e);
        MaintenanceRecord r = new MaintenanceRecord();
        r.cloudUUID = ToolBox.generateUUID();
        r.equipmentUUID = e.cloudUUID;
        r.eventUUID = "17";
        r.doEveryHourAmount = 500;
        r.lastDoneAtHour = lastDone;
        db.maintenanceRecordDataSource.insertMaintenanceRecord(r);
    }

    /** Runs the CSV task to its end and returns the e-mail intent handed to the chooser. */
    private static Intent sent(ActivityMaintenanceAlerts alerts) throws InterruptedException {
        // Polls up to 100 × 100 ms = 10 s, idling the looper each time, until the CSV task starts
        // the chooser.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Intent chooser = shadowOf(alerts).getNextStartedActivity();
            if (chooser != null) {
                assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
                return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no e-mail sent");
    }

    private static String csv(Intent send) throws Exception {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Sigilo Maintenance Report", send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attachment is read straight from the file path in the stream Uri, as UTF-8.
        return new String(Files.readAllBytes(new File(uri.getPath()).toPath()), "UTF-8");
    }

    @Test
    public void dueAndPastDueEquipmentIsListedAndItsCsvIsEmailed() throws Exception {
        add("DUE", 450, 0);   // due at 500: 90 % of the interval run
        add("PAST", 520, 0);  // past due
        add("FINE", 250, 0);  // half the interval run: no alert yet
        // The CSV is written to external storage, so the test grants the write permission and
        // reports storage as mounted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        MenusTest.logIn(GlobalState.APP_LEVEL_FULL);
        ActivityListViewMenu main = Robolectric.setupActivity(ActivityListViewMenu.class);
        // Main menu row 3 is View Reports; its row 2 opens maintenance alerts.
        EquipmentCreateTest.clickRow(main, 3);
        ActivityViewReportMenu reports = EquipmentCreateTest.follow(main, ActivityViewReportMenu.class);
        EquipmentCreateTest.clickRow(reports, 2);
        ActivityMaintenanceAlerts alerts = EquipmentCreateTest.follow(reports, ActivityMaintenanceAlerts.class);

        ListView list = (ListView) alerts.findViewById(R.id.listView);
        // DUE (450 h) and PAST (520 h) are listed in that order; FINE (250 h) is not.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("DUE", ((Equipment) list.getAdapter().getItem(0)).assetNumber);
        assertEquals("PAST", ((Equipment) list.getAdapter().getItem(1)).assetNumber);

        // Tapping PAST and confirming e-mails a CSV with only that row: 500 − 520 = −20 hours,
        // past due.
        list.performItemClick(null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String one = csv(sent(alerts));
        assertTrue(one, one.contains("PAST") && one.contains("Oil Change,Past Due,-20") && !one.contains("DUE,"));

        assertTrue(alerts.findViewById(R.id.emailButton).isEnabled());
        // The e-mail button sends all listed rows: DUE has 500 − 450 = 50 hours left (Imminent),
        // PAST −20, and FINE is absent.
        alerts.findViewById(R.id.emailButton).performClick();
        String all = csv(sent(alerts));
        assertTrue(all, all.contains("Oil Change,Imminent,50") && all.contains("Oil Change,Past Due,-20")
                && !all.contains("FINE"));
    }
}
