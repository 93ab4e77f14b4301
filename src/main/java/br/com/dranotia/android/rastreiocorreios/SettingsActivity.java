package br.com.dranotia.android.rastreiocorreios;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * The preferences the background update reads: commercial hours only, and the notification sound.
 */
public class SettingsActivity extends SherlockPreferenceActivity {

	/**
	 * The screen is built straight from the XML, through the deprecated call.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
