/*
 * Three inspection states, each carrying the display label that toString returns in place of the
 * constant name.
 */
package com.synorel.sigilo.dbo;

public enum InspectionCondition {

	INSPECTION_CONDITION_NOT_CHECKED("Not Checked"),
	INSPECTION_CONDITION_POOR("Poor"),
	INSPECTION_CONDITION_GOOD("Good");
	
	String visualText;
	
	InspectionCondition(String pText) {
		this.visualText = pText;
	}
	
	public String toString() {
		return this.visualText;
	}
	
}
