/*
 * Shows RedeemPerksModel entries as grid cells from custom_gridview, reusing recycled views
 * through a ViewHolder stored in each view's tag. Each cell gets the reward's price and title and
 * shows a lock icon when the unlocked flag is "0". Picasso loads the reward image, scaled to 72 by
 * 72 pixels, into the thumbnail. getItem returns null and getItemId returns 0, so callers must
 * index the list they passed in.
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

public class RedeemGiftCardAdapter extends BaseAdapter {
	
	ArrayList<RedeemPerksModel> redeemPerks = new ArrayList<RedeemPerksModel>();
	LayoutInflater inflater;
	private Context context;
	 
	public RedeemGiftCardAdapter(Context context, ArrayList<RedeemPerksModel> redeemPerks) {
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
	 * Holds the four child views looked up once per inflation, so a recycled cell skips the
	 * findViewById calls.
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
		 
		// A view is reused only when it carries a tag. A null or untagged view leads to a fresh
		// inflation with a new holder attached as its tag.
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
		
		// A flag of "0" shows the lock, and any other value, such as "1", hides it. A null flag
		// throws on equals.
		if(redeemPerks.get(position).getRewardUnlocked().equals("0")){
			viewHolder.lockImage.setVisibility(View.VISIBLE);
		} else {
			viewHolder.lockImage.setVisibility(View.GONE);
		}
		
		// The image is loaded on every bind, including for a reused thumbnail, so each cell shows
		// its own reward's picture once Picasso finishes.
		Picasso.with(context).load(redeemPerks.get(position).getRewardImage()).resize(72, 72).into(viewHolder.thumbnail);
		
		return view;
	}
	
	
}
