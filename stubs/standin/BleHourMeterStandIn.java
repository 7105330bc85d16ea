/*
 * Stand-in for an individual BLE hour meter ("20025 - Individual"): it keeps its seconds and
 * builds the advertisement it sends (README, "BLE hour meters"): flags, its local name when it
 * has one (SIG-XXXX), and manufacturer data with company id 0xFFFF and the seconds as 4 bytes,
 * most significant first. The test or the start hands the advertisement to the app's LE scan
 * callback (Robolectric's Bluetooth shadows), with a device of this meter's address.
 */
package standin;

import java.nio.charset.StandardCharsets;

public class BleHourMeterStandIn {
    public final String address;
    public final String localName;
    public volatile long seconds;

    /** localName may be null: the meter is then known by its address. */
    public BleHourMeterStandIn(String address, String localName, long seconds) {
        this.address = address;
        this.localName = localName;
        this.seconds = seconds;
    }

    /** The scan record of one advertisement. */
    public byte[] advertisement() {
        byte[] name = localName == null ? new byte[0] : localName.getBytes(StandardCharsets.UTF_8);
        int nameLength = name.length == 0 ? 0 : name.length + 2;
        byte[] record = new byte[3 + nameLength + 8];
        int i = 0;
        record[i++] = 2;
        record[i++] = 0x01;
        record[i++] = 0x06;
        if (name.length > 0) {
            record[i++] = (byte) (name.length + 1);
            record[i++] = 0x09;
            System.arraycopy(name, 0, record, i, name.length);
            i += name.length;
        }
        long s = seconds;
        record[i++] = 7;
        record[i++] = (byte) 0xFF;
        record[i++] = (byte) 0xFF;
        record[i++] = (byte) 0xFF;
        for (int shift = 24; shift >= 0; shift -= 8) {
            record[i++] = (byte) (s >> shift);
        }
        return record;
    }
}
