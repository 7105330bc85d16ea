/*
 * Application subclass that activities reach by casting getApplication(), holding shared state for
 * the whole process. It keeps one DatabaseHelper in a static field and creates it on first use. It
 * holds two event-type lookup maps built from that helper, and reads settings from the private
 * preference file named by PREFERENCE_FILE. The level checks getEquipmentLimit and isSyncEnabled
 * both derive from getAppLevel, which falls back to the demo level when nothing is stored.
 * updateEventLookup must run after the helper exists, and the lookup getters return null until it
 * has.
 */
package com.synorel.sigilo;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDexApplication;

import java.util.HashMap;

/**
 * Global State class holds the
 * DataBaseHelper Object that other
 * activities will use to communicate
 * to the database.
 *
 */
public class GlobalState extends MultiDexApplication {
    /**
     * These values equal the literal extra keys PostJobWriteTag reads (WRITESTRING, APPEND,
     * WRITEASSET), so renaming one here without changing the reader breaks the hand-off.
     */
    public static final String STRING_TO_WRITE = "WRITESTRING";
    public static final String APPEND = "APPEND";
    public static final String EQUIPMENT_NAME = "EQNAME";
    public static final String ASSET_TO_WRITE = "WRITEASSET";

    public static final String PREFERENCE_FILE = "SigiloPreferences";

    /**
     * Keys inside PREFERENCE_FILE; each getter below pairs its key with its own default for when
     * the key is absent.
     */
    public static final String AGREEMENT = "agreement";
    public static final String EMAILACCOUNT = "emailAccount";
    public static final String APP_LEVEL = "appLevel";
    public static final String ENTERPRISE_PASSWORD = "password";
    public static final String APP_TABLET_LOCATION = "installLocation";
    public static final String APP_CUSTOMIZATION = "customization";
    public static final String SHOW_TUTORIAL = "showTutorial";
	public static final String APP_USE_NFC = "useNFC";
    public static final String APP_USE_AUTO_LOCATION = "autoLocation";

    public static final String PREF_USE_LIVE_MAP = "has_live_map";
    public static final String PREF_LIVE_MAP_ACCOUNT = "live_map_account";
    public static final String PREF_LIVE_MAP_PASSWORD = "live_map_password";

    /**
     * Values stored under APP_LEVEL; a missing value reads as APP_LEVEL_DEMO, so a fresh install
     * gets the demo equipment limit and no sync.
     */
    public static final int APP_LEVEL_DEMO = 1;
    public static final int APP_LEVEL_FULL = 2;
    public static final int APP_LEVEL_RENTAL = 3;
    public static final int APP_LEVEL_ENTERPRISE = 4;

    public static final int EQUIPMENT_LIMIT_DEMO = 15; // Demo Level Max = 15 inventory items

    public static final int CUSTOMIZATION_NORMAL = 1;
    public static final int CUSTOMIZATION_WRIGHT = 2;
    public static final int CUSTOMIZATION_VORTEXX = 3;

    // Sync activity
    public static final int PROGRESS_SYNC_MODE = 1;
    public static final int PROGRESS_SYNC_CONNECTING = 2;
    public static final int PROGRESS_SYNCING = 3;
    public static final int PROGRESS_WIFI_MODE = 4;
    public static final int RESULT_NO_CONNECT = 5;
    public static final int RESULT_CANCEL = 6;
    public static final int RESULT_SYNC_SUCCESS = 7;
    public static final int RESULT_SYNC_FAIL = 8;
    public static final int RESULT_SYNC_NOT_NEEDED = 9;
    public static final int RESULT_SYNC_ACCESS_DENIED = 10;
    public static final int RESULT_SYNC = 105;


    /**
     * Only allow one instance of dbhelper for the global state
     */
    private static DatabaseHelper dbHelper;

    /**
     * Two ways to get event id,code data
     */
    private HashMap<String, Integer> eventLookup;
    private HashMap<Integer, String> eventCodeLookup;

