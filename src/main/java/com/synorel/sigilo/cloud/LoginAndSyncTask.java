/*
 * Logs in to an account service with the stored email and password, then syncs the local database
 * with the cloud. login sends one GET through a Volley queue. A successful JSON reply supplies the
 * account ID and keys that build a CloudHelper, and sync then runs on a new thread. Each stage is
 * reported to the listener as a SyncProgress value. Any failure before the sync starts is reported
 * as RESULT_NO_CONNECT.
 */
package com.synorel.sigilo.cloud;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.synorel.sigilo.DatabaseHelper;
import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.util.ServerUrl;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAndSyncTask {

	/**
	 * Checked once, after the connecting notice and before connect; if it is true, RESULT_CANCEL
	 * is reported instead.
	 */
	private boolean canceled;
	private GlobalState gs;
	private DatabaseHelper myDbHelper;
	private Context context;
	/**
	 * Null until a sync finishes. It holds CloudSyncer's notification text after a success and an
	 * empty string after a failure.
	 */
	private String syncNotification;
	private CloudHelper ch;
	SyncTaskEventListener syncTaskEventListener;
	
	public LoginAndSyncTask(GlobalState gs, DatabaseHelper myDbHelper, Context context, SyncTaskEventListener syncTaskEventListener) {
		this.gs = gs;
		this.myDbHelper = myDbHelper;
		this.context = context;
		canceled = false;
		this.syncTaskEventListener = syncTaskEventListener;
	}
	
	public void login() {
		String emailAddress = gs.getEmailAddress();
		String loginPassword = gs.getLoginPassword();
		
		try {
			// Both values are URL-encoded as UTF-8, so characters such as '&' or '+' in them
			// cannot split or change the query.
			String url = ServerUrl.resolve("https://accounts.example/account/account_manager.php")+"?email="+URLEncoder.encode(emailAddress, "utf-8")+"&pass="+
					URLEncoder.encode(loginPassword,"utf-8");
			// A fresh queue is made for each login, and both listeners stop it once the single
			// request has completed.
			final RequestQueue queue = Volley.newRequestQueue(context);
			StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
			    new Response.Listener<String>() {
			        @Override
			        public void onResponse(String response) {
			            queue.stop();
			            try {
			            	// A missing key makes getString throw JSONException. No CloudHelper is
			            	// built and RESULT_NO_CONNECT is reported.
			            	JSONObject json = new JSONObject(response);
							String accountId = json.getString("account_id");
							String accessKey = json.getString("access_key");
							String secretKey = json.getString("secret_key");
							ch = new CloudHelper(accountId, accessKey, secretKey, myDbHelper);
							
							// Volley delivers responses on the main thread, so the blocking
							// connect and sync calls run on their own thread.
							Thread worker = new Thread(new Runnable() {
								
								@Override
								public void run() {
									sync();
								}
							});
							worker.start();
			            }
						catch (JSONException e) {
							e.printStackTrace();
							notifySyncProgress(SyncProgress.RESULT_NO_CONNECT);
						}
			        }
			    }, new Response.ErrorListener() {
			        @Override
			        public void onErrorResponse(VolleyError error) {
			            queue.stop();
			            notifySyncProgress(SyncProgress.RESULT_NO_CONNECT);
			        }
			    });
			queue.add(stringRequest);
		} catch (Exception e) {
			// Catches encoding errors and any other failure while building or queueing the
			// request.
			notifySyncProgress(SyncProgress.RESULT_NO_CONNECT);
		}		
	}
	
	/**
	 * Reports CONNECTING, then SYNCING once connected, then SUCCESS or FAIL. A null helper means
	 * login never produced credentials, which is reported as access denied.
	 */
	private void sync() {
		
		if (ch != null) {
			notifySyncProgress(SyncProgress.PROGRESS_SYNC_CONNECTING);
			if (!canceled) {
				if(ch.connect()) {
					notifySyncProgress(SyncProgress.PROGRESS_SYNCING);
					if(syncDatabase(ch)) {
						notifySyncProgress(SyncProgress.RESULT_SYNC_SUCCESS);
					}
					else {
						notifySyncProgress(SyncProgress.RESULT_SYNC_FAIL);
					}
				} else {
					notifySyncProgress(SyncProgress.RESULT_NO_CONNECT);
				}
			}
			else {
				notifySyncProgress(SyncProgress.RESULT_CANCEL);
			}
		}
		else {
			notifySyncProgress(SyncProgress.RESULT_SYNC_ACCESS_DENIED);
		}	
	}
	
	private boolean syncDatabase(CloudHelper ch) {
		CloudSyncer sync = new CloudSyncer(gs, myDbHelper, ch);
		boolean outVal = sync.syncDatabase();
		
		if (outVal)
			syncNotification = sync.buildSyncNotification();
		else
			syncNotification = "";

		return outVal;
	}
	
	private void notifySyncProgress(SyncProgress progress) {
		// Runs on the caller's thread: the worker thread during sync, and Volley's delivery thread
		// for login errors.
		syncTaskEventListener.syncStateChange(progress);
	}
	
	public String getSyncNotification() {
		return syncNotification;
	}
}
