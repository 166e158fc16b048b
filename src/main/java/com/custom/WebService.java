package com.custom;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls to the web API over HttpURLConnection. An error status still gives a response, with the
 * error body, so callers can read the server's message and act on codes such as 401.
 */
public class WebService {

	/**
	 * Used for both connecting and each read: 30 seconds.
	 */
	private static final int TIMEOUT_MS = 30000;

	public static WebServiceResponse getAPIResponse(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		return readResponse(connection);
	}

	/**
	 * Posts a form-encoded body. The flag is passed by every caller as it stands; the body is
	 * sent the same way either way.
	 */
	public static WebServiceResponse postAPIResponse(String url, String formBody, boolean isForm) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT_MS);
		connection.setReadTimeout(TIMEOUT_MS);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = connection.getOutputStream();
		try {
			// The body is sent as given, so its values must already be form-encoded.
			out.write(formBody.getBytes("UTF-8"));
		} finally {
			out.close();
		}
		return readResponse(connection);
	}

	private static WebServiceResponse readResponse(HttpURLConnection connection) throws IOException {
		try {
			WebServiceResponse response = new WebServiceResponse();
			response.responseStatusCode = connection.getResponseCode();
			// From 400 up the body comes from the error stream, since getInputStream throws for
			// error statuses.
			InputStream in = response.responseStatusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
			// A reply with no body gives an empty string, never null.
			response.responseString = in == null ? "" : readAll(in);
			return response;
		} finally {
			// Runs even when reading fails; the exception still reaches the caller.
			connection.disconnect();
		}
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			// Decoded as UTF-8 whatever charset the server names.
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
