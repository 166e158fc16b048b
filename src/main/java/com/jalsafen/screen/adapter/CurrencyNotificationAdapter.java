/*
 * Binds a list of string maps to notification rows inflated from currency_notification_list. Each
 * row shows the map's "text" entry on a light blue background when its "state" is "new", and on
 * white otherwise. The constructor keeps the caller's list reference, so every call reads whatever
 * that list holds at the time.
 */
package com.jalsafen.screen.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsafen.screen.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CurrencyNotificationAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this initial list. Each map must hold both a "text" and a "state"
	 * key, because the getters and getView call methods on those values without checking for null.
	 */
	public ArrayList<HashMap<String,String>> notificationData = new ArrayList<HashMap<String,String>>();
	
	Context con;


	public CurrencyNotificationAdapter (Context context, ArrayList<HashMap<String,String>> notificationDataArrayList){
		this.notificationData = notificationDataArrayList;
		con=context;
		
	}
	@Override
	public int getCount() {
		return notificationData.size();
	}

	@Override
	public Object getItem(int arg0) {
		return notificationData.get(arg0).get("text").toString();
	}

	@Override
	public long getItemId(int arg0) {
		// The id is the hash of the row's text, so two rows with equal text get the same id.
		return notificationData.get(arg0).get("text").hashCode();
	}

	@Override
	public View getView(int position, View row, ViewGroup arg2) {
	
		LayoutInflater vi = (LayoutInflater)con.getSystemService(
			      Context.LAYOUT_INFLATER_SERVICE);
			    row = vi.inflate(R.layout.currency_notification_list, null);
			    
			    LinearLayout lnr_currencyNotificationLayout=(LinearLayout)row.findViewById(R.id.lnr_currencyNotificationLayout);
			    
			    // A map without "state" throws here. Any state other than "new", such as "old",
			    // falls through to white.
			    if(notificationData.get(position).get("state").equals("new"))
			    {
			    	lnr_currencyNotificationLayout.setBackgroundColor(Color.parseColor("#EFF5FD"));
			    } else {
			    	lnr_currencyNotificationLayout.setBackgroundColor(Color.WHITE);
			    }
			    
			
			    TextView tv_notificationText = (TextView) row.findViewById(R.id.tv_notificationText);
		        tv_notificationText.setText(notificationData.get(position).get("text"));
		       
		
		return row;
	}

}
