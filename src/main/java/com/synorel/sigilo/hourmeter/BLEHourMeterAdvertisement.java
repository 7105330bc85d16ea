package com.synorel.sigilo.hourmeter;

import android.bluetooth.BluetoothDevice;

import java.io.UnsupportedEncodingException;

/**
 * The advertisement of an individual ("20025", hour meter type 1) BLE hour meter.
 *
 * The reading is in the manufacturer-specific data (AD type 0xFF): company id 0xFFFF, then the
 * meter's seconds as 4 bytes, big-endian. The meter's id is its complete local name (AD type 0x09)
 * when that reads SIG-XXXX (4 hex digits), otherwise its Bluetooth address.
 */
public class BLEHourMeterAdvertisement {

	public final String meterId;
	public final long seconds;

	private BLEHourMeterAdvertisement(String meterId, long seconds) {
		this.meterId = meterId;
		this.seconds = seconds;
	}

	public long getHours() {
		return seconds / 3600;
	}

	/**
	 * Returns null when the scan record holds no hour-meter reading.
	 */
	public static BLEHourMeterAdvertisement parse(BluetoothDevice device, byte[] scanRecord) {
		String name = null;
		long seconds = -1;
		int i = 0;
		while (scanRecord != null && i < scanRecord.length) {
			int length = scanRecord[i] & 0xFF;
			if (length == 0 || i + length >= scanRecord.length) {
				break;
			}
			int type = scanRecord[i + 1] & 0xFF;
			int start = i + 2;
			int dataLength = length - 1;
			if (type == 0x09) {
				try {
					name = new String(scanRecord, start, dataLength, "UTF-8").toUpperCase();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if (type == 0xFF && dataLength >= 6
					&& scanRecord[start] == (byte) 0xFF && scanRecord[start + 1] == (byte) 0xFF) {
				seconds = 0;
				for (int k = 2; k < 6; k++) {
					seconds = (seconds << 8) | (scanRecord[start + k] & 0xFF);
				}
			}
			i += length + 1;
		}
		if (seconds < 0) {
			return null;
		}
		String id = name != null && name.matches("SIG-[0-9A-F]{4}") ? name : device.getAddress();
		return new BLEHourMeterAdvertisement(id, seconds);
	}
}
