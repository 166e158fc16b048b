/*
 * Tells the user how many more points a perk needs by subtracting the stored currency, read from
 * shared preferences, from the perk's required points given as an intent extra. The earn-more
 * button opens a fixed link with ACTION_VIEW. A receiver registered in onCreate and unregistered
 * in onDestroy finishes the screen on "PERKSCREEN.ACTION_FINISH". Back and any options item close
 * it with a fade.
 */
package com.jalsafen.screen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsafen.screen.utils.Utils;

public class RedeemCalculateLessActivity extends Activity implements
		android.view.View.OnClickListener {
	Button earnMore;
	TextView text1, text2;
	String redeemURLStr, redeemTitleStr, redeemPointsStr, redeemDescStr, value;
	/**
	 * Public static, and overwritten on each onCreate that finds a network.
	 */
	public static String perkAvailableCurrency;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redeem_calculate_less_activity);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		finishReceiver = new FinishReceiver();
		registerReceiver(finishReceiver, new IntentFilter(
				"PERKSCREEN.ACTION_FINISH"));

		// When offline, only a toast appears: no text is set and the button gets no listener, so
		// tapping it does nothing.
		if (Utils.isNetworkAvailable(this)) {

			// A missing preference reads as "0", so the full point cost is shown.
			perkAvailableCurrency = Utils.sharedPreferences.getString(
					"perkAvailableCurrency", "0");

			Intent redeemPerkIntent = getIntent();
			redeemURLStr = redeemPerkIntent.getStringExtra("redeemURL");
			redeemTitleStr = redeemPerkIntent.getStringExtra("redeemTitle");
			redeemPointsStr = redeemPerkIntent.getStringExtra("redeemPoints");
			redeemDescStr = redeemPerkIntent.getStringExtra("redeemDesc");

			text1 = (TextView) findViewById(R.id.text1);
			text2 = (TextView) findViewById(R.id.text2);

			earnMore = (Button) findViewById(R.id.earnMore_button);

			// For redeemPoints "500" and stored currency "320", difference is 180 and text1 reads
			// "You need 180 points more to get this perk." A non-numeric stored currency is
			// caught, currency stays 0, and the message shows the full 500.
			int points = Integer.parseInt(redeemPointsStr);
			int currency = 0;
			try {
				currency = Integer.parseInt(perkAvailableCurrency);
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}
			int difference = points - currency;
			value = String.valueOf(difference);

			text1.setText("You need " + value + " points more to get this perk.");

			earnMore.setOnClickListener(this);
		} else
			Toast.makeText(getApplicationContext(),
					"You don't have an active data connection!",
					Toast.LENGTH_LONG).show();

	}

	@Override
	public void onClick(View v) {
		// Only earnMore is given this listener, so every click here is an earn-more tap.
		this.ezPoints_Click();
	}

	private void ezPoints_Click() {
		Utils.trackEvent("EZ Points Open from Redeem");
		if (Utils.isNetworkAvailable(getApplicationContext())) {

			Uri uri = Uri
					.parse("http://ad.apsalar.com/api/v1/ad?re=0&a=perkmobile&i=com.juteralabs.perktv&ca=Screen+to+PTV+Referrals&an=screen+redeem+rewards+earn+more+points&p=Android&pl=PTV+Click&h=YOUR_APSALAR_LINK_HASH");
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
			// ActivityNotFoundException means no installed app can handle the ACTION_VIEW link;
			// the user gets a short toast and stays on this screen.
			try {
				startActivity(goToMarket);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "Couldn't launch the market",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "You don't have active data connection.",
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Set after super.onBackPressed so the fade replaces the default exit animation.
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		finish();
		// Every menu item, including home/up, closes the screen with a fade. Returning false
		// leaves the item unconsumed.
		return false;
	}

	private FinishReceiver finishReceiver;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(finishReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"PERKSCREEN.ACTION_FINISH")) {
				finish();
			}
		}
	}

}
