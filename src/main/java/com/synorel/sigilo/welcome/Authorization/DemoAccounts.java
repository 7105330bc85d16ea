/*
 * Recognises two built-in demo logins and stores fixed account settings for them; when it returns
 * true, the caller goes straight to the success dialog without a server request.
 */
package com.synorel.sigilo.welcome.Authorization;

import android.content.SharedPreferences;

public class DemoAccounts {

	
	/**
	 * Both credentials must be non-empty, and matching ignores case, so "DEMO"/"Demo" passes. Both
	 * accepted pairs write identical values, including "demo" as the stored account and password,
	 * and commit them before returning true.
	 */
	public static boolean isDemoAccount(String username, String password, SharedPreferences.Editor spEditor){
		if(username.length() > 0 && password.length() > 0){
			if(username.equalsIgnoreCase("demo") && password.equalsIgnoreCase("demo")){
				spEditor.putInt("appLevel", 1);
				spEditor.putString("emailAccount", "demo");
				spEditor.putString("password", "demo");
				spEditor.putInt("customization", 1);
				spEditor.commit();
				
				return true;
			}
			else if ( username.equalsIgnoreCase("nfcdemo") && password.equalsIgnoreCase("nfcdemo") ){
				spEditor.putInt("appLevel", 1);
				spEditor.putString("emailAccount", "demo");
				spEditor.putString("password", "demo");
				spEditor.putInt("customization", 1);
				spEditor.commit();
				
				return true;
			}				
		}
		
		return false;
	}
}
