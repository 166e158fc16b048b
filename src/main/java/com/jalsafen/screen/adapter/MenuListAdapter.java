/*
 * Builds drawer rows from three parallel arrays: position n takes the title, icon and right icon
 * at index n. The count comes from the titles, so both icon arrays need at least that many entries
 * or getView goes out of bounds. A row the list passes back is reused instead of being inflated
 * again.
 */
package com.jalsafen.screen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalsafen.screen.R;

/**
 * One drawer row per title: icon, title and an optional right icon (shown only when its entry
 * is not 0).
 */
public class MenuListAdapter extends BaseAdapter {

	Context context;
	String[] mTitle;
	int[] mIcon;
	int[] mRightIcon;

	public MenuListAdapter(Context context, String[] titles, int[] icons, int[] rightIcons) {
		this.context = context;
		this.mTitle = titles;
		this.mIcon = icons;
		this.mRightIcon = rightIcons;
	}

	@Override
	public int getCount() {
		return mTitle.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the title string; the id is simply the position.
		return mTitle[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps whatever it showed before, so every view in it is set again below.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.menu_list_row, parent, false);
		}

		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.menu_row_icon);
		TextView txtTitle = (TextView) convertView.findViewById(R.id.menu_row_title);
		ImageView imgRightIcon = (ImageView) convertView.findViewById(R.id.menu_row_right_icon);

		imgIcon.setImageResource(mIcon[position]);
		txtTitle.setText(mTitle[position]);

		// Example: rightIcons {0, R.drawable.x} shows the icon only on row 1. Both branches set
		// the visibility, because a reused row may still show an earlier icon. GONE also removes
		// the icon's space.
		if (mRightIcon[position] != 0) {
			imgRightIcon.setImageResource(mRightIcon[position]);
			imgRightIcon.setVisibility(View.VISIBLE);
		} else {
			imgRightIcon.setVisibility(View.GONE);
		}
		return convertView;
	}
}
