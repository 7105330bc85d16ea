/*
 * Asks the server for the latest app version with one GET request and reports the version string
 * and build number through a WebVersionCallback. The reply must be a JSON object with a string
 * field version and an integer field build. A failed request, an unparsable body or a missing
 * field ends without any callback.
 */
package com.synorel.sigilo.messaging;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.synorel.sigilo.util.ServerUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class FetchWebVersion {
    // Callback interface
    public WebVersionCallback webVersionCallback;
    public Context context;

    public FetchWebVersion(Context context, WebVersionCallback webVersionCallback) {
        this.webVersionCallback = webVersionCallback;
        this.context = context;
    }

    public void fetch() {
        final RequestQueue queue = Volley.newRequestQueue(context);
        // The fixed address is passed through ServerUrl.resolve before the request is made.
        String url = ServerUrl.resolve("https://fleet.example/messaging/version_check.php");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The queue serves only this request, so it is stopped before the reply is
                        // parsed.
                        queue.stop();
                        parseResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
            }
        });
        queue.add(stringRequest);
    }

    private void parseResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String version = jsonObject.getString("version");
            int build = jsonObject.getInt("build");
            // A null callback is allowed; the parsed values are then discarded.
            if (webVersionCallback != null) {
                webVersionCallback.webVersionRecieved(version, build);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
