package com.synorel.sigilo.welcome;

import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Welcome page: whether this device can read the SMiT-CHiP NFC tags, and whether NFC is on.
 */
public class NfcStatusFragment extends WelcomeFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(getActivity());
		String status;
		if (adapter == null) {
			status = "This device has no NFC. Equipment can still be picked from a list.";
		} else if (!adapter.isEnabled()) {
			status = "NFC is turned off. Turn it on in the device settings to scan SMiT-CHiP tags.";
		} else {
			status = "NFC is on. Hold the device near a SMiT-CHiP tag to pick its equipment.";
		}
		return buildPage(inflater, container, "NFC Status", status);
	}
}