    /**
     * Clears the static helper when the application object is created, so the first getDbHelper
     * call builds one bound to this instance.
     */
    public GlobalState() {
        dbHelper = null;
    }

    /**
     * Replaces the helper shared by every caller; passing null makes the next getDbHelper call
     * build a new one.
     */
    public void setDbHelper(DatabaseHelper dbHelper) {
        GlobalState.dbHelper = dbHelper;
    }

    /**
     * Lazy creation: the first call constructs the helper with this application as its Context,
     * and later calls return the same object.
     */
    public DatabaseHelper getDbHelper() {
        if(dbHelper == null)
            dbHelper = new DatabaseHelper(this);

        return dbHelper;
    }

    /**
     * Call this after ensuring the db has been created
     * otherwise, this method will throw an exception.
     */
    public void updateEventLookup() {
        // Reads the static field directly instead of calling getDbHelper, so getDbHelper or a
        // non-null setDbHelper must have run first or this throws NullPointerException. Each call
        // replaces both maps rather than merging into them.
        eventLookup = dbHelper.equipmentEventTypeDataSource.buildLookupTable();
        eventCodeLookup = dbHelper.equipmentEventTypeDataSource.reverseLookupTable();
    }

    /**
     * Null until updateEventLookup has been called.
     */
    public HashMap<String, Integer> getEventLookup() {
        return eventLookup;
    }

    public HashMap<Integer, String> getEventCodeLookup() {
        return eventCodeLookup;
    }

    /**
     * Check for NFC hardware
     */
    public boolean isNFCDevice() {
        // Reports only whether NFC hardware exists, not whether the user has switched it on.
        return this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
    }

    public int getEquipmentLimit() {
        // Example: with no stored level getAppLevel gives 1, so the limit is 15; a stored level of
        // 3 gives Integer.MAX_VALUE, meaning no practical cap.
        int appLevel = getAppLevel();
        if (appLevel == APP_LEVEL_DEMO) {
            return EQUIPMENT_LIMIT_DEMO;
        }
        return Integer.MAX_VALUE;
    }

    public String getEmailAddress() {
        // Mode 0 is Context.MODE_PRIVATE; a missing key yields the empty string rather than null.
        String result = this.getSharedPreferences(PREFERENCE_FILE, 0).getString(EMAILACCOUNT, "");
        return result;
    }

    public String getLoginPassword() {
        String result = this.getSharedPreferences(PREFERENCE_FILE, 0).getString(ENTERPRISE_PASSWORD, "");
        return result;
    }

    public int getAppLevel() {
        int result = this.getSharedPreferences(PREFERENCE_FILE, 0).getInt(APP_LEVEL, APP_LEVEL_DEMO);
        return result;
    }

    public String getTabletLocation() {
        // Defaults to "Unknown" when no location has been saved.
        String result = this.getSharedPreferences(PREFERENCE_FILE, 0).getString(APP_TABLET_LOCATION, "Unknown");
        return result;
    }

    public int getCustomizationType() {
        int result = this.getSharedPreferences(PREFERENCE_FILE, 0).getInt(APP_CUSTOMIZATION, CUSTOMIZATION_NORMAL);
        return result;
    }

    public boolean isSyncEnabled() {
        int appLevel = getAppLevel();
        // Only the rental (3) and enterprise (4) levels sync; demo, full and any other stored
        // number return false.
        if (appLevel == APP_LEVEL_RENTAL || appLevel == APP_LEVEL_ENTERPRISE) {
            return true;
        }
        return false;
    }

    /**
     * Return Bluetooth adapter.
     */
    public BluetoothAdapter getBluetoothAdapter() {
        // Returns null on a device without Bluetooth.
        return BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Check if bluetooth is on
     */
    public boolean isBluetoothEnabled() {
        BluetoothAdapter ba = getBluetoothAdapter();
        // A missing adapter counts as disabled instead of causing a NullPointerException.
        if (ba == null) {
            return false;
        }
        return ba.isEnabled();
    }
}
