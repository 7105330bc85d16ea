/*
 * Puts the logo that matches a customization code into a layout's imageViewLogo. buildView finds
 * the image view, and setLogo chooses the drawable and sets it.
 */
package com.synorel.sigilo.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.synorel.sigilo.R;

public class BrandingHelper {
    private static final int DEFAULT_NUMBER_OF_BUTTONS = 6;
    private static final int CUSTOMIZATION_NORMAL = 1;
    private static final int CUSTOMIZATION_WRIGHT = 2;
    private static final int CUSTOMIZATION_VORTEXX = 3;

    public static void givenALayoutWithFourButtons(Context c, View layout) {
    }

    /**
     * Returns the same view it was given after setting its logo, so the layout must contain
     * R.id.imageViewLogo.
     */
    public static View buildView(Context c, int customization, View layoutWithButtonsDrawn) {
        ImageView imgView = (ImageView) layoutWithButtonsDrawn.findViewById(R.id.imageViewLogo);
        setLogo(c, customization, imgView);

        return layoutWithButtonsDrawn;
    }

    /**
     * Code 1, and any unmatched code such as 0, shows logo_large; codes 2 and 3 each show the
     * drawable loaded for them. All three drawables are loaded on every call, whichever one is
     * used.
     */
    private static ImageView setLogo(Context c, int customization, ImageView imgView){

        Drawable sigiloLogo = c.getResources().getDrawable(R.drawable.logo_large);
        Drawable wrightLogo = c.getResources().getDrawable(R.drawable.wright_logo);
        Drawable vortexxLogo = c.getResources().getDrawable(R.drawable.vortexx_logo_large);
    	
        switch(customization){
            case CUSTOMIZATION_NORMAL:
            	imgView.setImageDrawable(sigiloLogo);
                break;
            case CUSTOMIZATION_WRIGHT:
            	imgView.setImageDrawable(wrightLogo);
                break;
            case CUSTOMIZATION_VORTEXX:
            	imgView.setImageDrawable(vortexxLogo);
                break;
            default:
            	imgView.setImageDrawable(sigiloLogo);
        }
        return imgView;
    }
}
