/*
 * Records whether a phone call is active by writing callstate to the default shared preferences: 1
 * for ringing or off-hook, 0 for any other state. PerkLockReceiver reads this value to skip the
 * lock screen during a call.
 */
package com.jalsafen.screen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PerkPhoneReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) 
    {
		try {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			 
		        // If the extra is absent, state is null and equals throws. The empty catch then
		        // drops the broadcast without writing anything.
		        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		        Log.w("Quill State", String.valueOf(state));
		        
		        if(state.equals(TelephonyManager.EXTRA_STATE_RINGING))
		        {
		            Log.w("Quill State", "RINGING");
		            editor.putInt("callstate", 1);
		        }else if( state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
		        {
		            Log.w("Quill State", "OFFHOOK");
		            editor.putInt("callstate", 1);
		        }else
		        {
		            Log.w("Quill State", "IDLE");
		            editor.putInt("callstate", 0);
		        }
		        // commit saves synchronously, so the value is stored before onReceive returns.
		        editor.commit();
		} catch (Exception e) {
		}
       
    }
}
