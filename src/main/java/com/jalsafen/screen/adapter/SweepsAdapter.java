/*
 * Fills rewards_row rows with SweepstakesModel entries, caching child views in a ViewHolder kept
 * in the row's tag. Each bind shows the token icon, hides the point icon, shows the thumbnail,
 * writes the price with " per entry" appended, and sets the title. The sweepstake's image is
 * loaded through Picasso when its URL is non-empty; otherwise the thumbnail is cleared. getItem
 * returns null and getItemId returns 0, so the data must be read from the list passed in.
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
import com.jalsafen.screen.model.SweepstakesModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SweepsAdapter extends BaseAdapter {

	ArrayList<SweepstakesModel> sweeps = new ArrayList<SweepstakesModel>();
	LayoutInflater inflater;
	private Context context;

	public SweepsAdapter(Context context, ArrayList<SweepstakesModel> sweeps) {
		this.context = context;
		this.sweeps = sweeps;
	}

	@Override
	public int getCount() {

		return sweeps.size(); 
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
	 * Holds the views of one row, including both icon views whose visibility getView sets on every
	 * bind.
	 */
	private static class ViewHolder {
		protected ImageView thumbnail;
		protected TextView priceText;
		protected TextView title;
		protected ImageView iv_rewardsRow_point;	
		protected ImageView iv_rewardsRow_token;
	};

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		final ViewHolder viewHolder;

		// A tagged view is rebound through its holder. A null or untagged one is inflated and
		// given a new holder.
		if (view != null && view.getTag() != null) {
			viewHolder = (ViewHolder) view.getTag();
		} else {
			viewHolder = new ViewHolder();
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			view = inflater.inflate(R.layout.rewards_row, null);
			viewHolder.thumbnail = (ImageView)view.findViewById(R.id.grid_sweeps_image);
			viewHolder.priceText = (TextView)view.findViewById(R.id.grid_item_rewardprice);
			viewHolder.title = (TextView)view.findViewById(R.id.grid_item_rewardTitle);
			viewHolder.iv_rewardsRow_token=(ImageView)view.findViewById(R.id.iv_rewardsRow_token);
			viewHolder.iv_rewardsRow_point=(ImageView)view.findViewById(R.id.iv_rewardsRow_point);
			view.setTag(viewHolder);
		}

		// These visibilities are written on every bind, so a recycled row keeps none of its
		// earlier settings.
		viewHolder.iv_rewardsRow_token.setVisibility(View.VISIBLE);
		viewHolder.iv_rewardsRow_point.setVisibility(View.GONE);
		viewHolder.thumbnail.setVisibility(View.VISIBLE);
		// The price is joined to the suffix as text, so a price of "50" shows as "50 per entry". A
		// null price shows as "null per entry".
		viewHolder.priceText.setText(sweeps.get(position).getSweepsPrice()+" per entry");
		viewHolder.title.setText(sweeps.get(position).getSweepsTitle());

		// With no image URL the recycled row's thumbnail is cleared, so no other sweepstake's
		// picture stays visible.
		if(sweeps.get(position).getSweepsImage()!=null && sweeps.get(position).getSweepsImage().length()>0)
		{
			Picasso.with(context).load(sweeps.get(position).getSweepsImage()).into(viewHolder.thumbnail);
		} else {
			// Cancelling any pending load keeps an image requested for the row's earlier position
			// from arriving after the clear.
			Picasso.with(context).cancelRequest(viewHolder.thumbnail);
			viewHolder.thumbnail.setImageDrawable(null);
		}
		return view;
	}

}
