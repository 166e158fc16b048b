/*
 * Fills notification rows from a list of string maps using the custom_notification_listview
 * layout. Each row's RelativeLayout is tinted light blue when the map's "state" is "new" and white
 * otherwise, and its text comes from the "text" entry. Every getView call inflates a new row and
 * reads the shared list reference passed to the constructor.
 */
package com.jalsafen.screen.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalsafen.screen.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomNotificationAdapter extends BaseAdapter {

	
	/**
	 * This initial list is overwritten by the constructor argument. The maps need non-null "text"
	 * and "state" values, since methods are called on both.
	 */
	public ArrayList<HashMap<String,String>> notificationData = new ArrayList<HashMap<String,String>>();
	Context con;

	
	// Constructor assigning data
	public CustomNotificationAdapter (Context context, ArrayList<HashMap<String,String>> notificationData){
		this.notificationData = notificationData;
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
		// The id is derived from the text's hash, so rows whose texts are equal share an id.
		return notificationData.get(arg0).get("text").hashCode();
	}

	@Override
	public View getView(int position, View row, ViewGroup arg2) 
	{

		LayoutInflater vi = (LayoutInflater)con.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		row = vi.inflate(R.layout.custom_notification_listview, null);

		RelativeLayout customNotificationLayout=(RelativeLayout)row.findViewById(R.id.customNotificationLayout);

		// The comparison calls equals on the stored state, so a missing state throws. Any other
		// value, for example "seen", gets the white background.
		if(notificationData.get(position).get("state").equals("new")) {
			customNotificationLayout.setBackgroundColor(Color.parseColor("#EFF5FD"));
		} else {
			customNotificationLayout.setBackgroundColor(Color.WHITE);
		}
		TextView tv_customNotificationText = (TextView) row.findViewById(R.id.notification_earning_textView);
		tv_customNotificationText.setText(notificationData.get(position).get("text"));

		return row;
	}

}
