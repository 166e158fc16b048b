/*
 * Shows the user's name, e-mail, referral code, available and pending balances and tokens, all
 * read from the default shared preferences. The views are found once in onCreateView and then
 * refilled on every onResume, so values stored by other screens appear when this one returns.
 */
package com.jalsafen.screen.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalsafen.screen.R;
import com.jalsafen.screen.utils.Utils;

/**
 * Shows the account values that the login and currency calls store in the preferences.
 */
public class MyAccountFragement extends Fragment {

	/**
	 * These are bound in onCreateView and written in onResume, which the fragment lifecycle always
	 * runs after the view exists.
	 */
	TextView tv_name, tv_email, tv_referral, tv_available, tv_pending, tv_tokens;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.my_account_fragment, container, false);

		tv_name = (TextView) rootView.findViewById(R.id.my_account_name);
		tv_email = (TextView) rootView.findViewById(R.id.my_account_email);
		tv_referral = (TextView) rootView.findViewById(R.id.my_account_referral);
		tv_available = (TextView) rootView.findViewById(R.id.my_account_available);
		tv_pending = (TextView) rootView.findViewById(R.id.my_account_pending);
		tv_tokens = (TextView) rootView.findViewById(R.id.my_account_tokens);

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read on every resume, since the currency call may have stored new values meanwhile
		tv_name.setText(Utils.sharedPreferences.getString("prefFirstName", "") + " "
				+ Utils.sharedPreferences.getString("prefLastName", ""));
		tv_email.setText(Utils.sharedPreferences.getString("prefEmailId", ""));
		tv_referral.setText(Utils.sharedPreferences.getString("referralCode", ""));
		// The balances default to "0" when never stored, while the name, e-mail and referral code
		// default to an empty string.
		tv_available.setText(Utils.sharedPreferences.getString("perkAvailableCurrency", "0"));
		tv_pending.setText(Utils.sharedPreferences.getString("perkPendingCurrency", "0"));
		tv_tokens.setText(Utils.sharedPreferences.getString("perkTokens", "0"));
	}
}
