/*
 * Shows a static job-selection picture as a tutorial step that the user leaves by swiping. A
 * non-cancelable dialog first offers Skip, which opens ActivityListViewMenu, or Ok, which only
 * closes it. Touches on the image go through onTouch to a GestureDetector. Its OnSwipeListener
 * opens ActivityTutorialMaintenance with the equipment row id on a left swipe and finishes this
 * screen on a right swipe.
 */
package com.synorel.sigilo.tutorial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.synorel.sigilo.ActivityListViewMenu;
import com.synorel.sigilo.R;

public class ActivityTutorialJobSelection extends Activity implements View.OnTouchListener {
    int rowId;

    GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Tutorial - Job Selection");
        setContentView(R.layout.tutorialjob_selection_menu);

        // This is -1 when the intent has no row id; it is only forwarded to the maintenance
        // screen.
        rowId = getIntent().getIntExtra("EQUIPMENT_ROW_ID", -1);

        showTutorialDialog();

        gestureDetector = new GestureDetector(this, new OnSwipeListener() {
            @Override
            public boolean onSwipe(Direction direction) {
                if (direction == Direction.left) {
                    Intent in = new Intent(ActivityTutorialJobSelection.this, ActivityTutorialMaintenance.class);
                    in.putExtra("EQUIPMENT_ROW_ID", rowId);
                    startActivity(in);
                } else if (direction == Direction.right) {
                    finish();
                }

                // Every swipe is reported as handled, including directions other than left and
                // right, which do nothing.
                return true;
            }
        });

        ImageView imageJobSelection = (ImageView) findViewById(R.id.imageViewJobSelection);
        imageJobSelection.setOnTouchListener(this);
    }

    protected void showTutorialDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Because the dialog is not cancelable, back or an outside touch cannot close it; the user
        // must pick one of the two buttons.
        builder.setTitle("Sigilo Tutorial")
                .setMessage("In this section we will be recording a maintenance event.")
                .setCancelable(false)
                .setPositiveButton("Skip", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // This screen is not finished here when the menu opens.
                        Intent in = new Intent(ActivityTutorialJobSelection.this, ActivityListViewMenu.class);
                        startActivity(in);
                    }
                })
                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every event, including ACTION_DOWN; without that, Android stops
        // sending the rest of the gesture to this listener and no swipe would be detected.
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
