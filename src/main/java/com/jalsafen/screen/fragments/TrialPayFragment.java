/*
 * Shows an offer-wall web page in a WebView, together with a button that calls NativeX.openNativeX
 * and a like bar. On view creation GetSurveySID fetches an sid from a web service while a progress
 * dialog is shown. When the reply has an sid and the network is available, loadTrialPay builds the
 * page address from it and loads it. The WebViewClient keeps http and https pages inside the view
 * and sends market and other links to outside apps. The like bar is hidden once the FBProfileLike
 * preference is true, and its static reference is cleared when the view goes away.
 */
package com.jalsafen.screen.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.custom.NativeX;
import com.custom.WebService;
import com.custom.WebServiceResponse;
import com.jalsafen.screen.FBLikeActivity;
import com.jalsafen.screen.R;
import com.jalsafen.screen.constants.AppConstants;
import com.jalsafen.screen.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class TrialPayFragment extends Fragment {
  /**
   * Sent unchanged as the cid query value in GetSurveySID.
   */
  String kTrialPaySID = "33";
  WebView offerWallWebView;
  /**
   * Address of the offer-wall page, assigned in loadTrialPay and checked in onPageFinished.
   */
  String offerwallUrl;
  /**
   * Static, so it can be reached without a fragment instance. It points into this fragment's view
   * only between onCreateView and onDestroyView.
   */
  public static RelativeLayout topbar_fblike;

	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.home_fragment, container,
				false);

		offerWallWebView = (WebView) rootView.findViewById(R.id.webView);

		getActivity().setProgressBarIndeterminateVisibility(true);
		getActivity().setProgressBarVisibility(true);

		Button btn_nativex = (Button) rootView.findViewById(R.id.btn_nativex);
		btn_nativex.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
			NativeX.openNativeX(getActivity());
				getActivity().overridePendingTransition(R.anim.fadein,
						R.anim.fadeout);
				Utils.trackEvent("home_install_apps_click");
			}
		});
		
		topbar_fblike = (RelativeLayout)rootView.findViewById(R.id.topbar_fblike);
		boolean fbProfileLike = Utils.sharedPreferences.getBoolean("FBProfileLike", false);
    	// While the preference is false the bar stays visible and its button opens FBLikeActivity.
    	// Once it is true the bar is hidden and no listener is set.
    	if(!fbProfileLike) {
			Button btn_fblike = (Button) rootView.findViewById(R.id.btn_fblike);
			btn_fblike.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
                			FBLikeActivity.class);
                	startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fadein,
                R.anim.fadeout);
				}
			});
    	} else {
			topbar_fblike.setVisibility(View.GONE);
		}

		// JavaScript is turned on for the offer-wall page; the remaining settings fit the page to
		// the screen width and allow pinch zoom.
		offerWallWebView.getSettings().setJavaScriptEnabled(true);
		offerWallWebView.getSettings().setUseWideViewPort(true);
		offerWallWebView.getSettings().setLoadWithOverviewMode(true);
		offerWallWebView.getSettings().setBuiltInZoomControls(true);
		offerWallWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		/* Keep http links inside the WebView, hand other links to the system */
		offerWallWebView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent;
				String marketString = "market://";
				String trialPayString = "tpbow";

				/* Means standard link within offerWall */
				if (url.startsWith("http")) {
					view.loadUrl(url);
				}

				else if (url.startsWith(marketString))

				{
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					try {
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				else {

					String cleanedUrl;

					/* Check if URL is prepended by "tpbow" String */
					if (url.startsWith(trialPayString)) {

						/* Strip the "tpbow" prefix */
						cleanedUrl = url.substring(trialPayString.length());
					}

					else {
						cleanedUrl = url;
					}

					/* Open the link in an external app */
					intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(cleanedUrl));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					// As in the market branch, a URL no app can open leaves the tap doing nothing.
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				// Returned for every URL, so the WebView never follows a link on its own; the
				// branches above decide where each one goes.
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				// Save off the offerwall URL if it hasn't been set
				if (offerwallUrl == null && url.contains("tp_base_page=1")) {
					offerwallUrl = url;
				}
			}
		});

		new GetSurveySID().execute();
		return rootView;
	}

	/* Load TrialPay offerwall */
	private void loadTrialPay(String sid) {
		// The version name and device id are read from values held in Utils, and the sid is
		// appended exactly as received.
		String appver = Utils.pInfo.versionName;
		String android_id = Utils.deviceId;
		offerwallUrl = "https://www.trialpay.com/dispatch/YOUR_TRIALPAY_DISPATCH_ID?sid="
				+ sid
				+ "&appver="
				+ appver
				+ "&androidid="
				+ android_id
				+ "&imei=&mac=";
		offerWallWebView.loadUrl(offerwallUrl);
	}
	
	/**
	 * Fetches the sid that the page address needs. loadTrialPay runs only from onPostExecute, so
	 * the page stays blank if this call fails or returns no sid.
	 */
	private class GetSurveySID extends AsyncTask<String, Void, WebServiceResponse> {
        @Override
        protected void onPreExecute() {
        	super.onPreExecute();
        	try {
     			// The dialog is kept in the shared Utils.pdia slot so that onPostExecute can
     			// dismiss it. The theme wrapper gives it the light Holo look.
     			ContextThemeWrapper cw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light);
     			Utils.pdia = new ProgressDialog(cw);
				Utils.pdia.setMessage("Loading...");
				Utils.pdia.setCanceledOnTouchOutside(true);
				Utils.pdia.setCancelable(true);
				Utils.pdia.show();
     		} catch (Exception e) {
     			e.printStackTrace();
     		}
        }

	    @Override
	    protected WebServiceResponse doInBackground(String... args) {
	      WebServiceResponse apiResponse = null;
	      try {
	    	 StringBuffer getURL = new StringBuffer(AppConstants.SURVEY_SID);
	    	 // The query is appended directly after AppConstants.SURVEY_SID with no separator, so
	    	 // that prefix must already end where a parameter can begin.
	    	 getURL.append("f=uID&v=").append(Utils.sharedPreferences.getString("prefUserId", "")).append("&cid=").append(kTrialPaySID).append("&device_id=").append(Utils.deviceId)
	        	.append("&device_type=").append("perk_aphone_locker").append("&format=json");
	         apiResponse = WebService.getAPIResponse(getURL.toString());
	      } catch (Exception e) {
	         e.printStackTrace();
	      }
	      return apiResponse;
	    }

	    @Override
	    protected void onPostExecute(WebServiceResponse result) {
	    	try {
	    		// Dismissed before parsing so the dialog closes even when the reply is empty or
	    		// malformed.
	    		if (Utils.pdia != null) {
	    			Utils.pdia.dismiss();
	    		}
	    	} catch (Exception e) {
	    		
	    	}
	      try {
	         // A null, empty or sid-less reply does nothing further; only JSONException is caught
	         // here.
	         if(result != null && result.responseString != null && result.responseString.length() > 0) {
	        	 JSONObject jResponse = new JSONObject(result.responseString);
				 if (jResponse != null && jResponse.has("sid")) {
					 String sid = jResponse.getString("sid");
		        	 if (Utils.isNetworkAvailable(getActivity())) {
		                    loadTrialPay(sid);
		                 }
				 }
	         }
	      } catch (JSONException e) {
	         e.printStackTrace();
	      }
	    }
	} 

	public void onResume() {
		super.onResume();
		// Set on every resume, because other screens such as SweepstakesFragment set their own
		// title on the shared action bar.
		getActivity().getActionBar().setTitle("Perk Screen");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The shared reference must not keep this view and its activity alive.
		topbar_fblike = null;
	}
}
