/*
 * Hosts the app's main screen: a navigation drawer whose rows swap fragments in the content frame,
 * plus an action-bar badge showing the stored balance or token count. onCreate builds the drawer,
 * opens Home or a screen named by notification extras, and starts background tasks for the update
 * check, push registration and launch counting. Each onResume can show the rate-this-app popup,
 * the promo screen or a social-like prompt, refreshes the access token when due and reloads the
 * balance. Results of the network tasks land in the shared preferences held by Utils, which
 * onPrepareOptionsMenu and the currency dialog read back. A session rejected by the server ends in
 * forceLogout, which clears those preferences and returns to the welcome screen.
 */
package com.jalsafen.screen;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.CurrencyPointsDialog;
import com.custom.NativeX;
import com.custom.WebService;
import com.custom.WebServiceResponse;
import com.facebook.Session;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.jalsafen.screen.adapter.MenuListAdapter;
import com.jalsafen.screen.adapter.SeparateListAdapter;
import com.jalsafen.screen.constants.AppConstants;
import com.jalsafen.screen.fragments.EarnMoreFragment;
import com.jalsafen.screen.fragments.HelpFragment;
import com.jalsafen.screen.fragments.LockFragment;
import com.jalsafen.screen.fragments.LogOutFragment;
import com.jalsafen.screen.fragments.MyAccountFragement;
import com.jalsafen.screen.fragments.RewardsFragment;
import com.jalsafen.screen.fragments.SweepstakesFragment;
import com.jalsafen.screen.fragments.TrialPayFragment;
import com.jalsafen.screen.utils.Utils;

import java.util.List;

import org.json.JSONObject;

public class MainActivity extends Activity {

	/**
	 * Set in onCreate to the newest instance; selectMenuItem goes through it, so that static call
	 * only works after an onCreate has run.
	 */
	public static MainActivity m_objMainActivity;
	
	/**
	 * Each fragment is created once per activity and reused by selectItem, so arguments put on
	 * rewardsFragment or sweepstakesFragment from notification extras stay on that instance for
	 * later taps.
	 */
	Fragment homeFragment = new TrialPayFragment();

	Fragment lockSettingsFragment = new LockFragment();
	Fragment earnMoreFragment = new EarnMoreFragment();
	Fragment myAccountFragment = new MyAccountFragement();
	Fragment helpFragment = new HelpFragment();

	Fragment rewardsFragment = new RewardsFragment();
	Fragment sweepstakesFragment = new SweepstakesFragment();

	DrawerLayout mDrawerLayout;
	ListView mDrawerList;
	ActionBarDrawerToggle mDrawerToggle;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;

	GoogleCloudMessaging gcm;
	/**
	 * Holds the ID read in onCreate or the one returned by RegisterBackgroundTask; an empty string
	 * means no valid registration.
	 */
	public static String regid;

	ProgressDialog pdia;

	LinearLayout app_update_layout;
	Button appupdate_button;

	/**
	 * Keys in the separate preferences file returned by getGCMPreferences, used only by the
	 * registration methods.
	 */
	public static String PROPERTY_APP_VERSION = "appVersion";
	public static String PROPERTY_REG_ID = "registration_id";
	public static String PROPERTY_ON_SERVER_EXPIRATION_TIME = "onServerExpirationTimeMs";
	/**
	 * 1000 * 3600 * 24 * 7 = 604,800,000 ms, seven days, which still fits in an int before it is
	 * widened to long.
	 */
	static long REGISTRATION_EXPIRY_TIME_MS = 1000 * 3600 * 24 * 7;

	/**
	 * Non-null only while the rate dialog is up; showAppRaterPopup checks it so repeated resumes
	 * don't stack copies, and every button sets it back to null.
	 */
	static Dialog m_rateThisAppDialog = null;

	/*Currently Using Menu*/
	MenuListAdapter[] listadapter = new MenuListAdapter[4];
	SeparateListAdapter mMenuAdapter;
	/**
	 * header, title, icon and icon_right run in parallel: index i of each describes drawer section
	 * i, and each inner icon array must be as long as the matching title array.
	 */
	String[] header;
	String[][] title;
	int[][] icon;
	int[][] icon_right;

	/*For Currency*/
	Dialog currency_points_dialog;
	/**
	 * True means the next onResume counts as a return from the background and may run the like
	 * prompt; onResume clears it after doing so.
	 */
	private static final String KEY_APP_IN_BACKGROUND = "AppInBackground";
	private FinishReceiver finishReceiver;
	/*Currency Points*/
	AnimationDrawable refreshAnimation;
	TextView currency_availablePointsTxt, currency_pendingPointsText;
	ListView list_currency_notifications;
	/**
	 * Static so the guard in refreshToken holds across activity instances: non-null while a
	 * refresh request is in flight.
	 */
	static private refreshTokenAsync m_objrefreshTokenAsync;
	/**
	 * True while the sweepstakes screen is shown; onPrepareOptionsMenu then shows the token count
	 * instead of the point balance.
	 */
	static private boolean sweeps_header = false; 
	/* Set when opened from a push notification; skips the startup popups on the next resume */
	private static boolean bIsPNPH = false;

	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		m_objMainActivity = this;

		finishReceiver = new FinishReceiver();
		registerReceiver(finishReceiver, new IntentFilter("PERKSCREEN.ACTION_FINISH"));
		// Marking the app as backgrounded on every create lets the first onResume after launch run
		// the like check.
		Utils.editor.putBoolean(KEY_APP_IN_BACKGROUND, true).commit();

