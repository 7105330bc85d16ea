/*
 * Shows the server's equipment map page inside a WebView and signs in by appending the stored
 * email and password as query parameters. onCreate reads both values from PreferenceHelper and
 * attaches a WebViewClient that toggles a loading spinner around each page load. It then enables
 * JavaScript and zoom, passes the built address through ServerUrl.resolve and loads it.
 */
package com.synorel.sigilo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.synorel.sigilo.util.PreferenceHelper;

public class ActivityViewGPSMap extends Activity {

    ProgressBar progressBarLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_gps_map);

        String email = PreferenceHelper.getEmailAddress(this);
        String password = PreferenceHelper.getLoginPassword(this);

        progressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading);

        WebView webView = (WebView) findViewById(R.id.webViewMapView);
        // The spinner is shown whenever any page starts and hidden when it finishes, so redirects
        // and links followed inside the view also toggle it. INVISIBLE keeps the spinner's layout
        // space reserved.
        webView.setWebViewClient(new WebViewClient() {

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBarLoading.setVisibility(View.VISIBLE);
            }

            public void onPageFinished(WebView view, String url) {
                progressBarLoading.setVisibility(View.INVISIBLE);
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);

        // Uri.encode percent-escapes reserved characters, so a password containing & or = stays a
        // single parameter value instead of splitting the query.
        String parameters = "email=" + Uri.encode(email) + "&password=" + Uri.encode(password);
        webView.loadUrl(com.synorel.sigilo.util.ServerUrl.resolve("https://fleetportal.example/gps/equipment_overview.php?" + parameters));

    }
}
