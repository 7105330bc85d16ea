package com.synorel.sigilo.util;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs an account manager URL off the UI thread. onPreLaunch() runs before the request; the
 * listener's onCompleted(status, body, email, password) always runs after it, with the email and
 * password given to the constructor (null for the one-argument form). A request that gets no
 * answer reports status 0 and an empty body.
 */
public class AccountManagerAsyncTask extends AsyncTask<String, Void, Integer> {
    private static final int TIMEOUT_MS = 15000;

    private final AccountManagerAsyncTaskListener listener;
    private final String email;
    private final String password;
    private String response = "";

    public AccountManagerAsyncTask(AccountManagerAsyncTaskListener listener) {
        this(listener, null, null);
    }

    public AccountManagerAsyncTask(AccountManagerAsyncTaskListener listener, String email, String password) {
        this.listener = listener;
        this.email = email;
        this.password = password;
    }

    @Override
    protected void onPreExecute() {
        listener.onPreLaunch();
    }

    @Override
    protected Integer doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ServerUrl.resolve(urls[0])).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            response = in == null ? "" : read(in);
            return status;
        } catch (IOException e) {
            return 0;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Integer status) {
        listener.onCompleted(status, response, email, password);
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8").trim();
        } finally {
            in.close();
        }
    }
}
