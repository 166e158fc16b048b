package com.jalsafen.screen.constants;

/**
 * Addresses of the app's web API. Every address is built from one base URL, read once from the
 * system property "app.base_url" (a run or a test points it at its server); the search
 * suggestions have their own setting, "app.suggest_url".
 */
public class AppConstants {

	/**
	 * Read once when the class loads; setting the property later has no effect. The base must end
	 * in "/" because the paths below are appended without one.
	 */
	public static final String BASE_URL = System.getProperty("app.base_url", "https://api.example.com/");

	public static final String LOGIN_URL = BASE_URL + "oauth/token";
	public static final String REGISTER_URL = BASE_URL + "v1/user/register";
	/**
	 * Ends in "/", so the caller appends the user id.
	 */
	public static final String GET_CURRENCY_URL = BASE_URL + "v1/user/currency/id/";
	public static final String GET_NOTIFICATION_URL = BASE_URL + "v1/user/notifications";
	public static final String SET_NOTIFICATION_URL = BASE_URL + "v1/user/notifications/read";

	public static final String REDEEM_API = BASE_URL + "v1/rewards";
	public static final String REDEEM_PAGE_URL = BASE_URL + "v1/rewards/redeem";
	public static final String SWEEPS_API = BASE_URL + "v1/sweepstakes";
	public static final String SWEEPS_REDEEM = BASE_URL + "v1/sweepstakes/enter";
	public static final String SEARCH_POINT_API = BASE_URL + "v1/search/award";

	public static final String PERK_EVENTS_TRACK = BASE_URL + "v1/events";
	public static final String GCM_REG_TOKEN = BASE_URL + "v1/push/register";
	/**
	 * Ends in "?", so callers append the query parameters directly.
	 */
	public static final String PN_NOTIFICATIONID_SEND = BASE_URL + "v1/push/opened?";
	public static final String APP_VERSION_URL = BASE_URL + "v1/app/version";
	public static final String CHECK_NATIVEX = BASE_URL + "v1/offers/check";
	/**
	 * Ends in "?", so callers append the query parameters directly.
	 */
	public static final String SURVEY_SID = BASE_URL + "v1/survey/sid?";

	public static final String ADS_URL = BASE_URL + "v1/ads";
	public static final String REFERRAL_TRACKING_URL = BASE_URL + "v1/referral/install";
	public static final String ANALYTICS_URL = BASE_URL + "v1/analytics";

	public static final String PRIVACY_POLICY = BASE_URL + "privacy";
	public static final String TERMS_AND_CONDITIONS = BASE_URL + "terms";
	public static final String FORGOT_PASSWORD = BASE_URL + "password/forgot";
	public static final String HELP_URL = BASE_URL + "help";
	public static final String EARN_MORE_URL = BASE_URL + "earn-more";
	public static final String FB_PAGE_URL = BASE_URL + "facebook-page";

	/**
	 * Kept apart from BASE_URL, so pointing app.base_url elsewhere leaves the suggestions where
	 * they are.
	 */
	public static final String SEARCH_SUGGEST_URL = System.getProperty("app.suggest_url", "https://ff.search.yahoo.com/gossip");

	/** Package of the companion launcher app that is sent the balances. */
	public static final String LAUNCHER_PACKAGE = "com.jalsafen.launcher";
	public static final String LAUNCHER_CURRENCY_ACTION = "com.jalsafen.launcher.ACTION_CURRENCY";

	public static final String ANALYTICS_APP_KEY = "YOUR_ANALYTICS_APP_KEY";

	/** Set by Utils.setContext to the device's id. */
	public static String kDeviceID = "";
}
