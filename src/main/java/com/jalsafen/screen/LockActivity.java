package com.jalsafen.screen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.Functions;
import com.jalsafen.screen.model.AllAdsModel;
import com.squareup.picasso.Picasso;

/**
 * The lock screen: shown over the keyguard, shows the next ad each time it comes up. Only
 * "Unlock" leaves it.
 */
public class LockActivity extends Activity {

	/**
	 * True while the lock screen is shown (between onResume and onPause). A replaced lock screen
	 * pauses before the new one resumes, so the flag is never cleared under the new one.
	 */
	public static boolean m_bIsLockActivityRunning = false;
	/**
	 * The last lock screen created, kept so checkRunningActivity can finish it.
	 */
	static LockActivity m_objLockActivity;

	ImageView lock_ad_image;
	TextView lock_ad_text;
	AllAdsModel currentAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_DISMISS_KEYGUARD lifts a non-secure keyguard while this screen shows; a secure one
		// still asks for its credential.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.lock_activity);
		m_objLockActivity = this;

		lock_ad_image = (ImageView) findViewById(R.id.lock_ad_image);
		lock_ad_text = (TextView) findViewById(R.id.lock_ad_text);

		OnClickListener adClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no ad yet, or an ad without a link, a tap does nothing.
				if (currentAd == null || currentAd.ad_click_url == null || currentAd.ad_click_url.length() == 0)
					return;
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(currentAd.ad_click_url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		};
		lock_ad_image.setOnClickListener(adClick);
		lock_ad_text.setOnClickListener(adClick);

		Button btn_unlock = (Button) findViewById(R.id.lock_btn_unlock);
		btn_unlock.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btn_search = (Button) findViewById(R.id.lock_btn_search);
		btn_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LockActivity.this, SearchActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_bIsLockActivityRunning = true;

		// Every resume moves on to the next ad, so coming back shows a different one when more
		// than one is loaded.
		AllAdsModel ad = Functions.getNextAd();
		if (ad != null) {
			showAd(ad);
		} else {
			// No ads loaded yet: load them and show the first one when they arrive
			Functions.callGetAds(new Runnable() {
				@Override
				public void run() {
					AllAdsModel ad = Functions.getNextAd();
					// The load can end after the screen was unlocked; a finishing screen is not
					// filled. If the load failed, getNextAd is still null.
					if (ad != null && !isFinishing())
						showAd(ad);
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared on every pause, including when SearchActivity opens on top.
		m_bIsLockActivityRunning = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if the static still points here, since a newer lock screen may have taken
		// it.
		if (m_objLockActivity == this)
			m_objLockActivity = null;
	}

	@Override
	public void onBackPressed() {
		// Back does not leave the lock screen, only "Unlock" does
	}

	private void showAd(AllAdsModel ad) {
		currentAd = ad;
		lock_ad_text.setText(ad.ad_text);
		// Picasso refuses an empty path
		if (ad.ad_image_url != null && ad.ad_image_url.length() > 0)
			Picasso.with(this).load(ad.ad_image_url).into(lock_ad_image);
		else
			lock_ad_image.setImageDrawable(null);
	}

	/**
	 * Finishes the lock screen already shown, if any, so only one is ever on top.
	 */
	public static void checkRunningActivity() {
		if (m_objLockActivity != null) {
			m_objLockActivity.finish();
			m_objLockActivity = null;
		}
	}
}
