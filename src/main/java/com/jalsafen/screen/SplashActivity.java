/*
 * Acts as the launch screen: onCreate registers a receiver that closes it on a finish broadcast,
 * starts crash reporting, resets a shared "callstate" value, requests ads, makes a referral
 * request on first run only, starts PerkLockService and empties the cache directory. onResume then
 * chooses where to go. A user who is not logged in goes to the welcome screen. A logged-in user
 * with a data URI is routed by handleProtocol, and a notification id is reported in the background
 * if the intent carries one. Otherwise the user goes to the main screen, and every branch finishes
 * the splash.
 */
package com.jalsafen.screen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.custom.Functions;
import com.custom.WebService;
import com.custom.WebServiceResponse;
import com.jalsafen.screen.constants.AppConstants;
import com.jalsafen.screen.service.PerkLockService;
import com.jalsafen.screen.utils.Utils;

import java.io.File;

public class SplashActivity extends Activity {

	/**
	 * Closes this screen when "PERKSCREEN.ACTION_FINISH" is broadcast; both sweepstakes screens
	 * register the same action, so one broadcast closes all of them.
	 */
	private FinishReceiver finishReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		finishReceiver = new FinishReceiver();
		// Registered in onCreate and unregistered in onDestroy, so the registration lasts exactly
		// as long as this activity instance.
		this.registerReceiver(finishReceiver, new IntentFilter("PERKSCREEN.ACTION_FINISH"));
		
		Crashlytics.start(this);
		
		// Resets the shared "callstate" preference to 0 on every creation of this screen; commit
		// writes synchronously before the calls below run.
		Utils.editor.putInt("callstate", 0);
		Utils.editor.commit();
		
		Functions.callGetAds();
		
		// isFirstTime sets its flag as a side effect, so it returns true only once; a second call
		// anywhere would already return false and skip the referral request.
		if(isFirstTime())
		Functions.callGetReferralTracking();
		
		startLockScreenService();
		
