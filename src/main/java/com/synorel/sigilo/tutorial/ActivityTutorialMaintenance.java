/*
 * Shows the maintenance-event tutorial picture and moves through the tutorial by swipes on it. A
 * left swipe opens ActivityTutorialRepairEvent with the equipment row id from the incoming intent,
 * and a right swipe finishes this screen. onTouch forwards every touch on the image to the
 * GestureDetector built in onCreate.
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

public class ActivityTutorialMaintenance extends Activity implements View.OnTouchListener {
    int rowId;

    GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Tutorial - Maintenance Event");
        setContentView(R.layout.tutorialmaintenance);

        // This is -1 when absent, and it is passed through unchanged to the repair-event screen.
        rowId = getIntent().getIntExtra("EQUIPMENT_ROW_ID", -1);

        gestureDetector = new GestureDetector(this, new OnSwipeListener() {
            @Override
            public boolean onSwipe(Direction direction) {
                if (direction == Direction.left) {
                    Intent in = new Intent(ActivityTutorialMaintenance.this, ActivityTutorialRepairEvent.class);
                    in.putExtra("EQUIPMENT_ROW_ID", rowId);
                    startActivity(in);
                } else if (direction == Direction.right) {
                    finish();
                }

                return true;
            }
        });

        ImageView imageViewMaintenance = (ImageView)findViewById(R.id.imageViewMaintenance);
        imageViewMaintenance.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Always returns true so that the view keeps receiving the whole gesture after
        // ACTION_DOWN.
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
