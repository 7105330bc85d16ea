/*
 * Tracks whether the username and password fields hold enough text, keeps the wizard's next button
 * enabled only when both do, and turns that button into a login trigger. Each edit runs a watcher
 * that updates one validity flag and recomputes the button state. On click, spaces are stripped
 * from both entries. Demo credentials succeed locally; any others are URL-encoded into a query
 * string and handed to an async task together with the Welcome activity.
 */
package com.synorel.sigilo.welcome.Authorization;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import com.synorel.sigilo.util.AccountManagerAsyncTask;
import com.synorel.sigilo.welcome.Welcome;

import java.net.URLEncoder;

public class LoginFieldValidator{ 
	
	public static final String ACCOUNT_MANAGER_BASE_URL = "https://accounts.example/account/sigilo_account_manager.php";
	
	private Welcome welcomeActivity;
	private EditText usernameField;
	private EditText passwordField;
	private boolean usernameFieldIsValid;
	private boolean passwordFieldIsValid;
	
	public LoginFieldValidator(Welcome welcomeActivity, EditText usernameField, EditText passwordField){
		this.welcomeActivity = welcomeActivity;
		this.usernameField = usernameField;
		this.usernameField.addTextChangedListener(new LoginFieldTextWatcher(this, true));
		this.passwordField = passwordField;
		this.passwordField.addTextChangedListener(new LoginFieldTextWatcher(this, false));
		this.usernameFieldIsValid = false;
		this.passwordFieldIsValid = false;
		// Once this listener replaces the default one, a press no longer advances the page;
		// advancing happens only after a successful login, through the success dialog.
		welcomeActivity.overrideNextButtonOnClickListener(new LogInButtonOnClickListener(this));
		welcomeActivity.nextButtonEnabled(allFieldsAreVaild());
	}
	
	public void setUsernameIsValid(boolean usernameIsValid){
		this.usernameFieldIsValid = usernameIsValid;
		welcomeActivity.nextButtonEnabled(allFieldsAreVaild());
	}
	
	public void setPasswordIsValid(boolean passwordIsValid){
		this.passwordFieldIsValid = passwordIsValid;
		welcomeActivity.nextButtonEnabled(allFieldsAreVaild());
	}
	
	private boolean allFieldsAreVaild(){
		return usernameFieldIsValid && passwordFieldIsValid;
	}
	
	public void authorizeUser(){
		SharedPreferences sp = welcomeActivity.getSharedPreferences("SigiloPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor spEditor = sp.edit();
		
		// Spaces are removed anywhere in the text, so "de mo" becomes "demo". Validity was judged
		// on the raw text, so a field of two spaces counts as valid yet arrives here empty, which
		// isDemoAccount rejects.
		String username = usernameField.getText().toString().replace(" ", "");
		String password = passwordField.getText().toString().replace(" ", "");
		
		if(DemoAccounts.isDemoAccount(username, password, spEditor)){
			new LoginSuccessDialog(welcomeActivity);
		}
		else{
			try {
				String email = URLEncoder.encode(username,"utf-8");
				String pass = URLEncoder.encode(password,"utf-8");
				Log.d("DEBUG", "EMAIL: " + email);
				String targetURL = ACCOUNT_MANAGER_BASE_URL + "?email=" + email + "&pass=" + pass;
				AccountManagerAsyncTask aTask = new AccountManagerAsyncTask(welcomeActivity, username, password);
				aTask.execute(new String[]{targetURL});
			} catch (Exception e) {}
		}
	}	
	
	
	
	/*INTERNAL TEXT WATCHER CLASS*/
	private class LoginFieldTextWatcher implements TextWatcher{
		
		private LoginFieldValidator loginFieldValidator;
		private boolean isUsernameField;
		
		public LoginFieldTextWatcher(LoginFieldValidator loginFieldValidator, boolean isUsernameField){
			this.loginFieldValidator = loginFieldValidator;
			this.isUsernameField = isUsernameField;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// A field counts as valid only with at least two characters: "ab" enables it, while
			// "a" or an empty field disables it.
			if(s.length() > 1){
				updateLoginFieldValidator(true);
			}
			else {
				updateLoginFieldValidator(false);
			}	
		}
		
		private void updateLoginFieldValidator(boolean valid){
			if(isUsernameField){
				loginFieldValidator.setUsernameIsValid(valid);
			}
			else {
				loginFieldValidator.setPasswordIsValid(valid);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}
		
	}/*END LOGIN FIELD TEXT WATCHER CLASS*/

}