		trimCache();
	}
	
	@Override
	protected void onResume() {
		// Routing runs in onResume, so it repeats whenever the screen returns to the front; each
		// route ends in finish(), so in practice it runs once.
		super.onResume();
		Utils.checkforPerkOS();
		checkAppStatusAndRedirect();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			this.unregisterReceiver(finishReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Ignores any action other than the finish action it was registered for.
	 */
	private final class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("PERKSCREEN.ACTION_FINISH")) {
				SplashActivity.this.finish();
			}
		}
	}
	
	/**
	 * Returns true only on the first call for this activity's private preferences file: the
	 * missing flag reads as false, true is then stored, and the value read before the write is
	 * negated and returned. Every later call reads true and returns false.
	 */
	private boolean isFirstTime() {
	    SharedPreferences preferences = getPreferences(MODE_PRIVATE);
	    boolean ranBefore = preferences.getBoolean("RanBefore", false);
	    if (!ranBefore) {
	        // first time
	        SharedPreferences.Editor editor = preferences.edit();
	        editor.putBoolean("RanBefore", true);
	        editor.commit();
	    }
	    return !ranBefore;
	}
	
	private void startLockScreenService() 
	{
		startService(new Intent(this, PerkLockService.class));
	}
	
	private void checkAppStatusAndRedirect() {
		
		if(!Utils.isUserLoggedIn()) // not logged-in
		{
			Intent intent = new Intent(SplashActivity.this, WelcomeScreenActivity.class);
			// CLEAR_TOP with NEW_TASK, followed by finish(), keeps the splash screen out of the
			// back stack so Back does not return to it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			finish();
		}
		else // already logged-in
		{
			Intent receivedIntent = getIntent();
			
			// A launch that carries a data URI, such as a deep link or a tapped notification, is
			// routed by handleProtocol; a launch without one opens the main screen.
			if(receivedIntent != null && receivedIntent.getData() != null)
			{
				String url = receivedIntent.getDataString();
				// handleProtocol already calls finish(), but finish only schedules the end of the
				// activity, so the notification report below still starts.
				handleProtocol(url);
				
				if(receivedIntent.hasExtra("notification_id"))
				{
					if(receivedIntent.hasExtra("device_id"))
					{
						
						Utils.trackEvent("screen_app_launch_fr_PN");
						

						// With a stored user id, uid is prefixed; for example uid "u1",
						// notification "7" and device "d9" give
						// "uid=u1&notification_id=7&device_id=d9", which SendNotificationID
						// appends to its endpoint.
						if(Utils.sharedPreferences.getString("prefUserId","").length() > 0)
						{
							new SendNotificationID().execute("uid="+Utils.sharedPreferences.getString("prefUserId","")+"&notification_id="+ receivedIntent.getExtras().getString("notification_id") + "&device_id=" +receivedIntent.getExtras().getString("device_id"));
						}
						else
						{
							new SendNotificationID().execute("notification_id="+ receivedIntent.getExtras().getString("notification_id") + "&device_id=" +receivedIntent.getExtras().getString("device_id"));
						}
					}
				}
				
				
			}
			else
			{
				Intent i= new Intent(SplashActivity.this, MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				finish();
			}
		}
	}
	
	/**
	 * Checks the keys by substring in a fixed order: giftcards, rewards, sweepstakes, earn_more,
	 * nativex, then url. The first match wins, so a value holding two keys goes to the earlier
	 * one. Anything else, including a URI without the scheme prefix, falls through to the main
	 * screen at the end.
	 */
	private void handleProtocol(String response)
	{
		Log.w("Sam PH", response);
		
		if(response.contains("perkscreen://"))
		{
			String param = response.replace("perkscreen://", "");
			
			if(param.contains("page:giftcards"))
			{
				String data = param.replace("page:giftcards", "").trim();
				
				Intent i = new Intent(SplashActivity.this, MainActivity.class);
				i.putExtra("giftcards", "");
				
				if(data.length() > 0)
				{
					// Removes all colons, so ":123" becomes "123" and ":12:3" also becomes "123";
					// the second length check drops a bare ":".
					data = data.replace(":", "");
					
					if(data.length() > 0)
					i.putExtra("giftcardid", data);
				}
				
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
		        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		        finish();
		        return;
			}
			else if(param.contains("page:rewards"))
			{
				String data = param.replace("page:rewards", "").trim();
				
				Intent i = new Intent(SplashActivity.this, MainActivity.class);
				i.putExtra("rewards", "");
				// The default "rewards" is kept when no id follows: "page:rewards" gives rewardid
				// "rewards", while "page:rewards:42" overwrites it with "42".
				i.putExtra("rewardid", "rewards");
				
				if(data.length() > 0)
				{
					data = data.replace(":", "");
					
					if(data.length() > 0)
					i.putExtra("rewardid", data);
				}
				
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
		        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		        finish();
		        return;
			}
			
			else if(param.contains("page:sweepstakes"))
			{
				String data = param.replace("page:sweepstakes", "").trim();
				
				Intent i = new Intent(SplashActivity.this, MainActivity.class);
				i.putExtra("sweepstakes", "");
				i.putExtra("sweepstakeid", "sweepstakes");
				
				if(data.length() > 0)
				{
					data = data.replace(":", "");
					
					if(data.length() > 0)
					i.putExtra("sweepstakeid", data);
				}
				
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
		        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		        finish();
		        return;
			}
			
			else if(param.contains("page:earn_more"))
			{
				String data = param.replace("page:earn_more", "").trim();
				
				Intent i = new Intent(SplashActivity.this, MainActivity.class);
				i.putExtra("earnmore", "");
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
		        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		        finish();
		        return;
			}
			
			else if(param.contains("page:nativex"))
			{
				Intent i = new Intent(SplashActivity.this, MainActivity.class);
				i.putExtra("nativex", "");
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
		        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		        finish();
		        return;
			}

			else if(param.contains("url"))
			{
				// The test above matches "url" anywhere in the text, and replace removes every
				// "url:". If nothing is left, no return happens and control drops to the default
				// main-screen route below.
				String data = param.replace("url:", "").trim();
				
				if(data.length() > 0)
				{
					Intent i = new Intent(SplashActivity.this, Webview_Activity.class);
					i.putExtra("url", data);
					i.putExtra("title", "Perk Screen");
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
			        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			        finish();
			        return;
				}
			}
		}
		
		// The fallback for any value that matched no key, or a url key with nothing after it.
		Intent i= new Intent(SplashActivity.this, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        finish();
	}
	
	/**
	 * Deletes the cache directory and its contents through deleteDir, then asks the runtime to
	 * finalize and collect garbage; any exception is swallowed so startup continues.
	 */
	public void trimCache() {
		try {
			File dir = getCacheDir();
			if (dir != null && dir.isDirectory()) {
				deleteDir(dir);
			}
			freeMemory();
		} catch (Exception e) {
	}
	}
	/**
	 * Works depth-first, deleting children before their parent so each directory is empty when it
	 * is deleted; a plain file skips the loop and is deleted directly. The first failure returns
	 * false at once and leaves the remaining entries in place.
	 */
	public boolean deleteDir(File dir) {
		if (dir!= null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
				return false;
				}
			}
		}
		// The directory is now empty so delete it
		return dir.delete();
	}
	
	/**
	 * These are requests to the runtime, not guarantees that memory is reclaimed.
	 */
	public void freeMemory() {
		System.runFinalization();
		Runtime.getRuntime().gc();
		System.gc();
	}
	
	/**
	 * A background GET that no caller waits on: param[0] is a query string appended to the
	 * endpoint constant, an exception leaves the result null, and onPostExecute does nothing with
	 * it.
	 */
	public class SendNotificationID extends AsyncTask<String, Void, WebServiceResponse>
    {
        @Override
        protected WebServiceResponse doInBackground(String... param)
        {
        	WebServiceResponse response = null;
        	try
        	{
        		response = WebService.getAPIResponse(AppConstants.PN_NOTIFICATIONID_SEND + param[0]);
        	}
        	catch(Exception e) {}
        	
            return response;
        }

        @Override
        protected void onPostExecute(WebServiceResponse result)
        {
        	super.onPostExecute(result);
        }
    }
}
