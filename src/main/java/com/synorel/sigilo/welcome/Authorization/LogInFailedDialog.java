package com.synorel.sigilo.welcome.Authorization;

import android.app.AlertDialog;

import com.synorel.sigilo.welcome.Welcome;

/**
 * Tells the user the log in was refused or the server could not be reached; Ok leaves the log in
 * page open for another try.
 */
public class LogInFailedDialog {

	public LogInFailedDialog(final Welcome context) {
		new AlertDialog.Builder(context)
		.setTitle("Login Failed")
		.setMessage("Login failed please check your email and password. Please ensure you can connect to the internet.")
		.setPositiveButton("Ok", null)
		.show();
	}
}
