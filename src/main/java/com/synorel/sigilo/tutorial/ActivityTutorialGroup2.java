/*
 * Shows one tutorial step as two images in a zoomable PhotoView that the user pages through with
 * Prev and Next buttons. onCreate reads the equipment row id from the launching intent, shows an
 * intro dialog, binds the views and wires the three buttons, then draws the first page.
 * currentImageIndex is the only paging state: each button handler changes it and then calls
 * updateButtonsForCurrentImageIndex and updateImageViewForCurrentImageIndex so the Prev button and
 * the picture follow it. Pressing Next on the last image hands the row id on to
 * ActivityTutorialRepairEvent.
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

public class ActivityTutorialGroup2 extends Activity {
    PhotoView photoView;
    GlobalState gs;
    int rowId;
    Button buttonPrev;
    Button buttonNext;
    Button buttonDismiss;

    /**
     * Images are shown in this order, and currentImageIndex runs from 0 to mResources.length - 1,
     * so with two entries it is always 0 or 1.
     */
    int[] mResources = {
            R.drawable.largestep3,
            R.drawable.largestep4
    };

    int currentImageIndex = 0;
    CheckBox checkBoxDontShowAgain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tutorial_layout);

        gs = (GlobalState)getApplication();

        // This is -1 when the intent carries no row id; the value is only passed on to the next
        // tutorial screen.
        rowId = getIntent().getIntExtra("EQUIPMENT_ROW_ID", -1);

        // show() does not block, so onCreate carries on binding views while the dialog is on
        // screen.
        showTutorialDialog();

        checkBoxDontShowAgain = (CheckBox)findViewById(R.id.checkBoxDontShowAgain);

        photoView = (PhotoView)findViewById(R.id.photoViewTutorial);

        buttonDismiss = (Button)findViewById(R.id.buttonDone);
        buttonDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a checked box writes the preference; an unchecked box leaves whatever value
                // was stored before.
                if (checkBoxDontShowAgain.isChecked()) {
                    PreferenceHelper.setTutorialSkipped(ActivityTutorialGroup2.this, true);
                }

                ActivityTutorialGroup2.this.finish();
            }
        });
        buttonPrev = (Button)findViewById(R.id.buttonLeft);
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
        buttonNext = (Button)findViewById(R.id.buttonRight);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With two images, Next at index 0 moves to 1; at index 1 the test 1 + 1 < 2
                // fails, so the else branch opens the repair-event screen instead of moving past
                // the end.
                if (currentImageIndex + 1 < mResources.length) {
                    currentImageIndex++;
                    updateButtonsForCurrentImageIndex();
                    updateImageViewForCurrentImageIndex();
                }

                else {
                    Intent in = new Intent(ActivityTutorialGroup2.this, ActivityTutorialRepairEvent.class);
                    in.putExtra("EQUIPMENT_ROW_ID", rowId);
                    startActivity(in);

                }
            }
        });

        // These calls must come after the findViewById calls because both read buttonPrev and
        // photoView; here they disable Prev and show the first image.
        updateButtonsForCurrentImageIndex();
        updateImageViewForCurrentImageIndex();
    }

    /**
     * Only Prev is toggled; Next stays enabled so that on the last image it can open the following
     * screen.
     */
    public void updateButtonsForCurrentImageIndex() {
        if (currentImageIndex == 0) {
            buttonPrev.setEnabled(false);
        }
        else {
            buttonPrev.setEnabled(true);
        }
    }

    public void updateImageViewForCurrentImageIndex() {
        Drawable drawable = getResources().getDrawable(mResources[currentImageIndex]);
        photoView.setImageDrawable(drawable);
    }

    /**
     * The Ok callback does nothing further, so the dialog only informs and never changes
     * navigation.
     */
    private void showTutorialDialog() {
        new MaterialDialog.Builder(this)
                .title("Sigilo Tutorial")
                .titleColorRes(R.color.green)
                .icon(getResources().getDrawable(R.drawable.ab_icon))
                .maxIconSize(50)
                .positiveColorRes(R.color.green)
                .content("In this section we will be recording a maintenance event on your piece of equipment.")
                .positiveText("Ok")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                })
                .show();
    }
}
