/*
 * Routes a click on the wizard's next button to the login validator, which starts authorization
 * with the current field contents.
 */
package com.synorel.sigilo.welcome.Authorization;

import android.view.View;

public class LogInButtonOnClickListener implements View.OnClickListener{
	
	private LoginFieldValidator loginFieldValidator;
	
	public LogInButtonOnClickListener(LoginFieldValidator loginFieldValidator){
		this.loginFieldValidator = loginFieldValidator;		
	}

	@Override
	public void onClick(View v) {
		loginFieldValidator.authorizeUser();		
	}

}
