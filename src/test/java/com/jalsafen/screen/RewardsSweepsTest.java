package com.jalsafen.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.custom.WebService;
import com.jalsafen.screen.adapter.RewardsAdapter;
import com.jalsafen.screen.adapter.SweepsAdapter;
import com.jalsafen.screen.constants.AppConstants;
import com.jalsafen.screen.model.RedeemPerksModel;
import com.jalsafen.screen.model.SweepstakesModel;
import com.jalsafen.screen.utils.Utils;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.Account;

/** Rewards and sweepstakes: lists, details, redeeming and entering. */
@RunWith(ServerTestRunner.class)
public class RewardsSweepsTest {

	@Test
	public void rewardsRowFillsBothTabs() throws Exception {
		// Stores the server's user id and access token in the app's preferences before any screen
		// is built.
		TestSupport.logIn("demo@example.com", "demo123");
		MainActivity main = openRow(4);
		// grid() waits for exactly 3 items, and titles() ends each title with ';', so three titles
		// give three semicolons.
		assertEquals("$5 Online Store Gift Card;$10 Coffee Shop Gift Card;$25 Bookstore Gift Card;",
				titles(grid(main, R.id.gridView_giftCardGrid, 3)));
		// The other perks grid is filled as well, without switching tabs.
		assertEquals("Movie Ticket;Plant a Tree;Premium Lock Screen Theme;", titles(grid(main, R.id.gridView_otherPerkGrid, 3)));
	}

	@Test
	public void redeemShowsShortfallOrOpensRedeemPage() throws Exception {
		// A fresh account starts with no points, so its balance comes only from the searches
		// below.
		Account account = signUp();
		for (int i = 0; i < 20; i++) // 5 points a search: 100 points
			WebService.postAPIResponse(AppConstants.SEARCH_POINT_API, "id=" + pref("prefUserId") + "&token=" + pref("prefAccess_token"), true);
		MainActivity main = openRow(4);
		// Waits for the app's background call to write the balance into the preferences.
		TestSupport.waitFor(() -> pref("perkAvailableCurrency").equals("100"));

		grid(main, R.id.gridView_giftCardGrid, 3).performItemClick(null, 0, 0); // 500 points
		RedeemDetailActivity detail = open(main, RedeemDetailActivity.class);
		tap(detail.findViewById(R.id.redeemButton));
		RedeemCalculateLessActivity less = open(detail, RedeemCalculateLessActivity.class);
		// 500 points needed minus 100 held gives the 400 in the message.
		assertEquals("You need 400 points more to get this perk.", text(less, R.id.text1));

		// The 100 points held meet the 100 needed, so this time the redeem page is expected
		// instead of the shortfall screen.
		grid(main, R.id.gridView_otherPerkGrid, 3).performItemClick(null, 1, 0); // Plant a Tree, 100 points
		detail = open(main, RedeemDetailActivity.class);
		tap(detail.findViewById(R.id.redeemButton));
		RedeemWebview page = open(detail, RedeemWebview.class);
		String url = shadowOf((WebView) page.findViewById(R.id.redeem_webview)).getLastLoadedUrl();
		// The expected URL holds the reward's id and type, the account id, and the access token
		// URL-encoded in UTF-8.
		assertEquals(AppConstants.REDEEM_PAGE_URL + "?id=105&type=donation&uid=" + account.id + "&token="
				+ URLEncoder.encode(pref("prefAccess_token"), "UTF-8"), url);
	}

