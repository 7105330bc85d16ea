/*
 * Switches how space is split between the text window and the action window inside a given view by
 * rewriting the layout weights of the two child LinearLayouts. Callers pass one of the three style
 * constants to setLayoutStyle, and any other value falls back to the normal split.
 */
package com.synorel.sigilo.equipment.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.synorel.sigilo.R;

/**
 * Handles the logic for changing the layout of the body view.
 *
 */
public class BodyLayoutManager {
	
	protected static final int NORMAL = 0;
	protected static final int TEXT_WINDOW_FULL_SCREEN = 1;
	protected static final int ACTION_WINDOW_FULL_SCREEN = 2;
	/**
	 * The normal weights add up to FULL_SIZE, so the two windows share spare space 0.7 to 1.3,
	 * about 35% to 65%.
	 */
	private static final float TEXT_WINDOW_NORMAL = .7f;
	private static final float ACTION_WINDOW_NORMAL = 1.3f;
	private static final float FULL_SIZE = 2f;
	private final View view;
	
	
	public BodyLayoutManager(final View view) {
		this.view = view;
	}
	
	
	public void setLayoutStyle(int style) {
		LinearLayout textWindowLayout = (LinearLayout)view.findViewById(R.id.textWindowLayout);
		LinearLayout.LayoutParams textWindowParams = (LinearLayout.LayoutParams)textWindowLayout.getLayoutParams();
		LinearLayout actionWindowLayout = (LinearLayout)view.findViewById(R.id.actionWindowLayout);
		LinearLayout.LayoutParams actionWindowParams = (LinearLayout.LayoutParams)actionWindowLayout.getLayoutParams();
		switch(style) {
			case NORMAL:
				textWindowParams.weight = TEXT_WINDOW_NORMAL;
				actionWindowParams.weight = ACTION_WINDOW_NORMAL;
				break;
			case TEXT_WINDOW_FULL_SCREEN:
				textWindowParams.weight = FULL_SIZE;
				actionWindowParams.weight = 0f;
				break;
			case ACTION_WINDOW_FULL_SCREEN:
				textWindowParams.weight = 0f;
				actionWindowParams.weight = FULL_SIZE;
				break;
			default:
				textWindowParams.weight = TEXT_WINDOW_NORMAL;
				actionWindowParams.weight = ACTION_WINDOW_NORMAL;
		}
		// Setting the params again is what requests a new layout; changing the weight fields alone
		// would not cause a redraw.
		textWindowLayout.setLayoutParams(textWindowParams);
		actionWindowLayout.setLayoutParams(actionWindowParams);
	}
	
	
}
