/*
 * Intro screen for creating equipment: on the image, a swipe left opens the equipment form and a
 * swipe right closes this screen. Touches on that image go to onTouch, which feeds them to the
 * gesture detector.
 */
package com.synorel.sigilo.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.synorel.sigilo.R;

public class ActivityTutorialCreateEquipmentMenu extends Activity
		implements View.OnTouchListener{

	GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("Tutorial - Create Equipment");
		setContentView(R.layout.tutorialcreate_equipment_menu);

		gestureDetector = new GestureDetector(this, new OnSwipeListener() {
			@Override
			public boolean onSwipe(Direction direction) {
				if (direction == Direction.left){
					Intent i = new Intent(ActivityTutorialCreateEquipmentMenu.this, ActivityTutorialCreateEquipment.class);
					startActivity(i);
				} else if (direction == Direction.right){
					finish();
				}
				return true;
			}
		});

		ImageView imageViewSetup = (ImageView)findViewById(R.id.imageViewSetup);
		// Only the image view listens, so swipes elsewhere on the screen are not detected.
		imageViewSetup.setOnTouchListener(this);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		// Returning true keeps the move and up events coming to this listener after the initial
		// down.
		return true;
	}

}
