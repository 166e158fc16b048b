/*
 * Every lookup walks the sections in order and subtracts each section's size (its rows plus one
 * header) until the position falls inside a section. Offset 0 in a section is its header; offset k
 * maps to row k - 1 of that section's adapter. View types use 0 for headers and a block per
 * section after that. A position past the end gives null, or -1 for the type.
 */
package com.jalsafen.screen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalsafen.screen.R;

import java.util.ArrayList;

/**
 * Joins several adapters into one list with a header row before each section. Each header takes
 * one position, so a section of n rows takes n + 1 positions.
 */
public class SeparateListAdapter extends BaseAdapter {

	public final static int TYPE_SECTION_HEADER = 0;

	Context context;
	ArrayList<String> headers = new ArrayList<String>();
	ArrayList<Adapter> sections = new ArrayList<Adapter>();

	public SeparateListAdapter(Context context) {
		this.context = context;
	}

	public void addSection(String header, Adapter adapter) {
		headers.add(header);
		sections.add(adapter);
	}

	@Override
	public Object getItem(int position) {
		for (int i = 0; i < sections.size(); i++) {
			Adapter adapter = sections.get(i);
			// Example: sections of 2 and 3 rows, position 4. The first size is 3 and 4 is not
			// below it, so position becomes 1; in the second section 1 is below 4, which gives row
			// 0 of that section.
			int size = adapter.getCount() + 1;

			if (position == 0)
				return headers.get(i);
			if (position < size)
				return adapter.getItem(position - 1);

			position -= size;
		}
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		// Two sections of 2 and 3 rows give 3 + 4 = 7 positions.
		for (Adapter adapter : sections)
			total += adapter.getCount() + 1;
		return total;
	}

	@Override
	public int getViewTypeCount() {
		// One type for headers, then the types of every section
		int total = 1;
		// Example: sections with 1 and 2 types give 4 in all: 0 for headers, 1 for the first
		// section, 2 and 3 for the second.
		for (Adapter adapter : sections)
			total += adapter.getViewTypeCount();
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// Starts at 1 because 0 belongs to headers; each section passed adds its own type count,
		// so types of different sections never overlap.
		int type = 1;
		for (Adapter adapter : sections) {
			int size = adapter.getCount() + 1;

			if (position == 0)
				return TYPE_SECTION_HEADER;
			if (position < size)
				return type + adapter.getItemViewType(position - 1);

			position -= size;
			type += adapter.getViewTypeCount();
		}
		return -1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled for each position.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers are not clickable
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < sections.size(); i++) {
			Adapter adapter = sections.get(i);
			int size = adapter.getCount() + 1;

			if (position == 0) {
				// The list only passes back a view of the same type, so a recycled view here is a
				// header and the TextView cast holds.
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.menu_list_header, parent, false);
				}
				((TextView) convertView).setText(headers.get(i));
				return convertView;
			}
			if (position < size)
				return adapter.getView(position - 1, convertView, parent);

			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
