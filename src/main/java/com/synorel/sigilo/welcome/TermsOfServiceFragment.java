package com.synorel.sigilo.welcome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synorel.sigilo.R;

/**
 * Welcome page: the terms of service. They are accepted on the terms screen the app opens at start.
 */
public class TermsOfServiceFragment extends WelcomeFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return buildPage(inflater, container, "Terms of Service Agreement", getString(R.string.newagreement));
	}
}
