package com.synorel.sigilo.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Welcome page: what the maintenance schedules and events do.
 */
public class MaintenanceInfoFragment extends WelcomeFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return buildPage(inflater, container, "Maintenance", "Sigilo Fleet Management keeps a maintenance schedule for each piece of equipment. "
				+ "Record inspections, maintenance and repairs as events, and the app tells you when the next service is due by hours or by date.");
	}
}
