/*
 * Launch router that chooses the first screen from stored login state. With an address, username
 * and device token all stored, it opens LoginActivity for a result when biometrics or device
 * credentials are enabled, otherwise MainActivity; missing any of them sends the user to
 * AccountActivity.
 */
package nl.cyrolia.stack.android.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import nl.cyrolia.stack.android.MainActivity;
import nl.cyrolia.stack.android.util.preferences.LoginPreferences;

public class StartActivity extends Activity {
	public static final int LOGIN_REQUEST_CODE = 100;

	/**
	 * Cleared only while waiting for LoginActivity, so onStop does not finish this screen before
	 * the result arrives.
	 */
	private boolean finishActivity = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (LoginPreferences.getStackWebadres(this).isPresent() &&
			LoginPreferences.getUsername().isPresent() &&
			LoginPreferences.getDeviceToken().isPresent()) {
			if (LoginPreferences.getBiometricsEnabled() || LoginPreferences.getDeviceCredentialsEnabled()) {
				finishActivity = false;
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivityForResult(loginIntent, LOGIN_REQUEST_CODE);
			} else {
				startActivity(new Intent(this, MainActivity.class));
			}
		} else {
			startActivity(new Intent(this, AccountActivity.class));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// MainActivity opens only after a successful unlock; this screen finishes either way.
		if (requestCode == LOGIN_REQUEST_CODE && resultCode == RESULT_OK) {
			startActivity(new Intent(this, MainActivity.class));
		}
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (finishActivity) {
			finish();
		}
	}
}
