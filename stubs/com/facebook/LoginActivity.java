// Stand-in for the Facebook Android SDK's log in screen: a plain replacement so the app's code runs; no Facebook service is contacted.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The person types the account's e-mail and name. "Log In" returns RESULT_OK with both as extras;
 * "Cancel" or back returns RESULT_CANCELED.
 */
public class LoginActivity extends Activity {

	public static final String EXTRA_EMAIL = "com.facebook.LoginActivity.email";
	public static final String EXTRA_NAME = "com.facebook.LoginActivity.name";

	private EditText emailText;
	private EditText nameText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);

		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				getResources().getDisplayMetrics());
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		TextView title = new TextView(this);
		title.setText("Log in to Facebook");
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		layout.addView(title);

		emailText = new EditText(this);
		emailText.setHint("E-mail");
		emailText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		layout.addView(emailText);

		nameText = new EditText(this);
		nameText.setHint("Name");
		nameText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
		layout.addView(nameText);

		Button loginButton = new Button(this);
		loginButton.setText("Log In");
		loginButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				logIn();
			}
		});
		layout.addView(loginButton);

		Button cancelButton = new Button(this);
		cancelButton.setText("Cancel");
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		layout.addView(cancelButton);

		setContentView(layout);
	}

	private void logIn() {
		String email = emailText.getText().toString().trim();
		String name = nameText.getText().toString().trim();
		// Any well-formed e-mail with a non-empty name is accepted, and nothing checks that an
		// account exists. The real SDK instead signs the person in with Facebook and asks for no
		// e-mail or name here.
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			emailText.setError("Enter your e-mail");
			return;
		}
		if (name.length() == 0) {
			nameText.setError("Enter your name");
			return;
		}
		Intent data = new Intent();
		data.putExtra(EXTRA_EMAIL, email);
		data.putExtra(EXTRA_NAME, name);
		setResult(RESULT_OK, data);
		finish();
	}
}
