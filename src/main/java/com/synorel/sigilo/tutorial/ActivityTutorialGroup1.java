/*
 * Opening tutorial screen: an info dialog followed by a pager of two step images, moved through
 * with Prev and Next buttons. currentImageIndex is the single state shared by both buttons and
 * both update methods, which must run after each change so the button and image match the index.
 * Next on the last image opens the equipment creation step instead of advancing. The done button
 * closes the screen and, if the checkbox is ticked, marks the tutorial as skipped.
 */
package com.synorel.sigilo.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.R;
import com.synorel.sigilo.util.PreferenceHelper;
import com.github.chrisbanes.photoview.PhotoView;

public class ActivityTutorialGroup1 extends Activity {

    PhotoView photoView;
    CheckBox checkBoxDontShowAgain;
    Button buttonDismiss, buttonPrev, buttonNext;
    GlobalState gs;
    /**
     * Step images in display order; the index below points into this array.
     */
    int[] mResources = { R.drawable.largestep1, R.drawable.largestep2 };
    /**
     * Kept between 0 and mResources.length - 1 by the button handlers' bounds checks.
     */
    int currentImageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState
    ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_layout);

        gs = (GlobalState) getApplication();

        // Only displays a message; its Ok callback does nothing, so setup continues the same way
        // whichever way the dialog is closed.
        showTutorialDialog();

        checkBoxDontShowAgain = (CheckBox) findViewById(R.id.checkBoxDontShowAgain);

        photoView = (PhotoView) findViewById(R.id.photoViewTutorial);

        buttonDismiss = (Button) findViewById(R.id.buttonDone);
        buttonDismiss.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An unticked box leaves the saved preference unchanged.
                if (checkBoxDontShowAgain.isChecked())
                    PreferenceHelper.setTutorialSkipped(ActivityTutorialGroup1.this, true);
                finish();
            }
        });

        buttonPrev = (Button) findViewById(R.id.buttonLeft);
        buttonPrev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The index never drops below 0; with Prev disabled at index 0 this check is a
                // second guard.
                if (currentImageIndex > 0) {
                    currentImageIndex--;
                    updateButtonsForCurrentImageIndex();
                    updateImageViewForCurrentImageIndex();
                }
            }
        });

        buttonNext = (Button) findViewById(R.id.buttonRight);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With two images: from index 0, Next moves to 1; at index 1, 1 + 1 is not less
                // than 2, so the create-equipment screen opens and the index stays at 1.
                if (currentImageIndex + 1 < mResources.length) {
                    currentImageIndex++;
                    updateButtonsForCurrentImageIndex();
                    updateImageViewForCurrentImageIndex();
                } else {
                    Intent i = new Intent(ActivityTutorialGroup1.this, ActivityTutorialCreateEquipment.class);
                    startActivity(i);
                }
            }
        });

        // Sets the starting state for index 0: Prev disabled and the first image shown.
        updateButtonsForCurrentImageIndex();
        updateImageViewForCurrentImageIndex();

    }

    public void updateButtonsForCurrentImageIndex() {
        // Only Prev is toggled; Next stays enabled because on the last image it leads on to the
        // next screen.
        if (currentImageIndex == 0) {
            buttonPrev.setEnabled(false);

        } else {
            buttonPrev.setEnabled(true);
        }
    }

    public void updateImageViewForCurrentImageIndex() {
        // Reads mResources at the current index, so the index must already be in range when this
        // is called.
        Drawable drawable = getResources().getDrawable(mResources[currentImageIndex]);
        photoView.setImageDrawable(drawable);
    }

    private void showTutorialDialog() {

        new MaterialDialog.Builder(this)
                .title("Sigilo Tutorial")
                .icon(getResources().getDrawable(R.drawable.ab_icon))
                .maxIconSize(50)
                .titleColorRes(R.color.green)
                .positiveColorRes(R.color.green)
                .content("In this section we will be creating equipment.")
                .positiveText("Ok")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                })
                .show();

    }
}
