package com.synorel.sigilo.messaging;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.synorel.sigilo.util.ServerUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the message list and passes each message to the callback, dropping test messages unless
 * SHOW_TEST_MESSAGES is set.
 */
public class FetchWebMessages {
    // When set, test messages are delivered in addition to user messages.
    public static final boolean SHOW_TEST_MESSAGES = false;
    // Callback interface
    public WebMessageCallback webMessageCallback;
    public Context context;

    public FetchWebMessages(Context context, WebMessageCallback webMessageCallback) {
        this.webMessageCallback = webMessageCallback;
        this.context = context;
    }

    public void fetch() {
        final RequestQueue queue = Volley.newRequestQueue(context);
        String url = ServerUrl.resolve("https://fleet.example/messaging/get_message.php");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley delivers responses on the main thread, so the callback also runs
                        // there.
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
            // The response must be a JSON array of objects, each holding every key read below.
            JSONArray jsonArray = new JSONArray(response);
            for(int i = 0; i < jsonArray.length(); i++) {
                // A missing key or wrong type throws and ends the loop. Messages already delivered
                // stay delivered, and later ones are skipped.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String message = jsonObject.getString("message");
                long messageStart = jsonObject.getLong("message_start");
                long messageExpiration = jsonObject.getLong("message_expiration");
                String messageUUID = jsonObject.getString("message_uuid");
                String title = jsonObject.getString("title");
                String imageURL = jsonObject.getString("imageURL");
                String linkURL = jsonObject.getString("linkURL");
                boolean testing;
                // Only the value 1 marks a test message; any other integer counts as a user
                // message.
                if (jsonObject.getInt("testing") == 1) {
                    testing = true;
                } else {
                    testing = false;
                }
                // Without a callback, each message is parsed and then discarded.
                if (webMessageCallback != null) {
                    if ( (testing == true && SHOW_TEST_MESSAGES == true) || testing == false) {
                        webMessageCallback.webMessageReceived(new WebMessage(message, messageStart, messageExpiration, messageUUID, title, imageURL, linkURL, testing));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
