package com.custom;

import android.os.AsyncTask;

import com.jalsafen.screen.constants.AppConstants;
import com.jalsafen.screen.model.AllAdsModel;
import com.jalsafen.screen.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Calls made at launch: the ads shown on the lock screen and the report of a new install.
 */
public class Functions {

	/**
	 * Replaced as a whole by a successful load and never changed in place, so a reader keeps a
	 * consistent list.
	 */
	public static ArrayList<AllAdsModel> allAds = new ArrayList<AllAdsModel>();
	/**
	 * Position of the next ad to give. It stays below allAds.size() and goes back to 0 whenever a
	 * new list arrives.
	 */
	private static int nextAdIndex = 0;

	public static void callGetAds() {
		callGetAds(null);
	}

	/**
	 * Loads the ads; onLoaded, when given, runs on the main thread once they are in allAds.
	 */
	public static void callGetAds(final Runnable onLoaded) {
		new AsyncTask<Void, Void, WebServiceResponse>() {
			@Override
			protected WebServiceResponse doInBackground(Void... params) {
				try {
					return WebService.getAPIResponse(AppConstants.ADS_URL + "?device_id=" + Utils.deviceId);
				} catch (Exception e) {
					e.printStackTrace();
					// A failed request gives null, which onPostExecute treats like a non-200
					// reply: the ads already loaded stay.
					return null;
				}
			}

			@Override
			protected void onPostExecute(WebServiceResponse result) {
				try {
					// Only a 200 replaces the list. Any other status, or a parse error, keeps the
					// old ads.
					if (result != null && result.responseStatusCode == 200) {
						JSONArray jAds = new JSONObject(result.responseString).getJSONArray("ads");
						ArrayList<AllAdsModel> ads = new ArrayList<AllAdsModel>();
						for (int i = 0; i < jAds.length(); i++) {
							JSONObject ad = jAds.getJSONObject(i);
							// An ad without a companion gets an empty object, so its companion
							// fields come out as empty strings instead of failing.
							JSONObject companion = ad.optJSONObject("companion_ad");
							if (companion == null) {
								companion = new JSONObject();
							}
							ads.add(new AllAdsModel(ad.optString("id"), ad.optString("campaign_id"), ad.optString("ad_name"),
									ad.optString("ad_text"), ad.optString("ad_image_url"), ad.optString("ad_click_url"),
									ad.optString("companion_ad_id"), ad.optString("interval"), ad.optString("ctype_id"),
									ad.optString("ctype_name"), companion.optString("id"), companion.optString("campaign_id"),
									companion.optString("ad_name"), companion.optString("ad_text"),
									companion.optString("ad_click_url"), ad.optString("ad_sdk")));
						}
						// The list is built apart and swapped in only after every entry parsed, so
						// one bad entry leaves the old list whole.
						allAds = ads;
						nextAdIndex = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs whether or not the load succeeded, so the caller must cope with getNextAd
				// still giving null.
				if (onLoaded != null) {
					onLoaded.run();
				}
			}
		}.execute();
	}

	/**
	 * The ads take turns: each call gives the one after the last shown, or null when none loaded.
	 */
	public static AllAdsModel getNextAd() {
		if (allAds.isEmpty()) {
			return null;
		}
		AllAdsModel ad = allAds.get(nextAdIndex % allAds.size());
		// With 3 ads, calls give indexes 0, 1, 2, 0, and so on.
		nextAdIndex = (nextAdIndex + 1) % allAds.size();
		return ad;
	}

	/**
	 * Reports the first launch of this install.
	 */
	public static void callGetReferralTracking() {
		new AsyncTask<Void, Void, WebServiceResponse>() {
			@Override
			protected WebServiceResponse doInBackground(Void... params) {
				try {
					return WebService.postAPIResponse(AppConstants.REFERRAL_TRACKING_URL,
							"device_id=" + Utils.deviceId + "&device_type=perk_aphone_locker", true);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
		}.execute();
	}
}
