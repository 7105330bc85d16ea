package com.synorel.sigilo.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Welcome page: what the GPS trackers do.
 */
public class GpsTrackerFragment extends WelcomeFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return buildPage(inflater, container, "GPS Trackers", "Equipment fitted with a GPS tracker reports its position and hours over SMS. "
				+ "Use the GPS menu to find equipment, set alarms and see which equipment is missing.");
	}
}
