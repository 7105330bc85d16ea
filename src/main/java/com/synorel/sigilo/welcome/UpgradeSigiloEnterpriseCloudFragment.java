package com.synorel.sigilo.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Welcome page: the cloud sync of enterprise accounts.
 */
public class UpgradeSigiloEnterpriseCloudFragment extends WelcomeFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return buildPage(inflater, container, "Sigilo Fleet Management Enterprise Cloud", "Enterprise Cloud keeps every tablet of your account in step: equipment, events, employees and work orders are synced with the cloud from the Sync entry of the main menu.");
	}
}
