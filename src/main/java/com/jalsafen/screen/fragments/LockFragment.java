package com.jalsafen.screen.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Switch;

import com.jalsafen.screen.R;
import com.jalsafen.screen.utils.Utils;

/**
 * Turns the lock screen on or off. PerkLockReceiver reads the same "lockSettingCheck" pref: a
 * missing or empty value counts as "on".
 */
public class LockFragment extends Fragment {

	Switch lockSwitch;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.lock_fragment, container, false);

		lockSwitch = (Switch) rootView.findViewById(R.id.lock_fragment_switch);

		String lockSettingCheck = Utils.sharedPreferences.getString("lockSettingCheck", "");
		// An empty or missing value shows the switch on, the same as "on"; any other value, such
		// as "off", shows it off.
		lockSwitch.setChecked(lockSettingCheck == null || lockSettingCheck.isEmpty()
				|| lockSettingCheck.equals("on"));

		// Set after setChecked so showing the value does not store it
		lockSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit writes synchronously, so the next screen-off broadcast sees the new
				// value. Utils.editor is shared, so other edits pending on it are committed here
				// as well.
				Utils.editor.putString("lockSettingCheck", isChecked ? "on" : "off");
				Utils.editor.commit();
			}
		});

		return rootView;
	}
}
