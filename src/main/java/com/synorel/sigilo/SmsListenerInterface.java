/*
 * Declares one callback that takes a message string and returns a string.
 */
package com.synorel.sigilo;

public interface SmsListenerInterface {
	String messageFromTracker(String message);
}
