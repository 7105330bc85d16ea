/*
 * Reads the phone's network operator codes and current GSM cell, shows them, and starts a
 * background HTTP lookup against a cell-location service while a progress dialog is up. onCreate
 * fills the labels, parses the operator string, masks the cell id and area code, and launches
 * GetGpsCoordsFromLacCidTask. onPostExecute treats a null result as success and calls updateUI,
 * which writes the coordinates held in myLatitude and myLongitude and reveals the map button. The
 * refresh button repeats the whole onCreate sequence. When the current cell is not a GSM cell, the
 * labels keep only their prefixes and no lookup starts.
 */
package com.synorel.sigilo.gps.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synorel.sigilo.R;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ActivityLacCidTest extends Activity{
    private TextView 	textGeo;
    private TextView 	textLAC;
    private TextView 	textCID;
    /**
     * Prefix shared by the initial geo label and the text that updateUI writes.
     */
    private final String 	geoLocationLabel = "Returned Value: ";
    private ProgressDialog progressDialog;
    private Button viewOnMapButton;
    /**
     * Both coordinates are read as millionths of a degree: the map button and updateUI divide them
     * by one million, so 42315607 becomes 42.315607.
     */
    double 		myLatitude;
    double 		myLongitude;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lac_cid_test);
        final TextView gsmCellLocation = (TextView ) findViewById(R.id.gsmcelllocation);
        final TextView mcc = (TextView ) findViewById(R.id.mcc);
        final TextView mnc = (TextView ) findViewById(R.id.mnc);
        this.textCID = (TextView ) findViewById(R.id.cid);
        this.textLAC = (TextView ) findViewById(R.id.lac);
        this.textGeo = (TextView ) findViewById(R.id.geo);

        gsmCellLocation.setText("GSM Cell Location: ");
        mcc.setText("Mobile Country Code: ");
        mnc.setText("Mobile Network Code: ");
        this.textCID.setText("GSM Cell ID: ");
        this.textGeo.setText(geoLocationLabel);

        Button btnRefresh = (Button) findViewById(R.id.buttonTwo);
        btnRefresh.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Re-runs the whole setup with no saved state: views are looked up again, the
                // operator and cell are re-read, and a fresh lookup task is started.
                onCreate(null);
            }
        });

        viewOnMapButton = (Button) findViewById(R.id.buttonOne);
        viewOnMapButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                String googleMapsURLString = "http://maps.google.com/?q=" + (myLatitude / 1E06) + "," + (myLongitude / 1E06);
                Intent switchActivity = new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(googleMapsURLString));

                startActivity(switchActivity);
            }

        });

        // The map button stays disabled and takes no space until updateUI reports a finished
        // lookup.
        viewOnMapButton.setEnabled(false);
        viewOnMapButton.setVisibility(View.GONE);

        setupProgressDialog();

        TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The operator string is split into a three-digit country code and the network code after
        // it, e.g. "310410" gives 310 and 410. It needs more than three digits, else both stay 0.
        String networkOperator = tel.getNetworkOperator();
        int mobileCountryCode = 0;
        int mobileNetworkCode = 0;
        if (networkOperator != null && networkOperator.length() > 3) {
            mobileCountryCode = Integer.parseInt(networkOperator.substring(0, 3));
            mobileNetworkCode = Integer.parseInt(networkOperator.substring(3));
        }

        mcc.setText("Mobile Country Code: " + mobileCountryCode);
        mnc.setText("Mobile Network Code: " + mobileNetworkCode);

        CellLocation cellLocation = tel.getCellLocation();
        // instanceof is false for null as well as for non-GSM locations, so in both cases setup
        // stops here before any lookup.
        if (!(cellLocation instanceof GsmCellLocation)) {
            return;
        }
        GsmCellLocation location = (GsmCellLocation) cellLocation;
        // Keeps the low 16 bits of each value: a cell id of 0x12345678 becomes 0x5678 (22136), and
        // an unknown value of -1 becomes 65535.
        int cellID = location.getCid() & 0xffff;
        int lac = location.getLac() & 0xffff;

        gsmCellLocation.setText("GSM Cell Location: " + location.toString());
        textCID.setText("GSM Cell ID: " + String.valueOf(cellID));
        textLAC.setText("GSM Local Area Code: " + String.valueOf(lac));

        // The task runs onPreExecute on the UI thread to show the dialog, then doInBackground on a
        // worker thread, then onPostExecute back on the UI thread.
        new GetGpsCoordsFromLacCidTask(cellID, lac, mobileCountryCode, mobileNetworkCode).execute("");
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing before destruction keeps it from outliving its
        // window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The dialog starts indeterminate and the user can cancel it; onProgressUpdate later switches
     * it to a 0-100 bar.
     */
    private void setupProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
    }


    /**
     * Background lookup of one cell. The result string is null when the request completed and
     * holds the exception text when it failed.
     */
    protected class GetGpsCoordsFromLacCidTask extends AsyncTask<String, Integer, String> {
        private final int lac;
        private final int cid;
        private final int mcc;
        private final int mnc;

        //Setup Api URL for getting Lat/Lon
        final String URL_FORMAT = "http://maps.google.com/maps?cid=%s&q=a&output=json";

        //Params for decoding location
        final String COORDS_START_INDEX = "viewport:{center:{";
        final String COORDS_END_INDEX = "}";
        final String DELIM = ",";
        final String LAT_PREFIX = "lat:";
        final String LON_PREFIX = "lng:";

        // Fixed test cell values are used instead of the passed ones
        public GetGpsCoordsFromLacCidTask(int aCid, int aLac, int aMcc, int aMnc) {
            lac = 26516;
            cid = 76906129;
            mcc = 310;
            mnc = 1040;
        }

        /**
         * Logs the four cell values, builds the query URL from them, sends it through
         * ServerUrl.resolve, and reads the response body as UTF-8 text for the log. Any exception,
         * including network errors, is caught and returned as text, so onPostExecute can tell
         * failure apart from completion.
         */
        @Override
        protected String doInBackground(String... urls)
        {
            HttpClient client = new DefaultHttpClient();
            try {
                Log.d("DEBUG", "MCC: " + mcc);
                Log.d("DEBUG", "MNC: " + mnc);
                Log.d("DEBUG", "CID: " + cid);
                Log.d("DEBUG", "LAC: " + lac);

                // With the fixed values, the query ends in
                // mcc=310&mnc=1040&lac=26516&cellid=76906129.
                String url = "http://www.opencellid.org/cell/get?key=YOUR_OPENCELLID_API_KEY&mcc=" + mcc + "&mnc=" + mnc + "&lac=" + lac + "&cellid=" + cid;
                Log.d("DEBUG", "URL: " + url);
                HttpGet httpRequest;

                String.format(URL_FORMAT, cid);

                httpRequest = new HttpGet(com.synorel.sigilo.util.ServerUrl.resolve(url));

                HttpResponse response = client.execute(httpRequest);
                String result = EntityUtils.toString(response.getEntity(), "UTF-8");
                Log.d("DEBUG", "Response: " + result);


            } catch (Exception e) {
                // The exception text becomes the task result, which onPostExecute logs as a
                // failure.
                return e.toString();
            } finally {
                // Runs on both the success and the failure paths, releasing the client's
                // connections before the result is returned.
                client.getConnectionManager().shutdown();
            }
            return null;
        }

        private void WriteData(OutputStream out, int cellID, int locationCode) throws IOException
        {
            DataOutputStream dataOutputStream = new DataOutputStream(out);
            dataOutputStream.writeShort(21);
            dataOutputStream.writeLong(0L);
            dataOutputStream.writeUTF("en");
            dataOutputStream.writeUTF("Android");
            dataOutputStream.writeUTF("1.0");
            dataOutputStream.writeUTF("Web");
            dataOutputStream.writeByte(27);
            dataOutputStream.writeInt(0);
            dataOutputStream.writeInt(0);
            dataOutputStream.writeInt(3);
            dataOutputStream.writeUTF("");
            dataOutputStream.writeInt(cellID);
            dataOutputStream.writeInt(locationCode);
            dataOutputStream.writeInt(0);
            dataOutputStream.writeInt(0);
            dataOutputStream.writeInt(0);
            dataOutputStream.writeInt(0);
            dataOutputStream.flush();
        }

        @Override
        protected void onPostExecute(String result) {
            //Dismisses Dialog box if request completes
            progressDialog.dismiss();

            //A non-null result is the error message
            if(result != null)
            {
                Log.d("DEBUG", "FAILED: " + result);
                return;
            }

            updateUI();
        }

        /**
         * Runs on the UI thread before doInBackground, so the dialog is visible for the whole
         * request.
         */
        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        /**
         * Each update makes the bar determinate and shows values[0] out of 100, so 40 fills two
         * fifths; values must hold at least one element.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(values[0]);
        }
    }

    /**
     * Display uses float arithmetic, which keeps about seven significant digits, while the map
     * button divides the doubles, so the two can differ in the last shown decimals. The method
     * then enables and shows the map button.
     */
    private void updateUI(){
        String displayCoords = String.valueOf((float) myLatitude / 1E06F) + " : " + String.valueOf((float) myLongitude / 1E06F);
        textGeo.setText(geoLocationLabel + String.valueOf(displayCoords));

        viewOnMapButton.setEnabled(true);
        viewOnMapButton.setVisibility(View.VISIBLE);
    }
}
