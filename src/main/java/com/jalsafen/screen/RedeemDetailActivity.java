/*
 * Shows one reward from a shared static list and lets the user step through the list by prev/next
 * taps or horizontal swipes. Each step changes the static index and calls _dataSettings, which
 * copies that reward's fields into static strings and redraws the title, points, description,
 * terms, image and locked state. A press on the redeem button compares the reward price with the
 * stored balance and opens either the not-enough-points screen or the redemption web view. The
 * screen closes on its close control, on two broadcast actions, or when a child screen returns one
 * of the forwarded result codes.
 */
package com.jalsafen.screen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.OnSwipeTouchListener;
import com.jalsafen.screen.model.RedeemPerksModel;
import com.jalsafen.screen.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RedeemDetailActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	ImageView iv_redeemDetailsLocked, iv_redeemButtonTransLayer, iv_pointsIcon_rewards;
	LinearLayout lnr_rewardsDetails_locked;
	TextView redeemTitle, redeemPoints, redeemText, redeemTerms, redeemTermsDesc, tv_close_rewardsDetails, 
	tv_next_rewardsDetails, tv_prev_rewardsDetails, tv_rewardsDetails_locked;
	ImageView redeemImageView;
	Button redeemButton;
	/**
	 * These static strings hold the fields of the reward now on screen; _dataSettings fills them
	 * and onClick reads them. Being static, they keep their last values after this screen closes
	 * and are shared by any other instance.
	 */
	private static String redeemURLStr = "";
	private static String redeemTitleStr = "";
	private static String redeemPointsStr = "";
	private static String redeemDescStr = "";
	private static String redeemID = "";
	private static String redeemType = "";
	private static String redeemLocked = "";
	private static String redeemUnlockedMessage = "";
	private static String terms = "";
	private FinishReceiver finishReceiver;
	private InvalidAccessReceiver invalidAccessReceiver;
	/**
	 * The list and index must be filled by the code that opens this screen before onCreate runs.
	 * _dataSettings reads the entry at mRewardsIndex, so the index must stay between 0 and size -
	 * 1.
	 */
	public static ArrayList<RedeemPerksModel> mRewardsArray = new ArrayList<RedeemPerksModel>();
	public static int mRewardsIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rewards_details);

		Utils.trackEvent("Redeem Page - Individual");
		
		// INITIALIZE COMPONENTS
		redeemImageView = (ImageView)findViewById(R.id.redeemImage);
		iv_redeemDetailsLocked = (ImageView)findViewById(R.id.iv_redeemDetailsLocked);
		iv_redeemButtonTransLayer = (ImageView)findViewById(R.id.iv_redeemButtonTransLayer);
		lnr_rewardsDetails_locked = (LinearLayout)findViewById(R.id.lnr_rewardsDetails_locked);
		tv_rewardsDetails_locked = (TextView)findViewById(R.id.tv_rewardsDetails_locked);
		iv_pointsIcon_rewards = (ImageView)findViewById(R.id.iv_pointsIcon_rewards);
		redeemTitle = (TextView)findViewById(R.id.redeemTitle);
		redeemPoints = (TextView)findViewById(R.id.redeemPoints);
		redeemText = (TextView)findViewById(R.id.redeemText);
		redeemButton = (Button)findViewById(R.id.redeemButton);
		redeemTermsDesc = (TextView)findViewById(R.id.redeemTermsDesc);
		redeemTerms = (TextView)findViewById(R.id.redeemTerms);
		tv_close_rewardsDetails = (TextView)findViewById(R.id.tv_close_rewardsDetails);
		tv_next_rewardsDetails = (TextView)findViewById(R.id.tv_next_rewardsDetails);
		tv_prev_rewardsDetails = (TextView)findViewById(R.id.tv_prev_rewardsDetails);

		// SET ONTOUCH LISTENERS
		tv_prev_rewardsDetails.setOnTouchListener(RedeemDetailActivity.this);
		tv_next_rewardsDetails.setOnTouchListener(RedeemDetailActivity.this);
		tv_close_rewardsDetails.setOnTouchListener(RedeemDetailActivity.this);

		// This has to run after every view lookup above, since it writes to those views.
		_dataSettings();

		// CLOSING THE ACTIVITY ON FINISH / INVALID ACCESS BROADCASTS
		finishReceiver = new FinishReceiver();
		// The receivers stay registered until onDestroy, so either broadcast closes this screen
		// even while it is in the background.
		registerReceiver(finishReceiver, new IntentFilter("PERKSCREEN.ACTION_FINISH"));

		invalidAccessReceiver = new InvalidAccessReceiver();
		registerReceiver(invalidAccessReceiver, new IntentFilter("PERKSCREEN.ACTION_INVALID"));

		ScrollView scrollRedeemDetails = (ScrollView)findViewById(R.id.scrollRedeemDetails);
		scrollRedeemDetails.setOnTouchListener(new OnSwipeTouchListener(RedeemDetailActivity.this) {

			// A right swipe goes back one reward, but only while the prev control is shown. That
			// control is hidden at index 0, so the index cannot go below 0.
			public void onSwipeRight() {
				if(tv_prev_rewardsDetails.getVisibility() == View.VISIBLE) {
					mRewardsIndex--;
					_dataSettings();
				}
			}

			// A left swipe goes forward one reward, but only while next is shown. It is hidden on
			// the last entry, so the index cannot pass size - 1.
			public void onSwipeLeft() {
				if(tv_next_rewardsDetails.getVisibility() == View.VISIBLE) {
					mRewardsIndex++;
					_dataSettings();
				}
			}

			public void onSwipeTop() {
			}

			public void onSwipeBottom() {
			}

			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}

		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any exception from unregistering is caught and printed so that destroying the screen
		// does not crash.
		try {
			unregisterReceiver(finishReceiver);
			unregisterReceiver(invalidAccessReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Passes the known result codes back to the caller and closes this screen
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 600){
			setResult(600, data);
			finish();
		} else if (resultCode == 500){
			setResult(500, data);
			finish();
		} else if (resultCode == 501){
			setResult(501, data);
			finish();
		} else if (resultCode == 502){
			setResult(502, data);
			finish();
		} else if (resultCode == 503){
			setResult(503, data);
			finish();
		} else if (resultCode == 504){
			setResult(504, data);
			finish();
		} else if (resultCode == 505) {
			setResult(505, data);
			finish();
		} else if (resultCode == 499){
			setResult(499, data);
			finish();
		}
	}

	public void onClick(View v) {
		if(v == redeemButton) {
			if (Utils.isNetworkAvailable(getApplicationContext())) {
				// With price 250 and a stored balance of 100, the first branch opens the
				// not-enough-points screen with request code 600. With a balance of 300, only the
				// second branch runs. The two conditions are opposites, so exactly one screen
				// starts.
				int mRewardPoints = Integer.parseInt(redeemPointsStr);
				int mUsableCurrent = 0;
				try {
					mUsableCurrent = Integer.parseInt(Utils.sharedPreferences.getString("perkAvailableCurrency", "0"));
				} catch(Exception e) {
					Toast.makeText(getApplicationContext(), "Error while getting your points, please try again later", Toast.LENGTH_SHORT).show();
				}

				if(mRewardPoints > mUsableCurrent) {
					Intent pIntent = new Intent(RedeemDetailActivity.this, RedeemCalculateLessActivity.class);
					pIntent.putExtra("redeemURL", redeemURLStr);
					pIntent.putExtra("redeemTitle", redeemTitleStr);
					pIntent.putExtra("redeemPoints", redeemPointsStr);
					pIntent.putExtra("redeemDesc", redeemDescStr);
					startActivityForResult(pIntent, 600);
				}
				if(mUsableCurrent >= mRewardPoints) {
					Intent pIntent = new Intent(RedeemDetailActivity.this, RedeemWebview.class);
					pIntent.putExtra("redeemID", redeemID);
					pIntent.putExtra("redeemType", redeemType);
					startActivity(pIntent);
				}
			} else {
				Toast.makeText(getApplicationContext(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	void _dataSettings() {
		try {
			// The prev/next controls are hidden at each end of the list. With 3 rewards and index
			// 2, next is hidden and prev is shown. With a single reward at index 0, both are
			// hidden.
			if(mRewardsIndex == (mRewardsArray.size() - 1)) tv_next_rewardsDetails.setVisibility(View.GONE);
			else tv_next_rewardsDetails.setVisibility(View.VISIBLE);
			if(mRewardsIndex == 0) tv_prev_rewardsDetails.setVisibility(View.GONE);
			else tv_prev_rewardsDetails.setVisibility(View.VISIBLE);
			redeemURLStr = mRewardsArray.get(mRewardsIndex).getRewardImage();
			redeemTitleStr = mRewardsArray.get(mRewardsIndex).getRewardTitle();
			redeemPointsStr = mRewardsArray.get(mRewardsIndex).getRewardPrice();
			redeemDescStr = mRewardsArray.get(mRewardsIndex).getRewardDesc();
			redeemID = mRewardsArray.get(mRewardsIndex).getRewardId();
			redeemType = mRewardsArray.get(mRewardsIndex).getRewardType();
			redeemLocked = mRewardsArray.get(mRewardsIndex).getRewardUnlocked();
			redeemUnlockedMessage = mRewardsArray.get(mRewardsIndex).getRewardUnlockedMessage();
			terms = mRewardsArray.get(mRewardsIndex).getRewardTerms();
		} catch(Exception e) {
			e.printStackTrace();
		}
		redeemTitle.setText(redeemTitleStr);
		redeemPoints.setText(redeemPointsStr);
		redeemText.setText(redeemDescStr);
		// Terms that are empty or hold the literal text "null" hide both the terms heading and its
		// text.
		if(terms.equalsIgnoreCase("null") || terms.length() <= 0) {
			redeemTermsDesc.setText("");
			redeemTermsDesc.setVisibility(View.GONE);
			redeemTerms.setVisibility(View.GONE);
		} else {
			redeemTerms.setVisibility(View.VISIBLE);
			redeemTermsDesc.setVisibility(View.VISIBLE);
			redeemTermsDesc.setText(terms);
		}

		if(redeemURLStr != null && redeemURLStr.length() > 0) {
			Picasso.with(this).load(redeemURLStr).into(redeemImageView);
		} else {
			redeemImageView.setImageDrawable(null);
		}

		// An unlock value of "0" marks the reward as locked. The lock overlay and message are
		// shown, the points are greyed and the button stops taking clicks. The click listener is
		// attached only in the unlocked branch, and it stays attached after that.
		if(redeemLocked.equals("0")) {
			iv_redeemDetailsLocked.setVisibility(View.VISIBLE);
			lnr_rewardsDetails_locked.setVisibility(View.VISIBLE);
			iv_redeemButtonTransLayer.setVisibility(View.VISIBLE);
			tv_rewardsDetails_locked.setText(redeemUnlockedMessage);
			redeemPoints.setTextColor(getResources().getColor(R.color.rewards_grey));
			iv_pointsIcon_rewards.setBackgroundResource(R.drawable.perk_star_disabled);
			redeemButton.setClickable(false);
		} else {
			iv_redeemDetailsLocked.setVisibility(View.GONE);
			lnr_rewardsDetails_locked.setVisibility(View.GONE);
			iv_redeemButtonTransLayer.setVisibility(View.GONE);
			redeemPoints.setTextColor(getResources().getColor(R.color.black));
			iv_pointsIcon_rewards.setBackgroundResource(R.drawable.perk_star);
			redeemButton.setClickable(true);
			redeemButton.setOnClickListener(this);
		}
	}

	/**
	 * A touch on the close, next or prev control acts at once. Returning false leaves the event
	 * for the view's own handling.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if(v == tv_close_rewardsDetails) {
			finish();
		} else if(v == tv_next_rewardsDetails) {
			mRewardsIndex++;
			_dataSettings();
		} else if(v == tv_prev_rewardsDetails) {
			mRewardsIndex--;
			_dataSettings();
		}
		return false;
	}

	private final class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again even though the receiver was registered with a filter
			// for this action alone.
			if(intent.getAction().equals("PERKSCREEN.ACTION_FINISH")) {
				finish();
			}
		}
	}

	private final class InvalidAccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Matches the ACTION_INVALID filter registered in onCreate and simply closes the
			// screen.
			if(intent.getAction().equals("PERKSCREEN.ACTION_INVALID")) {
				finish();
			}
		}
	}
}
