/*
 * Opens the equipment-setup tutorial step, a picture that the user swipes past. A non-cancelable
 * dialog first tells the user to swipe and offers Skip, which opens ActivityListViewMenu, or Ok,
 * which only closes it. A left swipe on the picture, detected by the GestureDetector that onTouch
 * feeds, opens ActivityTutorialCreateEquipmentMenu with no extras attached.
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

public class ActivityTutorialSetup extends Activity implements View.OnTouchListener {
    GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorialsetup);
        setTitle("Tutorial - Setup");

        showTutorialDialog();

        gestureDetector = new GestureDetector(this, new OnSwipeListener() {
            @Override
            public boolean onSwipe(Direction direction){
                // Only a left swipe acts; any other direction is still reported as handled but
                // does nothing.
                if (direction == Direction.left){
                    Intent in = new Intent(ActivityTutorialSetup.this, ActivityTutorialCreateEquipmentMenu.class);
                    startActivity(in);
                }
                return true;
            }
        });

        ImageView imageViewSetup = (ImageView)findViewById(R.id.imageViewSetup);
        imageViewSetup.setOnTouchListener(this);
    }

    protected void showTutorialDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // setCancelable(false) means back or an outside touch cannot close the dialog, so one of
        // the two buttons has to be pressed.
        builder.setTitle("Sigilo Tutorial")
                .setMessage("In this section we will be creating equipment. Swipe your screen to advance")
                .setCancelable(false)
                .setPositiveButton("Skip", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // This screen is not finished when Skip opens the menu.
                        Intent in = new Intent(ActivityTutorialSetup.this, ActivityListViewMenu.class);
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
        // Feeds every event to the detector and consumes it, which keeps ACTION_DOWN and the moves
        // after it coming to this listener so a fling can be recognized.
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
