// Stand-in for the Facebook Android SDK's login behaviour choice: a plain replacement so the app's code runs; no Facebook service is contacted.
package com.facebook;

/**
 * Only SSO_WITH_FALLBACK; the SDK defines more behaviours.
 */
public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK
}
