/*
 * Fetches the current GPS fixes with one HTTP GET and turns the JSON array "objects" in the reply
 * into CurrentGPS records. getList builds a new client on each call and shuts down its connection
 * manager in finally. On a non-200 status or an I/O failure it prints the stack trace and returns
 * an empty list. parseResponse returns the entries read before any JSON error.
 */
package com.synorel.sigilo.cloud;

import com.synorel.sigilo.dbo.CurrentGPS;
import com.synorel.sigilo.util.ServerUrl;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.StatusLine;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentGPSCloudHelper {

    public static final String fetch_url = "https://tracking.example/gps/fetchCurrentGPS.php";

    public ArrayList<CurrentGPS> getList()
    {
        ArrayList<CurrentGPS> array = new ArrayList<CurrentGPS>();
        HttpClient httpclient = new DefaultHttpClient();

        // The URL constant is passed through ServerUrl.resolve before use.
        HttpGet httpget = new HttpGet(ServerUrl.resolve(fetch_url));

        try {

            HttpResponse response = httpclient.execute(httpget);

            StatusLine statusLine = response.getStatusLine();
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {

                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The whole body is buffered in memory; toString() then decodes it with the
                // platform default charset.
                response.getEntity().writeTo(out);
                out.close();


                        array.addAll(parseResponse(out.toString()));

            } else {
                //Closes the connection.
                response.getEntity().getContent().close();
                // The IOException is caught just below, so the caller gets an empty list instead
                // of an exception.
                throw new IOException(statusLine.getReasonPhrase());
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return array;
    }

    private ArrayList<CurrentGPS> parseResponse(String response)
    {
        ArrayList<CurrentGPS> list = new ArrayList<CurrentGPS>();
        try {
            JSONObject object = new JSONObject(response);
            JSONArray resultValues = object.getJSONArray("objects");

            // Each entry needs all six keys; a missing key or wrong type throws JSONException,
            // which ends the loop and keeps the entries added before it.
            for (int i= 0;i<resultValues.length();i++) {
                JSONObject value = resultValues.getJSONObject(i);

                long scanTime;
                double lat,lng;
                String  imei;
                int speed, secondsFromHourMeter;

                scanTime = value.getLong("scanTime");
                lat = value.getDouble("latitude");
                lng = value.getDouble("longitude");
                imei = value.getString("serial");
                speed = value.getInt("speed");
                secondsFromHourMeter = value.getInt("secondsFromHourMeter");

                CurrentGPS gp = new CurrentGPS();
                gp.scanTime =scanTime;
                gp.latitude = lat;
                gp.longitude = lng;
                gp.imei = imei;
                gp.speed = speed;
                gp.secondsFromHourMeter = secondsFromHourMeter;
                list.add(gp);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }


}
