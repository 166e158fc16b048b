package com.jalsafen.screen.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import com.custom.LoginSignup;
import com.jalsafen.screen.WelcomeScreenActivity;

/**
 * Asks before logging out. On yes the account data is cleared, every open screen is closed and
 * the welcome screen is shown.
 */
public class LogOutFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The wrapper gives the dialog the Holo Light look whatever the host activity's theme is.
		ContextThemeWrapper _wrapper = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light);
		AlertDialog.Builder builder = new AlertDialog.Builder(_wrapper);
		builder.setTitle("Log Out");
		builder.setMessage("Are you sure you want to log out?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The broadcast is delivered asynchronously, so getActivity() can still start the
				// welcome screen below, even though this host is one of the screens being closed.
				new LoginSignup(getActivity()).logoutCall();
				// Closes MainActivity and any other screen still open
				getActivity().sendBroadcast(new Intent("PERKSCREEN.ACTION_FINISH"));
				Intent intent = new Intent(getActivity(), WelcomeScreenActivity.class);
				// CLEAR_TOP removes the screens above an existing WelcomeScreenActivity instead of
				// stacking a second copy of it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}
}
