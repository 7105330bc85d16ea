/*
 * Declares an empty class that has no fields and no methods.
 */
package com.synorel.sigilo.gps.activities;

public class SetGeo
{
    
}
