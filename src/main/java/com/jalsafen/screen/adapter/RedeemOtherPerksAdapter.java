/*
 * Renders RedeemPerksModel entries into custom_gridview cells, caching child views in a ViewHolder
 * kept as the view's tag so that recycled cells are rebound without new lookups. Every bind writes
 * the price, the title and the lock icon's visibility, and starts a Picasso load of the reward
 * image at 72 by 72 pixels. getItem yields null and getItemId yields 0, so item data comes only
 * from the list handed to the constructor.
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
import com.jalsafen.screen.model.RedeemPerksModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RedeemOtherPerksAdapter extends BaseAdapter {
	
	ArrayList<RedeemPerksModel> redeemPerks = new ArrayList<RedeemPerksModel>();
	LayoutInflater inflater;
	private Context context;
	 
	public RedeemOtherPerksAdapter(Context context, ArrayList<RedeemPerksModel> redeemPerks) {
		this.context = context;
		this.redeemPerks = redeemPerks;
	}
	 
	@Override
	public int getCount() {
		 
		return redeemPerks.size();
	}
	
	 
	@Override
	public Object getItem(int arg0) {
		 
		return null;
	}
	
	 
	@Override
	public long getItemId(int arg0) {
		 
		return 0;
	}
	
	/**
	 * Caches the thumbnail, lock icon and both text views of one inflated cell.
	 */
	private static class ViewHolder {
		protected ImageView thumbnail;
		protected TextView priceText;
		protected TextView description;
		protected ImageView lockImage;
	};
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		 
		final ViewHolder viewHolder;
		 
		// A tagged view is taken to carry this adapter's holder. Otherwise the cell is inflated
		// anew and tagged.
		if (view != null && view.getTag() != null) {
			viewHolder = (ViewHolder) view.getTag();
		} else {
			viewHolder = new ViewHolder();
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			view = inflater.inflate(R.layout.custom_gridview, null);
			viewHolder.thumbnail = (ImageView)view.findViewById(R.id.grid_item_image);
			viewHolder.lockImage = (ImageView)view.findViewById(R.id.lock_image);
			viewHolder.priceText = (TextView)view.findViewById(R.id.grid_item_rewardprice);
			viewHolder.description = (TextView)view.findViewById(R.id.grid_item_rewardTitle);
			view.setTag(viewHolder);
		}
		
		viewHolder.priceText.setText(redeemPerks.get(position).getRewardPrice());
		viewHolder.description.setText(redeemPerks.get(position).getRewardTitle());
		
		// Only the exact string "0" counts as locked, so "1" or any other value hides the icon. A
		// null flag makes equals throw.
		if(redeemPerks.get(position).getRewardUnlocked().equals("0")){
			viewHolder.lockImage.setVisibility(View.VISIBLE);
		} else {
			viewHolder.lockImage.setVisibility(View.GONE);
		}
		
		// Each bind starts a load into the possibly recycled thumbnail, resized to 72 by 72
		// pixels.
		Picasso.with(context).load(redeemPerks.get(position).getRewardImage()).resize(72, 72).into(viewHolder.thumbnail);
		
		return view;
	}
	
	
}
