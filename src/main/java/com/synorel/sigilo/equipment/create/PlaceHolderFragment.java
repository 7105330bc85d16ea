/*
 * An empty subclass of the platform Fragment that adds no views, fields or behavior.
 */
package com.synorel.sigilo.equipment.create;

import android.app.Fragment;

public class PlaceHolderFragment extends Fragment {
}
