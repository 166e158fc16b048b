/*
 * Shows the promo layout. Its close button finishes the screen and swaps the default exit
 * animation for a fade.
 */
package com.jalsafen.screen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Shown once after the first login: how points are earned.
 */
public class Promo_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promo_activity);

		Button btn_close = (Button) findViewById(R.id.btn_promo_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called after finish so the fade applies to this close.
				overridePendingTransition(R.anim.fadein, R.anim.fadeout);
			}
		});
	}
}
