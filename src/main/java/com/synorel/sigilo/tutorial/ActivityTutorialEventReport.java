/*
 * Tutorial screen on event reports; swiping left on its image opens the equipment report screen,
 * and swiping right closes this one. The equipment row id received in the intent is passed along
 * unchanged so the report can show that equipment.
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

public class ActivityTutorialEventReport extends Activity implements View.OnTouchListener {
	
	GestureDetector gestureDetector;
	/**
	 * Row id read in onCreate and passed on to the report screen.
	 */
	int rowId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("Tutorial - Event Report");
		setContentView(R.layout.tutorialevent_report);

		// Defaults to -1 when the previous screen did not supply the extra.
		rowId = getIntent().getIntExtra(ActivityTutorialCreateEquipment.EQUIPMENT_ROW_ID, -1);
		
		gestureDetector = new GestureDetector(this, new OnSwipeListener() {
			@Override
			public boolean onSwipe(Direction direction) {
				if (direction == Direction.left){
					Intent i = new Intent(ActivityTutorialEventReport.this, ActivityTutorialEquipmentReport.class);
					i.putExtra(ActivityTutorialCreateEquipment.EQUIPMENT_ROW_ID, rowId);
					startActivity(i);
				} else if (direction == Direction.right){
					finish();
				}
				return true;
			}
		});

		ImageView imageViewEventReport = (ImageView)findViewById(R.id.imageViewEventReport);
		imageViewEventReport.setOnTouchListener(this);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector sees every touch on the image, and returning true keeps the gesture going
		// through to its end.
		gestureDetector.onTouchEvent(event);
		return true;

	}

}
