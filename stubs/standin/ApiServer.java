// Stand-in for the app's web API server (the real one can't be had here): a small working replacement.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's web API on 127.0.0.1: accounts, balances, rewards, sweepstakes, notifications, ads and
 * the search suggestions, kept in memory and seeded from /standin/seed.json. Every answer is
 * computed from the request and that state.
 */
public class ApiServer {

	/** Access tokens live 30 days (answered as expires_in), refresh tokens 90 days. */
	public static final long ACCESS_LIFETIME_S = 30L * 24 * 3600;
	public static final long REFRESH_LIFETIME_S = 90L * 24 * 3600;
	/** Points given for a search that showed ads. */
	public static final int SEARCH_AWARD = 5;

	private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
	private static final String EXPIRED = "The access token provided has expired.";

	private HttpServer server;
	private final SecureRandom random = new SecureRandom();

	// catalogue from the seed
	private String currentAppVersion;
	private final List<JSONObject> rewards = new ArrayList<JSONObject>();
	private final List<JSONObject> sweepstakes = new ArrayList<JSONObject>();
	private final Map<String, Integer> entriesRemaining = new HashMap<String, Integer>();
	private final List<JSONObject> ads = new ArrayList<JSONObject>();
	private final List<String> words = new ArrayList<String>();

	// state
	private final List<Account> accounts = new ArrayList<Account>();
	private final Map<String, Grant> byAccessToken = new HashMap<String, Grant>();
	private final Map<String, Grant> byRefreshToken = new HashMap<String, Grant>();
	private final List<Map<String, String>> trackedEvents = new ArrayList<Map<String, String>>();
	private final List<JSONObject> analyticsEvents = new ArrayList<JSONObject>();
	private final List<String> referralInstalls = new ArrayList<String>();
	private final Map<String, String> pushIds = new HashMap<String, String>();
	private final List<Map<String, String>> openedPushes = new ArrayList<Map<String, String>>();
	private int nextUserId = 1;
	private int nextNotificationKey = 1;
	/** While set, each call is dropped unanswered, as when the server can't be reached. */
	public volatile boolean unreachable;

	/** One login: an access token and the refresh token that replaces it. */
	private static class Grant {
		String userId;
		String accessToken;
		String refreshToken;
		long accessExpires;
		long refreshExpires;
	}

	/** One answer: status code, content type and body. */
	private static class Answer {
		int code;
		String type;
		byte[] body;

