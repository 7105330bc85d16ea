/*
 * Robolectric tests for account login against a local HTTP server started with StandInServer, and
 * for the callback contract of AccountManagerAsyncTask. The tests read and write the
 * "SigiloPreferences" file the app keeps its login in: the agreement flag, the e-mail account and
 * the appLevel that decides how far the user gets. Network replies arrive on a background thread,
 * so the tests poll, idling the main looper, until the preference or dialog they wait for appears.
 * Each server test stops its server in a finally block.
 */
package com.synorel.sigilo;

import android.content.Context;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.synorel.sigilo.ui.SigiloMenuItem;
import com.synorel.sigilo.util.AccountManagerAsyncTask;
import com.synorel.sigilo.util.AccountManagerAsyncTaskListener;
import com.synorel.sigilo.util.ServerUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(SigiloTestRunner.class)
public class LoginTest {

    @Test
    public void failedRequestIsReportedThroughTheFourArgumentCallback() throws Exception {
        // Removes any value of ServerUrl.PROPERTY set earlier in the same JVM before the task
        // runs.
        System.clearProperty(ServerUrl.PROPERTY);
        // Port 0 takes a free loopback port; closing the socket right after leaves a port nothing
        // listens on, so the request fails to connect.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + socket.getLocalPort()
                + "/account/sigilo_account_manager.php?email=a&pass=b";
        socket.close();
        // Records callbacks in the order they arrive, so one equality check covers both order and
        // arguments.
        final List<Object> calls = new ArrayList<>();
        AccountManagerAsyncTask task = new AccountManagerAsyncTask(new AccountManagerAsyncTaskListener() {
            @Override
            public void onPreLaunch() {
                calls.add("pre");
            }

            @Override
            public void onCompleted(int status, String body, String email, String password) {
                // A failed request must still arrive here with a non-200 status, carrying the
                // e-mail and password given to the constructor.
                calls.addAll(Arrays.asList(status == 200, email, password));
            }

            @Override
            public void onCompleted(int result, String statusCode) {
                calls.add("two-argument");
            }
        }, "a@example.com", "pw");
        task.execute(url);
        // Waits up to 30 s for the background work; idling the looper afterwards runs the
        // callbacks it posted to the main thread.
        task.get(30, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        // The expected list shows onPreLaunch first, the four-argument callback with false second,
        // and the two-argument one never called.
        assertEquals(Arrays.<Object>asList("pre", false, "a@example.com", "pw"), calls);
    }

    @Test
    public void newUserAcceptsTheTermsSignsUpForADemoAndBeginsAtTheFreeLevel() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SigiloPreferences", Context.MODE_PRIVATE);
        StandInServer server = new StandInServer();
        server.start();
        try {
            SigiloFleetManagement launcher = Robolectric.setupActivity(SigiloFleetManagement.class);
            // With no agreement stored, the launcher finishes and starts the terms screen.
            assertTrue(launcher.isFinishing());
            ActivityTermsAndConditions terms = Robolectric.buildActivity(ActivityTermsAndConditions.class,
                    shadowOf(launcher).getNextStartedActivity()).setup().get();
            ((CheckBox) terms.findViewById(R.id.checkBoxAgree)).setChecked(true);
            terms.findViewById(R.id.buttonAgree).performClick();
            assertTrue(prefs.getBoolean("agreement", false));
            SigiloFleetManagement start = Robolectric.buildActivity(SigiloFleetManagement.class,
                    shadowOf(terms).getNextStartedActivity()).setup().get();
            // Begin stays disabled until a login has stored an app level.
            assertFalse(start.findViewById(R.id.buttonBegin).isEnabled());
            MaterialDialog logIn = (MaterialDialog) ShadowDialog.getLatestDialog();
            ((EditText) logIn.getCustomView().findViewById(R.id.editTextOne)).setText("new.user@example.com");
            logIn.getActionButton(DialogAction.POSITIVE).performClick();
            // Polls up to 300 × 50 ms = 15 s for the server reply to write appLevel, idling the
            // looper so its callbacks run.
            for (int i = 0; i < 300 && !prefs.contains("appLevel"); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(GlobalState.APP_LEVEL_DEMO, prefs.getInt("appLevel", -1));
            assertEquals("new.user@example.com", prefs.getString("emailAccount", null));
            assertTrue(start.findViewById(R.id.buttonBegin).isEnabled());
            start.findViewById(R.id.buttonBegin).performClick();
            ActivityListViewMenu menu = Robolectric.buildActivity(ActivityListViewMenu.class,
                    shadowOf(start).getNextStartedActivity()).setup().get();
            assertEquals(GlobalState.APP_LEVEL_DEMO, ((GlobalState) menu.getApplication()).getAppLevel());
            ListView rows = (ListView) menu.findViewById(R.id.listViewMenu);
            // The main menu opened at demo level starts with Job Selection.
            assertEquals("Job Selection", ((SigiloMenuItem) rows.getAdapter().getItem(0)).title);
        } finally {
            server.stop();
        }
    }

    @Test
    public void refusedLoginShowsTheFailedDialogWhoseRetryRefusesAnEmptyFieldAndWhoseCancelClosesTheApp() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SigiloPreferences", Context.MODE_PRIVATE);
        // Agreement already stored, so the start screen skips terms and shows the login dialog.
        prefs.edit().putBoolean("agreement", true).commit();
        StandInServer server = new StandInServer();
        server.start();
        try {
            SigiloFleetManagement start = Robolectric.setupActivity(SigiloFleetManagement.class);
            MaterialDialog logIn = (MaterialDialog) ShadowDialog.getLatestDialog();
            ((EditText) logIn.getCustomView().findViewById(R.id.editTextTwo)).setText("fleet@example.com");
            ((EditText) logIn.getCustomView().findViewById(R.id.editTextThree)).setText("secret");
            logIn.getActionButton(DialogAction.POSITIVE).performClick();
            AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
            // Polls up to 15 s while the latest dialog is still the progress dialog, until the
            // server's answer replaces it.
            for (int i = 0; i < 300 && failed instanceof ProgressDialog; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                failed = ShadowAlertDialog.getLatestAlertDialog();
            }
            assertTrue(shadowOf(failed).getMessage().toString().startsWith("Login failed"));
            // A refused login stores no app level.
            assertFalse(prefs.contains("appLevel"));

            ((EditText) failed.findViewById(R.id.email)).setText("fleet@example.com");
            failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Please enter both fields.", shadowOf(retry).getMessage().toString());
            // The negative button on that dialog closes the start screen.
            retry.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(start.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void upgradeAccountReopensTheLogInDialog() {
        // Stores an already logged-in demo user, so the start screen shows no login dialog, as
        // checked next.
        RuntimeEnvironment.getApplication().getSharedPreferences("SigiloPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("agreement", true).putString("emailAccount", "new.user@example.com")
                .putString("password", "123456").putInt("appLevel", GlobalState.APP_LEVEL_DEMO).commit();
        SigiloFleetManagement start = Robolectric.setupActivity(SigiloFleetManagement.class);
        assertNull(ShadowDialog.getLatestDialog());
        // clickMenuItem returns true when the menu item is handled; upgrading must show the "Log
        // In" dialog again.
        assertTrue(shadowOf(start).clickMenuItem(R.id.action_upgrade_account));
        MaterialDialog logIn = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Log In", logIn.getTitleView().getText().toString());
        assertTrue(logIn.isShowing());
    }
}
