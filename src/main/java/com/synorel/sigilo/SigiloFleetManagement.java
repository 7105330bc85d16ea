/*
 * Entry screen that first checks for a stored terms agreement, then looks at stored account
 * preferences and shows either a welcome screen with a begin button or a login dialog. Credentials
 * go to one of two account-manager URLs as encoded query parameters through
 * AccountManagerAsyncTask, with this activity as its listener. onPreLaunch shows a blocking
 * progress dialog, and the four-argument onCompleted dismisses it, stores the account settings in
 * shared preferences and enables the begin button. When the reply lists locations, the user picks
 * one and it is saved as installLocation. The fields inputEmail and inputPassword carry the
 * credentials from the dialog that sent the request to the reply handler.
 */
package com.synorel.sigilo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.synorel.sigilo.util.AccountManagerAsyncTask;
import com.synorel.sigilo.util.AccountManagerAsyncTaskListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SigiloFleetManagement extends AppCompatActivity implements AccountManagerAsyncTaskListener {
    public static final boolean debugLogging = false;

    public static final String ACCOUNT_MANAGER_BASE_URL = "https://accounts.example/account/sigilo_account_manager.php";

    public static final String DEMO_ACCOUNT_MANAGER_BASE_URL = "https://accounts.example/account/sigilo_demo_account_manager.php";

    /**
     * Created in onPreLaunch and dereferenced by the reply handler, so onPreLaunch must run before
     * the four-argument onCompleted.
     */
    private ProgressDialog connectingDialog;

    /**
     * Both preference fields are set in onCreate before any start path runs. Every write in this
     * class goes through prefEdit followed by commit(), which writes synchronously.
     */
    private SharedPreferences myPrefs;
    private SharedPreferences.Editor prefEdit;

    /**
     * Credentials of the pending request, set just before each request is sent. The reply handler
     * stores these rather than its own email and password parameters.
     */
    String inputEmail;
    String inputPassword;
    /**
     * Email typed into the demo field of the main login dialog.
     */
    String demoEmail;
    /**
     * These three fields point into the most recently shown main login dialog and are reassigned
     * each time showDemoDialog runs. showLogInDialog uses its own locals of the same names
     * instead.
     */
    EditText loginField;
    EditText passwordField;
    EditText emailField;
    /**
     * Location names from the last successful reply, in reply order. The location dialog indexes
     * into this array by spinner position.
     */
    String[] locations;

    private GlobalState globalState;


    // UI
    private Button beginButton;

    /**
     * Does nothing; replies are handled by the four-argument overload below.
     */
    @Override
    public void onCompleted(int responseCode, String response) {
    }

    @Override
    public void onPreLaunch() {
        // A new dialog is built for each request, so the field always refers to the latest one
        // shown.
        connectingDialog = buildConnectingDialog();
        connectingDialog.show();
    }

    protected ProgressDialog buildConnectingDialog() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle("Logging In");
        dialog.setMessage("Authenticating With Sigilo Fleet Management");
        // Not cancelable: only the reply handler dismisses it, so the user cannot close it while a
        // request is running.
        dialog.setCancelable(false);
        return dialog;
    }

    // Request code for the phone call permission.
    private static final int MY_PERMISSIONS_REQUEST_PHONE = 6;

    /**
     * Finishes this activity after starting the terms screen, so back navigation does not return
     * here.
     */
    private void agreementStart() {
        Intent nextActivity = new Intent(this, ActivityTermsAndConditions.class);
        startActivity(nextActivity);
        finish();
    }

    private void normalStart() {
        setContentView(R.layout.welcome_screen);
        // Set a toolbar to replace the action bar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitle("Welcome Screen");
        setSupportActionBar(toolbar);
        beginButton = (Button) findViewById(R.id.buttonBegin);

        // A successful reply writes all three keys together, so their joint presence is the test
        // for a saved login.
        if (myPrefs.contains("appLevel") && myPrefs.contains("emailAccount") && myPrefs.contains("password")) {
            // check if this is cloud, and if location isn't set
            if (!myPrefs.contains("installLocation")) {
                // Re-verification runs only for app level 3 with no saved location, and its reply
                // re-offers the location choice. Other levels send no request at start.
                if (globalState.getAppLevel() == 3) {
                    // not set, allow them to set it
                    try {
                        //verify login
                        inputEmail = globalState.getEmailAddress();
                        inputPassword = globalState.getLoginPassword();
                        String url = ACCOUNT_MANAGER_BASE_URL + "?email=" + URLEncoder.encode(inputEmail, "utf-8") + "&pass=" + URLEncoder.encode(inputPassword, "utf-8");
                        // Uses the three-argument task constructor, unlike the dialogs, which pass
                        // only the listener.
                        new AccountManagerAsyncTask(this, inputEmail, inputPassword).execute(url);
                    } catch (UnsupportedEncodingException e) {
                        // shouldn't happen
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // not logged in
            beginButton.setEnabled(false);
            // The empty message skips the toast, so only the dialog appears.
            showDemoDialog("");
        }

        // Finishing after starting the menu keeps this screen out of the back stack.
        beginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent nextActivity = new Intent(SigiloFleetManagement.this, ActivityListViewMenu.class);
                startActivity(nextActivity);
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object is cast to GlobalState, so the manifest must declare that class
        // as the application.
        globalState = (GlobalState) getApplication();
        globalState.getDbHelper();
        globalState.updateEventLookup();
        myPrefs = getSharedPreferences("SigiloPreferences", MODE_PRIVATE);
        prefEdit = myPrefs.edit();
        // Defaults to false, so a fresh install goes to the terms screen first.
        boolean agreement = myPrefs.getBoolean("agreement", false);

        if (agreement) {
            normalStart();
        } else {
            agreementStart();
        }
    }

    /**
     * Prompts only when the device has NFC hardware that is switched off; with no adapter, or an
     * enabled one, nothing happens. The button opens the system NFC settings.
     */
    private void checkNFC() {
        // try to get adapter
        NfcAdapter mAdapter = NfcAdapter.getDefaultAdapter(this);

        // this will execute if NFC is found but disabled
        if (mAdapter != null && !mAdapter.isEnabled()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    SigiloFleetManagement.this);

            builder.setTitle("NFC Request");
            builder.setMessage("NFC is disabled, please enable it then press back to return to Sigilo.");

            builder.setPositiveButton("Turn On", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    Intent nfcIntent = new Intent(Settings.ACTION_NFC_SETTINGS);
                    startActivity(nfcIntent);
                }
            });

            builder.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.welcome_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The upgrade item reopens the same login dialog used for first login, so a successful
        // reply overwrites the stored account.
        if (id == R.id.action_upgrade_account) {
            showDemoDialog("");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Precondition: locations holds at least one entry. The reply handler calls this only when the
     * reply's location array is non-empty.
     */
    private void showChooseLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_select_location, null);
        final Spinner locationSelector = (Spinner) layout.findViewById(R.id.location);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, locations);
        adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        locationSelector.setAdapter(adapter);

        builder
                .setView(layout)
                .setTitle("Input Location")
                .setMessage("Select a location for this tablet from the list of available locations for your account.")
                .setCancelable(false)
                .setPositiveButton("Ok!",
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                // The spinner position maps straight back into locations because
                                // the adapter was built from that same array.
                                String result = locations[locationSelector.getSelectedItemPosition()];
                                prefEdit.putString("installLocation",result);
                                prefEdit.commit();
                                showLogInSuccessDialog();
                            }

                        });

        // set dialog message
        AlertDialog alertDialog = builder.create();
        // show alert
        alertDialog.show();
    }

    /**
     * Handles a reply with three outcomes. A 200 reply whose body is "demo login" in any letter
     * case stores a level-1 account. Any other 200 body is parsed as JSON. A non-200 code or a
     * JSON error reopens the plain login dialog with a failure message.
     */
    @Override
    public void onCompleted(int responseCode, String response, String email, String password) {

        // stop connecting dialog
        if (connectingDialog.isShowing()) {
            connectingDialog.dismiss();
        }

        if (responseCode == 200) {
            if (response.equalsIgnoreCase("demo login")) {
                // Demo replies carry no settings, so level and customization are both fixed at 1
                // and no location is asked for.
                prefEdit.putInt("appLevel", 1);
                prefEdit.putString("emailAccount", inputEmail);
                prefEdit.putString("password", inputPassword);
                prefEdit.putInt("customization", 1);
                prefEdit.commit();

                beginButton.setEnabled(true);
                showLogInSuccessDialog();

            } else {

                // try to parse the data
                try {

                    // Example reply:
                    // {"account_type":"3","customizationType":2,"location":["North","South"],"has_live_map":"1",...}
                    // stores appLevel 3, customization 2 and has_live_map true, then fills
                    // locations with the two names and shows the picker. All keys are read before
                    // any write, so a missing key throws JSONException and nothing is stored.
                    JSONObject responseJSON = new JSONObject(response);

                    String accountType = responseJSON.getString("account_type");
                    int customization = responseJSON
                            .getInt("customizationType");

                    JSONArray locationJSON = responseJSON
                            .getJSONArray("location");
                    String live = responseJSON.getString("has_live_map");
                    // Only the exact string 1 counts as true; "0", "true" or an empty value all
                    // give false.
                    boolean liveMap = "1".equals(live);

                    String liveMapAccount = responseJSON
                            .getString("live_map_account");
                    String liveMapPassword = responseJSON
                            .getString("live_map_password");

                    prefEdit.putString("emailAccount", inputEmail);
                    prefEdit.putString("password", inputPassword);
                    // account_type arrives as a string and is stored as an int level.
                    prefEdit.putInt("appLevel", Integer.parseInt(accountType));
                    prefEdit.putInt("customization", customization);
                    prefEdit.putBoolean("has_live_map", liveMap);
                    prefEdit.putString("live_map_account", liveMapAccount);
                    prefEdit.putString("live_map_password", liveMapPassword);
                    prefEdit.commit();

                    beginButton.setEnabled(true);

                    // An empty location array skips the picker and saves Default as the location.
                    // Because installLocation is then present, the re-verification in normalStart
                    // is not triggered again.
                    if (locationJSON.length() > 0) {
                        locations = new String[locationJSON.length()];

                        for (int i = 0; i < locationJSON.length(); i++) {
                            locations[i] = locationJSON.getString(i);
                        }

                        // Success is confirmed only after the user picks a location, from the
                        // picker's Ok button.
                        showChooseLocationDialog();

                    } else {
                        // skip location ask

                        // default
                        prefEdit.putString("installLocation", "Default");
                        prefEdit.commit();

                        showLogInSuccessDialog();
                    }

                } catch (JSONException e) {
                    showLogInDialog("Login failed please check your email and password. Please ensure you can connect to the internet.");
                    e.printStackTrace();
                }

            }

        } else {

            showLogInDialog("Login failed please check your email and password. Please ensure you can connect to the internet.");

        }

    }

    /**
     * Fallback login dialog for the real account URL only, with no demo option. Cancel finishes
     * the activity, and empty fields re-show the dialog with a prompt. An exception while building
     * or sending the request is swallowed, leaving no dialog open.
     */
    protected void showLogInDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                SigiloFleetManagement.this);

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.dialog_cloud_login, null);

        // These locals shadow the fields of the same names, so this dialog leaves loginField and
        // passwordField untouched.
        final EditText loginField = (EditText) layout
                .findViewById(R.id.email);
        final EditText passwordField = (EditText) layout
                .findViewById(R.id.password);

        // create dialog
        builder.setView(layout);
        builder
                .setTitle("Input Sigilo Fleet Management Account")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok!",
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                inputEmail = loginField.getText().toString();
                                inputPassword = passwordField.getText()
                                        .toString();

                                if (inputEmail.length() > 0
                                        && inputPassword.length() > 0
                                        ) {
                                    try {
                                        // building url with utf8
                                        String url = ACCOUNT_MANAGER_BASE_URL + "?email="
                                                + URLEncoder.encode(inputEmail, "utf-8") + "&pass="
                                                + URLEncoder.encode(inputPassword, "utf-8");
                                        new AccountManagerAsyncTask(
                                                SigiloFleetManagement.this)
                                                .execute(url);
                                        // if successful, it calls onCompleted
                                    } catch (Exception e) {
                                        // ignored
                                    }
                                } else {
                                    // open up again
                                    showLogInDialog("Please enter both fields."
                                    );

                                }

                            }
                        })
                .setNegativeButton("Cancel",
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                // close and exit
                                SigiloFleetManagement.this.finish();

                            }
                        });
        // set dialog message
        AlertDialog alertDialog = builder.create();
        // show alert
        alertDialog.show();
    }

    /**
     * Main login dialog, which acts on Done in priority order. If both account fields are filled,
     * the real account URL is used. Otherwise a non-empty demo email sends a request to the demo
     * URL with a fixed password. Otherwise the dialog reopens with a toast. Example: demo email
     * and account email filled but password empty takes the demo route, since the account route
     * needs both fields.
     */
    private void showDemoDialog(String message) {
        // An empty message, as passed from normalStart and the menu, shows no toast.
        if (message.length() > 0) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }

        // show/check password
        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("Log In")
                .customView(R.layout.dialog_login_demo, true)
                .titleColorRes(R.color.green)
                .positiveColorRes(R.color.light_green)
                .negativeColorRes(R.color.dark_green)
                .icon(getResources().getDrawable(R.drawable.ab_icon))
                .maxIconSize(50)
                .positiveText("Done")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        demoEmail = emailField.getText().toString();
                        inputEmail = loginField.getText().toString();
                        inputPassword = passwordField.getText().toString();
                        if (inputEmail.length() > 0
                                && inputPassword.length() > 0
                                ) {
                            try {
                                // building url with utf8
                                String url = ACCOUNT_MANAGER_BASE_URL + "?email="
                                        + URLEncoder.encode(inputEmail, "utf-8") + "&pass="
                                        + URLEncoder.encode(inputPassword, "utf-8");
                                new AccountManagerAsyncTask(
                                        SigiloFleetManagement.this)
                                        .execute(url);
                                // if successful, it calls onCompleted
                            } catch (Exception e) {
                                // ignored
                            }
                        } else if (demoEmail.length() > 0) {
                            // email demo request
                            inputEmail = demoEmail;
                            // inputEmail and inputPassword take the demo values so the reply
                            // handler stores them as the saved login.
                            inputPassword = "123456";
                            try {
                                // building url with utf8
                                String url = DEMO_ACCOUNT_MANAGER_BASE_URL + "?email="
                                        + URLEncoder.encode(demoEmail, "utf-8") + "&pass="
                                        + URLEncoder.encode("123456", "utf-8");
                                new AccountManagerAsyncTask(
                                        SigiloFleetManagement.this)
                                        .execute(url);
                                // if successful, it calls onCompleted
                            } catch (Exception e) {
                                // ignored
                            }
                        } else {
                            // open up again
                            showDemoDialog("Please enter both fields."
                            );

                        }

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    // Closing with the negative button sends nothing; if no login was stored, the
                    // begin button stays disabled.
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // do nothing
                    }
                })
                .show();

        // set values
        View customLayout = dialog.getCustomView();
        // The fields are looked up after show() so the custom view exists. The Done callback reads
        // them only on a later click, by which time they are set.
        emailField = (EditText) customLayout.findViewById(R.id.editTextOne);
        loginField = (EditText) customLayout.findViewById(R.id.editTextTwo);
        passwordField = (EditText) customLayout.findViewById(R.id.editTextThree);

    }

    /**
     * Confirmation only: on every path that reaches this dialog, the begin button was already
     * enabled.
     */
    protected void showLogInSuccessDialog() {
        // create alert builder
        AlertDialog.Builder builder = new AlertDialog.Builder(
                SigiloFleetManagement.this);

        // create dialog and set values
        builder
                .setTitle("Login Successful")
                .setMessage("You are ready to use Sigilo Fleet Management!")
                .setPositiveButton("Ok",
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                // nothing, dialog dismisses on click

                            }
                        });

        // set dialog message
        AlertDialog alertDialog = builder.create();
        // show alert
        alertDialog.show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the phone request code is handled. Other codes fall through with nothing done, and
        // the superclass is not called.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_PHONE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Places the call to the fixed number only when the first result is a grant.
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "555-010-0199")));
                }
                return;
        }
    }
}
