/*
 * Shows a fixed sequence of tutorial images in a zoomable PhotoView, one at a time, with previous,
 * next and done buttons. currentImageIndex is the only navigation state: the arrow click handlers
 * change it, then the two update methods enable or disable the arrows and load the matching
 * drawable. Closing with the checkbox ticked records through PreferenceHelper that the tutorial
 * was skipped.
 */
package com.synorel.sigilo;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.synorel.sigilo.util.PreferenceHelper;
import com.github.chrisbanes.photoview.PhotoView;

public class ActivityWrightTutorial extends Activity {
    PhotoView photoView;

    CheckBox checkBoxDontShowAgain;
    Button buttonDismiss, buttonNext, buttonPrev;
    GlobalState gs;

    /**
     * Images in display order; both arrows take their index bounds from this array's length, so
     * adding or removing an entry needs no other change.
     */
    int[] mResources = {
            R.drawable.tut1,
            R.drawable.tut2,
            R.drawable.tut3,
            R.drawable.tut4,
            R.drawable.tut5,
            R.drawable.tut6,
            R.drawable.tut7
    };

    int currentImageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wright_tutorial);
        gs = (GlobalState) this.getApplication();

        checkBoxDontShowAgain = (CheckBox) findViewById(R.id.checkBoxDontShowAgain);
        photoView = (PhotoView) findViewById(R.id.photoViewTutorial);

        buttonDismiss = (Button) findViewById(R.id.buttonDone);
        buttonDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The skip preference is written only from this button, so leaving the screen
                // another way, such as with the back key, does not store it even when the box is
                // ticked.
                if (checkBoxDontShowAgain.isChecked()) {
                    PreferenceHelper.setTutorialSkipped(ActivityWrightTutorial.this, true);
                }
                ActivityWrightTutorial.this.finish();
            }
        });

        buttonPrev = (Button) findViewById(R.id.buttonLeft);
        buttonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentImageIndex > 0) {
                    currentImageIndex--;
                    updateButtonsForCurrentImageIndex();
                    updateImageViewForCurrentImageIndex();
                }
            }
        });

        buttonNext = (Button) findViewById(R.id.buttonRight);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentImageIndex + 1 < mResources.length) {
                    currentImageIndex++;
                    updateButtonsForCurrentImageIndex();
                    updateImageViewForCurrentImageIndex();
                }
            }
        });


        // Sets the starting state for index 0: previous disabled, next enabled while there are at
        // least two images, and the first image shown.
        updateButtonsForCurrentImageIndex();
        updateImageViewForCurrentImageIndex();
    }

    /**
     * With seven images, next is disabled at index 6 and previous at index 0; the click handlers
     * check the same bounds, so the index stays in range even if a disabled button fires.
     */
    public void updateButtonsForCurrentImageIndex(){
        if (currentImageIndex+1 >= mResources.length) {
            buttonNext.setEnabled(false);
        } else {
            buttonNext.setEnabled(true);
        }

        if (currentImageIndex == 0) {
            buttonPrev.setEnabled(false);
        } else {
            buttonPrev.setEnabled(true);
        }
    }

    public void updateImageViewForCurrentImageIndex(){
        Drawable drawable = getResources().getDrawable(mResources[currentImageIndex]);
        photoView.setImageDrawable(drawable);
    }
}
