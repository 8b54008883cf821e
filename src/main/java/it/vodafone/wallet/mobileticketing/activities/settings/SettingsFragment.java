/*
 * Shows the settings preference screen: onCreate loads the preferences from an XML resource, and
 * onCreateView inflates the layout resource that the preference screen reports, without attaching
 * it to the container.
 */
package it.vodafone.wallet.mobileticketing.activities.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.vodafone.wallet.mobileticketing.MobileTicketingResources;

public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(MobileTicketingResources.XmlResources.settings);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(getPreferenceScreen().getLayoutResource(), container, false);
    }

}
