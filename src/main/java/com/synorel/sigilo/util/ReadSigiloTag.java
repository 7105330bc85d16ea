package com.synorel.sigilo.util;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.synorel.sigilo.nfc.SigiloNFCEquipmentReceiver;

import java.io.IOException;
import java.util.Arrays;

/**
 * Reads a SMiT-CHiP on a worker thread and hands the decrypted text to the receiver, on that
 * thread. A tag that cannot be read, or whose key file does not match, is handed on as "".
 */
public class ReadSigiloTag {

	private final SigiloNFCEquipmentReceiver receiver;

	public ReadSigiloTag(SigiloNFCEquipmentReceiver receiver) {
		this.receiver = receiver;
	}

	public void readTagFromIntent(Intent intent) {
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		final IsoDep desfireTag = tag == null ? null : IsoDep.get(tag);
		new Thread() {
			public void run() {
				receiver.didRecieveSigiloEquipmentInformation(readTag(desfireTag));
			}
		}.start();
	}

	private String readTag(IsoDep tag) {
		try {
			tag.connect();
			DesfireProtocolSigilo desfire = new DesfireProtocolSigilo(tag);
			if (desfire.selectApplication()) {
				byte[] uid = desfire.getUID();
				byte[] keyCode = desfire.readKeyFile();
				byte[] codedResponse = desfire.readFile();

				TripleDES keyCipher = new TripleDES();
				keyCipher.setKey(TripleDES.constructKeyBytes(TripleDES.getKeyPhrase1(), uid));
				if (Arrays.equals(keyCipher.decode(keyCode), TripleDES.getKeyPhrase2())) {
					keyCipher.setKey(TripleDES.getKeyPhrase2());
					return TripleDES.stripPadding(keyCipher.decode(codedResponse));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (tag != null) {
					tag.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return "";
	}
}
