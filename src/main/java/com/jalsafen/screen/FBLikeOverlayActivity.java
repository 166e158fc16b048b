package com.jalsafen.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.jalsafen.screen.utils.Utils;

/**
 * Asks the user to like the app's Facebook page, now and then.
 */
public class FBLikeOverlayActivity extends Activity {

	/**
	 * Counts the launches and shows the overlay on the 3rd launch and every 5th launch after that
	 * (3, 8, 13, ...), unless the user has liked the page or closed the overlay.
	 */
	public static void checkForFBLike(Activity activity) {
		// Once liked or closed, the launches are no longer counted.
		if (Utils.sharedPreferences.getBoolean("FBProfileLike", false)
				|| Utils.sharedPreferences.getBoolean("fblike_close", false))
			return;

		// Stored before the check, so every call counts one launch whether or not the overlay
		// shows.
		int count = Utils.sharedPreferences.getInt("fblike_launch_count", 0) + 1;
		Utils.editor.putInt("fblike_launch_count", count);
		Utils.editor.commit();

		// Launch 9 gives (9 - 3) % 5 = 1, so nothing is shown; launch 8 gives 0 and shows it.
		if (count == 3 || (count > 3 && (count - 3) % 5 == 0)) {
			Intent intent = new Intent(activity, FBLikeOverlayActivity.class);
			activity.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fblike_overlay_activity);

		Button btn_like = (Button) findViewById(R.id.btn_fblike_overlay_like);
		btn_like.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FBLikeOverlayActivity.this, FBLikeActivity.class));
				// Finished so Back from the page does not return to the overlay.
				finish();
			}
		});

		Button btn_close = (Button) findViewById(R.id.btn_fblike_overlay_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Never ask again (until the next logout)
				Utils.editor.putBoolean("fblike_close", true);
				Utils.editor.commit();
				finish();
			}
		});
	}
}
