/*
 * Shows one sweepstake from a public static list at a public static index, which other classes can
 * set before opening this screen. _dataSettings redraws everything from that index: arrow
 * visibility, the cached text fields, the image through Picasso, and a spinner of five entry
 * counts with their token totals. Taps on the arrows or left and right swipes move the index and
 * redraw. The button opens the confirmation screen with the chosen count and hides the arrows
 * until onResume redraws. Finish and invalid-access broadcasts close the screen.
 */
package com.jalsafen.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.OnSwipeTouchListener;
import com.jalsafen.screen.model.SweepstakesModel;
import com.jalsafen.screen.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class SweepsDetailsActivity extends Activity implements View.OnClickListener,View.OnTouchListener {

	/**
	 * Static, so the current sweepstake's values are shared across instances; only _dataSettings
	 * overwrites them, and the click handler reads them.
	 */
	private static String sweepsURLStr = "";
	private static String sweepsTitleStr = "";
	private static String sweepsPointsStr = "";
	private static String sweepsDescStr = "";
	private static String sweepsID = "";
	
	/**
	 * The list lookup in _dataSettings needs the index to be within the list; navigation keeps it
	 * in range by hiding the next and previous arrows at the ends.
	 */
	public static ArrayList<SweepstakesModel> mSweepsArray = new ArrayList<SweepstakesModel>();
	public static int mSweepsIndex = 0;
	
	TextView tv_close_sweepsDetails,tv_prev_sweepsDetails,tv_next_sweepsDetails;
	TextView sweepsTitle, sweepsPoints, sweepsDesc;
	ImageView sweepsImageView;
	Button sweepsButton;
	private FinishReceiver finishReceiver;
	private InvalidAccessReceiver invalidAccessReceiver;
	Dialog sweepsContinueDialog;
	Spinner spinner;
	
	/**
	 * Entry counts in the same order as the spinner labels built in _dataSettings. The spinner
	 * position indexes this array, so both must keep the same length and order.
	 */
	String[] _values = { "1", "5", "10", "25", "50" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.sweeps_details);
		
		Utils.trackEvent("Sweepstakes Page - Individual");
		
		sweepsImageView = (ImageView) findViewById(R.id.sweepsImage);
		sweepsTitle = (TextView) findViewById(R.id.sweepsTitle);
		sweepsPoints = (TextView) findViewById(R.id.sweepsPoints);
		sweepsDesc = (TextView) findViewById(R.id.sweepsDesc);
		sweepsButton = (Button) findViewById(R.id.sweepsButton);
		tv_close_sweepsDetails = (TextView) findViewById(R.id.tv_close_sweepsDetails);
		tv_next_sweepsDetails = (TextView) findViewById(R.id.tv_next_sweepsDetails);
		tv_prev_sweepsDetails = (TextView) findViewById(R.id.tv_prev_sweepsDetails);
		spinner = (Spinner) findViewById(R.id.spinner_sd);
		
		sweepsImageView.setVisibility(View.VISIBLE);
		sweepsButton.setOnClickListener(this);
		
		tv_prev_sweepsDetails.setOnTouchListener(this);
		tv_next_sweepsDetails.setOnTouchListener(this);
		tv_close_sweepsDetails.setOnTouchListener(this);
		
		_dataSettings();

		finishReceiver = new FinishReceiver();
		this.registerReceiver(finishReceiver, new IntentFilter("PERKSCREEN.ACTION_FINISH"));
		invalidAccessReceiver = new InvalidAccessReceiver();
		this.registerReceiver(invalidAccessReceiver, new IntentFilter("PERKSCREEN.ACTION_INVALID"));
		
		ScrollView scrollSweepDetails = (ScrollView) findViewById(R.id.scrollSweepDetails);
		scrollSweepDetails.setOnTouchListener(new OnSwipeTouchListener(SweepsDetailsActivity.this) {
        	@Override
        	public void onSwipeTop() 
            {
            }
        	@Override
        	public void onSwipeRight()
        	{
        		// Right swipe goes back one item. The arrow's visibility is the bounds check:
        		// previous is GONE at index 0, so a swipe cannot move the index below 0.
        		if(tv_prev_sweepsDetails.getVisibility() == View.VISIBLE) {
	        		mSweepsIndex--;
	        		_dataSettings();
        		}        	}
        	@Override
        	public void onSwipeLeft()
        	{
        		if(tv_next_sweepsDetails.getVisibility() == View.VISIBLE) {
	        		mSweepsIndex++;
	        		_dataSettings();
        		}        	}
        	@Override
        	public void onSwipeBottom()
        	{
        	}
        	@Override
        	public boolean onTouch(View v, MotionEvent event)
        	{
        		return gestureDetector.onTouchEvent(event);
        	}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redrawing on resume brings back the arrows hidden when the confirmation screen opened,
		// and resets the spinner to its first choice.
		_dataSettings();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			this.unregisterReceiver(finishReceiver);
			this.unregisterReceiver(invalidAccessReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		
		if(v == sweepsButton) {
			
			// Opens the confirmation screen only with a network connection. It passes the price as
			// its raw string and the count picked by the spinner; for example position 2 sends
			// "10".
			if(Utils.isNetworkAvailable(getApplicationContext())) {
					
				Intent intent = new Intent(SweepsDetailsActivity.this,SweepsContinueActivity.class);
				intent.putExtra("title", sweepsTitleStr);
				intent.putExtra("sweepstake_id", sweepsID);
				int index = spinner.getSelectedItemPosition();
				intent.putExtra("entries", _values[index]);
				intent.putExtra("sweepsPrice", sweepsPointsStr);
				SweepsDetailsActivity.this.startActivity(intent);
					
				// The arrows stay hidden while the confirmation screen is in front; onResume shows
				// them again.
				tv_close_sweepsDetails.setVisibility(View.INVISIBLE);
				tv_next_sweepsDetails.setVisibility(View.INVISIBLE);
				tv_prev_sweepsDetails.setVisibility(View.INVISIBLE);
			}
			else {
				Toast.makeText(getApplicationContext(), "No Internet Connection!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Rebuilds the whole screen from mSweepsArray at mSweepsIndex. It must run after the views are
	 * found in onCreate, and it runs again after every index change and on each resume.
	 */
	void _dataSettings() {
		
		tv_close_sweepsDetails.setVisibility(View.VISIBLE);
		spinner.setSelection(0);
		
		try {
			// With a one-item list, index 0 hits both checks, so both arrows are hidden.
			if(mSweepsIndex == mSweepsArray.size()-1) {
				tv_next_sweepsDetails.setVisibility(View.GONE);
			}
			else {
				tv_next_sweepsDetails.setVisibility(View.VISIBLE);
			}
			
			if(mSweepsIndex == 0) {
				tv_prev_sweepsDetails.setVisibility(View.GONE);
			}
			else {
				tv_prev_sweepsDetails.setVisibility(View.VISIBLE);
			}
			
			sweepsURLStr = mSweepsArray.get(mSweepsIndex).getSweepsImage();
			sweepsTitleStr = mSweepsArray.get(mSweepsIndex).getSweepsTitle();
			sweepsPointsStr = mSweepsArray.get(mSweepsIndex).getSweepsPrice();
			sweepsDescStr = mSweepsArray.get(mSweepsIndex).getSweepsDesc();
			sweepsID = mSweepsArray.get(mSweepsIndex).getSweepsId();
		
		} catch(Exception e) { e.printStackTrace(); }
		
		sweepsTitle.setText(sweepsTitleStr);
		sweepsPoints.setText(sweepsPointsStr + " per entry");
		sweepsDesc.setText(sweepsDescStr);

		// Picasso loads the image asynchronously; a null or empty URL clears the view so the
		// previous item's image does not stay on screen.
		if(sweepsURLStr != null && sweepsURLStr.length() > 0){
			Picasso.with(this).load(sweepsURLStr).into(sweepsImageView);
		} else {
			sweepsImageView.setImageDrawable(null);
		}
		
		String[] entryLabels;
		ArrayAdapter<String> adapter_entries;
		
		try {
			
			// For a price of "20" the labels are "1 Entry - 20 Tokens", "5 Entries - 100 Tokens"
			// and so on up to "50 Entries- 1000 Tokens". A price that is not an integer falls back
			// to labels without totals.
			int nPrice = Integer.parseInt(sweepsPointsStr);
			
			entryLabels = new String[]{
			        "1 Entry - "+nPrice+" Tokens", 
			        "5 Entries - "+5 * nPrice +" Tokens", 
			        "10 Entries - "+10 * nPrice +" Tokens", 
			        "25 Entries - "+25 * nPrice +" Tokens",
			        "50 Entries- "+50 * nPrice +" Tokens" };
			
			adapter_entries = new ArrayAdapter<String>( this, R.layout.myspinner, entryLabels);
		}
		catch(Exception e) {
			
			entryLabels = new String[]{"1 Entry", "5 Entries", "10 Entries", "25 Entries", "50 Entries" };
			adapter_entries = new ArrayAdapter<String>( this, R.layout.myspinner, entryLabels);			
		}
		 
		adapter_entries.setDropDownViewResource(R.layout.myspinner);
		spinner.setAdapter(adapter_entries);
		
		
	}
	
	private final class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("PERKSCREEN.ACTION_FINISH")) {
				SweepsDetailsActivity.this.finish();
			}
		}
	}
	
	private final class InvalidAccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("PERKSCREEN.ACTION_INVALID")) {
				SweepsDetailsActivity.this.finish();
			}
		}
	}

	/**
	 * Acts on any motion event on the three arrows and returns false, so the event is not
	 * consumed. The next and previous arrows are GONE at the list ends, which keeps the index in
	 * range.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		if(v == tv_close_sweepsDetails)
			finish();
		else if(v == tv_next_sweepsDetails) {
			mSweepsIndex++;
    		_dataSettings();
		}
		else if(v == tv_prev_sweepsDetails) {
			mSweepsIndex--;
    		_dataSettings();
		}
		return false;
	}
}
