/*
 * Wizard page that shows the login form and explains the demo credentials. It hands both text
 * fields to a validator, which takes over the wizard's next button.
 */
package com.synorel.sigilo.welcome.Authorization;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.synorel.sigilo.R;
import com.synorel.sigilo.welcome.Welcome;
import com.synorel.sigilo.welcome.WelcomeFragment;

public class LogInFragment extends WelcomeFragment {
	
	private View rootView;
	private Welcome rootActivity;
	
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = layoutInflater.inflate(R.layout.fragment_tutorial_log_in, container, false);
		rootActivity = ((Welcome)getActivity());
		// Next stays disabled until both fields hold valid input; the validator enables it again
		// as the user types.
		rootActivity.nextButtonEnabled(false);
		
		((TextView) rootView.findViewById(R.id.textHeader)).setText("Account Log In");
		((TextView) rootView.findViewById(R.id.textContent)).setText("Please log in with the username and password. For a demo version of the app, type in \"demo\" for the Username and Password fields");
		
		EditText usernameEditText = (EditText)rootView.findViewById(R.id.usernameEditText);
		EditText passwordEditText = (EditText)rootView.findViewById(R.id.passwordEditText);
		// The validator is not stored here. It stays reachable through the text watchers it adds
		// to the fields and the listener it installs on the next button.
		new LoginFieldValidator(rootActivity, usernameEditText, passwordEditText);
		
		
		return rootView;
	}
}
