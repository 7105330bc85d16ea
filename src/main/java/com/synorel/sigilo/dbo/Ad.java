/*
 * Holds a list of drawables and a click URL together. Both fields are final, are set once in the
 * constructor and are only read through getters.
 */
package com.synorel.sigilo.dbo;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class Ad {
	
	private final ArrayList<Drawable> drawableList;
	private final String url;
	
	public Ad(ArrayList<Drawable> drawableArrayList, String clickURL){
		this.drawableList = drawableArrayList;
		this.url = clickURL;
	}

	public ArrayList<Drawable> getDrawableList() {
		return drawableList;
	}

	public String getUrl() {
		return url;
	}

}
