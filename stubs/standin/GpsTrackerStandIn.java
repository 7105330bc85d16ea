/*
 * Stand-in for a GPS tracker reached by SMS (the base of the stand-in trackers). It keeps its own
 * position, speed and battery; receive() takes an SMS the app sent (the test hands it the
 * destination and text of Robolectric's ShadowSmsManager) and answers a command addressed to it in
 * its model's format; send() delivers a text to the app as the platform does, an
 * android.provider.Telephony.SMS_RECEIVED broadcast holding a GSM SMS-DELIVER PDU (7-bit text).
 */
package standin;

import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public abstract class GpsTrackerStandIn {
    private final Context context;
    /** The number the network shows for the tracker, such as "+15551234567". */
    public final String phoneNumber;
    public double lat;
    public double lon;
    public double speed;
    public int battery;
    /** The commands received, in order. */
    public final List<String> commands = new ArrayList<>();

    protected GpsTrackerStandIn(Context context, String phoneNumber, double lat, double lon, int battery) {
        this.context = context;
        this.phoneNumber = phoneNumber;
        this.lat = lat;
        this.lon = lon;
        this.battery = battery;
    }

    /** The reply of this model to a command, after acting on it; null when it does not answer. */
    protected abstract String answer(String command);

    /** Takes an SMS the app sent; answers it when it is addressed to this tracker. Returns the reply or null. */
    public String receive(String destination, String text) {
        String digits = destination.replaceAll("\\D", "");
        if (digits.isEmpty() || !phoneNumber.replaceAll("\\D", "").endsWith(digits)) {
            return null;
        }
        commands.add(text);
        String reply = answer(text);
        if (reply != null) {
            send(reply);
        }
        return reply;
    }

    /** Delivers a text from this tracker to the app. */
    public void send(String text) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[]{deliverPdu(phoneNumber, text)});
        intent.putExtra("format", "3gpp");
        context.sendBroadcast(intent);
    }

    static byte[] deliverPdu(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no service centre address
        pdu.write(0x04); // SMS-DELIVER, no more messages to send
        String digits = sender.replaceAll("\\D", "");
        pdu.write(digits.length());
        pdu.write(sender.startsWith("+") ? 0x91 : 0x81);
        writeSemiOctets(pdu, digits);
        pdu.write(0x00); // protocol identifier
        pdu.write(0x00); // GSM 7-bit default alphabet
        Calendar now = Calendar.getInstance();
        writeSemiOctets(pdu, String.format(java.util.Locale.US, "%02d%02d%02d%02d%02d%02d00",
                now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND)));
        pdu.write(text.length()); // length in septets
        int bits = 0;
        int buffer = 0;
        for (int i = 0; i < text.length(); i++) {
            buffer |= septet(text.charAt(i)) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(buffer & 0xFF);
                buffer >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            pdu.write(buffer & 0xFF);
        }
        return pdu.toByteArray();
    }

    /** Digits in swapped nibbles, padded with F. */
    private static void writeSemiOctets(ByteArrayOutputStream out, String digits) {
        for (int i = 0; i < digits.length(); i += 2) {
            int low = digits.charAt(i) - '0';
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            out.write((high << 4) | low);
        }
    }

    /** The GSM default alphabet matches ASCII for letters, digits and most signs; these differ. */
    private static int septet(char c) {
        switch (c) {
            case '@': return 0x00;
            case '$': return 0x02;
            case '_': return 0x11;
            default: return c & 0x7F;
        }
    }
}
