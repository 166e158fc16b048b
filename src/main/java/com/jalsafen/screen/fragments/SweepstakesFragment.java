/*
 * Shows sweepstakes in two tabs, a featured grid and a full grid, both filled from one web-service
 * call. GetAllSweeps posts the user's stored credentials, parses the JSON reply into
 * SweepstakesModel objects and refills the two static lists. Because those lists are static, every
 * instance of this fragment shares them and they outlive any single view. Tapping a grid cell, or
 * a match for a sweepstake id passed in the fragment arguments, hands a list and an index to
 * SweepsDetailsActivity through its static fields before starting it. The fetch runs on each view
 * creation, and again whenever the fragment is shown while the full list is still empty.
 */
package com.jalsafen.screen.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.PerkGridView;
import com.custom.WebService;
import com.custom.WebServiceResponse;
import com.jalsafen.screen.R;
import com.jalsafen.screen.SweepsDetailsActivity;
import com.jalsafen.screen.adapter.SweepsAdapter;
import com.jalsafen.screen.constants.AppConstants;
import com.jalsafen.screen.model.SweepstakesModel;
import com.jalsafen.screen.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SweepstakesFragment extends Fragment implements OnTabChangeListener {
	View v;
	TabHost mTabHost;
	ScrollView sv_featuredSweepsGrid, sv_allSweepsGrid;
	PerkGridView gridView_featuredSweepsGrid, gridView_allSweepsGrid;
	ProgressBar sweepsPb;

	/**
	 * Static, so data loaded by one instance is seen by later ones. Every featured entry is the
	 * same object as an entry in sweepsAll, not a separate model.
	 */
	static ArrayList<SweepstakesModel> sweepsFeatured = new ArrayList<SweepstakesModel>();
	static ArrayList<SweepstakesModel> sweepsAll = new ArrayList<SweepstakesModel>();

	/**
	 * Id of a sweepstake to open as soon as the list loads; an empty value means none. It is
	 * filled from the fragment arguments in onCreateView.
	 */
	String sweepstakeid = "";

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().getActionBar().setTitle(" Sweepstakes");
		v = inflater.inflate(R.layout.sweepstakes_fragment, container, false);

		mTabHost = (TabHost) v.findViewById(android.R.id.tabhost);
		// setupTabs must run after mTabHost is found, because it calls setup() on it and binds
		// each tab to a scroll view by id.
		setupTabs();

		sweepsPb = (ProgressBar) v.findViewById(R.id.sweepsPb);
		sv_featuredSweepsGrid = (ScrollView) v.findViewById(R.id.sv_featuredSweepsGrid);
		sv_allSweepsGrid = (ScrollView) v.findViewById(R.id.sv_allSweepsGrid);
		
		gridView_featuredSweepsGrid = (PerkGridView) v
				.findViewById(R.id.gridView_featuredSweepsGrid);
		gridView_allSweepsGrid = (PerkGridView) v
				.findViewById(R.id.gridView_allSweepsGrid);

		Bundle bundle = this.getArguments();
		if (bundle != null) {
			sweepstakeid = bundle.getString("sweepstakeid", "");
			try {
				// Reading the id and then removing it means a later onCreateView on the same
				// arguments, such as after the view is rebuilt, finds "" and does not open the
				// details again.
				bundle.remove("sweepstakeid");
			} catch (Exception e) {
			}
		}

		// The results arrive on the main thread in onPostExecute, so the grids stay empty until
		// then.
		new GetAllSweeps().execute();

		gridView_featuredSweepsGrid
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						if (Utils.isNetworkAvailable(getActivity()
								.getApplicationContext())) {
							Intent intent = new Intent(getActivity(),
									SweepsDetailsActivity.class);
							// The detail screen is given the list and index through static fields
							// rather than the intent, so both must be assigned before
							// startActivity. The list goes by reference, so a later refresh
							// changes what it holds.
							SweepsDetailsActivity.mSweepsArray = sweepsFeatured;
							SweepsDetailsActivity.mSweepsIndex = position;
							startActivity(intent);
						} else {
							Toast.makeText(getActivity(),
									"No active data connection available",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		gridView_allSweepsGrid
				.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						if (Utils.isNetworkAvailable(getActivity()
								.getApplicationContext())) {
							Intent intent = new Intent(getActivity(),
									SweepsDetailsActivity.class);
							// Same hand-off as the featured grid, but with the full list, so here
							// position indexes sweepsAll.
							SweepsDetailsActivity.mSweepsArray = sweepsAll;
							SweepsDetailsActivity.mSweepsIndex = position;
							startActivity(intent);
						} else {
							Toast.makeText(getActivity(),
									"No active data connection available",
									Toast.LENGTH_SHORT).show();
						}

					}
				});

		return v;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			try {
				// Refetches only when nothing has been loaded yet. Once sweepsAll holds entries,
				// showing the fragment again reuses them without a network call.
				if (sweepsAll.size() == 0) {
					new GetAllSweeps().execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * onPreExecute and onPostExecute touch the view fields on the main thread, so those fields
	 * must already be set; they are, because the task is started from onCreateView after they are
	 * found.
	 */
	private class GetAllSweeps extends AsyncTask<String, Void, WebServiceResponse> {
		@Override
		protected void onPreExecute() {
			sweepsPb.setVisibility(View.VISIBLE);
		}

		@Override
		protected WebServiceResponse doInBackground(String... args) {
			// Stays null when the request throws; onPostExecute then shows the connection
			// message and leaves the lists untouched.
			WebServiceResponse apiResponse = null;
			try {
				StringBuffer getparams = new StringBuffer();
				// Builds a form-encoded body from preferences. A missing user id, token or device
				// id is sent as an empty value rather than failing.
				getparams.append("client_id=").append("YOUR_CLIENT_ID").append("&client_secret=")
						.append("YOUR_CLIENT_SECRET").append("&id=").append(Utils.sharedPreferences.getString("prefUserId", "")).append("&token=")
						.append(Utils.sharedPreferences.getString("prefAccess_token","")).append("&device_id=").append(Utils.sharedPreferences.getString("device_id", ""))
						.append("&device_type=").append("perk_aphone_locker").append("&currency_type=tokens");
				apiResponse = WebService.postAPIResponse(AppConstants.SWEEPS_API,
						getparams.toString(), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return apiResponse;
		}

		@Override
		protected void onPostExecute(WebServiceResponse result) {
			// The spinner is hidden first so it stops on every outcome, including the null and
			// exception paths.
			sweepsPb.setVisibility(View.GONE);
			try {
				if (result == null) {
					Toast.makeText(getActivity(),
							"No active data connection available",
							Toast.LENGTH_SHORT).show();
					return;
				}
				JSONObject jObject = new JSONObject(result.responseString);
				// Any reply without a status, or with a status other than "error" in any letter
				// case, is treated as success. Only "error" takes the message branch.
				if (!jObject.has("status")
						|| !jObject.getString("status")
								.equalsIgnoreCase("error")) {
					JSONArray jSweepstakesArray = jObject
							.getJSONArray("sweepstakes");
					// The lists are cleared only when the reply has entries, so an empty array
					// keeps whatever an earlier call loaded.
					if (jSweepstakesArray.length() > 0) {
						sweepsFeatured.clear();
						sweepsAll.clear();
					}
					// Each pass adds exactly one model to sweepsAll, so after clearing,
					// sweepsAll.get(i) is the model built from array element i. A missing required
					// key throws, and the catch below skips all remaining entries.
					for (int i = 0; i < jSweepstakesArray.length(); i++) {
						JSONObject objJson = jSweepstakesArray.getJSONObject(i);
						// The last three constructor arguments carry numberofentries,
						// entriesremaining and timeremaining, and any field a branch does not read
						// is passed as "0". For example, a "time" item without numberofentries
						// yields "0", "0" and its own timeremaining.
						if (objJson.has("numberofentries")) {
							if (objJson.getString("type").equals("entry")) {
								sweepsAll.add(new SweepstakesModel(objJson
										.getString("id"), objJson
										.getString("type"), objJson
										.getString("title"), objJson
										.getString("image"), objJson
										.getString("price"),
										objJson.getString("description"),
										objJson.getString("featured"),
										objJson.getString("currency_type"),
										objJson.getString("numberofentries"),
										objJson.getString("entriesremaining"),
										"0"));
							} else if (objJson.getString("type").equals("time")) {
								sweepsAll.add(new SweepstakesModel(objJson
										.getString("id"), objJson
										.getString("type"), objJson
										.getString("title"), objJson
										.getString("image"), objJson
										.getString("price"),
										objJson.getString("description"),
										objJson.getString("featured"),
										objJson.getString("currency_type"),
										objJson.getString("numberofentries"),
										"0", objJson.getString("timeremaining")));
							} else {
								// Types other than entry and time keep only numberofentries; both
								// remaining values become "0".
								sweepsAll.add(new SweepstakesModel(objJson
										.getString("id"), objJson
										.getString("type"), objJson
										.getString("title"), objJson
										.getString("image"), objJson
										.getString("price"),
										objJson.getString("description"),
										objJson.getString("featured"),
										objJson.getString("currency_type"),
										objJson.getString("numberofentries"),
										"0", "0"));
							}
						} else {
							if (objJson.getString("type").equals("entry")) {
								sweepsAll.add(new SweepstakesModel(objJson
										.getString("id"), objJson
										.getString("type"), objJson
										.getString("title"), objJson
										.getString("image"), objJson
										.getString("price"),
										objJson.getString("description"),
										objJson.getString("featured"),
										objJson.getString("currency_type"),
										"0", objJson.getString("entriesremaining"),
										"0"));
							} else if (objJson.getString("type").equals("time")) {
								sweepsAll.add(new SweepstakesModel(objJson
										.getString("id"), objJson
										.getString("type"), objJson
										.getString("title"), objJson
										.getString("image"), objJson
										.getString("price"),
										objJson.getString("description"),
										objJson.getString("featured"),
										objJson.getString("currency_type"),
										"0",
										"0", objJson.getString("timeremaining")));
							} else {
								sweepsAll.add(new SweepstakesModel(objJson
										.getString("id"), objJson
										.getString("type"), objJson
										.getString("title"), objJson
										.getString("image"), objJson
										.getString("price"),
										objJson.getString("description"),
										objJson.getString("featured"),
										objJson.getString("currency_type"),
										"0",
										"0", "0"));
							}
						}
						// Only the exact string "1" marks an item as featured, and such an item is
						// then held in both lists.
						if (objJson.getString("featured").equals("1")) {
							sweepsFeatured.add(sweepsAll.get(i));
						}
						// The match is case-insensitive and is checked inside the loop, so the
						// details open as soon as the matching item is added, before later items
						// are parsed.
						if (sweepstakeid != null && sweepstakeid.length() > 0) {
					      	String sweepsid = sweepsAll.get(i).getSweepsId();
					      	if(sweepsid.equalsIgnoreCase(sweepstakeid)) {
					      		if (Utils.isNetworkAvailable(getActivity().getApplicationContext())) {
					        		// sweepsAll.size() - 1 is the index of the item just added,
					        		// which equals i here.
					        		int position = sweepsAll.size() - 1;
					      			Intent intent = new Intent(getActivity(),
					        					SweepsDetailsActivity.class);
					        				SweepsDetailsActivity.mSweepsArray = sweepsAll;
					        				SweepsDetailsActivity.mSweepsIndex = position;
					        				startActivity(intent);
					        		} else {
				              			Toast.makeText(getActivity(),
				        					"No active data connection available",
				        					Toast.LENGTH_SHORT).show();
				              		}
					      	}
			  			}
					}
					// Adapters are attached only when the network is up, and each grid only when
					// its list is non-empty; otherwise a grid keeps whatever adapter it had.
					if (Utils.isNetworkAvailable(getActivity()
							.getApplicationContext())) {
						if (sweepsFeatured != null && sweepsFeatured.size() > 0) {
							gridView_featuredSweepsGrid
									.setAdapter(new SweepsAdapter(getActivity(),
											sweepsFeatured));
						}
						if (sweepsAll != null && sweepsAll.size() > 0) {
							gridView_allSweepsGrid
									.setAdapter(new SweepsAdapter(getActivity(),
											sweepsAll));
						}
					} else {
						Toast.makeText(getActivity(),
								"No active data connection available",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// The message from an error reply is shown if present; without one the error
					// passes with no feedback.
					if (jObject.has("message")) {
						Toast.makeText(getActivity().getApplicationContext(),
								jObject.getString("message"), Toast.LENGTH_SHORT)
								.show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps this fragment instance across configuration changes. The tab listener is attached
		// here because onCreateView has already set mTabHost.
		setRetainInstance(true);
		mTabHost.setOnTabChangedListener( this);
	}
	
	@Override
	public void onTabChanged(String tabId) {
		// The tab ids come from setupTabs: "Tab1" is the featured tab, and any other id is logged
		// as the all tab.
		if(tabId.equals("Tab1")) {
			Utils.trackEvent("sweepstakes-featured-select");
		} else {
			Utils.trackEvent("sweepstakes-all-select");
		}
		
	}

	private void setupTabs() {
		// setup() is required before addTab because this TabHost is found by id in the layout
		// rather than provided by a TabActivity.
		mTabHost.setup();
		mTabHost.setCurrentTab(0);
		TabSpec tspec1=mTabHost.newTabSpec("Tab1");
		tspec1.setIndicator("FEATURED");
		// Each tab's content is a scroll view already present in the inflated layout, looked up by
		// id.
		tspec1.setContent(R.id.sv_featuredSweepsGrid);
		mTabHost.addTab(tspec1);
		TabSpec tspec2=mTabHost.newTabSpec("Tab2");
		tspec2.setIndicator("ALL");
		tspec2.setContent(R.id.sv_allSweepsGrid);
		mTabHost.addTab(tspec2);
		
		mTabHost.getTabWidget().setStripEnabled(true);
		mTabHost.getTabWidget().setLeftStripDrawable(R.drawable.my_strip_tab);
		mTabHost.getTabWidget().setRightStripDrawable(R.drawable.my_strip_tab);
        
        // Recolours each indicator's title. This relies on every tab child holding a TextView with
        // the platform title id, as the default indicator built by setIndicator(String) does.
        for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {                
            TextView tvTab = (TextView) mTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tvTab.setTextColor(Color.WHITE);
        }
	}
}
