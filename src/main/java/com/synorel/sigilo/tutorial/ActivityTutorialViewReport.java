/*
 * Shows the report step of a tutorial: a non-cancelable intro dialog over a step image that reacts
 * to swipes. Touches on the image feed a GestureDetector whose OnSwipeListener moves forward or
 * back. The equipment row id from the launching intent is forwarded to whichever screen opens
 * next.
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
import com.squareup.picasso.Picasso;

public class ActivityTutorialViewReport extends Activity implements View.OnTouchListener {
    GestureDetector gestureDetector;
    /**
     * Equipment row id passed on to the next screen; -1 when the launching intent carried no
     * EQUIPMENT_ROW_ID extra.
     */
    int rowId;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("Tutorial - View Report");
        setContentView(R.layout.tutorialviewreports);
        this.rowId = getIntent().getIntExtra("EQUIPMENT_ROW_ID", -1);
        this.showTutorialDialog();
        // A left swipe opens the event report step with the same row id. A right swipe finishes
        // this activity so the previous step shows again. Up and down swipes are consumed with no
        // action.
        this.gestureDetector = new GestureDetector(this, new OnSwipeListener() {
            public boolean onSwipe(Direction direction) {
                if (direction == Direction.left) {
                    ActivityTutorialViewReport.this.startActivity(new Intent(ActivityTutorialViewReport.this, ActivityTutorialEventReport.class).putExtra("EQUIPMENT_ROW_ID", ActivityTutorialViewReport.this.rowId));
                } else if (direction == Direction.right) {
                    ActivityTutorialViewReport.this.finish();
                }
                return true;
            }
        });
        Picasso.with(this).load(R.drawable.largestep5).into((ImageView) findViewById(R.id.imageViewSetup));
        ((ImageView) findViewById(R.id.imageViewSetup)).setOnTouchListener(this);
    }

    protected void showTutorialDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // setCancelable(false) stops back presses and outside taps from dismissing the dialog, so
        // the user must choose Skip, which opens the menu, or Ok, which only closes the dialog.
        builder.setTitle("Sigilo Tutorial").setMessage("In this section we will be generating a report.").setCancelable(false).setPositiveButton("Skip", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(ActivityTutorialViewReport.this, ActivityListViewMenu.class);
                i.putExtra("EQUIPMENT_ROW_ID", ActivityTutorialViewReport.this.rowId);
                ActivityTutorialViewReport.this.startActivity(i);
            }
        }).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.create().show();
    }

    /**
     * Returns true for every event, including the initial down, so the view keeps delivering the
     * move and up events the detector needs to recognise a fling.
     */
    public boolean onTouch(View v, MotionEvent event) {
        this.gestureDetector.onTouchEvent(event);
        return true;
    }
}
