package com.synorel.sigilo.dbo;

/**
 * A scheduled event as ScheduledEventDbHelper reads and writes it: a time of day, the days of the
 * week it repeats on (index 0 to 6) and its flags.
 */
public class ScheduledEventModel {
    public long id, syncTimestamp;
    public String name, cloudUUID;
    public int timeHour, timeMinute;
    public boolean repeatWeekly, isEnabled;
    private final boolean[] repeatingDays = new boolean[7];

    public void setRepeatingDay(int dayOfWeek, boolean value) {
        repeatingDays[dayOfWeek] = value;
    }

    public boolean getRepeatingDay(int dayOfWeek) {
        return repeatingDays[dayOfWeek];
    }
}
