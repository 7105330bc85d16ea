package com.synorel.sigilo.util;

import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.UUID;

/**
 * Small helpers used across the app: unique ids, guarded number parsing, cursor reads that
 * tolerate absent columns, and the yyyy/M/d date text the forms write.
 */
public class ToolBox {
    private static final String DATE_FORMAT = "yyyy/M/d";

    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    /** The column's text, or null when the column is absent or NULL. */
    public static String getStringIfNotNullFromCursor(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) return null;
        return cursor.getString(index);
    }

    /** The column's value, or 0 when the column is absent or NULL. */
    public static int getIntIfNotNullFromCursor(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) return 0;
        return cursor.getInt(index);
    }

    /** The column's value, or 0 when the column is absent or NULL. */
    public static long getLongIfNotNullFromCursor(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index)) return 0;
        return cursor.getLong(index);
    }

    public static boolean isInteger(String text) {
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isLong(String text) {
        try {
            Long.parseLong(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isDouble(String text) {
        if (text == null) return false;
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Reads yyyy/M/d text; text that can't be read gives 1900/1/1, which callers take as no date. */
    public static GregorianCalendar parseDate(String text) {
        GregorianCalendar calendar = new GregorianCalendar(1900, 0, 1);
        if (text == null) return calendar;
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setLenient(false);
        try {
            Date date = format.parse(text.trim());
            calendar.setTime(date);
        } catch (ParseException e) {
            // stays at 1900
        }
        return calendar;
    }

    public static String dateToString(GregorianCalendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setCalendar(calendar);
        return format.format(calendar.getTime());
    }
}
