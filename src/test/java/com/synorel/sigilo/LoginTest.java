package com.synorel.sigilo;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.synorel.sigilo.util.AccountManagerAsyncTask;
import com.synorel.sigilo.util.AccountManagerAsyncTaskListener;
import com.synorel.sigilo.util.ServerUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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
import static org.junit.Assert.assertTrue;

@RunWith(SigiloTestRunner.class)
public class LoginTest {

    @Test
    public void failedRequestIsReportedThroughTheFourArgumentCallback() throws Exception {
        System.clearProperty(ServerUrl.PROPERTY);
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + socket.getLocalPort()
                + "/account/sigilo_account_manager.php?email=a&pass=b";
        socket.close();
        final List<Object> calls = new ArrayList<>();
        AccountManagerAsyncTask task = new AccountManagerAsyncTask(new AccountManagerAsyncTaskListener() {
            @Override
            public void onPreLaunch() {
                calls.add("pre");
            }

            @Override
            public void onCompleted(int status, String body, String email, String password) {
                calls.addAll(Arrays.asList(status == 200, email, password));
            }

            @Override
            public void onCompleted(int result, String statusCode) {
                calls.add("two-argument");
            }
        }, "a@example.com", "pw");
        task.execute(url);
        task.get(30, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.<Object>asList("pre", false, "a@example.com", "pw"), calls);
    }

    @Test
    public void demoRequestLogsInAtTheFreeLevelWithTheDemoEmail() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SigiloPreferences", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("agreement", true).commit();
        StandInServer server = new StandInServer();
        server.start();
        try {
            SigiloFleetManagement start = Robolectric.setupActivity(SigiloFleetManagement.class);
            assertFalse(start.findViewById(R.id.buttonBegin).isEnabled());
            MaterialDialog logIn = (MaterialDialog) ShadowDialog.getLatestDialog();
            ((EditText) logIn.getCustomView().findViewById(R.id.editTextOne)).setText("new.user@example.com");
            logIn.getActionButton(DialogAction.POSITIVE).performClick();
            for (int i = 0; i < 300 && !prefs.contains("appLevel"); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(GlobalState.APP_LEVEL_DEMO, prefs.getInt("appLevel", -1));
            assertEquals("new.user@example.com", prefs.getString("emailAccount", null));
            assertTrue(start.findViewById(R.id.buttonBegin).isEnabled());
        } finally {
            server.stop();
        }
    }
}
