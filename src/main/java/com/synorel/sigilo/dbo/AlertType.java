/*
 * A fixed set of four maintenance alert kinds with no values or behavior attached.
 */
package com.synorel.sigilo.dbo;

public enum AlertType {
	OIL_CHANGE,
	ENGINE_MAINTENENCE,
	BELTS,
	BLADES
}
