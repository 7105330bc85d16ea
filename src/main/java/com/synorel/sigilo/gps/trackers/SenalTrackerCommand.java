/*
 * Keys that name tracker commands. Each tracker's commandDictionary maps the keys it supports to a
 * command template, and isCommandSupported checks for the key.
 */
package com.synorel.sigilo.gps.trackers;

public class SenalTrackerCommand {
    // GPS
    public static final String GETGPS = "gps";
    public static final String SLEEP = "sleep";
    public static final String SLEEP_DURATION = "sleepDuration";

    // Alerts
    public static final String ALERT = "alert";
    public static final String ALERT_TIME = "alertTime";

    // Buzzer
    public static final String BUZZER_ENABLE = "buzzerEnable";
    public static final String BUZZER_DISABLE = "buzzerDisable";

    // Tracker
    public static final String ADD_ADMIN = "addAdmin";
    public static final String DELETE_ADMIN = "deleteAdmin";
    public static final String RESTART_TRACKER = "restart";
    /**
     * SenalTK116 maps this key; SenalTK106 does not.
     */
    public static final String BATTERY_STATUS = "batteryStatus";
}
