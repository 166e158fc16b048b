/*
 * Builds reward rows from RedeemPerksModel entries using the rewards_row layout, with a ViewHolder
 * stored in the row's tag so recycled rows are rebound in place. Each bind sets the price and
 * title text, toggles the lock icon on the unlocked flag, and either loads the reward image at its
 * own size through Picasso or clears the thumbnail. Nothing from a row's earlier position is left
 * unset, which matters because rows are reused. getItem and getItemId return fixed values, so
 * callers read items from their own list.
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

public class RewardsAdapter extends BaseAdapter {

	ArrayList<RedeemPerksModel> redeemPerks = new ArrayList<RedeemPerksModel>();
	LayoutInflater inflater;
	private Context context;
	
	public RewardsAdapter(Context context, ArrayList<RedeemPerksModel> redeemPerks) {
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
	 * Keeps the thumbnail, lock icon, price and title views found when the row was inflated.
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
		
		// A row is reused only when it carries a holder tag. Otherwise a fresh rewards_row is
		// inflated and tagged.
		if (view != null && view.getTag() != null) {
			viewHolder = (ViewHolder) view.getTag();
		} else {
			viewHolder = new ViewHolder();
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			view = inflater.inflate(R.layout.rewards_row, null);
			viewHolder.thumbnail = (ImageView)view.findViewById(R.id.grid_item_image);
			viewHolder.lockImage = (ImageView)view.findViewById(R.id.lock_image);
			viewHolder.priceText = (TextView)view.findViewById(R.id.grid_item_rewardprice);
			viewHolder.description = (TextView)view.findViewById(R.id.grid_item_rewardTitle);
			view.setTag(viewHolder);
		}
		
		viewHolder.priceText.setText(redeemPerks.get(position).getRewardPrice());
		viewHolder.description.setText(redeemPerks.get(position).getRewardTitle());
		
		// The lock is shown only for the string "0", and a value such as "1" hides it. equals on a
		// null flag throws.
		if(redeemPerks.get(position).getRewardUnlocked().equals("0")){
			viewHolder.lockImage.setVisibility(View.VISIBLE);
		} else {
			viewHolder.lockImage.setVisibility(View.GONE);
		}
		
		// Picasso refuses an empty path, so a reward without an image clears the recycled row's
		// thumbnail instead.
		if(redeemPerks.get(position).getRewardImage() !=null && redeemPerks.get(position).getRewardImage().length()>0)
		{
			// Picasso is used to download the rewards images
			Picasso.with(context).load(redeemPerks.get(position).getRewardImage()).into(viewHolder.thumbnail);
		} else {
			// Cancelling first stops a load started for the row's previous position from landing
			// after the thumbnail is cleared.
			Picasso.with(context).cancelRequest(viewHolder.thumbnail);
			viewHolder.thumbnail.setImageDrawable(null);
		}
		return view;
	}

}