	@Test
	public void redeemPageMadeAnewKeepsItsPageAndLoadsNothing() throws Exception {
		TestSupport.logIn("demo@example.com", "demo123");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RedeemWebview.class).putExtra("redeemID", "105")
				.putExtra("redeemType", "donation");
		// setup() runs create, start and resume, so the page's first load happens here.
		ActivityController<RedeemWebview> page = Robolectric.buildActivity(RedeemWebview.class, intent).setup();
		ShadowWebView shown = shadowOf((WebView) page.get().findViewById(R.id.redeem_webview));
		String url = shown.getLastLoadedUrl();
		shown.pushEntryToHistory(url); // the device's web view showed the page, which redeemed the reward
		// get() returns the new instance after this call, so the web view is looked up again. A
		// single history entry means the old page was brought back and nothing new was loaded on
		// top of it.
		page.recreate(); // the phone is turned
		WebBackForwardList kept = ((WebView) page.get().findViewById(R.id.redeem_webview)).copyBackForwardList();
		assertEquals(1, kept.getSize());
		assertEquals(url, kept.getCurrentItem().getUrl());
	}

	@Test
	public void enteringWithEnoughTokensTakesPriceTimesEntries() throws Exception {
		TestSupport.logIn("demo@example.com", "demo123");
		// This is the server's own Account object, so reading its fields after the entry shows
		// what the server recorded.
		Account account = ServerTestRunner.server.accountByEmail("demo@example.com");
		int tokens = account.tokens;
		Integer entries = account.sweepEntries.get("202");
		// ALL tab, "Weekly $100 Cash" at 2 tokens, 5 entries
		assertEquals("You have successfully submitted 5 entries into Weekly $100 Cash.", enter(R.id.gridView_allSweepsGrid, 4, 1, 1));
		// 2 tokens times 5 entries takes 10 tokens.
		assertEquals(tokens - 10, account.tokens);
		// A null count counts as 0, so the check holds even if earlier tests already entered
		// sweepstake 202.
		assertEquals((entries == null ? 0 : entries) + 5, (int) account.sweepEntries.get("202"));
	}

	@Test
	public void giftCardLinkOpensLockedRewardAndArrowsStopAtTheEnds() throws Exception {
		signUp(); // no points earned yet: the $10 card (1000 to unlock) and $25 card are locked
		// The giftcards and giftcardid extras are expected to make MainActivity start the detail
		// screen for card 102.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MainActivity.class).putExtra("giftcards", "true").putExtra("giftcardid", "102")).setup().get();
		RedeemDetailActivity detail = open(main, RedeemDetailActivity.class);
		View prev = detail.findViewById(R.id.tv_prev_rewardsDetails), next = detail.findViewById(R.id.tv_next_rewardsDetails);
		View locked = detail.findViewById(R.id.lnr_rewardsDetails_locked), scroll = detail.findViewById(R.id.scrollRedeemDetails);
		assertEquals("$10 Coffee Shop Gift Card", text(detail, R.id.redeemTitle));
		assertEquals(View.VISIBLE, locked.getVisibility());
		// 1000 needed minus 0 earned gives 1000 more.
		assertEquals("Unlocks when you have earned 1000 points in all. Earn 1000 more points to unlock it.",
				text(detail, R.id.tv_rewardsDetails_locked));

		// press() sends only a down event, so the arrow must act as soon as the finger goes down.
		press(prev);
		assertEquals("$5 Online Store Gift Card", text(detail, R.id.redeemTitle));
		// The first card has no previous card, so its arrow is hidden.
		assertEquals(View.GONE, prev.getVisibility());
		assertEquals(View.GONE, locked.getVisibility());
		fling(scroll, 200); // right: previous, but there is none
		assertEquals("$5 Online Store Gift Card", text(detail, R.id.redeemTitle));
		assertEquals(View.GONE, prev.getVisibility());

		press(next); // back to the locked card, after an unlocked one set the button's listener
		assertEquals(View.VISIBLE, locked.getVisibility());
		// Drains the intents started so far, so the check below sees only what the tap starts.
		while (shadowOf(detail).getNextStartedActivity() != null)
			;
		tap(detail.findViewById(R.id.redeemButton));
		assertNull(shadowOf(detail).getNextStartedActivity());

		// A negative dx moves left, to the next card. From $10 that is $25, the last card.
		fling(scroll, -200);
		assertEquals("$25 Bookstore Gift Card", text(detail, R.id.redeemTitle));
		assertEquals(View.GONE, next.getVisibility());
		assertEquals(View.VISIBLE, prev.getVisibility());
		fling(scroll, -200); // left: next, but there is none
		assertEquals("$25 Bookstore Gift Card", text(detail, R.id.redeemTitle));
		assertEquals(View.GONE, next.getVisibility());
	}

	@Test
	public void sweepstakeLinkOpensThatSweepstake() throws Exception {
		TestSupport.logIn("demo@example.com", "demo123");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MainActivity.class).putExtra("sweepstakes", "true").putExtra("sweepstakeid", "203")).setup().get();
		SweepsDetailsActivity detail = open(main, SweepsDetailsActivity.class);
		assertEquals("Wireless Headphones", text(detail, R.id.sweepsTitle));
		assertEquals("3 per entry", text(detail, R.id.sweepsPoints));
		press(detail.findViewById(R.id.tv_next_sweepsDetails));
		assertEquals("Movie Night Bundle", text(detail, R.id.sweepsTitle));
		assertEquals(View.GONE, detail.findViewById(R.id.tv_next_sweepsDetails).getVisibility());
		// an entry that can't reach the server says so
		detail.findViewById(R.id.sweepsButton).performClick();
		SweepsContinueActivity confirm = open(detail, SweepsContinueActivity.class);
		// Settling first lets calls started with the confirm screen finish while the server still
		// answers, so only the Continue request meets the unreachable server.
		TestSupport.settle();
		ServerTestRunner.server.unreachable = true;
		try {
			confirm.findViewById(R.id.btn_sweeps_Continue).performClick();
			TestSupport.waitFor(() -> "Server is not responding. Please try again after sometime!".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// The flag lives on the shared server, so it is reset even when the wait fails;
			// otherwise every later test would lose the server.
			ServerTestRunner.server.unreachable = false;
		}
	}

	@Test
	public void recycledRowWithoutAnImageShowsNoOtherPicture() throws Exception {
		String images = ServerTestRunner.server.baseUrl() + "images/";
		ArrayList<RedeemPerksModel> rewards = new ArrayList<RedeemPerksModel>();
		rewards.add(new RedeemPerksModel("105", "donation", "Plant a Tree", images + "tree.png", "100", "", "1", "", ""));
		// The rewards row has an empty image URL, and the sweepstakes row below has a null one, so
		// both cases are covered.
		rewards.add(new RedeemPerksModel("107", "perk", "No Picture", "", "100", "", "1", "", ""));
		ArrayList<SweepstakesModel> sweeps = new ArrayList<SweepstakesModel>();
		sweeps.add(new SweepstakesModel("201", "entry", "Win a Tablet", images + "sweeps_tablet.png", "5", "", "1", "tokens", "0", "500", "0"));
		sweeps.add(new SweepstakesModel("205", "entry", "No Picture", null, "5", "", "1", "tokens", "0", "500", "0"));
		rowOneClearsRowZerosPicture(new RewardsAdapter(RuntimeEnvironment.getApplication(), rewards), R.id.grid_item_image);
		rowOneClearsRowZerosPicture(new SweepsAdapter(RuntimeEnvironment.getApplication(), sweeps), R.id.grid_sweeps_image);
	}

	/** Binds row 0 into a row view, then row 1 (no image) into the same view: while row 0's picture loads and once shown. */
	private static void rowOneClearsRowZerosPicture(BaseAdapter adapter, int imageId) throws Exception {
		// A null convertView inflates a new row. Later calls pass it back, as a list does when it
		// recycles a row.
		View row = adapter.getView(0, null, null);
		ImageView image = (ImageView) row.findViewById(imageId);
		// Row 1 is bound before row 0's picture arrives, so that late picture must not land on the
		// reused view.
		adapter.getView(1, row, null);
		loadPictures(image);
		assertNull(image.getDrawable());
		// This time row 0's picture is allowed to show, so the rebind at 213 must clear a drawable
		// that is really there.
		adapter.getView(0, row, null);
		loadPictures(image);
		adapter.getView(1, row, null);
		assertNull(image.getDrawable());
	}

	/** Runs the main looper with the clock moving (Picasso batches its results) until the image shows one, for up to 2 s. */
	private static void loadPictures(ImageView image) throws Exception {
		// Stops early once a drawable appears. 40 rounds give the loader 2 s of real sleep while
		// the looper clock moves on 4 s.
		for (int i = 0; i < 40 && image.getDrawable() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	/** Enters the sweepstake at a grid position with the spinner's choice; returns the dialog's message. */
	private String enter(int gridId, int count, int position, int choice) throws Exception {
		MainActivity main = openRow(5);
		grid(main, gridId, count).performItemClick(null, position, 0);
		SweepsDetailsActivity detail = open(main, SweepsDetailsActivity.class);
		((Spinner) detail.findViewById(R.id.spinner_sd)).setSelection(choice);
		detail.findViewById(R.id.sweepsButton).performClick();
		SweepsContinueActivity confirm = open(detail, SweepsContinueActivity.class);
		confirm.findViewById(R.id.btn_sweeps_Continue).performClick();
		// A ProgressDialog is also an AlertDialog, so the wait skips the loading dialog and stops
		// at the result dialog.
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private Account signUp() throws Exception {
		// Eight UUID characters give a new e-mail on each call, so registering never meets an
		// existing account on the shared server.
		String email = "rw" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
		WebService.postAPIResponse(AppConstants.REGISTER_URL, "type=email&email=" + email + "&password=pw1234&device_id="
				+ Utils.deviceId, true);
		TestSupport.logIn(email, "pw1234");
		return ServerTestRunner.server.accountByEmail(email);
	}

	private static String pref(String name) {
		// Missing keys read as "", which is what waits compare against until the app writes them.
		return Utils.sharedPreferences.getString(name, "");
	}

	private static MainActivity openRow(int row) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ListView) main.findViewById(R.id.listview_drawer)).performItemClick(null, row, 0);
		return main;
	}

	private static GridView grid(Activity activity, int id, int count) throws Exception {
		// Both the view and its adapter are looked up again each round. A count that is too low or
		// too high keeps waiting until waitFor fails after about ten seconds.
		TestSupport.waitFor(() -> {
			GridView g = (GridView) activity.findViewById(id);
			return g != null && g.getAdapter() != null && g.getAdapter().getCount() == count;
		});
		return (GridView) activity.findViewById(id);
	}

	private static String titles(GridView grid) {
		StringBuilder s = new StringBuilder();
		// A fresh row is made for each position, so no title is carried over from a reused view.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			s.append(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.grid_item_rewardTitle)).getText()).append(';');
		return s.toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Builds the activity of the next started intent for that class. */
	private static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
		// A one-element array lets the lambda hand back the intent it found, since it can only
		// capture effectively final locals.
		Intent[] found = new Intent[1];
		TestSupport.waitFor(() -> {
			// getNextStartedActivity removes each intent it returns, so intents for other classes
			// are dropped for good while waiting.
			for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		// The found intent is used to build the activity, so its extras reach that activity.
		return Robolectric.buildActivity(type, found[0]).setup().get();
	}

	/** A finger put down on the view. */
	private static void press(View v) {
		// obtain takes down time 0, event time 0, the action, x 5, y 5 and meta state 0.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	/** A finger put down and lifted on the view. */
	private static void tap(View v) throws Exception {
		press(v);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
		TestSupport.settle();
	}

	/** A quick horizontal swipe of dx pixels given to the view's touch listener. */
	private static void fling(View v, float dx) {
		// The listener is called directly, not through dispatchTouchEvent, so the view's own touch
		// handling is skipped. A view without a listener makes this throw NullPointerException.
		View.OnTouchListener listener = shadowOf(v).getOnTouchListener();
		listener.onTouch(v, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
		// The swipe covers dx within 40 ms, passing its halfway point at 20 ms. For dx -200, x
		// goes 300, 200, 100.
		listener.onTouch(v, MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 300 + dx / 2, 100, 0));
		listener.onTouch(v, MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, 300 + dx, 100, 0));
		listener.onTouch(v, MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 300 + dx, 100, 0));
	}
}
