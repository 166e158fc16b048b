/*
 * Holds one ad's details as public strings, along with a nested companion ad built from the
 * c_-prefixed constructor arguments. The full constructor copies each argument across unchanged.
 * The empty constructor leaves every field null, including companion_ad.
 */
package com.jalsafen.screen.model;

public class AllAdsModel {
	
	/*
	 * class for handling all the ad details
	 * */

	public String id;
	public String campaign_id;
	public String ad_name;
	public String ad_text;
	public String ad_image_url;
	public String ad_click_url;
	public String companion_ad_id;
	public String interval;
	public String ctype_id;
	public String ctype_name;
	public CompanionAd companion_ad;
	public String ad_sdk;

	public AllAdsModel(String id, String campaign_id, String ad_name, String ad_text, String ad_image_url, 
			String ad_click_url, String companion_ad_id, String interval, String ctype_id, String ctype_name, String c_id, String c_campaign_id,
			String c_ad_name, String c_ad_text, String c_ad_click_url,String ad_sdk) {

		this.id = id;
		this.campaign_id = campaign_id;
		this.ad_name = ad_name;
		this.ad_text = ad_text;
		this.ad_image_url = ad_image_url;
		this.ad_click_url = ad_click_url;
		this.companion_ad_id = companion_ad_id;
		this.interval = interval;
		this.ctype_id = ctype_id;
		this.ctype_name = ctype_name;
		// CompanionAd is an inner, non-static class, so each instance is bound to this
		// AllAdsModel. It is created here even when every c_ argument is null, so companion_ad is
		// never null after this constructor.
		this.companion_ad = new CompanionAd();
		this.companion_ad.id = c_id;
		this.companion_ad.campaign_id = c_campaign_id;
		this.companion_ad.ad_name = c_ad_name;
		this.companion_ad.ad_text = c_ad_text;
		this.companion_ad.ad_click_url = c_ad_click_url;
		this.ad_sdk= ad_sdk;
		
	}
	/**
	 * Fields stay null here, so code reading companion_ad on an object built this way must set it
	 * first.
	 */
	public AllAdsModel() {

	}

	/**
	 * Carries no image URL, unlike the outer ad, so only text and click details are stored for a
	 * companion.
	 */
	public class CompanionAd {
		public String id;
		public String campaign_id;
		public String ad_name;
		public String ad_text;
		public String ad_click_url;
	}
}
