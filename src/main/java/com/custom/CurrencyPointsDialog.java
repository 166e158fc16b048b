/*
 * Shows a dialog with the user's available points, pending points and tokens, plus a list of
 * currency notifications. On opening, the three counters are filled from values cached in shared
 * preferences. Three background tasks then start: a balance request through LoginSignup, the
 * notification list fetch, and a call that marks notifications as read. Both refresh buttons start
 * RefreshCurrencyPoints, which stores the new values in shared preferences and redraws the
 * counters. Each button also schedules a second redraw from the cache three seconds later. The
 * dialog is kept in a static field, so every listener acts on the instance the field holds when it
 * runs.
 */
package com.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsafen.screen.MainActivity;
import com.jalsafen.screen.R;
import com.jalsafen.screen.adapter.CurrencyNotificationAdapter;
import com.jalsafen.screen.constants.AppConstants;
import com.jalsafen.screen.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class CurrencyPointsDialog {
	/**
	 * Static, so each call to showCurrencyPointsDialog replaces the dialog held here. The
	 * listeners read the field when they fire, not when they were attached.
	 */
	public static Dialog currency_points_dialog;
	TextView tv_availablePointsText,tv_pendingPointsText,tv_tokenPointsText;
	ListView list_currency_notifications;
	ProgressBar progressBar;
	Context mContext;
	LoginSignup loginSignup;
	/**
	 * Each is set when its refresh button is pressed. RefreshCurrencyPoints stops whichever of
	 * them is non-null when its response arrives.
	 */
	AnimationDrawable refreshAnimation,tokenRefreshAnimation;
	
	/**
	 * The layout must be set before any findViewById call. The three TextViews must be found
	 * before _setCurrencyValues runs, because it writes to them.
	 */
	public void showCurrencyPointsDialog(final Context _context){
		this.mContext	=	_context;
		loginSignup = new LoginSignup(mContext);
		 currency_points_dialog = new Dialog(mContext);
		 currency_points_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 currency_points_dialog.setContentView(R.layout.currency_points_dialog_layout);
		 currency_points_dialog.setCanceledOnTouchOutside(true);
		currency_points_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
		tv_availablePointsText = (TextView)currency_points_dialog.findViewById(R.id.availablePointsTxt);
		tv_pendingPointsText	=	(TextView)currency_points_dialog.findViewById(R.id.pendingPointsText);
		tv_tokenPointsText	=	(TextView)currency_points_dialog.findViewById(R.id.availableTokensTxt);
		// Shows the cached values at once, before any network response arrives.
		_setCurrencyValues();
		list_currency_notifications	=	(ListView)currency_points_dialog.findViewById(R.id.list_currency_notifications);
		progressBar = (ProgressBar)currency_points_dialog.findViewById(R.id.progress);
		// Only GetNotification hides this bar, either after a successful parse or in its exception
		// handler.
		progressBar.setVisibility(View.VISIBLE);
		
		// Missing preferences become empty strings, and these are sent unchanged in the requests.
		String user_id	=	Utils.sharedPreferences.getString("prefUserId", "");
		String access_token	=	Utils.sharedPreferences.getString("prefAccess_token", "");
		loginSignup.new GetCurrencyPoints(mContext).execute(new String[]{user_id,access_token});
		// The argument is not read; GetNotification takes the user id and token from shared
		// preferences itself.
		new GetNotification().execute(new String[]{""});
		
		// On success the stored notificationCount is cleared, once the server confirms that the
		// notifications were set as read.
		new SetNotificationStatus().execute(new String[]{Utils.sharedPreferences.getString("prefUserId",""),
				Utils.sharedPreferences.getString("prefAccess_token","")});
		
		LinearLayout lnr_close_button	=	(LinearLayout)currency_points_dialog.findViewById(R.id.lnr_close_button);
		// The dialog is dismissed on the first touch event of any kind, not only ACTION_UP.
		// Returning false lets the view go on handling the event.
		lnr_close_button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				currency_points_dialog.dismiss();
				
				v.performClick();
				return false;
			}
		});
		final ImageButton refreshBtn	=	(ImageButton)currency_points_dialog.findViewById(R.id.refreshButton);
		refreshBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the lifting of the finger starts a refresh, so one tap sends one request.
				if (event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}
				// The background is replaced with the rotation drawable so that it can be cast to
				// AnimationDrawable and started.
				ImageButton refresh	=(ImageButton)currency_points_dialog.findViewById(R.id.refreshButton);
				refresh.setBackgroundResource(R.drawable.rotation_anim);
				refreshAnimation	=	(AnimationDrawable) refresh.getBackground();
				refreshAnimation.start();
				if (Utils.isNetworkAvailable(mContext)) {
					String user_id	=	Utils.sharedPreferences.getString("prefUserId", "");
					String access_token	=	Utils.sharedPreferences.getString("prefAccess_token", "");
					// This is the same request the token button sends. Its result stops both
					// animations and redraws all three counters.
					new RefreshCurrencyPoints().execute(new String[]{user_id,access_token});
					
					try {
						Handler handler = new Handler();
						// Redraws the counters from the cache three seconds later, whether or not
						// the request has finished. If the response comes later, its onPostExecute
						// redraws them again. The body repeats the sizing and shortening rules of
						// _setCurrencyValues.
						handler.postDelayed(new Runnable() {
						 @Override
						 public void run() {
							 String perk_available_currency =	Utils.sharedPreferences.getString("perkAvailableCurrency", "");
							 String perk_pending_currency =	Utils.sharedPreferences.getString("perkPendingCurrency", "");
							 String perk_available_token =	Utils.sharedPreferences.getString("perkTokens", "");
							 int actual_points	=	0;
							 try {
								 actual_points	=	Integer.parseInt(perk_available_currency);
							 } catch (NumberFormatException e) {
							 }
								if(actual_points>9999){
									tv_availablePointsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
								}else{
									tv_availablePointsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
								}
								if(actual_points	>	999999){
									int final_points	=	actual_points / 1000;
									tv_availablePointsText.setText(final_points+"k");
								}else{
									tv_availablePointsText.setText(perk_available_currency);
								}
								tv_pendingPointsText.setText(perk_pending_currency);
								int actual_tokens	=	0;
								try {
									actual_tokens	=	Integer.parseInt(perk_available_token);
								} catch (NumberFormatException e) {
								}
								if(actual_tokens>9999){
									tv_tokenPointsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
								}else{
									tv_tokenPointsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
								}
								if(actual_tokens	>	999999){
									int final_tokens	=	actual_tokens / 1000;
									tv_tokenPointsText.setText(final_tokens+"k");
								}else{
									tv_tokenPointsText.setText(perk_available_token);
								}
						 }
						}, 3000);
					} catch (Exception e) {
						
					}
				}else{
					Toast toast = Toast.makeText(mContext, "You don't have active data connection.", Toast.LENGTH_LONG);
				    toast.setGravity(Gravity.CENTER, 0, 0);
				    toast.show();
				    // Without a network no request is sent, so nothing else would stop the
				    // animation; it is stopped here instead.
				    refreshAnimation.stop();
				}
				// performClick reports the touch as a click. Returning false leaves the event to
				// the view's default handling.
				v.performClick();
				return false;
			}
		});
		final ImageButton tokenRefreshBtn	=	(ImageButton)currency_points_dialog.findViewById(R.id.token_refreshButton);
		tokenRefreshBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the lifting of the finger starts a refresh, so one tap sends one request.
				if (event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}
				ImageButton refresh	=(ImageButton)currency_points_dialog.findViewById(R.id.token_refreshButton);
				refresh.setBackgroundResource(R.drawable.rotation_anim);
				tokenRefreshAnimation	=	(AnimationDrawable) refresh.getBackground();
				tokenRefreshAnimation.start();
				if (Utils.isNetworkAvailable(mContext)) {
					String user_id	=	Utils.sharedPreferences.getString("prefUserId", "");
					String access_token	=	Utils.sharedPreferences.getString("prefAccess_token", "");
					// The token button sends the same combined balance request; both counters are
					// refreshed, not only the tokens.
					new RefreshCurrencyPoints().execute(new String[]{user_id,access_token});
					try {
						
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
						 @Override
						 public void run() {
							 String perk_available_currency =	Utils.sharedPreferences.getString("perkAvailableCurrency", "");
							 String perk_pending_currency =	Utils.sharedPreferences.getString("perkPendingCurrency", "");
							 String perk_available_token =	Utils.sharedPreferences.getString("perkTokens", "");
							 int actual_points	=	0;
							 try {
								 actual_points	=	Integer.parseInt(perk_available_currency);
							 } catch (NumberFormatException e) {
							 }
								if(actual_points>9999){
									tv_availablePointsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
								}else{
									tv_availablePointsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
								}
								if(actual_points	>	999999){
									int final_points	=	actual_points / 1000;
									tv_availablePointsText.setText(final_points+"k");
								}else{
									tv_availablePointsText.setText(perk_available_currency);
								}
								tv_pendingPointsText.setText(perk_pending_currency);
								int actual_tokens	=	0;
								try {
									actual_tokens	=	Integer.parseInt(perk_available_token);
								} catch (NumberFormatException e) {
								}
								if(actual_tokens>9999){
									tv_tokenPointsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
								}else{
									tv_tokenPointsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
								}
								if(actual_tokens	>	999999){
									int final_tokens	=	actual_tokens / 1000;
									tv_tokenPointsText.setText(final_tokens+"k");
								}else{
									tv_tokenPointsText.setText(perk_available_token);
								}
						 }
						}, 3000);
					} catch (Exception e) {
						
					}
				}else{
					Toast toast = Toast.makeText(mContext, "You don't have active data connection.", Toast.LENGTH_LONG);
				    toast.setGravity(Gravity.CENTER, 0, 0);
				    toast.show();
				    tokenRefreshAnimation.stop();
				}
				v.performClick();
				return false;
			}
		});
		TextView points_spend	=	(TextView)currency_points_dialog.findViewById(R.id.points_spend);
		points_spend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches the main screen to menu item 4 and then closes the dialog; the tokens
				// link below does the same with item 5.
				MainActivity.selectMenuItem(4);
				currency_points_dialog.dismiss();
			}
		});
		TextView tokens_spend	=	(TextView)currency_points_dialog.findViewById(R.id.tokens_spend);
		tokens_spend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				MainActivity.selectMenuItem(5);
				currency_points_dialog.dismiss();
			}
		});
		// show is called only if the dialog is not already showing.
		if (null != currency_points_dialog){
			if(!currency_points_dialog.isShowing()){
				currency_points_dialog.show();
			}
		}
	}
	/**
	 * Sets currency values
	 */
	private void _setCurrencyValues(){
		// The values are stored as strings. An empty or unparsable value counts as 0 when choosing
		// the size, but its raw string is still shown.
		String perk_available_currency =	Utils.sharedPreferences.getString("perkAvailableCurrency", "");
		String perk_pending_currency =	Utils.sharedPreferences.getString("perkPendingCurrency", "");
		String perk_available_token =	Utils.sharedPreferences.getString("perkTokens", "");
		int actual_points	=	0;
		try {
			actual_points	=	Integer.parseInt(perk_available_currency);
		} catch (NumberFormatException e) {
		}
		
		// Worked example: 9999 keeps 16sp and 12500 gets 13sp, both shown in full. 2345678 gets
		// 13sp and is shown as "2345k", because integer division drops the remainder. A value too
		// large for int fails to parse, so it is sized as 0 and shown as the raw string.
		if(actual_points>9999){
			tv_availablePointsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		}else{
			tv_availablePointsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
		if(actual_points	>	999999){
			int final_points	=	actual_points / 1000;
			tv_availablePointsText.setText(final_points+"k");
		}else{
			tv_availablePointsText.setText(perk_available_currency);
		}
		// Pending points are shown exactly as stored, with no resizing or "k" shortening.
		tv_pendingPointsText.setText(perk_pending_currency);
		int actual_tokens	=	0;
		try {
			actual_tokens	=	Integer.parseInt(perk_available_token);
		} catch (NumberFormatException e) {
		}
		// Tokens use the same two thresholds as available points.
		if(actual_tokens>9999){
			tv_tokenPointsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		}else{
			tv_tokenPointsText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
		if(actual_tokens	>	999999){
			int final_tokens	=	actual_tokens / 1000;
			tv_tokenPointsText.setText(final_tokens+"k");
		}else{
			tv_tokenPointsText.setText(perk_available_token);
		}
	}
	/**
	 * Fetches the notification list in the background. Each entry becomes a map with text, amount,
	 * state and date. The rows are sorted by date, descending, and shown through a new
	 * CurrencyNotificationAdapter.
	 */
	private class GetNotification extends AsyncTask<String, Void, WebServiceResponse>{
		@Override
		protected WebServiceResponse doInBackground(String... args) {
			WebServiceResponse apiResponse = null;
			try {

				if (progressBar.getVisibility() != View.VISIBLE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				// Builds the path /id/<user
				// id>/token/<token>/device_type/perk_aphone_locker/device_id/<device id>, which is
				// appended to GET_NOTIFICATION_URL.
				StringBuffer geturl	=	new StringBuffer();
				geturl.append("/id/"+Utils.sharedPreferences.getString("prefUserId","")).append("/token/"+Utils.sharedPreferences.getString("prefAccess_token",""))
				.append("/device_type/"+"perk_aphone_locker").append("/device_id/"+AppConstants.kDeviceID);
				apiResponse	=	WebService.getAPIResponse(AppConstants.GET_NOTIFICATION_URL+geturl.toString());
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Stays null if the request throws; onPostExecute then does nothing at all.
			return apiResponse;
		}
		@Override
		protected void onPostExecute(WebServiceResponse result) {
			JSONObject jObject;
			try {
				if (result != null) {
					jObject	=	new JSONObject(result.responseString);
					// Only a non-200 response whose "status" is "error" goes to the message
					// branch. For example, a 500 response without a "status" key still builds the
					// list.
					if(result.responseStatusCode == 200 || !jObject.has("status") 
							|| !jObject.getString("status").equalsIgnoreCase("error")){
						ArrayList<HashMap<String,String>> notificationList	=	new ArrayList<HashMap<String,String>>();
						notificationList.clear();
						String text,amount,state,date;
						// "notifications" must be a JSON object keyed by entry. An array or a
						// missing key throws, and the catch below shows "Unable to read
						// notifications!".
						JSONObject jSearchData = jObject.getJSONObject("notifications");
						Iterator<String> keys	=	jSearchData.keys();
						while( keys.hasNext() ) {
							String key	=	keys.next();
							// Only object-valued keys become list rows; other values under
							// "notifications" are skipped. Each row must have text, amount, state
							// and date, or a JSONException ends the whole handler with a message.
							JSONObject jNotification	=	jSearchData.optJSONObject(key);
							if(jNotification!=null){
								HashMap<String,String> map	=	new HashMap<String, String>();
								text	=	jNotification.getString("text");
								amount	=	jNotification.getString("amount");
								state	=	jNotification.getString("state");
								date	=	jNotification.getString("date");
								map.put("text", text);
								map.put("amount", amount);
								map.put("state", state);
								map.put("date", date);
								notificationList.add(map);
							}
						}
						if(notificationList.size() > 0){
							// newest date first
							Collections.sort(notificationList, new Comparator<Map<String, String>>() {
					            @Override
					            public int compare(Map<String, String> map1, Map<String, String> map2) {
					                // Dates are compared as strings, ignoring case. The order is
					                // chronological only if every date string sorts lexically by
					                // time. A row without a date throws inside sort, and the outer
					                // catch answers that exception with a message.
					                int comparison = map1.get("date")
					                        .compareToIgnoreCase(
					                        		map2.get("date"));  
					                // A positive comparison becomes -1 and a negative one becomes
					                // 1, which reverses ascending order. Comparing "b" with "a"
					                // gives a positive value, so -1 is returned and "b" is placed
					                // first.
					                return  comparison == 0
					                        ? 0
					                        : (comparison > 0 ? -1 : 1);
					            }
					        });	
					 	}
						
						// The progress bar stays visible when the request fails or the server
						// returns an error.
						progressBar.setVisibility(View.GONE);
						if(list_currency_notifications!=null){
							// A new adapter is built for each response, replacing whatever list
							// was shown before.
							CurrencyNotificationAdapter notification_currency_adapter	=	new CurrencyNotificationAdapter(mContext, notificationList);
							list_currency_notifications.setAdapter(notification_currency_adapter);
							notification_currency_adapter.notifyDataSetChanged();
						}
					}else{
						if(jObject.has("message")){
							Toast.makeText(mContext, ""+jObject.getString("message"), Toast.LENGTH_SHORT).show();
						}
					}
				}
			} catch (Exception e) {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(mContext, "Unable to read notifications!", Toast.LENGTH_LONG).show();
			}
		}    	
	}
	/**
	 * params[0] is the user id and params[1] is the access token. They are joined as
	 * GET_CURRENCY_URL + id + "/token/" + token. A failed request yields null.
	 */
	private class RefreshCurrencyPoints extends AsyncTask<String, Void, WebServiceResponse>{
		@Override
		protected WebServiceResponse doInBackground(String... params) {
			WebServiceResponse response = null;
			try {
				response	= WebService.getAPIResponse(AppConstants.GET_CURRENCY_URL+params[0]+"/token/"+params[1]);
			} catch (Exception e) {

			}
			return response;
		}
		@Override
		protected void onPostExecute(WebServiceResponse result) {
			// Both animations are stopped before the network check, whichever button started the
			// request. This way they stop on every outcome.
			if (tokenRefreshAnimation != null) {
				tokenRefreshAnimation.stop();
			}
			if (refreshAnimation != null) {
				refreshAnimation.stop();
			}
			// Network availability is checked again after the request, so if the connection
			// dropped meanwhile the result is ignored.
			if (Utils.isNetworkAvailable(mContext)) {
				try {
					if (result != null) {
						JSONObject jObject = new JSONObject(result.responseString);
						// This is the inverse of GetNotification's success test: the error branch
						// is taken only for a non-200 response whose status is "error".
						if (result.responseStatusCode != 200 && jObject.has("status")
								&& jObject.getString("status").equalsIgnoreCase("error")) {
							if (jObject.has("message")) {
				        		Toast.makeText(mContext,"" + jObject.getString("message"), Toast.LENGTH_SHORT).show();
				        	}
						} else {
							// If the body has an "error" key, ACTION_INVALID is broadcast when the
							// error contains "invalid" or the description equals the expired-token
							// text. Any other error is ignored with no message.
							if (jObject.has("error")) {
								if (jObject.getString("error").contains("invalid")) {
									mContext.sendBroadcast(new Intent("PERKSCREEN.ACTION_INVALID"));
								} else if (jObject.has("error_description")) {
									if (jObject.getString("error_description").equals("The access token provided has expired.")) {
										mContext.sendBroadcast(new Intent("PERKSCREEN.ACTION_INVALID"));
									}
								}
							} else {
								// Available and pending values default to "0" so that the sum
								// below always has numbers to parse. Tokens and the notification
								// count default to empty.
								String perk_available_currency	=	"0", perk_available_token	=	"", perk_pending_currency	=	"0",perk_notification	= "";
								// Each of these keys, and also referral_id, firstName and
								// lastName, must be present. A missing key throws JSONException,
								// which the catch below only prints, and no commit happens.
								String availablePerk	=	jObject.getString("availableperks");
								String availableToken	=	jObject.getString("availabletokens");
								String pendingPerk		=	jObject.getString("pendingperks");
								String notificationCount		=	jObject.getString("notificationCount");
								
								if(!availablePerk.equals("")){
									perk_available_currency	=	availablePerk;
								}
								if(!availableToken.equals("")){
									perk_available_token	=	availableToken;
								}
								if(!pendingPerk.equals("")){
									perk_pending_currency	=	pendingPerk;
								}
								if(!notificationCount.equals("")){
									perk_notification	=	notificationCount;
								}
								// An empty available or pending value keeps its default of "0". For
								// example, "120" and "30" give a perkBalance of "150".
								int i = Integer.parseInt(perk_available_currency);
								int j = Integer.parseInt(perk_pending_currency);
								int r = i + j;
								String perk_currency	=	String.valueOf(r);
								
								Utils.editor.putString("referralCode", jObject.getString("referral_id"));
								Utils.editor.putString("perkBalance",perk_currency);
								Utils.editor.putString("notificationCount",perk_notification);
								Utils.editor.putString("perkAvailableCurrency",perk_available_currency);
								Utils.editor.putString("perkPendingCurrency",perk_pending_currency);
								Utils.editor.putString("perkTokens",perk_available_token);
								Utils.editor.putString("prefFirstName", jObject.getString("firstName"));
								Utils.editor.putString("prefLastName", jObject.getString("lastName"));
								// commit writes synchronously, so _setCurrencyValues reads the new
								// values back from the same keys right after.
								Utils.editor.commit();
								_setCurrencyValues();
								Utils.setCurrencyPerkOS();
							}
						}
					} else {
						Toast.makeText(mContext, "Error while getting your points, please try again later", Toast.LENGTH_SHORT).show();
					}
				} catch(Exception e){
					e.printStackTrace();
				}
			}else{
				Toast.makeText(mContext, "You don't have active data connection!", Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * POSTs the user id and token as form fields to SET_NOTIFICATION_URL.
	 */
	private class SetNotificationStatus extends AsyncTask<String, Void, WebServiceResponse>{
	   	@Override
		protected WebServiceResponse doInBackground(String... args) {
	   		WebServiceResponse response = null;
			try {	
				response	= WebService.postAPIResponse(AppConstants.SET_NOTIFICATION_URL, "id="+args[0]+"&token="+args[1], true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}
		@Override
		protected void onPostExecute(WebServiceResponse result) {
			// The network is checked again after the request, so a lost connection shows this
			// toast even if a response did arrive.
			if (Utils.isNetworkAvailable(mContext)) {
				if(result != null) {
		    		try{	
		    			JSONObject jObject;
		    			jObject	=	new JSONObject(result.responseString);
		    			// Uses the same success test as GetNotification: only a non-200 response
		    			// with status "error" counts as failure.
		    			if(result.responseStatusCode == 200 || !jObject.has("status") 
		    					|| !jObject.getString("status").equalsIgnoreCase("error")){
		    				String notificationSet	=	jObject.getString("notificationSet");
		    				if(notificationSet.equals("true")){
		    					// Clears the stored count to an empty string, the same value
		    					// RefreshCurrencyPoints stores when the server sends an empty
		    					// count.
		    					Utils.editor.putString("notificationCount", "");
								Utils.editor.commit();
		    				}else{
		    					Toast.makeText(mContext, "Unable to read notifications!", Toast.LENGTH_LONG).show();
		    				}
		    			}else{
		    				if(jObject.has("message")){
								Toast.makeText(mContext, ""+jObject.getString("message"), Toast.LENGTH_SHORT).show();
							}
		    			}
		    		} catch(Exception e){		    			
		    		}
		    	}
			}else{
				Toast.makeText(mContext, "You don't have active data connection.", Toast.LENGTH_LONG).show();
			}
		}
	}
}
