/*
 * Reads and writes single values in the private shared preferences file "SigiloPreferences",
 * opening it by name in every method. Each setter writes through an editor and commits, so a
 * getter called afterwards sees the new value. Getters fall back to a fixed default when their key
 * is absent. The logged-in employee is stored only as its syncUUID and is turned back into an
 * Employee through the database helper.
 */
package com.synorel.sigilo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.dbo.Employee;

/**
 * This class manages the preferences for the Application
 */
public class PreferenceHelper {
    /**
     * The tutorial getter reads the same text as a literal, so this constant and that literal must
     * stay identical or the setter and getter will use different keys.
     */
    public static final String PREF_TUTORIAL_SKIPPED = "userTutorialSkipped";
    public static final String PREF_LOGGED_IN_EMPLOYEE_UUID = "loggedInEmployeeUUID";
    public static final String PREF_USER_PHONE_NUMBER = "userPhoneNumber";

    public static int getUserAppLevel(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "SigiloPreferences",
                Context.MODE_PRIVATE);

        // Gives level 1 when no level has been stored yet.
        return prefs.getInt("appLevel", 1);
    }

    public static void setUserAppLevel(Context context, int appLevel) {
        SharedPreferences prefs = context.getSharedPreferences(
                "SigiloPreferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("appLevel", appLevel);
        // commit writes synchronously and returns whether it succeeded. The result is ignored
        // here.
        editor.commit();
    }

    /**
     * This class only reads the live map values and has no setter for them. When nothing is
     * stored, the getters give false and null.
     */
    public static boolean getUseLiveMap(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "SigiloPreferences",
                Context.MODE_PRIVATE);

        return prefs.getBoolean("has_live_map", false);
    }

    public static String getLiveMapAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "SigiloPreferences",
                Context.MODE_PRIVATE);

        return prefs.getString("live_map_account", null);
    }

    public static String getLiveMapPassword(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "SigiloPreferences",
                Context.MODE_PRIVATE);

        return prefs.getString("live_map_password", null);
    }

    public static String getUserPhoneNumber(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "SigiloPreferences",
                Context.MODE_PRIVATE);

        return prefs.getString(PREF_USER_PHONE_NUMBER, null);
    }

    public static void setUserPhoneNumber(Context context, String phoneNumber) {
        SharedPreferences prefs = context.getSharedPreferences(
                "SigiloPreferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREF_USER_PHONE_NUMBER, phoneNumber);
        editor.commit();
    }

    public static boolean getTutorialSkipped(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "SigiloPreferences",
                Context.MODE_PRIVATE);

        // This literal equals PREF_TUTORIAL_SKIPPED, which setTutorialSkipped writes.
        return prefs.getBoolean("userTutorialSkipped", false);
    }

    public static void setTutorialSkipped(Context context, boolean tutorialSkipped) {
        SharedPreferences prefs = context.getSharedPreferences(
                "SigiloPreferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_TUTORIAL_SKIPPED, tutorialSkipped);
        editor.commit();
    }

    public static String getEmailAddress(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SigiloPreferences", Context.MODE_PRIVATE);
        // Unlike the other string getters, email and password fall back to an empty string instead
        // of null.
        return prefs.getString("emailAccount", "");
    }

    public static String getLoginPassword(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SigiloPreferences", Context.MODE_PRIVATE);
        return prefs.getString("password", "");
    }

    public static Employee getCurrentLoggedInEmployee(Context context, DatabaseHelper databaseHelper) {
        SharedPreferences prefs = context.getSharedPreferences("SigiloPreferences", Context.MODE_PRIVATE);
        String employeeID = prefs.getString(PREF_LOGGED_IN_EMPLOYEE_UUID, null);

        // With no stored UUID, null is returned without touching the database.
        if (employeeID != null) {
            return databaseHelper.employeeDataSource.queryForEmployeeWithUUID(employeeID);
        }

        return null;
    }

    public static void setCurrentLoggedInEmployee(Context context, Employee employee) {
        // A null employee is ignored, so the UUID stored earlier stays in place. This method
        // cannot clear the login.
        if (employee != null) {
            SharedPreferences prefs = context.getSharedPreferences(
                    "SigiloPreferences",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Stores syncUUID, which getCurrentLoggedInEmployee later passes to
            // queryForEmployeeWithUUID.
            editor.putString(PreferenceHelper.PREF_LOGGED_IN_EMPLOYEE_UUID, employee.syncUUID);
            editor.commit();
        }
    }
}
