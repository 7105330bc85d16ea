/*
 * Receives a fetched image paired with its message.
 */
package com.synorel.sigilo.messaging;

import android.graphics.Bitmap;

public interface WebImageCallback {
    void webImageReceived(WebMessage webMessage, Bitmap image);
}