		/*Check For App Update*/
		app_update_layout = (LinearLayout)findViewById(R.id.appupdate_layout);
		appupdate_button = (Button)findViewById(R.id.appupdatebutton);
		// UpdateCheck's onPostExecute uses app_update_layout and appupdate_button, so both views
		// are looked up before the task starts.
		new UpdateCheck().execute();

		// mDrawerTitle keeps the title from launch; onDrawerOpened puts it back in the action bar.
		mTitle = mDrawerTitle = getTitle();

		header = new String[] {"PERK SCREEN","REDEEM","MORE FROM PERK","ACCOUNT"};
		title = new String[][] {
				new String[] { "Home", "Lock Settings"},
				new String[] { "Rewards", "Sweepstakes"},
				new String[] { "Install Apps and Get Points", "Earn More"},
				new String[] { "My Account", "Help", "About", "Log Out"},

		};
		icon = new int[][] {
				new int[] { R.drawable.btn_home, R.drawable.btn_settings}, 
				new int[] { R.drawable.btn_rewards, R.drawable.btn_sweepstakes},
				new int[] { R.drawable.btn_earnpoints, R.drawable.btn_earnpoints },
				new int[] { R.drawable.btn_myaccount, R.drawable.btn_help, R.drawable.btn_about, R.drawable.btn_logout},

		};
		/*Currency Points*/
		icon_right = new int[][] {
				new int[2] ,
				new int[]{ R.drawable.ico_spendpoints, R.drawable.ico_spendtokens },
				new int[2],
				new int[4]  
		};

