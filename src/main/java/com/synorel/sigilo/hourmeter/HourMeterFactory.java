package com.synorel.sigilo.hourmeter;

/**
 * The hour meter types an equipment can carry. EQUIPMENT.HOUR_METER_TYPE stores the position in
 * HOUR_METER_TYPES: 0 is the fleet meter (a 6-hex id, read through the Bluetooth fleet gateway),
 * 1 the individual BLE meter (a MAC address or SIG-XXXX id).
 */
public class HourMeterFactory {

	public static final String[] HOUR_METER_TYPES = new String[] { "10012 - Fleet", "20025 - Individual" };
}
