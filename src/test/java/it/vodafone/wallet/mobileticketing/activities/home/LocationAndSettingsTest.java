/*
 * Checks how HomeActivity orders and marks its cities grid from a location fix or from the latest
 * purchase, the banner tied to a place, the locate menu action, and the geolocation preference on
 * SettingsActivity. Each test gets its own LocationManager shadow with the network provider
 * enabled, and tearDown drops the TicketCache singleton. Tests either start home without the
 * location permission, which keeps the default order Milano then Roma, or they first grant the
 * permission and set a fix. The cell and bendResource helpers read how one grid cell is drawn. The
 * settings tests click through the preference list and its dialog, then read the saved value from
 * the default SharedPreferences.
 */
package it.vodafone.wallet.mobileticketing.activities.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import it.vodafone.wallet.mobileticketing.MobileTicketingResources;
import it.vodafone.wallet.mobileticketing.TestSupport;
import it.vodafone.wallet.mobileticketing.activities.settings.SettingsActivity;
import it.vodafone.wallet.mobileticketing.model.LastCity;
import it.vodafone.wallet.mobileticketing.model.NamedValue;
import it.vodafone.wallet.mobileticketing.storage.TicketCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The order of the cities by location, the banner, and the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationAndSettingsTest {

	/**
	 * Latitude and longitude pairs, in the order at() reads them.
	 */
	private static final double[] ROME = { 41.9, 12.5 };
	private static final double[] MILAN = { 45.46, 9.19 };

	/**
	 * JUnit creates a new test instance for each test, so these fields always hold the application
	 * and LocationManager of the running test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

	@Before
	public void enableNetworkLocation() {
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.resetCache();
	}

	/**
	 * Builds a network-provider fix at the given place, timestamped with the current time.
	 */
	private static Location at(double[] place) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(place[0]);
		location.setLongitude(place[1]);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	/**
	 * The permission and the last known fix are in place before home starts, so home can read the
	 * fix while it is being created.
	 */
	private HomeActivity startHomeAt(double[] place) throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(place));
		TestSupport.acceptTerms();
		return TestSupport.startHome(new Intent()).get();
	}

	/**
	 * The grid cell at the position, laid out.
	 */
	private static View cell(HomeActivity home, int position) {
		// getView with a null convertView inflates a new cell from the adapter, so this does not
		// depend on which grid children have been laid out.
		GridView grid = TestSupport.citiesGrid(home);
		return grid.getAdapter().getView(position, null, grid);
	}

	/**
	 * Returns the drawable resource id that the bend view's background was loaded from, so tests
	 * can compare it with the red, grey and dark grey bend resources.
	 */
	private static int bendResource(View cell) {
		return shadowOf(cell.findViewById(MobileTicketingResources.IdResources.lytBend_cityItem).getBackground())
				.getCreatedFromResId();
	}

	@Test
	public void aFixAfterThePermissionIsGrantedBringsTheNearestCityFirst() throws Exception {
		// No permission is granted here, so home must ask for coarse location and keep the default
		// order.
		TestSupport.acceptTerms();
		HomeActivity home = TestSupport.startHome(new Intent()).get();
		assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals(Arrays.asList("Milano", "Roma"), TestSupport.gridCityNames(home));

		// The permission is granted on the application and the result is then passed to home
		// directly, with request code 0, as the system would deliver it.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		home.onRequestPermissionsResult(0, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
				new int[] { PackageManager.PERMISSION_GRANTED });
		// The Rome fix reaches home through the main looper, which the next line runs.
		shadowOf(locationManager).simulateLocation(at(ROME));
		shadowOf(home.getMainLooper()).idle();

		// Rome becomes first with the location icon and the red bend, and Milano, now second, gets
		// the grey bend.
		assertEquals(Arrays.asList("Roma", "Milano"), TestSupport.gridCityNames(home));
		View nearest = cell(home, 0);
		assertEquals(View.VISIBLE, nearest.findViewById(MobileTicketingResources.IdResources.imgLocation_cityItem).getVisibility());
		assertEquals(MobileTicketingResources.DrawableResources.bkg_card_bend_red, bendResource(nearest));
		assertEquals(MobileTicketingResources.DrawableResources.bkg_card_bend_grey, bendResource(cell(home, 1)));
	}

	@Test
	public void withoutAFixTheLatestPurchaseCityComesFirstAsApproximate() throws Exception {
		// Adds a purchase record built from ticket 201 of city 2; with no permission there is no
		// fix, so this record alone makes Roma lead.
		TicketCache cache = TicketCache.getInstance(app);
		cache.addLegacyTicket(new LastCity(1L, cache.findCity(2).getTicket(201), Calendar.getInstance(), null,
				new ArrayList<NamedValue>(), "Biglietto", "48444", System.currentTimeMillis()));
		TestSupport.acceptTerms();

		HomeActivity home = TestSupport.startHome(new Intent()).get();

		assertEquals(Arrays.asList("Roma", "Milano"), TestSupport.gridCityNames(home));
		// A city chosen by purchase history shows the history icon without the location icon and
		// gets the dark grey bend.
		View approximate = cell(home, 0);
		assertEquals(View.VISIBLE, approximate.findViewById(MobileTicketingResources.IdResources.imgHistory_cityItem).getVisibility());
		assertEquals(View.GONE, approximate.findViewById(MobileTicketingResources.IdResources.imgLocation_cityItem).getVisibility());
		assertEquals(MobileTicketingResources.DrawableResources.bkg_card_bend_dark_grey, bendResource(approximate));
	}

	@Test
	public void theBannerShowsNearItsPlaceAndOpensItsLink() throws Exception {
		// At the Milan fix the banner is visible, and tapping it starts an activity whose data
		// string is the asserted link.
		HomeActivity home = startHomeAt(MILAN);
		View banner = home.findViewById(MobileTicketingResources.IdResources.imgBanner_citiesFragment);
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.performClick();
		assertEquals("https://ticketing.example/info", shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void theBannerHidesFarFromItsPlace() throws Exception {
		// At the Rome fix the banner is gone.
		HomeActivity home = startHomeAt(ROME);
		assertEquals(View.GONE, home.findViewById(MobileTicketingResources.IdResources.imgBanner_citiesFragment).getVisibility());
	}

	@Test
	public void withTheNetworkProviderOffTheLocateActionShows() throws Exception {
		// Turns off the provider that setUp enabled, and the options menu built by
		// TestSupport.optionsMenu then shows the locate action.
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		TestSupport.acceptTerms();
		HomeActivity home = TestSupport.startHome(new Intent()).get();
		assertTrue(TestSupport.optionsMenu(home).findItem(MobileTicketingResources.IdResources.action_locate).isVisible());
	}

	/**
	 * Uses getChildAt, so the position has to be among the rows the dialog list has laid out.
	 */
	private static RadioButton entryButton(ListView entries, int position) {
		return (RadioButton) entries.getChildAt(position).findViewById(MobileTicketingResources.IdResources.radioEntry_listPreferenceRow);
	}

	@Test
	public void settingsTurnGeolocationOffAndHomeThenAsksNoLocation() throws Exception {
		TestSupport.acceptTerms();
		HomeActivity home = TestSupport.startHome(new Intent()).get();
		shadowOf(home).clickMenuItem(MobileTicketingResources.IdResources.action_settings);
		Intent settingsIntent = shadowOf(home).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settingsIntent.getComponent().getClassName());

		// Built from the intent that home started, so the settings screen is created the way the
		// menu opened it.
		Activity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
		ListView list = (ListView) settings.findViewById(android.R.id.list);
		View row = list.getChildAt(0);
		assertEquals(settings.getString(MobileTicketingResources.StringResources.geolocation),
				((TextView) row.findViewById(android.R.id.title)).getText().toString());
		// Writes the laid-out settings screen to target/screens/settings.png.
		TestSupport.savePng(settings.getWindow().getDecorView(), "settings");

		// the geolocation row opens its list dialog, which lays out a radio button per entry
		list.performItemClick(row, 0, 0);
		// The dialog is shown through the main looper, so it has to run before getLatestDialog can
		// return it.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView entries = (ListView) dialog.findViewById(android.R.id.list);
		// Two entries, and with no saved value the first one starts checked.
		assertEquals(2, entries.getChildCount());
		CharSequence[] names = settings.getResources().getTextArray(MobileTicketingResources.ArrayResources.pref_geolocation_entries);
		assertEquals(names[0], entryButton(entries, 0).getText().toString());
		assertTrue(entryButton(entries, 0).isChecked());

		// Checking the second entry must uncheck the first, like a single-choice list.
		entryButton(entries, 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(names[1], entryButton(entries, 1).getText().toString());
		assertTrue(entryButton(entries, 1).isChecked());
		assertFalse(entryButton(entries, 0).isChecked());
		// Here button2 confirms the choice: afterwards the preference holds "0".
		dialog.findViewById(android.R.id.button2).performClick();
		String key = settings.getString(MobileTicketingResources.StringResources.prefs_geolocation_key);
		assertEquals("0", PreferenceManager.getDefaultSharedPreferences(app).getString(key, null));

		// Home now gets both the permission and a Rome fix, but with geolocation off it keeps the
		// default order, registers no location listener, hides the locate action and asks for no
		// permission.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(ROME));
		HomeActivity again = TestSupport.startHome(new Intent()).get();
		assertEquals(Arrays.asList("Milano", "Roma"), TestSupport.gridCityNames(again));
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
		assertFalse(TestSupport.optionsMenu(again).findItem(MobileTicketingResources.IdResources.action_locate).isVisible());
		assertNull(shadowOf(again).getLastRequestedPermission());
	}

	@Test
	public void aSavedGeolocationValueOutsideTheEntriesChecksNoneAndConfirmKeepsIt() throws Exception {
		String key = app.getString(MobileTicketingResources.StringResources.prefs_geolocation_key);
		// Stores "2", a value that no entry of the list matches, before the settings screen opens.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, "2").commit();

		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListView list = (ListView) settings.findViewById(android.R.id.list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView entries = (ListView) dialog.findViewById(android.R.id.list);
		// Because the saved value matches no entry, neither radio button is checked.
		assertFalse(entryButton(entries, 0).isChecked());
		assertFalse(entryButton(entries, 1).isChecked());

		// Confirming with nothing checked closes the dialog and leaves "2" saved.
		dialog.findViewById(android.R.id.button2).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString(key, null));
	}
}
