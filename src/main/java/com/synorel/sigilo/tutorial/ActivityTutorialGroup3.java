/*
 * Shows the report tutorial step as two images in a zoomable PhotoView, paged with Prev and Next
 * buttons. onCreate reads the equipment row id from the intent, opens an intro dialog, binds the
 * views and their handlers, then renders index 0. Each Prev or Next press adjusts
 * currentImageIndex and then calls updateButtonsForCurrentImageIndex and
 * updateImageViewForCurrentImageIndex, which keeps the Prev button state and the shown image in
 * step with it. Next on the last image starts ActivityTutorialEquipmentReport carrying the row id.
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

public class ActivityTutorialGroup3 extends Activity {
    PhotoView photoView;
    GlobalState gs;
    int rowId;
    Button buttonPrev;
    Button buttonNext;
    Button buttonDismiss;
    CheckBox checkBoxDontShowAgain;

    /**
     * Indexed by currentImageIndex, so the valid indexes are 0 and 1.
     */
    int[] mResources = {
            R.drawable.largestep5,
            R.drawable.largestep6
    };

    int currentImageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tutorial_layout);

        gs = (GlobalState)getApplication();

        // Defaults to -1 when the extra is missing; it is only handed on to the report screen.
        rowId = getIntent().getIntExtra("EQUIPMENT_ROW_ID", -1);

        showTutorialDialog();

        checkBoxDontShowAgain = (CheckBox)findViewById(R.id.checkBoxDontShowAgain);

        photoView = (PhotoView)findViewById(R.id.photoViewTutorial);

        buttonDismiss = (Button)findViewById(R.id.buttonDone);
        buttonDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only ever stores true; leaving the box unchecked does not clear an earlier
                // choice.
                if(checkBoxDontShowAgain.isChecked()) {
                    PreferenceHelper.setTutorialSkipped(ActivityTutorialGroup3.this, true);
                }
                ActivityTutorialGroup3.this.finish();
            }
        });
        buttonPrev = (Button)findViewById(R.id.buttonLeft);
        buttonPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard keeps the index from going below 0, and Prev is also disabled whenever
                // the index is 0.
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
                // At index 0, 0 + 1 < 2 holds, so Next moves to the second image; at index 1, 2 <
                // 2 fails and the report screen opens, leaving the index at 1.
                if (currentImageIndex + 1 < mResources.length) {
                    currentImageIndex++;
                    updateButtonsForCurrentImageIndex();
                    updateImageViewForCurrentImageIndex();
                }

                else {
                    Intent in = new Intent(ActivityTutorialGroup3.this, ActivityTutorialEquipmentReport.class);
                    in.putExtra("EQUIPMENT_ROW_ID", rowId);
                    startActivity(in);

                }
            }
        });

        // Both helpers use buttonPrev and photoView, so they must follow the findViewById calls;
        // together they disable Prev and load the first image.
        updateButtonsForCurrentImageIndex();
        updateImageViewForCurrentImageIndex();
    }

    public void updateButtonsForCurrentImageIndex() {
        if (currentImageIndex == 0) {
            buttonPrev.setEnabled(false);
        }
        else {
            buttonPrev.setEnabled(true);
        }
    }

    public void updateImageViewForCurrentImageIndex() {
        // The drawable is looked up again on every call; the guards in the button handlers keep
        // the index inside mResources.
        Drawable drawable = getResources().getDrawable(mResources[currentImageIndex]);
        photoView.setImageDrawable(drawable);
    }

    private void showTutorialDialog() {
        new MaterialDialog.Builder(this)
                .title("Sigilo Tutorial")
                .titleColorRes(R.color.green)
                .icon(getResources().getDrawable(R.drawable.ab_icon))
                .maxIconSize(50)
                .positiveColorRes(R.color.green)
                .content("In this section we will be generating a report of your event.")
                .positiveText("Ok")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                })
                .show();
    }
}
