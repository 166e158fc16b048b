package com.custom;

/**
 * Body and HTTP status of one call to the web API.
 */
public class WebServiceResponse {
	/**
	 * Empty, not null, when WebService got a reply with no body.
	 */
	public String responseString;
	/**
	 * At 400 or above, responseString holds the error body.
	 */
	public int responseStatusCode;
}