		/*Currently Using Menu*/
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);  
		mDrawerList = (ListView) findViewById(R.id.listview_drawer);

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		mMenuAdapter = new SeparateListAdapter(this);
		// Add Sections
		for(int i=0;i<header.length;i++){
			listadapter[i] = new MenuListAdapter(MainActivity.this, title[i], icon[i], icon_right[i]);
			mMenuAdapter.addSection(header[i], listadapter[i]);
		}
		mDrawerList.setAdapter(mMenuAdapter);

		// Set the list's click listener
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,
				R.string.drawer_open, R.string.drawer_close) {

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				getActionBar().setTitle(mDrawerTitle);		
				super.onDrawerOpened(drawerView);
			}
		};

		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// After a recreation the fragment manager restores the previous screen, so Home is only
		// opened on a fresh start.
		if (savedInstanceState == null) {
			selectItem(1);			
		}

		gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
		// Returns an empty string when no ID is stored, the versionCode changed or the stored
		// expiry passed; in that case a new registration starts, and otherwise the stored ID is
		// sent to the server again on every create.
		regid = getRegistrationId(getApplicationContext());

		if (regid.length() == 0) {
			registerBackground();
		} else {
			new SendRegId().execute(regid);
		}

		// Counts creates. onResume shows the rate popup when the count is exactly 4, 10 or 100,
		// depending on the last answer, and each rate button sets it back to 0.
		int _launchCount = Utils.sharedPreferences.getInt("launch_count", 0);
		_launchCount++;

		Utils.editor.putInt("launch_count", _launchCount);
		Utils.editor.commit();

		/*Open the screen requested by a push notification*/
		Bundle args;
		Intent getIntent = getIntent();
		// The extras are checked in order and the first match wins. Setting bIsPNPH makes the next
		// onResume skip the rate, promo and like checks.
		if (getIntent.hasExtra("earnmore")) {
			bIsPNPH = true;
			
			// On a fresh start selectItem(1) has already committed Home, so this screen goes on
			// the back stack above it and Back returns to Home.
			_fragmentTransition(earnMoreFragment, "earn");
			Utils.trackEvent("menu_earn_more");
			getActionBar().setTitle("Earn More");
		} else if (getIntent.hasExtra("nativex")) {
			bIsPNPH = true;
			openNativeX();
		} else if (getIntent.hasExtra("giftcards")) {
			bIsPNPH = true;
			if(getIntent.hasExtra("giftcardid")) {
				args = new Bundle();
				args.putString("giftcardid", getIntent.getStringExtra("giftcardid"));
				rewardsFragment.setArguments(args);
			}
			_fragmentTransition(rewardsFragment, "rewards");
			Utils.trackEvent("menu_rewards");
			getActionBar().setTitle("Rewards");
		} else if (getIntent.hasExtra("rewards")) {
			bIsPNPH = true;
			if(getIntent.hasExtra("rewardid")) {
				args = new Bundle();
				args.putString("rewardid", getIntent.getStringExtra("rewardid"));
				rewardsFragment.setArguments(args);
			}
			_fragmentTransition(rewardsFragment, "rewards");
			Utils.trackEvent("menu_rewards");
			getActionBar().setTitle("Rewards");
		} else if (getIntent.hasExtra("sweepstakes")) {
			bIsPNPH = true;
			if(getIntent.hasExtra("sweepstakeid")) {
				args = new Bundle();
				args.putString("sweepstakeid", getIntent.getStringExtra("sweepstakeid"));
				sweepstakesFragment.setArguments(args);
			}
			_fragmentTransition(sweepstakesFragment, "sweepstakes");
			Utils.trackEvent("menu_sweepstakes");
			getActionBar().setTitle("Sweepstakes");
			// Set directly because this path skips selectItem, so the menu badge shows tokens for
			// the sweepstakes screen.
			sweeps_header = true;
		} else {
			bIsPNPH = false;
		}
		
		new checkforNativeX().execute();
		
		//Track New Visit/Return Visit
		if (isReturnVisitUser()) {
			Utils.trackEvent("android-perk-screen-returnvisit");
		} else {
			Utils.trackEvent("android-perk-screen-newvisit");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The app icon toggles the drawer
		if (item.getItemId() == android.R.id.home) {
			// The home icon acts as a toggle: it closes an open drawer and otherwise opens it.
			if(mDrawerLayout.isDrawerOpen(mDrawerList)){
				mDrawerLayout.closeDrawer(mDrawerList);
			}
			else{
				mDrawerLayout.openDrawer(mDrawerList);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			selectItem(position);
		}
	}

	/** Swaps fragments in the main content view */
	private void selectItem(int position){
		// The old flag is kept so the menu is rebuilt only when the badge has to switch between
		// tokens and points.
		boolean nCurrentHeader = sweeps_header;
		sweeps_header = false;
		// The case numbers match the titles from onCreate counted with one header row before each
		// section: Home 1, Lock Settings 2, Rewards 4, Sweepstakes 5, Install Apps 7, Earn More 8,
		// My Account 10, Help 11, About 12, Log Out 13. Positions 0, 3, 6 and 9 have no case.
		switch(position){
			/*About*/
			case 12: 
				// About opens a separate activity instead of a fragment, so the back stack is left
				// alone.
				Intent intentAbout = new Intent(MainActivity.this, About_Activity.class);
				startActivity(intentAbout);
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				/*Track Event For About*/
				Utils.trackEvent("menu_about");
				break;

			/*Log Out*/
			case 13: 
				FragmentTransaction ft_logout = getFragmentManager().beginTransaction();
				DialogFragment newFragment = new LogOutFragment();
				// Log Out shows a dialog fragment; what the logout does is left to LogOutFragment.
				newFragment.show(ft_logout, "logout_dialog");

				/*Track Event For Logout*/
				Utils.trackEvent("menu_logout");
				break;

				/*Home*/
			case 1: _fragmentTransition(homeFragment, "home");
			Utils.trackEvent("menu_home");	
			getActionBar().setTitle("Perk Screen");
			break;

			/*Lock Settings*/
			case 2: _fragmentTransition(lockSettingsFragment, "lock");
			Utils.trackEvent("menu_lock_settings");	
			getActionBar().setTitle("Lock Settings");
			break;

			/*Rewards*/
			case 4: _fragmentTransition(rewardsFragment, "rewards");
			Utils.trackEvent("menu_rewards");
			getActionBar().setTitle("Rewards");
			break;

			/*Sweepstakes*/
			case 5: _fragmentTransition(sweepstakesFragment, "sweepstakes");
			Utils.trackEvent("menu_sweepstakes");
			getActionBar().setTitle("Sweepstakes");
			sweeps_header = true;
			break;

			/*Install Apps and Get Points*/
			case 7:
			Utils.trackEvent("menu_install_apps_and_get_points");
			openNativeX();
			break;

			/*Earn More*/
			case 8: _fragmentTransition(earnMoreFragment, "earn");
			Utils.trackEvent("menu_earn_more");	
			getActionBar().setTitle("Earn More");
			break;

			/*My Account*/	
			case 10: _fragmentTransition(myAccountFragment, "myaccount");
			Utils.trackEvent("menu_my_account");
			getActionBar().setTitle("My Account");			
			break;

			/*Help*/
		case 11: _fragmentTransition(helpFragment, "help");
		Utils.trackEvent("menu_help");
		getActionBar().setTitle("Help");
		break;
		}

		// This runs for every position, including those with no case, so a tap on any row closes
		// the drawer.
		mDrawerList.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mDrawerList);
		if(nCurrentHeader != sweeps_header){
			invalidateOptionsMenu();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggle
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Keeps mTitle in step with the action bar for titles set through the framework's setTitle
		// path.
		mTitle = title;
		getActionBar().setTitle(mTitle);		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only a move out of the app sets the flag; moving to another of this package's activities
		// leaves it false, so the like prompt doesn't run on the way back.
		if( isApplicationBroughtToBackground(MainActivity.this)) {
			Utils.editor.putBoolean(KEY_APP_IN_BACKGROUND, true).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(!bIsPNPH){
			// Each tier needs the exact count, no earlier "Rate now" (dontshowagain) and the flag
			// saved by the last answer. Example: a fresh install reaches launch_count 4 on its
			// fourth create with fresh still at its default of true, so the popup appears. After
			// "Ask me later" the count restarts at 0 and the popup returns at 10.
			if (Utils.sharedPreferences.getInt("launch_count", 0) == 4 && !Utils.sharedPreferences.getBoolean("dontshowagain", false) && Utils.sharedPreferences.getBoolean("fresh", true)) {
				showAppRaterPopup(Utils.editor);
			} else if (Utils.sharedPreferences.getInt("launch_count", 0) == 10 && !Utils.sharedPreferences.getBoolean("dontshowagain", false) && Utils.sharedPreferences.getBoolean("askmelater", false)) {
				showAppRaterPopup(Utils.editor);
			} else if (Utils.sharedPreferences.getInt("launch_count", 0) == 100 && !Utils.sharedPreferences.getBoolean("dontshowagain", false) && Utils.sharedPreferences.getBoolean("nothanks", false)) {
				showAppRaterPopup(Utils.editor);
			} else {
				// isFirstTime returns true only once, so the promo screen opens once and the like
				// check waits until a later resume.
				if(isFirstTime()) {
					Intent intent = new Intent(MainActivity.this, Promo_Activity.class);
					startActivity(intent);
				} else {
					// The default is true, so a missing flag counts as a return from the
					// background.
					boolean comingFromBackground = Utils.sharedPreferences.getBoolean(KEY_APP_IN_BACKGROUND, true);
					if(comingFromBackground) {
						FBLikeOverlayActivity.checkForFBLike(MainActivity.this);
						Utils.editor.putBoolean(KEY_APP_IN_BACKGROUND, false).commit();
					}
				}
			} 
		}
		// Cleared here so a screen opened from a notification suppresses the popups for only one
		// resume.
		bIsPNPH = false;
		/*Token Refresh*/
		refreshToken();
		new GetCurrencyPoints().execute();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// With one entry left, popping would leave the content frame empty, so the activity
		// finishes instead.
		if(getFragmentManager().getBackStackEntryCount() == 1) {
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	/*GCM Method*/
	private String getRegistrationId(Context context) {
		SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.length() == 0) {
			registrationId = "";
		} else {
			// Integer.MIN_VALUE as the default makes an ID stored without a version count as a
			// mismatch.
			int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
			int currentVersion = getAppVersion(context);
			if (registeredVersion != currentVersion || isRegistrationExpired()) {
				registrationId = "";
			}
		}
		return registrationId;
	}

	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			// Looking up this app's own package is expected to succeed, so a failure is turned
			// into an unchecked exception instead of a fallback value.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private void registerBackground() {
		new RegisterBackgroundTask().execute();
	}

	private void setRegistrationId(Context context, String regId) {
		SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// The expiry is saved next to the ID and version; getRegistrationId throws the ID away
		// once this time has passed.
		long expirationTime = System.currentTimeMillis() + REGISTRATION_EXPIRY_TIME_MS;
		editor.putLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, expirationTime);
		editor.commit();
	}

	private boolean isRegistrationExpired() {
		SharedPreferences prefs = getGCMPreferences(getApplicationContext());
		long expirationTime = prefs.getLong(PROPERTY_ON_SERVER_EXPIRATION_TIME, -1);
		// A missing expiry reads as -1, which is always in the past, so such an ID counts as
		// expired.
		return System.currentTimeMillis() > expirationTime;
	}

	private SharedPreferences getGCMPreferences(Context context) {
		// The file is named after this class's simple name and is kept apart from the preferences
		// in Utils.
		return getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	private class RegisterBackgroundTask extends AsyncTask<Void, Void, String> {
		String msg = "";

		@Override
		protected String doInBackground(Void... params) {
			try {
				// The field is set in onCreate, but it is fetched again here if it is null.
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
				}
				regid = gcm.register("YOUR_GCM_SENDER_ID");
				msg = regid;

				// Saving the ID with the current version and a new expiry lets getRegistrationId
				// accept it on later launches.
				setRegistrationId(getApplicationContext(), regid);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// If registration throws, msg stays empty and onPostExecute sends nothing.
			return msg;
		}

		@Override
		protected void onPostExecute(String msg) {			
			if (msg.length() > 0) {
				new SendRegId().execute(msg);
			}
		}
	}

	private class SendRegId extends AsyncTask<String, Void, WebServiceResponse> {
		@Override
		protected WebServiceResponse doInBackground(String... params) {
			WebServiceResponse response;
			String dev_reg_id = params[0];
			String server_url = AppConstants.GCM_REG_TOKEN;
			try {
				// Form-encoded body sent by POST; the response isn't read, so a failed send only
				// prints a stack trace.
				String strParams = "registration_id=" + dev_reg_id + "&device_type=perk_aphone_locker&device_id=" + Utils.deviceId;
				response = WebService.postAPIResponse(server_url, strParams, true);
			} catch (Exception e) {
				e.printStackTrace();
				response = null;
			}
			return response;
		}
	}

	/**
	 * editor is the Utils editor passed in by onResume; each button writes one of the flag sets
	 * onResume checks and resets launch_count to 0.
	 */
	private void showAppRaterPopup(final SharedPreferences.Editor editor) {
		if (m_rateThisAppDialog == null) {
			ContextThemeWrapper _wrapper = new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);

			m_rateThisAppDialog = new Dialog(_wrapper);
			m_rateThisAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View feedbackView = inflater.inflate(R.layout.rate_the_app, null);
			m_rateThisAppDialog.setContentView(feedbackView);
			// Neither Back nor an outside touch can dismiss the popup, so one of the three buttons
			// must be used.
			m_rateThisAppDialog.setCancelable(false);
			m_rateThisAppDialog.setCanceledOnTouchOutside(false);
			ImageView ratenow = (ImageView)m_rateThisAppDialog.findViewById(R.id.iv_rate_the_app_rateNow);

			Button _askmelater = (Button)m_rateThisAppDialog.findViewById(R.id.btn_rate_the_app_askmelater);
			Button _nothanks = (Button)m_rateThisAppDialog.findViewById(R.id.btn_rate_the_app_noThanks);
			ratenow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
						try {			    
							// The market: link is tried first; if no app handles it, the web page
							// link is tried.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
						} catch (android.content.ActivityNotFoundException anfe) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
						}

						if (editor != null) {
							editor.putBoolean("dontshowagain", true);
							editor.putBoolean("nothanks", false);
							editor.putBoolean("askmelater", false);
							editor.putBoolean("fresh", false);
							// With dontshowagain true, none of the three conditions in onResume
							// can hold again, so the popup is gone for good.
							editor.putInt("launch_count", 0);
							editor.commit();
						}
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), "Couldn't launch the market", Toast.LENGTH_SHORT).show();

						if (editor != null) {
							editor.putBoolean("dontshowagain", false);
							editor.putBoolean("nothanks", false);
							editor.putBoolean("askmelater", false);
							editor.putBoolean("fresh", true);
							editor.putInt("launch_count", 0);
							editor.commit();
						}						
					}

					m_rateThisAppDialog.dismiss();
					m_rateThisAppDialog = null;
				}
			});

			_askmelater.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (editor != null) {
						// With askmelater set and the count at 0, the popup returns on the tenth
						// create from now.
						editor.putInt("launch_count", 0);
						editor.putBoolean("dontshowagain", false);
						editor.putBoolean("nothanks", false);
						editor.putBoolean("askmelater", true);
						editor.putBoolean("fresh", false);
						editor.commit();
					}					
					m_rateThisAppDialog.dismiss();
					m_rateThisAppDialog = null;
				}
			});

			_nothanks.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (editor != null) {
						// With nothanks set, the popup returns only when the count reaches 100.
						editor.putInt("launch_count", 0);
						editor.putBoolean("dontshowagain", false);
						editor.putBoolean("askmelater", false);
						editor.putBoolean("fresh", false);
						editor.putBoolean("nothanks", true);
						editor.commit();
					}
					m_rateThisAppDialog.dismiss();
					m_rateThisAppDialog = null;
				}
			});

			m_rateThisAppDialog.show();
		}
	}

	private boolean isFirstTime() {
		boolean ranBefore = false;
		// getPreferences is scoped to this activity and is separate from both the Utils
		// preferences and the registration file.
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);

		ranBefore = preferences.getBoolean("RanBefore", false);
		// The first call writes the flag and returns true; every later call returns false.
		if (!ranBefore) {
			/* first time */
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("RanBefore", true);
			editor.commit();
		}
		return !ranBefore;
	}

	private boolean isReturnVisitUser() {
		boolean ranBefore = false;
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);

		// Uses the same logic as isFirstTime with its own key, but returns the stored value: false
		// on the first call and true after that.
		ranBefore = preferences.getBoolean("ReturnVisitUser", false);
		if (!ranBefore) {
			/* first time */
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("ReturnVisitUser", true);
			editor.commit();
		}

		return ranBefore;
	}

	private boolean refreshTokenLookup() {
		boolean _isExpired = false;

		// A missing or zero expiry counts as expired, so a stored user with no token data gets a
		// refresh attempt.
		if (Utils.sharedPreferences.getLong("prefExpires_in", 0) == 0 || Utils.sharedPreferences.getLong("prefExpires_in", 0) == 0)
			_isExpired = true;
		else {
			// Elapsed seconds since the token was saved in refreshTokenAsync.onPostExecute.
			long tempprefSystemSeconds = (System.currentTimeMillis() - Utils.sharedPreferences.getLong("prefSystemMills", 0)) / 1000;
			// Refresh five days (in seconds) before the token expires
			long tempprefExpires_in = Utils.sharedPreferences.getLong("prefExpires_in", 0) - 432000L;

			// Example: an expires_in of 1,209,600 s (14 days) gives a threshold of 777,600 s, so a
			// refresh starts from nine days after the token was saved.
			if (tempprefSystemSeconds >= tempprefExpires_in) {
				_isExpired = true;
			} else {
				_isExpired = false;
			}
		}
		return _isExpired;
	}

	void refreshToken() {
		// An empty user ID means nobody is logged in, so no refresh is tried.
		if (Utils.sharedPreferences.getString("prefUserId", "").length() > 0 && m_objrefreshTokenAsync == null) {
			if (refreshTokenLookup()) {
				m_objrefreshTokenAsync = new refreshTokenAsync();
				m_objrefreshTokenAsync.execute();
			}
		}
	}

	private class refreshTokenAsync extends AsyncTask<WebServiceResponse, Void, WebServiceResponse> {

		@Override
		protected WebServiceResponse doInBackground(WebServiceResponse... params) {
			WebServiceResponse response;
			try 
			{
				StringBuffer getparams = new StringBuffer();
				// Form body for a refresh_token grant that sends the stored refresh token and the
				// device identity; it is posted to the login URL.
				getparams.append("grant_type=").append("refresh_token").append("&");
				getparams.append("refresh_token=").append(Utils.sharedPreferences.getString("prefRefreshAccess_token", "")).append("&");
				getparams.append("client_id=").append("YOUR_CLIENT_ID").append("&");
				getparams.append("client_secret=").append("YOUR_CLIENT_SECRET").append("&");
				getparams.append("device_type=").append("perk_aphone_locker").append("&");
				getparams.append("device_id=").append(Utils.deviceId);

				response = WebService.postAPIResponse(AppConstants.LOGIN_URL, getparams.toString(), true);
			}catch(Exception e) 
			{
				e.printStackTrace();
				response = null;
			}

			return response;
		}

		@Override
		protected void onPostExecute(WebServiceResponse result) {
			// Clearing the handle first lets the next onResume start another refresh if one is
			// needed, also after a failed one.
			m_objrefreshTokenAsync = null;
			try
			{
				JSONObject jObject = new JSONObject(result.responseString);
				if (jObject.has("error") && jObject.has("error_description")) {
					// Only this exact error pair forces a logout. Other errors leave the stored
					// tokens as they are, so a later resume tries again.
					if (jObject.getString("error") != null && jObject.getString("error").equalsIgnoreCase("invalid_grant") && jObject.getString("error_description") != null && jObject.getString("error_description").equalsIgnoreCase("Invalid refresh token")) {
						forceLogout();
					}
				} else {
					String accessJson = jObject.getString("access_token");
					String refreshTokenJson = jObject.getString("refresh_token");

					Utils.editor.putString("prefAccess_token", accessJson);
					Utils.editor.putString("prefRefreshAccess_token", refreshTokenJson);

					// expires_in is stored in seconds together with the save time in milliseconds;
					// refreshTokenLookup combines the two.
					Utils.editor.putLong("prefExpires_in", Long.parseLong(jObject.getString("expires_in")));
					Utils.editor.putLong("prefSystemMills", System.currentTimeMillis());
					Utils.editor.commit();

					// A null result or a malformed body throws inside this try; the empty catch
					// leaves the stored tokens unchanged.
					Utils.setCurrencyPerkOS();
				}
			}catch(Exception e)
			{}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The badge lives in the action view of item_text; this method rebuilds it each time
		// invalidateOptionsMenu is called.
		MenuItem item = menu.findItem(R.id.item_text);
		TextView points = (TextView)item.getActionView().findViewById(R.id.currency);
		if(sweeps_header){
			points.setBackgroundResource(R.drawable.currency_token);
			
			int actual_tokens = Integer.parseInt(Utils.sharedPreferences.getString("perkTokens", "0"));
			// Values above 9999 use 12sp instead of 17sp so they fit. Above 999,999 the figure is
			// shown in thousands: 1,234,567 becomes 1234 plus "k", with integer division dropping
			// the remainder.
			if (actual_tokens > 9999) {
				points.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			} else {
				points.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			}
			
			if (actual_tokens > 999999) {
				int final_tokens = actual_tokens/1000;
				points.setText(final_tokens+"k");
			} else {
				points.setText(Utils.sharedPreferences.getString("perkTokens", "0"));
			}
		} else {
			points.setBackgroundResource(R.drawable.currency);
			
			// The balance defaults to 100 when nothing is stored yet, while tokens default to 0.
			int actual_points = Integer.parseInt(Utils.sharedPreferences.getString("perkBalance", "100"));
			if (actual_points > 9999) {
				points.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			} else {
				points.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			}
			
			if (actual_points > 999999) {
				int final_points = actual_points/1000;
				points.setText(final_points+"k");
			} else {
				points.setText(Utils.sharedPreferences.getString("perkBalance", "100"));
			}
		}
		final TextView notification = (TextView)item.getActionView().findViewById(R.id.notification_counter);
		// The counter shows only for a stored count other than "0" or empty, and stays hidden
		// while the currency dialog is open.
		if(!Utils.sharedPreferences.getString("notificationCount", "0").equals("0") && !Utils.sharedPreferences.getString("notificationCount", "0").equals("")) {
			if(currency_points_dialog != null && currency_points_dialog.isShowing()) {
				notification.setVisibility(View.GONE);
			} else {
				notification.setVisibility(View.VISIBLE);
				notification.setText(Utils.sharedPreferences.getString("notificationCount", "0"));
			}
		} else {
			notification.setVisibility(View.GONE);
		}
		// The listener is set again on each prepare because the action view is rebuilt. A tap
		// clears the stored count to "0" so the badge stays hidden after the next rebuild.
		points.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				notification.setVisibility(View.GONE);
				Utils.editor.putString("notificationCount", "0");
				Utils.editor.commit();
				try {
					btnCurrency_Click();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return super.onPrepareOptionsMenu(menu);
	}

	private void btnCurrency_Click() {
		Utils.trackEvent("Currency Menu Tap");
		// Logged-out users are sent to the Facebook login activity instead of the dialog.
		if(Utils.isUserLoggedIn()) {
			if(Utils.isNetworkAvailable(MainActivity.this)) {
				CurrencyPointsDialog mCurrencyPointsDialog = new CurrencyPointsDialog();
				// Any dialog still showing is dismissed first, so the static handle in
				// CurrencyPointsDialog always points at the one on screen.
				if(CurrencyPointsDialog.currency_points_dialog != null && CurrencyPointsDialog.currency_points_dialog.isShowing()) {
					CurrencyPointsDialog.currency_points_dialog.dismiss();
				}
				mCurrencyPointsDialog.showCurrencyPointsDialog(MainActivity.this);
				// Keeping the dialog and its two text fields lets GetCurrencyPoints update the
				// figures while it is open and lets onPrepareOptionsMenu hide the counter.
				currency_points_dialog = CurrencyPointsDialog.currency_points_dialog;
				currency_availablePointsTxt = (TextView) currency_points_dialog.findViewById(R.id.availablePointsTxt);
				currency_pendingPointsText = (TextView) currency_points_dialog.findViewById(R.id.pendingPointsText);
			} else {
				Toast.makeText(MainActivity.this, "You don't have active data connection!", Toast.LENGTH_SHORT).show();
			}
		} else {
			Intent intent = new Intent(getApplicationContext(), com.facebook.LoginActivity.class);
	        startActivity(intent);
		}
		
	}

	private class GetCurrencyPoints extends AsyncTask<String, Void, WebServiceResponse> {
		@Override
		protected WebServiceResponse doInBackground(String... params) {
			WebServiceResponse response;
			try {
				String loggedInUserID = Utils.sharedPreferences.getString("prefUserId", "");
				String loginAccessToken = Utils.sharedPreferences.getString("prefAccess_token", "");
				StringBuffer geturl = new StringBuffer();
				// The URL is path-style: the user ID, then the token, device type and device ID,
				// each as a path segment after its own label.
				geturl.append(AppConstants.GET_CURRENCY_URL).append(loggedInUserID).append("/").append("token/").append(loginAccessToken).append("/");
				geturl.append("device_type/").append("perk_aphone_locker").append("/");
				geturl.append("device_id/").append(AppConstants.kDeviceID);
				response = WebService.getAPIResponse(geturl.toString());
			} catch(Exception e) 
			{
				e.printStackTrace();
				response = null;
			}
			return response;
		}

		@Override
		protected void onPostExecute(WebServiceResponse result) {
			if(Utils.isNetworkAvailable(MainActivity.this)) {
				// A 401 means the session is gone, so the user is logged out. Other failures,
				// including a null result, leave the stored values alone.
				if(result != null && result.responseStatusCode == 401) {
					forceLogout();
				} else {
					if(result != null) {
						try {
							JSONObject jObject = new JSONObject(result.responseString);
							if (jObject.has("error")) {
								String errorDesc = jObject.getString("error_description");
								// The description must match this text exactly; refreshToken still
								// only acts if refreshTokenLookup also says the token is due.
								if(errorDesc.equals("The access token provided has expired.")) {
									refreshToken();
								}
							} else {
								String availablePerk = jObject.getString("availableperks");
								String availableToken = jObject.getString("availabletokens");
								String pendingPerk = jObject.getString("pendingperks");
								String notificationCount = jObject.getString("notificationCount");
								String perk_available_currency = "0";
								String perk_available_token = "";
								String perk_pending_currency = "0";
								String perk_notification = "";

								// Empty fields keep the defaults: "0" for points so parseInt
								// succeeds, and an empty string for tokens and the notification
								// count.
								if(!availablePerk.equals(""))
									perk_available_currency = availablePerk;

								if(!availableToken.equals(""))
									perk_available_token = availableToken;

								if(!pendingPerk.equals(""))
									perk_pending_currency = pendingPerk;

								if(!notificationCount.equals(""))
									perk_notification = notificationCount;

								int i = Integer.parseInt(perk_available_currency);
								int j = Integer.parseInt(perk_pending_currency);

								// The badge balance is available plus pending: "250" and "40" are
								// stored as "290", while the dialog shows the two parts
								// separately.
								int r = i + j;
								String perk_currency = String.valueOf(r);
								Utils.editor.putString("referralCode", jObject.getString("referral_id"));
								Utils.editor.putString("perkBalance", perk_currency);
								Utils.editor.putString("notificationCount", perk_notification);
								Utils.editor.putString("perkAvailableCurrency", perk_available_currency);
								Utils.editor.putString("perkPendingCurrency", perk_pending_currency);
								Utils.editor.putString("perkTokens", perk_available_token);

								Utils.editor.putString("prefFirstName", jObject.getString("firstName"));
								Utils.editor.putString("prefLastName", jObject.getString("lastName"));
								Utils.editor.commit();

								// The open dialog is updated in place; otherwise only the badge is
								// refreshed by invalidateOptionsMenu.
								if(currency_points_dialog != null && currency_points_dialog.isShowing()) {
									_setCurrencyValues();
								}
								invalidateOptionsMenu();
								Utils.setCurrencyPerkOS();
							}
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				Toast.makeText(getApplicationContext(), "You don't have an active data connection!", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first keeps repeated calls from adding the same items twice.
		menu.clear();

		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Called only while the currency dialog is showing, after btnCurrency_Click has set both text
	 * fields. It uses the same size and thousands rules as the badge, at 13sp and 16sp.
	 */
	private void _setCurrencyValues() {
		int actual_points = Integer.parseInt(Utils.sharedPreferences.getString("perkAvailableCurrency", "0"));
		if (actual_points > 9999) {
			currency_availablePointsTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		} else {
			currency_availablePointsTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
		if (actual_points > 999999) {
			int final_points = actual_points/1000;
			currency_availablePointsTxt.setText(final_points+"k");
		} else {
			currency_availablePointsTxt.setText(Utils.sharedPreferences.getString("perkAvailableCurrency", "0"));
		}
		currency_pendingPointsText.setText(Utils.sharedPreferences.getString("perkPendingCurrency", "0"));
		
		
	}

	private void _fragmentTransition(Fragment _fragment, String _which) {
		// The fragment's class name is the back-stack name, so each screen has at most one entry.
		final String backStateName =  _fragment.getClass().getName();

		FragmentManager fragmentManager = getFragmentManager();
		// With flags 0, this pops every entry above the named one and leaves that entry on top,
		// returning true if it was found. Reopening a screen from the drawer therefore drops the
		// screens opened after it instead of adding a duplicate.
		boolean fragmentPopped = fragmentManager.popBackStackImmediate (backStateName, 0);

		if (!fragmentPopped) { //fragment not in back stack, create it.
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.content_frame, _fragment);
			// New screens are pushed so that onBackPressed can count entries and Back can go to
			// the previous screen.
			ft.addToBackStack(backStateName);
			ft.commit();
		}
	}

	private void openNativeX() {
		NativeX.openNativeX(MainActivity.this);
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(finishReceiver);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	private final class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Other parts of the app can close this activity by sending this broadcast action; the
			// receiver is registered in onCreate and removed in onDestroy.
			if (intent.getAction().equals("PERKSCREEN.ACTION_FINISH")) {
				finish();
			}
		}
	}

	/**
	 * Returns true when the top activity of the front task is not one of this package's
	 * activities, and also when no task info comes back. It returns false when the task list can't
	 * be read or the package lookup fails.
	 */
	private static boolean isApplicationBroughtToBackground(final Activity activity) {
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = null;
		try {
			// Only the front task is asked for, so index 0 is the task the user now sees.
			tasks = am.getRunningTasks(1);
		} catch(SecurityException e) {
			return false;
		}
		if (tasks != null && !tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			try {
				PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
				// Matching on class name against the activities in this package's manifest means
				// any of the app's own screens counts as staying in the app.
				for (ActivityInfo activityInfo : pi.activities) {
					if (topActivity.getClassName().equals(activityInfo.name)) {
						return false;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}
		return true;
	}

	private void forceLogout() {
		ContextThemeWrapper _wrapper = new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Holo_Light);
		AlertDialog.Builder builder = new AlertDialog.Builder(_wrapper);
		builder.setTitle("Error!");
		builder.setMessage("Your Perk Session has expired. Please log in to continue.");                
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				try {
					// The Facebook session is closed and its token cleared so the next login
					// starts fresh; a failure here doesn't stop the rest of the logout.
					Session session = Session.getActiveSession();
					if (session != null) {
						session.closeAndClearTokenInformation();
					}
				}catch(Exception e) {
					e.printStackTrace();
				}

				try { 
					Intent intent = new Intent(MainActivity.this, WelcomeScreenActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.fadein, R.anim.fadeout);
					finish();
					// Clearing the Utils preferences wipes the user ID, tokens, balances and
					// launch counters; cookies are removed so web views hold no session either.
					Utils.sharedPreferences.edit().clear().commit();
					CookieSyncManager.createInstance(MainActivity.this);      
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.removeAllCookie();
				} catch(Exception e) {}
			}
		});                

		try {
			// Showing the dialog throws BadTokenException when this activity's window is no longer
			// valid, for example while it is finishing; the dialog is then dropped.
			builder.show(); 
		} catch(WindowManager.BadTokenException e) {

		}
	}

	private class checkforNativeX extends AsyncTask<WebServiceResponse, Void, WebServiceResponse> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected WebServiceResponse doInBackground(WebServiceResponse... args) {
			WebServiceResponse response;
			try 
			{
				StringBuffer getparams = new StringBuffer();
				getparams.append("?device_id=").append(Utils.deviceId).append("&"); 
				getparams.append("access_token=").append(Utils.sharedPreferences.getString("prefAccess_token", "")).append("&");
				getparams.append("client_id=").append("YOUR_CLIENT_ID").append("&");
				getparams.append("client_secret=").append("YOUR_CLIENT_SECRET").append("&");
				getparams.append("device_type=").append("perk_aphone_locker").append("&");
				getparams.append("app=").append("nativex");

				response = WebService.getAPIResponse(AppConstants.CHECK_NATIVEX + getparams.toString());
			}catch(Exception e) 
			{
				e.printStackTrace();
				response = null;
			}

			return response;
		}

		@Override
		protected void onPostExecute(WebServiceResponse result) {
			try {
				JSONObject jObject = new JSONObject(result.responseString);
				if (jObject.has("status") && jObject.getString("status").equalsIgnoreCase("success") && jObject.has("data")) {
					jObject = jObject.getJSONObject("data");
					jObject.getBoolean("downloaded");
					jObject.getBoolean("notified");
				}
			} catch(Exception e) {}
		}
	}
	
	private void loadTutorials() {
		Intent intent = new Intent(MainActivity.this, TutorialActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}
	
	/**
	 * Lets other classes drive the drawer with the same positions as selectItem, using the
	 * instance stored in onCreate.
	 */
	public static void selectMenuItem(int position) {
		m_objMainActivity.selectItem(position);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	private class UpdateCheck extends AsyncTask<Void, Void, WebServiceResponse>
	{
		@Override
		protected WebServiceResponse doInBackground(Void... params) 
		{
			WebServiceResponse response;

			try 
			{
				StringBuffer geturl = new StringBuffer();

				// The URL is path-style, built from the stored device ID, the installed
				// versionName, the access token and the package name.
				geturl.append(AppConstants.APP_VERSION_URL).append("/device_id/").append(Utils.sharedPreferences.getString("device_id", "")).append("/");
				geturl.append("device_type/").append("perk_aphone_locker").append("/");
				geturl.append("version/").append(Utils.pInfo.versionName).append("/");
				geturl.append("access_token/").append(Utils.sharedPreferences.getString("prefAccess_token", "")).append("/");
				geturl.append("bundle_id/").append(Utils.pInfo.packageName);
				response = WebService.getAPIResponse(geturl.toString());

			}catch(Exception e) 
			{
				e.printStackTrace();
				response = null;
			}

			return response;
		}

		@Override
		protected void onPostExecute(WebServiceResponse result) 
		{
			try
			{
				if(result != null)
				{
					Log.w("Devon version", result.responseString);

					JSONObject jObject = new JSONObject(result.responseString);

					JSONObject versionInfo = jObject.getJSONObject("versioninfo");

					// The flag is compared as a string, so only the exact text "true" shows the
					// update bar; any other value hides it.
					if(versionInfo.getString("update").equals("true"))
					{
						app_update_layout.setVisibility(View.VISIBLE);
						// isNull catches an explicit JSON null, which getString would otherwise
						// return as text.
						final String appUrl = versionInfo.isNull("url") ? null : versionInfo.getString("url");
						appupdate_button.setOnClickListener(new View.OnClickListener() 
						{

							@Override
							public void onClick(View v) 
							{
								Intent intent = new Intent();
								// With no usable URL, the button opens this app's store page;
								// otherwise it opens the URL from the server.
								if(appUrl==null || appUrl.length()==0)
								{
									intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getApplicationContext().getPackageName()));
								}
								else
								{
									intent = new Intent(Intent.ACTION_VIEW ,  Uri.parse( appUrl ) );
								}
								startActivity( intent );
							}
						});

					}
					else
					{
						app_update_layout.setVisibility(View.GONE);
					}

				}
			}
			catch(Exception e)
			{}
		}

	}

}
