/*
 * Shows a two-tab screen of redeemable rewards, gift cards and other perks, fetched from a web
 * service, and opens a detail screen when one is tapped. onCreateView inflates the layout, builds
 * the tabs, reads optional reward ids from the fragment arguments and starts GetAllRewards. Its
 * onPostExecute parses the JSON, sorts entries by rewardType into the two static lists and binds
 * each non-empty list to its grid. A reward id passed in the arguments makes the fetch open the
 * detail screen for the matching reward directly. Each detail screen gets its data through static
 * fields on RedeemDetailActivity, set just before the launch with request code 600.
 */
package com.jalsafen.screen.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.PerkGridView;
import com.custom.WebService;
import com.custom.WebServiceResponse;
import com.jalsafen.screen.R;
import com.jalsafen.screen.RedeemDetailActivity;
import com.jalsafen.screen.adapter.RewardsAdapter;
import com.jalsafen.screen.constants.AppConstants;
import com.jalsafen.screen.model.RedeemPerksModel;
import com.jalsafen.screen.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardsFragment extends Fragment implements
		TabHost.OnTabChangeListener{
	/**
	 * The reward lists are static, so they outlive this instance and are shared by every
	 * RewardsFragment; the views belong to this instance.
	 */
	View v;
	
	ScrollView sv_giftCardGrid;	
	ScrollView sv_otherPerkGrid;
	PerkGridView giftCardsGrid;
	PerkGridView otherPerksGrid;
	ProgressBar rewardPb;

	static ArrayList<RedeemPerksModel> redeemGiftPerks = new ArrayList<RedeemPerksModel>();
	static ArrayList<RedeemPerksModel> redeemOtherPerks = new ArrayList<RedeemPerksModel>();
	
	TabHost mTabHost;
	
	String giftcardid = "";
	String rewardid = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		v = inflater.inflate(R.layout.rewards_fragment, container, false);
		
		// The tab host is set up right after inflating because setupTabs uses the two scroll
		// views, by id, as tab content.
		mTabHost = (TabHost)v.findViewById(android.R.id.tabhost);
		setupTabs();
		rewardPb = (ProgressBar)v.findViewById(R.id.rewardPb);
		sv_giftCardGrid = (ScrollView)v.findViewById(R.id.sv_giftCardGrid);
		sv_otherPerkGrid = (ScrollView)v.findViewById(R.id.sv_otherPerkGrid);
		giftCardsGrid = (PerkGridView)v.findViewById(R.id.gridView_giftCardGrid);
		otherPerksGrid = (PerkGridView)v.findViewById(R.id.gridView_otherPerkGrid);
		
		
		
		// After they are read, the ids are removed from the bundle. A later onCreateView on the
		// same arguments then reads empty ids and does not open a detail screen again.
		Bundle bundle = this.getArguments();
		if (bundle != null)
		{
			// A missing key gives an empty string, which the fetch treats as no reward to open.
			giftcardid = bundle.getString("giftcardid","");
			rewardid = bundle.getString("rewardid","");
			
			try
			{
				bundle.remove("giftcardid");
				bundle.remove("rewardid");
				
			}
			catch(Exception e)
			{
				
			}
				
			Log.w("Alex giftcardid",giftcardid);
			Log.w("Alex rewardid",rewardid);
		}

		// Each view creation starts a fetch. onHiddenChanged starts another only while the gift
		// card list is empty.
		new GetAllRewards().execute();
		
		
		// The tapped position indexes the shared static list directly, which matches the adapter
		// built from that same list in onPostExecute.
		giftCardsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// Without a connection the detail screen is not opened and only a toast is shown.
				if (Utils.isNetworkAvailable(getActivity().getApplicationContext()))
				{
					Intent intent = new Intent(getActivity(),RedeemDetailActivity.class);
					RedeemDetailActivity.mRewardsArray = redeemGiftPerks;
					RedeemDetailActivity.mRewardsIndex = position;
					startActivityForResult(intent, 600);
				} else
				{
					Toast.makeText(getActivity(), "No active data connection available", Toast.LENGTH_SHORT).show();
				}
			}
		});

		otherPerksGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				if (Utils.isNetworkAvailable(getActivity().getApplicationContext()))
				{
					Intent intent = new Intent(getActivity(),RedeemDetailActivity.class);
					RedeemDetailActivity.mRewardsArray = redeemOtherPerks;
					RedeemDetailActivity.mRewardsIndex = position;
					startActivityForResult(intent, 600);
				} else
				{
					Toast.makeText(getActivity(), "No active data connection available", Toast.LENGTH_SHORT).show();
				}
			}
		});

		return v;
	}

		
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
     
    	// Retaining the instance keeps this fragment, and so its id and view fields, across
    	// re-creation of the activity.
    	setRetainInstance(true);
    	mTabHost.setOnTabChangedListener(this);
    }

	@Override
	public void onTabChanged(String tabId) {
		
	}
	
	/**
	 * setup() has to run before addTab. Tab "Tab1" shows the gift card scroll view and "Tab2" the
	 * other perks, so index 1 in onPostExecute means the other perks tab.
	 */
	private void setupTabs() {
		mTabHost.setup(); // you must call this before adding your tabs!
		mTabHost.setCurrentTab(0);
		
		TabHost.TabSpec tspec1 = mTabHost.newTabSpec("Tab1");
        tspec1.setIndicator("GIFT CARDS");
        tspec1.setContent(R.id.sv_giftCardGrid);
        mTabHost.addTab(tspec1);
        
        TabHost.TabSpec tspec2 = mTabHost.newTabSpec("Tab2");        
    	tspec2.setIndicator("OTHER PERKS");
    	tspec2.setContent(R.id.sv_otherPerkGrid);
    	mTabHost.addTab(tspec2);
    	
    	mTabHost.getTabWidget().setStripEnabled(true);
    	mTabHost.getTabWidget().setLeftStripDrawable(R.drawable.my_strip_tab);
    	mTabHost.getTabWidget().setRightStripDrawable(R.drawable.my_strip_tab);

        // This runs after both addTab calls, so both tab titles turn white.
        for(int i=0;i<mTabHost.getTabWidget().getChildCount();i++)
        {
        	TextView tv = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
        	tv.setTextColor(Color.WHITE);
        }
    } 
    
    @Override
    public void onHiddenChanged(boolean hidden) {
    	
    	super.onHiddenChanged(hidden);
    	// When the fragment becomes visible, a fetch runs only if no gift cards are loaded. A
    	// response with only other perks leaves that list empty, so every showing fetches again.
    	if (!hidden)
    	{
    		try {
    		if (redeemGiftPerks.size()==0) new GetAllRewards().execute();
    		}catch (Exception e) {
    			e.printStackTrace();
    			}
    	} 
    	
    }
    
	private class GetAllRewards extends AsyncTask<String, Void, WebServiceResponse> {
		@Override
		protected void onPreExecute() {
			// onPostExecute hides the bar first, on every path, including a null result.
			rewardPb.setVisibility(View.VISIBLE);
		}

		@Override
		protected WebServiceResponse doInBackground(String... args) {
			WebServiceResponse result = null;
			try {
				// The form-encoded body carries the client fields, the user and device ids from
				// shared preferences (empty if absent), and a fixed device_type.
				StringBuffer getparams = new StringBuffer();
				getparams.append("client_id=")
						.append("YOUR_CLIENT_ID")
						.append("&client_secret=")
						.append("YOUR_CLIENT_SECRET")
						.append("&id=").append(Utils.sharedPreferences.getString("prefUserId", ""))
						.append("&device_id=").append(Utils.sharedPreferences.getString("device_id", ""))						
						.append("&device_type=").append("perk_aphone_locker");

				// Any exception leaves result null, which onPostExecute reports as no connection.
				result = WebService.postAPIResponse(AppConstants.REDEEM_API, getparams.toString(), true);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(WebServiceResponse result) {
			rewardPb.setVisibility(View.GONE);
			try {

				// A null result (network failure or exception in doInBackground) shows the
				// connection message and leaves both grids unchanged.
				if (result == null) {
					Toast.makeText(getActivity(), "No active data connection available", Toast.LENGTH_SHORT).show();
					return;
				}
				JSONObject jObject = new JSONObject(result.responseString);

				// A status of "error", in any letter case, shows the server message if there is
				// one and leaves both lists and grids as they were.
				if (jObject.has("status") && jObject.getString("status").equalsIgnoreCase("error"))
				{
					if (jObject.has("message"))
						Toast.makeText(getActivity().getApplicationContext(), jObject.getString("message"), Toast.LENGTH_SHORT).show();
				}
				else {

					JSONArray jSearchData = jObject.getJSONArray("rewards");
					// The lists are cleared only when at least one reward arrives. An empty array
					// keeps the previous entries; on a first load both stay empty and no adapter
					// is set.
					if (jSearchData.length() > 0)
					{
						redeemGiftPerks.clear();
						redeemOtherPerks.clear();
					}


					for (int i = 0; i < jSearchData.length(); i++) {
						JSONObject objJson = jSearchData.getJSONObject(i);

						// Any rewardType other than exactly "giftcard" goes to other perks.
						// getString throws on a missing field, and the outer catch then stops
						// parsing with the lists partly filled.
						if (objJson.getString("rewardType").equals("giftcard")) {							
							redeemGiftPerks.add(new RedeemPerksModel(objJson.getString("rewardID"), objJson.getString("rewardType"),objJson.getString("rewardTitle"),
									objJson.getString("rewardImageFilename2"),objJson.getString("rewardPrice"),objJson.getString("rewardDesc"), objJson.getString("unlocked"),objJson.getString("unlocked_message"),objJson.getString("rewardTerms")));
							
							if(giftcardid != null &&  giftcardid.length() > 0 )
							{
								String rewardID = objJson.getString("rewardID");
								if (rewardID.equalsIgnoreCase (giftcardid))
								{
					            	if (Utils.isNetworkAvailable(getActivity().getApplicationContext()))
									{
										// The match was just appended, so its index is the size
										// minus one; for example, the third gift card parsed gets
										// index 2. The list itself is passed, so entries parsed
										// later in the loop also land in the list the detail
										// screen holds.
										int position = redeemGiftPerks.size() -1;
										Intent intent = new Intent(getActivity(),RedeemDetailActivity.class);
										RedeemDetailActivity.mRewardsArray = redeemGiftPerks;
										RedeemDetailActivity.mRewardsIndex = position;
										startActivityForResult(intent, 600);
									} else
									{
										Toast.makeText(getActivity(), "No active data connection available", Toast.LENGTH_SHORT).show();
									}
								}
								
							}
						} else {
							redeemOtherPerks.add(new RedeemPerksModel(objJson.getString("rewardID"), objJson.getString("rewardType"),objJson.getString("rewardTitle"),
									objJson.getString("rewardImageFilename2"),objJson.getString("rewardPrice"),objJson.getString("rewardDesc"), objJson.getString("unlocked"),objJson.getString("unlocked_message"),objJson.getString("rewardTerms")));
							
							if(rewardid != null &&  rewardid.length() > 0 )
							{
								// Any other-perk entry switches to the second tab while a reward
								// id is set, even before the matching entry is found.
								mTabHost.setCurrentTab(1);
								String rewardID = objJson.getString("rewardID");
								if (rewardID.equalsIgnoreCase (rewardid))
								{
					            	if (Utils.isNetworkAvailable(getActivity().getApplicationContext()))
									{
										int position = redeemOtherPerks.size() -1;
										Intent intent = new Intent(getActivity(),RedeemDetailActivity.class);
										RedeemDetailActivity.mRewardsArray = redeemOtherPerks;
										RedeemDetailActivity.mRewardsIndex = position;
										startActivityForResult(intent, 600);
									} else
									{
										Toast.makeText(getActivity(), "No active data connection available", Toast.LENGTH_SHORT).show();
									}
								}
								
							}
						}
					}
					// The grids are bound only if the network is still available when parsing
					// ends, and only for non-empty lists. A list that became empty keeps its
					// grid's previous adapter.
					if (Utils.isNetworkAvailable(getActivity().getApplicationContext()))
					{
						if (redeemGiftPerks != null && redeemGiftPerks.size() > 0)
						{
							giftCardsGrid.setAdapter(new RewardsAdapter(getActivity(), redeemGiftPerks));
						}
						if (redeemOtherPerks != null && redeemOtherPerks.size() > 0)
						{
							otherPerksGrid.setAdapter(new RewardsAdapter(getActivity(), redeemOtherPerks));
						}
					} else
					{
						Toast.makeText(getActivity(), "No active data connection available", Toast.LENGTH_SHORT).show();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
