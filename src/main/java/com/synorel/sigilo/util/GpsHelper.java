/*
 * Holds no state; its only member is an empty no-argument constructor.
 */
package com.synorel.sigilo.util;

public class GpsHelper {

	public GpsHelper() {
		
	}

}
