/*
 * Empty Fragment subclass with no members or behaviour of its own.
 */
package com.synorel.sigilo.gps.activities;

import android.app.Fragment;

public class AllGPSDisplay extends Fragment {

}
