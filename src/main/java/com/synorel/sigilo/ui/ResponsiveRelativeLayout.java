package com.synorel.sigilo.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells its listener when the soft keyboard shows or hides, seen as its
 * height shrinking or growing while its width stays the same (a width change is a rotation).
 */
public class ResponsiveRelativeLayout extends RelativeLayout {

    public interface OnSoftKeyboardListener {
        void onShown();

        void onHidden();
    }

    private OnSoftKeyboardListener onSoftKeyboardListener;

    public ResponsiveRelativeLayout(Context context) {
        super(context);
    }

    public ResponsiveRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
        onSoftKeyboardListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSoftKeyboardListener == null || oldh == 0 || w != oldw) {
            return;
        }
        if (h < oldh) {
            onSoftKeyboardListener.onShown();
        } else if (h > oldh) {
            onSoftKeyboardListener.onHidden();
        }
    }
}
