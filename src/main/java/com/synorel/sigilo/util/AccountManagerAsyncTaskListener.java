package com.synorel.sigilo.util;

public interface AccountManagerAsyncTaskListener {

	/**
	 * Delegate for onPreLaunch. Launches right before the async method is performed.
	 */
	public void onPreLaunch();
	
	/**
	 * Delegate for onCompletion of backend callout. 
	 * @param result operation result
	 * @param statusCode HTTP status code of response
	 * @param response HTTP response
	 * @param version version
	 */
	public void onCompleted(int result, String statusCode, String response, String version);

	/**
	 * Delegate for onCompletion of backend callout. 
	 * @param result operation result
	 * @param statusCode HTTP status code of response
	 */
	public void onCompleted(int result, String statusCode);
	
	
}