		Answer(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	private ApiServer() {
	}

	public static ApiServer start(int port) throws IOException {
		ApiServer api = new ApiServer();
		api.loadSeed();
		api.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		api.server.createContext("/", api.new Handler());
		api.server.setExecutor(Executors.newFixedThreadPool(4, new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "standin-api");
				t.setDaemon(true);
				return t;
			}
		}));
		api.server.start();
		return api;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		ApiServer api = start(port);
		System.out.println("Stand-in API server at " + api.baseUrl());
		// the HTTP dispatcher thread keeps the process running until it is killed
	}

	// ---- read methods for tests

	public synchronized Account accountByEmail(String email) {
		for (Account a : accounts) {
			if (a.email != null && a.email.equalsIgnoreCase(email))
				return a;
		}
		return null;
	}

	public synchronized Account accountById(String id) {
		for (Account a : accounts) {
			if (a.id.equals(id))
				return a;
		}
		return null;
	}

	public synchronized List<JSONObject> analyticsEvents() {
		return new ArrayList<JSONObject>(analyticsEvents);
	}

	public synchronized List<Map<String, String>> trackedEvents() {
		return new ArrayList<Map<String, String>>(trackedEvents);
	}

	public synchronized String pushIdFor(String deviceId) {
		return pushIds.get(deviceId);
	}

	public synchronized List<Map<String, String>> openedPushes() {
		return new ArrayList<Map<String, String>>(openedPushes);
	}

	public synchronized List<String> referralInstalls() {
		return new ArrayList<String>(referralInstalls);
	}

	/** Makes an access token expire now, as if its lifetime had run out. */
	public synchronized void expireAccessToken(String token) {
		Grant g = byAccessToken.get(token);
		if (g != null)
			g.accessExpires = System.currentTimeMillis() - 1;
	}

	// ---- seed

	private void loadSeed() throws IOException {
		InputStream in = ApiServer.class.getResourceAsStream("/standin/seed.json");
		if (in == null)
			throw new IOException("/standin/seed.json is not on the classpath");
		try {
			JSONObject seed = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
			currentAppVersion = seed.getString("currentAppVersion");
			JSONArray list = seed.getJSONArray("rewards");
			for (int i = 0; i < list.length(); i++)
				rewards.add(list.getJSONObject(i));
			list = seed.getJSONArray("sweepstakes");
			for (int i = 0; i < list.length(); i++) {
				JSONObject s = list.getJSONObject(i);
				sweepstakes.add(s);
				if (s.getString("type").equals("entry"))
					entriesRemaining.put(s.getString("id"), Integer.parseInt(s.getString("entriesremaining")));
			}
			list = seed.getJSONArray("ads");
			for (int i = 0; i < list.length(); i++)
				ads.add(list.getJSONObject(i));
			list = seed.getJSONArray("suggestions");
			for (int i = 0; i < list.length(); i++)
				words.add(list.getString(i));
			list = seed.getJSONArray("accounts");
			for (int i = 0; i < list.length(); i++) {
				JSONObject j = list.getJSONObject(i);
				Account a = new Account();
				a.id = j.getString("id");
				a.email = j.getString("email");
				a.password = j.getString("password");
				a.firstName = j.optString("firstName");
				a.lastName = j.optString("lastName");
				a.availablePoints = j.getInt("availablePoints");
				a.pendingPoints = j.getInt("pendingPoints");
				a.lifetimePoints = j.getInt("lifetimePoints");
				a.tokens = j.getInt("tokens");
				a.referralId = j.getString("referralId");
				JSONArray notes = j.getJSONArray("notifications");
				for (int k = 0; k < notes.length(); k++) {
					JSONObject n = notes.getJSONObject(k);
					addNotification(a, n.getString("text"), n.getString("amount"), n.getString("state"), n.getString("date"));
				}
				accounts.add(a);
				nextUserId = Math.max(nextUserId, Integer.parseInt(a.id) + 1);
			}
		} catch (JSONException e) {
			throw new IOException("bad seed.json: " + e.getMessage());
		} finally {
			in.close();
		}
	}

	// ---- HTTP

	private class Handler implements HttpHandler {
		public void handle(HttpExchange exchange) throws IOException {
			if (unreachable) {
				// Closing the exchange with no response still lets the client connect, so the
				// caller sees the connection end before any status line arrives. A server that
				// truly can't be reached would instead refuse the connection or let it time out.
				exchange.close();
				return;
			}
			Answer answer;
			try {
				String method = exchange.getRequestMethod();
				String path = exchange.getRequestURI().getRawPath();
				while (path.startsWith("/"))
					path = path.substring(1);
				Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
				Map<String, String> form = method.equals("POST")
						? parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8))
						: new HashMap<String, String>();
				answer = route(method, path, query, form);
			} catch (Exception e) {
				e.printStackTrace();
				answer = statusError(500, "Server error: " + e);
			}
			try {
				exchange.getResponseHeaders().set("Content-Type", answer.type);
				exchange.sendResponseHeaders(answer.code, answer.body.length == 0 ? -1 : answer.body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer.body);
				out.close();
			} finally {
				exchange.close();
			}
		}
	}

	private synchronized Answer route(String method, String path, Map<String, String> query, Map<String, String> form) throws JSONException {
		boolean get = method.equals("GET");
		boolean post = method.equals("POST");
		if (post && path.equals("oauth/token"))
			return token(form);
		if (post && path.equals("v1/user/register"))
			return register(form);
		if (get && path.startsWith("v1/user/currency/"))
			return currency(pathPairs(path.substring("v1/user/currency/".length())));
		if (post && path.equals("v1/user/notifications/read"))
			return notificationsRead(form);
		if (get && path.startsWith("v1/user/notifications/"))
			return notifications(pathPairs(path.substring("v1/user/notifications/".length())));
		if (post && path.equals("v1/rewards"))
			return rewardList(form);
		if (get && path.equals("v1/rewards/redeem"))
			return redeemPage(query);
		if (post && path.equals("v1/sweepstakes"))
			return sweepstakeList(form);
		if (post && path.equals("v1/sweepstakes/enter"))
			return sweepstakeEnter(form);
		if (post && path.equals("v1/search/award"))
			return searchAward(form);
		if (post && path.equals("v1/events"))
			return event(form);
		if (post && path.equals("v1/push/register"))
			return pushRegister(form);
		if (get && path.equals("v1/push/opened"))
			return pushOpened(query);
		if (get && path.startsWith("v1/app/version/"))
			return appVersion(pathPairs(path.substring("v1/app/version/".length())));
		if (get && path.equals("v1/offers/check"))
			return json(200, new JSONObject().put("status", "success")
					.put("data", new JSONObject().put("downloaded", false).put("notified", false)));
		if (get && path.equals("v1/survey/sid"))
			return surveySid(query);
		if (get && path.equals("v1/ads"))
			return adList();
		if (post && path.equals("v1/referral/install"))
			return referralInstall(form);
		if (post && path.equals("v1/analytics"))
			return analytics(form);
		if (get && path.equals("gossip"))
			return suggestions(query);
		if (get && path.startsWith("images/") && path.endsWith(".png"))
			return new Answer(200, "image/png", png(path.substring("images/".length(), path.length() - 4)));
		if (get && path.equals("privacy"))
			return html(200, "Privacy Policy", "We keep your e-mail address and your points to run the service, and share them with no one.");
		if (get && path.equals("terms"))
			return html(200, "Terms and Conditions", "Points have no cash value. One account per person.");
		if (get && path.equals("password/forgot"))
			return html(200, "Forgot Password", "Enter your e-mail address and we will send you a link to choose a new password.");
		if (get && path.equals("help"))
			return html(200, "Help", "Search the web from the lock screen, try apps and take surveys to earn points, then spend them on rewards and sweepstakes.");
		if (get && path.equals("earn-more"))
			return html(200, "Earn More", "Search, try apps and take surveys to earn more points.");
		if (get && path.equals("facebook-page"))
			return html(200, "Our Facebook Page", "Like us to hear about new rewards first.");
		return statusError(404, "Unknown call: " + method + " /" + path);
	}

	// ---- accounts and tokens

	/** oauth/token: password and refresh_token grants. */
	private Answer token(Map<String, String> form) throws JSONException {
		String missing = missing(form, "grant_type");
		if (missing != null)
			return statusError(400, "Missing field: " + missing);
		String grant = form.get("grant_type");
		if (grant.equals("refresh_token")) {
			Grant old = byRefreshToken.get(value(form, "refresh_token"));
			if (old == null || old.refreshExpires < System.currentTimeMillis())
				return oauthError(400, "invalid_grant", "Invalid refresh token");
			// the old refresh token stops working; the old access token lives until it expires
			byRefreshToken.remove(old.refreshToken);
			return json(200, loginAnswer(accountById(old.userId)));
		}
		if (!grant.equals("password"))
			return oauthError(400, "unsupported_grant_type", "The grant type is not supported");
		missing = missing(form, "username", "password");
		if (missing != null)
			return statusError(400, "Missing field: " + missing);
		Account a = accountByEmail(form.get("username"));
		if (a == null || a.password == null || !a.password.equals(form.get("password")))
			return oauthError(400, "invalid_grant", "Invalid username and password combination");
		return json(200, loginAnswer(a));
	}

	/** v1/user/register: e-mail sign-up, or find-or-create by Facebook id. */
	private Answer register(Map<String, String> form) throws JSONException {
		String missing = missing(form, "type");
		if (missing != null)
			return statusError(400, "Missing field: " + missing);
		String type = form.get("type");
		if (type.equals("email")) {
			missing = missing(form, "email", "password");
			if (missing != null)
				return statusError(400, "Missing field: " + missing);
			String email = form.get("email").trim();
			if (!EMAIL.matcher(email).matches())
				return json(400, new JSONObject().put("error", "Not a valid email address"));
			if (accountByEmail(email) != null)
				return json(400, new JSONObject().put("error", "Email already exists"));
			Account a = newAccount();
			a.email = email;
			a.password = form.get("password");
			return json(200, loginAnswer(a).put("existing_user", false));
		}
		if (type.equals("facebook")) {
			missing = missing(form, "fb_user_id", "access_token");
			if (missing != null)
				return statusError(400, "Missing field: " + missing);
			String fbId = form.get("fb_user_id");
			Account a = null;
			for (Account each : accounts) {
				if (fbId.equals(each.fbUserId))
					a = each;
			}
			boolean existing = a != null;
			if (a == null) {
				a = newAccount();
				a.fbUserId = fbId;
			}
			return json(200, loginAnswer(a).put("existing_user", existing));
		}
		return statusError(400, "Unknown account type: " + type);
	}

	private Account newAccount() {
		Account a = new Account();
		a.id = String.valueOf(nextUserId++);
		a.referralId = "REF" + a.id;
		accounts.add(a);
		return a;
	}

	/** Issues a new token pair for the account and answers it as the login calls do. */
	private JSONObject loginAnswer(Account a) throws JSONException {
		long now = System.currentTimeMillis();
		Grant g = new Grant();
		g.userId = a.id;
		g.accessToken = newToken();
		g.refreshToken = newToken();
		g.accessExpires = now + ACCESS_LIFETIME_S * 1000;
		g.refreshExpires = now + REFRESH_LIFETIME_S * 1000;
		byAccessToken.put(g.accessToken, g);
		byRefreshToken.put(g.refreshToken, g);
		return new JSONObject()
				.put("access_token", g.accessToken)
				.put("user_id", a.id)
				.put("refresh_token", g.refreshToken)
				.put("expires_in", String.valueOf(ACCESS_LIFETIME_S))
				.put("fb_like", String.valueOf(a.fbLike))
				.put("fb_user_id", a.fbUserId == null ? "" : a.fbUserId);
	}

	private String newToken() {
		byte[] bytes = new byte[20];
		random.nextBytes(bytes);
		return hex(bytes);
	}

	/** The account when the access token is live and was issued to that user id, else null. */
	private Account authorised(String userId, String token) {
		Grant g = byAccessToken.get(token == null ? "" : token);
		if (g == null || g.accessExpires < System.currentTimeMillis() || !g.userId.equals(userId))
			return null;
		return accountById(userId);
	}

	// ---- balances and notifications

	private Answer currency(Map<String, String> pairs) throws JSONException {
		Account a = authorised(pairs.get("id"), pairs.get("token"));
		if (a == null) {
			// a token issued to this user that has run out: 400, which the app answers with a refresh;
			// a token never issued, or not to this user: 401, which logs the app out
			Grant g = byAccessToken.get(value(pairs, "token"));
			return oauthError(g != null && g.userId.equals(pairs.get("id")) ? 400 : 401, "invalid_token", EXPIRED);
		}
		return json(200, new JSONObject()
				.put("availableperks", String.valueOf(a.availablePoints))
				.put("availabletokens", String.valueOf(a.tokens))
				.put("pendingperks", String.valueOf(a.pendingPoints))
				.put("notificationCount", String.valueOf(a.unreadCount()))
				.put("referral_id", a.referralId)
				.put("firstName", a.firstName)
				.put("lastName", a.lastName));
	}

	private Answer notifications(Map<String, String> pairs) throws JSONException {
		Account a = authorised(pairs.get("id"), pairs.get("token"));
		if (a == null)
			return statusError(401, EXPIRED);
		JSONObject list = new JSONObject();
		// newest first
		for (int i = a.notifications.size() - 1; i >= 0; i--) {
			Account.Notification n = a.notifications.get(i);
			list.put(n.key, new JSONObject().put("text", n.text).put("amount", n.amount).put("state", n.state).put("date", n.date));
		}
		return json(200, new JSONObject().put("notifications", list));
	}

	private Answer notificationsRead(Map<String, String> form) throws JSONException {
		Account a = authorised(form.get("id"), form.get("token"));
		if (a == null)
			return statusError(401, EXPIRED);
		for (Account.Notification n : a.notifications)
			n.state = "read";
		return json(200, new JSONObject().put("notificationSet", "true"));
	}

	private void addNotification(Account a, String text, String amount, String state, String date) {
		Account.Notification n = new Account.Notification();
		n.key = "n" + nextNotificationKey++;
		n.text = text;
		n.amount = amount;
		n.state = state;
		n.date = date;
		a.notifications.add(n);
	}

	private void addNotification(Account a, String text, String amount) {
		addNotification(a, text, amount, "new", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
	}

	// ---- rewards

	private Answer rewardList(Map<String, String> form) throws JSONException {
		Account a = accountById(value(form, "id"));
		JSONArray list = new JSONArray();
		for (JSONObject r : rewards) {
			boolean unlocked = isUnlocked(a, r);
			list.put(new JSONObject()
					.put("rewardID", r.getString("rewardID"))
					.put("rewardType", r.getString("rewardType"))
					.put("rewardTitle", r.getString("rewardTitle"))
					.put("rewardImageFilename2", baseUrl() + r.getString("image"))
					.put("rewardPrice", r.getString("rewardPrice"))
					.put("rewardDesc", r.getString("rewardDesc"))
					.put("unlocked", unlocked ? "1" : "0")
					.put("unlocked_message", unlockedMessage(a, r))
					.put("rewardTerms", r.getString("rewardTerms")));
		}
		return json(200, new JSONObject().put("rewards", list));
	}

	/** Unlocked once the user has earned the reward's pointsToUnlock in all (no user: 0 points). */
	private boolean isUnlocked(Account a, JSONObject reward) throws JSONException {
		return (a == null ? 0 : a.lifetimePoints) >= reward.getInt("pointsToUnlock");
	}

	private String unlockedMessage(Account a, JSONObject reward) throws JSONException {
		int needed = reward.getInt("pointsToUnlock");
		if (isUnlocked(a, reward))
			return "Unlocked";
		String message = "Unlocks when you have earned " + needed + " points in all.";
		if (a != null)
			message += " Earn " + (needed - a.lifetimePoints) + " more points to unlock it.";
		return message;
	}

	/** The page RedeemWebview shows: redeems the reward when it can, else says why not. */
	private Answer redeemPage(Map<String, String> query) throws JSONException {
		Account a = authorised(query.get("uid"), query.get("token"));
		if (a == null)
			return html(401, "Session expired", "Your session has expired. Please log in again.");
		JSONObject reward = null;
		for (JSONObject r : rewards) {
			if (r.getString("rewardID").equals(query.get("id"))
					&& (value(query, "type").length() == 0 || r.getString("rewardType").equals(query.get("type"))))
				reward = r;
		}
		if (reward == null)
			return html(404, "Reward not found", "There is no such reward.");
		String title = reward.getString("rewardTitle");
		int price = Integer.parseInt(reward.getString("rewardPrice"));
		if (!isUnlocked(a, reward))
			return html(200, "Reward locked", title + " is still locked. " + unlockedMessage(a, reward));
		if (a.availablePoints < price)
			return html(200, "Not enough points", title + " costs " + price + " points and you have " + a.availablePoints
					+ " available. You need " + (price - a.availablePoints) + " more points.");
		a.availablePoints -= price;
		addNotification(a, "You redeemed " + title + " for " + price + " points", "-" + price);
		return html(200, "Reward redeemed", "You redeemed " + title + " for " + price + " points. You have "
				+ a.availablePoints + " points available.");
	}

	// ---- sweepstakes

	private Answer sweepstakeList(Map<String, String> form) throws JSONException {
		Account a = authorised(form.get("id"), form.get("token"));
		JSONArray list = new JSONArray();
		for (JSONObject s : sweepstakes) {
			String id = s.getString("id");
			JSONObject item = new JSONObject()
					.put("id", id)
					.put("type", s.getString("type"))
					.put("title", s.getString("title"))
					.put("image", baseUrl() + s.getString("image"))
					.put("price", s.getString("price"))
					.put("description", s.getString("description"))
					.put("featured", s.getString("featured"))
					.put("currency_type", "tokens");
			if (a != null)
				item.put("numberofentries", String.valueOf(entriesOf(a, id)));
			if (entriesRemaining.containsKey(id))
				item.put("entriesremaining", String.valueOf(entriesRemaining.get(id)));
			if (s.has("timeremaining"))
				item.put("timeremaining", s.getString("timeremaining"));
			list.put(item);
		}
		return json(200, new JSONObject().put("sweepstakes", list));
	}

	private int entriesOf(Account a, String sweepstakeId) {
		Integer n = a.sweepEntries.get(sweepstakeId);
		return n == null ? 0 : n;
	}

	private Answer sweepstakeEnter(Map<String, String> form) throws JSONException {
		Account a = authorised(form.get("uid"), form.get("accessToken"));
		if (a == null)
			return statusError(401, EXPIRED);
		JSONObject sweepstake = null;
		for (JSONObject s : sweepstakes) {
			if (s.getString("id").equals(form.get("sweepstake_id")))
				sweepstake = s;
		}
		if (sweepstake == null)
			return statusError(404, "There is no such sweepstake.");
		int entries;
		try {
			entries = Integer.parseInt(value(form, "number_of_entries").trim());
		} catch (NumberFormatException e) {
			entries = 0;
		}
		if (entries < 1)
			return statusError(400, "Choose at least one entry.");
		String id = sweepstake.getString("id");
		String title = sweepstake.getString("title");
		Integer remaining = entriesRemaining.get(id);
		if (remaining != null && entries > remaining)
			return json(200, new JSONObject().put("status", "failure")
					.put("message", "Only " + remaining + " entries are left in " + title + "."));
		int cost = Integer.parseInt(sweepstake.getString("price")) * entries;
		if (a.tokens < cost)
			return json(200, new JSONObject().put("status", "failure")
					.put("message", "You need " + (cost - a.tokens) + " more tokens to submit " + entries + (entries == 1 ? " entry" : " entries") + "."));
		a.tokens -= cost;
		a.sweepEntries.put(id, entriesOf(a, id) + entries);
		if (remaining != null)
			entriesRemaining.put(id, remaining - entries);
		return json(200, new JSONObject().put("status", "success")
				.put("message", "You have successfully submitted " + entries + (entries == 1 ? " entry" : " entries") + " into " + title + "."));
	}

	// ---- search

	private Answer searchAward(Map<String, String> form) throws JSONException {
		Account a = authorised(form.get("id"), form.get("token"));
		if (a == null)
			return statusError(401, EXPIRED);
		a.availablePoints += SEARCH_AWARD;
		a.lifetimePoints += SEARCH_AWARD;
		addNotification(a, "You earned " + SEARCH_AWARD + " points for searching", String.valueOf(SEARCH_AWARD));
		return json(200, new JSONObject().put("userdata", new JSONObject()
				.put("availableperks", String.valueOf(a.availablePoints))
				.put("pendingperks", String.valueOf(a.pendingPoints))
				.put("notificationCount", String.valueOf(a.unreadCount()))
				.put("valueawarded", String.valueOf(SEARCH_AWARD))
				.put("notificationText", "earned " + SEARCH_AWARD + " points for searching!")
				.put("sweepstakename", "false")
				.put("tokens", "false")));
	}

	/** ["<text>",["word",...]]: the seed words that start with the text. */
	private Answer suggestions(Map<String, String> query) throws JSONException {
		String text = value(query, "command");
		JSONArray found = new JSONArray();
		for (String w : words) {
			if (w.toLowerCase().startsWith(text.trim().toLowerCase()))
				found.put(w);
		}
		JSONArray answer = new JSONArray().put(text).put(found);
		return new Answer(200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	// ---- recorded calls

	private Answer event(Map<String, String> form) throws JSONException {
		trackedEvents.add(new LinkedHashMap<String, String>(form));
		return json(200, new JSONObject().put("status", "success"));
	}

	private Answer pushRegister(Map<String, String> form) throws JSONException {
		String missing = missing(form, "registration_id", "device_id");
		if (missing != null)
			return statusError(400, "Missing field: " + missing);
		pushIds.put(form.get("device_id"), form.get("registration_id"));
		return json(200, new JSONObject().put("status", "success"));
	}

	private Answer pushOpened(Map<String, String> query) throws JSONException {
		String missing = missing(query, "notification_id");
		if (missing != null)
			return statusError(400, "Missing field: " + missing);
		openedPushes.add(new LinkedHashMap<String, String>(query));
		return json(200, new JSONObject().put("status", "success"));
	}

	private Answer referralInstall(Map<String, String> form) throws JSONException {
		String missing = missing(form, "device_id");
		if (missing != null)
			return statusError(400, "Missing field: " + missing);
		// an install counts once per device
		if (!referralInstalls.contains(form.get("device_id")))
			referralInstalls.add(form.get("device_id"));
		return json(200, new JSONObject().put("status", "success"));
	}

	private Answer analytics(Map<String, String> form) throws JSONException {
		String missing = missing(form, "events");
		if (missing != null)
			return statusError(400, "Missing field: " + missing);
		List<JSONObject> events = new ArrayList<JSONObject>();
		try {
			JSONArray list = new JSONArray(form.get("events"));
			for (int i = 0; i < list.length(); i++)
				events.add(list.getJSONObject(i));
		} catch (JSONException e) {
			return statusError(400, "events is not a JSON array of events");
		}
		analyticsEvents.addAll(events);
		return json(200, new JSONObject().put("status", "success").put("stored", events.size()));
	}

	// ---- app, offers, surveys, ads

	private Answer appVersion(Map<String, String> pairs) throws JSONException {
		String version = value(pairs, "version");
		boolean update = compareVersions(version, currentAppVersion) < 0;
		// no download link of its own: the app opens its market page
		return json(200, new JSONObject().put("versioninfo", new JSONObject()
				.put("update", String.valueOf(update))
				.put("version", currentAppVersion)
				.put("url", JSONObject.NULL)));
	}

	/** Compares dotted versions part by part as numbers ("1.10" is newer than "1.9"). */
	static int compareVersions(String a, String b) {
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int x = i < pa.length ? leadingNumber(pa[i]) : 0;
			int y = i < pb.length ? leadingNumber(pb[i]) : 0;
			if (x != y)
				return x < y ? -1 : 1;
		}
		return 0;
	}

	private static int leadingNumber(String part) {
		int n = 0;
		for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++)
			n = n * 10 + (part.charAt(i) - '0');
		return n;
	}

	private Answer surveySid(Map<String, String> query) throws JSONException {
		String missing = missing(query, "v");
		if (missing != null)
			return statusError(400, "Missing field: " + missing);
		return json(200, new JSONObject().put("sid", sha1("sid:" + query.get("v")).substring(0, 20)));
	}

	private Answer adList() throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject ad : ads) {
			JSONObject item = new JSONObject(ad.toString());
			item.put("ad_image_url", baseUrl() + ad.getString("ad_image_url"));
			list.put(item);
		}
		return json(200, new JSONObject().put("ads", list));
	}

	// ---- answers

	private static Answer json(int code, JSONObject body) {
		return new Answer(code, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Answer statusError(int code, String message) {
		try {
			return json(code, new JSONObject().put("status", "error").put("message", message));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private static Answer oauthError(int code, String error, String description) throws JSONException {
		return json(code, new JSONObject().put("error", error).put("error_description", description));
	}

	private static Answer html(int code, String title, String text) {
		title = escape(title);
		String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body><h1>"
				+ title + "</h1>\n<p>" + escape(text) + "</p>\n</body></html>\n";
		return new Answer(code, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** A small PNG of one solid colour; the colour follows from the name. */
	static byte[] png(String name) {
		int width = 160, height = 100;
		int[][] colours = { { 0x1E, 0x88, 0xE5 }, { 0x43, 0xA0, 0x47 }, { 0xFB, 0x8C, 0x00 }, { 0x8E, 0x24, 0xAA },
				{ 0xE5, 0x39, 0x35 }, { 0x00, 0x89, 0x7B }, { 0x6D, 0x4C, 0x41 }, { 0x39, 0x49, 0xAB } };
		int[] c = colours[Math.abs(name.hashCode() % colours.length)];
		byte[] raw = new byte[height * (1 + width * 3)];
		int p = 0;
		for (int y = 0; y < height; y++) {
			raw[p++] = 0;	// filter: none
			for (int x = 0; x < width; x++) {
				raw[p++] = (byte) c[0];
				raw[p++] = (byte) c[1];
				raw[p++] = (byte) c[2];
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		while (!deflater.finished())
			zipped.write(buffer, 0, deflater.deflate(buffer));
		deflater.end();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' }, 0, 8);
		byte[] header = new byte[13];
		putInt(header, 0, width);
		putInt(header, 4, height);
		header[8] = 8;	// bit depth
		header[9] = 2;	// truecolour
		chunk(out, "IHDR", header);
		chunk(out, "IDAT", zipped.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] length = new byte[4];
		putInt(length, 0, data.length);
		out.write(length, 0, 4);
		byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
		out.write(typeBytes, 0, 4);
		out.write(data, 0, data.length);
		CRC32 crc = new CRC32();
		crc.update(typeBytes);
		crc.update(data);
		byte[] sum = new byte[4];
		putInt(sum, 0, (int) crc.getValue());
		out.write(sum, 0, 4);
	}

	private static void putInt(byte[] b, int at, int v) {
		b[at] = (byte) (v >>> 24);
		b[at + 1] = (byte) (v >>> 16);
		b[at + 2] = (byte) (v >>> 8);
		b[at + 3] = (byte) v;
	}

	// ---- request parsing

	/** a=b&c=d into a map; values the callers sent unencoded are kept as they came. */
	static Map<String, String> parseForm(String body) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (body == null || body.length() == 0)
			return map;
		for (String pair : body.split("&")) {
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(decode(key), decode(value));
		}
		return map;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** Path segments key/value/key/value... into a map ("id/42/token/abc" gives id=42, token=abc). */
	static Map<String, String> pathPairs(String rest) {
		Map<String, String> map = new HashMap<String, String>();
		String[] parts = rest.split("/", -1);
		for (int i = 0; i + 1 < parts.length; i += 2)
			map.put(parts[i], decode(parts[i + 1]));
		return map;
	}

	/** The first of the names that is absent or empty, or null when all are there. */
	private static String missing(Map<String, String> map, String... names) {
		for (String name : names) {
			if (value(map, name).trim().length() == 0)
				return name;
		}
		return null;
	}

	private static String value(Map<String, String> map, String name) {
		String v = map.get(name);
		return v == null ? "" : v;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1)
			bytes.write(buffer, 0, n);
		return bytes.toByteArray();
	}

	private static String sha1(String s) {
		try {
			return hex(MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
