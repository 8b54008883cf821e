/*
 * Puts SettingsFragment into the content view, under BaseActivity's action bar.
 */
package it.vodafone.wallet.mobileticketing.activities.settings;

import android.os.Bundle;

import it.vodafone.wallet.mobileticketing.activities.commons.BaseActivity;

/**
 * Hosts the settings screen, SettingsFragment.
 */
public class SettingsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
		}
	}
}
