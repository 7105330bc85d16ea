/*
 * Downloads the image a WebMessage points to with Volley and hands the decoded bitmap, together
 * with that same message, to a WebImageCallback. Each fetch creates its own request queue and
 * stops it once the request answers or fails. On failure the callback is not called, so callers
 * hear only of successes.
 */
package com.synorel.sigilo.messaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.synorel.sigilo.util.ServerUrl;

public class FetchWebImages {

    // Callback interface
    public WebImageCallback webImageCallback;
    public Context context;

    public FetchWebImages(Context context, WebImageCallback webImageCallback) {
        this.webImageCallback = webImageCallback;
        this.context = context;
    }

    public void fetch(final WebMessage webMessage) {
        // A new queue per call keeps each fetch separate from any other in flight.
        final RequestQueue requestQueue = Volley.newRequestQueue(context);

        ImageRequest imageRequest = new ImageRequest(
                ServerUrl.resolve(webMessage.imageURL), // Image URL
                new Response.Listener<Bitmap>() { // Bitmap listener
                    @Override
                    public void onResponse(Bitmap response) {
                        // The queue exists for this one request, so it is stopped before the
                        // result is handed on.
                        requestQueue.stop();
                        FetchWebImages.this.webImageCallback.webImageReceived(webMessage, response);
                    }
                },
                0, // Image width
                0, // Image height
                ImageView.ScaleType.CENTER, // Image scale type
                null, // Bitmap config
                new Response.ErrorListener() { // Error listener
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestQueue.stop();
                    }
                }
        );

        requestQueue.add(imageRequest);
    }
}
