package com.synorel.sigilo.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Welcome page: the enterprise level.
 */
public class UpgradeSigiloEnterpriseFragment extends WelcomeFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return buildPage(inflater, container, "Sigilo Fleet Management Enterprise", "Enterprise accounts add the enterprise reports on the fleet portal, work orders across locations and equipment rental.");
	}
}
