package com.synorel.sigilo.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Welcome page: the full level.
 */
public class UpgradeSigiloEnhancedFragment extends WelcomeFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return buildPage(inflater, container, "Sigilo Fleet Management Full", "The demo manages up to 15 pieces of equipment. "
				+ "Upgrade your account to manage an unlimited fleet. Use Upgrade Account in the menu of the welcome screen to log in with the upgraded account.");
	}
}
