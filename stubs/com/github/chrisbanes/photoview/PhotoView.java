/*
 * Stand-in for PhotoView (com.github.chrisbanes.photoview), the zoomable image view the tutorial
 * pagers show their pages in; no registry serves it. Here it is a plain ImageView: it shows the
 * image it is given, without pinch zoom.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
