/*
 * Stand-in for the SN621 GPS tracker (the SMS protocol of the app's SenalSN621, which the tracker
 * settings screen sends, and which the app uses for a tracker type without a parser of its own).
 * Commands: Location, Phone:<number>, Sleep, Alert, Alerttime:<minutes>, Checkintime:<minutes>,
 * AlarmOn and AlarmOff; each changes its settings and is answered. checkIn() sends its periodic
 * check-in, raiseAlert() an alert.
 */
package standin;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Sn621TrackerStandIn extends GpsTrackerStandIn {
    public String adminNumber;
    public boolean alertMode;
    public boolean buzzer;
    public int alertMinutes = 2;
    public int checkInMinutes = 10080;
    public int lac = 0x1A2B;
    public int cid = 0x3C4D;
    public int mnc = 3;
    public int mcc = 302;
    private boolean checkedIn;

    public Sn621TrackerStandIn(Context context, String phoneNumber, double lat, double lon, int battery) {
        super(context, phoneNumber, lat, lon, battery);
    }

    @Override
    protected String answer(String command) {
        if (command.equals("Location")) {
            return String.format(Locale.US, "http://maps.google.com/?q=%.6f,%.6f <%.1fkm/h<%s<%02d%%<%X,%X,%d,%d>",
                    lat, lon, speed, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()),
                    battery, lac, cid, mnc, mcc);
        }
        if (command.startsWith("Phone:")) {
            adminNumber = command.substring(6);
            return "Hello Admin!";
        }
        if (command.equals("Sleep")) {
            alertMode = false;
            return "Sleep mode, battery " + battery + "%";
        }
        if (command.equals("Alert")) {
            alertMode = true;
            return "Alert mode, battery " + battery + "%";
        }
        if (command.startsWith("Alerttime:")) {
            alertMode = true;
            alertMinutes = Integer.parseInt(command.substring(10));
            return command;
        }
        if (command.startsWith("Checkintime:")) {
            checkInMinutes = Integer.parseInt(command.substring(12));
            return command;
        }
        if (command.equals("AlarmOn") || command.equals("AlarmOff")) {
            buzzer = command.equals("AlarmOn");
            return "Alert buzzer " + (buzzer ? "on" : "off");
        }
        return null;
    }

    /** Sends its periodic check-in (the first one says so). */
    public void checkIn() {
        send((checkedIn ? "Checking-In!" : "Checking-In first time!") + " Battery:" + battery + "%");
        checkedIn = true;
    }

    /** Sends an alert, such as "Motion detected". */
    public void raiseAlert(String alert) {
        send("Alert! " + alert);
    }
}
