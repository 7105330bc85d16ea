/*
 * Shows a success message as soon as it is constructed. Pressing Ok moves the wizard to the
 * following page and restores the default next-button behaviour in place of the login trigger.
 */
package com.synorel.sigilo.welcome.Authorization;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.synorel.sigilo.welcome.Welcome;

public class LoginSuccessDialog{
	
	public LoginSuccessDialog(final Welcome context) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle("Login Successful")
		.setMessage("You are ready to use Sigilo Fleet Management!")
		.setPositiveButton("Ok", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface di, int arg1) {
				context.loadNextFragmentAndResetNextButton();				
			}
			
		}).show();
	}	
}
