/*
 * Renders one page of the tutorial pager, using the page index from the arguments to choose the
 * picture shown in imageViewT. The close button finishes the hosting activity. The continue
 * control moves TutorialActivity.mViewPager to the next page until the pager's current item
 * reaches 11.
 */
package com.jalsafen.screen.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsafen.screen.R;
import com.jalsafen.screen.TutorialActivity;

public class TutorialFragment extends Fragment {
	
	View v;
	int nPosition;
	ImageView imageViewBG, imageViewT;
	TextView textViewContinue;
	
	/**
	 * The empty constructor lets the system re-create the page from saved state; the position
	 * travels in the arguments.
	 */
	public TutorialFragment() {
	}
	
	/**
	 * For example, position 3 is stored under "position", read back in onCreateView, and makes the
	 * page show t4.
	 */
	public TutorialFragment(int position) {
		Bundle args = new Bundle();
		args.putInt("position", position);
		setArguments(args);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Throws if the page was built without arguments, so it must come from the int constructor
		// or be given a bundle with "position".
		nPosition = getArguments().getInt("position");
		v = inflater.inflate(R.layout.tutorial_fragment, container, false);
		
		imageViewBG = (ImageView) v.findViewById(R.id.imageViewBG);
		imageViewT = (ImageView) v.findViewById(R.id.imageViewT);
		textViewContinue = (TextView) v.findViewById(R.id.textViewContinue);
		
		ImageView tut_btnClose = (ImageView) v.findViewById(R.id.tut_btnClose);
		tut_btnClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
			RelativeLayout tut_btnHowToPlay = (RelativeLayout) v.findViewById(R.id.tut_btnContinue);
			tut_btnHowToPlay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the pager's current item, not nPosition. At item 11 or later it shows
					// a toast instead of moving on; otherwise it advances by one, so item 4 goes
					// to 5.
					if(TutorialActivity.mViewPager.getCurrentItem() >= 11) {
						Toast.makeText(getActivity(), "close", Toast.LENGTH_LONG).show();
					} else {
						TutorialActivity.mViewPager.setCurrentItem(TutorialActivity.mViewPager.getCurrentItem() + 1);
					}
				}
			});
		
		setTutorialImage();
		
		return v;
	}
	
	public void setTutorialImage() {
		// Positions 0 to 10 map to t1 through t11. Any other value sets no image and leaves
		// whatever the layout provides.
		switch(nPosition) {
		case 0:
			imageViewT.setImageResource(R.drawable.t1);
			break;
		case 1:
			imageViewT.setImageResource(R.drawable.t2);
			break;
		case 2:
			imageViewT.setImageResource(R.drawable.t3);
			break;
		case 3:
			imageViewT.setImageResource(R.drawable.t4);
			break;
		case 4:
			imageViewT.setImageResource(R.drawable.t5);
			break;
		case 5:
			imageViewT.setImageResource(R.drawable.t6);
			break;
		case 6:
			imageViewT.setImageResource(R.drawable.t7);
			break;
		case 7:
			imageViewT.setImageResource(R.drawable.t8);
			break;
		case 8:
			imageViewT.setImageResource(R.drawable.t9);
			break;
		case 9:
			imageViewT.setImageResource(R.drawable.t10);
			break;
		case 10:
			imageViewT.setImageResource(R.drawable.t11);
			break;
		}
	}

}
