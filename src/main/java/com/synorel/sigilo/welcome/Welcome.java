/*
 * Runs a step-by-step setup wizard that shows a fixed list of pages one at a time in a fragment
 * container. The state and listeners of its previous and next buttons depend on the current page
 * index. Pages can disable the next button or replace its listener, as the login page does, and
 * each navigation step reinstalls the defaults. The activity also receives account-server results,
 * stores the returned settings, and then shows a location choice, a success dialog or a failure
 * dialog.
 */
package com.synorel.sigilo.welcome;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.synorel.sigilo.GlobalState;
import com.synorel.sigilo.R;
import com.synorel.sigilo.SigiloFleetManagement;
import com.synorel.sigilo.ui.ResponsiveRelativeLayout;
import com.synorel.sigilo.util.AccountManagerAsyncTaskListener;
import com.synorel.sigilo.welcome.Authorization.ChooseLocationDialog;
import com.synorel.sigilo.welcome.Authorization.LogInFailedDialog;
import com.synorel.sigilo.welcome.Authorization.LogInFragment;
import com.synorel.sigilo.welcome.Authorization.LoginSuccessDialog;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Welcome extends FragmentActivity implements AccountManagerAsyncTaskListener{
	
	/**
	 * Index into the page list of the page now shown; every navigation path updates it before
	 * reconfiguring the buttons.
	 */
	private int CURRENT_FRAGMENT = 0;
	private Button nextButton;
	private ConnectingDialog connectingDialog;
	/**
	 * Hides the header and footer while the soft keyboard is up and shows them again when it
	 * closes.
	 */
	private ResponsiveRelativeLayout.OnSoftKeyboardListener listener = new ResponsiveRelativeLayout.OnSoftKeyboardListener() {
		
		@Override
		public void onShown() {
			Log.d("Debug", "GONE!");
			findViewById(R.id.headerLayout).setVisibility(View.GONE);
			findViewById(R.id.footerLayout).setVisibility(View.GONE);
		}
		
		@Override
		public void onHidden() {
			Log.d("Debug", "VISIBLE");
			findViewById(R.id.headerLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.footerLayout).setVisibility(View.VISIBLE);
		}
	};
	
	private final View.OnClickListener previousButtonDefaultOnClickListener = new View.OnClickListener() { 
		
		@Override
		public void onClick(View arg0) {
			changeFragments(getWelcomeFragmentList().get(getPreviousFragment()));
			CURRENT_FRAGMENT = getPreviousFragment();
			configureNavigationButtons();
		}
	};
	
	private View.OnClickListener nextButtonDefaultOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// commit() only schedules the transaction, so the new page's onCreateView runs after
			// configureNavigationButtons. This is why a page such as the login form can still
			// disable or override the button set here.
			changeFragments(getWelcomeFragmentList().get(getNextFragment()));
			CURRENT_FRAGMENT = getNextFragment();
			configureNavigationButtons();
		}
	};
	
	/**
	 * Needs nextButton to be set, which configureNavigationButtons does. The new listener stays
	 * until the next navigation reconfigures the buttons.
	 */
	public void overrideNextButtonOnClickListener(View.OnClickListener onClickListener){
		Log.d("AUTH", "NEXT BUTTON OVERRIDDEN!");
		nextButton.setOnClickListener(onClickListener);
	}
	
	public void loadNextFragmentAndResetNextButton(){
		changeFragments(getWelcomeFragmentList().get(getNextFragment()));
		CURRENT_FRAGMENT = getNextFragment();
		configureNavigationButtons();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		
		(((ResponsiveRelativeLayout)findViewById(R.id.mainLayout))).setOnSoftKeyboardListener(listener);
				
		// Starts on index 0. configureNavigationButtons runs before the queued transaction
		// executes, so nextButton already exists when the first page's view is created.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, getWelcomeFragmentList().get(CURRENT_FRAGMENT)).commit();
		configureNavigationButtons();		
	}
	
	/**
	 * Looks up both buttons again on each call and refreshes the cached nextButton. Previous is
	 * disabled at index 0 and keeps whatever listener it had. At the last index, 7 of the
	 * eight-page list, next becomes Finish.
	 */
	public void configureNavigationButtons(){
		LinkedList<WelcomeFragment> welcomeFragmentList = getWelcomeFragmentList();
		
		Button previousButton = (Button)findViewById(R.id.buttonPrev);
		nextButton = (Button)findViewById(R.id.buttonNext);
		
		//Enable or disable and set the next or previous button onClickListeners
		if(CURRENT_FRAGMENT <= 0){
			previousButton.setEnabled(false);
		}
		else{
			previousButton.setEnabled(true);
			previousButton.setOnClickListener(previousButtonDefaultOnClickListener);
		}
		
		if(CURRENT_FRAGMENT >= welcomeFragmentList.size() - 1){
			setNextButtonToFinish();
		}
		else{
			nextButton.setEnabled(true);
			nextButton.setOnClickListener(nextButtonDefaultOnClickListener);
			nextButton.setText("Next");
		}
	}
	
	private void setNextButtonToFinish(){
		nextButton.setEnabled(true);
		nextButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Welcome.this, SigiloFleetManagement.class);
				startActivity(intent);
				finish();
			}
		});
		nextButton.setText("Finish");
	}
	
	/**
	 * Passing true enables the button only when a page follows the current one, so on the last
	 * page it stays disabled. Passing false always disables it.
	 */
	public void nextButtonEnabled(Boolean okToEnable){
		if(okToEnable){
			nextButton.setEnabled(nextButtonOkToEnable());
		}
		else{
			nextButton.setEnabled(okToEnable);
		}
	}
	
	private boolean nextButtonOkToEnable(){
		return CURRENT_FRAGMENT < getWelcomeFragmentList().size() - 1;
	}
	
	/**
	 * Builds new fragment instances on every call, so each navigation step shows a freshly created
	 * page.
	 */
	private LinkedList<WelcomeFragment> getWelcomeFragmentList(){
		LinkedList<WelcomeFragment> fragmentList = new LinkedList<WelcomeFragment>();
		fragmentList.add(new TermsOfServiceFragment());
		fragmentList.add(new LogInFragment());
		fragmentList.add(new NfcStatusFragment());
		fragmentList.add(new MaintenanceInfoFragment());
		fragmentList.add(new GpsTrackerFragment());
		fragmentList.add(new UpgradeSigiloEnhancedFragment());
		fragmentList.add(new UpgradeSigiloEnterpriseFragment());
		fragmentList.add(new UpgradeSigiloEnterpriseCloudFragment());
		return fragmentList;
	}
	
	private void changeFragments(WelcomeFragment welcomeFragment){
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, welcomeFragment).commit();
	}
	
	/**
	 * Callers keep the result in range: previous is only clickable above index 0, and at the last
	 * index next acts as Finish instead.
	 */
	private int getPreviousFragment(){
		return CURRENT_FRAGMENT - 1;
	}
	
	private int getNextFragment(){
		return CURRENT_FRAGMENT + 1;
	}

	@Override
	public void onPreLaunch() {
		connectingDialog = new ConnectingDialog(this);
		connectingDialog.show();
	}

	@Override
	public void onCompleted(int responseCode, String response) {}

	/**
	 * Requires onPreLaunch to have run first, because connectingDialog is only created there.
	 */
	@Override
	public void onCompleted(int statusCode, String response, String email, String password) {
		SharedPreferences sp = getSharedPreferences("SigiloPreferences", MODE_PRIVATE);
		SharedPreferences.Editor spe = sp.edit();
		GlobalState gs = (GlobalState)getApplication();
		
		if(connectingDialog.isShowing()){
			connectingDialog.dismiss();
		}
		
		// Any status other than 200, or a 200 whose body lacks one of the fields read below, ends
		// in the failure dialog.
		switch (statusCode) {
		case 200:
			try {
				JSONObject jsonObject = new JSONObject(response);
				String restrictionLevel = jsonObject.getString("account_type");
				String useNfc = jsonObject.getString("use_nfc");
				int customizationType = jsonObject.getInt("customizationType");
				JSONArray installLocationJSONArray = jsonObject.getJSONArray("location");
				// Only the exact string "1" turns live maps on; "0", "true" or anything else
				// stores false.
				boolean hasLiveMap = jsonObject.getString("has_live_map").equals("1");	
				String liveMapAccount = jsonObject.getString("live_map_account");
				String liveMapPassword = jsonObject.getString("live_map_password");
				
				spe.putString("emailAccount", email);
				spe.putString("password", password);
				// account_type arrives as a string and is stored as the int "appLevel"; for
				// example, "2" becomes 2.
				spe.putInt("appLevel", Integer.parseInt(restrictionLevel));
				spe.putInt("customization", customizationType);
				
				spe.putBoolean("has_live_map", hasLiveMap);
				spe.putString("live_map_account", liveMapAccount);
				spe.putString("live_map_password", liveMapPassword);

				spe.commit();
				
				// When locations are returned, the same editor goes to the location dialog, which
				// adds installLocation and shows the success dialog after a choice. When none are
				// returned, "Default" is stored and the success dialog appears at once.
				if(installLocationJSONArray.length() > 0){
					String[] installLocationArray = new String[installLocationJSONArray.length()];
					for(int i = 0; i < installLocationJSONArray.length(); i++){
						installLocationArray[i] = installLocationJSONArray.getString(i);
					}
					new ChooseLocationDialog(installLocationArray, spe, getLayoutInflater(), this);
				}
				else {
					spe.putString("installLocation", "Default");
					spe.commit();
					new LoginSuccessDialog(this);
				}
			} catch (JSONException jsonEx) {
				new LogInFailedDialog(this);
				jsonEx.printStackTrace();
			}
			break;
		default:
			new LogInFailedDialog(this);
			break;

		}	
	}
	
	/**
	 * Progress dialog that cannot be cancelled; it is shown while the login request runs and
	 * dismissed in onCompleted.
	 */
	private class ConnectingDialog extends ProgressDialog {

		public ConnectingDialog(Context context) {
			super(context);
			setTitle("Logging In");
			setMessage("Authenticating With Sigilo Fleet Management");
			setCancelable(false);
		}
		
	}
	
}
