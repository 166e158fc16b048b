/*
 * Confirms a sweepstakes entry before it is sent. The title, id, entry count and per-entry price
 * arrive as string extras, and the header shows the total token cost. Continue runs
 * sweepstakesEnter, which posts the entry with device and user values from shared preferences and
 * then shows the server's message. An error message appears as a toast and leaves the screen open;
 * any other message appears in a dialog whose OK closes the screen. Finish or invalid-access
 * broadcasts, or pressing close, also end it.
 */
package com.jalsafen.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.WebService;
import com.custom.WebServiceResponse;
import com.jalsafen.screen.constants.AppConstants;
import com.jalsafen.screen.utils.Utils;

import org.json.JSONObject;

public class SweepsContinueActivity extends Activity implements View.OnClickListener {

	private FinishReceiver finishReceiver;
	private InvalidAccessReceiver invalidAccessReceiver;
	TextView tv_stakesContinue_header;
	TextView tv_stakesContinue_title;
	/**
	 * These defaults are replaced in onCreate by getStringExtra, which returns null for a missing
	 * extra.
	 */
	String entries ="";
	String title ="";
	String sweepstake_id = "";
	String sweepsPrice = "";
	Button sweeps_continue_close,btn_sweeps_Continue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sweepstakes_continue);
		Intent sweepsIntent = getIntent();
		title = sweepsIntent.getStringExtra("title");
		sweepstake_id = sweepsIntent.getStringExtra("sweepstake_id");
		entries = sweepsIntent.getStringExtra("entries");
		sweepsPrice = sweepsIntent.getStringExtra("sweepsPrice");
		
		sweeps_continue_close = (Button) findViewById(R.id.sweeps_continue_close);
		btn_sweeps_Continue = (Button) findViewById(R.id.btn_sweeps_Continue);
		tv_stakesContinue_header = (TextView) findViewById(R.id.tv_stakesContinue_header);
		tv_stakesContinue_title = (TextView) findViewById(R.id.tv_stakesContinue_title);
		
		try {
			// For example entries "5" and price "20" give "5 Entries" worth 100 tokens. If either
			// value fails to parse, including null, the header keeps its layout text.
			int nEntry = Integer.parseInt(entries);
			int nSweepsPrice = Integer.parseInt(sweepsPrice);
			
			// The plural is used only above 1, so a count of 0 or 1 reads "Entry".
			if(nEntry>1){
			tv_stakesContinue_header.setText(Html.fromHtml("You are submitting "+ nEntry +" Entries<br>worth "+ nEntry * nSweepsPrice +" tokens for a"));
		}else{
			tv_stakesContinue_header.setText(Html.fromHtml("You are submitting "+ nEntry +" Entry<br>worth "+ nEntry * nSweepsPrice +" tokens for a"));	
		}
			}catch (Exception e) {
			}
		tv_stakesContinue_title.setText(title);
		
		finishReceiver = new FinishReceiver();
		SweepsContinueActivity.this.registerReceiver(finishReceiver, new IntentFilter("PERKSCREEN.ACTION_FINISH"));
		invalidAccessReceiver = new InvalidAccessReceiver();
		// An invalid-access broadcast closes this screen just as the finish broadcast does.
		SweepsContinueActivity.this.registerReceiver(invalidAccessReceiver, new IntentFilter("PERKSCREEN.ACTION_INVALID"));
		btn_sweeps_Continue.setOnClickListener(this);
		// Close acts on the press (ACTION_DOWN) rather than on release and consumes that event;
		// other actions return false.
		sweeps_continue_close.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					SweepsContinueActivity.this.finish();
					return true;
				}
				return false;
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both calls share one try, so if the first unregister throws, the second is skipped.
		try {
			SweepsContinueActivity.this.unregisterReceiver(finishReceiver);
			SweepsContinueActivity.this.unregisterReceiver(invalidAccessReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private final class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("PERKSCREEN.ACTION_FINISH")) {
				SweepsContinueActivity.this.finish();
			}
		}
	}
	
	private final class InvalidAccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("PERKSCREEN.ACTION_INVALID")) {
				SweepsContinueActivity.this.finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		
		if(v==btn_sweeps_Continue)
		{
			Utils.trackEvent("sweepstakes-submit-entry");
			new sweepstakesEnter().execute("");
		}
		
	}
	
	/**
	 * Shows a blocking progress dialog, posts the entry off the UI thread, then reads the JSON
	 * reply on the UI thread.
	 */
	private class sweepstakesEnter extends AsyncTask<String, Void, WebServiceResponse> {
		ProgressDialog pdia;
		@Override 
		protected void onPreExecute() {
			super.onPreExecute();
			// The wrapper gives the dialog the Holo Light theme whatever theme the activity uses.
			Context context = new ContextThemeWrapper(SweepsContinueActivity.this, android.R.style.Theme_Holo_Light);
			pdia = new ProgressDialog(context);
			pdia.setMessage("Submitting entry...");
			pdia.setCanceledOnTouchOutside(false);
			// The dialog cannot be dismissed by the user, so no second entry can be sent while one
			// is pending; only onPostExecute dismisses it.
			pdia.setCancelable(false);
			pdia.show();
		}

		@Override
		protected WebServiceResponse doInBackground(String... args) {
			WebServiceResponse response = null;
			try {
				// Builds a form body from the fields set in onCreate, such as
				// "device_type=perk_aphone_locker&device_id=...&sweepstake_id=...&number_of_entries=5&uid=...&accessToken=...".
				StringBuffer getparams = new StringBuffer();
				getparams.append("device_type=").append("perk_aphone_locker");
				getparams.append("&device_id=").append(Utils.sharedPreferences.getString("device_id", ""));
				getparams.append("&sweepstake_id=").append(sweepstake_id);
				getparams.append("&number_of_entries=").append(entries);
				getparams.append("&uid=").append(Utils.sharedPreferences.getString("prefUserId", ""));
				getparams.append("&accessToken=").append(Utils.sharedPreferences.getString("prefAccess_token", ""));
				response = WebService.postAPIResponse(AppConstants.SWEEPS_REDEEM,getparams.toString(), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result is null if the request threw; onPostExecute then reaches its catch block.
			return response;
		}

		@Override
		protected void onPostExecute(final WebServiceResponse result) {

			if(pdia!=null)
				pdia.dismiss();
			try {

				// A null result throws a NullPointerException and malformed text throws a
				// JSONException; both land in the catch block and show the generic toast.
				JSONObject jObject = new JSONObject(result.responseString);
				// An error status shows only a toast and leaves the screen open so the user can
				// retry.
				if (jObject.has("status") && jObject.getString("status").equalsIgnoreCase("error")) {
					if (jObject.has("message")) {
						Toast.makeText(getApplicationContext(), jObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} else {
					
					// Any status other than success, including a missing status, is tracked as
					// "sweepstakes-not-enough-tokens".
					if (jObject.has("status") && jObject.getString("status").equalsIgnoreCase("success")) {
						Utils.trackEvent("sweepstakes-entry-success");
					} else {
						Utils.trackEvent("sweepstakes-not-enough-tokens");
					}
					
					// The screen closes only through this dialog's OK; a reply without a message
					// leaves it open.
					if (jObject.has("message")) {
						Context context = new ContextThemeWrapper(SweepsContinueActivity.this, android.R.style.Theme_Holo_Light);
						final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
						alertDialog.setMessage(jObject.getString("message"));
						alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								alertDialog.dismiss();
								SweepsContinueActivity.this.finish();
							}
						});
						alertDialog.show();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Server is not responding. Please try again after sometime!", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
