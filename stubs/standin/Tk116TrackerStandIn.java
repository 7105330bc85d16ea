/*
 * Stand-in for the SN611-A and SN611-B GPS trackers (the TK116 SMS protocol the app's SenalTK116
 * parses). Commands: URL# (position), STATUS# (battery), SOS,A,<number># and SOS,D,<number>#
 * (add or delete an admin number). raiseAlert() sends a warning with its position.
 */
package standin;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Tk116TrackerStandIn extends GpsTrackerStandIn {
    public final List<String> adminNumbers = new ArrayList<>();

    public Tk116TrackerStandIn(Context context, String phoneNumber, double lat, double lon, int battery) {
        super(context, phoneNumber, lat, lon, battery);
    }

    @Override
    protected String answer(String command) {
        if (command.equals("URL#")) {
            return String.format(Locale.US, "Lat:%s%.6f,Lon:%s%.6f,Speed:%.1fkm/h,%s",
                    lat < 0 ? "S" : "N", Math.abs(lat), lon < 0 ? "W" : "E", Math.abs(lon), speed,
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        }
        if (command.equals("STATUS#")) {
            return "BATTERY: " + battery + "%";
        }
        if (command.startsWith("SOS,A,") && command.endsWith("#")) {
            adminNumbers.add(command.substring(6, command.length() - 1));
            return "Add SOS number OK";
        }
        if (command.startsWith("SOS,D,") && command.endsWith("#")) {
            adminNumbers.remove(command.substring(6, command.length() - 1));
            return "Delete SOS number OK";
        }
        return null;
    }

    /** Sends its position report, as on a URL# request. */
    public void reportPosition() {
        send(answer("URL#"));
    }

    /** Sends an alarm, e.g. "crash", "external power" or "battery", with its position. */
    public void raiseAlert(String alarm) {
        send(String.format(Locale.US, "Warning: %s alarm! <%.6f,%.6f>", alarm, lat, lon));
    }
}
